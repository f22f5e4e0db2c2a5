/*
 * Binds the Mpr network library through JNA to map a local path to its universal network name. The
 * caller passes UNIVERSAL_NAME_INFO_LEVEL, a fixed-size buffer structure and its byte size, and
 * then reads the name back from the structure's byte array.
 */
package pellalix;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;

/* see w32api */
public interface Mpr extends Library {
	Mpr INSTANCE = (Mpr)Native.loadLibrary("Mpr", Mpr.class);
	
	int UNIVERSAL_NAME_INFO_LEVEL = 0x00000001;
	
	@Structure.FieldOrder({"junk", "bufUniversalName"})
	public static class UNIVERSAL_NAME_INFOW extends Structure {
		public byte junk[] = new byte [8];
		public byte bufUniversalName [] = new byte[1024];
		public static class ByReference extends UNIVERSAL_NAME_INFOW implements Structure.ByReference { }
	}
			
	public int WNetGetUniversalNameA(String lpLocalPath,int dwInfoLevel,
			UNIVERSAL_NAME_INFOW.ByReference lpBuffer, IntByReference lpBufferSize);
}
