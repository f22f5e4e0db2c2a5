/*
 * Reads an environment variable through the Windows API into a 1024-char buffer, returning text up
 * to the first null.
 */
package util;

import com.sun.jna.Native;

import pellalix.Kernel32;

public class NativeEnvironment {
	public static String getEnvVal(String name) {
		final int SIZE = 1024;

		char[] val = new char[SIZE];
		Kernel32.INSTANCE.GetEnvironmentVariable(name, val, SIZE);
		return Native.toString(val);
	}
}
