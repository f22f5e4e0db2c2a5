/*
 * Records one scanned file: its name, three timestamps, size, attribute bits and owner, and links
 * it to the DirInfo that holds it. The path and the parent size both come from that DirInfo, so
 * di_ must be set before getFullName, getPath, getOwner or getPctOfParent. The owner is kept as a
 * short id through CollectionOwner and resolved from a security id on first request. A CRC32
 * checksum is computed on demand and cached as a string.
 */
package app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import util.CollectionOwner;

public class FileInfo
{
	/**
	 * Held as bytes in the platform default charset and decoded again on each getName or toString
	 * call.
	 */
	private byte[] name_;
	private long modified_;
	private long created_;
	private long accessed_;
	/**
	 * -1 marks an owner not yet resolved.
	 */
	private short owner_ = -1;
	private long size_ = 0;
	private short attributes_ = 0;
	/**
	 * An empty string means no checksum yet; computeCheckSum fills it and setChecksum can preset
	 * it.
	 */
	private String checksum_ = "";
	private DirInfo di_;

	public FileInfo(String name, long modified, long created, long accessed, long size, short attrib, DirInfo di)
	{
		name_ = name.getBytes();
		modified_ = modified;
		created_ = created;
		accessed_ = accessed;
		size_ = size;
		attributes_ = attrib;
		di_ = di;
	}

	public FileInfo()
	{
	}

	public short getAttributes()
	{
		return attributes_;
	}

	/**
	 * Reads the whole file in 4096-byte blocks through a CRC32 stream, then stores the value.
	 * Later calls return the cached string without reading again. If the file is missing or
	 * reading fails, the result stays empty, so the next call tries again.
	 */
	public String computeCheckSum()
	{
		if (checksum_.length() != 0)
		{
			return checksum_;
		}
		try
		{
			CheckedInputStream cis = null;
			try
			{
				cis = new CheckedInputStream(new FileInputStream(getFullName()), new CRC32());
				byte[] buf = new byte[4096];
				while (cis.read(buf, 0, 4096) >= 0)
				{
					// reading the whole file feeds the checksum
				}
				// The 32-bit CRC arrives as a non-negative long and is kept in decimal form.
				checksum_ = Long.toString(cis.getChecksum().getValue());
			}
			catch (FileNotFoundException e)
			{
				System.err.println(getFullName() + " not found when attempting to perform checksum.");
			}
			finally
			{
				if (cis != null)
				{
					cis.close();
				}
			}
		}
		catch (IOException e)
		{
			System.err.println(di_ + "\\" + getName());
			e.printStackTrace();
		}
		return checksum_;
	}

	public String getCheckSum()
	{
		return checksum_;
	}

	public long getLastModifyDate()
	{
		return modified_;
	}

	public long getCreateDate()
	{
		return created_;
	}

	public long getLastAccessDate()
	{
		return accessed_;
	}

	public DirInfo getDirInfo()
	{
		return di_;
	}

	public String getFullName()
	{
		return getPath() + File.separator + getName();
	}

	public String getName()
	{
		return new String(name_);
	}

	public boolean isOwnerAvailable()
	{
		return ( owner_ != -1 );
	}

	public String getOwner()
	{
		// The first call asks CollectionOwner for the file's owner SID and stores the matching id;
		// later calls reuse that id.
		if (owner_ == -1)
		{
			setOwnerBySid(CollectionOwner.get().getOwnerSid(getFullName()));
		}
		return CollectionOwner.get().getName(owner_);
	}

	public String getPath()
	{
		return di_.getPath();
	}

	public double getPctOfParent()
	{
		// A parent size of zero returns 0.0 instead of dividing. Otherwise, a size of 250 against
		// a parent of 1000 gives 25.0.
		if (di_.getSize() == 0)
		{
			return 0.0;
		}
		Double pct = ((double) size_ / (double) di_.getSize()) * 100.0;
		return pct;
	}

	public long getSize()
	{
		return size_;
	}

	public void setChecksum(String checksum)
	{
		this.checksum_ = checksum;
	}

	public void setDirInfo(DirInfo di)
	{
		di_ = di;
	}

	public void setOwner(String owner)
	{
		owner_ = CollectionOwner.get().getId(owner);
	}

	public void setName(String name)
	{
		name_ = name.getBytes();
	}

	public void setOwnerBySid(String sid)
	{
		owner_ = CollectionOwner.get().getIdBySid(sid);
	}

	@Override
	public String toString()
	{
		return new String(name_);
	}
}
