/*
 * Adapts a FileInfo to a seven-column tree-table row in an owner view. Size and percentage are not
 * read from the FileInfo. They come from the public fields size_ and pct_, which the code building
 * the tree assigns. Timestamps appear only on leaf nodes, and setText can replace the node's
 * label.
 */
package app;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Enumeration;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

import util.CollectionFile;

public class OwnerFileTreeNode extends AbstractMutableTreeTableNode
{
	private String text_;
	/**
	 * Written directly by callers and formatted as is; nothing here computes or checks them.
	 */
	public long size_;
	public double pct_;

	public OwnerFileTreeNode()
	{}

	public OwnerFileTreeNode(Object userObject)
	{
		super(userObject);
	}

	public OwnerFileTreeNode(Object userObject, boolean allowsChildren)
	{
		super(userObject, allowsChildren);
	}

	public int getColumnCount()
	{
		return 7;
	}

	/**
	 * A node without a FileInfo yields null in every column, even when size_ and pct_ are set.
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
				return this;
				
			case 1:
				return nf.format(size_) + " ";

			case 2:
				// With the default NumberFormat, a pct_ of 12.3456 shows as "12.346% ", rounded to
				// three fraction digits.
				return nf.format(pct_) + "% ";

			case 3:
			{
				File file = new File(fi.getFullName());
				return CollectionFile.get().getType(file);
			}

			case 4:
			{
				// Parent nodes show "---" in the three date columns.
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

	public void setText(String text)
	{
		text_ = text;
	}

	@Override
	public String toString()
	{
		// Text set through setText takes precedence; otherwise the base class supplies the label.
		if (text_ != null)
		{
			return text_;
		}

		return super.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Enumeration<OwnerFileTreeNode> children()
	{
		// The unchecked cast holds only while every child is an OwnerFileTreeNode.
		return (Enumeration<OwnerFileTreeNode>) super.children();
	}
}
