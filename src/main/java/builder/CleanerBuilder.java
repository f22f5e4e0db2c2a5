/*
 * Gathers the files picked in a cleanup wizard into one sorted list under a "Wizard Results" root
 * node, and wipes browser cache entries, cookies, history folders and per-user registry lists in
 * place. build copies the wizard's choices into fields and then calls start(true). run shows the
 * progress bar, runs buildTree, installs the root as the tree model, and fires a CompleteEvent in
 * its finally block whether or not the build finished. buildTree turns the selected folders into
 * nodes and builds each one with a TreeBuilder. It merges the filtered files and the chosen temp
 * folders into listFiles_, then copies them into the root's DirInfo. Between steps, isStopped is
 * checked so a stop sent from the progress bar can cut the work short.
 */
package builder;

import app.DirInfo;
import app.FileInfo;
import app.TreeInfo;

import appGUI.Frame;
import appGUI.ProgressBar;
import appGUI.Tree;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import filter.Filter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import galtefen.DfNative;

import util.DeleteDirectory;
import util.FolderSize;
import util.NativeFileInfo;

import pellalix.Advapi32;
import pellalix.C;
import pellalix.Kernel32;
import pellalix.Shell32;
import pellalix.W32API;
import pellalix.Wininet;

import fenmeVia.CleanerTree;
import fenmeVia.FenmeVia;

public class CleanerBuilder extends Builder implements Runnable
{
	
	/**
	 * One node per real file-system folder found by buildNode; buildTree fills each node with a
	 * TreeBuilder and then merges its files.
	 */
	private ArrayList<DefaultMutableTreeNode> listNodes_ = 
		new ArrayList<DefaultMutableTreeNode>();
	/**
	 * Root of the result tree; build gives it a TreeInfo for File(""), and run sets it as the tree
	 * model only if buildTree returns normally.
	 */
	private DefaultMutableTreeNode root_ = new DefaultMutableTreeNode();
	/**
	 * Kept sorted by comparator with no two entries of equal full name; only addFile may insert,
	 * or the binary search in addFile stops working.
	 */
	private ArrayList<FileInfo> listFiles_ = new ArrayList<FileInfo>();
	private FileSystemView fsv_ = FileSystemView.getFileSystemView();
	Filter filter_ = null;
	CleanerTree cleanerTree_ = null;
	boolean internet_ = false;
	boolean internetIndex_ = false;
	boolean cookies_ = false;
	boolean cookiesIndex_ = false;
	boolean user_ = false;
	boolean windows_ = false;
	boolean uninstall_ = false;
	boolean download_ = false;
	boolean permanent_ = false;
	boolean history_ = false;
	boolean historyIndex_ = false;
	boolean addBarHistory_ = false;
	/**
	 * Static, so it is shared by every instance and overwritten by each call to build.
	 */
	static boolean run_ = false;
	boolean recent_ = false;
	/**
	 * Refers to this builder, so the anonymous listener and Runnable classes in run can reach it.
	 */
	CleanerBuilder cb_;
	
	public CleanerBuilder()
	{
		cb_ = this;
	}
	
	/**
	 * Every option is read into a field before start(true), because buildTree reads only the
	 * fields and never the wizard.
	 */
	public void build(FenmeVia wiz) 
	{
		TreeInfo ti = new TreeInfo(new File(""), 0);
		ti.setName("Wizard Results");
		root_.setUserObject(ti);
		ti.setNode(root_);
		filter_ = wiz.getFilter();
		cleanerTree_ = wiz.getTree();
		internet_ = wiz.getInternet();
		internetIndex_ = wiz.getInternetIndex();
		cookies_ = wiz.getCookies();
		cookiesIndex_ = wiz.getCookiesIndex();
		user_ = wiz.getUserTmp();
		windows_ = wiz.getWindowsTmp();
		uninstall_ = wiz.getUninstall();
		download_ = wiz.getDownload();
		permanent_ = FenmeVia.getPermanent();
		history_ = wiz.getHistory();
		historyIndex_ = wiz.getHistoryIndex();
		addBarHistory_ = wiz.getAddBarHistory();
		run_ = wiz.getRun();
		recent_ = wiz.getRecent();
		start(true);
	}
	
