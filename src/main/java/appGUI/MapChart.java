/*
 * Draws a treemap of the current ChartInfo, hit-tests the pointer against it, and prints it. paint
 * rebuilds a cached image through the recursive paintMap when there is no cache or the panel size
 * has changed, then draws the cached image plus a yellow highlight and a tooltip for the hovered
 * cell. paintMap's layout writes a bounds value into each ChartData, and the mouse handlers later
 * read those bounds to find the directory and deepest item under the pointer. Clicks on the found
 * item open a context menu, fire a ChartClickEvent for a directory, or open a file on
 * double-click.
 */
package appGUI;

import app.App;
import app.TreeInfo;

import chart.ChartClickEvent;
import chart.ChartData;
import chart.ChartInfo;

import edu.umd.cs.treemap.AbstractMapLayout;
import edu.umd.cs.treemap.Rect;
import edu.umd.cs.treemap.SliceLayout;
import edu.umd.cs.treemap.SquarifiedLayout;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.tree.DefaultMutableTreeNode;

import util.AppPrintable;

/**
 * This is the treemap panel.
 */
public class MapChart extends JPanel implements Printable, AppPrintable {

  /**
   * Deepest ChartData under the pointer, found by getFileUnderMouse; null when nothing is hit.
   */
  private ChartData itemUnderMouse_;

  /**
   * Top-level entry of ci_'s map data that contains the pointer.
   */
  private ChartData dirUnderMouse_;

  private Rectangle sz_;

  private Cursor normalCursor_ = new Cursor(Cursor.DEFAULT_CURSOR);

  private Cursor handCursor_ = new Cursor(Cursor.HAND_CURSOR);

  /**
   * Last pointer position; null after the pointer leaves, which turns off the hover drawing in
   * paint.
   */
  private Point2D pnt_;

  private String label_;

  private ChartInfo ci_;

  private AbstractMapLayout layout_;

  /**
   * Cached rendering of the whole map; setting it to null forces paint to rebuild it.
   */
  private BufferedImage image_;

  /**
   * Maximum nesting depth drawn and hit-tested; 0 means no limit.
   */
  private int depth_ = 0;

  /**
   * True while paint builds image_, when bounds are being rewritten, so hit tests are skipped.
   */
  private boolean fBuildInProgress_ = false;

  /**
   * Outer instance handed to ContextMenu from inside MyListener.
   */
  private MapChart mc_ = this;

  /*
   * Click1 data used to filter double click.  
   */
  private ChartData cdClick1_;

  /**
   * Constructor.
   */
  public MapChart() {
    // Double-buffered panel.
    super(true);
    this.setBorder(BorderFactory.createEtchedBorder());

    // One listener serves both click and motion events.
    MyListener myListener = new MyListener();

    this.addMouseListener(myListener);
    this.addMouseMotionListener(myListener);
  }

  /**
   * Set the data to draw the treemap nodes.
   */
  public void setChartInfo(ChartInfo ci) {
    // New data always starts with the squarified layout, replacing any layout chosen earlier
    // through setMapLayout.
    layout_ = (ci == null) ? null : new SquarifiedLayout();
    image_ = null;
    ci_ = ci;
    image_ = null;
    // Hover state points into the old data, so it is dropped.
    itemUnderMouse_ = null;
    dirUnderMouse_ = null;
  }

  /**
   * Set the map layout algorithm.
   */
  public void setMapLayout(AbstractMapLayout layout) {
    // The cached image is cleared here, so the next paint rebuilds it with the new layout.
    layout_ = layout;
    image_ = null;
  }

  /**
   * Show the print dialog and print the treemap.
   */
  public void printComponent() {
    PrinterJob job = PrinterJob.getPrinterJob();
    job.setPrintable(this);

    boolean ok = job.printDialog();
    if (ok) {
      try {
        job.print();
      } catch (PrinterException ex) {
      }
    }
  }

  /**
   * Prints the panel scaled to fit on a single page.
   * 
   * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
   */
  public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {

    // Only page 0 exists; 1 is the value of Printable.NO_SUCH_PAGE.
    if (pageIndex > 0) {
      return 1;
    }
    Graphics2D g2d = (Graphics2D) g;
    g2d.translate(pf.getImageableX(), pf.getImageableY());

    sz_ = new Rectangle(this.getSize());
    // Uniform scale that fits the panel on the page, e.g. an 800x600 panel on a 468x648 area gives
    // min(0.585, 1.08) = 0.585.
    double q = Math.min((pf.getImageableWidth() / sz_.getWidth()),
        (pf.getImageableHeight() / sz_.getHeight()));
    AffineTransform t = AffineTransform.getScaleInstance(q, q);
    AffineTransform at = g2d.getTransform();
    at.concatenate(t);
    g2d.transform(t);

    // Print on a white background.
    Color co = this.getBackground();
    // The background is swapped only for the duration of paintAll and then put back.
    setBackground(Color.white);
    paintAll(g2d);
    setBackground(co);

    return Printable.PAGE_EXISTS;
  }

