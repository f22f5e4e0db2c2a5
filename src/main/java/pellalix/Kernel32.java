/*
 * Declares the kernel32 calls for drive types, the system version, environment variables, file
 * attributes, moving and removing, and directory listing, bound through JNA to one shared
 * INSTANCE. A listing starts with FindFirstFile, goes on with FindNextFile until it returns false,
 * and ends with FindClose on the same handle.
 */
package pellalix;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/* see w32api */
public interface Kernel32 extends W32API {
	Kernel32 INSTANCE = (Kernel32)Native.loadLibrary("kernel32", Kernel32.class);

	/**
	 * The values GetDriveType returns.
	 */
	int DRIVE_UNKNOWN     = 0;
	int DRIVE_NO_ROOT_DIR = 1;
	int DRIVE_REMOVABLE   = 2;
	int DRIVE_FIXED       = 3;
	int DRIVE_REMOTE      = 4;
	int DRIVE_CDROM       = 5;
	int DRIVE_RAMDISK     = 6;

	/** The OSVERSIONINFOEXW layout; dwOSVersionInfoSize must hold size() before the call. */
	@Structure.FieldOrder({"dwOSVersionInfoSize", "dwMajorVersion", "dwMinorVersion", "dwBuildNumber", "dwPlatformId",
		"szCSDVersion", "wServicePackMajor", "wServicePackMinor", "wSuiteMask", "wProductType", "wReserved"})
	public static class OSVERSIONINFOW extends Structure {
		public DWORD dwOSVersionInfoSize;
		public DWORD dwMajorVersion;
		public DWORD dwMinorVersion;
		public DWORD dwBuildNumber;
		public DWORD dwPlatformId;
		public char szCSDVersion[] = new char[128];
		public short wServicePackMajor;
		public short wServicePackMinor;
		public short wSuiteMask;
		public byte wProductType;
		public byte wReserved;
	}

	/**
	 * A 64-bit count of 100-nanosecond intervals split in two halves; the whole value is ((long)
	 * dwHighDateTime << 32) | (dwLowDateTime & 0xFFFFFFFFL), where the mask stops a low half with
	 * its top bit set from turning negative.
	 */
	@Structure.FieldOrder({"dwLowDateTime", "dwHighDateTime"})
	public static class FILETIME extends Structure {
		public int dwLowDateTime;
		public int dwHighDateTime;
	}

	@Structure.FieldOrder({"dwFileAttributes", "ftCreationTime", "ftLastAccessTime", "ftLastWriteTime", "nFileSizeHigh",
		"nFileSizeLow", "dwReserved0", "dwReserved1", "cFileName", "cAlternateFileName"})
	public static class WIN32_FIND_DATA extends Structure {
		public DWORD dwFileAttributes;
		public FILETIME ftCreationTime;
		public FILETIME ftLastAccessTime;
		public FILETIME ftLastWriteTime;
		// The file size is nFileSizeHigh * 2^32 + nFileSizeLow.
		public DWORD nFileSizeHigh;
		public DWORD nFileSizeLow;
		public DWORD dwReserved0;
		public DWORD dwReserved1;
		// Wide character arrays sized to the fixed native layout: 260 for the full name and 14 for
		// the short 8.3 name.
		public char cFileName[] = new char[260];
		public char cAlternateFileName[] = new char[14];
	}

	int GetDriveType(String lpRootPathName);
	boolean GetVersionEx(OSVERSIONINFOW lpVersionInfo);
	int GetEnvironmentVariable(String lpName, char[] lpBuffer, int nSize);
	int GetLastError();
	Pointer LocalFree(Pointer hMem);
	int GetFileAttributes(String lpFileName);
	boolean SetFileAttributes(String lpFileName, int dwFileAttributes);
	boolean RemoveDirectory(String lpPathName);
	boolean MoveFileEx(String lpExistingFileName, String lpNewFileName, int dwFlags);
	/**
	 * On failure the handle that comes back is the shared INVALID_HANDLE_VALUE, so it can be
	 * tested with ==.
	 */
	HANDLE FindFirstFile(String lpFileName, WIN32_FIND_DATA lpFindFileData);
	boolean FindNextFile(HANDLE hFindFile, WIN32_FIND_DATA lpFindFileData);
	boolean FindClose(HANDLE hFindFile);
}