	/**
	 * A stop listener is registered first, so pressing stop during any later step reaches this
	 * builder.
	 */
	public void run() 
	{
		try
		{
			progressBar.addEventListener(new ProgressBar.StopEventListener()
			{
				public void eventOccurred(ProgressBar.StopEvent evt) 
				{
					cb_.stop();
				}
			});
			progressBar.display(true);
			
			// BuildEvent listeners run later on the Swing event thread, while buildTree carries on
			// in this thread.
			SwingUtilities.invokeLater(new Runnable()
				{public void run() {fireEvent(new BuildEvent(cb_));}});
				
			buildTree();
			// Reached only when buildTree returns normally; a stop returns through the catch, and
			// the finally block still resets the bar and fires CompleteEvent.
			Tree.get().setModel(new DefaultTreeModel(root_));
			Tree.get().setSelectionRow(0);
		}
		catch(InterruptedException e)
		{
			return;
		}
		finally
		{
			progressBar.setValue(0);
			SwingUtilities.invokeLater(new Runnable()
				{public void run() {fireEvent(new CompleteEvent(cb_));}});
			Frame.get().status.setTextImmediately("Wizard results");
			progressBar.display(false);
		}
	}
	/**
	 * Holds the TreeBuilder for the folder now being built; a new one replaces it for each node in
	 * listNodes_.
	 */
	public TreeBuilder tb = null;
	/**
	 * The work runs in three phases: expand the selected paths into folder nodes, build and filter
	 * each node and merge its files, then run the option steps. The results are copied into the
	 * root's DirInfo at the end.
	 */
	private void buildTree() throws InterruptedException
	{
		TreePath[] tp = cleanerTree_.getTreePaths();
		
		for(int i = 0; i < tp.length; i++)
		{
			isStopped();
			DefaultMutableTreeNode node = 
				(DefaultMutableTreeNode)tp[i].getLastPathComponent();
			// The tree paths come from the wizard's folder tree, whose last component must hold a
			// File as its user object, or this cast fails.
			File f = (File)node.getUserObject();
			buildNode(f);
		}
		
		for(int i = 0; i < listNodes_.size(); i++)
		{
			isStopped();
			DefaultMutableTreeNode node = listNodes_.get(i);
			
			// Each folder is scanned unfiltered first, listeners are told filtering starts, and
			// then filter_ is applied over the same 0 to 100 progress range.
			tb = new TreeBuilder();
			tb.setProgressBar(super.progressBar);
			tb.start(false);
			tb.buildUnfiltered(node, true, 0, 100);
			fireFilterEvent();
			tb.buildFiltered(node, null, filter_, 0, 100);
			buildList(node);
		}
		
		// None of the remaining steps reports a count, so the bar is switched to indeterminate.
		progressBar.setIndeterminate(true);
		
		// buildUser, buildWindows, buildUninstall and buildDownload only add entries to
		// listFiles_; the later steps delete files, cache entries or registry values straight
		// away.
		buildUser();
		buildWindows();
		buildUninstall();
		buildDownload();
		buildHistory();
		buildHistoryIndex();
		buildAddBarHistory();
		buildDesktopRunHistory();
		buildDesktopRecentDocsHistory();
		buildInternet();
		buildInternetIndex();
		buildCookies();
		buildCookiesIndex();
		
		TreeInfo ti = (TreeInfo)root_.getUserObject();
		DirInfo di = ti.getFullDirInfo();
		
		// listFiles_ is already sorted and free of duplicates, so the root DirInfo receives each
		// path once, in name order.
		for(FileInfo fi : listFiles_)
		{
			isStopped();
			di.addFile(fi.getFullName(), fi.getLastModifyDate(),fi.getCreateDate(),
				fi.getLastAccessDate(), fi.getSize(), fi.getAttributes());
		}
		
		((TreeInfo)root_.getUserObject()).getFullDirInfo().setDirComplete(true);
		((TreeInfo)root_.getUserObject()).getFullDirInfo().setTreeComplete(true);
	}
	
	private void buildUser()
	{
		if(user_)
		{
			// The buffer is reused for both variables; Native.toString reads up to the first NUL.
			// If temp and tmp name the same folder, addFile drops the second copy of each entry.
			char[] buf = new char[1024];
			Kernel32.INSTANCE.GetEnvironmentVariable("temp", buf, 1024);
			String temp = Native.toString(buf);
			Kernel32.INSTANCE.GetEnvironmentVariable("tmp", buf, 1024);
			String tmp = Native.toString(buf);
			addDir(new TreeInfo(new File(temp), 0), null);
			addDir(new TreeInfo(new File(tmp), 0), null);
		}
	}
	
