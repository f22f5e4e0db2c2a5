/*
 * Walks the entries of a path through native find calls and exposes the current entry's name,
 * attributes, size, timestamps and, when owner scanning is on, its owner SID as public fields.
 * findFirst must run first: its response carries the search handle that findNext passes back, and
 * findClose releases it. Each native call fills a 2048-byte buffer with one pipe-separated text
 * record, which ParseFileData splits into the fields.
 */
package util;

import com.sun.jna.Native;

import galtefen.DfNative;

public class FindFile {
	/**
	 * Zero means no search is open; the value comes from the first response.
	 */
	public int hFind = 0;

	public String sFile;
	public String sPath;
	public short attrib = (short) 0;
	public long size = 0L;
	public long modified;
	public long created;
	public long accessed = 0L;
	public String sOwnerSid = null;

	private boolean fOwnerScan = false;
	
	private byte[] bufResponse_ = new byte[2048];

	public FindFile(String sPath, boolean fOwnerScan) {
		this.sPath = sPath;
		this.fOwnerScan = fOwnerScan;
	}

	public boolean findFirst() {
		if (!DfNative.INSTANCE.dfFindFirstFile(sPath, fOwnerScan, bufResponse_, 2048))
			return false;
		
		String sFileData = Native.toString(bufResponse_);
		return ParseFileData(sFileData);
	}

	public boolean findNext() {
		if (!DfNative.INSTANCE.dfFindNextFile(hFind, sPath, fOwnerScan, bufResponse_, 2048))
			return false;
		
		String sFileData = Native.toString(bufResponse_);
		return ParseFileData(sFileData);
	}

	public void findClose() {
		if (hFind != 0)
			DfNative.INSTANCE.dfFindClose(hFind);
	}

	/**
	 * The record layout is name|attrib|size|modified|created|accessed, with the handle prefixed
	 * while hFind is 0 and |ownerSid appended when owner scanning is on; e.g.
	 * "7|a.txt|32|10|5|6|4" sets hFind 7, size 10 and accessed 4.
	 */
	private boolean ParseFileData(String sFileData) {
		String sFileDataSave = sFileData;
		try {
			if (hFind == 0) {
				String sFind = sFileData.substring(0, sFileData.indexOf('|'));
				hFind = Integer.parseInt(sFind);
				sFileData = sFileData.substring(sFileData.indexOf('|') + 1);
			}

			sFile = sFileData.substring(0, sFileData.indexOf('|'));
			sFileData = sFileData.substring(sFileData.indexOf('|') + 1);

			String sAttrib = sFileData.substring(0, sFileData.indexOf('|'));
			sFileData = sFileData.substring(sFileData.indexOf('|') + 1);

			String sSize = sFileData.substring(0, sFileData.indexOf('|'));
			sFileData = sFileData.substring(sFileData.indexOf('|') + 1);

			String sModified = sFileData.substring(0, sFileData.indexOf('|'));
			sFileData = sFileData.substring(sFileData.indexOf('|') + 1);

			String sCreated = sFileData.substring(0, sFileData.indexOf('|'));
			sFileData = sFileData.substring(sFileData.indexOf('|') + 1);

			String sAccessed;
			if (fOwnerScan) {
				sAccessed = sFileData.substring(0, sFileData.indexOf('|'));
				sFileData = sFileData.substring(sFileData.indexOf('|') + 1);
				sOwnerSid = sFileData;
			} else {
				sAccessed = sFileData;
			}

			// The string fields are assigned before these parses, so a malformed number leaves
			// sFile and sOwnerSid holding the new entry while the numeric fields keep the previous
			// one.
			attrib = (short) Integer.parseInt(sAttrib);
			size = Long.parseLong(sSize);
			modified = Long.parseLong(sModified);
			created = Long.parseLong(sCreated);
			accessed = Long.parseLong(sAccessed);
		} catch (Exception e) {
			System.out.println("b4 e.getMessage()");
			System.out.println(e.getMessage());
			System.out.println(new StringBuilder("sFileData=").append(sFileDataSave).toString());
			System.out.println(new StringBuilder("ownership is ")
					.append((fOwnerScan) ? "on" : "off").toString());
			return false;
		}
		return true;
	}
}
