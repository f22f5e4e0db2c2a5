/*
 * Holds one scanned directory's files and child directories for a given filter, and rolls their
 * sizes and counts up once the subtree is marked complete. Callers add entries, then call
 * setDirComplete when the listing is finished and setTreeComplete(true), which totals sizes from
 * the children under the application's tree-modification semaphore and sorts both lists from
 * smallest to largest. Most chart views are cached per directory in the shared CollectionChartInfo
 * and dropped when the tree is marked incomplete. Duplicate and owner charts are built fresh on
 * each call, and only once their tree nodes have been set. Name, path, dates and owner are read
 * from the backing TreeInfo.
 */
package app;

import chart.ChartInfo;
import chart.ChartInfoDistributionAttributes;
import chart.ChartInfoDistributionAttributesExclusive;
import chart.ChartInfoDistributionDate;
import chart.ChartInfoDistributionSize;
import chart.ChartInfoDuplicates;
import chart.ChartInfoOwner;
import chart.ChartInfoSize;
import chart.ChartInfoTopLargest;
import chart.ChartInfoTopNewest;
import chart.ChartInfoTopOldest;
import chart.ChartInfoTopSmallest;
import chart.ChartInfoType;

import filter.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

import util.CollectionChartInfo;

public class DirInfo
{
	/**
	 * Backing tree entry that supplies the name, paths, dates, owner and Swing tree node.
	 */
	private TreeInfo			ti_;
	/**
	 * After BuildSizeInfo, both counts cover all descendants, fileSize_ covers only this
	 * directory's own files, and subDirSize_ is the sum of the children's getSize.
	 */
	private int					fileCount_	= 0;
	private int					dirCount_	= 0;
	private long				fileSize_	= 0;
	private long				subDirSize_	= 0;
	/**
	 * Set through setTreeComplete; true means the totals and the sort order were rebuilt by the
	 * last call.
	 */
	private boolean				treeComplete_ = false;
	private boolean				dirComplete_ = false;
	private ArrayList<DirInfo>	dirList_ = new ArrayList<DirInfo>();
	private ArrayList<FileInfo>	fileList_ = new ArrayList<FileInfo>();
	private DuplicateFileTreeNode	duplicateFileTreeNode_;
	private OwnerFileTreeNode	ownerFileTreeNode_;
	/**
	 * Both dirty flags start true, are cleared when the matching node is set, and are set again by
	 * setTreeComplete(false).
	 */
	private boolean				fDirtyDuplicateFileTreeNode_ = true;
	private boolean				fDirtyOwnerFileTreeNode_ = true;
	private Filter				filter_;
	/**
	 * Created on first call to getTreemapInfoSize and reused afterwards.
	 */
	TreemapInfo					tmiSize_	= null;

	public DirInfo( TreeInfo ti, Filter filter )
	{
		ti_ = ti;
		filter_ = filter;
	}

	/**
	 * Builds a FileInfo whose parent is this directory and appends it; no duplicate check is made,
	 * and the totals only change on the next BuildSizeInfo.
	 */
	public FileInfo addFile( String name, long modified, long created,
			long accessed, long size, short attributes )
	{
		FileInfo fileInfo = new FileInfo( name, modified, created, accessed,
				size, attributes, this );

		fileList_.add( fileInfo );

		return fileInfo;
	}

	public void addFile( FileInfo fi )
	{
		fileList_.add( fi );
	}

	public void addDir( DirInfo di )
	{
		dirList_.add( di );
	}

	public Filter getFilter()
	{
		return filter_;
	}

	public boolean isDirComplete()
	{
		return dirComplete_;
	}

	public TreemapInfo getTreemapInfoSize()
	{
		if ( tmiSize_ == null )
			tmiSize_ = new TreemapInfo( this );
		return tmiSize_;
	}

	/**
	 * Looks up the chart stored for this directory under the CI_SIZE key; on a miss it creates one
	 * and registers it, so later calls return the same object until setTreeComplete(false) removes
	 * this directory's charts. The other cached getChartInfo methods follow the same pattern with
	 * their own keys.
	 */
	public ChartInfo getChartInfoSize()
	{
		CollectionChartInfo cci = CollectionChartInfo.get();
		ChartInfoSize cis = (ChartInfoSize)cci.getChartInfo( this, CollectionChartInfo.CI_SIZE );
		if ( cis == null )
		{
			cis = new ChartInfoSize( this );
			cci.addChartInfo( this, cis, CollectionChartInfo.CI_SIZE );
		}

		return cis;
	}

