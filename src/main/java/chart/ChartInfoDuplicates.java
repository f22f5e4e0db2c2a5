/*
 * Builds a chart with one item per duplicate group, taken from the children of the directory's
 * duplicate tree node. Each group's FileInfo supplies the name and the size, and its child count
 * gives the number of copies. Items are sorted by descending total size before start angles, arcs
 * and treemap sizes are computed.
 */
package chart;

import app.DirInfo;
import app.DuplicateFileTreeNode;
import app.FileInfo;

import java.awt.Color;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Random;

//------------------------------------------------------------------------------------------------------------------------
//       Duplicates chart info.
//------------------------------------------------------------------------------------------------------------------------
public class ChartInfoDuplicates extends ChartInfo {
  public ChartInfoDuplicates(DirInfo di) {
    // Build chart data
    Random r = new Random();
    DuplicateFileTreeNode nodeDups = di.getDuplicateFileTreeNode();
    double angle = 0;
    for (Enumeration<DuplicateFileTreeNode> e = nodeDups.children(); e.hasMoreElements();) {
      DuplicateFileTreeNode node = e.nextElement();
      FileInfo fi = (FileInfo) node.getUserObject();

      ChartData cd = new ChartData();
      // A group's total is one file's size times its copies, so a 2 MB file with 3 children counts
      // as 6 MB.
      cd.setDataSize(fi.getSize() * node.getChildCount());
      cd.setFileCount(node.getChildCount());
      cd.setFileInfo(fi);
      cd.setName(fi.getName());
      cd.setLabel(fi.getName() + " (" + node.getChildCount() + " copies)");
      Color c = new Color((r.nextInt(150) + 50), (r.nextInt(150) + 50), (r.nextInt(150) + 50));
      cd.setColor(c);
      add(cd);

    }

    // Sort, then calculate start angle and arc angle
    Collections.sort(getChartData(), sizeComparator);
    // Angles are set after sorting, so slices run from largest to smallest; each arc is the item's
    // share of getSize() times 360.
    for (ChartData cd : getChartData()) {
      cd.setStartAngle(angle);
      double pct = (double) cd.getDataSize() / getSize();
      cd.setSize(pct);
      cd.setArcAngle(pct * 360);
      angle += cd.getArcAngle();
    }
  }

  //------------------------------------------------------------------------------------------------------------------------
  static final Comparator<ChartData> sizeComparator = new Comparator<ChartData>() {
    public int compare(ChartData cd1, ChartData cd2) {
      return (cd1.getDataSize() > cd2.getDataSize() ? -1 : (cd1.getDataSize() == cd2.getDataSize() ? 0 : 1));
    }
  };
}
