/*
 * Declares the shell32 calls that run a shell file operation and add to the recent documents list,
 * bound through JNA to one shared INSTANCE.
 */
package pellalix;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/* see w32api */
public interface Shell32 extends W32API {
	Shell32 INSTANCE = (Shell32)Native.loadLibrary("shell32", Shell32.class);

	@Structure.FieldOrder({"hwnd", "wFunc", "pFrom", "pTo", "fFlags", "fAnyOperationsAborted", "pNameMappings",
		"lpszProgressTitle"})
	public static class SHFILEOPSTRUCT extends Structure {
		public Pointer hwnd;
		public int wFunc;
		public String pFrom;
		public String pTo;
		public short fFlags;
		public boolean fAnyOperationsAborted;
		public Pointer pNameMappings;
		public String lpszProgressTitle;

		/** The paths as one string, each ended by a NUL and the list by another. */
		public String encodePaths(String[] paths) {
			StringBuilder sb = new StringBuilder();
			for (String path : paths) {
				sb.append(path).append('\0');
			}
			// The last NUL ends the list, the form pFrom and pTo take: for {"a", "b"} the result
			// is a\0b\0\0, and an empty array gives a single \0.
			return sb.append('\0').toString();
		}
	}

	int SHFileOperation(SHFILEOPSTRUCT lpFileOp);
	void SHAddToRecentDocs(int uFlags, Pointer pv);
}