	public ChartInfo getChartInfoDistributionDate()
	{
		CollectionChartInfo cci = CollectionChartInfo.get();
		ChartInfoDistributionDate cidd = (ChartInfoDistributionDate)cci.getChartInfo( this, CollectionChartInfo.CI_DISTRIBUTIONDATE );
		if ( cidd == null )
		{
			cidd = new ChartInfoDistributionDate( this );
			cci.addChartInfo( this, cidd, CollectionChartInfo.CI_DISTRIBUTIONDATE );
		}

		return cidd;
	}

	public ChartInfo getChartInfoDistributionSize()
	{
		CollectionChartInfo cci = CollectionChartInfo.get();
		ChartInfoDistributionSize cids = (ChartInfoDistributionSize)cci.getChartInfo( this, CollectionChartInfo.CI_DISTRIBUTIONSIZE );
		if ( cids == null )
		{
			cids = new ChartInfoDistributionSize( this );
			cci.addChartInfo( this, cids, CollectionChartInfo.CI_DISTRIBUTIONSIZE );
		}

		return cids;
	}

	public ChartInfo getChartInfoDistributionAttributes()
	{
		CollectionChartInfo cci = CollectionChartInfo.get();
		ChartInfoDistributionAttributes cida = (ChartInfoDistributionAttributes)cci.getChartInfo( this, CollectionChartInfo.CI_DISTRIBUTIONATTRIBUTES );
		if ( cida == null )
		{
			cida = new ChartInfoDistributionAttributes( this );
			cci.addChartInfo( this, cida, CollectionChartInfo.CI_DISTRIBUTIONATTRIBUTES );
		}

		return cida;
	}

	public ChartInfo getChartInfoDistributionAttributesExclusive()
	{
		CollectionChartInfo cci = CollectionChartInfo.get();
		ChartInfoDistributionAttributesExclusive cidae = (ChartInfoDistributionAttributesExclusive)cci.getChartInfo( this, CollectionChartInfo.CI_DISTRIBUTIONATTRIBUTESEXCLUSIVE );
		if ( cidae == null )
		{
			cidae = new ChartInfoDistributionAttributesExclusive( this );
			cci.addChartInfo( this, cidae, CollectionChartInfo.CI_DISTRIBUTIONATTRIBUTESEXCLUSIVE );
		}

		return cidae;
	}

	/**
	 * Returns null until setDuplicateFileTreeNode has been called; after that each call returns a
	 * new, uncached chart.
	 */
	public ChartInfo getChartInfoDuplicates()
	{
		if ( duplicateFileTreeNode_ == null )
			return null;

		ChartInfoDuplicates cid = new ChartInfoDuplicates( this );
		return cid;
	}

	public ChartInfo getChartInfoTopLargest()
	{
		CollectionChartInfo cci = CollectionChartInfo.get();
		ChartInfoTopLargest citl = (ChartInfoTopLargest)cci.getChartInfo( this, CollectionChartInfo.CI_TOPLARGEST );
		if ( citl == null )
		{
			citl = new ChartInfoTopLargest( this );
			cci.addChartInfo( this, citl, CollectionChartInfo.CI_TOPLARGEST );
		}

		return citl;
	}

	/**
	 * Same rule as the duplicates chart, keyed on setOwnerTreeNode instead.
	 */
	public ChartInfo getChartInfoOwner()
	{
		if ( ownerFileTreeNode_ == null )
			return null;

		ChartInfoOwner cio = new ChartInfoOwner( this );
		return cio;
	}

	public ChartInfo getChartInfoTopSmallest()
	{
		CollectionChartInfo cci = CollectionChartInfo.get();
		ChartInfoTopSmallest cits = (ChartInfoTopSmallest)cci.getChartInfo( this, CollectionChartInfo.CI_TOPSMALLEST );
		if ( cits == null )
		{
			cits = new ChartInfoTopSmallest( this );
			cci.addChartInfo( this, cits, CollectionChartInfo.CI_TOPSMALLEST );
		}

		return cits;
	}

