package util;

import app.App;
import app.Config;
import app.DirInfo;
import app.FileInfo;
import app.TreeInfo;

import appGUI.Tree;

import filter.Filter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import fenmeVia.FenmeVia;

public class DeleteFiles {
	private DefaultMutableTreeNode node_;
	private boolean fConfirmation_;
	private boolean fConfirmFolder_;
	private boolean fRecycle_;

	private static DeleteFiles del_ = null;

	public static final DeleteFiles get() {
		if (del_ == null)
			del_ = new DeleteFiles();
		return del_;
	}

	private DeleteFiles() {
	}

	/**
	 * Entry point: obj holds DirInfo and FileInfo items; nothing is deleted on disk in the first
	 * pass, which only gathers files and then calls doit.
	 */
	public void Delete(DefaultMutableTreeNode node, ArrayList<Object> obj, boolean fConfirmation,
			boolean fRecycle) {
		node_ = node;
		fConfirmation_ = fConfirmation;
		fRecycle_ = fRecycle;
		fConfirmFolder_ = false;

		try {
			Config cfg = App.get().getConfig();

			// ConfirmFolder defaults to true, so one folder among the items forces a confirmation
			// later in doit.
			if (cfg.getNodeBooleanContent(true, "Options", "FileHandling", "ConfirmFolder")) {
				for (Object o : obj) {
					if (o instanceof DirInfo) {
						fConfirmFolder_ = true;
						break;
					}
				}
			}

			/* keep the tree from being modified while deleting */
			App.get().getTreeModificationSemaphore().acquire();

			/* see if there is an active filter */
			Filter filter = App.get().getCurrentFilter();
			if (filter == null)
				deleteUnfiltered(obj, false);
			else
				deleteFiltered(obj, filter, false);
		} catch (InterruptedException e) {
		} finally {
			// Released in finally so an interrupted or failed delete never leaves the tree locked.
			App.get().getTreeModificationSemaphore().release();
		}
	}

	/**
	 * Option order matters: NoConfirm and NoRecycle are applied first, then ConfirmFolder
	 * overrides confirmation back on.
	 */
	private void doit(ArrayList<Object> obj, Filter filter, File[] files) {
		try {
			Config cfg = App.get().getConfig();

			/* if NoConfirm is set, don't ask for confirmation */
			if (cfg.getNodeBooleanContent(false, "Options", "FileHandling", "NoConfirm"))
				fConfirmation_ = false;

			/* if NoRecycle is set, don't use the recycle bin */
			if (cfg.getNodeBooleanContent(false, "Options", "FileHandling", "NoRecycle"))
				fRecycle_ = false;

			/* finally, if ConfirmFolder is set and one of the items to be deleted
			 * is a folder, we explicitly set confirmation */
			if (fConfirmFolder_)
				fConfirmation_ = true;

			/* on failure the tree is still updated, but no delete event is fired */
			boolean f = moveToTrash(files);

			if (!f)
				return;

		} catch (IOException exc) {
			JOptionPane.showMessageDialog(null, exc.getMessage());
		} finally {
			// The second pass runs even on failure or exception, dropping from the tree only items
			// no longer on disk.
			if (filter == null)
				deleteUnfiltered(obj, true);
			else
				deleteFiltered(obj, filter, true);
		}

		// Reached only when moveToTrash succeeded; an early return still runs the finally above.
		fireEvent(new DeleteEvent(this));
	}

	private boolean moveToTrash(File[] files) throws IOException {
		boolean f = false;
		/* check to see if this is a wizard cleaner invocation */
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) Tree.get().getModel().getRoot();
		TreeInfo ti = (TreeInfo) node.getUserObject();

