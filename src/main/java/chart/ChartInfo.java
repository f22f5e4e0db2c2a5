package chart;

import java.util.ArrayList;

/**
 * The data behind one chart: its slices, bars or tiles in drawing order.
 */
public abstract class ChartInfo {
  private final ArrayList<ChartData> list_ = new ArrayList<ChartData>();

  /**
   * Names the kind of chart; the distribution table shows no percentages for the exclusive
   * attribute chart.
   */
  public String id = getClass().getSimpleName();

  /**
   * The stored list itself, which subclasses sort and search in place.
   */
  public ArrayList<ChartData> getChartData() {
    return list_;
  }

  /**
   * The items laid out in the treemap.
   */
  public ArrayList<ChartData> getMapData() {
    return getChartData();
  }

  public ChartData add() {
    return add(new ChartData());
  }

  public ChartData add(ChartData cd) {
    list_.add(cd);
    return cd;
  }

  public void add(int index, ChartData cd) {
    // Inserts at index, moving later items one place on.
    list_.add(index, cd);
  }

  /**
   * The total of the stored items, summed on each call because items grow after they are added.
   */
  public long getSize() {
    long size = 0;
    for (ChartData cd : list_) {
      size += cd.getDataSize();
    }
    return size;
  }

  public long getMaxItemSize() {
    // An empty chart gives 0, and the result is never below 0.
    long max = 0;
    for (ChartData cd : getChartData()) {
      max = Math.max(max, cd.getDataSize());
    }
    return max;
  }
}
