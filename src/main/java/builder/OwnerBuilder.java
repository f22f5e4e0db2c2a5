package builder;

import app.App;
import app.DirInfo;
import app.FileInfo;
import app.OwnerFileTreeNode;
import app.TreeInfo;

import appGUI.ProgressBar;
import appGUI.Tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * Class used to build Owner Tree
 */
public class OwnerBuilder extends Builder implements Runnable
{
    private ArrayList<FileInfo> fiList_;
    OwnerFileTreeNode ownerTreeNode_;
    private OwnerBuilder ob_;

    /**
     * Builds the owner tree
     */
    public void buildOwners()
    {
        ob_ = this;

        // start thread
        start(true);

    } // buildOwners()

    public void run()
    {
        // allocate file list
        fiList_ = new ArrayList<FileInfo>();

        // get current selected TreeInfo
        TreeInfo ti = Tree.get().getSelectedTreeInfo();
        // diFull and di come from the same call with the same filter, despite the "unfiltered"
        // wording used for diFull.
        DirInfo diFull = ti.getDirInfo(App.get().getCurrentFilter());

        // get filtered dirInfo
        DirInfo di = ti.getDirInfo(App.get().getCurrentFilter());

        try
        {
            // add stop listener
            progressBar.addEventListener(new ProgressBar.StopEventListener()
            {
                public void eventOccurred(ProgressBar.StopEvent evt)
                {
                    ob_.stop();
                }
            });

            // display progress bar
            progressBar.display(true);

            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    fireEvent(new BuildEvent(this));
                }
            });

            // sort root dirs of unfiltered data
            progressBar.setTextImmediately("Sorting dir list...");
            // The dir list is sorted by name for the build and re-sorted by size in finally. This
            // means it ends up size-ordered even if the build is stopped.
            Collections.sort(diFull.getDirs(), dirNameComparator);

            // build list of files
            progressBar.setTextImmediately("Building file list...");
            buildFileList(di);

            // retrieve the owner of every file
            progressBar.setTextImmediately("Building file owner...");
            // fi.getOwner() is called here so that the lookup runs inside the progress loop, one
            // file at a time. The later sort and grouping steps then call getOwner() again on the
            // same files.
            buildFileOwner(di);

            // sort file list by owner
            progressBar.setTextImmediately("Sorting by owner...");
            // Owners are compared case-insensitively here but case-sensitively in buildOwnerNode
            // and buildOwnerPathNode. Owners that differ only by case can land next to each other
            // yet split into separate nodes.
            Collections.sort(fiList_, fileInfoComparator);

            // build owner tree nodes
            progressBar.setTextImmediately("Building owner tree nodes...");
            buildOwnerTreeNodes();

            // sort owner tree nodes based on size, and compute size of path, file
            progressBar.setTextImmediately("Sorting owner tree nodes...");
            sortOwnerFileTreeNodes(di);

            // set class variable
            di.setOwnerTreeNode(ownerTreeNode_);

        }
        catch (InterruptedException e)
        {
            return;

        }
        finally
        {
            // sort the root directory based on size
            Collections.sort(diFull.getDirs(), dirSizeComparator);

            // release the working references
            fiList_ = null;
            // The built tree has already been handed to di.setOwnerTreeNode, so clearing this
            // field only drops the builder's own reference.
            ownerTreeNode_ = null;

            progressBar.setTextImmediately(ti.getPath());
            progressBar.setValue(0);
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    fireEvent(new CompleteEvent(this));
                }
            });

            progressBar.display(false);

        }
    } // run()

    /**
     * get the size of this ownerNode
     * 
     * @return the size of the node
     */
    private long getOwnerSize(OwnerFileTreeNode node, DirInfo di) throws InterruptedException
    {
        long size = 0;

        // loop through Path nodes
        Enumeration<OwnerFileTreeNode> e = node.children();
        while (e.hasMoreElements())
        {
            isStopped();
            long sizePath = 0;
            OwnerFileTreeNode nodePath = e.nextElement();

            // loop through file nodes
            Enumeration<OwnerFileTreeNode> ePath = nodePath.children();
            while (ePath.hasMoreElements())
            {
                isStopped();
                OwnerFileTreeNode nodeFile = ePath.nextElement();

                // get size of fileinfo
                FileInfo fi = (FileInfo) nodeFile.getUserObject();
                nodeFile.size_ = fi.getSize();
                // Each percentage is taken relative to the total size of the filtered root
                // directory. A zero total gives NaN or infinity under double division rather than
                // an exception.
                nodeFile.pct_ = (double) fi.getSize() / di.getSize() * 100.0;

                // add to totals
                size += fi.getSize();
                sizePath += fi.getSize();

            } // while(ePath.hasMoreElements())

            // set path size
            nodePath.size_ = sizePath;
            nodePath.pct_ = (double) sizePath / di.getSize() * 100.0;

        } // while(e.hasMoreElements())

        // done
        return size;
    }

    /**
     * Sort the root ownerNode based on size
     */
    private void sortOwnerFileTreeNodes(DirInfo di) throws InterruptedException
    {
        // This is null when the file list was empty, because buildOwnerTreeNodes returns early
        // before creating the root.
        if (ownerTreeNode_ == null)
            return;

        // get size of all children starting from the root
        Enumeration<OwnerFileTreeNode> e = ownerTreeNode_.children();
        while (e.hasMoreElements())
        {
            isStopped();
            OwnerFileTreeNode node = e.nextElement();
            node.size_ = getOwnerSize(node, di);
            node.pct_ = (double) node.size_ / di.getSize() * 100.0;
        }

        // allocate array list
        ArrayList<OwnerFileTreeNode> oftnList = new ArrayList<OwnerFileTreeNode>();

        // copy children to list
        for (int i = 0; i < ownerTreeNode_.getChildCount(); i++)
        {
            isStopped();
            oftnList.add((OwnerFileTreeNode) ownerTreeNode_.getChildAt(i));
        }

        // sort list
        Collections.sort(oftnList, sizeComparator);
        // A fresh root is built and the sorted owner nodes are added to it. Each add detaches a
        // node from the old root, and each node keeps its own path and file children.
        ownerTreeNode_ = new OwnerFileTreeNode();

        // resort the list to ownerTreeNode
        for (OwnerFileTreeNode oftn : oftnList)
        {
            isStopped();
            // note: the child is kept as part of the node and is still sorted
            // i.e. no processing required here
            ownerTreeNode_.add(oftn);
        }

        // done
    }

    /**
     * Build list of Owner nodes
     */
    private int buildOwnerNode(int index) throws InterruptedException
    {
        // create owner node
        FileInfo fileInfo = fiList_.get(index);
        OwnerFileTreeNode node = new OwnerFileTreeNode(fileInfo);
        node.setText(fileInfo.getOwner());
        ownerTreeNode_.add(node);

        // add all children
        for (int i = index; i < fiList_.size(); i = buildOwnerPathNode(node, i) - 1, i++)
        {
            isStopped();
            // i advanced by buildOwnerPathNode() in the loop update
            FileInfo fi = fiList_.get(i);

            // try to add next file to the same owner group
            if (fi.getOwner().compareTo(fileInfo.getOwner()) != 0)
                return i;

        } // for (int i = index; i < fiList_.size(); i = buildOwnerPathNode(node, i) - 1, i++)

        // done
        return fiList_.size();

    } // buildOwnerNode(int index)

    /**
     * Build list of Owner Path nodes
     */
    private int buildOwnerPathNode(OwnerFileTreeNode ownerNode, int index) throws InterruptedException
    {
        // create owner path node
        FileInfo fileInfo = fiList_.get(index);
        OwnerFileTreeNode node = new OwnerFileTreeNode(fileInfo);
        node.setText(fileInfo.getPath());
        ownerNode.add(node);

        // add all children
        for (int i = index; i < fiList_.size(); i++)
        {
            isStopped();
            FileInfo fi = fiList_.get(i);

            // try to add next file to the same owner and path group
            if (fi.getPath().compareTo(fileInfo.getPath()) != 0 || fi.getOwner().compareTo(fileInfo.getOwner()) != 0)
                return i;

            // create file node
            OwnerFileTreeNode nodeFile = new OwnerFileTreeNode(fi);
            nodeFile.setText(fi.getName());
            node.add(nodeFile);

        } // for (int i = index; i < fiList_.size(); i++)

        // done
        return fiList_.size();

    } // buildOwnerPathNode(OwnerFileTreeNode ownerNode, int index)

    /**
     * Build list of Owner nodes
     */
    private void buildOwnerTreeNodes() throws InterruptedException
    {
        // With no files the owner root stays null, and sortOwnerFileTreeNodes checks for that.
        if (fiList_.size() == 0)
            return;

        // allocate root
        ownerTreeNode_ = new OwnerFileTreeNode();

        // loop through file list
        progressBar.setTextImmediately("Building owner tree");
        // buildOwnerNode returns the first index of the next owner, and the "- 1" / i++ pair moves
        // i onto it.
        for (int i = 0; i < fiList_.size(); i = buildOwnerNode(i) - 1, i++)
        {
            isStopped();
            // note: i is advanced by buildOwnerNode() in the loop update
        }

        // done
    }

    /**
     * Build a file list from the root dir recursively
     */
    private void buildFileList(DirInfo dirInfo) throws InterruptedException
    {
        // update progress bar
        progressBar.setTextImmediately("Building file list");

        for (FileInfo fi : dirInfo.getFiles())
        {
            isStopped();
            // add FileInfo
            fiList_.add(fi);
        }

        // do sub dirs
        for (DirInfo di : dirInfo.getDirs())
        {
            isStopped();
            buildFileList(di);
        }
    }

    /**
     * retrieve the owner of every file in the list
     */
    private void buildFileOwner(DirInfo dirInfo) throws InterruptedException
    {
        // loop through list
        for (int i = 0; i < fiList_.size(); i++)
        {
            isStopped();

            // get fileInfo
            FileInfo fi = fiList_.get(i);

            // update progress bar text
            progressBar.setText(fi.getFullName());

            // get owner
            fi.getOwner();

            // update progress bar
            final int prog = (int) (((double) i / fiList_.size()) * 100);
            progressBar.setValue(prog);

        } // for (int i = 0; i < fiList_.size(); i++)

        // done
        progressBar.setValue(0);
    }

    static final Comparator<DirInfo> dirSizeComparator = new Comparator<DirInfo>()
    {
        // sort on dirInfo size
        // used in run
        public int compare(DirInfo d1, DirInfo d2)
        {
            // Smaller directories sort first.
            return d1.getSize() < d2.getSize() ? -1 : (d1.getSize() == d2.getSize() ? 0 : 1);
        }
    };

    static final Comparator<DirInfo> dirNameComparator = new Comparator<DirInfo>()
    {
        // sort on dirInfo Name
        // used in run
        public int compare(DirInfo d1, DirInfo d2)
        {
            return d1.getPath().compareToIgnoreCase(d2.getPath());
        }
    };

    // compares file owners
    // used in run
    static final Comparator<FileInfo> fileInfoComparator = new Comparator<FileInfo>()
    {
        public int compare(FileInfo f1, FileInfo f2)
        {
            int retVal = f1.getOwner().compareToIgnoreCase(f2.getOwner());
            return retVal;
        }
    };

    // sort on size
    static final Comparator<OwnerFileTreeNode> sizeComparator = new Comparator<OwnerFileTreeNode>()
    {
        // used in sortOwnerFileTreeNodes()
        public int compare(OwnerFileTreeNode node1, OwnerFileTreeNode node2)
        {
            // Larger owner totals sort first.
            return node1.size_ > node2.size_ ? -1 : (node1.size_ == node2.size_ ? 0 : 1);
        }
    };

    /*----------------------------------------------------------------------------
     * Event fired when building the owners starts
     */
    public class BuildEvent extends EventObject
    {
        public BuildEvent(Object source)
        {
            super(source);
        }
    }

    // this interface defines the method for the event handler
    public interface BuildEventListener extends EventListener
    {
        public void eventOccurred(BuildEvent evt);
    }

    // this will keep track of all of the listeners that show up
    protected static EventListenerList buildListenerList = new EventListenerList();

    // this function will add a new listener to the list
    public static void addEventListener(BuildEventListener listener)
    {
        // note: since the function is static, it has to act on a static
        // variable - prefer to not make the listener list static, but to
        // have it defined in the function calling the event function
        buildListenerList.add(BuildEventListener.class, listener);
    }

    // this function will remove a listener from the list
    public void removeEventListener(BuildEventListener listener)
    {
        buildListenerList.remove(BuildEventListener.class, listener);
    }

    // this function emits the actual event
    void fireEvent(BuildEvent evt)
    {
        Object[] listeners = buildListenerList.getListenerList();

        // this loop is a bit weird - it steps by 2 in order to only process
        // the data part of the array, skipping the class parts.
        for (int i = 0; i < listeners.length; i += 2)
        {
            if (listeners[i] == BuildEventListener.class)
                ((BuildEventListener) listeners[i + 1]).eventOccurred(evt);
        }
    }

    /*----------------------------------------------------------------------------
     * Event fired when the owners have been built
     */
    public class CompleteEvent extends EventObject
    {
        public CompleteEvent(Object source)
        {
            super(source);
        }
    }

    // this interface defines the method for the event handler
    public interface CompleteEventListener extends EventListener
    {
        public void eventOccurred(CompleteEvent evt);
    }

    // this will keep track of all of the listeners that show up
    protected static EventListenerList completeListenerList = new EventListenerList();

    // this function will add a new listener to the list
    public static void addEventListener(CompleteEventListener listener)
    {
        // note: since the function is static, it has to act on a static
        // variable - prefer to not make the listener list static, but to
        // have it defined in the function calling the event function
        completeListenerList.add(CompleteEventListener.class, listener);
    }

    // this function will remove a listener from the list
    public void removeEventListener(CompleteEventListener listener)
    {
        completeListenerList.remove(CompleteEventListener.class, listener);
    }

    // this function emits the actual event
    static void fireEvent(CompleteEvent evt)
    {
        Object[] listeners = completeListenerList.getListenerList();

        // this loop is a bit weird - it steps by 2 in order to only process
        // the data part of the array, skipping the class parts.
        for (int i = 0; i < listeners.length; i += 2)
        {
            if (listeners[i] == CompleteEventListener.class)
                ((CompleteEventListener) listeners[i + 1]).eventOccurred(evt);
        }
    }

} // class OwnerBuilder
