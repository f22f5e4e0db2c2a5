package chart;

import app.App;
import app.TreeInfo;

/**
 * A slice of the Size chart: a subfolder (its tree node), a file, or the named "Files in folder"
 * slice. Folder and file slices take their name from what they stand for.
 */
public class ChartDataSize extends ChartData {
  @Override
  public boolean isDeletable() {
    return true;
  }

  @Override
  public boolean isTraversable() {
    return true;
  }

  @Override
  public boolean isLaunchable() {
    return true;
  }

  @Override
  public String getName() {
    // A folder's name wins over a file's, and either wins over the stored name.
    if (getNode() != null) {
      return ((TreeInfo) getNode().getUserObject()).getDisplayName();
    }
    if (getFileInfo() != null) {
      return getFileInfo().getName();
    }
    return super.getName();
  }

  @Override
  public String getLabel() {
    if (getNode() == null && getFileInfo() == null) {
      return super.getLabel();
    }
    // Example: a file "a.log" of 1536 bytes gives "a.log (1.5 KB)".
    return getName() + " (" + App.FormatSize(getDataSize()) + ")";
  }
}
