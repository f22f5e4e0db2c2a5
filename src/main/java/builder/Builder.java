/*
 * Base for cancellable background jobs. start() raises a run flag and, when threaded, starts the
 * progress bar and a worker thread on this object; stop() lowers the flag and waits for that
 * thread to end. Work code polls isStopped(), which throws once the flag is down, so the work can
 * unwind. A stop request from the application frame reaches every builder through the listener
 * added in the constructor. Filter and search notifications go to listeners held in static lists.
 */
package builder;

import appGUI.Frame;
import appGUI.ProgressBar;

import java.util.EventListener;
import java.util.EventObject;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public class Builder implements Runnable {
	private boolean run_ = false;
	private Thread t_ = null;

	public Builder() {
		Frame.get().addEventListener(new Frame.StopEventListener() {
			public void eventOccurred(Frame.StopEvent evt) {
				stop();

			}
		});
	}

	public void run() {

	}

	public void start(boolean fThreaded) {
		run_ = true;
		// An unthreaded start only arms the flag: no progress bar or thread is started, so stop()
		// has no thread of this start to wait for.
		if (!fThreaded)
			return;

		progressBar.start();
		t_ = new Thread(this);
		t_.start();
	}

	protected void stop() {
		run_ = false;
		if (this instanceof CleanerBuilder) {
			CleanerBuilder cb = (CleanerBuilder) this;
			if (cb.tb != null) {
				cb.tb.stop();
			}
		}
		progressBar.stop();
		if (t_ != null) {
			// Blocks the caller, polling every 100 ms, until the worker has finished; an interrupt
			// during the sleep is swallowed and polling goes on.
			while (t_.isAlive()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
				}
			}
		}
	}

	/**
	 * Initialized before the constructor body runs, so the bar already exists when start() or
	 * stop() uses it.
	 */
	protected ProgressBar progressBar = new ProgressBar(this);

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	/**
	 * Called periodically by subclasses; throws InterruptedException once the
	 * builder has been stopped
	 */
	public boolean isStopped() throws InterruptedException {
		if (run_ == false)
			throw new InterruptedException();
		else
			return false;
	}

	//
	// Filters events
	//
	protected void fireFilterEvent() {
		// Listeners are called on the event dispatch thread: from another thread the call is
		// queued with invokeLater, and on the dispatch thread it runs at once.
		if (!SwingUtilities.isEventDispatchThread())
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fireEvent(new FilterEvent(this));
				}
			});
		else
			fireEvent(new FilterEvent(this));
	}

	public class FilterEvent extends EventObject {
		public FilterEvent(Object source) {
			super(source);
		}
	}

	public interface FilterEventListener extends EventListener {
		public void eventOccurred(FilterEvent evt);
	}

	/**
	 * Static, so one list is shared by all builders, and each fired filter event reaches every
	 * registered FilterEventListener whichever builder fired it.
	 */
	protected static EventListenerList filterListenerList = new EventListenerList();

	public static void addEventListener(FilterEventListener listener) {
		filterListenerList.add(FilterEventListener.class, listener);
	}

	public void removeEventListener(FilterEventListener listener) {
		filterListenerList.remove(FilterEventListener.class, listener);
	}

	void fireEvent(FilterEvent evt) {
		Object[] listeners = filterListenerList.getListenerList();
		// Each listener occupies two elements - the first is the listener
		// class and the second is the listener instance
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == FilterEventListener.class) {
				((FilterEventListener) listeners[i + 1]).eventOccurred(evt);
			}
		}
	}

	//
	// Search events
	//
	protected void fireSearchEvent() {
		if (!SwingUtilities.isEventDispatchThread())
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fireEvent(new SearchEvent(this));
				}
			});
		else
			fireEvent(new SearchEvent(this));
	}

	public class SearchEvent extends EventObject {
		public SearchEvent(Object source) {
			super(source);
		}
	}

	public interface SearchEventListener extends EventListener {
		public void eventOccurred(SearchEvent evt);
	}

	protected static EventListenerList searchListenerList = new EventListenerList();

	public static void addEventListener(SearchEventListener listener) {
		searchListenerList.add(SearchEventListener.class, listener);
	}

	public void removeEventListener(SearchEventListener listener) {
		searchListenerList.remove(SearchEventListener.class, listener);
	}

	void fireEvent(SearchEvent evt) {
		Object[] listeners = searchListenerList.getListenerList();
		// Each listener occupies two elements - the first is the listener
		// class and the second is the listener instance
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == SearchEventListener.class) {
				((SearchEventListener) listeners[i + 1]).eventOccurred(evt);
			}
		}
	}

}
