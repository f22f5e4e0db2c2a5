/*
 * Holds JNA mappings of two winbase.h structures: FILETIME as two 32-bit halves, and
 * SECURITY_ATTRIBUTES. The annotations fix their field order so the Java layout matches the native
 * one.
 */
package pellalix;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/* see winbase.h */
public interface WINBASE {
	@Structure.FieldOrder({"dwLowDateTime", "dwHighDateTime"})
	public static class FILETIME extends Structure {
	    public int /*DWORD*/ dwLowDateTime;
	    public int /*DWORD*/ dwHighDateTime;
	}

	@Structure.FieldOrder({"nLength", "lpSecurityDescriptor", "bInheritHandle"})
	public static class SECURITY_ATTRIBUTES extends Structure {
		public int nLength;
		public Pointer lpSecurityDescriptor;
		public boolean bInheritHandle;
	}
}
