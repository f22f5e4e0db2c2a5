package fenmeVia;

import app.TreeInfo;

import eu.essilab.lablib.checkboxtree.CheckboxTree;
import eu.essilab.lablib.checkboxtree.DefaultCheckboxTreeCellRenderer;

import java.awt.Component;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

//----------------------------------------------------------------------
/**
A tree for selecting file locations to search.

**/

@SuppressWarnings("serial")
public class CleanerTree extends CheckboxTree 
implements TreeExpansionListener, TreeWillExpandListener
{
    private DefaultTreeModel treeModel_;

    private FileSystemView fsv_ = FileSystemView.getFileSystemView();

    private LocationsPanel         lp_;
    /**
     * A named reference to this tree, used by the anonymous listeners, where a bare "this" would
     * mean the listener object.
     */
    private CleanerTree            ct_ = this;

    // -----------------------------------------------------------------
    /**
    Constructor.
    
    @param  lp      LocationsPanel

    **/

    public CleanerTree
    (
        LocationsPanel         lp
    )
    {
        super();
        
        lp_ = lp;

        addTreeExpansionListener(this);
        addTreeWillExpandListener(this);

        setAutoscrolls(true);
        setBackground(SystemColor.control);
        setEditable(false);
        setShowsRootHandles(false);
        setRootVisible(true);
        setScrollsOnExpand(true);
        // A fresh, unlaid-out JCheckBox has height 0 here, so this sets a zero row height, which
        // JTree treats as "ask the renderer for each row's height".
        setRowHeight((new JCheckBox()).getHeight());
        getSelectionModel().setSelectionMode
                (
                    TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
                );

        addMouseListener
            (
                new MouseAdapter()
                {
                    public void mouseReleased(MouseEvent e)
                    {
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                // This runs on a later event-queue pass, after the checkbox tree
                                // has applied the click's checking change, so it reads the updated
                                // checking roots rather than the state before the click.
                                if (ct_.getCheckingRoots().length != 0)
                                    lp_.setProblem(null);
                                else
                                    lp_.setProblem("No locations selected");
                            } 
                        });
                    } 
                }
            );

        // The model is built once here from the Desktop root. If no root's display name is
        // "Desktop", buildRootNode returns null and the tree gets a model with a null root.
        treeModel_ = new DefaultTreeModel(buildRootNode());
        setModel(treeModel_);
    }

    // -----------------------------------------------------------------
    /**
    Get an array of TreePaths for each selected node.
    
    **/

    public TreePath[] getTreePaths()
    {
        // Returns only the checking roots: when a whole subtree is checked, only its top node
        // appears, not each node beneath it.
        return (ct_.getCheckingRoots());
    }

    // -----------------------------------------------------------------
    /**
    Build initial directory/folder tree starting at "Desktop".
    
    **/

    public DefaultMutableTreeNode buildRootNode()
    {
        // Only the root whose system display name matches "Desktop" exactly is used. If several
        // roots match, the last one wins, because rootNode is reassigned each time.
        File [] fsvRoot = fsv_.getRoots();

        DefaultMutableTreeNode rootNode = null;
    
        //  Loop through all 'root' files and folders ...
        
        for (int n = 0; n < fsvRoot.length; n++)
        {
            //  Ignore anything but Desktop, or the file system root where there is none ...

            if (fsv_.getSystemDisplayName(fsvRoot[n]).compareTo("Desktop") == 0
                || (File.separatorChar == '/' && n == 0))
            {
                //  Build root node ...
                                
                rootNode = new DefaultMutableTreeNode(fsvRoot[n]);

                //  Loop through all child files and folders ...
                    
                File [] fsvChild = fsv_.getFiles(fsvRoot[n], false);
                
                // Only traversable children (folders) are added, so plain files on the Desktop
                // never appear as selectable locations.
                for (int c = 0; c < fsvChild.length; c++)
                {
                    //  Add top level children to root node ...
                                                    
                    if (fsv_.isTraversable(fsvChild[c]))
                    {
                        DefaultMutableTreeNode childNode = 
                            new DefaultMutableTreeNode(fsvChild[c]);

                        //  Add a bogus node to force an 'expandable'
                        //  icon to show next to this top level node.
                        //  The bogus node will be removed in method
                        //  treeWillExpand.

                        DefaultMutableTreeNode bogusNode = 
                            new DefaultMutableTreeNode("\\\\");
                        // The placeholder child makes the node non-leaf, so an expand handle is
                        // shown without listing the folder's contents up front. Its user object is
                        // a String, not a File.
                        childNode.add(bogusNode);
                                                    
                        rootNode.add(childNode);
                    }
                }
            }
        }
        
        return (rootNode);
    }

    //------------------------------------------------------------------
    /**
    Cell renderer showing system icons and display names for tree nodes.
    
    **/
    
    public class TreeCellRenderer extends DefaultCheckboxTreeCellRenderer
    {
        //--------------------------------------------------------------
        /**
    	Called by JTree.
    	
    	**/
        
        public Component getTreeCellRendererComponent
        (
            JTree              tree,
            Object             value,
            boolean            selection,
            boolean            expanded,
            boolean            leaf,
            int                row,
            boolean            hasFocus
        )
        { 
            //  Get default renderer ...
            
            JLabel label = (JLabel) super.getTreeCellRendererComponent
                (
                    tree, value, selection, expanded, leaf, row, hasFocus
                );

            //  If a TreeInfo, then configure appropriately ...
            
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

            // Nodes in this tree hold File or String user objects, so this branch applies only if
            // a TreeInfo is placed in a node.
            if (node.getUserObject() instanceof TreeInfo)
            {                
                TreeInfo ti = (TreeInfo) node.getUserObject();
                    
                // A NullPointerException while fetching the icon is swallowed, and the node keeps
                // the default renderer's icon.
                try
                {
                    label.setIcon(fsv_.getSystemIcon(ti.getFile()));
                }

                catch (NullPointerException npe)
                {
                }
            
                //  If a leaf then use the system display name.
                //              
                //  Note: Displays name of the folder; not folder with path.
                
                if (leaf)
                {
                    label.setText(fsv_.getSystemDisplayName(ti.getFile()));
                }
            }

            // Returns the renderer itself rather than the label. This assumes the checkbox
            // renderer shows the same label it returned from super.
            return (this);
        }
    }

    //------------------------------------------------------------------
    /**
    Tree will expand event handler of TreeWillExpandListener.
    
    @param   e     Tree expansion event.
    
    **/
    
    public void treeWillExpand(TreeExpansionEvent e)
        throws ExpandVetoException
    {    
        // Children are rebuilt on every expansion, not just the first, so each time the node
        // reflects the folder's current contents.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) 
            e.getPath().getLastPathComponent();
        
        // This also drops the placeholder. It must happen before the user object is read as a File
        // below.
        node.removeAllChildren();

        //  Loop through all directories and add to current node ...
                                          
        File f = (File) node.getUserObject();
        // listFiles returns null for a folder that cannot be read. The node is then left with no
        // children, so it shows as a leaf.
        File[] files = f.listFiles();

        //  Folder could not be read (e.g., access denied) ...

        if (files == null)
        {
            treeModel_.nodeStructureChanged(node);
            return;
        }
                
        for (int i = 0; i < files.length; i++)
        {
            // Only directories are added. Each gets its own placeholder so that it can be expanded
            // lazily in turn.
            if (files[i].isDirectory())
            {
                DefaultMutableTreeNode childNode = 
                    new DefaultMutableTreeNode(files[i]);
                
                //  Add a bogus node to force an 'expandable' icon to show
                //  next to this top level node.  The bogus node will be
                //  removed in treeWillExpand.
                
                DefaultMutableTreeNode bogusNode = 
                    new DefaultMutableTreeNode("\\\\");
                childNode.add(bogusNode);
                
                node.add(childNode);
            }
        }

        treeModel_.nodeStructureChanged(node);
    }
    
    //------------------------------------------------------------------
    /**
    Tree will collapse event handler of TreeWillExpandListener.
    
    @param   e     Tree expansion event.
    
    **/
    
    public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException {;}
    /**
     * These are required by TreeExpansionListener and intentionally do nothing. All loading
     * happens in treeWillExpand.
     */
    public void treeExpanded(TreeExpansionEvent e) {;}
    public void treeCollapsed(TreeExpansionEvent e) {;}
}
