/*
 * Runs the edition-gated jobs by calling the code just behind each gate: duplicate and owner
 * analysis, saving, reopening and exporting a scan, searching, the drive monitor dialog,
 * installing the service and testing email. Each test scans a temporary folder or at least starts
 * the shared window. It then either starts a builder and waits for its completion, or shows a
 * dialog modally while a whenShown answer, registered beforehand, drives it on the event thread.
 * Option changes are undone by installing a new Config, and tidy runs after every test.
 */
package appGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.App;
import app.DirInfo;
import app.TestSupport;
import app.TreeInfo;
import builder.DuplicateBuilder;
import builder.OwnerBuilder;
import chart.ChartData;
import chart.ChartInfo;

/**
 * The Home and Pro jobs, which the free edition refuses at their gates: here each runs from the
 * code just behind its gate, as the program runs it once the gate has passed.
 */
public class GatedJobsTest {
  /**
   * Closes leftover dialogs and waits for builders, because every test shares one window.
   */
  @org.junit.After
  public void tidy() throws Exception {
    TestSupport.tidy();
  }

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Polls up to 300 times at 100 ms, about 30 seconds, and returns even if the condition never
   * became true, so the following assertions then report it; the empty onEdt lets queued event
   * work finish first.
   */
  private static void waitFor(Callable<Boolean> done) throws Exception {
    for (int i = 0; i < 300 && !done.call(); i++) {
      Thread.sleep(100);
    }
    TestSupport.onEdt(() -> null);
  }

  /** Shows a dialog modally as Frame does, while the handler answers it. */
  private static void show(JDialog dlg) {
    // setVisible on a modal dialog blocks until the dialog closes, so the answer must be
    // registered with whenShown before show is called.
    dlg.setModal(true);
    dlg.setLocationRelativeTo(Frame.get().getContainer());
    dlg.setVisible(true);
  }

  @Test
  public void duplicatesAndOwnersAreFoundInAScannedFolder() throws Exception {
    File root = tmp.newFolder("dups");
    // The sizes are picked so the totals differ: the two 10-byte same.txt copies form the one
    // default group of 20 bytes, the two other.txt files differ in size (30 and 5), lone.txt is
    // empty, and all five files make 55 bytes.
    TestSupport.write(root, "a/same.txt", 10);
    TestSupport.write(root, "b/same.txt", 10);
    TestSupport.write(root, "c/other.txt", 30);
    TestSupport.write(root, "d/other.txt", 5);
    TestSupport.write(root, "e/lone.txt", 0);
    TreeInfo ti = TestSupport.scan(root);

    findDuplicates();
    ChartInfo dups = ti.getChartInfoDuplicates();
    assertEquals(1, dups.getChartData().size());
    assertEquals(20, dups.getChartData().get(0).getDataSize());

    // Matching on the name alone, as Options sets it, finds a same-named file of another size
    findDuplicatesWith("Size", false);
    assertEquals(2, ti.getChartInfoDuplicates().getChartData().size());

    // Every file belongs to the current user, so there is one owner row holding all 55 bytes.
    new OwnerBuilder().buildOwners();
    waitFor(() -> ti.getOwnerFileTreeNode() != null);
    ChartInfo owners = ti.getChartInfoOwner();
    assertEquals(1, owners.getChartData().size());
    ChartData owner = owners.getChartData().get(0);
    assertTrue(owner.getName(), owner.getName().endsWith("\\" + System.getProperty("user.name")));
    assertEquals(55, owner.getDataSize());

    // Folders deleted from the tree leave the rows selected in the duplicate and owner tables
    // whose files are still there
    int[] rows = selectAllAndDeleteFromTree(Frame.get().tabDuplicates, DetailDuplicates.get(), ti, "e");
    assertEquals(rows[0], rows[1]);
    rows = selectAllAndDeleteFromTree(Frame.get().tabOwner, DetailOwner.get(), ti, "d");
    assertEquals("only the rows of the files deleted, lone.txt and d's other.txt, go", rows[0] - 2, rows[1]);
    assertFalse(new File(root, "e").exists() || new File(root, "d").exists());
  }