  public void paintMap(Graphics2D g, ChartInfo ci, Rectangle r, Color c, int depth) {

    FontMetrics fm = g.getFontMetrics();
    ArrayList mapData = ci.getMapData();
    // The layout assigns each entry's bounds inside r; the loop below and the mouse hit tests read
    // them.
    layout_.layout(mapData, new Rect(r.x, r.y, r.width, r.height));

    int len = mapData.size();
    for (int i = 0; i < len; i++) {
      ChartData cd = (ChartData) mapData.get(i);

      // Top-level entries take their own colour; deeper entries inherit the colour passed down
      // from their ancestor.
      if (depth == 1) {
        c = cd.getColor();
      }

      int w = r.width;
      int h = r.height;

      // The w factors cancel, so this rounds the bounds; width and height come from rounded right
      // and bottom edges minus rounded left and top, so neighbours share edges without gaps, e.g.
      // x 10.4 and w 20.3 give x 10 and width 31 - 10 = 21.
      int x = (int) Math.round(w * cd.getBounds().x / w);
      int y = (int) Math.round(h * cd.getBounds().y / h);
      int width = (int) Math.round(w * (cd.getBounds().x + cd.getBounds().w) / w) - x;
      int height = (int) Math.round(h * (cd.getBounds().y + cd.getBounds().h) / h) - y;

      // Tiny cells still get at least one pixel.
      width = Math.max(1, width);
      height = Math.max(1, height);

      DefaultMutableTreeNode node = cd.getNode();
      // Recurse into a directory's own chart while under the depth limit; otherwise draw it as a
      // leaf.
      if (node != null && (depth_ == 0 || depth < depth_)) {
        TreeInfo ti = (TreeInfo) node.getUserObject();
        ChartInfo ciSub = ti.getChartInfoSize();
        Rectangle rectSub = new Rectangle(x, y, width, height);

        paintMap(g, ciSub, rectSub, c, depth + 1);
      } else {
        // Slice layout gets a linear gradient with a centred label; other layouts get a radial
        // gradient with the name at the top left.
        if (layout_ instanceof SliceLayout) {
          GradientPaint foo = new GradientPaint(x, y, c.darker().darker(), width, height, c.brighter());
          g.setPaint(foo);
          g.fillRect(x, y, width, height);

          g.setColor(Color.white);
          int wTxt = fm.stringWidth(cd.getLabel());
          int hTxt = fm.getHeight();
          // Only the label's height is checked against the cell, not its width.
          if (hTxt <= height) {
            int xPos = (int) Math.round(x + width / 2.0 - wTxt / 2.0);
            int yPos = (int) Math.round(y + height / 2.0 + hTxt / 2.0 - fm.getDescent());
            g.drawString(cd.getLabel(), xPos, yPos);
          }
        } else {
          // factor is 1 minus the cell centre's relative height in the parent, e.g. parent y 0 and
          // height 100, cell y 0 and height 20: centre 10, factor 0.9, gradient centre at y 18.
          float factor = 1.0f - (float) (y + height / 2 - r.y) / (float) r.height;
          Point2D center = new Point2D.Float(x + width / 2, y + (float) height * factor);
          float radius = Math.min(width, height);
          // The radius is the cell's longer side.
          radius = Math.max(width, height);

          float[] dist = { 0.0f, 1.0f };
          Color[] colors = { c.brighter(), c.darker().darker().darker().darker().darker().darker() };

          // One-pixel-wide or one-pixel-high cells get a flat colour instead of a gradient.
          if (width > 1 && height > 1) {
            RadialGradientPaint p = new RadialGradientPaint(center, radius, dist, colors);
            g.setPaint(p);
          } else {
            g.setColor(c);
          }
          g.fillRect(x, y, width, height);
          int wTxt = fm.stringWidth(cd.getName());
          int hTxt = fm.getHeight();
          // The name is drawn only if it fits with a 2-pixel margin on each side.
          if (hTxt + 4 <= height && wTxt + 4 <= width) {
            g.setColor(Color.white);
            int xPos = x + 2;
            int yPos = y + 2 + hTxt - fm.getDescent();
            g.drawString(cd.getName(), xPos, yPos);
          }
        }
      }
    }

  }