	public ChartInfo getChartInfoTopOldest()
	{
		CollectionChartInfo cci = CollectionChartInfo.get();
		ChartInfoTopOldest cito = (ChartInfoTopOldest)cci.getChartInfo( this, CollectionChartInfo.CI_TOPOLDEST );
		if ( cito == null )
		{
			cito = new ChartInfoTopOldest( this );
			cci.addChartInfo( this, cito, CollectionChartInfo.CI_TOPOLDEST );
		}

		return cito;
	}

	public ChartInfo getChartInfoTopNewest()
	{
		CollectionChartInfo cci = CollectionChartInfo.get();
		ChartInfoTopNewest citn = (ChartInfoTopNewest)cci.getChartInfo( this, CollectionChartInfo.CI_TOPNEWEST );
		if ( citn == null )
		{
			citn = new ChartInfoTopNewest( this );
			cci.addChartInfo( this, citn, CollectionChartInfo.CI_TOPNEWEST );
		}

		return citn;
	}

	public ChartInfo getChartInfoType()
	{
		CollectionChartInfo cci = CollectionChartInfo.get();
		ChartInfoType cit = (ChartInfoType)cci.getChartInfo( this, CollectionChartInfo.CI_TYPE );
		if ( cit == null )
		{
			cit = new ChartInfoType( this );
			cci.addChartInfo( this, cit, CollectionChartInfo.CI_TYPE );
		}

		return cit;
	}

	public long getLastModifyDate()
	{
		return ti_.getLastModifyDate();
	}

	public long getCreateDate()
	{
		return ti_.getCreateDate();
	}

	public long getLastAccessDate()
	{
		return ti_.getLastAccessDate();
	}

	public ArrayList<DirInfo> getDirs() { return dirList_; }
	public DuplicateFileTreeNode getDuplicateFileTreeNode() { return duplicateFileTreeNode_; }
	public int getFileCount() { return fileCount_; }
	public ArrayList<FileInfo> getFiles() { return fileList_; }
	public long	getFileSize()		{ return fileSize_; }
	public int getFolderCount() { return dirCount_; }
	public String getName()			{ return ti_.getDisplayName(); }
	public DefaultMutableTreeNode getNode() { return ti_.getNode(); }
	public String getOwner()		{ return ti_.getOwner(); }
	public OwnerFileTreeNode getOwnerFileTreeNode() { return ownerFileTreeNode_; }
	public String getAbsolutePath() { return ti_.getAbsolutePath(); }
	public String getPath()			{ return ti_.getPath(); }

