/*
 * Declares the advapi32 calls for the registry, user logon and file ownership, bound through JNA
 * to one shared INSTANCE. Each Reg call returns a Win32 error code, zero on success, while the
 * others return false on failure.
 */
package pellalix;

import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.PointerByReference;

/* see w32api; registry keys are passed as int handles */
public interface Advapi32 extends W32API {
	Advapi32 INSTANCE = (Advapi32)Native.loadLibrary("advapi32", Advapi32.class);

	int RegOpenKeyEx(int hKey, String lpSubKey, int ulOptions, int samDesired, IntByReference phkResult);
	/**
	 * lpcbData holds the buffer size in bytes on entry and the number of bytes written on return.
	 */
	int RegQueryValueEx(int hKey, String lpValueName, IntByReference lpReserved, IntByReference lpType, char[] lpData,
			IntByReference lpcbData);
	int RegEnumValue(int hKey, int dwIndex, char[] lpValueName, IntByReference lpcchValueName, IntByReference lpReserved,
			IntByReference lpType, byte[] lpData, IntByReference lpcbData);
	int RegDeleteValue(int hKey, String lpValueName);
	int RegDeleteKey(int hKey, String lpSubKey);
	int RegCloseKey(int hKey);
	boolean LogonUser(String lpszUsername, String lpszDomain, String lpszPassword, int dwLogonType, int dwLogonProvider,
			HANDLEByReference phToken);
	/**
	 * Called with a buffer that is too small, the call fails and lpnLengthNeeded gives the size to
	 * allocate for a second call.
	 */
	boolean GetFileSecurity(String lpFileName, NativeLong RequestedInformation, Pointer pSecurityDescriptor, int nLength,
			IntByReference lpnLengthNeeded);
	boolean GetSecurityDescriptorOwner(Pointer pSecurityDescriptor, PointerByReference pOwner, boolean[] lpbOwnerDefaulted);
	/**
	 * The string it returns is allocated by the system and is released with Kernel32.LocalFree.
	 */
	boolean ConvertSidToStringSid(Pointer Sid, PointerByReference StringSid);
	boolean ConvertStringSidToSid(String StringSid, PointerByReference Sid);
	boolean LookupAccountSid(String lpSystemName, Pointer Sid, char[] lpName, NativeLongByReference cchName,
			char[] lpReferencedDomainName, NativeLongByReference cchReferencedDomainName, IntByReference peUse);
}
