/*
 * Chart item that reports itself deletable and launchable but still not traversable.
 */
package chart;

public class ChartDataTop extends ChartData {
  public boolean isDeletable() {
    return true;
  }

  public boolean isLaunchable() {
    return true;
  }
}