	private void buildWindows()
	{
		if(windows_)
			addDir(new TreeInfo(new File("c:\\windows\\temp"), 0), null);
	}

	private void buildUninstall()
	{
		// UninstallFilter keeps only matching entries from the Windows folder, so only uninstall
		// folders are listed.
		if(uninstall_)
			addDir(new TreeInfo(new File("c:\\windows"), 0), new UninstallFilter());
	}
	
	private void buildDownload()
	{
		if(download_)
			addDir(new TreeInfo
				(new File("C:\\WINDOWS\\SoftwareDistribution\\Download"), 0), null);
	}
	
	private void buildInternet() throws InterruptedException
	{
		if(internet_)
		{
			// CacheEvent listeners run at once on this build thread, unlike the BuildEvent posted
			// through invokeLater.
			fireEvent(new CacheEvent(this));
			deleteIEEntries("visited:");
		}
	}
	
	private void buildInternetIndex() throws InterruptedException
	{
		if(internetIndex_)
			deleteIECacheIndex();
	}
	
	/**
	 * The OS version picks the folders. A major of 5 with minor 1 or more takes the first branch,
	 * and any major above 5, such as 6.1, takes the second. A version like 5.0 matches neither
	 * branch, so nothing is deleted.
	 */
	private void deleteIECacheIndex() throws InterruptedException
	{
		isStopped();
		
		char[] buf = new char[1024];
		String path = null;
		
		Kernel32.OSVERSIONINFOW verInfo = new Kernel32.OSVERSIONINFOW();
		// The structure's size field must be set before GetVersionEx is called.
		verInfo.dwOSVersionInfoSize.setValue(verInfo.size());

		Kernel32.INSTANCE.GetVersionEx(verInfo);
		
		if(verInfo.dwMajorVersion.intValue() == 5 && 
			verInfo.dwMinorVersion.intValue() >= 1)
		{
			Kernel32.INSTANCE.GetEnvironmentVariable("userprofile", buf, 1024);
			path = Native.toString(buf) + 
				"\\Local Settings\\Temporary Internet Files\\Content.IE5\\";
			DeleteDirectory.deleteContents(path, null, null);
		}
		else if(verInfo.dwMajorVersion.intValue() > 5)
		{
			Kernel32.INSTANCE.GetEnvironmentVariable("LocalAppData", buf, 1024);
			path = Native.toString(buf) + 
			"\\Microsoft\\Windows\\Temporary Internet Files\\Low\\Content.IE5\\";
			DeleteDirectory.deleteContents(path, null, null);
			path = Native.toString(buf) + 
			"\\Microsoft\\Windows\\Temporary Internet Files\\Content.IE5\\";
			DeleteDirectory.deleteContents(path, null, null);
		}
	}
	
	private void buildCookies() throws InterruptedException
	{
		if(cookies_)
		{
			fireEvent(new CookiesEvent(this));
			deleteIEEntries("cookie:");
		}
	}
	
