/*
 * Describes one directory held as the user object of a DefaultMutableTreeNode. It keeps the
 * directory's name, path, timestamps, attributes and owner, plus a list of DirInfo entries matched
 * to filters. Each constructor puts a first DirInfo in that list and keeps it as the full entry.
 * Most getters delegate to the entry whose filter is App's current filter, so their results change
 * when that filter changes. The path comes from a File, a stored path, or the parent node's path,
 * and is cached after first use.
 */
package app;

import chart.ChartInfo;

import filter.Filter;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;

import galtefen.DfNative;

import util.CollectionOwner;

public class TreeInfo
{
	private byte[] name_;
	private byte[] path_;

	private long modify_;
	private long create_;
	private long access_;

	private int attributes_ = 0;
	private short owner_ = -1;

	/**
	 * Getters reach the parent and child TreeInfo objects through this node, so setNode must come
	 * before getPath when neither a File nor a path was given, and before removeDirInfo.
	 */
	private DefaultMutableTreeNode node_;
	private DirInfo dirInfo_;
	/**
	 * Filters are compared by identity, so each Filter object has at most one matching entry
	 * looked up here.
	 */
	public ArrayList<DirInfo> diList = new ArrayList<DirInfo>();
	private File file_;
	private final static FileSystemView fsv_ = FileSystemView.getFileSystemView();

	public TreeInfo(File f, int attributes)
	{
		file_ = f;
		attributes_ = attributes;
		name_ = fsv_.getSystemDisplayName(f).getBytes();
		dirInfo_ = new DirInfo(this, null);
		diList.add(dirInfo_);
	}

	public TreeInfo()
	{
		dirInfo_ = new DirInfo(this, null);
		diList.add(dirInfo_);
	}

	public int getAttributes()
	{
		return attributes_;
	}

	public DirInfo getFullDirInfo()
	{
		return dirInfo_;
	}

	/**
	 * Returns the first entry whose filter is the same object, or null if none was added for it.
	 */
	public DirInfo getDirInfo(Filter filter)
	{
		for (int i = 0; i < diList.size(); i++)
		{
			if (diList.get(i).getFilter() == filter)
			{
				return diList.get(i);
			}
		}
		return null;

	}

