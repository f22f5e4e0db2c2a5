/*
 * Opens a zipped scan file, either from a given path or from a chooser, and loads it into the
 * shared directory tree. The constructor shows a modal cancel dialog while run() works on its own
 * thread. run() unzips the first zip entry into a temporary file and parses its XML into a
 * temporary tree of NodeInfo nodes. buildInfo then turns that tree into TreeInfo, DirInfo and
 * FileInfo objects, empty directories are pruned, and the result is installed in Tree. Closing the
 * dialog clears run_, and the static file_ keeps the last scan file for the next chooser.
 */
package appGUI;

import app.App;
import app.DirInfo;
import app.FileInfo;
import app.TreeInfo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class FileOpen implements Runnable {
	private ArrayList<DefaultMutableTreeNode> listNodes_ = new ArrayList<DefaultMutableTreeNode>();
	private XMLStreamReader reader_;
	private Thread t_ = null;
	private CancelDialog dlg_;
	private boolean run_ = false;
	private static File file_ = null;

	public FileOpen() {
		open(null);
	}

	/**
	 * @param fileName
	 *            - filename for automatic load of scan file
	 */
	public FileOpen(String fileName) {
		open(fileName);
	}

	private void open(String fileName) {
		if (fileName != null) {
			file_ = new File(fileName);
			// A given path that does not exist returns quietly, so no dialog or thread is started.
			if (!file_.exists()) return;
		} else {
			file_ = getFile();
			if (file_ == null) return;
		}

		dlg_ = new CancelDialog("Opening Scan File", "Please wait while scan file is opened and processed...", "images/Open24.png");
		dlg_.addWindowListener(
			new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					run_ = false;
				}
			}
		);
		// The worker starts before the modal dialog is shown because setVisible(true) blocks this
		// thread until the worker disposes the dialog through invokeLater.
		t_ = new Thread(this);
		t_.start();
		dlg_.setModal(true);
		dlg_.setVisible(true);
	}

	private File getFile() {
		File file = null;
		// Starts in the last opened scan file, otherwise in the folder of the file App holds, or in
		// the chooser's default folder while App holds none.
		JFileChooser fc = new JFileChooser(file_ != null ? file_ : App.get().getFile() != null ? App.get().getFile().getParentFile() : null);
		fc.addChoosableFileFilter(new ScanFilter());
		int retVal = fc.showOpenDialog(Frame.get().getContainer());
		if (retVal == JFileChooser.APPROVE_OPTION) file = fc.getSelectedFile();
		return file;
	}

	/**
	 * Open scan file.
	 */
	public void run() {
		run_ = true;
		FileReader fileReader;
		BufferedReader bufferedReader;
		XMLInputFactory factory;
		DefaultMutableTreeNode tn = null;
		ProgressBar progressBar = new ProgressBar(new ImageIcon(Frame.class.getResource("images/Open16.png")));
		File fileTemp = null;
		boolean loaded = false;

		try {
			progressBar.display(true);
			progressBar.start();

			int size;
			fileTemp = File.createTempFile("dfscan", ".tmp~");
			FileInputStream fis = new FileInputStream(file_);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			// Only the first entry of the zip is read; it must hold the XML scan.
			zis.getNextEntry();

			// Buffer for bytes read from the zip file
			byte data[] = new byte[4096];

			FileOutputStream fos = new FileOutputStream(fileTemp.getPath());
			BufferedOutputStream bos = new BufferedOutputStream(fos, data.length);
			long bytesToUnZip = file_.length();
			long bytesUnZipped = 0;

			while ((size = zis.read(data, 0, data.length)) != -1) {
				bos.write(data, 0, size);
				bytesUnZipped += size;
				progressBar.setValue((int)((double)bytesUnZipped/(double)bytesToUnZip*100));
			}
			bos.flush();
			bos.close();
			zis.close();
			fis.close();

			//  Load the XML file
			fileReader = new FileReader(fileTemp);
			bufferedReader = new BufferedReader(fileReader);
			factory = XMLInputFactory.newInstance();
			// DTD processing and external entities are turned off, so the reader parses only the
			// document text itself.
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			reader_ = factory.createXMLStreamReader(bufferedReader);
			tn = new DefaultMutableTreeNode();
			// loadNodes adds the scan's root as the only child of the empty node tn, so
			// getNextNode() below, which walks preorder, returns that root.
			loadNodes(tn);

			//  Build the tree of directories
			tn = buildInfo(tn.getNextNode());
			reader_.close();
			bufferedReader.close();
			fileReader.close();

			//  Remove any parents that have no directories and no files (barren).
			buildBarrenParentsList((TreeInfo)tn.getUserObject());
			// Barren nodes are collected first and removed afterwards, so the tree is not changed
			// while buildBarrenParentsList is still walking it.
			removeBarrenParents();
			Tree.get().setModel(new DefaultTreeModel(tn));
			loaded = true;
		} catch (Exception e) {
			e.printStackTrace();
			Tree.get().refresh();
		} finally {
			progressBar.stop();
			progressBar.display(false);
		}

		//  Delete the temporary file and close the dialog
		if (fileTemp != null && fileTemp.exists()) fileTemp.delete();
		final boolean ok = loaded;
		SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					try {
						dlg_.dispose();
						// The file is handed to App only after a successful load, so a failed open
						// leaves App's current file as it was.
						if (ok) App.get().setFile(file_);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		);
	}

	/**
	 * Recursion stops at a node with no subdirectories and zero size; every other node is searched
	 * through its DirInfo children.
	 */
	private void buildBarrenParentsList(TreeInfo ti) {
		if (ti.getDirs().size() == 0 && ti.getSize() == 0) {
			listNodes_.add(ti.getNode());
		} else {
			ArrayList<DirInfo> diList = ti.getDirs();
			for (DirInfo di : diList) {
				buildBarrenParentsList(di.getTreeInfo());
			}
		}
	}

	private void removeBarrenParents() {
		for (DefaultMutableTreeNode node : listNodes_) {
			TreeInfo ti = (TreeInfo)node.getUserObject();
			DirInfo di = ti.getFullDirInfo();

			DefaultMutableTreeNode nodeParent = (DefaultMutableTreeNode)node.getParent();
			TreeInfo tiParent = (TreeInfo)nodeParent.getUserObject();

			// Each barren directory is dropped both from its parent's DirInfo list and from the
			// Swing tree, so the two stay in step.
			tiParent.getDirs().remove(di);
			node.removeFromParent();
		}
	}

	/*
	*	Build the temporary tree
	*/
	private DefaultMutableTreeNode loadNodes(DefaultMutableTreeNode node) throws NumberFormatException, XMLStreamException, InterruptedException {
		NodeInfo ni;
		DefaultMutableTreeNode tn = new DefaultMutableTreeNode();
		ni = loadNode(tn);
		tn.setUserObject(ni);
		node.add(tn);

		while (reader_.hasNext()) {
			if (reader_.getLocalName().equals("node")) {
				if (reader_.isStartElement()) {
					loadNodes(tn);
				} else {
					return tn;
				}
			}

			if (reader_.hasNext()) reader_.next();
		}

		return tn;
	}

	/**
	 * Skips to the start of a "node" element, then stores the text of each known child element. It
	 * returns at the next "node" event, either a nested start or this node's end, leaving the
	 * reader there for loadNodes. A "files" element adds its entries as children of node.
	 */
	private NodeInfo loadNode(DefaultMutableTreeNode node) throws NumberFormatException, XMLStreamException, InterruptedException {
		NodeInfo ni = new NodeInfo();
		while (reader_.hasNext()) {
			if (reader_.isStartElement()) {
				if (reader_.getLocalName().equals("node")) {
					while (reader_.hasNext()) {
						int evt = reader_.next();
						// Text events between tags are skipped because getLocalName needs an
						// element event.
						if (evt == reader_.CHARACTERS) {
							continue;
						} else {
							String elem = reader_.getLocalName();

							if (elem == "name") {
								ni.name = getElementText();
							} else if (elem == "path") {
								ni.path = getElementText();
							} else if (elem == "date") {
								ni.modified = Long.parseLong(getElementText());
							} else if (elem == "created") {
								ni.created = Long.parseLong(getElementText());
							} else if (elem == "accessed") {
								ni.accessed = Long.parseLong(getElementText());
							} else if (elem == "att") {
								ni.attributes = (short)Integer.parseInt(getElementText());
							} else if (elem == "own") {
								ni.owner = getElementText();
							} else if (elem == "sz") {
								ni.size = Long.parseLong(getElementText());
							} else if (elem == "cs") {
								ni.checksum = getElementText();
							} else if (elem == "files") {
								loadFiles(node);
							} else if (elem == "node") {
								return ni;
							}
						}
					}
				}
			}
			if (reader_.hasNext()) reader_.next();
		}

		return ni;
	}

	/**
	 * nextTag skips whitespace between tags; the loop ends at the closing "files" tag.
	 */
	private void loadFiles(DefaultMutableTreeNode node) throws XMLStreamException {
		while (reader_.hasNext()) {
			if (reader_.isStartElement()) {
				if (reader_.getLocalName() == "file") loadFile(node);
			} else if (reader_.isEndElement()) {
				if (reader_.getLocalName() == "files") return;
			}
			reader_.nextTag();
		}
	}

	private void loadFile(DefaultMutableTreeNode node) throws XMLStreamException {
		String elem = null;
		NodeInfo ni = new NodeInfo();
		while (reader_.hasNext()) {
			if (reader_.isStartElement()) {
				// getElementText leaves the reader on each child's end tag and nextTag moves past
				// it, so the only end tag seen at the top of the loop is the closing "file" one.
				if (reader_.getLocalName() != "file") {
					elem = reader_.getLocalName();
					String val = getElementText();

					if (elem == "name") {
						ni.name = val;
					} else if (elem == "own") {
						ni.owner = val;
					} else if (elem == "date") {
						ni.modified = Long.parseLong(val);
					} else if (elem == "created") {
						ni.created = Long.parseLong(val);
					} else if (elem == "accessed") {
						ni.accessed = Long.parseLong(val);
					} else if (elem == "att") {
						ni.attributes = (short)Integer.parseInt(val);
					} else if (elem == "sz") {
						ni.size = Long.parseLong(val);
					} else if (elem == "cs") {
						ni.checksum = val;
					}
				}
			} else if (reader_.isEndElement()) {
				// The file becomes a leaf under node, beside any nested directory nodes.
				DefaultMutableTreeNode tn = new DefaultMutableTreeNode();
				tn.setUserObject(ni);
				node.add(tn);
				return;
			}
			reader_.nextTag();
		}
	}

	/*
	*	Fill in the info for the temporary tree
	*/
	private DefaultMutableTreeNode buildInfo(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode tn = new DefaultMutableTreeNode();
		TreeInfo ti = new TreeInfo();
		DirInfo di = ti.getFullDirInfo();
		tn.setUserObject(ti);
		ti.setNode(tn);

		NodeInfo ni = (NodeInfo)node.getUserObject();
		ti.setName(ni.name);
		ti.setAttributes(ni.attributes);
		ti.setCreateDate(ni.created);
		ti.setLastAccessDate(ni.accessed);
		ti.setLastModifyDate(ni.modified);
		ti.setOwner(ni.owner);
		// An empty or missing path leaves the TreeInfo path unset.
		if (ni.path != null && ni.path.length() != 0) ti.setPath(ni.path);

		for (int i = 0;i < node.getChildCount();i ++) {
			ni = (NodeInfo)((DefaultMutableTreeNode)node.getChildAt(i)).getUserObject();

			if ((ni.attributes & 0x10) > 0 || (ni.path != null && ni.path.startsWith("::")) || ni.attributes == -1 || (ni.created == 0 && ni.modified == 0 && ni.accessed == 0)) {
				DefaultMutableTreeNode nodeChild = buildInfo((DefaultMutableTreeNode)node.getChildAt(i));
				tn.add(nodeChild);
				TreeInfo tiChild = (TreeInfo)nodeChild.getUserObject();
				di.addDir(tiChild.getFullDirInfo());
			} else {
				if (ni.name != null) {
					FileInfo fi = new FileInfo(ni.name, ni.modified, ni.created, ni.accessed, ni.size, ni.attributes, null);
					if (ni.owner != null) fi.setOwner(ni.owner);
					fi.setChecksum(ni.checksum);
					di.addFile(fi);
					fi.setDirInfo(di);
				}
			}
		}

		// Every child has now been read from the file, so both the listing and the subtree are
		// marked complete.
		di.setDirComplete(true);
		di.setTreeComplete(true);

		return tn;
	}

	/**
	 * Returns the last non-whitespace text chunk before the element's end tag, or null for an
	 * empty element. The reader is left on that end tag.
	 */
	private String getElementText() throws XMLStreamException {
		String val = null;
		while (reader_.hasNext()) {
			if (reader_.isEndElement()) break;
			if (reader_.isCharacters() && !reader_.isWhiteSpace()) val = reader_.getText();

			reader_.next();
		}

		return val;
	}

	private class NodeInfo {
		String name;
		String path;
		long modified = 0;
		long created = 0;
		long accessed = 0;
		String owner;
		long size;
		short attributes;
		/**
		 * Defaults are kept when an element is absent: "-1" for checksum and 0 for timestamps, and
		 * the zero timestamps feed the directory test in buildInfo.
		 */
		String checksum = "-1";
	}

	private class ScanFilter extends FileFilter {
		/*
		* Method for FileFilter class
		* Determines if file is visible
		*/
		public boolean accept(File file) {
			// Allow only directories, or files with ".dfscan" extension
			if (file.isDirectory()) return true;

			String ext = "";
			String s = file.getName();
			// The extension is whatever follows the last dot, in lower case. "a.DFSCAN" passes,
			// while ".dfscan" and "a." give an empty extension and are hidden.
			int i = s.lastIndexOf('.');

			if (i > 0 && i <  s.length() - 1) ext = s.substring(i+1).toLowerCase();

			return ext.compareTo("dfscan") == 0;
		}

		/*
		 * Method for FileFilter class
		 */
		public String getDescription() { return "DiskFerret scan files"; }
	}
}
