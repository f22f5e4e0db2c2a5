package pellalix;

import com.sun.jna.IntegerType;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;
import com.sun.jna.FromNativeContext;
import com.sun.jna.ptr.ByReference;

/* see w32api */
public interface W32API extends Library {
	/**
	 * A Win32 handle. INVALID_HANDLE_VALUE comes back as the one shared instance, so callers may
	 * compare it with !=.
	 */
	public static class HANDLE extends PointerType {
		public HANDLE() { }

		public HANDLE(Pointer p) {
			super(p);
		}

		@Override
		public Object fromNative(Object nativeValue, FromNativeContext context) {
			// Checked after the base conversion so an invalid handle always comes back as the one
			// shared object.
			Object o = super.fromNative(nativeValue, context);
			if (INVALID_HANDLE_VALUE.equals(o)) {
				return INVALID_HANDLE_VALUE;
			}
			return o;
		}
	}

	public static class HANDLEByReference extends ByReference {
		public HANDLEByReference() {
			// Room for one native pointer, 4 or 8 bytes by platform.
			super(Native.POINTER_SIZE);
		}
	}

	/** A 32-bit unsigned value. */
	public static class DWORD extends IntegerType {
		public DWORD() {
			// 4 bytes, unsigned, so values above Integer.MAX_VALUE read as positive.
			super(4, true);
		}
	}

	/**
	 * The pointer value -1, which Win32 returns for a failed handle call.
	 */
	HANDLE INVALID_HANDLE_VALUE = new HANDLE(Pointer.createConstant(-1L));
}