	/**
	 * Walks the WinINet URL cache entries matching searchPattern and deletes each one, showing
	 * each later entry's URL on the progress bar.
	 */
	private void deleteIEEntries(String searchPattern) throws InterruptedException
	{
		C c = C.INSTANCE;
		Pointer p = null;
		IntByReference i = new IntByReference(0);
		// Called with no buffer, this only writes the size needed for the first entry into i; a
		// size of 0 means no entry matched, and the method returns.
		W32API.HANDLE h = Wininet.INSTANCE.FindFirstUrlCacheEntry(searchPattern, null, i);
		if(i.getValue() == 0)
			return;
		
		p = c.malloc(i.getValue());
		
		if(p != null)
		{
			Wininet.INTERNET_CACHE_ENTRY_INFO cache = 
				new Wininet.INTERNET_CACHE_ENTRY_INFO(p);
			// The second call repeats the search with a buffer of the reported size, so cache is
			// filled with the first entry and h becomes the handle for the loop.
			h = Wininet.INSTANCE.FindFirstUrlCacheEntry(searchPattern, 
				cache, i);
			if(h != null)
			{
				progressBar.setIndeterminate(true);
				boolean f = 
					Wininet.INSTANCE.DeleteUrlCacheEntry(cache.lpszSourceUrlName);
				
				while(true)
				{
					isStopped();
					// Each pass asks again with no buffer just to learn the next entry's size.
					i.setValue(0);
					f = Wininet.INSTANCE.FindNextUrlCacheEntry(h, null, i);
					// Any error other than 122 ends the loop, and the enumeration handle and first
					// buffer are then released.
					int err = Kernel32.INSTANCE.GetLastError();
					// 122 = ERROR_INSUFFICIENT_BUFFER: another entry is available
					if(err == 122)
					{
						Pointer pNext = c.malloc(i.getValue());
						if(pNext != null)
						{
							cache = new Wininet.INTERNET_CACHE_ENTRY_INFO(pNext);
							f = Wininet.INSTANCE.FindNextUrlCacheEntry(h, cache, i);
							if(f)
								f = Wininet.INSTANCE.DeleteUrlCacheEntry
									(cache.lpszSourceUrlName);
							progressBar.setText
								(cache.lpszSourceUrlName.getString(0, true));
							// Each entry buffer is freed once its name is shown; p, from the first
							// entry, stays allocated until the loop ends.
							c.free(pNext);
						}
					}
					else
						break;
				}
				
				progressBar.setIndeterminate(false);
				Wininet.INSTANCE.FindCloseUrlCache(h);
			}
			c.free(p);
		}
	}
	
	private void buildCookiesIndex() throws InterruptedException
	{
		if(cookiesIndex_)
			deleteIECookiesIndex();
	}
	
	/**
	 * Uses the same version test as deleteIECacheIndex. For versions above 5, the Low cookie
	 * folder is emptied before the main one under the user profile.
	 */
	private void deleteIECookiesIndex() throws InterruptedException
	{
		isStopped();
		
		char[] buf = new char[1024];
		String path = null;
		
		Kernel32.OSVERSIONINFOW verInfo = new Kernel32.OSVERSIONINFOW();
		verInfo.dwOSVersionInfoSize.setValue(verInfo.size());
		
		Kernel32.INSTANCE.GetVersionEx(verInfo);
		if(verInfo.dwMajorVersion.intValue() == 5 && 
			verInfo.dwMinorVersion.intValue() >= 1)
		{
			Kernel32.INSTANCE.GetEnvironmentVariable("userprofile", buf, 1024);
			path = Native.toString(buf) + "\\cookies\\";
			DeleteDirectory.deleteContents(path, null, null);
		}
		else if(verInfo.dwMajorVersion.intValue() > 5)
		{
			Kernel32.INSTANCE.GetEnvironmentVariable("userprofile", buf, 1024);
			path = Native.toString(buf) + 
			"\\AppData\\Roaming\\Microsoft\\Windows\\Cookies\\Low\\";
			DeleteDirectory.deleteContents(path, null, null);
			path = Native.toString(buf) + 
			"\\AppData\\Roaming\\Microsoft\\Windows\\Cookies\\";
			DeleteDirectory.deleteContents(path, null, null);
		}
	}
	
	private void buildHistory()
	{
		// The whole history wipe is a single native call; unlike the other steps, it makes no stop
		// check.
		if(history_)
			DfNative.INSTANCE.DeleteIEHistory();
	}
	
	private void buildHistoryIndex() throws InterruptedException
	{
		if(historyIndex_)
			deleteIEHistoryIndex();
	}
	
	/**
	 * Uses the same version branches as the cache index step, clearing the History folder and then
	 * its Low subfolder for versions above 5.
	 */
	private void deleteIEHistoryIndex() throws InterruptedException
	{
		isStopped();
		
		char[] buf = new char[1024];
		String path = null;
		
		Kernel32.OSVERSIONINFOW verInfo = new Kernel32.OSVERSIONINFOW();
		verInfo.dwOSVersionInfoSize.setValue(verInfo.size());
		
		Kernel32.INSTANCE.GetVersionEx(verInfo);
		if(verInfo.dwMajorVersion.intValue() == 5 && 
			verInfo.dwMinorVersion.intValue() >= 1)
		{
			Kernel32.INSTANCE.GetEnvironmentVariable("userprofile", buf, 1024);
			path = Native.toString(buf) + 
				"\\Local Settings\\History\\History.IE5";
			DeleteDirectory.deleteContents(path, null, null);
		}
		else if(verInfo.dwMajorVersion.intValue() > 5)
		{
			Kernel32.INSTANCE.GetEnvironmentVariable("userprofile", buf, 1024);
			path = Native.toString(buf) + "\\AppData\\Local\\Microsoft\\Windows\\History";
			DeleteDirectory.deleteContents(path, null, null);
			path = Native.toString(buf) + "\\AppData\\Local\\Microsoft\\Windows\\History\\Low";
			DeleteDirectory.deleteContents(path, null, null);
		}
	}
	
