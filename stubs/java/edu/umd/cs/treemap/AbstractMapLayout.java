/*
 * Stand-in for the UMD treemap library's AbstractMapLayout, which no registry serves: a layout
 * gives every item of a list a rectangle inside the bounds, its area in proportion to its size.
 */
package edu.umd.cs.treemap;

import java.util.List;

public abstract class AbstractMapLayout {
  public abstract void layout(List<? extends MapItem> items, Rect bounds);

  /** The weight of an item; NaN and values at or below zero count as nothing. */
  static double weight(MapItem item) {
    return item.size > 0 ? item.size : 0;
  }

  static double total(List<? extends MapItem> items) {
    double total = 0;
    for (MapItem item : items) {
      total += weight(item);
    }
    return total;
  }
}
