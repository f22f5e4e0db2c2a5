/*
 * Builds a chart of total data size for each distinct attribute combination found under a
 * directory tree. The constructor first groups files recursively under a name holding the numeric
 * attribute value, then rewrites each name into a readable list, sorts by descending data size and
 * finally assigns labels, angles, treemap sizes and colours. Renaming has to come after grouping,
 * because grouping matches items by that numeric name.
 */
package chart;

import app.App;
import app.DirInfo;
import app.FileInfo;

import java.awt.Color;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

//------------------------------------------------------------------------------------------------------------------------
//       Attributes chart info.
//------------------------------------------------------------------------------------------------------------------------
public class ChartInfoDistributionAttributes extends ChartInfo {

  public ChartInfoDistributionAttributes(DirInfo di) {
    buildDistributionInfo(di);
    buildAttributeNames();
    Collections.sort(getChartData(), sizeComparator);
    buildChartInfo();
  }

  // Replaces the numeric attribute key of each item with a readable list of attribute names.
  private void buildAttributeNames() {
    for (ChartData cd : getChartData()) {

      // Example: value 33 (0x20 | 0x1) becomes "Archive, Read Only"; names are joined in the order
      // of these checks, and a value with none of the listed bits ends up with an empty name.
      int attributes = Integer.parseInt(cd.getName());
      cd.setName("");
      if ((attributes & 0x20) == 0x20) {
        setName(cd, "Archive");
      }
      if ((attributes & 0x800) == 0x800) {
        setName(cd, "Compressed");
      }
      if ((attributes & 0x10) == 0x10) {
        setName(cd, "Directory");
      }
      if ((attributes & 0x4000) == 0x4000) {
        setName(cd, "Encrypted");
      }
      if ((attributes & 0x2) == 0x2) {
        setName(cd, "Hidden");
      }
      if ((attributes & 0x80) == 0x80) {
        setName(cd, "Normal");
      }
      if ((attributes & 0x2000) == 0x2000) {
        setName(cd, "Not Indexed");
      }
      if ((attributes & 0x1000) == 0x1000) {
        setName(cd, "Offline");
      }
      if ((attributes & 0x1) == 0x1) {
        setName(cd, "Read Only");
      }
      if ((attributes & 0x400) == 0x400) {
        setName(cd, "Reparse Point");
      }
      if ((attributes & 0x200) == 0x200) {
        setName(cd, "Sparse File");
      }
      if ((attributes & 0x4) == 0x4) {
        setName(cd, "System");
      }
      if ((attributes & 0x100) == 0x100) {
        setName(cd, "Temporary");
      }
    }
  }

  /**
   * Puts a comma separator before every name except the first.
   */
  private void setName(ChartData cd, String attribName) {
    if (cd.getName().length() != 0) {
      cd.setName(cd.getName() + ", ");
    }
    cd.setName(cd.getName() + attribName);
  }

  private void buildChartInfo() {
    Random r = new Random();
    double angle = 0;

    // Runs after sorting, so start angles accumulate from the largest item. Example: data sizes
    // 300 and 100 with getSize() of 400 give arcs of 270 and 90 degrees, starting at 0 and 270.
    for (ChartData cd : getChartData()) {
      cd.setLabel(cd.getName() + " (" + App.FormatSize(cd.getDataSize()) + ")");
      cd.setStartAngle(angle);
      double pct = (double) cd.getDataSize() / getSize();
      cd.setSize(pct);
      cd.setArcAngle(pct * 360);
      angle += cd.getArcAngle();
      // Each channel is drawn from 50 to 199 with an unseeded Random, so colours differ on every
      // build.
      Color c = new Color((r.nextInt(150) + 50), (r.nextInt(150) + 50), (r.nextInt(150) + 50));
      cd.setColor(c);
    }
  }

  private void buildDistributionInfo(DirInfo dirInfo) {
    ChartData cd = null;

    // For each file at this directory.
    for (FileInfo fi : dirInfo.getFiles()) {
      int attributes = fi.getAttributes();
      cd = getAttributeChartData(attributes);
      cd.setDataSize(cd.getDataSize() + fi.getSize());
      cd.setFileCount(cd.getFileCount() + 1);
    }

    // For each sub-directory.
    for (DirInfo di : dirInfo.getDirs()) {
      buildDistributionInfo(di);
    }
  }

  /**
   * Linear search by name; a new item is appended the first time a value appears, so each distinct
   * value gets exactly one item.
   */
  private ChartData getAttributeChartData(int attributes) {

    String s = Integer.toString(attributes);

    for (ChartData cd : getChartData()) {
      if (s.compareTo(cd.getName()) == 0) {
        return cd;
      }
    }

    ChartData chartData = new ChartData();
    chartData.setName(s);
    add(chartData);
    return chartData;
  }

  //------------------------------------------------------------------------------------------------------------------------
  static final Comparator<ChartData> sizeComparator = new Comparator<ChartData>() {
    // Orders larger data sizes first, using comparisons rather than subtraction so large long
    // differences cannot overflow an int result.
    public int compare(ChartData cd1, ChartData cd2) {
      return (cd1.getDataSize() > cd2.getDataSize() ? -1 : (cd1.getDataSize() == cd2.getDataSize() ? 0 : 1));
    }
  };
}
