/*
 * JNA binding to the native dfNative library; its path is resolved, and the library loaded into
 * INSTANCE, when the interface is first initialized. The find, file-time and owner calls write
 * into a caller-supplied byte array whose length is passed as bufferSize.
 */
package galtefen;

import app.App;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface DfNative extends Library {
  public static final int FindBufLen = 2 * 1024;

  /**
   * In an applet the path is rooted at the settings directory, otherwise it is relative; on 64-bit
   * both add an x64 subfolder, e.g. "x64\dfNative".
   */
  public static final String dir     = (App.isApplet() ? App.getSettingsDirectory().getPath() + "\\" + (App.is64bit() ? "x64\\" : "") : (App.is64bit() ? "x64\\" : ""));
  public static final String library = dir + "dfNative";

  public final DfNative INSTANCE     = (DfNative)Native.loadLibrary(library, DfNative.class);

  boolean dfFindFirstFile(String dir, boolean fFiles, byte[] bFilenamePlaceholders, int bufferSize);
  boolean dfFindNextFile(int wHandleId, String dir, boolean fFiles, byte[] bFilenamePlaceholders, int bufferSize);
  void    dfFindClose(int wHandleId);
  void    dfGetFileTime(String filename, boolean fCreationTime, byte[] bFiletime, int bufferSize);
  void    dfGetOwner(String filename, byte[] bResult, int bufferSize);
  void    dfGetProperties(String filename);
  void    DeleteIEHistory();
  String  GetLinkTarget(String lnkFullPath);
  String  GetShortcutTarget(String lnkFullPath);
}
