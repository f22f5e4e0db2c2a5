package chart;

import app.App;
import app.DirInfo;
import app.FileInfo;

import appGUI.TabTop;

import java.awt.Color;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * The first files under a folder in the order of a comparator, as many as the Top Files tab
 * shows. Subclasses keep a cut-off in min, max, minDate or maxDate so that most files are passed
 * over without a search.
 */
public abstract class ChartInfoTop extends ChartInfo {
  /**
   * Cut-offs start beyond any real value; subclasses narrow them in setMinimum.
   */
  protected long min = Long.MAX_VALUE;
  protected long max = Long.MIN_VALUE;
  protected long minDate = Long.MAX_VALUE;
  protected long maxDate = Long.MIN_VALUE;

  private final Comparator<Object> comparator_;
  /**
   * A field initializer, so it holds the tab's count before the constructor body runs buildList.
   */
  private final int maxFiles_ = TabTop.maxFiles_;

  protected ChartInfoTop(DirInfo di, Comparator<Object> comparator) {
    comparator_ = comparator;
    // buildChartInfo lays out the slices of the list that buildList leaves.
    buildList(di);
    buildChartInfo();
  }

  /**
   * True when the file cannot enter the full list.
   */
  public abstract boolean isLessThanMinimum(FileInfo fi);

  /**
   * Moves the cut-off for a file that was kept.
   */
  public abstract void setMinimum(FileInfo fi);

  public void setLabel(ChartData cd) {
    cd.setLabel(cd.getName() + " (" + App.FormatSize(cd.getDataSize()) + ")");
  }

  private void buildList(DirInfo di) {
    for (FileInfo fi : di.getFiles()) {
      // Only a full list can turn a file away cheaply; until then every file is searched in.
      if (getChartData().size() >= maxFiles_ && isLessThanMinimum(fi)) {
        continue;
      }
      // A miss returns minus the insertion point minus one, e.g. -3 means insert at 2.
      int i = Collections.binarySearch(getChartData(), fi, comparator_);
      if (i < 0) {
        i = -i - 1;
      }
      // At or past the last kept place the file would be dropped at once anyway.
      if (i >= maxFiles_) {
        continue;
      }
      ChartDataTop cd = new ChartDataTop();
      cd.setFileInfo(fi);
      cd.setName(fi.getName());
      cd.setDataSize(fi.getSize());
      cd.setFileCount(1);
      add(i, cd);
      // Keeps the list at maxFiles_ entries by dropping the one pushed off the end.
      if (getChartData().size() > maxFiles_) {
        getChartData().remove(getChartData().size() - 1);
      }
      // Moves the cut-off only after an insert, never for a skipped file.
      setMinimum(fi);
    }
    // Files of this folder first, then each subfolder in turn, so the list spans the whole tree.
    for (DirInfo sub : di.getDirs()) {
      buildList(sub);
    }
  }

  private void buildChartInfo() {
    Random r = new Random();
    long total = getSize();
    double angle = 0;
    for (ChartData cd : getChartData()) {
      setLabel(cd);
      // Share of the total, e.g. 250 of 1000 gives 0.25 and a 90 degree slice.
      double pct = (double) cd.getDataSize() / total;
      cd.setSize(pct);
      cd.setStartAngle(angle);
      cd.setArcAngle(pct * 360);
      // Each slice starts where the last one ended.
      angle += cd.getArcAngle();
      // Each channel lies in 50..199, so no slice is near black or near white.
      cd.setColor(new Color(r.nextInt(150) + 50, r.nextInt(150) + 50, r.nextInt(150) + 50));
    }
  }
}
