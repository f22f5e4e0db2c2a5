/*
 * Groups every file under a folder, subfolders included, into six size ranges. The constructor
 * creates one slice per range, walks the tree recursively to add each file's count and bytes to
 * its range, and then sets each slice's label, share, angles and a random colour.
 */
package chart;

import app.App;
import app.DirInfo;
import app.FileInfo;

import java.awt.Color;
import java.util.Random;

//------------------------------------------------------------------------------------------------------------------------
//       Size chart info: the files under a folder grouped by their size.
//------------------------------------------------------------------------------------------------------------------------
public class ChartInfoDistributionSize extends ChartInfo {
  private static final long KB = 1024;
  private static final long MB = KB * 1024;
  private static final long GB = MB * 1024;

  /** Lower edges of the ranges, smallest first; a range takes its edge and excludes the next. */
  private static final long[] EDGES = { 0, KB, 64 * KB, MB, 64 * MB, GB };
  private static final String[] NAMES = { "< 1 KB", "1 - 64 KB", "64 KB - 1 MB", "1 - 64 MB", "64 MB - 1 GB", "Over 1 GB" };

  public ChartInfoDistributionSize(DirInfo di) {
    // The slices are added in NAMES order, so slice n covers the range that starts at EDGES[n].
    for (String name : NAMES) {
      ChartData cd = new ChartData();
      cd.setName(name);
      super.add(cd);
    }
    buildDistributionInfo(di);
    buildChartInfo();
  }

  private void buildChartInfo() {
    Random r = new Random();
    double angle = 0;

    for (ChartData cd : getChartData()) {
      cd.setLabel(cd.getName() + " (" + App.FormatSize(cd.getDataSize()) + ")");
      cd.setStartAngle(angle);
      // getSize() sums all six slices. Under an empty folder the total is 0, so every share is
      // 0/0, which is NaN.
      double pct = (double) cd.getDataSize() / getSize();
      cd.setSize(pct);
      cd.setArcAngle(pct * 360);
      angle += cd.getArcAngle();
      // Each colour channel falls between 50 and 199.
      cd.setColor(new Color((r.nextInt(150) + 50), (r.nextInt(150) + 50), (r.nextInt(150) + 50)));
    }
  }

  private void buildDistributionInfo(DirInfo dirInfo) {
    for (FileInfo fi : dirInfo.getFiles()) {
      // The scan runs down from the top edge. A 5000-byte file is below GB, 64 MB, MB and 64 KB
      // but not below KB, so it stops at n = 1, "1 - 64 KB". A negative size ends at n = 0.
      int n = EDGES.length - 1;
      while (n > 0 && fi.getSize() < EDGES[n]) {
        n--;
      }
      ChartData cd = getChartData().get(n);
      cd.setFileCount(cd.getFileCount() + 1);
      cd.setDataSize(cd.getDataSize() + fi.getSize());
    }

    // The recursion is what makes the totals cover the whole tree and not only the folder's own
    // files.
    for (DirInfo di : dirInfo.getDirs()) {
      buildDistributionInfo(di);
    }
  }
}
