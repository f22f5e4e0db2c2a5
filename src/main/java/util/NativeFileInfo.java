/*
 * Reads Windows metadata for one File through native calls and caches each value in a public
 * field. Each getter treats zero or null as not yet read, so it calls the native side on first use
 * and returns the stored value afterward. The three date getters share getDates, which fills all
 * three timestamps from one call. Setting isFloppy suppresses every lookup, so the getters return
 * whatever is already stored.
 */
package util;

import com.sun.jna.Native;

import java.io.File;

import galtefen.DfNative;

import pellalix.Kernel32;
import pellalix.W32API;

/* currently only supports windows */
public class NativeFileInfo {
	File f_;
	public short attrib = 0x0;
	public long modified;
	public long created;
	public long accessed = 0;
	public String sOwnerSid = null;
	
	// when set, the native lookups are skipped
	boolean isFloppy = false;		
	
	public NativeFileInfo(File f) { f_ = f; }

	// the attributes are read once and then cached
	public short getAttributes() {
		// todo : use a refreshable attributes cache ?
		if (attrib == 0 && !isFloppy) {
			// The int result is narrowed to short, so a failing call's all-ones value becomes -1
			// and any flag bits above bit 15 are dropped.
			attrib = (short)Kernel32.INSTANCE.GetFileAttributes(f_.getPath());
			// -1 : GetFileAttributes failed, fall back to FindFirstFile
			if (attrib == -1 && f_.isFile()) {
				Kernel32.WIN32_FIND_DATA wfd = new Kernel32.WIN32_FIND_DATA();
				W32API.HANDLE h = Kernel32.INSTANCE.FindFirstFile(f_.getPath(), wfd);
				if (h != W32API.INVALID_HANDLE_VALUE)
					attrib = wfd.dwFileAttributes.shortValue();
				Kernel32.INSTANCE.FindClose(h);
			}
		}
		return attrib;
	}
	
	/**
	 * Zero means not yet read, so if a parse in getDates leaves this at zero, the next call asks
	 * the native side again.
	 */
	public long getModified() {
		if (modified == 0 && !isFloppy) {
			getDates();
		}
		return modified;
	}	
	
	public long getCreated() {
		if (created == 0 && !isFloppy) {
			getDates();
		}
		return created;
	}		

	public long getAccessed() {
		if (accessed == 0 && !isFloppy) {
			getDates();
		}
		return accessed;
	}		
	
	public String getOwner() {
		if (sOwnerSid == null && !isFloppy) {
			// The owner text is written into a 260-byte buffer, and Native.toString reads it up to
			// the first zero byte.
			int buflen = 260;
			byte buf [] = new byte [buflen];
			DfNative.INSTANCE.dfGetOwner(f_.getPath(), buf, buflen);
			sOwnerSid = Native.toString(buf);
		}
		// sOwnerSid stays null only when isFloppy blocks the lookup, so that is the only case that
		// returns unknown.
		return sOwnerSid == null ? "unknown":sOwnerSid;
	}
	
	// native result has the form "modified|created|accessed"
	private void getDates() {
		int buflen = 64;
		byte buf [] = new byte [buflen];
		DfNative.INSTANCE.dfGetFileTime(f_.getPath(), f_.isDirectory(), buf, buflen);
		String sFileData = Native.toString(buf);
		String sFileDataSave = sFileData;
		try {
			// For example, "100|200|300" gives modified 100, created 200 and accessed 300. If the
			// first separator is missing, indexOf returns -1 and substring throws before any field
			// is set, and the catch prints the message and the raw text.
			String sModified = sFileData.substring(0, sFileData.indexOf('|'));
			sFileData = sFileData.substring(sFileData.indexOf('|')+1);
			String sCreated = sFileData.substring(0, sFileData.indexOf('|'));
			sFileData = sFileData.substring(sFileData.indexOf('|')+1);
			String sAccessed = sFileData;
			modified = Long.parseLong(sModified);
			created = Long.parseLong(sCreated);
			accessed = Long.parseLong(sAccessed);
		} catch(Exception e) {
			System.out.println(e.getMessage());
			System.out.println("sFileData=" + sFileDataSave);
		}
	}
}
