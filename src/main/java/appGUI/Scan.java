/*
 * Shows, under a synthetic "Scanned" root, each fully scanned subtree found in the main Tree's
 * model, and lets the user check nodes whose combined TreeInfo is exposed through getChecked.
 * refresh rebuilds the whole model from Tree.get(), but only while the component is showing; it is
 * triggered by visibility changes, frame refresh events and completed TreeBuilder runs. Children
 * load lazily: each collapsed node carries one placeholder child, which treeWillExpand or
 * buildTreePath replaces with real children. Checking changes rebuild tiChecked_ and then notify
 * listeners kept in a static list. Chart clicks expand, select and check the matching path.
 */
package appGUI;

import app.App;
import app.DirInfo;
import app.TreeInfo;

import builder.TreeBuilder;

import chart.ChartClickEvent;

import filter.Filter;

import eu.essilab.lablib.checkboxtree.CheckboxTree;
import eu.essilab.lablib.checkboxtree.DefaultCheckboxTreeCellRenderer;
import eu.essilab.lablib.checkboxtree.TreeCheckingEvent;
import eu.essilab.lablib.checkboxtree.TreeCheckingListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import util.BackForwardKeyAdapter;

public class Scan
	extends CheckboxTree
    implements TreeExpansionListener, TreeWillExpandListener {

	/**
	 * Returned by getModel; stays null until refresh runs while the tree is showing, and is
	 * replaced by a new model on every such refresh.
	 */
	private DefaultTreeModel treeModel_;
	/**
	 * Shared instance; the constructor also assigns it, so the most recently constructed Scan is
	 * the one that get() and the listeners below use.
	 */
	private static Scan Scan_;
	private FileSystemView	fsv_	= FileSystemView.getFileSystemView();

    /**
     * Filled by buildScannedRoots; refresh replaces it with an empty list first, because
     * buildScannedRoots only appends and would otherwise duplicate entries.
     */
    ArrayList<DefaultMutableTreeNode> listScanned = new ArrayList<DefaultMutableTreeNode>();
    /**
     * Result of buildCheckedTree; null while the tree is not showing.
     */
    TreeInfo tiChecked_=null;

	/**
	 * Creates the instance on first call only; later calls return whatever the constructor last
	 * stored.
	 */
	public static final Scan get(){
		 if (Scan_ == null) {
			 Scan_ = new Scan();
		 }
		 return Scan_;
	}


    public Scan() {
    	Scan_=this;
		addTreeExpansionListener(this);
		addTreeWillExpandListener(this);

		setAutoscrolls(true);
		setEditable(false);
		setShowsRootHandles(false);
		setRootVisible(true);
		setScrollsOnExpand(true);
		setTreeCellRenderer();
		ToolTipManager.sharedInstance().registerComponent(this);
		ToolTipManager.sharedInstance().setDismissDelay(100000);
		// A JCheckBox that was never laid out reports height 0, and JTree treats a row height of 0
		// or less as asking the renderer for each row's height.
		setRowHeight((new JCheckBox()).getHeight());

        addKeyListener(new BackForwardKeyAdapter());

		//add listeners
		addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				// nodeSelected declares InterruptedException, so it has to be caught inside this
				// listener method.
				try {
					nodeSelected(e);
				} catch (InterruptedException e1) {
				}
			}
		});

		//listen for visibility change to refresh the content.
		//refresh() only does work while the tree is showing.
		addHierarchyListener(new HierarchyListener(){
			@Override
			public void hierarchyChanged(HierarchyEvent e) {
				// Fires on both showing and hiding; refresh does nothing in the hidden case, so
				// only becoming visible rebuilds the model.
				if ((HierarchyEvent.SHOWING_CHANGED & e.getChangeFlags()) != 0){
					Scan_.refresh();
				}
			}
		});


		//listen when disk info change because disk was bookmarked, unbookmarked, refreshed or removed.
        Frame.get().addEventListener(new Frame.RefreshEventListener() {
            public void eventOccurred(Frame.RefreshEvent evt) {
            	Scan_.refresh();
            }
        });

       TreeBuilder.addEventListener(new TreeBuilder.CompleteEventListener(){
    	   	@Override
    		public void eventOccurred(TreeBuilder.CompleteEvent evt) {
    	   		     TreeBuilder tb = (TreeBuilder)evt.getSource();
    	   		     // Builders that finish without a complete tree cause no rebuild, because
    	   		     // buildScannedRoots only lists complete trees.
    	   		     if (tb.getTreeInfo().isTreeComplete()){
    	   		    	 Scan_.refresh();
    	   		     }
    		}
       });


	   // listen when a disk was selected from Charts.
       ChartClickEvent.addEventListener(new ChartClickEvent.ChartClickEventListener(){
			@Override
			public void eventOccurred(DefaultMutableTreeNode node) {
				// Chart clicks are ignored while hidden, since the model is only rebuilt while
				// showing and may be stale or null.
				if (Scan_.isShowing()){
					expandTo(node);
				}
			}
       	});


       //listen for checked nodes
       addTreeCheckingListener(new TreeCheckingListener(){
    	   public void valueChanged(TreeCheckingEvent e){
    		   // Rebuilt before the event is fired, so listeners that call getChecked see the new
    		   // checking state.
    		   buildCheckedTree();
    		   //notify anyone interested that the nodes changed
    		   fireEvent(new NodeChecked(this));
    	   }
       });

		// Has no effect unless the tree is already showing; the hierarchy listener covers the
		// first time it appears.
		refresh();
      }

    /**
     * Sets tiChecked_ from the checking roots: exactly one root yields that node's own TreeInfo;
     * zero or several yield a new "Scanned" TreeInfo summing their full and filtered DirInfo. With
     * nothing checked, tp.length is 0, so the result is an aggregate with no children.
     */
    private void buildCheckedTree(){

    	tiChecked_=null;
		if (Scan_.isShowing()){
			TreePath tp[]=Scan_.getCheckingRoots();
			if (tp.length!=1){
				//not exactly one node checked.
				ArrayList<DefaultMutableTreeNode> list = new ArrayList<DefaultMutableTreeNode>();
				for (int i=0; i < tp.length; i++){
						list.add((DefaultMutableTreeNode)(tp[i].getLastPathComponent()));
				}
				Filter filter=App.get().getCurrentFilter();
				tiChecked_= new TreeInfo();
				tiChecked_.setName("Scanned");
				tiChecked_.setPath("Scanned");
				DefaultMutableTreeNode rootNode =new DefaultMutableTreeNode(tiChecked_);
				tiChecked_.setNode(rootNode);
				// The aggregate's full DirInfo, which receives each checked tree's full DirInfo
				// below.
				DirInfo di=tiChecked_.getFullDirInfo();
				DirInfo diFilter=null;
				if (filter != null){
					diFilter=new DirInfo(tiChecked_, filter);
					// Registers the filtered totals in the aggregate's diList next to the full
					// ones, but only when a filter is active.
					tiChecked_.diList.add(diFilter);
				}
				for (DefaultMutableTreeNode node : list){
					TreeInfo ti = (TreeInfo)node.getUserObject();
					//creates a new node so when we clone the node it wont be shared.
					DefaultMutableTreeNode n = new DefaultMutableTreeNode(ti);
					// The TreeInfo keeps its own node, so getNode still returns the node in the
					// main tree.
					rootNode.add(n);
					di.addDir(ti.getFullDirInfo());
					if (diFilter != null){
						diFilter.addDir(ti.getDirInfo(filter));
					}
				}
				// Marked complete only once every checked tree has been added.
				di.setTreeComplete(true);
				if (diFilter != null){
					diFilter.setTreeComplete(true);
				}
				return;
			}
			//just one node checked.
			if (get().getModel().getRoot() == tp[0].getLastPathComponent()){
				tiChecked_=(TreeInfo)((DefaultMutableTreeNode)get().getModel().getRoot()).getUserObject();
			}else {
				//just get the checked node's treeinfo.
				tiChecked_ = (TreeInfo)((DefaultMutableTreeNode)tp[0].getLastPathComponent()).getUserObject();
			}
		}

    }


	public TreeInfo getChecked(){
			return tiChecked_;
	}

   /**
    * After normal painting, draws a notice and disables the tree in applet mode or when the home
    * feature is off, and paints an overlay once more than 365 days are used.
    */
   public void paint(Graphics g){
		super.paint(g);
		if (App.isApplet() || !App.isHomeFeatureEnabled()){
			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(Color.red);
			g2.drawString("Analyzing multiple scans is not available in " + App.productName(), 4, 200);
			g2.drawString("Try the full version of DiskFerret if you need to analyze ", 4, 212);
			g2.drawString("multiple scans.", 4, 224);
			setEnabled(false);
		}
	   if(App.get().daysUsed()>365){
		   GuiUtil.paintOverlay(this, g);
	   }

   }


  @Override
    public String getToolTipText(MouseEvent e) {
    	// -1 means no row under the mouse, in which case there is no tooltip.
    	if (getRowForLocation(e.getX(), e.getY()) != -1){
			TreePath tp = getPathForLocation(e.getX(), e.getY());
	    	DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
	    	if(node.getUserObject() instanceof JLabel){
				return null;	//no tool tip for "working" node.
	    	}
	    	TreeInfo ti = (TreeInfo)node.getUserObject();
            // For drives, figures come live from the File; e.g. total 500 GB and free 120 GB give
            // used 380 GB.
            if (fsv_.isDrive(ti.getFile())){
            	long tot = ti.getFile().getTotalSpace();
            	long free = ti.getFile().getFreeSpace();
            	long used = tot - free;
	            String html="<html><table><tr>" + ti.getDisplayName() + "</tr>"
	            			+ "<tr><td>Used space:</td><td>" + App.FormatSize(used) + "</td></tr>"
	            			+ "<tr><td>Free space:</td><td>" + App.FormatSize(free) + "</td></tr>"
            				+ "<tr><td>Usable space:</td><td>"+ App.FormatSize(ti.getFile().getUsableSpace()) +"</td></tr>"
	            			+ "<tr><td>Capacity:</td><td>" + App.FormatSize(tot) + "</td></tr></table></html>";
	            return html;
            }else if (ti.isTreeComplete()){
	            String html="<html><table><tr>" + ti.getPath() + "</tr>"
	        	 +"<tr><td>Used space: </td><td>" + App.FormatSize(ti.getSize()) + "</td></tr></table></html>";

	            return html;

          	}
	    }
	    return null;
    }

	public DefaultTreeModel getModel(){
		return treeModel_;
	}


	/**
	 * Builds the "Scanned" root with the same totals logic as buildCheckedTree, but adds the given
	 * nodes themselves as children rather than new wrappers.
	 */
	private DefaultMutableTreeNode buildNodeFromList(ArrayList<DefaultMutableTreeNode> list){

		Filter filter=App.get().getCurrentFilter();
		TreeInfo tiRoot= new TreeInfo();
		tiRoot.setName("Scanned");
		tiRoot.setPath("Scanned");
		DefaultMutableTreeNode rootNode =new DefaultMutableTreeNode(tiRoot);
		tiRoot.setNode(rootNode);
		DirInfo di=tiRoot.getFullDirInfo();
		DirInfo diFilter=null;
		if (filter != null){
			diFilter=new DirInfo(tiRoot, filter);
			tiRoot.diList.add(diFilter);
		}
		for (DefaultMutableTreeNode node : list){
			rootNode.add(node);
			di.addDir(((TreeInfo)node.getUserObject()).getFullDirInfo());
			if (diFilter != null){
				diFilter.addDir(((TreeInfo)node.getUserObject()).getDirInfo(filter));
			}
		}
		di.setTreeComplete(true);
		if (diFilter != null){
			diFilter.setTreeComplete(true);
		}
		return rootNode;
	}


	/**
	 * Depends on listScanned having been emptied by the caller; refresh does this.
	 */
	private DefaultMutableTreeNode buildRootNode(){
        DefaultTreeModel tm=(DefaultTreeModel)Tree.get().getModel();
       	//collect the completely scanned trees below the main tree's root.
       	buildScannedRoots((DefaultMutableTreeNode)tm.getRoot());

		return buildNodeFromList(listScanned);
 	}


	/**
	 * Depth-first walk of the main tree that stops at the first complete TreeInfo on each branch.
	 * E.g. root, then incomplete C:\, then complete C:\a yields one entry for C:\a, and C:\a's
	 * descendants are not visited. Children whose user object is not a TreeInfo are skipped along
	 * with their subtrees.
	 */
	private void buildScannedRoots(DefaultMutableTreeNode node){

       TreeModel tm=Tree.get().getModel();
       for (int i=0; i < tm.getChildCount(node) ; i++){
    	   DefaultMutableTreeNode nodeChild=(DefaultMutableTreeNode)tm.getChild(node, i);
    	   if (nodeChild.getUserObject()instanceof TreeInfo){
    		   TreeInfo ti= (TreeInfo)nodeChild.getUserObject();
    		   if (ti.isTreeComplete()){
	    		   DefaultMutableTreeNode n= new DefaultMutableTreeNode(ti);
	    		   listScanned.add(n);
	    		    // Placeholder child so the node is not a leaf and shows an expand handle;
	    		    // removeBogusChild takes it out on expansion.
	    		    DefaultMutableTreeNode bogusNode = new DefaultMutableTreeNode("\\\\");
	    		    n.add(bogusNode);
    		   }
    		   else{
    			   buildScannedRoots(nodeChild);
    		   }
    	   }
       }
	}


	public void setTreeCellRenderer(){

		TreeCellRenderer treeCellRenderer = new TreeCellRenderer();
		setCellRenderer(treeCellRenderer);
	}

	/**
	 * Builds a new model every time, so the previous model's nodes and expansion state are
	 * discarded.
	 */
	public void refresh( ){
		//cheap check.
    	if (isShowing()){
            listScanned = new ArrayList<DefaultMutableTreeNode>();
        	treeModel_=new DefaultTreeModel(buildRootNode());
        	setModel(treeModel_);
    	}
  	}

   //what happens when the user selects a node
    private void nodeSelected(TreeSelectionEvent e) throws InterruptedException{

    	DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLastSelectedPathComponent();
    	String status="Scanned";
    	if ( node != null && node.getUserObject() instanceof TreeInfo){
      		TreeInfo ti = (TreeInfo)node.getUserObject();
      		if (fsv_.isFileSystem(ti.getFile()) && !fsv_.isRoot(ti.getFile())){
	    		status=ti.getPath();
    		}else{
    			status=fsv_.getSystemDisplayName(ti.getFile());
    		}
    	}
    	Frame.get().status.setTextImmediately(status);
      }


	@Override
	public void treeExpanded(TreeExpansionEvent e) {

	}


	@Override
	public void treeCollapsed(TreeExpansionEvent e) {

	}


	/**
	 * Only nodes still carrying the placeholder are filled, so each node is populated once.
	 * Children are shallow clones of the main tree's children of ti.getNode(), which copy the user
	 * object but not the parent or children, so the main tree is not rearranged.
	 */
	@Override
	public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
		if (removeBogusChild(node)){
	    	TreeInfo ti = (TreeInfo)node.getUserObject();
	    	for (int i=0; i < ti.getNode().getChildCount(); i++){
                DefaultMutableTreeNode n= (DefaultMutableTreeNode)((DefaultMutableTreeNode) ti.getNode().getChildAt(i)).clone();
   			 	node.add(n);
   			 	// always adds a bogus child in case the child has children.
   			    DefaultMutableTreeNode bogusNode = new DefaultMutableTreeNode("\\\\");
   			    n.add(bogusNode);
	    	}
      }

	}

	@Override
	public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException {
		return;
	}

    // Removes temp "bogus" child if any and returns true, if not returns false
    private boolean removeBogusChild(DefaultMutableTreeNode parentNode){
        if (!parentNode.isLeaf()){ // if it has any children at all
            TreeNode fakeNode = parentNode.getFirstChild(); //only looks at the first one
            if (fakeNode.toString().compareToIgnoreCase("\\\\") == 0){
            	parentNode.remove(0);
            	return true;
            }
        }
        return false;
    }



	//someone selected a disk in the charts view. show the disk, expand and select it.
	private void expandTo(DefaultMutableTreeNode to){

			TreeInfo ti = (TreeInfo)to.getUserObject();
			DefaultMutableTreeNode nodeFromScan = (DefaultMutableTreeNode) Scan_.getModel().getRoot();
			TreePath tp = new TreePath(nodeFromScan);
			tp=buildTreePath(tp, nodeFromScan, ti.getPath());
			Scan_.expandPath(tp);
			Scan_.scrollPathToVisible(tp);
			Scan_.setSelectionPath(tp);
			Scan_.clearChecking();
			Scan_.setCheckingPath(tp);
	}



	/**
	 * Descends one level per call, taking the first child whose path is a whole-element prefix of
	 * sPath. E.g. for sPath "C:\a\b", child "C:\" matches because it ends with the separator, then
	 * "C:\a" because the next char of sPath is a separator, then "C:\a\b" by equal length. A node
	 * still holding the placeholder is filled from its DirInfo children, not from main-tree nodes
	 * as treeWillExpand does.
	 */
	private TreePath buildTreePath(TreePath tp, DefaultMutableTreeNode nodeParent, String sPath){
		DefaultMutableTreeNode node;
		TreeInfo ti;

		for (int i=0; i<nodeParent.getChildCount() ; i++){
			node=(DefaultMutableTreeNode)nodeParent.getChildAt(i);
			ti=(TreeInfo)node.getUserObject();
			// This is a prefix match on whole path elements, and the first child that matches
			// wins. "C:\a" does not match "C:\ab".
			String p=ti.getPath();
			if (sPath.startsWith(p) && (sPath.length()==p.length() || p.endsWith(File.separator)
					|| sPath.charAt(p.length())==File.separatorChar)){
			      if (removeBogusChild(node)){
			    	  DirInfo di=ti.getFullDirInfo();
			    		//add directories to the tree but Use DirInfo and not Files to speed up.
				         for (DirInfo diChild : di.getDirs() ){
			       			  DefaultMutableTreeNode nodeChild= new DefaultMutableTreeNode();
			       			  nodeChild.setUserObject(diChild.getTreeInfo());
			       			  node.add(nodeChild);
			       			  // always adds a bogus child in case the child has children.
			       			  DefaultMutableTreeNode bogusNode = new DefaultMutableTreeNode("\\\\");
			       			  nodeChild.add(bogusNode);
				         }
			      }
				tp=tp.pathByAddingChild(node);
				// An exact match ends the recursion; a shorter prefix continues into that node's
				// new children.
				if (sPath.compareTo(ti.getPath()) != 0){
					tp=buildTreePath(tp, node, sPath);
				}
				// Only the first matching child is followed.
				break;
			}
		}
        return tp;

	}



	/**
	 * The "Scanned" root, recognised by its path string, gets a fixed label and the application
	 * icon. Other TreeInfo nodes get the system icon, and only leaves get the system display name;
	 * collapsed nodes still holding the placeholder are not leaves and keep the default text.
	 */
	public class TreeCellRenderer extends DefaultCheckboxTreeCellRenderer {

		 public Component getTreeCellRendererComponent(
				                                  JTree tree, Object value,
				                                  boolean selection, boolean expanded,
				                                  boolean leaf, int row,
				                                  boolean hasFocus) {

				 super.getTreeCellRendererComponent(tree, value, selection, expanded, leaf, row, hasFocus);
				 DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
				 if (node.getUserObject() instanceof TreeInfo){
					if (((TreeInfo)node.getUserObject()).getPath().compareTo("Scanned") != 0 ){
						TreeInfo ti = (TreeInfo)node.getUserObject();
						//sometimes the File data returned will be null (unmounted network drive, or junk)
						try{
					      label.setIcon(fsv_.getSystemIcon(ti.getFile()));
						}catch(NullPointerException e)
						{
						 //it means there is a bad file in the data.
						}
						if (leaf)
						{
					      label.setText(fsv_.getSystemDisplayName(ti.getFile()));
						}

					}else{
						label.setText("Scanned");
						label.setIcon( new ImageIcon(Frame.class.getResource("images/DiskFerret16.png")) );
					}
				 }

				 return this;

		 }
		}


	/**
	 * The source passed from the checking listener is that anonymous listener, not the Scan tree.
	 */
	public class NodeChecked extends EventObject{
    	public NodeChecked(Object source){
    		super(source);
    	}
    }

    //listeners
    protected static EventListenerList listenerList = new EventListenerList();
	/**
	 * Static registration; removeEventListener uses the same static list, so listeners outlive any
	 * one Scan instance.
	 */
	public static void addEventListener( NodeCheckedEventListener  listener ) {
		listenerList.add(NodeCheckedEventListener.class, listener );
    }

	public void removeEventListener( NodeCheckedEventListener  listener ) {
		listenerList.remove(NodeCheckedEventListener.class, listener );
    }

	/**
	 * EventListenerList stores class and listener in alternating slots, hence the step of 2 and
	 * the listener at i + 1.
	 */
	void fireEvent(NodeChecked evt) {
        Object[] listeners = listenerList.getListenerList();
        for ( int i = 0; i < listeners.length; i += 2 ) {
            if ( listeners[i] == NodeCheckedEventListener.class ) {
                ( (NodeCheckedEventListener) listeners[i + 1]).nodeCheckedEventOccurred( evt );
            }
        }
    }


    /**
     * Implemented by views that need to react when the checked set, and so getChecked, changes.
     */
    public interface NodeCheckedEventListener extends EventListener {
	         public void nodeCheckedEventOccurred( NodeChecked evt );
	}



}
