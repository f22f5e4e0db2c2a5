package builder;

import app.App;
import app.DirInfo;
import app.FileInfo;
import app.TreeInfo;

import appGUI.Frame;
import appGUI.ProgressBar;
import appGUI.Tree;

import filter.Exclude;
import filter.Filter;

import java.awt.Cursor;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import util.FindFile;
import util.Memory;
import util.NativeFileInfo;

import pellalix.Kernel32;

/**
 * Builds the TreeInfo/DirInfo model and the JTree nodes for a directory, either on the calling
 * thread or on its own thread. After the full scan it also derives the filter and search DirInfos
 * from the full tree, without reading the file system again.
 */
public class TreeBuilder extends Builder implements Runnable {

  private App    app    = App.get();
  protected DefaultMutableTreeNode node_;
  protected boolean fThreaded_ = false;
  private FileSystemView fsv_ = FileSystemView.getFileSystemView(); 
  protected boolean fOwnerScan_ = App.get().getConfig().getNodeBooleanContent(false, "Options", "General", "OwnerScan");
  /**
   * Holds this instance so that anonymous inner classes and events can name the builder as their
   * source.
   */
  private TreeBuilder tb_;
  
  // Only good after run() has completed
  private boolean fDone_ = false;

  public TreeBuilder() {
    tb_ = this;
  }
  
  public TreeBuilder(DefaultMutableTreeNode node) {
    node_ = node;
    tb_ = this;
  }

  // This is the main entry point to the TreeBuilder thread.
  // build() is called (instead of thread.start()) to
  // determine if building should start or not.
  public void build(DefaultMutableTreeNode node, boolean fThreaded) {
    node_ = node;
    // When building is refused, listeners still get a BuildEvent and then a CompleteEvent, so
    // waiting code always sees the pair.
    if (!BuilderManager.get().isOkToBuild(this)) {
      // Tell outsiders there was nothing to build.
      fireEvent(new BuildEvent(tb_));
      fireEvent(new CompleteEvent(tb_));
      return;
    }
    
    fThreaded_ = fThreaded;
    if (!fThreaded) {
      // If we're not starting a thread, show the wait
      // cursor while building on this thread.
      Frame.get().getContainer().setCursor(new Cursor(Cursor.WAIT_CURSOR));
      // start(false) is called before run() here, and the builder thread is not used. run() then
      // executes directly on the calling thread.
      start(false);
      run();
      Frame.get().getContainer().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    } else {
      fThreaded = true;
      start(true);  // Thread
    }
  }

  public void run() {
    try {
      // Reset here so that isDone() is false for the whole run, even when a builder instance is
      // reused.
      fDone_ = false;
      runBuild();
    } catch (InterruptedException e) {
      return;
    } finally {
      // Builder is now complete

      fDone_ = true;
      // finishBuild() runs on every exit path, including a stop (InterruptedException) and other
      // exceptions. The progress bar is therefore always hidden and a CompleteEvent is always
      // queued.
      finishBuild();
    }
  }

  /**
   * Order matters: the unfiltered scan must finish before the filter and search passes, because
   * both read only the DirInfos it produced. The search pass uses the app filter's DirInfos as its
   * full tree.
   */
  protected void runBuild() throws InterruptedException {
    boolean fScanned = false;
    TreeInfo ti = null;
    DirInfo diFull = null;
    
    // Start progress bar
    progressBar.addEventListener(new ProgressBar.StopEventListener () {
      public void eventOccurred(ProgressBar.StopEvent evt) {
        tb_.stop();
      }
    });
    
    progressBar.display(true);

    if (node_ != null) {
      // See if tree is complete
      ti = (TreeInfo) node_.getUserObject();
      diFull = ti.getFullDirInfo();
      // True when the full tree was not yet complete before this run, meaning this run does real
      // scanning. Memory use is reported only in that case.
      fScanned = !diFull.isTreeComplete();
      
      // Tell outsiders the tree
      // builder has been initiated.
      SwingUtilities.invokeLater(new Runnable () {
        public void run() {
          fireEvent(new BuildEvent(tb_));
        }
      });
  
      // Sort the children by name before building.
      java.util.Collections.sort(diFull.getDirs(), dirNameComparator);
      buildUnfiltered(node_, fThreaded_, 0, 100);
      if (app.getFilter() != null) {
        fireFilterEvent();
        buildFiltered(node_, 0, 100);
      }
      if (app.getSearchFilter() != null) {
        fireSearchEvent();
        buildSearch(node_, 0, 100);
      }
    }
    
    // The non-short-circuit & has the same result as && here, because both operands are plain
    // booleans.
    if (fScanned &  fThreaded_) {
      Frame.get().displayMemory(new StringBuilder(" Memory: ").append(App.FormatSize(Memory.get().getUsed(50))).toString());
    }
    
    // Put dirs in size order - if possible
    if (diFull != null) {
      // The size sort runs after every pass, so later readers of getDirs() see the dirs ordered by
      // size, smallest first.
      java.util.Collections.sort(diFull.getDirs(), dirSizeComparator);
    }
  }
  