	private void buildAddBarHistory() throws InterruptedException
	{
		if(addBarHistory_)
			deleteIEAddressBarHistory();
	}
	
	private void deleteIEAddressBarHistory() throws InterruptedException
	{
		isStopped();
		
		IntByReference ibrKey = new IntByReference();
		// -2147483647 = HKEY_CURRENT_USER, 983103 = KEY_ALL_ACCESS
		if(Advapi32.INSTANCE.RegOpenKeyEx(-2147483647, 
			"Software\\Microsoft\\Internet Explorer\\TypedURLs", 0, 
			983103, ibrKey) == 0)
		{
			ArrayList<String> keys = new ArrayList<String>();

			// The name buffer holds 32 chars, and RegEnumValue writes the name length back into
			// ibrBufSize; the reset at the end of each pass restores the full size for the next
			// call.
			char[] buf = new char[32];
			IntByReference ibrBufSize = new IntByReference(32);
			
			// Enumeration runs by index until any non-zero status. Values whose names start with
			// "url", such as url1 and url2, are only collected here.
			for(int i = 0; 
				Advapi32.INSTANCE.RegEnumValue(ibrKey.getValue(), i, buf, ibrBufSize, 
				null, null, null, null) == 0; i++)
			{
				String valName = Native.toString(buf);
				if(valName.startsWith("url"))
					keys.add(valName);
				
				ibrBufSize.setValue(32);
			}
			
			// The values are deleted only after enumeration ends, so deleting does not shift the
			// indexes that RegEnumValue is still walking.
			for(String s : keys)
				Advapi32.INSTANCE.RegDeleteValue(ibrKey.getValue(), s);
			
			Advapi32.INSTANCE.RegCloseKey(ibrKey.getValue());
		}
	}
	
	private void buildDesktopRunHistory() throws InterruptedException
	{
		// The stop check comes before the run_ test, so it happens even when this option is off.
		isStopped();
		if(!run_)
			return;
		
		IntByReference ibrKey = new IntByReference();
		// -2147483647 = HKEY_CURRENT_USER, 983103 = KEY_ALL_ACCESS
		if(Advapi32.INSTANCE.RegOpenKeyEx(-2147483647, 
			"Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\RunMRU", 0, 
			983103, ibrKey) == 0)
		{
			String chars = new String("abcdefghijklmnopqrstuvwxyz");
		
			// Deletes the single-letter values "a" (i = 0) through "z" (i = 25); a letter with no
			// value just makes that call fail, and its status is ignored.
			for(int i = 0; i < 26; i++)
				Advapi32.INSTANCE.RegDeleteValue(ibrKey.getValue(), chars.substring(i, i + 1));
				
			Advapi32.INSTANCE.RegDeleteValue(ibrKey.getValue(), "MRUList");
			Advapi32.INSTANCE.RegCloseKey(ibrKey.getValue());
		}
	}
		
	private void buildDesktopRecentDocsHistory()
	{
		// 3 = SHARD_PATHW; a null path clears the recent documents list
		if(recent_)
			Shell32.INSTANCE.SHAddToRecentDocs(3, null);
	}
	
	/**
	 * Accepts only paths that start with one of the two prefixes, ignoring case, and end with '$'.
	 * For example, "C:\Windows\$NTUninstallKB123$" is accepted, but the same name without the
	 * final '$' is not.
	 */
	private class UninstallFilter implements FileFilter
	{
		private static final String KB = "c:\\windows\\$NTUninstallKB";
		private static final String SP = "c:\\windows\\$NTServicePackUninstall";
		
