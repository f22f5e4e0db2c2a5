/*
 * Holds one lazily created, shared exclusion rule read from the Options/Exclude element of the
 * application config, and says whether a file, given as raw path, size, time and attribute values,
 * should be skipped. exclude wraps those values in a FileInfo and runs Filter's static tests one
 * by one, returning true at the first one that matches. Any single matching criterion therefore
 * excludes the file.
 */
package filter;

import app.App;
import app.Config;
import app.FileInfo;

import org.w3c.dom.Node;

//
// Filters out files using the exclude rule from the config file.
//
public class Exclude {
  private static Exclude exclude_ = null;
  /**
   * Stays null when the config has no Exclude element, and then exclude always returns false.
   */
  private FilterRule rule_ = null;

  private Exclude() {
    setExcludeCriteriaFromConfig();
  }

  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public static final synchronized Exclude get() {
    if (exclude_ == null) {
      exclude_ = new Exclude();
    }
    return (exclude_);
  }

  /**
   * Can be called again to reload the rule, but it never clears a rule that was set before.
   */
  public void setExcludeCriteriaFromConfig() {
    Config cfg = App.get().getConfig();
    Node rule = cfg.getNodeByName(cfg.getRootNode(), "Options", "Exclude");
    if (rule != null) {
      rule_ = new FilterRule(rule);
    }
  }

  //
  // Return true if file matches exclude criteria.
  //
  public boolean exclude(String path, long size, long modified, long created,
    long accessed, int attributes) {

    if (rule_ == null) {
      return false;
    }
    FileInfo fi = new FileInfo(path, modified, created, accessed, size, (short)attributes, null);

    // 0x10 is the directory attribute
    if (rule_.folderList.size() > 0 && (fi.getAttributes() & 0x10) == 0x10) {
      if (Filter.isFolder(rule_, fi, path)) {
        return true;
      }
    }
    if (rule_.fFilterAttrib) {
      if (Filter.isAttributes(rule_, fi)) {
        return true;
      }
    }
    if (rule_.fileList.size() != 0) {
      if (Filter.isFile(rule_, fi, path)) {
        return true;
      }
    }
    if (rule_.nSizeEquation != 0) {
      if (Filter.isSize(rule_, fi)) {
        return true;
      }
    }
    if (rule_.nDateEquation != 0) {
      if (Filter.isDate(rule_, fi)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Cloning is refused so that get stays the only way to reach an instance.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }

}
