package chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.DirInfo;
import app.TestSupport;
import app.TreeInfo;
import appGUI.TabTop;

/** The data behind each tab's charts, built from a scanned folder tree. */
public class ChartInfoTest {
  @org.junit.After
  public void tidy() throws Exception {
    TestSupport.tidy();
  }

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Milliseconds in a day.
   */
  private static final long DAY = 24L * 60 * 60 * 1000;
  static TreeInfo ti;

  @BeforeClass
  public static void scanTree() throws Exception {
    File root = tmp.newFolder("charts");
    long now = System.currentTimeMillis();
    // The ages of 1 hour, 912, 10, 40 and 2 days each fall in a different bucket checked at 559 to
    // 563.
    TestSupport.write(root, "big.bin", 4000).setLastModified(now - DAY / 24);
    TestSupport.write(root, "old.txt", 100).setLastModified(now - 912 * DAY);
    TestSupport.write(root, "docs/a.txt", 2000).setLastModified(now - 10 * DAY);
    TestSupport.write(root, "docs/b.txt", 500).setLastModified(now - 40 * DAY);
    TestSupport.write(root, "pics/c.jpg", 70000).setLastModified(now - 2 * DAY);
    // The only read-only file: 500 bytes under "Read Only", leaving 4 files as "Normal".
    new File(root, "docs/b.txt").setWritable(false);
    // The empty folder gets its own slice: pics, docs, empty and "Files in folder" make the 4
    // slices.
    new File(root, "empty").mkdir();
    ti = TestSupport.scan(root);
    // As each tab does before it builds its charts
    util.CollectionChartInfo.get().removeAll();
  }

  private static List<String> names(ChartInfo ci) {
    List<String> names = new ArrayList<String>();
    for (ChartData cd : ci.getChartData()) {
      names.add(cd.getName());
    }
    return names;
  }

  private static ChartData item(ChartInfo ci, String name) {
    for (ChartData cd : ci.getChartData()) {
      if (cd.getName().equals(name)) {
        return cd;
      }
    }
    throw new AssertionError(name + " not in " + names(ci));
  }

  private static void assertCircle(ChartInfo ci) {
    // Slices must follow one another from 0 degrees and close the full 360.
    double arc = 0;
    for (ChartData cd : ci.getChartData()) {
      assertEquals(arc, cd.getStartAngle(), 0.001);
      arc += cd.getArcAngle();
    }
    assertEquals(360, arc, 0.001);
  }

  @Test
  public void sizeChartHasASliceForEachFolderAndOneForTheFiles() {
    ChartInfo ci = ti.getChartInfoSize();
    assertEquals(4, ci.getChartData().size());
    assertEquals(70000, item(ci, "pics").getDataSize());
    assertEquals(2500, item(ci, "docs").getDataSize());
    // 4000 + 100, the files directly in the root.
    assertEquals(4100, item(ci, "Files in folder").getDataSize());
    assertTrue(item(ci, "docs").getLabel().startsWith("docs ("));
    assertEquals(70000, ci.getMaxItemSize());
    assertCircle(ci);
    // The treemap's file tiles stay out of the pie
    ci.getMapData();
    assertEquals(4, ci.getChartData().size());
    assertCircle(ci);
  }

  @Test
  public void fileTypesGroupByExtension() {
    ChartInfo ci = ti.getChartInfoType();
    // .bin, .txt and .jpg. The .txt group is 100 + 2000 + 500 = 2600 bytes in 3 files.
    assertEquals(3, ci.getChartData().size());
    ChartDataType txt = null;
    for (ChartData cd : ci.getChartData()) {
      if (((ChartDataType) cd).getExt().equals(".txt")) {
        txt = (ChartDataType) cd;
      }
    }
    assertEquals(3, txt.getFileCount());
    assertEquals(2600, txt.getDataSize());
    // 4000 + 100 + 2000 + 500 + 70000 = 76600.
    assertEquals(76600, ci.getSize());
    assertCircle(ci);
  }

  @Test
  public void topListsKeepTheFirstFilesInTheirOrder() {
    int max = TabTop.maxFiles_;
    // maxFiles_ is static, so it is restored in finally for the other tests.
    TabTop.maxFiles_ = 3;
    try {
      DirInfo di = ti.getFullDirInfo();
      // Largest are 70000, 4000 and 2000 bytes; smallest are 100, 500 and 2000. Newest are 1 hour,
      // 2 days and 10 days old; oldest are 912, 40 and 10 days.
      assertEquals("[c.jpg, big.bin, a.txt]", names(new ChartInfoTopLargest(di)).toString());
      assertEquals("[old.txt, b.txt, a.txt]", names(new ChartInfoTopSmallest(di)).toString());
      assertEquals("[big.bin, c.jpg, a.txt]", names(new ChartInfoTopNewest(di)).toString());
      ChartInfo oldest = new ChartInfoTopOldest(di);
      assertEquals("[old.txt, b.txt, a.txt]", names(oldest).toString());
      assertTrue(oldest.getChartData().get(0) instanceof ChartDataTop);
      assertTrue(oldest.getChartData().get(0).getLabelBarRight() != null);
      assertCircle(oldest);
    } finally {
      TabTop.maxFiles_ = max;
    }
  }

  @Test
  public void distributionsCountFilesBySizeDateAndAttributes() {
    ChartInfo bySize = ti.getChartInfoDistributionSize();
    // old.txt and b.txt are under 1 KB. 4000 + 2000 = 6000 fall in 1 to 64 KB, and only c.jpg
    // (70000) is above 64 KB.
    assertEquals(2, item(bySize, "< 1 KB").getFileCount());
    assertEquals(6000, item(bySize, "1 - 64 KB").getDataSize());
    assertEquals(1, item(bySize, "64 KB - 1 MB").getFileCount());
    assertEquals(0, item(bySize, "Over 1 GB").getFileCount());
    assertCircle(bySize);

    ChartInfo byDate = ti.getChartInfoDistributionDate();
    assertEquals(4000, item(byDate, "1 day").getDataSize());
    assertEquals(70000, item(byDate, "2 - 7 days").getDataSize());
    assertEquals(2000, item(byDate, "8 - 30 days").getDataSize());
    assertEquals(500, item(byDate, "31 - 90 days").getDataSize());
    assertEquals(100, item(byDate, "Over 2 years").getDataSize());

    ChartInfo byAttributes = ti.getChartInfoDistributionAttributes();
    assertEquals(500, item(byAttributes, "Read Only").getDataSize());
    assertEquals(4, item(byAttributes, "Normal").getFileCount());
  }
}