		public boolean accept(File file) 
		{
			char end = file.getPath().charAt(file.getPath().length() - 1);
			String path = file.getPath();
			// The prefix is cut to at most the path's length, so a path shorter than the prefix
			// compares unequal instead of throwing.
			String kbPath = path.substring(0, 
				Math.min(KB.length(), path.length()));
			String spPath = path.substring(0, 
				Math.min(SP.length(), path.length()));
			if(KB.compareToIgnoreCase(kbPath) == 0 && end == '$')
				return true;
			else if(SP.compareToIgnoreCase(spPath) == 0 && end == '$')
				return true;
			else
				return false;
		}
	}
	
	/**
	 * Lists only the direct children of ti's folder, optionally filtered. A folder that does not
	 * exist, or whose listing returns null, adds nothing.
	 */
	private void addDir(TreeInfo ti, FileFilter fileFilter)
	{
		File f = ti.getFile();
		if(f.exists())
		{
			File[] files;
			if(fileFilter == null)
				files = f.listFiles();
			else
				files = f.listFiles(fileFilter);
			if(files == null)
				return;
			for(int i = 0; i < files.length; i++)
			{
				// Times and attributes are read for the entry's full path.
				NativeFileInfo nfi = new NativeFileInfo(files[i]);
				// A child folder is sized as the total computed by FolderSize, and a file by its
				// length. The entry's parent is ti's full DirInfo, which gives the full name used
				// for sorting.
				FileInfo fi = new FileInfo(files[i].getName(), nfi.getModified(), 
					nfi.getCreated(), nfi.getAccessed(), 
					files[i].isDirectory() ? new FolderSize().getSize(files[i]) 
					: files[i].length(), nfi.getAttributes(), ti.getFullDirInfo());
				addFile(fi);
			}
		}
	}
	
	private void addFile(FileInfo fi)
	{
		// binarySearch returns -(insertion point) - 1 when the name is absent; for example -3
		// becomes index 2. A match returns a value of 0 or more, so the first entry with that name
		// is kept.
		int i = Collections.binarySearch(listFiles_, fi, comparator);
		if(i < 0)
		{
			i = i * -1 - 1;
			listFiles_.add(i, fi);
		}
	}
	
	/**
	 * Walks the built subtree depth first, merging each node's files as seen through filter_. A
	 * node whose user object is not a TreeInfo is skipped together with its children.
	 */
	private void buildList(DefaultMutableTreeNode node) throws InterruptedException
	{
		isStopped();
		if(!(node.getUserObject() instanceof TreeInfo))
			return;
		TreeInfo ti = (TreeInfo)node.getUserObject();
		DirInfo di = ti.getDirInfo(filter_);
		ArrayList<FileInfo> fiList = di.getFiles();
		
		for(int n = 0; n < fiList.size(); n++)
			addFile(fiList.get(n));
		
		for(int i = 0; i < node.getChildCount(); i++)
			buildList((DefaultMutableTreeNode)node.getChildAt(i));
	}
	
	private void buildNode(File f) throws InterruptedException
	{
		isStopped();
		
		// Desktop and virtual folders are expanded into their child directories recursively. UNC
		// paths starting with two backslashes, and every other file-system folder, become leaf
		// nodes in listNodes_.
		if(fsv_.getSystemDisplayName(f).compareTo("Desktop") == 0 || 
		   !fsv_.isFileSystem(f) && !f.getPath().startsWith("\\\\"))
		{
			File[] files = fsv_.getFiles(f, false);
			for(int i = 0; i < files.length; i++)
				if(files[i].isDirectory())
					buildNode(files[i]);
		}
		else
		{
			TreeInfo ti = new TreeInfo(f, 0);
			DefaultMutableTreeNode n = new DefaultMutableTreeNode(ti);
			ti.setNode(n);
			listNodes_.add(n);
		}
	}
	
	/**
	 * Compares full names ignoring case, so "A.txt" and "a.TXT" in the same folder count as
	 * duplicates in listFiles_.
	 */
	static final Comparator<FileInfo> comparator = 
		new Comparator<FileInfo>()
		{
			public int compare(FileInfo f1, FileInfo f2)
			{
				return f1.getFullName().compareToIgnoreCase(f2.getFullName());
			}
		};
		
	/** BuildEvent class **/
	public class BuildEvent extends EventObject 
	{
		public BuildEvent(Object source) { super(source); }
	}
	/** BuildEventListener interface **/
	public interface BuildEventListener extends EventListener 
	{
		void eventOccurred(BuildEvent evt);
	}
	
