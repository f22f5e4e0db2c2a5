/*
 * Shows a status line with the builder's icon, an elapsed-time display, a progress bar and a stop
 * button, and tells registered listeners when stop is clicked. The constructor picks the icon from
 * the builder's type; init puts the status text in the centre and, on the right, the icon, the
 * timer and then the progress bar with the stop button. The stop button stays disabled until a
 * listener is added; a click fires a StopEvent to each listener and then selects the first tree
 * row. display adds the bar to or removes it from the main frame, but only when called off the
 * event dispatch thread.
 */
package appGUI;

import builder.BuildTimer;
import builder.CleanerBuilder;
import builder.DuplicateBuilder;
import builder.OwnerBuilder;
import builder.SearchBuilder;
import builder.ZipBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

@SuppressWarnings("serial")
public class ProgressBar extends JPanel {

  // Class member variables
  private Status status_ = new Status();
  private JProgressBar progressBar_ = new JProgressBar();
  private BuildTimer buildTimer_ = new BuildTimer();
  private JButton btnStop_ = new JButton();
  private JLabel labIcon = new JLabel();
  ProgressBar pb_ = this;

  /**
   * Constructor
   * @param builder the builder whose icon is shown
   */

  public ProgressBar(Object builder) {
	  String sIcon;
	    // The first matching type wins and any other object gets the default icon; the path is
	    // resolved relative to this class through getResource.
	    if(builder instanceof DuplicateBuilder) sIcon = "images/Duplicate16.png";
	    else if(builder instanceof OwnerBuilder) sIcon = "images/Owner16.png";
	    else if(builder instanceof CleanerBuilder) sIcon = "images/Wizard16.png";
	    else if(builder instanceof SearchBuilder) sIcon = "images/Search16.png";
	    else if(builder instanceof ZipBuilder) sIcon = "images/ZipAdd16.gif";
	    else sIcon = "images/DiskFerret16.png";
	  init(new ImageIcon(getClass().getResource(sIcon)));
  }
  public ProgressBar(Icon icon) {
	  init(icon);
  }  

  private void init(Icon icon) {
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createLoweredBevelBorder());
	progressBar_.setBorder(BorderFactory.createLoweredBevelBorder());
	buildTimer_.setBorder(BorderFactory.createLoweredBevelBorder());
	FontMetrics fm = getFontMetrics(getFont());
	// The bar is one text line tall plus 8 pixels, and the timer is wide enough for the sample
	// text "Elapsed: 00:00:00" plus 20 pixels of padding.
	int height = fm.getHeight() + 8;
	int widthStatusTime = (fm.stringWidth("Elapsed: 00:00:00"))+20;
	setPreferredSize(new Dimension(1024, height));
	progressBar_.setPreferredSize(new Dimension(200, progressBar_.getPreferredSize().height));
	buildTimer_.setPreferredSize(new Dimension(widthStatusTime, height));

	labIcon.setBorder(BorderFactory.createLoweredBevelBorder());
	labIcon.setIcon(icon);
	JPanel panelRight = new JPanel();
	panelRight.setLayout(new BorderLayout());
	panelRight.add(labIcon, BorderLayout.WEST);
	panelRight.add(buildTimer_, BorderLayout.CENTER);
	
	JPanel panelProgress = new JPanel();
	panelProgress.setLayout(new BorderLayout());
	// The progress panel holds the stop button and the bar and goes to the far right of the
	// right-hand panel.
	panelRight.add(panelProgress, BorderLayout.EAST);

    // Create the stop button
    ImageIcon iconStop = new ImageIcon(Frame.class.getResource("images/Stop16.png"));
    // Normal, disabled and rollover stop icons are loaded relative to the Frame class.
    ImageIcon iconStopDisabled = new ImageIcon(Frame.class.getResource("images/Stop16d.png"));
    ImageIcon iconStopHot = new ImageIcon(Frame.class.getResource("images/Stop16h.png"));
	btnStop_.setIcon(iconStop);
	btnStop_.setDisabledIcon(iconStopDisabled);
	btnStop_.setRolloverIcon(iconStopHot);
	btnStop_.setFocusable(false);
	// The button starts disabled because no one is listening yet; addEventListener enables it.
	btnStop_.setEnabled(false);
	btnStop_.setPreferredSize(new Dimension(20, 16));
	btnStop_.setToolTipText("Stop");
	btnStop_.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Inside the anonymous listener, this is the ActionListener, so that is the event's
			// source rather than the ProgressBar.
			fireEvent(new StopEvent(this));
			Tree.get().setSelectionRow(0);
		}
	});

	panelProgress.add(btnStop_, BorderLayout.EAST);
	panelProgress.add(progressBar_, BorderLayout.CENTER);
	add(panelRight, BorderLayout.EAST);
    add(status_, BorderLayout.CENTER);
  }
  
  public void display(boolean f) {
	// Called on the event dispatch thread this does nothing, so adding or removing only happens
	// from a background thread.
	if(SwingUtilities.isEventDispatchThread()) return;
	if(f) Frame.get().addProgressBar(pb_);
	else  Frame.get().removeProgressBar(pb_);
  }
  
  public void setValue(int p) {
	  progressBar_.setValue(p);
  }
  
  public void setIndeterminate(boolean f) {
	  progressBar_.setIndeterminate(f);
  }
  
  public void setText(String text) {
	 status_.setText(text);
  }
  
  public void setTextImmediately(String text) {
	 status_.setTextImmediately(text);
  }
  
  public void start() {
	 buildTimer_.start(); 
  }
  
  public void stop() {
	 buildTimer_.stop(); 
  }
  
  /**
   * Stop Button Events
   */

    public interface StopEventListener extends EventListener {
         void eventOccurred( StopEvent ev );
    }
    
    public class StopEvent extends EventObject {
        public StopEvent(Object source) {
            super(source);
        }
    }

    protected EventListenerList stopListenerList = new EventListenerList();
    public void addEventListener( StopEventListener listener ) {
        stopListenerList.add( StopEventListener.class, listener );
        // Each registration enables the stop button; removing a listener never disables it again.
        btnStop_.setEnabled(true);
    }
    public void removeEventListener( StopEventListener listener ) {
        stopListenerList.remove( StopEventListener.class, listener );
    }
    void fireEvent( StopEvent evt ) {
        Object[] listeners = stopListenerList.getListenerList();
        // EventListenerList keeps flat pairs of class and listener, so the loop steps by two and
        // calls the listener that follows each StopEventListener class entry, in array order.
        for (int i = 0; i < listeners.length; i+=2 ) {
            if (listeners[i]==StopEventListener.class) {
                ((StopEventListener)listeners[i+1]).eventOccurred(evt);
            }
        }
    }

}