  public boolean isDone() {
    return fDone_;
  }
  
  protected void finishBuild() {
    // Stop the progress bar
    progressBar.display(false);
    
    // Tell outsiders the tree
    // builder has completed.
    SwingUtilities.invokeLater(new Runnable () {
      public void run() {
        fireEvent(new CompleteEvent(tb_));
      }
    });
    
    // Update tree status
    Tree.get().setStatus();
  }

  public TreeInfo getTreeInfo() {
    return node_ == null ? null : (TreeInfo) node_.getUserObject();
  }

  protected void buildFiltered(DefaultMutableTreeNode node, int startProg, int totProg) throws InterruptedException {

    Filter filter = app.getFilter();
    if (filter == null) {
      return;
    }
    buildFiltered(node, null, filter, startProg, totProg);
  }

  // Build search filtered dirInfo objects
  private void buildSearch(DefaultMutableTreeNode node, int startProg, int totProg) throws InterruptedException {

    Filter filter = app.getSearchFilter();
    if (filter == null) {
      return;
    }
    buildFiltered(node, app.getFilter(), filter, startProg, totProg);
  }

  // Build filtered dirInfo objects
  public void buildFiltered(DefaultMutableTreeNode node, Filter parentFilter, Filter filter, int startProg, int totProg) throws InterruptedException {
    // node_ is set only by the first call. Recursive calls leave it unchanged, so node_ stays the
    // root of the build.
    node_ = (node_ == null ? node : node_);

    // See if we're supposed to stop
    isStopped();

    int curProg = startProg;

    // When filtered, use only the passed node's
    // associated TreeInfo and its DirInfos.  Never
    // use the actual file system here.

    TreeInfo ti = (TreeInfo) node.getUserObject();
    
    // Get the full directory info
    DirInfo diFull = ti.getDirInfo(parentFilter);

    // Get the filtered dir info
    DirInfo di = ti.getDirInfo(filter);
    if (di == null) {
      // Dir not created yet
      di = new DirInfo(ti, filter);
      // A DirInfo that is created lazily is registered in diList, so later lookups with the same
      // filter find it.
      ti.diList.add(di);
    }
    // If any tree has already been (scanned and) filtered, do nothing
    if (di.isTreeComplete()) {
      // A filtered tree that is already complete is reused as is. It is not rebuilt until
      // something clears its complete flag.
      return;
    }

    // Clear dirs and files lists
    di.getDirs().clear();
    di.getFiles().clear();

    // For each file, see if it passes the filter -
    // if so, add it to this new dirinfo object
    ArrayList<FileInfo> files = ti.getDirInfo(parentFilter).getFiles();
    for (int i = 0; i < files.size(); i++) {
      FileInfo fi = files.get(i);

      progressBar.setText(new StringBuilder(String.valueOf(di.getPath())).append(File.separator).append(fi.getName()).toString());

      if (filter.accept(fi)) {
        di.addFile(fi.getName(), fi.getLastModifyDate(),
            fi.getCreateDate(), fi.getLastAccessDate(),
            fi.getSize(), fi.getAttributes());
      } // if
    } // for

    // For each directory, see if it should be
    // added to the current directory object (di)
    ArrayList<DirInfo> dirsFull = diFull.getDirs();
    int dirCount = dirsFull.size();
    for (int n = 0; n < dirCount; n++) {

      isStopped();

      // Get the dirInfo for this tree
      DirInfo diSub = dirsFull.get(n);

      // Get the dirInfo for this filter
      DirInfo diFilt = diSub.getTreeInfo().getDirInfo(filter);
      if (diFilt == null) {
        // Create it
        diFilt = new DirInfo(diSub.getTreeInfo(), filter);
        diSub.getTreeInfo().diList.add(diFilt);
      }

      // Add it
      di.addDir(diFilt);

      // Progress bar
      float curPct = (float) (n + 1) / (float) dirCount;
      int maxProg = CalcProg(startProg, totProg, curPct);

      progressBar.setValue(curProg);
      progressBar.setText(diSub.getPath());

      // Recursively analyze and filter sub structure
      buildFiltered(diSub.getNode(), parentFilter, filter, curProg, maxProg);
      curProg = maxProg;

      progressBar.setValue(curProg);
    } // for

    // This DirInfo tree is now complete
    di.setDirComplete(true);

    // If the original tree is complete, so is this new filtered tree
    if (diFull.isTreeComplete()) {
      di.setTreeComplete(true);
    }
  }

