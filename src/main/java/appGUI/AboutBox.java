package appGUI;

import app.App;

import java.awt.Cursor;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class AboutBox extends JSmartDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;
    private JPanel jContentPane = null;
    private JButton okBtn = null;
    private JLabel jTextArea = null;
    private JLabel jLabel = null;
    /**
     * The dialog registers itself as the OK button's only listener, so pressing OK disposes the
     * dialog.
     */
    public void actionPerformed(ActionEvent e){
        dispose();
    }
    public AboutBox()
    {
        super();
        initialize();
    }
    private void initialize(){
        setIconImage(App.get().getAppImage());
        setSize(380, 311);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        setTitle("About DiskFerret");
        setContentPane(getJContentPane());
    }

    private JPanel getJContentPane()
    {
        if (jContentPane == null)
        {
            // Everything below runs once, because the later calls find jContentPane already set
            // and return it.
            jLabel = new JLabel();
            jLabel.setIcon(new ImageIcon(getClass().getResource("images/disk_image.jpg")));
            jLabel.setText("");
            jContentPane = new JPanel();
            SpringLayout lo = new SpringLayout();
            jContentPane.setLayout(lo);
            jContentPane.setBackground(SystemColor.control);
            jContentPane.add(getOkBtn(), null);
            jContentPane.add(getJTextArea(), null);
            jContentPane.add(jLabel, null);
            lo.putConstraint("West",jLabel,0,"West",jContentPane);
            lo.putConstraint("North",jLabel,0,"North",jContentPane);
          // The text's top edge is tied to the picture's bottom edge, so the text always starts
          // below the image whatever the image's height.
          lo.putConstraint("North", getJTextArea(), 0, "South", jLabel);
            lo.putConstraint("West",getJTextArea(),8,"West",jContentPane);
            lo.putConstraint("South",getJTextArea(),0,"South",jContentPane);
            lo.putConstraint("East",getOkBtn(),-8,"East",jContentPane);
            lo.putConstraint("South",getOkBtn(),-8,"South",jContentPane);
            // Tying the button's West edge to 75 px left of its own East edge fixes its width at
            // 75 px, while the East constraint above keeps it 8 px inside the right edge.
            lo.putConstraint("West", getOkBtn(), -75, "East", getOkBtn());

        }
        return jContentPane;
    }

    private JButton getOkBtn()
    {
        if (okBtn == null)
        {
            okBtn = new JButton();
            okBtn.setText("OK");
            okBtn.addActionListener(this);
        }
        return okBtn;
    }
    private JLabel getJTextArea()
    {
        if (jTextArea == null)
        {
            jTextArea = new JLabel();
            // The applet text omits the days-used line; the other text reads productName and
            // daysUsed from App on first build only.
            if (App.isApplet())
                jTextArea.setText("<html>DiskFerret Lite " + App.get().getVersion() + "<br/>(c)Copyright 2009-2014.  All Rights Reserved.<br/>Example Vendor, Inc.</html>");
            else
                jTextArea.setText("<html>" + App.get().productName() + " " + App.get().getVersion() + "<br/>(c)Copyright 2009-2014.  All Rights Reserved.<br/>Example Vendor, Inc." + "<br/>Installed for " + App.get().daysUsed() + " days</html>");
        }
        return jTextArea;
    }

}
