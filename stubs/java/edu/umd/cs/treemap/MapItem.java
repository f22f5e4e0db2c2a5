/*
 * Stand-in for the UMD treemap library's MapItem, which no registry serves: an item with a
 * weight and the rectangle a layout gives it.
 */
package edu.umd.cs.treemap;

public class MapItem {
  public double size;
  private Rect bounds = new Rect(0, 0, 0, 0);

  public Rect getBounds() {
    return bounds;
  }

  public void setBounds(Rect bounds) {
    this.bounds = bounds;
  }

  public void setSize(double size) {
    this.size = size;
  }
}
