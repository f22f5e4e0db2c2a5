/*
 * Shows a busy indicator: a ring of fading copies of an image that steps around the panel's
 * centre, with a status line and a fixed wait message in the middle. go() fires start listeners,
 * then starts a java.util.Timer that asks the target panel for a repaint every 200 ms. Each
 * paint() draws one frame and moves the shared static angle on by 30 degrees. stop() fires
 * complete listeners and cancels the timer. Start and complete listeners are kept in two separate
 * lists, and fired on the Swing event thread.
 */
package working;

import appGUI.Frame;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * Makes the working animation.
 */
public class Working extends JPanel
{
	/** Whether the animation is running. */
	private boolean		run_   = false;
	/** Timer used to animate. */
	private Timer		timer_;
	/** Static angle that needs to persist for each build step. */
	private static int	ang_   = 0;
	/**
	 * First line of the message; a null value is painted as an empty string.
	 */
	protected String	text_;
	/**
	 * Component the timer repaints; the constructor uses this panel when given null.
	 */
	private JPanel		panel_;
	/**
	 * Classpath resource name, resolved against the Frame class when painting.
	 */
	private String 		image_ = "images/DiskFerret32.png";
	
	

	public Working(JPanel panel, String text) {
		this.text_ = text;
		if (panel == null) panel = this;
		this.panel_ = panel;
	}
	public void setText(String text) {
		text_ = text;
	}
	public boolean isWorking() {
		return run_;
	}
	/**
	 * A second call while running does nothing, so only one timer exists at a time.
	 */
	public void go() {
		if(isWorking()) return;
		
		if(!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable(){public void run() {fireEvent(new StartEvent(this)); }});
		}
		else {
			fireEvent(new StartEvent(this));
		}
		

		// Timer tasks run on the timer's own thread, so they only request a repaint; Swing
		// performs the painting later on the event thread.
		timer_ = new Timer();
		run_ = true;
		timer_.schedule(new TimerTask() {
			boolean fFirstTime = true;
			@Override
			public void run() {
				if (fFirstTime && run_) {
					fFirstTime = false;
				}
				// A hidden panel gets no repaint requests, and the angle only advances when
				// paint() runs.
				if(panel_.isShowing()) {
					panel_.repaint();
				}
			}
		}, 200, 200);
	}
	
	/**
	 * Complete listeners are notified on every call, even when nothing was running; clearing the
	 * timer lets a later go() create a new one.
	 */
	public void stop() {
		run_ = false;
			if(!SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeLater(new Runnable(){public void run() {fireCompleteEvent(new CompleteEvent(this)); }});
			} else {
				fireCompleteEvent(new CompleteEvent(this));
			}
		
		if (timer_ == null) return;
		timer_.cancel();
		timer_ = null;
	}
	public void setImage(String image) {
		this.image_ = image == null? "images/DiskFerret32.png" : image;
	}

	public void paint(Graphics graphics) {
		Graphics2D g2d = (Graphics2D) graphics;
		super.paint(g2d);
		BufferedImage img = null;
		image_ = image_ == null? "images/DiskFerret32.png" : image_;
		try {
			// The image is read again on every frame.
			img = ImageIO.read(Frame.class.getResource(image_));
		} catch (IOException e) {
			// When reading fails, neither text nor ring is drawn for this frame.
			System.out.println("Could not read " + image_ + ": " + e.getMessage());
			return;
		}
		Dimension size = getSize(new Dimension());
		Point ctr = new Point();
		ctr.x = (size.width) / 2;
		ctr.y = (size.height) / 2;
		int rot = ang_;
		// Ring radius is a quarter of the smaller side, e.g. a 400 by 300 panel gives 75.
		int rad = Math.min(size.width, size.height) / 4;

		g2d.setColor(Color.black);
		String text = text_ == null ? "" : text_;
		FontMetrics fm = g2d.getFontMetrics();
		int width = fm.stringWidth(text);
		int height = fm.getHeight();
		// The status line's baseline sits half a line above the centre, and the wait message's
		// half a line below it.
		g2d.drawString(text, ctr.x - width / 2, ctr.y - (int) (height * 0.5));

		text = "Please wait for the process to complete.";
		width = fm.stringWidth(text);
		height = fm.getHeight();
		g2d.drawString(text, ctr.x - width / 2, ctr.y + (int) (height * 0.5));
		
		// Thirteen images are drawn, each 30 degrees back from the last, with opacity i times 0.08
		// rising from 0 to 0.96. For example, with ang_ at 60 the angles are 60, 30, 0, then -30
		// wraps to 360, then 330, and so on down to 90.
		for (int i = 0; i <= 12; i++, rot -= 30) {
			if (rot < 0) rot = 360;
			int opp = (int) (rad * Math.sin(Math.toRadians(rot)));
			// adj is never negative, so the angle range below decides which side of the centre the
			// image goes on; y grows upward from the centre as the sine grows.
			int adj = (int) Math.sqrt((rad * rad) - (opp * opp));

			int x, y;
			if (rot >= 90 && rot < 270) {
				x = ctr.x - adj;
				y = ctr.y - opp;
			} else {
				x = ctr.x + adj;
				y = ctr.y - opp;
			}
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					(float) (i * 0.08)));
			g2d.drawImage(img, x - img.getWidth() / 2, y - img.getHeight() / 2,
					img.getWidth(), img.getHeight(), null);
		}

		// ang_ is static, so every instance shares it and each paint of any instance moves it on.
		ang_ -= 30;
		if (ang_ < 0) ang_ = 360;

	}
	//
	// StartEvent - When a process starts
	//	
	public class StartEvent extends EventObject {
		public StartEvent(Object source) {
			super(source);
		}
	}

	// Event Handler
	protected EventListenerList listenerList = new EventListenerList();

	public void addEventListener(StartEventListener listener) {
		this.listenerList.add(StartEventListener.class, listener);
	}
	public void removeEventListener(StartEventListener listener) {
		this.listenerList.remove(StartEventListener.class, listener);
	}
	/**
	 * getListenerList returns alternating class and listener entries, hence the step of two.
	 */
	void fireEvent(StartEvent evt) {
		Object[] listeners = this.listenerList.getListenerList();
			for ( int i = 0; i < listeners.length; i += 2 ) {
				if ( listeners[ i ] == StartEventListener.class ) {
					((StartEventListener)listeners[ i + 1 ]).startEventOccurred(evt);
				}
			}
	}
	public interface StartEventListener extends EventListener {
	    public void startEventOccurred(StartEvent evt);
	}
	//
	// CompleteEvent - When a process completes
	//	
	public class CompleteEvent extends EventObject {
		public CompleteEvent(Object source) {
			super(source);
		}
	}
	// Event Handler
	protected EventListenerList listenerCompleteList = new EventListenerList();

	/**
	 * Overload of the start version above, chosen by listener type.
	 */
	public void addEventListener(CompleteEventListener listener) {
		this.listenerCompleteList.add(CompleteEventListener.class, listener);
	}
	public void removeEventListener(CompleteEventListener listener) {
		this.listenerCompleteList.remove(CompleteEventListener.class, listener);
	}
	void fireCompleteEvent(CompleteEvent evt) {
		Object[] listeners = this.listenerCompleteList.getListenerList();
			for ( int i = 0; i < listeners.length; i += 2 ) {
				if ( listeners[ i ] == CompleteEventListener.class ) {
					((CompleteEventListener)listeners[ i + 1 ]).completeEventOccurred(evt);
				}
			}
	}
	public interface CompleteEventListener extends EventListener {
	    public void completeEventOccurred(CompleteEvent evt);
	}

}
