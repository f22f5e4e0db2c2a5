/*
 * Shows a small fixed-size dialog with a wrapped message, an optional 32 x 32 icon and a Cancel
 * button, centred on the main window. The Cancel button, the Escape key and Enter (via the default
 * button) all lead to dispose. Layout is absolute, and the message area moves right and narrows
 * when an icon path is given. The icon is loaded through Frame's class resources each time its
 * panel paints.
 */
package appGUI;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class CancelDialog extends JSmartDialog
{
	private String image_ = null;
	public CancelDialog(String title, String msg, String image)
	{
	    // image_ must be set before jbInit, which reads it to decide whether to add the icon and
	    // where to put the text.
	    image_ = image;
		jbInit(title,msg);
		// Show the dialog centered on the main window
		setLocationRelativeTo(Frame.get().getContainer());
	}
	@Override
    public void escape(ActionEvent e){
	    btnCancel_actionPerformed(e);
	}
	void btnCancel_actionPerformed(ActionEvent e)
	{			
		dispose();
	}
	private class ImagePanel extends JPanel{
	    public void paint(Graphics graphics){
	        Graphics2D g = (Graphics2D)graphics;
	        super.paint(g);
	        // draw the icon to the left if wanted
	        BufferedImage img = null;
	        try {
	            // The image is read again on every paint; if reading fails, a message is printed
	            // and the panel stays blank.
	            img = ImageIO.read(Frame.class.getResource(image_));
	        } catch (IOException e) {
	            System.out.println("Could not read image " + image_ + e.getMessage());
	            return;
	        }
            g.drawImage(img,0,0,32,32,null);
	    }
	}
	private void jbInit(String title, String msg)
	{
		setResizable(false);
		setTitle(title);
		getContentPane().setLayout(null);
		setSize(300,132);
		JPanel panel = (JPanel)getContentPane();
		ImagePanel panelImage = null;
		if (image_ != null){
		    panelImage = new ImagePanel();
		    panelImage.setBounds(8, 16, 32, 32);
		}
		panel.setLayout(null);
		panel.setBorder(new EmptyBorder(4,4,4,4));
		// Setup message text box
		final JTextArea label = new JTextArea();
        // Without an icon the text starts at x 16 and is 284 px wide; with one it starts at x 52
        // and is 236 px wide, clear of the icon at x 8 to 40.
        label.setBounds(image_ == null ? 16 : 52,16,image_ == null ? 284 : 236,48);
		label.setLineWrap(true);
		label.setWrapStyleWord(true);
		label.setFont(new Font("Arial",Font.PLAIN,11));
		label.setBackground(SystemColor.control);
		label.setText(msg);
		// Create the cancel button
		JButton btnCancel = new JButton();
		btnCancel.setText("Cancel");
		btnCancel.setBounds(new Rectangle(110,64,80,22));
		panel.add(btnCancel);
		panel.add(label);
		if (image_ != null)
		    panel.add(panelImage);
		// Setup listeners
		btnCancel.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						btnCancel_actionPerformed(e);
					}
				}
			);
		// As the default button, Cancel also responds to Enter.
		getRootPane().setDefaultButton(btnCancel);
	}
}