  /** Shows a tab's table with every row selected, deletes a subfolder from the tree, and counts the rows before and after. */
  private static int[] selectAllAndDeleteFromTree(TabView tab, org.jdesktop.swingx.JXTreeTable table, TreeInfo ti, String folder)
      throws Exception {
    // Runs entirely on the event thread: shows the tab, picks toolbar entry 4, expands and selects
    // every row, deletes the first top-level folder whose name ends with the given text, and
    // returns the row counts from before and after.
    return TestSupport.onEdt(() -> {
      Frame.get().chartTabPane.setSelectedComponent(tab);
      tab.tabToolBar.setSelected(4);
      table.expandAll();
      table.selectAll();
      int before = table.getRowCount();
      for (DirInfo di : ti.getFullDirInfo().getDirs()) {
        if (di.getName().endsWith(folder)) {
          TestSupport.deleteFromTree(di.getNode());
          break;
        }
      }
      return new int[] { before, table.getRowCount() };
    });
  }

  @Test
  public void theChecksumOptionGroupsSameNamedFilesByContent() throws Exception {
    File root = tmp.newFolder("crc");
    // p and r hold AAAA, q and s hold BBBB, so all four share name and size; only with CRC on do
    // they split into two groups of two.
    for (String dir : new String[] { "p", "q", "r", "s" }) {
      File f = new File(root, dir + "/twin.txt");
      f.getParentFile().mkdirs();
      Files.write(f.toPath(), (dir.equals("p") || dir.equals("r") ? "AAAA" : "BBBB").getBytes(StandardCharsets.UTF_8));
    }
    TreeInfo ti = TestSupport.scan(root);
    findDuplicatesWith("CRC", true);
    assertEquals(2, ti.getChartInfoDuplicates().getChartData().size());
  }

  /** Runs the duplicate analysis with one of Options' duplicate criteria set, then puts the settings back. */
  private static void findDuplicatesWith(String criterion, boolean on) throws Exception {
    // Installs a new Config with one duplicate criterion set for the run, and the finally block
    // installs another new Config so the change ends with the call.
    app.Config cfg = new app.Config();
    cfg.setNodeBooleanContent(on, "Options", "Duplicate", criterion);
    App.get().setConfig(cfg);
    try {
      findDuplicates();
    } finally {
      App.get().setConfig(new app.Config());
    }
  }

  /** Runs the duplicate analysis as the Duplicate Files tab's Start button does, and waits for it. */
  private static void findDuplicates() throws Exception {
    java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
    // The listener is added before the build starts so that a fast completion is not missed; it
    // counts down on the completion of any duplicate build.
    DuplicateBuilder.addEventListener(new DuplicateBuilder.CompleteEventListener() {
      public void eventOccurred(DuplicateBuilder.CompleteEvent evt) {
        done.countDown();
      }
    });
    new DuplicateBuilder().buildDuplicates();
    assertTrue(done.await(60, java.util.concurrent.TimeUnit.SECONDS));
    // Lets the event-thread updates queued by the build run before the caller reads the charts.
    TestSupport.onEdt(() -> null);
  }

  /** Answers the save dialog with a file, in the file type whose description has this word. */
  private static void choose(File file, String type) {
    // Answers the next dialog of any title; the last file type whose lower-cased description
    // contains the word is chosen, then approveSelection closes the chooser with the file.
    TestSupport.whenShown(null, dlg -> {
      JFileChooser fc = TestSupport.first(dlg, JFileChooser.class);
      for (javax.swing.filechooser.FileFilter f : fc.getChoosableFileFilters()) {
        if (f.getDescription().toLowerCase().contains(type)) {
          fc.setFileFilter(f);
        }
      }
      fc.setSelectedFile(file);
      fc.approveSelection();
    });
  }