  /**
   * Maps a fraction onto the range start to max. For example, start 20, max 60 and curPct 0.5 give
   * 20 + round(40 × 0.5) = 40. A fraction of 1.0 always lands exactly on max.
   */
  private int CalcProg(int start, int max, float curPct) {
    // Scale the given fraction into the range start..max
    return start + Math.round((max - start) * curPct);
  }

  // Build unfiltered dirInfo objects
  public void buildUnfiltered(DefaultMutableTreeNode node, boolean fScanAll, int startProg, int totProg) throws InterruptedException {

    try {
      node_ = (node_ == null ? node : node_);

      isStopped();

      TreeInfo ti = (TreeInfo) node.getUserObject();
      DirInfo di = ti.getFullDirInfo();

      // This tree may have already been scanned in
      if (di.isTreeComplete()) {
        return;
      }

      int curProg = startProg;
      String path = ti.getPath();

      // In the applet or without the home feature, network shares
      // and network drives are not scanned.
      boolean fApplet = App.isApplet();
      // GetDriveType is asked only for a bare drive root such as "C:\" (3 characters, colon at
      // index 1). Any other path keeps the default 3, and only a UNC prefix or drive type 4 skips
      // the scan.
      if (fApplet || !App.isHomeFeatureEnabled()) {
        int driveType = 3;
        boolean fShare = path.startsWith("\\\\");
        if (path.length() == 3 && path.indexOf(':') == 1) {
          driveType = Kernel32.INSTANCE.GetDriveType(path);
        }
        
        if (fShare || driveType == Kernel32.DRIVE_REMOTE) {
          // Tell user we can't do it.  Only if it was
          // their choice to look a one path - as opposed to
          // a complete recursive scan which will find this path and
          // ignore it.
          if (!fThreaded_ && node == node_) {
            // The dialog appears only when the builder runs unthreaded and this node is the user's
            // own selection. Recursive and threaded scans skip the path silently.
            JOptionPane.showMessageDialog(Frame.get().getContainer(), 
                "Analyzing network shares and mapped network drives is not available in "+
                App.productName()+".\n"+
                "Try the full version of DiskFerret if you need to analyze network shares.");
          }
          // Mark this directory as done, without children.
          di.getNode().removeAllChildren();
          di.setDirComplete(true);
          return;
        }
      }

      if (isLink(node)) {
        removeBogusChild(node);
        return;
      } else {
        // Only the root node is listed through FileSystemView, so shell folders can be handled.
        // Every subdir found below it is listed with FindFile.
        if (node != node_) {
          // Scan subdir natively
          buildDirNative(node);
        } else {
          // Scan subdir via Java and then pass relevant
          // data down to native code
          buildDir(node);
        }
      }

      // The tree has been built - is it ok to continue recursing?
      // We should never get here if we were given a reparse point
      // to work from, because there was nothing to build.
      // We reach here only:
      // 1.  After the first, original, call when there is a non-reparse point.
      // 2.  During recursion, so there is no reparse point.

      // If this is the first call (node==node_) then the path can be
      // corrected (to take care of relativity)
      if (node == node_) {
        File f = ti.getFile();
        // Rewrites a relative path to the path of the resolved File before any recursion uses it.
        ti.setPath(f.getPath());
        boolean isFileSystem = fsv_.isFileSystem(f);

        // Only allow recursion on file system or drive letter/unc related
        // paths - dead ends like DESKTOP will not be recursed
        if (!isFileSystem && !path.startsWith("\\\\")) {
          return;
        }
      }

      // Nail out if this is not a recursive scan (like exploring down
      // dirs looking for a graphable path)
      if (!fScanAll) {
        return;
      }

      int nodeCount = node.getChildCount();
      for (int n = 0; n < nodeCount; n++) {

        isStopped();

        DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(n);
        // children() never returns null for a DefaultMutableTreeNode, so every child is recursed
        // into.
        if (childNode.children() != null) {

          // Recursively analyze sub structure
          // Progress state management -
          float curPct = (float) (n + 1) / (float) nodeCount;
          int maxProg = CalcProg(startProg, totProg, curPct);

          progressBar.setValue(curProg);

          buildUnfiltered(childNode, fScanAll, curProg, maxProg);
          curProg = maxProg;

          progressBar.setValue(curProg);
        } // if
      } // for

      // Set only when fScanAll recursion has finished. The early returns above leave the tree
      // incomplete, so it can be scanned again later.
      di.setTreeComplete(true);


    } catch (ClassCastException e) {
      // A node whose user object is not a TreeInfo, such as the "\\\\" placeholder, ends the build
      // for this branch quietly.
      node = null;
    }

  }