	/**
	 * The list is static, so a listener added once hears events from every CleanerBuilder, while
	 * removal goes through an instance method.
	 */
	protected static EventListenerList buildListenerList = new EventListenerList();
	
	public static void addEventListener(BuildEventListener listener) 
	{
		buildListenerList.add(BuildEventListener.class, listener);
	}
		
	public void removeEventListener(BuildEventListener listener) 
	{
		buildListenerList.remove(BuildEventListener.class, listener);
	}
		
	/**
	 * getListenerList returns class and listener pairs, so the loop steps by two and calls only
	 * entries registered as BuildEventListener.
	 */
	void fireEvent(BuildEvent evt)
	{
		Object[] listeners = buildListenerList.getListenerList();
		
		for (int i = 0; i < listeners.length; i+=2) 
		{
			if (listeners[i] == BuildEventListener.class) 
			{
				((BuildEventListener)listeners[i+1]).eventOccurred(evt);
			}	
		}
	}
	
	/** CompleteEvent class **/
	public class CompleteEvent extends EventObject 
	{
		public CompleteEvent(Object source) { super(source); }
	}
	/** CompleteEventListener interface **/
	public interface CompleteEventListener extends EventListener 
	{
		void eventOccurred(CompleteEvent evt);
	}
	
	protected static EventListenerList completeListenerList = 
		new EventListenerList();
	
	public static void addEventListener(CompleteEventListener listener) 
	{
		completeListenerList.add(CompleteEventListener.class, listener);
	}
		
	public void removeEventListener(CompleteEventListener listener) 
	{
		completeListenerList.remove(CompleteEventListener.class, listener);
	}
		
	/**
	 * Static, like its listener list; run posts it through invokeLater, so these listeners run on
	 * the Swing event thread.
	 */
	static void fireEvent(CompleteEvent evt)
	{
		Object[] listeners = completeListenerList.getListenerList();
		
		for (int i = 0; i < listeners.length; i+=2) 
		{
			if (listeners[i] == CompleteEventListener.class) 
			{
				((CompleteEventListener)listeners[i+1]).eventOccurred(evt);
			}	
		}
	}
	
	/** CacheEvent class **/
	public class CacheEvent extends EventObject 
	{
		public CacheEvent(Object source) { super(source); }
	}
	/** CacheEventListener interface **/
	public interface CacheEventListener extends EventListener 
	{
		void eventOccurred(CacheEvent evt);
	}
	
	protected static EventListenerList cacheListenerList = 
		new EventListenerList();
	
	public static void addEventListener(CacheEventListener listener) 
	{
		cacheListenerList.add(CacheEventListener.class, listener);
	}
		
	public void removeEventListener(CacheEventListener listener) 
	{
		cacheListenerList.remove(CacheEventListener.class, listener);
	}
		
	/**
	 * Runs listeners on the caller's thread, which is the build thread when called from
	 * buildInternet.
	 */
	void fireEvent(CacheEvent evt)
	{
		Object[] listeners = cacheListenerList.getListenerList();
		
		for (int i = 0; i < listeners.length; i+=2) 
		{
			if (listeners[i] == CacheEventListener.class) 
			{
				((CacheEventListener)listeners[i+1]).eventOccurred(evt);
			}	
		}
	}
	
	/** CookiesEvent class **/
	public class CookiesEvent extends EventObject 
	{
		public CookiesEvent(Object source) { super(source); }
	}
	/** CookiesEventListener interface **/
	public interface CookiesEventListener extends EventListener 
	{
		void eventOccurred(CookiesEvent evt);
	}
	
	protected static EventListenerList cookiesListenerList = 
		new EventListenerList();
	
	public static void addEventListener(CookiesEventListener listener) 
	{
		cookiesListenerList.add(CookiesEventListener.class, listener);
	}
		
	public void removeEventListener(CookiesEventListener listener) 
	{
		cookiesListenerList.remove(CookiesEventListener.class, listener);
	}
		
	/**
	 * Called from buildCookies on the build thread before the cookie entries are deleted, so
	 * listeners see the event first.
	 */
	void fireEvent(CookiesEvent evt)
	{
		Object[] listeners = cookiesListenerList.getListenerList();
		
		for (int i = 0; i < listeners.length; i+=2) 
		{
			if (listeners[i] == CookiesEventListener.class) 
			{
				((CookiesEventListener)listeners[i+1]).eventOccurred(evt);
			}	
		}
	}
}
