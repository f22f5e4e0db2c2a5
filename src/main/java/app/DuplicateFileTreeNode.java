/*
 * Adapts a FileInfo to a seven-column tree-table row in a duplicate-files view. A node's column
 * values depend on whether it has children. A parent node shows its file size multiplied by its
 * child count and the number of children. A childless node counts once and shows the file's three
 * timestamps, which parent nodes replace with "---".
 */
package app;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Enumeration;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

import util.CollectionFile;

public class DuplicateFileTreeNode extends AbstractMutableTreeTableNode
{
	public DuplicateFileTreeNode()
	{}

	public DuplicateFileTreeNode(Object userObject)
	{
		super(userObject);
	}

	public DuplicateFileTreeNode(Object userObject, boolean allowsChildren)
	{
		super(userObject, allowsChildren);
	}

	/**
	 * Must match the cases 0 to 6 handled in getValueAt; changing one means changing the other.
	 */
	public int getColumnCount()
	{
		return 7;
	}

	/**
	 * A node with no FileInfo user object yields null in every column, and any column above 6 also
	 * falls through to null.
	 */
	public Object getValueAt(int column)
	{
		NumberFormat nf = NumberFormat.getInstance();
		FileInfo fi = (FileInfo) getUserObject();
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		if ( fi == null )
		{
			return null;
		}
		switch (column)
		{
			case 0:
				// The tree column gets the node itself rather than a string, so the renderer
				// decides how to label it.
				return this;

			case 1:
			{
				// A childless node counts once. With size 1000 and 3 children this formats 3000,
				// shown in default-locale grouping such as "3,000 ", with a trailing space.
				int count = (getChildCount() == 0) ? 1 : getChildCount();
				return nf.format(fi.getSize() * count) + " ";
			}

			case 2:
			{
				if ( getChildCount() != 0 )
				{
					return nf.format(getChildCount()) + " ";
				}
				else
				{
					return "--- ";
				}
			}

			case 3:
				// The type text is looked up from a File built on the full path, so it needs the
				// FileInfo's DirInfo to be set.
				return CollectionFile.get().getType(new File(fi.getFullName()));

			case 4:
			{
				// Timestamps are formatted in the default locale's short date and time style, and
				// only leaf nodes show them.
				if ( getChildCount() == 0 )
				{
					return df.format(new Date(fi.getLastModifyDate()));
				}
				else
				{
					return "---";
				}
			}

			case 5:
			{
				if ( getChildCount() == 0 )
				{
					return df.format(new Date(fi.getCreateDate()));					
				}
				else
				{
					return "---";
				}
			}

			case 6:
			{
				if ( getChildCount() == 0 )
				{
					return df.format(new Date(fi.getLastAccessDate()));					
				}
				else
				{
					return "---";
				}
			}
		}
		
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Enumeration<DuplicateFileTreeNode> children()
	{
		// The unchecked cast holds only while every child added to this node is a
		// DuplicateFileTreeNode.
		return (Enumeration<DuplicateFileTreeNode>) super.children();
	}
}
