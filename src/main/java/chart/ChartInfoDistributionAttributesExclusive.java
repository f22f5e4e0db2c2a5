/*
 * Builds a chart of data size per single attribute under a directory tree, where a file with
 * several attributes is counted once under each, so item totals can add up to more than the bytes
 * scanned. Files are gathered recursively and items are created by attribute name on first use,
 * then sorted by descending data size before labels, angles, treemap sizes and colours are
 * derived.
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
//       Attributes exclusive chart info.
//------------------------------------------------------------------------------------------------------------------------
public class ChartInfoDistributionAttributesExclusive extends ChartInfo {
  public ChartInfoDistributionAttributesExclusive(DirInfo di) {
    id = "ChartInfoDistributionAttributesExclusive";
    buildDistributionInfo(di);
    Collections.sort(getChartData(), sizeComparator);
    buildChartInfo();
  }

  private void buildChartInfo() {
    Random r = new Random();
    double angle = 0;

    for (ChartData cd : getChartData()) {
      // Start angles accumulate in sorted order, and each arc is the item's share of getSize()
      // times 360; for example, a 25% share gives 90 degrees starting where the previous slice
      // ended.
      cd.setLabel(cd.getName() + " (" + App.FormatSize(cd.getDataSize()) + ")");
      cd.setStartAngle(angle);
      double pct = (double) cd.getDataSize() / getSize();
      cd.setSize(pct);
      cd.setArcAngle(pct * 360);
      angle += cd.getArcAngle();
      // Channels between 50 and 199 keep colours away from pure black and white, and they change
      // on each build.
      Color c = new Color((r.nextInt(150) + 50), (r.nextInt(150) + 50), (r.nextInt(150) + 50));
      cd.setColor(c);
    }
  }

  private void buildDistributionInfo(DirInfo dirInfo) {
    // For each file at this directory.
    for (FileInfo fi : dirInfo.getFiles()) {
      int attributes = fi.getAttributes();
      buildAttributeChartData(fi, attributes);
    }

    // For each sub-directory.
    for (DirInfo di : dirInfo.getDirs()) {
      buildDistributionInfo(di);
    }
  }

  // Counts the file once under every attribute it has set.
  private void buildAttributeChartData(FileInfo fi, int attributes) {

    // Example: attributes 0x21 add the file's size to both "Archive" and "Read Only", while bits
    // not tested here add it nowhere.
    if ((attributes & 0x20) == 0x20) {
      setAttributeChartData(fi, "Archive");
    }
    if ((attributes & 0x800) == 0x800) {
      setAttributeChartData(fi, "Compressed");
    }
    if ((attributes & 0x10) == 0x10) {
      setAttributeChartData(fi, "Directory");
    }
    if ((attributes & 0x4000) == 0x4000) {
      setAttributeChartData(fi, "Encrypted");
    }
    if ((attributes & 0x2) == 0x2) {
      setAttributeChartData(fi, "Hidden");
    }
    if ((attributes & 0x80) == 0x80) {
      setAttributeChartData(fi, "Normal");
    }
    if ((attributes & 0x2000) == 0x2000) {
      setAttributeChartData(fi, "Not Indexed");
    }
    if ((attributes & 0x1000) == 0x1000) {
      setAttributeChartData(fi, "Offline");
    }
    if ((attributes & 0x1) == 0x1) {
      setAttributeChartData(fi, "Read Only");
    }
    if ((attributes & 0x400) == 0x400) {
      setAttributeChartData(fi, "Reparse Point");
    }
    if ((attributes & 0x200) == 0x200) {
      setAttributeChartData(fi, "Sparse File");
    }
    if ((attributes & 0x4) == 0x4) {
      setAttributeChartData(fi, "System");
    }
    if ((attributes & 0x100) == 0x100) {
      setAttributeChartData(fi, "Temporary");
    }
  }

  /**
   * Finds the item by exact name, appending a new one on first use, then adds one file and the
   * file's size to it.
   */
  private void setAttributeChartData(FileInfo fi, String s) {

    ChartData cd = null;

    // Look for this attribute name at chart list.
    for (ChartData chartData : getChartData()) {
      if (s.compareTo(chartData.getName()) == 0) {
        cd = chartData;
        break;
      }
    }

    // Not found ?
    if (cd == null) {
      cd = new ChartData();
      cd.setName(s);
      add(cd);
    }

    cd.setFileCount(cd.getFileCount() + 1);
    cd.setDataSize(cd.getDataSize() + fi.getSize());
  }

  //------------------------------------------------------------------------------------------------------------------------
  static final Comparator<ChartData> sizeComparator = new Comparator<ChartData>() {
    // Descending by data size, with equal sizes compared as 0.
    public int compare(ChartData cd1, ChartData cd2) {
      return (cd1.getDataSize() > cd2.getDataSize() ? -1 : (cd1.getDataSize() == cd2.getDataSize() ? 0 : 1));
    }
  };
}
