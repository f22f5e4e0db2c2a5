/*
 * Paints a base icon and then each added overlay at the same origin, in the order added, so later
 * overlays cover earlier ones.
 */
package util;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An icon with other icons painted over it at the same place.
 */
public class OverlayIcon implements Icon {
  private final ImageIcon base_;
  private final ArrayList<ImageIcon> overlays_ = new ArrayList<ImageIcon>();

  public OverlayIcon(ImageIcon base) {
    base_ = base;
  }

  public void add(ImageIcon overlay) {
    overlays_.add(overlay);
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    if (base_ != null) {
      base_.paintIcon(c, g, x, y);
    }
    for (ImageIcon overlay : overlays_) {
      overlay.paintIcon(c, g, x, y);
    }
  }

  /**
   * The size comes from the base alone; with no base it is 0 by 0, though the overlays are still
   * painted.
   */
  public int getIconWidth() {
    return base_ != null ? base_.getIconWidth() : 0;
  }

  public int getIconHeight() {
    return base_ != null ? base_.getIconHeight() : 0;
  }
}
