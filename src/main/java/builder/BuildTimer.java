/*
 * A Swing label that shows how long it has been since start() was called, refreshed once a second
 * as HH:mm:ss by a Swing timer whose callback runs on the event dispatch thread; stop() halts the
 * refresh and leaves the last text showing.
 */
package builder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.Timer;

public class BuildTimer extends JLabel {
	Timer timer;
	String s;
	SimpleDateFormat timef = new SimpleDateFormat("HH:mm:ss");

	public void start() {
		setText("");
		// The label is cleared first, so nothing shows until the first tick one second later.
		final long start = new Date(System.currentTimeMillis()).getTime();
		timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				long elapsed = new Date(System.currentTimeMillis()).getTime() - start;
				// shift by the zone offset so the formatter shows the raw duration
				elapsed = elapsed - TimeZone.getDefault().getOffset(elapsed);
				s = timef.format(new Date(elapsed));
				setText(" Elapsed: " + s);
			}
		});
		timer.start();
	}

	public void stop() {
		if (timer != null) {
			timer.stop();
		}
	}

}
