/*
 * Ties one busy indicator to the static listener registries of four builder classes. A builder's
 * start event sets a phase-specific message and image and calls go(). Its complete event calls
 * stop(). The intermediate phase events only change the message and sometimes the image. These
 * changes show up on the next animation frame. Each new instance adds another full set of
 * listeners.
 */
package working;

import builder.Builder;
import builder.CleanerBuilder;
import builder.DuplicateBuilder;
import builder.OwnerBuilder;
import builder.TreeBuilder;

import javax.swing.JPanel;

public class WorkingCommon extends Working {

	public WorkingCommon(JPanel panel, String text) {
		super(panel, text);
		/*
		 * TreeBuilder events
		 */
		TreeBuilder.addEventListener(new TreeBuilder.BuildEventListener() {
			public void eventOccurred(TreeBuilder.BuildEvent evt) {
				setText("Scanning...");
				setImage("images/DiskFerret32.png");
				go();
			}
		});
		
		// Filter and search events are registered on TreeBuilder but use listener types from
		// Builder. They do not call go(), so they only alter a display that is already running.
		TreeBuilder.addEventListener(new Builder.FilterEventListener() {
			public void eventOccurred(Builder.FilterEvent evt) {
				setText("Filtering...");
				setImage("images/Filter32.png");

			}
		});
		TreeBuilder.addEventListener(new Builder.SearchEventListener() {
			public void eventOccurred(Builder.SearchEvent evt) {
				setText("Searching...");
				setImage("images/Search32.png");
			}
		});
		TreeBuilder.addEventListener(new TreeBuilder.CompleteEventListener() {
			public void eventOccurred(TreeBuilder.CompleteEvent evt) {
				stop();
			}
		});

		/*
		 * OwnerBuilder events
		 */
		OwnerBuilder.addEventListener(new OwnerBuilder.BuildEventListener() {
			public void eventOccurred(OwnerBuilder.BuildEvent evt) {
				setText("Determining File Owners...");
				setImage("images/Owner32.png");
				go();
			}
		});

		
		OwnerBuilder.addEventListener(new OwnerBuilder.CompleteEventListener() {
			public void eventOccurred(OwnerBuilder.CompleteEvent evt) {
				stop();
			}
		});

		/*
		 * Duplicatebuilder events
		 */
		DuplicateBuilder.addEventListener(new DuplicateBuilder.BuildEventListener() {
			public void eventOccurred(DuplicateBuilder.BuildEvent evt) {
				setText("Finding Duplicate Files...");
				setImage("images/Duplicate32.png");
				go();
			}
		});
		DuplicateBuilder.addEventListener(new DuplicateBuilder.CompleteEventListener() {
			public void eventOccurred(DuplicateBuilder.CompleteEvent evt) {
				stop();
			}
		});

		/*
		 * CleanerBuilder events
		 * 
		 */
		CleanerBuilder.addEventListener(new CleanerBuilder.BuildEventListener() {
			public void eventOccurred(CleanerBuilder.BuildEvent evt) {
				setText("Scanning...");
				setImage("images/Wizard32.png");
				go();
			}
		});
		// Cache and cookie phases only change the message; the image set at the start of the
		// cleaner build stays in place.
		CleanerBuilder.addEventListener(new CleanerBuilder.CacheEventListener() {
			public void eventOccurred(CleanerBuilder.CacheEvent evt) {
				setText("Deleting IE Cache Files...");
				
			}
		});
		CleanerBuilder.addEventListener(new CleanerBuilder.CookiesEventListener() {
			public void eventOccurred(CleanerBuilder.CookiesEvent evt) {
				setText("Deleting IE Cookies...");
			}
		});
		CleanerBuilder.addEventListener(new CleanerBuilder.CompleteEventListener() {
			public void eventOccurred(CleanerBuilder.CompleteEvent evt) {
				stop();
			}
		});

	}

}