  @Test
  public void aScanIsSavedOpenedAgainAndExportedAsAWorkbook() throws Exception {
    File root = tmp.newFolder("saved");
    // 123 + 7 = 130 bytes, the total checked again after the scan is reopened.
    TestSupport.write(root, "x/keep.dat", 123);
    TestSupport.write(root, "top.dat", 7);
    TreeInfo ti = TestSupport.scan(root);

    // In folders with a dot in their names, the extension still follows the chosen type
    File scans = tmp.newFolder("my.scans");
    // The name has no extension and the folder's name has a dot, so the file must get .dfscan from
    // the chosen type and not from the folder name.
    choose(new File(scans, "my scan"), "dfscan");
    // new FileSave(true) opens the save chooser that choose answers.
    TestSupport.onEdt(() -> new FileSave(true));
    File saved = new File(scans, "my scan.dfscan");
    assertTrue(saved.exists());
    assertEquals(saved, App.get().getFile());

    File book = new File(tmp.newFolder("my.exports"), "book.xml");
    // Exporting as a workbook must leave App's current file at the scan file, as checked below.
    choose(new File(book.getParentFile(), "book"), "excel");
    TestSupport.onEdt(() -> new FileSave(true));
    String xml = TestSupport.read(book);
    assertEquals("a well-formed workbook", "Workbook",
        javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(book).getDocumentElement().getNodeName());
    assertTrue(xml.contains("keep.dat"));
    assertEquals("a plain Save still writes the scan file", saved, App.get().getFile());

    TestSupport.onEdt(() -> {
      Frame.get().menuViewRefresh.doClick();
      return null;
    });
    // FileOpen loads the saved scan after Refresh, and waitFor polls until App reports a file
    // again.
    TestSupport.onEdt(() -> new FileOpen(saved.getPath()));
    waitFor(() -> App.get().getFile() != null);
    assertEquals(saved, App.get().getFile());
    // expandTo with false finds the folder's node in the loaded tree, whose total must still be
    // 130 bytes.
    DefaultMutableTreeNode node = TestSupport.onEdt(() -> Tree.get().expandTo(root.getPath(), false));
    TreeInfo loaded = (TreeInfo) node.getUserObject();
    assertEquals(130, loaded.getFullDirInfo().getSize());

    // Open with no scan file held starts the chooser in its own folder
    App.get().setFile(null);
    // answer stores the dialog's texts before it presses Cancel, so a non-null holder shows that
    // the chooser appeared.
    AtomicReference<String> chooser = TestSupport.answer("Cancel");
    TestSupport.onEdt(() -> new FileOpen());
    assertNotNull(chooser.get());
    TestSupport.onEdt(() -> {
      Frame.get().menuViewRefresh.doClick();
      return null;
    });
  }

  @Test
  public void aSearchShowsTheMatchingFilesInEveryTab() throws Exception {
    File root = tmp.newFolder("search");
    // Only logs/app.log, 40 of the 100 bytes, matches *.log.
    TestSupport.write(root, "logs/app.log", 40);
    TestSupport.write(root, "notes.txt", 60);
    TreeInfo ti = TestSupport.scan(root);
    AtomicReference<filter.Filter> search = new AtomicReference<filter.Filter>();
    // Types *.log into whichever of the first two text areas has no tooltip, puts the root into
    // the path field, presses Search and keeps the search filter that App then holds.
    AtomicReference<String> searched = TestSupport.whenShown("Search", dlg -> {
      for (int i = 0; i < 2; i++) {
        JTextArea area = TestSupport.nth(dlg, JTextArea.class, i);
        if (area.getToolTipText() == null) {
          TestSupport.type(area, "*.log");
        }
      }
      TestSupport.type(((SearchDialog) dlg).tfPath, root.getPath());
      TestSupport.find(dlg, "Search").doClick();
      search.set(App.get().getSearchFilter());
    });
    try {
      // Showing the search dialog starts a rebuild of this tree, so it is awaited like a scan.
      TestSupport.awaitScan(ti, () -> show(new SearchDialog()));
      // The search ends by going to its folder, which holds the search aside meanwhile
      waitFor(() -> App.get().getSearchFilter() == search.get());
      // Filtered by the search the tree totals 40 bytes, while the full view still counts 100.
      DirInfo found = ti.getDirInfo(search.get());
      assertEquals(searched.get(), 40, found.getSize());
      assertEquals(100, ti.getFullDirInfo().getSize());

      // A folder deleted from the tree's context menu loses only the files the search shows
      TestSupport.onEdt(() -> {
        // ti.getNode is the scanned root itself; with the search active only the matching file
        // goes, and notes.txt stays.
        TestSupport.deleteFromTree(ti.getNode());
        return null;
      });
      assertFalse(new File(root, "logs/app.log").exists());
      assertTrue(new File(root, "notes.txt").exists());
    } finally {
      App.get().setSearchFilter(null);
      // Turns the toolbar filter combo back on so that later tests can pick filters.
      Frame.get().comboFilter.setEnabled(true);
    }
  }