	/**
	 * Finds the parent through the Swing tree node's parent, whose user object is read as a
	 * TreeInfo and resolved with the current filter. Example: 250 bytes of a 1000-byte parent
	 * gives 25.0. At the root getParent returns null, so the exception is caught and 0 is
	 * returned.
	 */
	public double getPctOfParent()
	{
		double pct = 0;
		DefaultMutableTreeNode nodeParent = (DefaultMutableTreeNode)ti_.getNode().getParent();
		try
		{
			TreeInfo ti = (TreeInfo)nodeParent.getUserObject();
			DirInfo diParent = ti.getDirInfo( App.get().getCurrentFilter() );

			// Zero on either side returns 0 instead of dividing by zero.
			if ( getSize() != 0 && diParent.getSize() != 0 )
				pct = ((double)getSize() / diParent.getSize() * 100);
		}
		catch ( Exception e )
		{
			System.out.println( e.getMessage() );
			System.out.println( e.getStackTrace() );
		}

		return pct;
	}
	/**
	 * Covers the whole subtree, but only reflects the last BuildSizeInfo.
	 */
	public long getSize() { return fileSize_ + subDirSize_; }
	public boolean isTreeComplete() { return treeComplete_; }
	/**
	 * Trims both lists to their current size before the flag is stored.
	 */
	public void setDirComplete( boolean s )
	{
		dirList_.trimToSize();
		fileList_.trimToSize();
		this.dirComplete_ = s;
	}
	public void setDuplicateFileTreeNode( DuplicateFileTreeNode node )
	{
		duplicateFileTreeNode_ = node;
		fDirtyDuplicateFileTreeNode_ = false;
	}
	public void setOwnerTreeNode( OwnerFileTreeNode node ) {
		ownerFileTreeNode_ = node;
		fDirtyOwnerFileTreeNode_ = false;
	}
	public boolean isDirtyDuplicateFileTreeNode() { return fDirtyDuplicateFileTreeNode_; }
	public boolean isDirtyOwnerFileTreeNode() { return fDirtyOwnerFileTreeNode_; }
	/**
	 * false drops this directory's cached charts and marks both nodes dirty, leaving the totals
	 * unchanged. true rebuilds the totals and then sorts.
	 */
	public void setTreeComplete( boolean s )
	{
		treeComplete_ = s;
		if ( !s )
		{
			CollectionChartInfo.get().removeChartInfo( this );
			fDirtyDuplicateFileTreeNode_ = true;
			fDirtyOwnerFileTreeNode_ = true;
		}
		else
		{
			// Records whether the permit was taken, so an interrupted acquire does not release a
			// permit it never held.
			boolean acquired = false;
			try
			{
				App.get().getTreeModificationSemaphore().acquire();
				acquired = true;
				// Totals are rebuilt before sorting. The directory sort orders children by their
				// own getSize, which was fixed when each child was completed.
				BuildSizeInfo();

				// sort the dirs and files from smallest to largest
				Collections.sort( getFiles(), fileSizeComparator );
				Collections.sort( getDirs(), dirSizeComparator );
			}
			catch ( InterruptedException e )
			{
			}
			finally
			{
				// Released in finally only when the permit was actually taken.
				if ( acquired )
					App.get().getTreeModificationSemaphore().release();
			}
		}
	}

	public TreeInfo getTreeInfo()
	{
		return ti_;
	}

	/**
	 * Rebuilds from scratch, so repeated calls do not double count. Each child must already be
	 * complete, because its stored totals are read and not recomputed. Example: two files of 10
	 * and 20 bytes plus one child holding 3 files (100 bytes) and 1 folder gives fileSize_ 30,
	 * subDirSize_ 100, fileCount_ 5, dirCount_ 2 and getSize 130.
	 */
	private void BuildSizeInfo()
	{
		// reset values
		subDirSize_ = 0;
		fileSize_ = 0;

		// Starts from the direct entries; the children's recursive counts are added in the loop
		// below.
		dirCount_ = dirList_.size();
		fileCount_ = fileList_.size();

		// size of this directory's files
		for ( int i = 0; i < fileList_.size(); i++ )
		{
			FileInfo fi = fileList_.get( i );
			fileSize_ += fi.getSize();
		}

		// size of the subdir files and dirs
		for ( int n = 0; n < dirList_.size(); n++ )
		{
			DirInfo diSub = dirList_.get( n );
			subDirSize_ += diSub.getSize();
			fileCount_ += diSub.fileCount_;
			dirCount_ += diSub.dirCount_;
		}
	}

	/**
	 * Ascending by total size. Explicit comparisons avoid the overflow that casting a long
	 * difference to int could cause.
	 */
	static final Comparator<DirInfo>	dirSizeComparator		= new Comparator<DirInfo>()
																{
																	@Override
																	public int compare( DirInfo d1,
																			DirInfo d2 )
																	{
																		return ( d1.getSize() < d2.getSize() ? -1
																				: ( d1.getSize() == d2.getSize() ? 0
																						: 1 ) );
																	}
																};

	/**
	 * Same ascending order for files, by their size.
	 */
	static final Comparator<FileInfo>	fileSizeComparator		= new Comparator<FileInfo>()
																{
																	@Override
																	public int compare( FileInfo f1,
																			FileInfo f2 )
																	{
																		return ( f1.getSize() < f2.getSize() ? -1
																				: ( f1.getSize() == f2.getSize() ? 0
																						: 1 ) );
																	}
																};

	/**
	 * Same text as getName, taken from the TreeInfo display name.
	 */
	@Override
	public String toString()
	{
		return ti_.getDisplayName();
	}
}
