/*
 * Caches the system icon and the type description for each file extension in one process-wide
 * instance, so repeated lookups skip FileSystemView. Each cache is a list kept sorted by
 * extension. comparator accepts either entry class or a bare String, which lets binarySearch look
 * up a list with the String from getExt. A missing entry is built from the file being asked about
 * and inserted at the search's insertion point, and later files with the same key reuse it.
 */
package util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

public class CollectionFile {
  private static CollectionFile fileSystemInfo_ = null;
  private ArrayList<FileIconInfo> listIcon = new ArrayList<FileIconInfo>();
  private ArrayList<FileTypeInfo> listType = new ArrayList<FileTypeInfo>();

  public final static synchronized CollectionFile get() {
    if (fileSystemInfo_ == null) {
      fileSystemInfo_ = new CollectionFile();
    }
    return fileSystemInfo_;
  }

  private CollectionFile() {
  }

  public Icon getIcon(File file) {
    int i;
    String ext = getExt(file);

    i = Collections.binarySearch(listIcon, ext, comparator);

    if (i < 0) {
      i = i * -1 - 1;
      listIcon.add(i, new FileIconInfo(file));
    }

    return listIcon.get(i).icon;
  }

  public String getType(File file) {
    int i;
    String ext = getExt(file);

    i = Collections.binarySearch(listType, ext, comparator);

    if (i < 0) {
      i = i * -1 - 1;

      FileTypeInfo fti = new FileTypeInfo(file);
      fti.type = fti.type == null ? "unknown" : fti.type;
      listType.add(i, fti);
    }

    return listType.get(i).type;
  }

  /**
   * Returns the suffix from the last dot, including the dot, or "" when the name has no dot. Files
   * ending in .exe or .ico are keyed by their full name instead, so each gets its own entry; e.g.
   * "a.tar.gz" gives ".gz", "Makefile" gives "" and "setup.EXE" gives "setup.EXE".
   */
  public String getExt(File file) {
    int i;
    String ext = file.getName();

    i = ext.lastIndexOf('.');

    if (i == -1) {
      ext = "";
    } else {
      ext = ext.substring(i);
    }

    if( ext.compareToIgnoreCase(".exe") == 0 ||
        ext.compareToIgnoreCase(".ico") == 0) {
      ext = file.getName();
    }

    return ext;
  }

  final static Comparator<Object> comparator = new Comparator<Object>() {
    public int compare(Object o1, Object o2) {

      String ext1 = (o1 instanceof FileIconInfo) ? ((FileIconInfo)o1).ext : (o1 instanceof FileTypeInfo) ? ((FileTypeInfo)o1).ext : (String)o1;
      String ext2 = (o2 instanceof FileIconInfo) ? ((FileIconInfo)o2).ext : (o2 instanceof FileTypeInfo) ? ((FileTypeInfo)o2).ext : (String)o2;

      // Case is ignored, so ".PDF" and ".pdf" share one entry.
      return ext1.compareToIgnoreCase(ext2);
    }
  };

  private class FileIconInfo {
    String ext;
    Icon   icon;

    public FileIconInfo(File file) {
      ext  = getExt(file);
      icon = FileSystemView.getFileSystemView().getSystemIcon(file);
    }
  }

  private class FileTypeInfo {
    private String ext;
    private String type;

    public FileTypeInfo(File file) {
      ext = getExt(file);
      try {
        type = FileSystemView.getFileSystemView().getSystemTypeDescription(file);
      } catch (Exception e) {
        type = "unknown";
      }
    }
  }

  public Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }
}