  private void buildDirNative(DefaultMutableTreeNode node) throws InterruptedException {

    Exclude exclude = Exclude.get();
    TreeInfo ti = (TreeInfo) node.getUserObject();
    DirInfo di = ti.getFullDirInfo();

    // If this directory is already scanned, no need for a rescan
    if (di.isDirComplete()) {
      return;
    }

    // Clear directory collections and jtree node
    di.getDirs().clear();
    // The node's children are cleared together with the model lists, so that a rescan does not
    // leave stale JTree children or duplicates.
    node.removeAllChildren();
    di.getFiles().clear();

    // Get directory contents
    FindFile ff = new FindFile(di.getPath(), fOwnerScan_);

    // For each file in this dir, see if it gets excluded - if not
    // add it to a collection, creating directory objects along the way
    boolean fFound = ff.findFirst();
    while (fFound) {

      String path = new StringBuilder(String.valueOf(di.getPath())).append(File.separator).append(ff.sFile).toString();

      // Update progress
      progressBar.setText(path);

      if (!exclude.exclude(path, ff.size, ff.modified, ff.created, ff.accessed, ff.attrib)) {

        // Directory attribute
        if ((ff.attrib & 0x10) > 0) {

          // Create the dir info object and
          // add it to this dir's collection of dirs
          TreeInfo tiSub = new TreeInfo();
          tiSub.setName(ff.sFile);
          tiSub.setLastModifyDate(ff.modified);
          tiSub.setCreateDate(ff.created);
          tiSub.setLastAccessDate(ff.accessed);
          tiSub.setAttributes(ff.attrib);

          DirInfo diSub = tiSub.getFullDirInfo();
          di.addDir(diSub);

          // Create node for pathename
          DefaultMutableTreeNode dir = new DefaultMutableTreeNode(tiSub);
          tiSub.setNode(dir);

          if (fOwnerScan_) {
            tiSub.setOwnerBySid(ff.sOwnerSid);
          }

          node.add(dir);

          // Put a bogus node in the dir.
          DefaultMutableTreeNode bogusNode = new DefaultMutableTreeNode("\\\\");
          // A placeholder child makes the new dir show as expandable before it is scanned.
          // removeBogusChild removes it once the dir has been scanned.
          dir.add(bogusNode);

        } else {

          // This is not a dir, so put in a file
          FileInfo fi = di.addFile(ff.sFile, ff.modified, ff.created, ff.accessed, ff.size, ff.attrib);
          
          if (fOwnerScan_) {
            fi.setOwnerBySid(ff.sOwnerSid);
          }
        } // if dir or file
      } // if exclude

      // Do next
      fFound = ff.findNext();
    } // while findfirst

    // Remove the bogus node under the leaf -- if there was any
    // subdirectories.  Otherwise, the following would always
    // nuke the last item.
    removeBogusChild(node);

    // Mark the directory as having been scanned
    di.setDirComplete(true);
  }

