package builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.DirInfo;
import app.FileInfo;
import app.TestSupport;
import app.TreeInfo;

public class TreeBuilderTest {
  @org.junit.After
  public void tidy() throws Exception {
    TestSupport.tidy();
  }

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static DirInfo child(DirInfo di, String name) {
    for (DirInfo sub : di.getDirs()) {
      if (sub.getName().equals(name)) {
        return sub;
      }
    }
    return null;
  }

  /** A folder tree with nested folders, odd names, a hidden file and a link, scanned as the address bar does. */
  @Test
  public void scanTotalsEveryLevelAndStopsAtLinks() throws Exception {
    File root = tmp.newFolder("scan");
    TestSupport.write(root, "top.bin", 100);
    TestSupport.write(root, "with space.txt", 20);
    TestSupport.write(root, "ünïcode.txt", 3);
    TestSupport.write(root, ".hidden", 7);
    TestSupport.write(root, "a/b/c/deep.dat", 1000);
    TestSupport.write(root, "a/mid.dat", 50);
    // The link points at a. If it were followed, the total would gain another 1050.
    Files.createSymbolicLink(new File(root, "link").toPath(), new File(root, "a").toPath());

    TreeInfo ti = TestSupport.scan(root);
    DirInfo di = ti.getFullDirInfo();

    // 100 + 20 + 3 + 7 + 1000 + 50 = 1180: the hidden file counts and the link adds nothing.
    assertEquals(1180, di.getSize());
    DirInfo c = child(child(child(di, "a"), "b"), "c");
    assertNotNull("the third level is scanned", c);
    FileInfo deep = c.getFiles().get(0);
    assertEquals("deep.dat", deep.getName());
    assertEquals(new File(root, "a/b/c/deep.dat").getPath(), deep.getFullName());
    assertTrue(new File(deep.getFullName()).exists());

    DirInfo link = child(di, "link");
    assertNotNull(link);
    assertEquals("a link is listed but not followed", 0, link.getSize());
    boolean hidden = false;
    for (FileInfo fi : di.getFiles()) {
      // Bit 0x2 of the attributes is the one checked for the hidden file.
      hidden |= fi.getName().equals(".hidden") && (fi.getAttributes() & 0x2) != 0;
    }
    assertTrue(hidden);
  }
}
