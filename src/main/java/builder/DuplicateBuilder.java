package builder;

import app.App;
import app.Config;
import app.DirInfo;
import app.DuplicateFileTreeNode;
import app.FileInfo;
import app.TreeInfo;

import appGUI.ProgressBar;
import appGUI.Tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * Class used to build and sort the list of Duplicate files
 */
public class DuplicateBuilder extends Builder implements Runnable
{
    private ArrayList<FileInfo> fiList_;
    ArrayList<FileInfo> candidateList_;
    DuplicateFileTreeNode dupTreeNode_;
    private static Config cfg_ = App.get().getConfig();
    private static boolean fName_;
    private static boolean fSize_;
    private static boolean fDate_;
    private static boolean fCRC_;
    private DuplicateBuilder db_;

    /**
     * Builds duplicate files
     */
    public void buildDuplicates()
    {
        // The anonymous stop listener created in run() calls stop() on this stored reference.
        db_ = this;

        // build options, from the settings in use now (Options installs a new Config)
        cfg_ = App.get().getConfig();
        fName_ = cfg_.getNodeBooleanContent(true, "Options", "Duplicate", "Name");
        // The options are read into static fields because the static comparators consult them.
        // They must be set before start() so the thread sees the current settings.
        fSize_ = cfg_.getNodeBooleanContent(true, "Options", "Duplicate", "Size");
        fDate_ = cfg_.getNodeBooleanContent(false, "Options", "Duplicate", "Date");
        fCRC_ = cfg_.getNodeBooleanContent(false, "Options", "Duplicate", "CRC");

        // start thread
        start(true);

    } // buildDuplicates()