  /**
   * Paint the graphic.
   * @param g
   */
  public void paint(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    super.paint(g2);

    // Check for chart stuff.
    if (!Tree.get().isChartable()) {
      return;
    }

    if (ci_ == null || ci_.getChartData().size() == 0) {
      return;
    }

    sz_ = new Rectangle(this.getSize());

    // Read on every paint and shared with the mouse hit tests, so both use the same limit.
    depth_ = App.get().getConfig().getNodeIntContent(4, "Options", "Treemap", "Depth");
    FontMetrics fm = g2.getFontMetrics();

    // The cache is rebuilt only when it is missing or the panel has been resized.
    if (image_ == null || sz_.width != image_.getWidth() || sz_.height != image_.getHeight()) {
      fBuildInProgress_ = true;
      Frame.get().getContainer().setCursor(new Cursor(Cursor.WAIT_CURSOR));

      image_ = new BufferedImage(sz_.width, sz_.height, BufferedImage.TYPE_INT_RGB);
      Graphics2D g2Image = image_.createGraphics();
      // Cell labels use this fixed small font; fm above is from the panel graphics and sizes the
      // tooltip.
      g2Image.setFont(new Font("Arial", Font.PLAIN, 9));
      // Gray is only a placeholder, since depth-1 entries replace it with their own colour.
      paintMap(g2Image, ci_, sz_, Color.gray, 1);
      Frame.get().getContainer().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      fBuildInProgress_ = false;
      // The overlay is baked into the cached image on top of the map.
      GuiUtil.paintOverlay(this, g2Image);
    }
    g2.drawImage(image_, 0, 0, this);
    if (pnt_ != null) {
      // Draw selected item rubber band.
      if (itemUnderMouse_ != null) {
        Rect r;

        // An item is only found inside a top-level entry that passed the same bounds test, so
        // dirUnderMouse_ is set whenever itemUnderMouse_ is.
        r = dirUnderMouse_.getBounds();
        // Only directories get the yellow outline; every hovered item gets the 25% translucent
        // fill below.
        if (dirUnderMouse_.getNode() != null) {
          g2.setColor(Color.yellow);
          g2.setStroke(new BasicStroke(2.0f));
          g2.drawRect((int) r.x, (int) r.y, (int) r.w, (int) r.h);
        }
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .25f));
        r = itemUnderMouse_.getBounds();
        g2.setColor(Color.yellow);
        g2.fillRect((int) r.x, (int) r.y, (int) r.w, (int) r.h);
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

        // The tooltip starts 11 px right of and 23 px below the pointer.
        int x = (int) pnt_.getX() + 11;
        int y = (int) pnt_.getY() + 23;

        label_ = itemUnderMouse_.getLabel();
        if (itemUnderMouse_.getNode() != null) {
          DefaultMutableTreeNode node = itemUnderMouse_.getNode();
          TreeInfo ti = (TreeInfo) node.getUserObject();
          // The display name is cut from the end of the path and the label is appended, e.g. path
          // /a/b and display name b give /a/ followed by the label.
          label_ = ti.getPath().substring(0, ti.getPath().length() - ti.getDisplayName().length()) + label_;
        }

        int width = fm.stringWidth(label_);
        int height = fm.getHeight();

        // If the tooltip would overflow, it flips left or up and is clamped at 0, e.g. panel width
        // 400, x 390, text width 50: 390 + 57 > 400, so x = max(0, 390 - 50 - 18) = 322.
        x = (x + width + 7 <= sz_.width) ? x : Math.max(0, x - width - 7 - 11);
        y = (y + height + 7 <= sz_.height) ? y : Math.max(0, y - height - 23 - 7);

        g2.setStroke(new BasicStroke(1.0f));
        g2.setColor(Color.black);
        g2.drawRect(x, y, width + 3, height + 3);
        Color tool_tip_color = new Color(250, 250, 175);
        g2.setColor(tool_tip_color);
        g2.fillRect(x + 1, y + 1, width + 2, height + 2);
        g2.setColor(Color.black);

        g2.drawString(label_, x + 2, y + 2 + height - fm.getDescent());
      }
    }
  }

  class MyListener extends MouseInputAdapter {

    /*
     * Handle mouse click.
     */
    public void mouseClicked(MouseEvent e) {
      // Hit-tests the click position itself rather than relying on the last move.
      getItemUnderMouse(e);
      ChartData cd = itemUnderMouse_;
      if (cd == null) {
        return;
      }

      // A single click records the item; a double click acts only if it hits that same item.
      cdClick1_ = (e.getClickCount() == 1) ? cd : cdClick1_;

      DefaultMutableTreeNode node = cd.getNode();
      // Right-click on a deletable item offers a context menu for its file, or for its directory
      // under the current filter.
      if (SwingUtilities.isRightMouseButton(e)) {
        if (cd.isDeletable()) {
          ArrayList<Object> list = new ArrayList<Object>();
          if (node == null) {
            list.add(cd.getFileInfo());
          } else {
            TreeInfo ti = (TreeInfo) cd.getNode().getUserObject();
            list.add(ti.getDirInfo(App.get().getCurrentFilter()));
          }
          new ContextMenu(mc_, e.getX(), e.getY(), list);
        }
      } else if (cd.isTraversable()) {
        // A left click anywhere inside a top-level directory fires the event with that directory's
        // node.
        if (dirUnderMouse_.getNode() != null) {
          ChartClickEvent.fireEvent(dirUnderMouse_.getNode());
        } else if (e.getClickCount() == 2 && cd == cdClick1_) {
          // Open the file with its associated application.
          try {
            // Hands the file to the Windows shell handler, which opens it with its associated
            // program.
            Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + cd.getFileInfo().getFullName());
          } catch (IOException e1) {
            e1.printStackTrace();
          }
        }
      }
    }

    /*
     * Handle mouse moved out of container event.
     */
    public void mouseExited(MouseEvent e) {
      // Clearing all hover state and repainting removes the highlight and tooltip.
      pnt_ = null;

      dirUnderMouse_ = null;
      itemUnderMouse_ = null;

      e.getComponent().repaint();
    }

    /*
     * Handle mouse moved event.
     */
    public void mouseMoved(MouseEvent e) {

      // Cleared first so that moving onto no cell leaves nothing selected.
      dirUnderMouse_ = null;
      itemUnderMouse_ = null;

      getItemUnderMouse(e);
    }

    private void getDirUnderMouse(Point2D pnt) {
      // Only top-level entries are tested; edges are inclusive, so on a shared edge the later
      // entry wins. If nothing matches, the cursor is left unchanged.
      for (ChartData cd : ci_.getMapData()) {
        if (pnt.getX() >= cd.getBounds().x && pnt.getX() <= cd.getBounds().x + cd.getBounds().w
            && pnt.getY() >= cd.getBounds().y && pnt.getY() <= cd.getBounds().y + cd.getBounds().h) {
          dirUnderMouse_ = cd;
          if (cd.getNode() != null) {
            setCursor(handCursor_);
          } else {
            setCursor(normalCursor_);
          }
        }
      }
    }

    private void getFileUnderMouse(ChartInfo ci, Point2D pnt, int depth) {
      for (ChartData cd : ci.getMapData()) {
        if (pnt.getX() >= cd.getBounds().x && pnt.getX() <= cd.getBounds().x + cd.getBounds().w
            && pnt.getY() >= cd.getBounds().y && pnt.getY() <= cd.getBounds().y + cd.getBounds().h) {
          // Exact negation of paintMap's recursion test, so the hit test stops at the same level
          // the drawing does.
          if (cd.getNode() == null || (depth_ != 0 && depth >= depth_)) {
            itemUnderMouse_ = cd;
            return;
          } else {
            // Set at each level before descending, so the deepest match is what remains.
            itemUnderMouse_ = cd;

            DefaultMutableTreeNode node = cd.getNode();
            TreeInfo ti = (TreeInfo) node.getUserObject();
            ChartInfo ciSub = ti.getChartInfoSize();
            getFileUnderMouse(ciSub, pnt, depth + 1);
          }
        }
      }
    }

    private void getItemUnderMouse(MouseEvent e) {
      // Bounds are meaningless before data is set or while the image is being rebuilt.
      if (ci_ == null || fBuildInProgress_) {
        return;
      }
      // repaint is only queued, so the paint still sees the pnt_ and hits set just below.
      e.getComponent().repaint();
      pnt_ = e.getPoint();
      getDirUnderMouse(pnt_);
      getFileUnderMouse(ci_, pnt_, 1);
    }
  }

}
