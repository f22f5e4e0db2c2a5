/*
 * Declares the wininet calls that walk and delete URL cache entries, bound through JNA to one
 * shared INSTANCE. A walk starts with FindFirstUrlCacheEntry, goes on with FindNextUrlCacheEntry
 * and ends with FindCloseUrlCache.
 */
package pellalix;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;

/* see w32api */
public interface Wininet extends W32API {
	Wininet INSTANCE = (Wininet)Native.loadLibrary("wininet", Wininet.class);

	/** A native string that reads itself as wide or narrow text. */
	public static class LPTSTR extends PointerType {
		public String getString(long offset, boolean wide) {
			return wide ? getPointer().getWideString(offset) : getPointer().getString(offset);
		}
	}

	@Structure.FieldOrder({"dwStructSize", "lpszSourceUrlName"})
	public static class INTERNET_CACHE_ENTRY_INFO extends Structure {
		public int dwStructSize;
		public LPTSTR lpszSourceUrlName;

		// Maps the structure onto a buffer the call has already filled and reads its fields at
		// once; only the size and the source URL pointer are mapped.
		public INTERNET_CACHE_ENTRY_INFO(Pointer p) {
			super(p);
			read();
		}
	}

	HANDLE FindFirstUrlCacheEntry(String lpszUrlSearchPattern, INTERNET_CACHE_ENTRY_INFO lpFirstCacheEntryInfo,
			IntByReference lpcbCacheEntryInfo);
	boolean FindNextUrlCacheEntry(HANDLE hEnumHandle, INTERNET_CACHE_ENTRY_INFO lpNextCacheEntryInfo,
			IntByReference lpcbCacheEntryInfo);
	boolean DeleteUrlCacheEntry(LPTSTR lpszUrlName);
	boolean FindCloseUrlCache(HANDLE hEnumHandle);
}
