/*
 * Stand-in for the UMD treemap library's SliceLayout, which no registry serves: the items in
 * list order as full-width bands stacked from the top.
 */
package edu.umd.cs.treemap;

import java.util.List;

public class SliceLayout extends AbstractMapLayout {
  @Override
  public void layout(List<? extends MapItem> items, Rect bounds) {
    double total = total(items);
    double y = bounds.y;
    for (MapItem item : items) {
      double h = total > 0 ? bounds.h * weight(item) / total : 0;
      item.setBounds(new Rect(bounds.x, y, total > 0 ? bounds.w : 0, h));
      y += h;
    }
  }
}
