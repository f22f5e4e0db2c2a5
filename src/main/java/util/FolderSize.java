package util;

import java.io.File;

/**
 * The total size of the files below a folder.
 */
public class FolderSize {
  public long getSize(File dir) {
    long size = 0;
    File[] files = dir.listFiles();
    // null for a folder that cannot be listed, which then counts as 0 bytes.
    if (files != null) {
      for (File f : files) {
        size += f.isDirectory() ? getSize(f) : f.length();
      }
    }
    return size;
  }
}
