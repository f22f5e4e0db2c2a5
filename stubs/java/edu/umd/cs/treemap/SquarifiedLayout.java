/*
 * Stand-in for the UMD treemap library's SquarifiedLayout, which no registry serves: the
 * squarified treemap of Bruls, Huizing and van Wijk. Rows of the largest items are laid along the
 * shorter side while the worst aspect ratio of the row does not grow.
 */
package edu.umd.cs.treemap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SquarifiedLayout extends AbstractMapLayout {
  @Override
  public void layout(List<? extends MapItem> items, Rect bounds) {
    double total = total(items);
    if (total <= 0) {
      for (MapItem item : items) {
        item.setBounds(new Rect(bounds.x, bounds.y, 0, 0));
      }
      return;
    }
    List<MapItem> sorted = new ArrayList<MapItem>(items);
    Collections.sort(sorted, new Comparator<MapItem>() {
      public int compare(MapItem a, MapItem b) {
        return Double.compare(weight(b), weight(a));
      }
    });
    double scale = bounds.w * bounds.h / total;
    Rect free = new Rect(bounds.x, bounds.y, bounds.w, bounds.h);
    int start = 0;
    while (start < sorted.size()) {
      double side = Math.min(free.w, free.h);
      int end = start + 1;
      double sum = weight(sorted.get(start)) * scale;
      while (end < sorted.size()) {
        double next = sum + weight(sorted.get(end)) * scale;
        if (worst(sorted, start, end + 1, next, side, scale) > worst(sorted, start, end, sum, side, scale)) {
          break;
        }
        sum = next;
        end++;
      }
      free = layoutRow(sorted.subList(start, end), sum, scale, free);
      start = end;
    }
  }

  /** The largest aspect ratio in the row of items from start to end. */
  private static double worst(List<MapItem> items, int start, int end, double sum, double side, double scale) {
    double max = weight(items.get(start)) * scale;
    double min = weight(items.get(end - 1)) * scale;
    if (sum <= 0 || min <= 0) {
      return Double.MAX_VALUE;
    }
    double s2 = side * side;
    return Math.max(s2 * max / (sum * sum), sum * sum / (s2 * min));
  }

  /** Lays the row as a strip along the shorter side and returns the space left. */
  private static Rect layoutRow(List<MapItem> row, double sum, double scale, Rect free) {
    if (free.w >= free.h) {
      double thickness = free.h > 0 ? sum / free.h : 0;
      double y = free.y;
      for (MapItem item : row) {
        double h = sum > 0 ? free.h * weight(item) * scale / sum : 0;
        item.setBounds(new Rect(free.x, y, thickness, h));
        y += h;
      }
      return new Rect(free.x + thickness, free.y, Math.max(0, free.w - thickness), free.h);
    }
    double thickness = free.w > 0 ? sum / free.w : 0;
    double x = free.x;
    for (MapItem item : row) {
      double w = sum > 0 ? free.w * weight(item) * scale / sum : 0;
      item.setBounds(new Rect(x, free.y, w, thickness));
      x += w;
    }
    return new Rect(free.x, free.y + thickness, free.w, Math.max(0, free.h - thickness));
  }
}