	/**
	 * A null filter returns at once. Otherwise matching entries are dropped here, and the call
	 * recurses into every child node whose user object is a TreeInfo.
	 */
	public void removeDirInfo(Filter filter)
	{
		if (filter == null)
		{
			return;
		}

		for (int i = 0; i < diList.size(); i++)
		{
			if (diList.get(i).getFilter() == filter)
			{
				diList.remove(i);
			}
		}

		for (int i = 0; i < node_.getChildCount(); i++)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) node_.getChildAt(i);
			try
			{
				TreeInfo ti = (TreeInfo) node.getUserObject();
				ti.removeDirInfo(filter);
			}
			catch (ClassCastException cce)
			{
				// child nodes without a TreeInfo are skipped
			}
		}
	}

	public TreemapInfo getTreemapInfoSize()
	{
		return getDirInfo().getTreemapInfoSize();
	}

	public ChartInfo getChartInfoSize()
	{
		return getDirInfo().getChartInfoSize();
	}

	/**
	 * Every delegating getter below goes through this lookup on the current filter.
	 */
	private DirInfo getDirInfo()
	{
		return (getDirInfo(App.get().getCurrentFilter()));
	}

	public long getLastModifyDate()
	{
		return modify_;
	}

	public long getCreateDate()
	{
		return create_;
	}

	public long getLastAccessDate()
	{
		return access_;
	}

	public boolean isDirComplete()
	{
		return getDirInfo().isDirComplete();

	}

	public ArrayList<DirInfo> getDirs()
	{
		return getDirInfo().getDirs();
	}

	/**
	 * Without a stored File, a path beginning with "::" is compared with the paths of traversable
	 * children of each FileSystemView root. Any other path, or one with no match, goes through
	 * createFileObject.
	 */
	public File getFile()
	{
		if (file_ != null)
		{
			return file_;
		}
		String path = new String(getPath());
		// A length over 2 keeps the substring call in range and skips a path that is exactly "::".
		if (path.length() > 2)
		{
			if (path.substring(0, 2).compareTo("::") == 0)
			{
				File[] fsvRoot = fsv_.getRoots();
				for (int n = 0; n < fsvRoot.length; n++)
				{
					File[] fsvChild = fsv_.getFiles(fsvRoot[n], false);
					for (int c = 0; c < fsvChild.length; c++)
					{
						if (fsv_.isTraversable(fsvChild[c]))
						{
							if (fsvChild[c].getPath().compareTo(path) == 0)
							{
								return fsvChild[c];
							}
						}
					}
				}
			}
		}

		return fsv_.createFileObject(getPath());
	}

	public ArrayList<FileInfo> getFiles()
	{
		return getDirInfo().getFiles();
	}

	public long getFileSize()
	{
		return getDirInfo().getFileSize();
	}

	public int getFileCount()
	{
		return getDirInfo().getFileCount();
	}

	public int getFolderCount()
	{
		return getDirInfo().getFolderCount();
	}

	/**
	 * Prefers the File's own name, whereas getDisplayName prefers the stored system display name.
	 */
	public String getName()
	{
		if (file_ != null)
		{
			return file_.getName();
		}

		if (name_ != null)
		{
			return new String(name_);
		}

		return null;
	}

	public String getDisplayName()
	{
		if (name_ != null)
		{
			return new String(name_);
		}

		if (file_ != null)
		{
			return file_.getPath();
		}

		return null;
	}

	public DefaultMutableTreeNode getNode()
	{
		return node_;
	}

	/**
	 * Returns null until an owner is set, unlike FileInfo, which resolves its owner on request.
	 */
	public String getOwner()
	{
		if (owner_ == -1)
		{
			return null;
		}
		return CollectionOwner.get().getName(owner_);
	}

	public String getAbsolutePath()
	{
		// 0x400: reparse point attribute
		if ((getAttributes() & 0x400) == 0x400)
		{
			// A null link target falls through to the plain path.
			String path = DfNative.INSTANCE.GetLinkTarget(getPath());
			if (path != null)
			{
				return path;
			}
		}
		return getPath();
	}

	/**
	 * The File's path comes first, then the stored path. Otherwise the path is the parent's path
	 * joined to this name. Because the result is cached, later calls take the stored-path branch.
	 */
	public String getPath()
	{
		String path = null;
		
		if ( file_ != null )
		{
			path = file_.getPath();
		}
		else if ( path_ != null )
		{
			path = new String(path_);
		}
		else
		{
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)node_.getParent();
			if ( n != null )
			{
				TreeInfo ti = (TreeInfo)n.getUserObject();
				path = ti.getPath();
				// Avoids a doubled separator: a parent "C:\" with name "Docs" gives "C:\Docs", and
				// a parent "C:\Users" gives "C:\Users\Docs".
				if ( path.endsWith(File.separator) )
				{
					path += getName();
				}
				else
				{
					path += File.separator + getName();
				}
			}
		}

		path_ = path.getBytes();
		return path;
	}

	public long getSize()
	{
		return getDirInfo().getSize();
	}

	public ChartInfo getChartInfoTopLargest()
	{
		return getDirInfo().getChartInfoTopLargest();
	}

	public ChartInfo getChartInfoTopSmallest()
	{
		return getDirInfo().getChartInfoTopSmallest();
	}

	public ChartInfo getChartInfoTopOldest()
	{
		return getDirInfo().getChartInfoTopOldest();
	}

	public ChartInfo getChartInfoTopNewest()
	{
		return getDirInfo().getChartInfoTopNewest();
	}

	public ChartInfo getChartInfoType()
	{
		return getDirInfo().getChartInfoType();
	}

	public ChartInfo getChartInfoDuplicates()
	{
		return getDirInfo().getChartInfoDuplicates();
	}

	public ChartInfo getChartInfoDistributionSize()
	{
		return getDirInfo().getChartInfoDistributionSize();
	}

	public ChartInfo getChartInfoDistributionDate()
	{
		return getDirInfo().getChartInfoDistributionDate();
	}

	public ChartInfo getChartInfoDistributionAttributes()
	{
		return getDirInfo().getChartInfoDistributionAttributes();
	}

	public ChartInfo getChartInfoDistributionAttributesExclusive()
	{
		return getDirInfo().getChartInfoDistributionAttributesExclusive();
	}

	public ChartInfo getChartInfoOwner()
	{
		return getDirInfo().getChartInfoOwner();
	}

	public DuplicateFileTreeNode getDuplicateFileTreeNode()
	{
		return getDirInfo().getDuplicateFileTreeNode();
	}

	public OwnerFileTreeNode getOwnerFileTreeNode()
	{
		return getDirInfo().getOwnerFileTreeNode();
	}

	public boolean isDirtyDuplicateFileTreeNode()
	{
		return getDirInfo().isDirtyDuplicateFileTreeNode();
	}

	public boolean isDirtyOwnerFileTreeNode()
	{
		return getDirInfo().isDirtyOwnerFileTreeNode();
	}

	public boolean isTreeComplete()
	{
		// Guards the case where no DirInfo exists for the current filter, which the other
		// delegating getters do not check.
		if (getDirInfo() == null)
		{
			return false;
		}
		return getDirInfo().isTreeComplete();
	}

	public void setAttributes(int attributes)
	{
		attributes_ = attributes;
	}

	public void setLastModifyDate(long date)
	{
		modify_ = date;
	}

	public void setCreateDate(long date)
	{
		create_ = date;
	}

	public void setLastAccessDate(long date)
	{
		access_ = date;
	}
	
	public void setName(String name)
	{
		name_ = name.getBytes();
	}

	public void setNode(DefaultMutableTreeNode node)
	{
		node_ = node;
	}

	public void setOwner(String owner)
	{
		// A null owner leaves any previously set owner in place.
		if ( owner == null )
		{
			return;
		}
		owner_ = CollectionOwner.get().getId(owner);
	}

	public void setOwnerBySid(String sid)
	{
		owner_ = CollectionOwner.get().getIdBySid(sid);
	}

	public void setPath(String path)
	{
		path_ = path.getBytes();
	}

	@Override
	public String toString()
	{
		return getDisplayName();
	}
}