  private void buildDir(DefaultMutableTreeNode node) throws InterruptedException {

    // This is slower because of Java operations and is used only
    // for the original selection, not during recursive native scan

    TreeInfo ti = (TreeInfo) node.getUserObject();

    try {
      // Build Java versions of files and dirs
      File[] files = fsv_.getFiles(ti.getFile(), false);
      // Use files to convert to native versions in next step
      buildDirNodes(node, files);

    } catch (java.lang.InternalError e) {
      removeBogusChild(node);
    }
  }

  private void buildDirNodes(DefaultMutableTreeNode node, File[] children) throws InterruptedException {

    Exclude exclude = Exclude.get();
    TreeInfo ti = (TreeInfo) node.getUserObject();
    DirInfo di = ti.getFullDirInfo();

    // If this directory is already scanned, no need for a rescan
    if (di.isDirComplete()) {
      return;
    }

    // Clear directory collections and jtree node
    di.getDirs().clear();
    node.removeAllChildren();
    di.getFiles().clear();

    // With a null listing the dir is not marked complete, so the next build tries it again.
    if (children == null) {
      // No directory contents to process
      return;
    }

    // Get directory contents
    for (File f : children) {
      isStopped();

      NativeFileInfo nfi = new NativeFileInfo(f);
      progressBar.setText(f.getAbsolutePath());

      // Only process folders that are directories and
      // traversable in java

      if (((nfi.getAttributes() & 0x10) > 0) && fsv_.isTraversable(f)) {

        // Don't process dirs that should be excluded
        if (exclude.exclude(f.getPath(), 0L, nfi.getModified(),
                            nfi.getCreated(), nfi.getAccessed(),
                            nfi.getAttributes())) {
          continue;
        }
        
        // This test is on the parent node, not on f. If the parent is a reparse point, the listing
        // is abandoned without marking the dir complete.
        if (isLink(node)) {
          // Discontinue scanning, this is a link.
          removeBogusChild(node);
          return;
        }
        
        // This is a traversable directory
        TreeInfo tiSub = new TreeInfo(f, nfi.getAttributes());
        DirInfo diSub = tiSub.getFullDirInfo();
        di.addDir(diSub);
        
        tiSub.setLastModifyDate(nfi.getModified());
        tiSub.setCreateDate(nfi.getCreated());
        tiSub.setLastAccessDate(nfi.getAccessed());
        if (fOwnerScan_) {
          tiSub.setOwnerBySid(nfi.getOwner());
        }
        
        // Create subdirectory node
        DefaultMutableTreeNode dir = new DefaultMutableTreeNode(tiSub);
        tiSub.setNode(dir);
        
        node.add(dir);
        
        // Put a bogus node in the dir.
        DefaultMutableTreeNode bogusNode = new DefaultMutableTreeNode("\\\\");
        dir.add(bogusNode);
        
      } else if (f.isFile()) {

        // This is a real file
        if (exclude.exclude(f.getPath(), f.length(), nfi.getModified(),
                                            nfi.getCreated(), nfi.getAccessed(),
                                            nfi.getAttributes())) {
          continue;
        }

        // This is a real file, so put in a file
        FileInfo fi = di.addFile(f.getName(), nfi.getModified(),
            nfi.getCreated(), nfi.getAccessed(), f.length(), nfi.getAttributes());
        
        if (fOwnerScan_) {
          fi.setOwnerBySid(nfi.getOwner());
        }
      } // if dir or file

    } // for

    // Remove bogus node that contains the "\\"
    removeBogusChild(node);

    // Mark the directory as having been scanned
    di.setDirComplete(true);

  }

