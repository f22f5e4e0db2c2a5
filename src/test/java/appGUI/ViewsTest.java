package appGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.App;
import app.TestSupport;
import app.TreeInfo;
import chart.ChartData;
import edu.umd.cs.treemap.Rect;
import edu.umd.cs.treemap.SliceLayout;

/** The chart views of the data tabs. */
public class ViewsTest {
  @org.junit.After
  public void tidy() throws Exception {
    TestSupport.tidy();
  }

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  static TreeInfo ti;

  @BeforeClass
  public static void scanTree() throws Exception {
    File root = tmp.newFolder("views");
    // Six nested folders under the root give the 7 rings expected when MaxRings is 10.
    TestSupport.write(root, "a/b/c/d/e/f/deep.bin", 5000);
    TestSupport.write(root, "a/one.bin", 3000);
    TestSupport.write(root, "g/two.bin", 1000);
    TestSupport.write(root, "h/three.bin", 700);
    TestSupport.write(root, "top.bin", 300);
    ti = TestSupport.scan(root);
    // Clears chart info built by earlier tests, as each tab does before it builds its charts.
    util.CollectionChartInfo.get().removeAll();
  }

  private static void paint(javax.swing.JComponent c) throws Exception {
    TestSupport.onEdt(() -> {
      // The size is set before painting, because the tiles are laid out in this 400 by 300 area.
      c.setSize(400, 300);
      BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
      c.paint(img.getGraphics());
      return null;
    });
  }

  private static void assertTiles(List<ChartData> items) {
    double area = 0;
    for (int i = 0; i < items.size(); i++) {
      Rect a = items.get(i).getBounds();
      // The 0.01 margins allow for floating-point rounding in the layouts.
      assertTrue(a.x >= -0.01 && a.y >= -0.01 && a.x + a.w <= 400.01 && a.y + a.h <= 300.01);
      area += a.w * a.h;
      for (int j = i + 1; j < items.size(); j++) {
        Rect b = items.get(j).getBounds();
        double w = Math.min(a.x + a.w, b.x + b.w) - Math.max(a.x, b.x);
        double h = Math.min(a.y + a.h, b.y + b.h) - Math.max(a.y, b.y);
        assertFalse("tiles overlap", w > 0.01 && h > 0.01);
      }
    }
    // The tiles must cover 400 × 300 = 120000, within 1.
    assertEquals("the tiles fill the map", 400 * 300, area, 1);
  }

  @Test
  public void treemapTilesFillTheMapWithoutOverlapInBothLayouts() throws Exception {
    MapChart map = new MapChart();
    map.setChartInfo(ti.getChartInfoSize());
    paint(map);
    assertTiles(ti.getChartInfoSize().getMapData());

    map.setChartInfo(ti.getChartInfoDistributionSize());
    map.setMapLayout(new SliceLayout());
    paint(map);
    assertTiles(ti.getChartInfoDistributionSize().getMapData());
  }

  @Test
  public void ringChartDrawsNestedFoldersUpToMaxRings() throws Exception {
    RingChart ring = new RingChart();
    ring.setChartInfo(ti.getChartInfoSize());
    paint(ring);
    assertEquals("the default", 5, ring.getRingCount());
    try {
      App.get().getConfig().setNodeIntContent(2, "Options", "RingChart", "MaxRings");
      paint(ring);
      assertEquals(2, ring.getRingCount());
      App.get().getConfig().setNodeIntContent(10, "Options", "RingChart", "MaxRings");
      paint(ring);
      assertEquals("as deep as the folders go", 7, ring.getRingCount());
    } finally {
      // Restores the default of 5 even when an assertion fails, so later tests see it.
      App.get().getConfig().setNodeIntContent(5, "Options", "RingChart", "MaxRings");
    }
    // The point lies 40 pixels right of the centre of the painted area.
    assertTrue("the mouse finds the ring under it", ring.getSegmentAt(new java.awt.Point(240, 150)) != null);
  }

  @Test
  public void toolbarSwitchesTheCardAndAClosedTabAndTheWindowSizeAreSaved() throws Exception {
    TestSupport.startWindow();
    TabSize tab = Frame.get().tabSize;
    TestSupport.onEdt(() -> {
      tab.tabToolBar.setSelected(1);
      return null;
    });
    assertTrue(tab.barChart.isVisible());
    assertTrue(tab.tabToolBar.btnBar.isSelected());
    TestSupport.onEdt(() -> {
      tab.tabToolBar.setSelected(3);
      return null;
    });
    assertTrue(tab.ringChart.isVisible());
    assertFalse(tab.barChart.isVisible());

    javax.swing.JTabbedPane pane = Frame.get().chartTabPane;
    int owner = pane.indexOfTab("Owner");
    ButtonTabComponent header = (ButtonTabComponent) pane.getTabComponentAt(owner);
    TestSupport.onEdt(() -> {
      TestSupport.find(header, "x").doClick();
      return null;
    });
    assertEquals(-1, pane.indexOfTab("Owner"));
    assertFalse(Frame.get().menuViewOwner.isSelected());
    // Exit's saving step keeps the closed tab and the window's size for the next start
    java.awt.Dimension size = Frame.get().getContainer().getSize();
    TestSupport.onEdt(() -> {
      Frame.get().getContainer().setSize(1000, 700);
      App.get().save();
      return null;
    });
    // A new Config reads what save wrote. Each default is the opposite of the expected value, so a
    // missing key fails.
    app.Config saved = new app.Config();
    assertFalse(saved.getNodeBooleanContent(true, "UI", "Menu", "View", "Owner"));
    assertTrue(saved.getNodeBooleanContent(false, "UI", "Menu", "View", "Size"));
    assertEquals(1000, saved.getNodeIntContent(0, "UI", "Size", "Frame", "X"));
    assertEquals(700, saved.getNodeIntContent(0, "UI", "Size", "Frame", "Y"));
    TestSupport.onEdt(() -> {
      // Reopens the tab and saves the old size, so later tests start as before.
      Frame.get().menuViewOwner.doClick();
      Frame.get().getContainer().setSize(size);
      App.get().save();
      return null;
    });
    assertTrue(pane.indexOfTab("Owner") >= 0);
  }
}
