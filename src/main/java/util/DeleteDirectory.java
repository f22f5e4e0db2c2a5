package util;

import com.sun.jna.Native;

import java.io.File;

import pellalix.Kernel32;
import pellalix.W32API;

public class DeleteDirectory {
	public static void delete(String path) {
		// The contents must be gone first, or RemoveDirectory on a non-empty directory fails.
		deleteContents(path, "*.*", null);
		/* File.delete does not remove the read-only flag (1), so we have to do it ourself */
		Kernel32.INSTANCE.SetFileAttributes(path,
				Kernel32.INSTANCE.GetFileAttributes(path) & ~1);
		/* if it can't be removed now, remove it at the next reboot (4) */
		if (Kernel32.INSTANCE.RemoveDirectory(path) == false)
			Kernel32.INSTANCE.MoveFileEx(path, null, 4);
	}

	/**
	 * Deletes everything under path that matches wildcard, skipping entries whose bare name equals
	 * an exclude entry ignoring case; a null wildcard means "*.*" and a null exclude skips
	 * nothing.
	 */
	public static void deleteContents(String path, String wildcard, String[] exclude) {
		Kernel32.WIN32_FIND_DATA fd = new Kernel32.WIN32_FIND_DATA();
		wildcard = (wildcard == null) ? "*.*" : wildcard;
		W32API.HANDLE h = Kernel32.INSTANCE.FindFirstFile(new StringBuilder(String.valueOf(path)).append(File.separator)
				.append(wildcard).toString(), fd);
		if (h != Kernel32.INVALID_HANDLE_VALUE) {
			boolean f = true;
			while (f) {
				String sFile = Native.toString(fd.cFileName);
				String sFilePath = new StringBuilder(String.valueOf(path)).append(File.separator).append(sFile).toString();
				// "." and ".." are skipped, or the recursion would climb into the directory itself
				// and its parent.
				if (sFile.compareTo(".") != 0 && sFile.compareTo("..") != 0) {
					boolean fExclude = false;
					if (exclude != null) {
						for (int i = 0; i < exclude.length; i++) {
							if (sFile.compareToIgnoreCase(exclude[i]) == 0) {
								fExclude = true;
								break;
							}
						}
					}
					if (!fExclude) {
						// Only the low 16 attribute bits are kept, which still holds the read-only
						// (1) and directory (0x10) flags tested here.
						short attrib = fd.dwFileAttributes.shortValue();

						/* File.delete does not remove the read-only flag (1), so we have to do it */
						if ((attrib & 1) > 0)
							Kernel32.INSTANCE.SetFileAttributes(sFilePath,
									attrib ^ 1);

						/* 0x10 is the directory attribute, 4 delays the removal until reboot */
						if ((attrib & 0x10) > 0) {
							// Recursion passes the same wildcard, so subfolder files that don't
							// match it are left behind and that folder's RemoveDirectory then
							// falls back to the reboot delete.
							deleteContents(sFilePath, wildcard, exclude);
							if (Kernel32.INSTANCE.RemoveDirectory(sFilePath) == false)
								Kernel32.INSTANCE.MoveFileEx(sFilePath, null,
										4);
						} else {
							File file = new File(sFilePath);
							if (file.delete() == false)
								Kernel32.INSTANCE.MoveFileEx(sFilePath, null,
										4);
						}
					}
				}
				// FindNextFile returns false at the end of the listing, which ends the loop; the
				// handle is always closed after.
				f = Kernel32.INSTANCE.FindNextFile(h, fd);
			}
			Kernel32.INSTANCE.FindClose(h);
		}
	}
}
