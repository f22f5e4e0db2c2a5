/*
 * Keeps the process-wide list of running builders and decides which may run. Its single, lazily
 * made instance subscribes to the build-start and build-complete events of TreeBuilder and
 * CleanerBuilder. A start is admitted into the list when isOkToBuild allows it; otherwise the
 * builder is stopped. A completion removes it from the list. isOkToBuild also stops conflicting
 * builders as a side effect.
 */
package builder;

import app.TreeInfo;

import appGUI.Frame;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class BuilderManager {
	private static BuilderManager bm_;
	private ArrayList<Builder> builders_ = new ArrayList<Builder>();

	public static final synchronized BuilderManager get() {
		if (bm_ == null) {
			bm_ = new BuilderManager();
		}
		return bm_;
	}

	private BuilderManager() {

		// listen for treebuilder build events
		TreeBuilder.addEventListener(new TreeBuilder.BuildEventListener() {
			public void eventOccurred(TreeBuilder.BuildEvent evt) {
				buildStarted((Builder) evt.getSource());
			}
		});

		// listen for treebuilder complete events
		TreeBuilder.addEventListener(new TreeBuilder.CompleteEventListener() {
			public void eventOccurred(TreeBuilder.CompleteEvent evt) {
				buildCompleted((Builder) evt.getSource());
			}
		});

		// listen for cleaner wizard build events
		CleanerBuilder.addEventListener(new CleanerBuilder.BuildEventListener() {
			public void eventOccurred(CleanerBuilder.BuildEvent evt) {
				buildStarted((Builder) evt.getSource());
			}
		});

		// listen for cleaner wizard complete events
		CleanerBuilder.addEventListener(new CleanerBuilder.CompleteEventListener() {
			public void eventOccurred(CleanerBuilder.CompleteEvent evt) {
				buildCompleted((Builder) evt.getSource());
			}
		});

	}

	public void stopAllBuilders() {
		// Works on a copy, so the loop is not disturbed if builders_ changes while builders are
		// being stopped.
		Iterator<Builder> it = new ArrayList<Builder>(builders_).iterator();
		Builder b;
		while (it.hasNext()) {
			b = it.next();
			b.stop();
		}
	}

	public int builderRunningCount() {
		return builders_.size();
	}

	/**
	 * True unless the list holds an unfinished TreeBuilder for this very TreeInfo object, compared
	 * by identity rather than equals.
	 */
	public boolean isOkToStart(TreeInfo ti) {
		Builder bRunning;
		Iterator<Builder> it = builders_.iterator();
		while (it.hasNext()) {
			bRunning = it.next();
			if (bRunning instanceof TreeBuilder) {
				TreeBuilder tbRunning = (TreeBuilder) bRunning;
				TreeInfo tiRunning = tbRunning.getTreeInfo();
				if (ti == tiRunning && !tbRunning.isDone()) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean isOkToBuild(Builder b) {
		// A cleaner always wins: every listed builder is stopped and the cleaner is admitted.
		if (b instanceof CleanerBuilder) {
			Builder bRunning;
			Iterator<Builder> it = new ArrayList<Builder>(builders_).iterator();
			while (it.hasNext()) {
				bRunning = it.next();
				bRunning.stop();
			}
			return true;
		} else if (b instanceof SearchBuilder) {
			TreeBuilder tb = (TreeBuilder) b;
			if (tb.getTreeInfo().isTreeComplete()) {
				return true;
			}
			Builder bRunning;
			Iterator<Builder> it = builders_.iterator();
			while (it.hasNext()) {
				bRunning = it.next();
				if (bRunning instanceof TreeBuilder) {
					TreeBuilder tbRunning = (TreeBuilder) bRunning;
					if (tbRunning.getTreeInfo().getNode().isNodeAncestor(tb.getTreeInfo().getNode())
							|| tbRunning.getTreeInfo().getNode().isNodeDescendant(tb.getTreeInfo().getNode())) {
						tbRunning.stop();
					}
				} else if (bRunning instanceof CleanerBuilder) {
					// while wizard running, search doesn't do anything
					JOptionPane.showMessageDialog(appGUI.Frame.get().getContainer(),
							"Search cannot be performmed when wizard is running.");
					return false;
				}
			}
			return true;
		} else if (b instanceof TreeBuilder) {
			TreeBuilder tb = (TreeBuilder) b;
			if (tb.getTreeInfo().isTreeComplete()) {
				return false;
			}

			Builder bRunning;
			TreeBuilder tbRunning;
			TreeInfo tiRunning;
			Iterator<Builder> it = builders_.iterator();
			while (it.hasNext()) {
				bRunning = it.next();
				if (bRunning instanceof TreeBuilder) {
					tbRunning = (TreeBuilder) bRunning;
					tiRunning = tbRunning.getTreeInfo();
					if (tb.getTreeInfo() == tiRunning) {
						// the same treeinfo is already being built so return false
						return false;
					}
				} else if (bRunning instanceof CleanerBuilder) {
					// while wizard running, tree build doesn't do anything
					return false;
				}

			}

			// This second pass runs only after every refusal check, so a refused build never stops
			// another builder; listed tree builders whose node is an ancestor or descendant of
			// this one's node are stopped.
			it = builders_.iterator();
			while (it.hasNext()) {
				bRunning = it.next();
				if (bRunning instanceof TreeBuilder) {
					tbRunning = (TreeBuilder) bRunning;
					if (tbRunning.getTreeInfo().getNode().isNodeAncestor(tb.getTreeInfo().getNode())
							|| tbRunning.getTreeInfo().getNode().isNodeDescendant(tb.getTreeInfo().getNode())) {
						tbRunning.stop();
					}
				}
			}

			return true;
		} else {
			return true;
		}

	}

	private void buildStarted(Builder b) {
		if (isOkToBuild(b)) {
			builders_.add(b);
		} else {
			// A refused builder is stopped at once and never enters the list, so its later
			// completion event removes nothing.
			b.stop();
		}
	}

	private void buildCompleted(Builder b) {
		builders_.remove(b);
	}

	/**
	 * Overridden so that this singleton class cannot be cloned.
	 */
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

}
