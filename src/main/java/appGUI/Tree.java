package appGUI;

import app.App;
import app.Config;
import app.DirInfo;
import app.TreeInfo;

import builder.TreeBuilder;

import chart.ChartClickEvent;

import filter.Filter;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import galtefen.DfNative;

import util.BackForward;
import util.BackForwardKeyAdapter;
import util.CollectionChartInfo;
import util.OverlayIcon;

import pellalix.Kernel32;

//******************************************************************************
//Create a JTree
//******************************************************************************
//This class is a JTree that builds a graphical FileSystem Hierarchy allowing
//the user to explore the file structure. Directory contents are built on
//demand when a node is selected or expanded.
//******************************************************************************

public class Tree extends JTree implements TreeExpansionListener, TreeWillExpandListener {
	private App app_ = App.get();
	private FileSystemView fsv_ = FileSystemView.getFileSystemView();

	// Singleton
	private static Tree Tree_;
	/**
	 * Lazily created and not synchronized; it is meant to be called from the Swing event thread.
	 */
	public static final Tree get() {
		if (Tree_ == null) {
			Tree_ = new Tree();
		}
		return Tree_;
	}
	public Tree() {
		// The constructor stores itself as the singleton, so the listeners below that call get()
		// reach this instance even when it was created directly.
		Tree_ = this;
		
		addTreeExpansionListener(this);
		addTreeWillExpandListener(this);
	    setAutoscrolls(true);
		setEditable(false);
		setShowsRootHandles(false);
		setRootVisible(true);
		setScrollsOnExpand(true);

		// Set Tree Cell Icons
		setTreeCellRenderer();

		// Register the component so that Tool tips will work for objects in
		// the tree.
		ToolTipManager.sharedInstance().registerComponent(this);

		//	The amount of time before tool tips are dismissed.
		ToolTipManager.sharedInstance().setDismissDelay(100000);

		Config cfg = app_.getConfig();
		boolean fSingle = cfg.getNodeBooleanContent(
				true, "Options", "General", "NodeExpandSingleClick");
		// With one-click toggling, nodeSelected collapses the previous sibling path.
		if (fSingle) {
			setToggleClickCount(1);
		}
		
		addKeyListener(new BackForwardKeyAdapter());
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		addTreeSelectionListener(
			new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					try {
						nodeSelected(e);
					} catch (InterruptedException ex) {
					}	
				}
			}
		);
		
		ChartClickEvent.addEventListener(
				new ChartClickEvent.ChartClickEventListener() {
					public void eventOccurred(DefaultMutableTreeNode node) {
						// Chart clicks move the tree only while it is on screen; otherwise the
						// Scan view holds the selection.
						if (get().isShowing()) {
							expandTo(node);
						}
					}
				}
			);
		TreeBuilder.addEventListener(
				new TreeBuilder.CompleteEventListener() {
					public void eventOccurred(TreeBuilder.CompleteEvent evt) {
						get().repaint();
					}
				}
			);
		Frame.get().addEventListener(
			new Frame.RefreshEventListener() {
				public void eventOccurred(Frame.RefreshEvent evt) {
					get().refresh();
				}
			}
		);

		// Build the root node of the Tree.
		setModel(new DefaultTreeModel(buildRootNode()));
		
		// Add MouseListener to process double-click of reparse points
		addMouseListener(new MyListener());
	}
	public void paint(Graphics g) {
		super.paint(g);
		// After 365 days of use an overlay is painted over the tree.
		if (App.get().daysUsed() > 365) {
			GuiUtil.paintOverlay(this, g);
		}
	}
	//==========================================================================
	// Generate ToolTips for the tree buttons.
	//==========================================================================
	// Returns the tool tip to be displayed for a specific event. TODO: Provide additional node specific info. 
	//==========================================================================
	public String getToolTipText(MouseEvent e) {
		// Lookup the current selected node
		if ( getRowForLocation( e.getX(), e.getY() ) != -1 ) {

			TreePath tp = getPathForLocation( e.getX(), e.getY() );

			DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) tp.getLastPathComponent();
			TreeInfo ti = ( TreeInfo ) node.getUserObject();

			// In the case the node is a Drive......
			if (fsv_.isDrive(ti.getFile())) {
				long tot   = ti.getFile().getTotalSpace();
				long free  = ti.getFile().getFreeSpace();
				long used  = tot-free;

				// Create a ToolTip display for a Drive
				String str = "<html><table>"
									 	+"<tr>"+ti.getDisplayName()+"</tr>"
										+"<tr><td>Used space:</td><td>"		+ App.FormatSize(used) +"</td></tr>" 
									 	+"<tr><td>Free space:</td><td>"		+ App.FormatSize(free ) +"</td></tr>" 
									 	+"<tr><td>Usable space:</td><td>"	+ App.FormatSize(ti.getFile().getUsableSpace()) +"</td></tr>" 
									 	+"<tr><td>Capacity:</td><td>"    	+ App.FormatSize(tot )+"</td></tr>"
									 	+"</table></html>";
				
				return str;
				
			} else if (ti.isTreeComplete()) { // If tree is complete create a ToolTip that's more useful than just a path
				String str = "<html><table>"
					 			+"<tr>"+ti.getPath()+"</tr>"
					 			+"<tr><td>Used space: </td><td>"+  App.FormatSize(ti.getSize()  )     +"</td></tr>"
					 			+"</table></html>";
				return str;
			}
		}

		//	Just display the normal ToolTip text.
		return null;
	}

	//--------------------------------------------------------------------------
	// Create a Tree.
	//
	// The nodes of the tree are collections of TreeInfo objects. The system
	// file view interface is used to get the children of the root from the
	// operating system and they are added as child nodes.
	//--------------------------------------------------------------------------
	public DefaultMutableTreeNode buildRootNode() {

		// With several file system roots only the last one is kept as the tree root; the earlier
		// nodes are built and then dropped.
		File[] fsvRoot = fsv_.getRoots();
		DefaultMutableTreeNode rootNode = null;

		for (int n = 0; n < fsvRoot.length; n++) {

			TreeInfo ti = new TreeInfo(fsvRoot[n], 0);
			rootNode = new DefaultMutableTreeNode(ti);
			ti.setNode(rootNode);
			
			// The root's children are built here, so mark its DirInfo complete.
			ti.getFullDirInfo().setDirComplete(true);
			
			File[] fsvChild = fsv_.getFiles(fsvRoot[n], false);

			for (int c = 0; c < fsvChild.length; c++) {

				// Only add directories to the Tree
				if (fsv_.isTraversable(fsvChild[c])) {

					// Add a TreeInfo object to each child node.
					ti = new TreeInfo(fsvChild[c], 0);
					DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(ti);
					ti.setNode(childNode);
					rootNode.add(childNode);

					// Placeholder child so the node is shown as expandable.
					DefaultMutableTreeNode bogusNode = new DefaultMutableTreeNode("\\\\");
					childNode.add(bogusNode);
				}
			}
		}
		return rootNode;
	}

   //--------------------------------------------------------------------------
   // Set Tree Cell Icons
   //--------------------------------------------------------------------------
   // Setup this class to return new DefaultTreeCellRenderer objects.
   //--------------------------------------------------------------------------
	public void setTreeCellRenderer() {

		// Set Tree Cell Icons
		TreeCellRenderer treeCellRenderer = new TreeCellRenderer();
		setCellRenderer(treeCellRenderer);
	}
   
   //--------------------------------------------------------------------------
	// TreeCellRenderer
	//--------------------------------------------------------------------------
	// Define our own TreeCellRenderer to display Tree Node icons. 
	// We also want to display the actual disk name, not the assigned name.
	//--------------------------------------------------------------------------
	public class TreeCellRenderer extends DefaultTreeCellRenderer {

		public Component getTreeCellRendererComponent( JTree tree, Object value,
																									boolean selection, boolean expanded,
																									boolean       leaf, int row, boolean hasFocus) {

			// Get the default icon
			JLabel label = (JLabel) super.getTreeCellRendererComponent(
														tree, value, selection, expanded, leaf, row, hasFocus);

			// Check the user object for a TreeInfo object	
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			if (node.getUserObject() instanceof TreeInfo) {
				TreeInfo ti = (TreeInfo) node.getUserObject();
				// A node labelled "Wizard Results" always gets the wizard icon in place of the
				// system icon.
				if (label.getText().compareTo("Wizard Results") == 0) {
					ImageIcon iconWizard = new ImageIcon(Frame.class.getResource("images/Wizard24.png"));
					label.setIcon(iconWizard);
					return label;
				}
				
				// A NullPointerException while fetching the system icon is caught, so the default
				// icon stays.
				try {
					// Use the system icon, with an overlay once the tree is scanned
					if (ti.isTreeComplete()) {
						OverlayIcon overlayIcon = new OverlayIcon((ImageIcon) fsv_.getSystemIcon(ti.getFile()));
						overlayIcon.add(new ImageIcon(Frame.class.getResource("images/FolderScannedOverlayIcon.png")));
						label.setIcon(overlayIcon);
					} else {
						label.setIcon(fsv_.getSystemIcon(ti.getFile()));						
					}
				} catch (NullPointerException ex) {
				}

				// Leaf labels show the system display name, such as a drive label, in place of the
				// node's own text.
				if (leaf) {
					// Leaf nodes do not expand.
					label.setText(fsv_.getSystemDisplayName(ti.getFile()));
				}
				
			}
			
			// This returns the renderer itself, which is the label configured above.
			return this;
		}
	}
	
   //--------------------------------------------------------------------------
	// Refresh
	//--------------------------------------------------------------------------
	// The operating system has the real data and the Tree simply reflects the
	// current file system. This method rebuilds the tree to reflect the
	// current file system.
	//--------------------------------------------------------------------------
	public void refresh() {

		DefaultMutableTreeNode root = buildRootNode();
		DefaultTreeModel       tm   = (DefaultTreeModel) this.getModel();

		// setRoot followed by nodeStructureChanged makes the JTree drop every expanded and cached
		// path of the old root.
		tm.setRoot(root);
		tm.nodeStructureChanged(root);
		Frame.get().status.setTextImmediately(null);
		CollectionChartInfo.get().removeAll();
		BackForward.refresh();
		
		this.setSelectionRow(0);
		// Row 0 is selected first so this reads the root node; it is rebuilt with the file reset
		// to null.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.get().getLastSelectedPathComponent();
		App.get().setFile(null);
		new TreeBuilder().build(node, false);
	}


  
   
	//--------------------------------------------------------------------------
	// upOneLevel
	//--------------------------------------------------------------------------
   // Moves up one level in the tree.
	//--------------------------------------------------------------------------
	public void upOneLevel() {

		TreePath tPath = getSelectionPath();
		if (tPath == null) return;

		// Try to go up a level
		tPath = tPath.getParentPath();
		if (tPath == null) return;

		scrollPathToVisible(tPath);
		setSelectionPath(tPath);
	}

   //--------------------------------------------------------------------------
   // Set Status
   //--------------------------------------------------------------------------
	// Sets the status label with the currently selected Tree node.
	//--------------------------------------------------------------------------
	public void setStatus() {
		
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.getLastSelectedPathComponent();
		String status="";
		
		if (node != null) {										// Could be null during refresh, ignore
			TreeInfo ti = (TreeInfo) node.getUserObject();
			// Use the path for file system folders, the display name otherwise
			if ((fsv_.isFileSystem(ti.getFile())) && (!fsv_.isRoot(ti.getFile()))) {
				status = ti.getPath();
			} else {
				status=fsv_.getSystemDisplayName(ti.getFile());		// This properly reflects the disk name if possible.
			}
		}
		
		Frame.get().status.setTextImmediately(status);
		Frame.get().addressBar.setAddress(status);
	}
	
   //--------------------------------------------------------------------------
   // Node Selected
   //--------------------------------------------------------------------------
	// This method gets called whenever a Tree Node is selected.
	//--------------------------------------------------------------------------
	private void nodeSelected(TreeSelectionEvent e) throws InterruptedException {
		if ( getToggleClickCount() == 1 ) {
			// Using a single mouse click to expand nodes. If switching levels
			// then collapse the sibling node path before expanding the new path.
			TreePath tpOld = e.getOldLeadSelectionPath();
			TreePath tpNew = e.getNewLeadSelectionPath();
			// Parent paths are compared with ==, so only identical TreePath instances count as
			// siblings; with equal paths from different instances the old path is left expanded.
			if ( (tpOld != null) && (tpNew != null)
							&& (tpOld.getParentPath() == tpNew.getParentPath()) ) {
				collapsePath( tpOld );
			}
		}

		DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) getLastSelectedPathComponent();
		if (node == null) return;
		
		// Display node path selected
		setStatus();

		//	If root node; there's nothing to load.
		if ( node.isRoot() ) {
			return;
		}
		
		// A single-level build always runs first; with AutoScan on, a recursive build then runs
		// over the same node.
		TreeBuilder tb = new TreeBuilder();
		tb.build(node, false);
		
		// With AutoScan enabled, do a full recursive build of the selected node.
		TreeInfo ti = (TreeInfo) node.getUserObject();
		boolean autoScan = App.get().getConfig().getNodeBooleanContent(false, "Options", "General", "AutoScan");
		if (autoScan) {
			tb.build(node, true);
		} else {
			boolean isFileSystem = fsv_.isFileSystem(ti.getFile()); // Check for a file path or network drive
			// Segregate file systems and network drives
			if ( ! isFileSystem && ! ti.getPath().startsWith("\\\\")) {
				return;
			}
	
			ti.isTreeComplete();
		}

	}

	//--------------------------------------------------------------------------
	// Expand To Node By Path
	//--------------------------------------------------------------------------
	// Return the last node added to the tree
	//--------------------------------------------------------------------------
	/**
	 * Expand the tree to a node specified by path. Relative paths are resolved.
	 * @param path absolute path, or path relative to the selected node
	 * @param fExpandTreeToNode whether to expand and select the node in the tree
	 * @return the last node reached, or null if none
	 */
	public DefaultMutableTreeNode expandTo(String path, boolean fExpandTreeToNode) {
		App app = App.get();
		Filter search = app.getSearchFilter();
		// Both filters are cleared so the builds below list every directory; they are restored in
		// the finally block.
		app.setSearchFilter(null); 						// Make sure search filter doesn't interfere

		Filter filter = app.getCurrentFilter();
		app.setFilter(null); 							// Build full directory scan. Filter doesn't interfere

		DefaultMutableTreeNode to = null;
		try {
			TreeBuilder tb = new TreeBuilder();
			File file=null;
			// Strings starting with a double backslash (UNC), containing a colon (drive letter) or,
			// where the separator is '/', starting with one are taken as absolute; anything else is
			// resolved against the selected node's path.
			if (  path.startsWith("\\\\") || (path.indexOf(":") != -1) || (File.separatorChar == '/' && path.startsWith("/"))) {
				// Absolute
				file = new File(path);
			} else {
				// Relative - Handle current destination (from) node
				DefaultMutableTreeNode from = (DefaultMutableTreeNode) get().getLastSelectedPathComponent();
				if (from != null) {
					TreeInfo ti = (TreeInfo)from.getUserObject();
					File fileRelative = new File( ti.getPath(), path);
					if (fileRelative.exists()) {
						file = new File(fileRelative.getCanonicalPath());
					}
				}
			}
			// When the string is no file on disk, such as a display name like a drive label, the
			// loaded tree is searched for a node whose path or display name matches, ignoring
			// case.
			if ( ((file==null) || (!file.exists()))) {
				// Search the tree for a node with a matching path
				DefaultMutableTreeNode node = findNodeByPath((DefaultMutableTreeNode)get().getModel().getRoot(), path);
				if (node != null) {
					TreeInfo ti = (TreeInfo) node.getUserObject();
					file = ti.getFile();
				}
			}
			if (file != null && file.exists()) {
				ArrayList<File> files = getParentFileList(file);
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)get().getModel().getRoot(); 
				// The root node's own folder, such as the drive "/" here, is the root itself.
				if (file.getPath().compareToIgnoreCase(((TreeInfo) node.getUserObject()).getPath()) == 0)
					to = node;

				//	Starting with the root node, attempt to expand the Tree
				//	to match the passed in path.
				for (int n = 1; n < files.size(); n++) {

					//	Expand to the next path level.
					String fileName = files.get(n).getPath();
					TreeInfo ti;
					boolean found = false;

					//	Find the matching node.
					for (int i = 0; i < node.getChildCount(); i++) {

						DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
						ti = (TreeInfo) child.getUserObject();

						if (fileName.compareToIgnoreCase(ti.getPath() ) == 0) {

							//	If the node hasn't been expanded yet, expand it.
							//	after this call completes, child is updated.
							if (!ti.isDirComplete()) {
								tb.build(child, false);
							}
							node = child;
							found = true;
							to = child; // Deep, return last node added
							break;
						}
					}

					//	If the node was not found, add it.
					if (!found) {
						// The attributes are narrowed to short; the reparse check in MyListener
						// reads the 0x400 bit of this value.
						short attributes = (short)Kernel32.INSTANCE.GetFileAttributes(files.get(n).getPath());
						ti = new TreeInfo(files.get(n), attributes);
						DefaultMutableTreeNode nodeNew = new DefaultMutableTreeNode(ti);
						ti.setNode(nodeNew);
						node.add(nodeNew);
						tb.build(nodeNew, false);
						node = nodeNew;
						to = nodeNew;
					}
				}
				// to stays null when the file is a top folder other than the root's, and then
				// null is returned.
				if (to != null) {
					if (fExpandTreeToNode)  expandTo(to); // Update the GUI
					// Build the last node if its tree is not complete
					TreeInfo ti = (TreeInfo)to.getUserObject();
					if (!ti.isTreeComplete()) {
						tb.build(to, false);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The filters cleared at the start are put back here, so they return even when
			// canonicalising the path throws.
			app.setFilter(filter);
			app.setSearchFilter(search);
		}
		return to;
	}
	//--------------------------------------------------------------------------
	// Get Parent File List
	//--------------------------------------------------------------------------
	private ArrayList<File> getParentFileList(File file) {
		
		ArrayList<File> parents = new ArrayList<File>();
		File parent = file;
		
		do {
			parents.add(parent);
			// The walk stops when getParentDirectory returns null, at the top of the file system
			// view.
			parent = FileSystemView.getFileSystemView().getParentDirectory(parent);
		} while (parent != null);
		
		// We want to add the parent first
		Collections.reverse(parents);
		
		return parents;
	}
	
	
	//--------------------------------------------------------------------------
	// Find Node By Path
	//--------------------------------------------------------------------------
	// Search for a node by path from the current position in the tree and down.
	//--------------------------------------------------------------------------
	private DefaultMutableTreeNode findNodeByPath(DefaultMutableTreeNode node, String path) {

		TreeInfo ti = (TreeInfo) node.getUserObject();
		String tiPath = null;
		
      if ((fsv_.isFileSystem(ti.getFile())) && (!fsv_.isRoot(ti.getFile()))) { 
      	tiPath = ti.getPath();
      } else {
      	tiPath = fsv_.getSystemDisplayName(ti.getFile());
      }
	
		if (tiPath.compareToIgnoreCase(path) == 0) {
			return node;
		}

		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			if (child.getUserObject() instanceof TreeInfo) {
				DefaultMutableTreeNode found = findNodeByPath(child, path);
				if (found != null) {
					return found;
				}
			}
		}

		return null;
	}

	private void expandTo(DefaultMutableTreeNode to) {

		//	Build a TreePath object from this node.
		TreePath treePath = buildTreePath(to);

		//	Show the node in the Tree.
		expandPath( treePath );
		scrollPathToVisible( treePath );
		setSelectionPath( treePath );
	}

	//--------------------------------------------------------------------------
	// Build Tree Path
	//--------------------------------------------------------------------------
	// Add each node in the parent chain for a DefaultMutableTreeNode.
	// It allows us to build a TreePath even when all the nodes in the parent 
	// path don't exist.
	//--------------------------------------------------------------------------
	private TreePath buildTreePath(DefaultMutableTreeNode to) {

		DefaultMutableTreeNode  from     = (DefaultMutableTreeNode ) getModel().getRoot();
		ArrayList<DefaultMutableTreeNode> list      = new ArrayList<DefaultMutableTreeNode>();

		// The walk stops at the model root or at a node with no parent. A node detached from the
		// tree still gets a path that starts at the root.
		while (to != null && to != from) {
			list.add(to);
			to = (DefaultMutableTreeNode)to.getParent();
		}

		Collections.reverse(list);
		TreePath treePath = new TreePath(from);
		for (DefaultMutableTreeNode node : list) {
			treePath = treePath.pathByAddingChild(node);
		}

		return treePath;
	}

   //--------------------------------------------------------------------------
	// Implementation of the TreeWillExpandListener interface.
	//--------------------------------------------------------------------------
	// Called by the Tree before a node is expanded. Builds the node's directory
	// listing if needed and vetoes the expansion if it is still incomplete.
	//--------------------------------------------------------------------------
	public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {

		// Refactor. This treeWillExpand method uses a lot of  variables and method calls that should reside in TreeBuilder. 
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
		TreeInfo ti = (TreeInfo) node.getUserObject();
		DirInfo di=ti.getFullDirInfo(); // Use full DirInfo

		//	Build the directory listing if it is not complete yet.
		if (!di.isDirComplete()) {
			new TreeBuilder().build(node,false);
		}

		// Directory listing still incomplete; prevent the tree from expanding this node
		if ( !di.isDirComplete()) {
			throw new ExpandVetoException(e);
		}
		
	}

	public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException { }

	//--------------------------------------------------------------------------
	// Implementation of the TreeExpansionListener interface.
	//--------------------------------------------------------------------------
	// These methods are here to satisfy the TreeExpansionListener interface. We
	// handled everything in the treeWillExpand method above.
	//--------------------------------------------------------------------------
	public void treeExpanded (TreeExpansionEvent e) { }
	public void treeCollapsed(TreeExpansionEvent e) { }

	// TODO: Use a hashmap to reference ti
	public TreeInfo getSelectedTreeInfo(){

		// When the tree is hidden the checked entry of the Scan view stands for the selection
		// instead.
		if (get().isShowing()) {

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) Tree.get().getLastSelectedPathComponent();
			if (node == null) return null;

			// The root gives no TreeInfo here unless its display name is "Wizard Results".
			if (node.isRoot()) {
				// Just to cover Wizard Results....
				TreeInfo ti = (TreeInfo) node.getUserObject();
				if (ti.getDisplayName().compareTo("Wizard Results") != 0) {
					return null;
				}
			}

			TreeInfo ti = (TreeInfo) node.getUserObject();

			return  ti;
		} else {
			return Scan.get().getChecked();
		}
	}
	
	// TODO: Use a hashmap to reference ti
	public boolean isChartable(){
		if(Scan.get().isShowing()){
			// Only chartable if it is a complete tree
			TreeInfo ti = Scan.get().getChecked();
			if (ti == null) return false;
			return ti.isTreeComplete();

		}else{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) Tree.get().getLastSelectedPathComponent();

			if (node == null)
				return false;

			// The root is only chartable as "Wizard Results", and then only once its tree is
			// complete.
			if (node.isRoot()) {
				// Just to cover Wizard Results....
				TreeInfo ti = (TreeInfo) node.getUserObject();
				if (ti.getDisplayName().compareTo("Wizard Results") != 0) {
					return false;
				}
			}
			TreeInfo ti = (TreeInfo) node.getUserObject();
			if (ti.isTreeComplete()) {
				return true;	
			}  else {
				return false;
			}
		}

	}
	/**
	 * processMouseEvent for the JTree
	 */
	class MyListener extends MouseInputAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			JTree tree = (JTree) e.getSource();
	        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
	        if (path == null) {
	        	return;
	        }  
	        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			TreeInfo ti = (TreeInfo) node.getUserObject();
			if (SwingUtilities.isRightMouseButton(e)) {
				ArrayList<Object> list = new ArrayList<Object>();
				list.add(ti.getDirInfo(App.get().getFilter()));
				new ContextMenu(Tree.get(), e.getX(), e.getY(),list);
			} else if (e.getClickCount() == 2) {
				// Double Click a reparse point
				if (ti.getAttributes() != -1) {
					// 0x400 is 1024, the Windows reparse-point attribute bit, and a value of -1
					// from GetFileAttributes is skipped.
					if ((ti.getAttributes() & 0x400) == 1024) {
						// Resolve the link target and expand the tree to it
						String targetPath = DfNative.INSTANCE.GetLinkTarget(ti.getPath());
						// When no link target is found the click is ignored.
						if (targetPath != null) {
							Tree.get().expandTo(targetPath, true);
							return;
						}
					}
				} 
			}
	    }
	}
}
