package appGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.App;
import app.DirInfo;
import app.FileInfo;
import app.TestSupport;
import app.TreeInfo;
import builder.CleanerBuilder;
import builder.ZipBuilder;
import fenmeVia.CleanerTree;

/** The cleanup wizard and zipping. */
public class ToolsJobsTest {
  /**
   * Runs after each test so shared state left by one test does not reach the next.
   */
  @org.junit.After
  public void tidy() throws Exception {
    TestSupport.tidy();
  }

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Expands the wizard's location tree down to a folder and ticks it, as a user clicks it. */
  private static void tick(CleanerTree tree, File dir) {
    // Holds each folder from the topmost one under the filesystem root down to dir, in that order.
    // The filesystem root itself is left out, as the loop stops when there is no parent.
    List<File> chain = new ArrayList<File>();
    for (File f = dir; f.getParentFile() != null; f = f.getParentFile()) {
      chain.add(0, f);
    }
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
    for (File f : chain) {
      // Each level is expanded before its children are searched, as a user opens it.
      tree.expandPath(new TreePath(node.getPath()));
      for (int i = 0; i < node.getChildCount(); i++) {
        DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
        // If no child matches, node stays where it is and the assertion below fails.
        if (f.equals(child.getUserObject())) {
          node = child;
          break;
        }
      }
    }
    assertEquals(dir, node.getUserObject());
    tree.addCheckingPath(new TreePath(node.getPath()));
    // Follows the check with the mouse release that ends a user's click.
    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 1, 1, 1, false));
  }

  @Test
  public void theWizardListsTheTemporaryFilesOfAChosenLocationAndClearsTheChosenHistories() throws Exception {
    TestSupport.startWindow();
    File loc = tmp.newFolder("location");
    TestSupport.write(loc, "a.tmp", 5);
    TestSupport.write(loc, "sub/b.bak", 7);
    TestSupport.write(loc, "c.txt", 11);
    // Each line is key, value name and data, separated by tabs. Only the chosen IE history should
    // lose url1 and url2; "Other" and the Run history stay.
    File registry = new File(System.getenv("DF_REGISTRY"));
    registry.getParentFile().mkdirs();
    String typed = "HKCU\\Software\\Microsoft\\Internet Explorer\\TypedURLs";
    String runMru = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\RunMRU";
    Files.write(registry.toPath(), (typed + "\turl1\thttp://a\n" + typed + "\turl2\thttp://b\n" + typed + "\tOther\tc\n"
        + runMru + "\ta\tcmd\n" + runMru + "\tMRUList\ta\n").getBytes(StandardCharsets.UTF_8));
    App.get().getConfig().setNodeBooleanContent(true, "FenmeVia", "IEAddressBarHistory");
    App.get().getConfig().setNodeBooleanContent(false, "FenmeVia", "DesktopRunHistory");
    File temp = new File(System.getenv("TEMP"));
    File tempFile = TestSupport.write(temp, "left.tmp", 3);
    // The cache folder holds 4 + 5 = 9 bytes, the size checked at 120.
    TestSupport.write(temp, "cache/a/b", 4);
    TestSupport.write(temp, "cache/c", 5);
    App.get().getConfig().setNodeBooleanContent(true, "FenmeVia", "UserTempDirectory");

    CountDownLatch done = new CountDownLatch(1);
    // Registered before the wizard opens, so completion cannot be missed.
    CleanerBuilder.addEventListener(new CleanerBuilder.CompleteEventListener() {
      public void eventOccurred(CleanerBuilder.CompleteEvent evt) {
        done.countDown();
      }
    });
    // The handler is set up before the menu click that opens the wizard.
    TestSupport.whenShown("Cleanup Wizard", wiz -> {
      TestSupport.settle();
      TestSupport.find(wiz, "Next >").doClick();
      TestSupport.settle();
      tick(TestSupport.first(wiz, CleanerTree.class), loc);
      TestSupport.settle();
      // Five pages lie between the location page and Finish; this count must follow the wizard's
      // pages.
      for (int step = 0; step < 5; step++) {
        TestSupport.find(wiz, "Next >").doClick();
        TestSupport.settle();
      }
      TestSupport.find(wiz, "Finish").doClick();
    });
    TestSupport.onEdt(() -> {
      Frame.get().menuCleanupWizard.doClick();
      return null;
    });
    assertTrue("the wizard finished", done.await(60, TimeUnit.SECONDS));
    // An empty task on the event thread lets work queued by the finish run before the tree is
    // read.
    TestSupport.onEdt(() -> null);

    TreeInfo results = (TreeInfo) ((DefaultMutableTreeNode) Tree.get().getModel().getRoot()).getUserObject();
    assertEquals("Wizard Results", results.getDisplayName());
    List<String> names = new ArrayList<String>();
    for (FileInfo fi : results.getFullDirInfo().getFiles()) {
      names.add(fi.getName());
      // Names are full paths, not bare file names.
      if (fi.getName().equals(new File(temp, "cache").getPath())) {
        assertEquals("a folder of the temp folder is listed with its size", 9, fi.getSize());
      }
    }
    assertTrue(names.toString(), names.contains(tempFile.getPath()));
    assertTrue(names.toString(), names.contains(new File(temp, "cache").getPath()));
    assertTrue(names.toString(), names.contains(new File(loc, "a.tmp").getPath()));
    assertTrue(names.toString(), names.contains(new File(loc, "sub/b.bak").getPath()));
    // Only the .tmp and .bak files of the location are expected.
    assertFalse(names.toString(), names.contains(new File(loc, "c.txt").getPath()));

    String left = TestSupport.read(registry);
    assertFalse(left, left.contains("url1"));
    assertFalse(left, left.contains("url2"));
    assertTrue("other values stay", left.contains("Other"));
    assertTrue("the Run history was not chosen", left.contains("MRUList"));
    TestSupport.onEdt(() -> {
      // Puts back a fresh root so later tests do not see the wizard results.
      Tree.get().setModel(new javax.swing.tree.DefaultTreeModel(Tree.get().buildRootNode()));
      return null;
    });
  }

  private static void set(Object o, String field, Object value) throws Exception {
    // Fields are looked up on ZipBuilder only, so o must be a ZipBuilder.
    Field f = ZipBuilder.class.getDeclaredField(field);
    f.setAccessible(true);
    f.set(o, value);
  }

  /** A zip-move of the selection, as zipFiles sets it up before it starts the builder. */
  private static ZipBuilder zipper(TreeInfo ti, ArrayList<Object> selection, File zip) throws Exception {
    ZipBuilder zb = new ZipBuilder();
    set(zb, "node_", ti.getNode());
    set(zb, "obj_", selection);
    set(zb, "fDel_", true);
    set(zb, "zipName_", zip.getPath());
    zb.start(false);
    return zb;
  }

  /**
   * Zipping is a Home feature: the gate refuses it here, and the builder then runs as it does
   * once the gate and the file chooser have passed.
   */
  @Test
  public void selectedFilesAndFoldersAreZipped() throws Exception {
    File root = tmp.newFolder("tozip");
    TestSupport.write(root, "one.txt", 10);
    TestSupport.write(root, "dir/two.txt", 20);
    TreeInfo ti = TestSupport.scan(root);

    java.util.concurrent.atomic.AtomicReference<String> refused = TestSupport.answer("OK");
    TestSupport.onEdt(() -> {
      // The gate refuses before the empty selection matters.
      new ZipBuilder().zipFiles(ti.getNode(), new ArrayList<Object>(), false);
      return null;
    });
    assertTrue(refused.get(), refused.get().contains("Archiving folders and files is not available"));

    DirInfo di = ti.getFullDirInfo();
    ArrayList<Object> selection = new ArrayList<Object>();
    for (FileInfo fi : di.getFiles()) {
      selection.add(fi);
    }
    selection.addAll(di.getDirs());
    File zip = new File(tmp.getRoot(), "out.zip");
    // The missing parent folder makes the zip fail. fDel_ is still true, so the check below shows
    // the originals are kept.
    ZipBuilder zb = zipper(ti, selection, new File(tmp.getRoot(), "missing/out.zip"));
    // Registered before run, because the failure is reported in a message box.
    java.util.concurrent.atomic.AtomicReference<String> failed = TestSupport.answer("OK");
    zb.run();
    assertTrue(failed.get(), failed.get().contains("out.zip"));
    assertTrue("a failed zip-move keeps the originals", new File(root, "one.txt").exists());

    zb = zipper(ti, selection, zip);
    set(zb, "fDel_", false);
    zb.run();

    List<String> entries = new ArrayList<String>();
    try (ZipFile zf = new ZipFile(zip)) {
      for (ZipEntry e : java.util.Collections.list(zf.entries())) {
        entries.add(e.getName() + "=" + e.getSize());
      }
    }
    java.util.Collections.sort(entries);
    // Entries carry full paths. Sorting puts dir/two.txt (20 bytes) before one.txt (10 bytes).
    assertEquals("[" + new File(root, "dir/two.txt").getPath() + "=20, " + new File(root, "one.txt").getPath() + "=10]",
        entries.toString());
  }
}