  @Test
  public void theDriveMonitorsDialogListsThisHostsDrivesAndOkSavesThem() throws Exception {
    TestSupport.startWindow();
    // On the event thread: builds the dialog without showing it, reads each row's private name
    // field by reflection, then presses OK there and in a new schedule task dialog.
    String rows = TestSupport.onEdt(() -> {
      DriveMonitor dlg = new DriveMonitor();
      org.jdesktop.swingx.JXTreeTable table = TestSupport.first(dlg, org.jdesktop.swingx.JXTreeTable.class);
      table.expandAll();
      StringBuilder sb = new StringBuilder();
      for (int row = 0; row < table.getRowCount(); row++) {
        Object value = ((org.jdesktop.swingx.treetable.TreeTableNode) table.getValueAt(row, 0)).getUserObject();
        java.lang.reflect.Field name = value.getClass().getDeclaredField("name");
        name.setAccessible(true);
        sb.append(name.get(value)).append('\n');
      }
      TestSupport.find(dlg, "OK").doClick();
      Schedule.TaskDialog tasks = new Schedule.TaskDialog();
      TestSupport.find(tasks.getContentPane(), "OK").doClick();
      return sb.toString();
    });
    // The rows must include the host's COMPUTERNAME and the root path /.
    assertTrue(rows, rows.contains(util.NativeEnvironment.getEnvVal("COMPUTERNAME")));
    assertTrue(rows, rows.contains("/"));
    // OK saved the monitors, so a later settings dialog, which reads the file, keeps them
    String saved = TestSupport.read(new File(App.getSettingsDirectory(), "Configuration.xml"));
    assertTrue(saved, saved.contains("<DriveMonitors>") && saved.contains("<Path>/</Path>"));
  }

  @Test
  public void theServiceIsInstalledWithTheUsersSignInAndEmailIsTested() throws Exception {
    TestSupport.startWindow();
    File registry = new File(System.getenv("DF_REGISTRY"));
    registry.getParentFile().mkdirs();
    // Appends a tab-separated registry line to the file named by DF_REGISTRY, giving Path as the
    // absolute stubs/bin folder.
    Files.write(registry.toPath(), ("HKLM\\SOFTWARE\\DiskFerret\tPath\t" + new File("stubs/bin").getAbsolutePath() + "\n")
        .getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    File state = new File(System.getenv("DF_STUB_STATE"), "service");
    // The state file is deleted first, so whatever it holds afterwards was written by this
    // install.
    state.delete();

    AtomicReference<String> refused = new AtomicReference<String>();
    AtomicReference<String> installed = new AtomicReference<String>();
    // First tries with another user name and expects a refusal, then restores the login the dialog
    // filled in and expects success; each press brings up a message that is answered with OK and
    // whose texts are kept.
    AtomicReference<String> manager = TestSupport.whenShown("DiskFerret Service Manager", dlg -> {
      JTextField user = TestSupport.nth(dlg, JTextField.class, 1);
      String login = user.getText();
      TestSupport.first(dlg, JPasswordField.class).setText("secret");
      user.setText("somebody-else");
      AtomicReference<String> first = TestSupport.answer("OK");
      TestSupport.find(dlg, "Install and Start").doClick();
      refused.set(first.get());
      user.setText(login);
      AtomicReference<String> second = TestSupport.answer("OK");
      TestSupport.find(dlg, "Install and Start").doClick();
      installed.set(second.get());
    });
    TestSupport.onEdt(() -> {
      show(new ServiceManager());
      return null;
    });
    assertTrue(manager.get() + refused.get(), String.valueOf(refused.get()).contains("failed"));
    assertTrue(installed.get(), installed.get().contains("successfully installed and started"));
    assertEquals("4", TestSupport.read(state).trim());

    AtomicReference<String> sent = new AtomicReference<String>();
    // Sets server and port, checks that the recipient field beside Test lies inside its panel,
    // presses Test and answers its message with OK, then closes with Cancel.
    TestSupport.whenShown("Email Configuration", dlg -> {
      TestSupport.nth(dlg, JTextField.class, 0).setText("smtp.localhost");
      TestSupport.nth(dlg, JTextField.class, 1).setText("25");
      JTextField to = TestSupport.first(TestSupport.find(dlg, "Test").getParent(), JTextField.class);
      assertTrue("the recipient field shows in the dialog", to.getY() + to.getHeight() <= to.getParent().getHeight());
      to.setText("admin@localhost");
      AtomicReference<String> result = TestSupport.answer("OK");
      TestSupport.find(dlg, "Test").doClick();
      sent.set(result.get());
      TestSupport.find(dlg, "Cancel").doClick();
    });
    TestSupport.onEdt(() -> {
      show(new EmailConfig());
      return null;
    });
    assertTrue(sent.get(), sent.get().contains("Email Successfully Sent"));
    // The outbox file in the DF_STUB_STATE folder records the message that was sent.
    String outbox = TestSupport.read(new File(System.getenv("DF_STUB_STATE"), "outbox"));
    assertTrue(outbox, outbox.contains("To: admin@localhost"));
    // Running the gated jobs this way leaves the Pro feature flag off.
    assertFalse(App.isProFeatureEnabled());
  }
}