		// Under the wizard root, the recycle choice comes from FenmeVia rather than
		// fRecycle_.
		if (ti.getDisplayName().compareTo("Wizard Results") == 0) {
			f = Win32Utils.getInstance().moveToTrash(files, fConfirmation_,
					!FenmeVia.getPermanent(), false);
			if (!f) {
				JOptionPane
						.showMessageDialog(
								null,
								"The delete operation failed for 1 or more files.\n\nThis is usually caused when a file is in use by a running application or system process.\nThe file(s) will be deleted at the next system reboot.");
			}
		} else {
			f = Win32Utils.getInstance().moveToTrash(files, fConfirmation_, fRecycle_);
		}
		return f;
	}

	/**
	 * Matches by name only, across every directory of the tree, so every same-named file is
	 * removed from it.
	 */
	private void removeFileInfoFromTree(FileInfo fi) {
		// in case it's a duplicate file, remove them all
		TreeInfo ti = fi.getDirInfo().getTreeInfo();
		for (DirInfo di : ti.diList) {
			ArrayList<FileInfo> fiDelList = new ArrayList<FileInfo>();
			ArrayList<FileInfo> files = di.getFiles();
			for (int i = 0; i < files.size(); i++) {
				if (files.get(i).getName().compareTo(fi.getName()) == 0)
					fiDelList.add(files.get(i));
			}
			for (FileInfo fiDel : fiDelList)
				di.getFiles().remove(fiDel);
		}
	}

	/**
	 * Folders are also matched by name only, so every same-named subfolder in the tree is removed.
	 */
	private void removeDirInfoFromTree(TreeInfo ti, DirInfo diDel) {
		/*
		 * note that we must be sure to remove all duplicates from the tree,
		 * otherwise, we'll have deleted a folder that still shows up in the tree
		 */
		for (DirInfo di : ti.diList) {
			ArrayList<DirInfo> diListDel = new ArrayList<DirInfo>();
			ArrayList<DirInfo> diList = di.getDirs();
			for (int i = 0; i < diList.size(); i++) {
				if (diDel.getName().compareTo(diList.get(i).getName()) == 0)
					diListDel.add(diList.get(i));
			}
			for (DirInfo diSubDel : diListDel)
				diList.remove(diSubDel);
		}
	}

	private void setTreeInfoIncomplete(DefaultMutableTreeNode node) {
		TreeInfo ti = (TreeInfo) node.getUserObject();
		ArrayList<DirInfo> diList = ti.diList;
		for (DirInfo di : diList)
			di.setTreeComplete(false);
	}

	private void deleteFiltered(ArrayList<Object> obj, Filter filter, boolean fRemoveFromTree) {
		/*
		 * all selected Lists and Dirs below each and every selected Dir is checked
		 * we just get a list of all files to be deleted and pass that off
		 */

		ArrayList<String> fileList = new ArrayList<String>();

		for (Object o : obj) {
			if (o instanceof DirInfo) {
				getDirFiles((DirInfo) o, fileList, filter, fRemoveFromTree);
			} else {
				FileInfo fi = (FileInfo) o;
				fileList.add(new String(fi.getFullName()));
				if (fRemoveFromTree && !(new File((fi).getFullName())).exists())
					removeFileInfoFromTree(fi);
			}
		}

		/* get the resultant file count */
		int fileCount = fileList.size();

		// The array is sized by the gathered paths, so every slot holds a file.
		File[] files = new File[fileCount];
		for (int i = 0; i < fileList.size(); i++)
			files[i] = new File(fileList.get(i));

		if (!fRemoveFromTree)
			doit(obj, filter, files);
	}

	private void getDirFiles(DirInfo di, ArrayList<String> fileList, Filter filter,
			boolean fRemoveFromTree) {
		/* collect every file in this directory that the filter shows */

		@SuppressWarnings("unchecked")
		ArrayList<FileInfo> files = (ArrayList<FileInfo>) di.getFiles().clone();
		for (FileInfo fi : files) {
			if (filter.accept(fi))
				fileList.add(new String(fi.getFullName()));
			if (fRemoveFromTree && !(new File(fi.getFullName())).exists())
				removeFileInfoFromTree(fi);
		}

		// The folder is marked incomplete so its contents are rebuilt after the delete.
		setTreeInfoIncomplete(di.getNode());

		/* process any sub-directories below this one */
		ArrayList<DirInfo> dirs = di.getDirs();
		for (DirInfo diSub : dirs)
			getDirFiles(diSub, fileList, filter, fRemoveFromTree);
	}

	private void deleteUnfiltered(ArrayList<Object> obj, boolean fRemoveFromTree) {
		DefaultTreeModel model = (DefaultTreeModel) Tree.get().getModel();
		TreeInfo ti = (TreeInfo) node_.getUserObject();

		// One File per selected item; folders are handed over whole, not expanded into files.
		File[] files = new File[obj.size()];

		for (int i = 0; i < obj.size(); i++) {
			if (obj.get(i) instanceof DirInfo) {
				DirInfo di = (DirInfo) obj.get(i);
				files[i] = new File(di.getPath());
				if (fRemoveFromTree && !files[i].exists()) {
					removeDirInfoFromTree(ti, di);
					// The node leaves the Swing model as well as the DirInfo lists so the display
					// matches.
					model.removeNodeFromParent(di.getNode());
				}
			} else {
				FileInfo fi = (FileInfo) obj.get(i);
				files[i] = new File(fi.getFullName());
				if (fRemoveFromTree && !files[i].exists())
					removeFileInfoFromTree(fi);
			}
		}

		if (!fRemoveFromTree)
			doit(obj, null, files);
	}

	/* our delete complete event and listeners */
	public class DeleteEvent extends EventObject {
		public DeleteEvent(Object source) {
			super(source);
		}
	}

	public interface DeleteEventListener extends EventListener {
		public void eventOccurred(DeleteEvent evt);
	}

	/**
	 * Static, so listeners are shared by every instance.
	 */
	protected static EventListenerList deleteListenerList = new EventListenerList();

	public void addEventListener(DeleteEventListener listener) {
		deleteListenerList.add(DeleteEventListener.class, listener);
	}

	public void removeEventListener(DeleteEventListener listener) {
		deleteListenerList.remove(DeleteEventListener.class, listener);
	}

	void fireEvent(DeleteEvent evt) {
		Object[] listeners = deleteListenerList.getListenerList();
		// EventListenerList stores class and listener pairs, hence the step of 2.
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == DeleteEventListener.class)
				((DeleteEventListener) listeners[i + 1]).eventOccurred(evt);
		}
	}
}