    public void run()
    {
        // allocate file list
        fiList_ = new ArrayList<FileInfo>();

        // get current selected TreeInfo
        TreeInfo ti = Tree.get().getSelectedTreeInfo();
        DirInfo di = ti.getDirInfo(App.get().getCurrentFilter());

        try
        {
            // add stop listener
            progressBar.addEventListener(new ProgressBar.StopEventListener()
            {
                public void eventOccurred(ProgressBar.StopEvent evt)
                {
                    // Stopping only takes effect at the next isStopped() check. That check throws
                    // InterruptedException, which unwinds run() through the finally block.
                    db_.stop();
                }
            });

            // display progress bar
            progressBar.display(true);

            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // This fires on the Swing event thread, and it may run after the build has
                    // already started on this thread.
                    fireEvent(new BuildEvent(this));
                }
            });

            // recursively build list of files
            buildFileList(di);

            // sort file list
            Collections.sort(fiList_, fileInfoComparator);

            // build duplicate candidate list
            candidateList_ = new ArrayList<FileInfo>();
            buildDuplicateList(fiList_, candidateList_, fileInfoComparator);

            // check CRC - CRC is computed here since it's being displayed in the progress bar
            if (fCRC_)
            {
                for (int i = 0; i < candidateList_.size(); i++)
                {
                    // This throws InterruptedException if the build was stopped, leaving the loop
                    // mid-way.
                    isStopped();

                    // get fileInfo
                    FileInfo fi = candidateList_.get(i);

                    // update progress bar text
                    progressBar.setText(fi.getFullName());

                    // get CRC
                    fi.computeCheckSum();

                    // update progress bar
                    final int prog = (int) (((double) i / candidateList_.size()) * 100);
                    progressBar.setValue(prog);
                }

                // done
                progressBar.setValue(0);

                // order candidates by CRC within each name, size and date group
                Collections.sort(candidateList_, fileInfoCRCComparator);
            }
            // end CRC check

            // build duplicate tree nodes
            buildDuplicateTreeNodes(candidateList_);

            // sort duplicate tree nodes
            sortDuplicateFileTreeNodes();

            // set class variable
            di.setDuplicateFileTreeNode(dupTreeNode_);

        }
        catch (InterruptedException e)
        {
            // The finally block still runs after this return, so the complete event is fired and
            // the progress bar is hidden even when the build is cancelled.
            return;

        }
        finally
        {
            // The working lists and root are released once the result has been stored in di.
            fiList_ = null;
            candidateList_ = null;
            dupTreeNode_ = null;
            // This restores the progress text to the selected path once the build is over, whether
            // it finished or was stopped.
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
    }

    /**
     * Sort the list of duplicate files based on size
     */
    private void sortDuplicateFileTreeNodes() throws InterruptedException
    {
        // allocate array list
        ArrayList<DuplicateFileTreeNode> dftnList = new ArrayList<DuplicateFileTreeNode>();

        // copy children to list
        progressBar.setTextImmediately("Sorting duplicate list...");
        // Progress is scaled over twice the child count, so copying the children fills the first
        // half of the bar and re-adding them fills the second. For example, with 50 groups the
        // copy loop reaches at most 49 / 100, which is 49%.
        int n = dupTreeNode_.getChildCount() * 2;
        int len = dupTreeNode_.getChildCount();
        int i;
        for (i = 0; i < len; i++)
        {
            isStopped();
            dftnList.add((DuplicateFileTreeNode) dupTreeNode_.getChildAt(i));
            int prog = (int) (((double) i / n) * 100);
            progressBar.setValue(prog);
        }

        // sort list
        Collections.sort(dftnList, sizeComparator);

        // build new duplicate node
        dupTreeNode_ = new DuplicateFileTreeNode();
        len = dftnList.size();
        for (i = 0; i < len; i++)
        {
            isStopped();
            // add file info
            dupTreeNode_.add(dftnList.get(i));

            // Uses the same denominator n as the copy loop, so this pass also stays below 50%. The
            // bar therefore never reaches the upper half.
            int prog = (int) (((double) i / n) * 100);
            progressBar.setValue(prog);

        } // for (i = 0; i < len; i++)

        // done
        progressBar.setValue(0);
    }

    /**
     * Adds a DuplicateFileTreeNode() to dupTreeNode_, and adds all its children
     */
    private int addDuplicateTreeNode(ArrayList<FileInfo> inList, int i)
    {
        // get file info
        FileInfo fi = inList.get(i);

        // create root node
        DuplicateFileTreeNode node = new DuplicateFileTreeNode(fi);
        dupTreeNode_.add(node);

        // add all children
        node.add(new DuplicateFileTreeNode(fi)); // first child
        // The group's first file is added to the node twice, once as the node's own user object
        // and once as its first child. As a result the child count equals the number of files in
        // the group.
        i++; // advance to next child
        // A group continues while fileInfoCRCComparator reports equality with the group's first
        // file. This only finds every member because candidateList_ was built from a list sorted
        // on the same name, size and date keys.
        for (; i < inList.size(); i++)
        {
            // check for new group
            if (fileInfoCRCComparator.compare(fi, inList.get(i)) != 0)
                return i; // caller decrements i

            // add next file
            node.add(new DuplicateFileTreeNode(inList.get(i)));

        } // for (; i < inList.size(); i++)

        // done
        return inList.size(); // caller decrements i

    } // addDuplicateTreeNode(ArrayList<FileInfo> inList, int i)

    /**
     * Build list of Duplicate Nodes
     */
    private void buildDuplicateTreeNodes(ArrayList<FileInfo> inList) throws InterruptedException
    {
        // An empty list passes this guard and the loop below never runs. In that case dupTreeNode_
        // is still a fresh root with no children.
        if (inList.size() == 1)
            return;

        // allocate root
        dupTreeNode_ = new DuplicateFileTreeNode();

        // loop through file list
        progressBar.setTextImmediately("Building duplicate tree nodes...");
        for (int i = 0; i < inList.size(); i++)
        {
            isStopped();

            // add group of nodes
            // note: i is advanced here
            i = addDuplicateTreeNode(inList, i);

            // update progress bar
            i--; // adjust i for the loop increment
            // addDuplicateTreeNode returns the index of the first file of the next group. Stepping
            // back one lets the loop increment land exactly on that file, so no file is skipped or
            // visited twice.
            int prog = (int) (((double) i / inList.size()) * 100);
            progressBar.setValue(prog);

        } // for (int i = 0; i < inList.size(); i++)

        // prep list of nodes
        ArrayList<DuplicateFileTreeNode> nodeList = new ArrayList<DuplicateFileTreeNode>();
        for (int i = 0; i < dupTreeNode_.getChildCount(); i++)
        {
            isStopped();

            // Groups with fewer than two children are collected first and removed in a second
            // loop. Removing them inside this loop would shift the child indices while getChildAt
            // is still walking them.
            DuplicateFileTreeNode node = (DuplicateFileTreeNode) dupTreeNode_.getChildAt(i);

            // if the node has less than 2 children, remove from duplicate tree
            if (node.getChildCount() < 2)
                nodeList.add(node);

        } // for (int i = 0; i < dupTreeNode_.getChildCount(); i++)

        // remove nodes
        for (DuplicateFileTreeNode node : nodeList)
        {
            isStopped();

            // remove node
            node.removeFromParent();

        } // for (DuplicateFileTreeNode node : nodeList)

        // done
        progressBar.setValue(0);

    } // buildDuplicateTreeNodes()

    /**
     * Build list of potential duplicate files - files that match a neighbour by the selected name, size and date options
     */
    private void buildDuplicateList(ArrayList<FileInfo> inList, ArrayList<FileInfo> outList,
            Comparator<FileInfo> comparator) throws InterruptedException
    {
        // An empty list passes this guard and the loop does nothing. A single file returns early,
        // which leaves outList empty.
        if (inList.size() == 1)
            return;

        // loop through file list
        progressBar.setTextImmediately("Building duplicate candidate list...");
        for (int i = 0; i < inList.size(); i++)
        {
            isStopped();

            FileInfo fi = inList.get(i);
            // A file is a candidate when it compares equal to either neighbour. This works because
            // inList is sorted with the same comparator, so equal files sit next to each other.
            // For example, in A A B, both A files are added and B is not.
            FileInfo fiNext = i < inList.size() - 1 ? inList.get(i + 1) : null;
            FileInfo fiPrev = i > 0 ? inList.get(i - 1) : null;

            // if first or last element in the list, might need to only compare one item
            if (fiNext != null)
            {
                // compare the next item in file list
                if (comparator.compare(fi, fiNext) == 0)
                {
                    // if the next item matches, add it
                    outList.add(fi);

                }
                else if (fiPrev != null && comparator.compare(fi, fiPrev) == 0)
                {
                    // no match, check prev
                    outList.add(fi);
                }
            }
            else if (fiPrev != null && comparator.compare(fi, fiPrev) == 0)
            {
                // check prev
                outList.add(fi);
            }

            // update progress bar
            final int prog = (int) (((double) i / inList.size()) * 100);
            progressBar.setValue(prog);

        } // for (int i = 0; i < inList.size(); i++)

        // done
        progressBar.setValue(0);

    } // buildDuplicateList()

    /**
     * Build a file list from the root dir recursively
     */
    private void buildFileList(DirInfo dirInfo) throws InterruptedException
    {
        isStopped();

        // update progress bar
        progressBar.setTextImmediately("Building file list...");

        for (FileInfo fi : dirInfo.getFiles())
        {
            // add FileInfo
            fiList_.add(fi);
        }

        // do sub dirs
        for (DirInfo di : dirInfo.getDirs())
            buildFileList(di);
    }

    // compares names, size and date (if selected) to see if the files are equal
    // used in run() and buildDuplicateList()
    static final Comparator<FileInfo> fileInfoComparator = new Comparator<FileInfo>()
    {
        public int compare(FileInfo f1, FileInfo f2)
        {
            int retVal = 0;

            // check name
            if (fName_)
                retVal = f1.getName().compareToIgnoreCase(f2.getName());

            // check size
            if (fSize_ && retVal == 0)
            {
                // Larger files sort first here, so equal-name files are ordered by descending
                // size. The order itself doesn't matter for grouping; only the zero result is
                // used.
                retVal = f1.getSize() > f2.getSize() ? -1 : (f1.getSize() == f2.getSize() ? 0 : 1);
            }

            // check date
            if (fDate_ && retVal == 0)
            {
                // Dates break ties only when every earlier enabled key compared equal. If none of
                // the name, size or date options is set, every file compares equal and the whole
                // list forms one group.
                retVal = f1.getLastModifyDate() < f2.getLastModifyDate() ? -1
                        : (f1.getLastModifyDate() > f2.getLastModifyDate() ? 1 : 0);
            }

            return retVal;
        }
    };

    // same as fileInfoComparator, additionally comparing the CRC when selected
    // used in addDuplicateTreeNode()
    static final Comparator<FileInfo> fileInfoCRCComparator = new Comparator<FileInfo>()
    {
        public int compare(FileInfo f1, FileInfo f2)
        {
            int retVal = fileInfoComparator.compare(f1, f2);

            // check crc
            if (retVal == 0)
            {
                // When the CRC option is off, files are equal by name, size and date alone.
                // computeCheckSum is only called in run() when fCRC_ is set, so getCheckSum is
                // never compared without it.
                if (fCRC_)
                    retVal = f1.getCheckSum().compareTo(f2.getCheckSum());
                else
                    return 0;
            }

            return retVal;
        }
    };

    // sort on size
    // used in sortDuplicateFileTreeNodes()
    static final Comparator<DuplicateFileTreeNode> sizeComparator = new Comparator<DuplicateFileTreeNode>()
    {
        public int compare(DuplicateFileTreeNode node1, DuplicateFileTreeNode node2)
        {
            FileInfo fi1 = (FileInfo)node1.getUserObject();
            FileInfo fi2 = (FileInfo)node2.getUserObject();

            // note - duplicate space wasted is the file size times the number of duplicate files
            // therefore sort size of root duplicate file based on number of potential files
            long size1 = (node1.getChildCount() == 0 ? 1 : node1.getChildCount()) * fi1.getSize();
            long size2 = (node2.getChildCount() == 0 ? 1 : node2.getChildCount()) * fi2.getSize();

            return size1 > size2 ? -1 : (size1 == size2 ? 0 : 1);
        }
    };

    /*----------------------------------------------------------------------------
     * Event fired when building the duplicates starts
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
        // EventListenerList keeps its entries as pairs of listener class followed by listener
        // instance.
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
     * Event fired when the duplicates have been built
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

} // class DuplicateBuilder