  // Return true if this node has a link (reparse point) on it
  private boolean isLink(DefaultMutableTreeNode node) {
    TreeInfo ti = (TreeInfo) node.getUserObject();
    // -1 means the attributes are unknown, so the node is not treated as a link. 0x400 is the
    // reparse-point bit.
    if (ti.getAttributes() != -1 && (ti.getAttributes() & 0x400) == 0x400) {
      return true;
    }
    return false;
  }

  // Remove the bogus node under the leaf.
  private void removeBogusChild(DefaultMutableTreeNode parentNode) {
    if (parentNode.isLeaf()) {
      return;
    }
    TreeNode fakeNode = parentNode.getFirstChild();
    // Only the first child is checked. Real nodes hold TreeInfo, so this depends on
    // TreeInfo.toString() never returning "\\\\".
    if (fakeNode.toString().compareToIgnoreCase("\\\\") == 0) {
      parentNode.remove(0);
    }
  }

  // This size comparator is used to sort DirInfo objects by size
  static final Comparator<DirInfo> dirSizeComparator = new Comparator<DirInfo>() {
    public int compare(DirInfo d1, DirInfo d2) {
      // Compares sizes without subtraction, so large values cannot overflow. The result is
      // ascending order.
      return d1.getSize() < d2.getSize() ? -1
          : d1.getSize() == d2.getSize() ? 0
              : 1;
    }
  };

  // This name comparator is used to sort DirInfo objects by path
  static final Comparator<DirInfo> dirNameComparator = new Comparator<DirInfo>() {
    public int compare(DirInfo d1, DirInfo d2) {
      return d1.getPath().compareToIgnoreCase(d2.getPath());
    }
  };

  // Begin/End builder events
  public class BuildEvent extends EventObject {
    public BuildEvent(Object source) {
      super(source);
    }
  }
  public static interface BuildEventListener extends EventListener {
    public void eventOccurred(BuildEvent evtObject);
  }
  /**
   * The listener lists are static, so listeners receive events from every TreeBuilder instance.
   */
  protected static EventListenerList buildListenerList = new EventListenerList();
  public static void addEventListener(BuildEventListener listener) {
    buildListenerList.add(BuildEventListener.class, listener);
  }
  public void removeEventListener(BuildEventListener listener) {
    buildListenerList.remove(BuildEventListener.class, listener);
  }
  void fireEvent(BuildEvent evt) {
    Object[] listeners = buildListenerList.getListenerList();
    // EventListenerList stores pairs of class and listener, hence the stride of 2 and the check on
    // the class first.
    for (int i = 0; i < listeners.length; i = i + 2) {
      if (listeners[i] == BuildEventListener.class) {
        ((BuildEventListener) listeners[i + 1]).eventOccurred(evt);
      }
    }
  }

  // Complete builder event
  public class CompleteEvent extends EventObject {
    public CompleteEvent(Object source) {
      super(source);
    }
  }
  public static interface CompleteEventListener extends EventListener {
    public void eventOccurred(CompleteEvent evtObject);
  }
  protected static EventListenerList completeListenerList = new EventListenerList();
  public static void addEventListener(CompleteEventListener listener) {
    completeListenerList.add(CompleteEventListener.class, listener);
  }
  public void removeEventListener(CompleteEventListener listener) {
    completeListenerList.remove(CompleteEventListener.class, listener);
  }
  static void fireEvent(CompleteEvent evt) {
    Object[] listeners = completeListenerList.getListenerList();
    for (int i = 0; i < listeners.length; i = i + 2) {
      if (listeners[i] == CompleteEventListener.class) {
        ((CompleteEventListener) listeners[i + 1]).eventOccurred(evt);
      }
    }
  }

  
}
