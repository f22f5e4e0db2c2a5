/*
 * Builds a chart with one item per child of the directory's owner tree node. It takes the size
 * from the node and the owner name from the node's FileInfo, then sorts by descending size and
 * derives start angles, arcs and treemap sizes.
 */
package chart;

import app.App;
import app.DirInfo;
import app.FileInfo;
import app.OwnerFileTreeNode;

import java.awt.Color;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Random;

public class ChartInfoOwner extends ChartInfo {
  public ChartInfoOwner(DirInfo di) {
    // Build chart data
    Random r = new Random();
    OwnerFileTreeNode nodeOwn = di.getOwnerFileTreeNode();
    double angle = 0;

    for (Enumeration<OwnerFileTreeNode> e = nodeOwn.children(); e.hasMoreElements();) {
      OwnerFileTreeNode node = e.nextElement();
      FileInfo fi = (FileInfo) node.getUserObject();

      ChartData cd = new ChartData();
      // Takes the node's size_ field rather than the FileInfo size; the file count is never set
      // here, so it stays at zero.
      cd.setDataSize(node.size_);
      cd.setFileInfo(fi);
      cd.setName(fi.getOwner());
      cd.setLabel(fi.getOwner() + " (" + App.FormatSize(cd.getDataSize()) + ")");
      Color c = new Color((r.nextInt(150) + 50), (r.nextInt(150) + 50), (r.nextInt(150) + 50));
      cd.setColor(c);
      add(cd);
    }

    // Sort, then calculate start angle and arc angle
    Collections.sort(getChartData(), sizeComparator);
    // Runs after sorting, so start angles accumulate from the largest owner; a share of 0.1 gives
    // a 36 degree arc.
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
