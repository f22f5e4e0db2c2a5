package chart;

/**
 * The files of one extension in the File Types chart.
 */
public class ChartDataType extends ChartData {
  private String ext_;
  private String type_;

  /**
   * The extension with its dot, or "" for files without one.
   */
  public String getExt() {
    return ext_;
  }

  /**
   * Stored as given, with the dot, e.g. ".txt".
   */
  public void setExt(String ext) {
    ext_ = ext;
  }

  public String getType() {
    return type_;
  }

  public void setType(String type) {
    type_ = type;
  }
}
