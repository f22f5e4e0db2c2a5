/*
 * Example: the part an applet host plays for app.DiskFerretApplet ("DiskFerret Lite"), which no
 * served program hosts any more. It puts the applet in a window and calls init() and start().
 *
 * Run from the project root after the build:
 *   PATH=stubs/bin:$PATH java -Djna.library.path=target/native -Djna.encoding=UTF-8 \
 *     -cp "target/classes:target/lib/*" examples/AppletHost.java
 */
import javax.swing.JFrame;

import app.DiskFerretApplet;

public class AppletHost {
  public static void main(String[] args) {
    DiskFerretApplet applet = new DiskFerretApplet();
    JFrame frame = new JFrame("DiskFerret Lite");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.getContentPane().add(applet);
    frame.setSize(1024, 768);
    // Calls init() and then start(), the order an applet host uses, before the frame becomes
    // visible.
    applet.init();
    applet.start();
    frame.setVisible(true);
  }
}
