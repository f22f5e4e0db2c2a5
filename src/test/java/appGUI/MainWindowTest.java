/*
 * Drives the main window through JUnit and checks what the free edition offers and refuses. Each
 * test either starts the window or scans a temporary folder through TestSupport. It then clicks
 * menu items, buttons, table rows and tree nodes with doClick or synthetic mouse events inside
 * TestSupport.onEdt, and reads the outcome back from the Tree, Frame, DetailSize and App
 * accessors. Messages the window will show are answered ahead of time with TestSupport.answer,
 * whose reference later holds the text shown. Work that ends after the click returns, such as
 * deleting or opening files, is awaited by polling up to 50 times at 100 ms.
 */
package appGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.App;
import app.DiskFerret;
import app.DirInfo;
import app.TestSupport;
import app.TreeInfo;
import chart.ChartClickEvent;
import util.BackForward;

/** The main window and the jobs every edition has. */
public class MainWindowTest {
  /**
   * Each test ends with TestSupport.tidy, because the window, tree and tables are reached through
   * static get() accessors that every test shares.
   */
  @org.junit.After
  public void tidy() throws Exception {
    TestSupport.tidy();
  }

  /**
   * Gives each test a fresh folder to build and scan files in; JUnit removes it after the test.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Clicks a menu item or button as a user does, answering the message it shows with OK. */
  static String clickAndAnswer(AbstractButton item) throws Exception {
    // The answer is registered before the click so that the message shown during doClick is
    // answered; the returned reference then holds that message's text.
    AtomicReference<String> seen = TestSupport.answer("OK");
    TestSupport.onEdt(() -> {
      item.doClick();
      return null;
    });
    return seen.get();
  }

  /**
   * Like clickAndAnswer, but for items that show no message or whose message the test answers
   * itself.
   */
  static void click(AbstractButton item) throws Exception {
    TestSupport.onEdt(() -> {
      item.doClick();
      return null;
    });
  }

  /**
   * Reads the tree's selected folder on the event thread, where the tree is changed.
   */
  static TreeInfo selected() throws Exception {
    return TestSupport.onEdt(() -> Tree.get().getSelectedTreeInfo());
  }

  @Test
  public void theWindowOpensAsTheFreeEditionWithTreeDrivesAndTabs() throws Exception {
    TestSupport.startWindow();
    assertEquals("DiskFerret Free", DiskFerret.get().getTitle());
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) Tree.get().getModel().getRoot();
    assertEquals("/", ((TreeInfo) root.getUserObject()).getPath());
    assertTrue(root.getChildCount() > 0);
    LocalDrives drives = TestSupport.first(Frame.get().getContainer(), LocalDrives.class);
    assertEquals(1, drives.getRowCount());
    // A click on the drive "/" selects the tree's root, which is that folder
    TestSupport.onEdt(() -> {
      // Selecting /usr first moves the selection off the root, so the assertSame below shows that
      // the click on the drive row moved it back.
      Tree.get().expandTo("/usr", true);
      drives.setRowSelectionInterval(0, 0);
      // A single left click at (5,5) lies inside row 0, the only row.
      drives.dispatchEvent(new java.awt.event.MouseEvent(drives, java.awt.event.MouseEvent.MOUSE_CLICKED,
          System.currentTimeMillis(), 0, 5, 5, 1, false, java.awt.event.MouseEvent.BUTTON1));
      return null;
    });
    assertSame(root, Tree.get().getLastSelectedPathComponent());
    assertEquals(6, Frame.get().chartTabPane.getTabCount());
    // find returns null when no item with that text is on the Help menu.
    assertFalse("no Buy item without a demo licence", TestSupport.find(Frame.get().menuHelp.getPopupMenu(), "Buy...") != null);
    // With no licence installed, activating one is offered and removing one is not.
    assertTrue(Frame.get().menuHelpLicense.isEnabled());
    assertFalse(Frame.get().menuHelpUnLicense.isEnabled());
  }

  @Test
  public void homeAndProJobsAreRefusedInTheFreeEdition() throws Exception {
    TestSupport.startWindow();
    Frame f = Frame.get();
    // Each Home or Pro job answers with a refusal message instead of opening its dialog; contains
    // checks only the part of each message that the test relies on.
    assertTrue(clickAndAnswer(f.menuFileOpen).contains("opening DiskFerret scan files is not available in DiskFerret Free"));
    assertTrue(clickAndAnswer(f.menuFileSave).contains("not available in DiskFerret Free"));
    assertTrue(clickAndAnswer(f.menuFilePrint).contains("not available in DiskFerret Free"));
    assertTrue(clickAndAnswer(f.menuSearch).contains("Search is not available in DiskFerret Free"));
    assertTrue(clickAndAnswer(f.menuScheduledTask).contains("Scheduled tasks are not available"));
    assertTrue(clickAndAnswer(f.menuDiskMonitor).contains("Drive monitors are not available"));
    assertTrue(clickAndAnswer(f.menuServiceManager).contains("Running as a service is not available"));
    assertTrue(clickAndAnswer(f.menuEmailConfig).contains("Sending emails"));

    File scanFile = tmp.newFile("some.dfscan");
    // The private ProcessArgs is reached through reflection so that a scan file can be passed in
    // as a command-line argument would be.
    Method processArgs = DiskFerret.class.getDeclaredMethod("ProcessArgs", String[].class);
    processArgs.setAccessible(true);
    AtomicReference<String> refused = TestSupport.answer("OK");
    // The null receiver works only because ProcessArgs is static, and the cast to Object passes
    // the array as the single String[] argument instead of spreading it as varargs.
    processArgs.invoke(null, (Object) new String[] { scanFile.getPath() });
    assertTrue(refused.get(), refused.get().contains("Saving and opening DiskFerret scan files is not available"));
  }

  @Test
  public void foldersAreVisitedBackForwardAndByChartClicks() throws Exception {
    File root = tmp.newFolder("nav");
    TestSupport.write(root, "one/a.txt", 10);
    TestSupport.write(root, "two/b.txt", 10);
    // link points at two, so following it must land on nav/two rather than on a folder named link.
    Files.createSymbolicLink(new File(root, "link").toPath(), new File(root, "two").toPath());
    TreeInfo scanned = TestSupport.scan(root);

    // Selecting one gives the relative path below a base, so ../two resolves from nav/one to
    // nav/two.
    TestSupport.onEdt(() -> Tree.get().expandTo(new File(root, "one").getPath(), true));
    TestSupport.onEdt(() -> Tree.get().expandTo("../two", true));
    assertEquals("a path relative to the selected folder", new File(root, "two").getPath(), selected().getPath());
    // back returns to one and forward to two, which shows that both visits were recorded in order.
    TestSupport.onEdt(() -> {
      BackForward.back();
      return null;
    });
    assertEquals(new File(root, "one").getPath(), selected().getPath());
    TestSupport.onEdt(() -> {
      BackForward.forward();
      return null;
    });
    assertEquals(new File(root, "two").getPath(), selected().getPath());

    DirInfo one = null;
    // Keeps the last DirInfo named one; one stays null if there is none.
    for (DirInfo di : scanned.getFullDirInfo().getDirs()) {
      one = di.getName().equals("one") ? di : one;
    }
    DefaultMutableTreeNode node = one.getNode();
    TestSupport.onEdt(() -> {
      // A chart click on a folder's node must select that same node in the tree.
      ChartClickEvent.fireEvent(node);
      return null;
    });
    assertSame(node, Tree.get().getLastSelectedPathComponent());

    TestSupport.onEdt(() -> {
      Tree tree = Tree.get();
      // Folders added by other tests' address lookups are laid out afresh.
      tree.updateUI();
      // Expands the scanned root so that its children, link among them, have rows.
      tree.expandPath(new javax.swing.tree.TreePath(scanned.getNode().getPath()));
      for (int row = 0; row < tree.getRowCount(); row++) {
        javax.swing.tree.TreePath path = tree.getPathForRow(row);
        // Matches link only under nav, so a row with the same name elsewhere in the tree is
        // skipped.
        if (path.getLastPathComponent().toString().equals("link")
            && path.getParentPath().getLastPathComponent().toString().equals("nav")) {
          java.awt.Rectangle r = tree.getPathBounds(path);
          // A click count of 2 makes this a double-click, placed 5 pixels inside the row's bounds.
          tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_CLICKED,
              System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 2, false, java.awt.event.MouseEvent.BUTTON1));
        }
      }
      return null;
    });
    assertEquals("a double-click follows the link", new File(root, "two").getPath(), selected().getPath());
    assertEquals("the address bar shows the folder", new File(root, "two").getPath(), AddressBar.cb_.getSelectedItem());
    // Back to a folder already in the list through the tree: Go stays on it
    TestSupport.onEdt(() -> {
      Tree.get().setSelectionPath(new javax.swing.tree.TreePath(node.getPath()));
      return null;
    });
    // Component 2 of the address bar is used as its Go button; after the tree selection the bar
    // shows nav/one, so Go must leave the selection there.
    click((AbstractButton) Frame.get().addressBar.getComponent(2));
    assertEquals("Go goes to the folder the address bar shows", new File(root, "one").getPath(), selected().getPath());

    // Refresh must leave no scan file loaded and leave the tree with a root node.
    click(Frame.get().menuViewRefresh);
    assertNull(App.get().getFile());
    assertEquals(0, ((DefaultMutableTreeNode) Tree.get().getModel().getRoot()).getLevel());
  }

  /**
   * Reads opened.log in the folder that DF_STUB_STATE names; the tests poll it to see which paths
   * and addresses the window asked to open.
   */
  private static String opened() throws Exception {
    return TestSupport.read(new File(System.getenv("DF_STUB_STATE"), "opened.log"));
  }

  @Test
  public void filesHelpAndLogsOpenThroughTheShell() throws Exception {
    File root = tmp.newFolder("open");
    File doc = TestSupport.write(root, "report one.txt", 10);
    TestSupport.scan(root);
    Frame f = Frame.get();
    TestSupport.onEdt(() -> {
      f.chartTabPane.setSelectedComponent(f.tabSize);
      // Toolbar entry 4 is the setting every table test here selects before it reads rows.
      f.tabSize.tabToolBar.setSelected(4);
      return null;
    });
    DetailSize table = TestSupport.first(f.tabSize, DetailSize.class);
    TestSupport.onEdt(() -> {
      for (int row = 0; row < table.getRowCount(); row++) {
        // The file name holds a space, and the log must later contain its full path with that
        // space intact.
        if (table.getValueAt(row, 0).toString().contains("report one")) {
          table.setRowSelectionInterval(row, row);
          java.awt.Rectangle r = table.getCellRect(row, 0, true);
          table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_CLICKED,
              System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 2, false, java.awt.event.MouseEvent.BUTTON1));
        }
      }
      return null;
    });
    click(f.menuHelpFeedback);
    click(f.menuHelpLogDiskFerret);
    // Waits for the log entry, the last of the three requested, for up to 50 polls at 100 ms
    // (about five seconds), then checks all three.
    for (int i = 0; i < 50 && !opened().contains("DiskFerret.log.0"); i++) {
      Thread.sleep(100);
    }
    String log = opened();
    assertTrue(log, log.contains(doc.getPath()));
    assertTrue(log, log.contains("FeedbackAndSuggestions.php?version=2.0"));
    assertTrue(log, log.contains(new File(App.getSettingsDirectory(), "DiskFerret.log.0").getPath()));
  }

  @Test
  public void aFileDeletedFromTheSizeTableGoesToTheTrashAndLeavesTheTree() throws Exception {
    File root = tmp.newFolder("del");
    File gone = TestSupport.write(root, "gone.bin", 100);
    TestSupport.write(root, "kept.bin", 10);
    TestSupport.write(root, "vdir/inner.bin", 1);
    TreeInfo ti = TestSupport.scan(root);
    Frame f = Frame.get();
    DetailSize table = TestSupport.first(f.tabSize, DetailSize.class);
    TestSupport.onEdt(() -> {
      f.chartTabPane.setSelectedComponent(f.tabSize);
      f.tabSize.tabToolBar.setSelected(4);
      for (int row = 0; row < table.getRowCount(); row++) {
        if (table.getValueAt(row, 0).toString().contains("gone.bin")) {
          table.setRowSelectionInterval(row, row);
        }
      }
      // Delete acts on the selected gone.bin row.
      f.tabSize.btnDel.doClick();
      return null;
    });
    // Waits until the scan's list of files drops from two to one, because the deletion updates the
    // tree after doClick returns.
    for (int i = 0; i < 50 && ti.getFullDirInfo().getFiles().size() != 1; i++) {
      Thread.sleep(100);
    }
    assertFalse(gone.exists());
    // The file must land in Trash/files under XDG_DATA_HOME, the freedesktop trash layout.
    assertTrue(new File(System.getenv("XDG_DATA_HOME"), "Trash/files/gone.bin").exists());
    assertEquals(1, ti.getFullDirInfo().getFiles().size());
    assertEquals("kept.bin", ti.getFullDirInfo().getFiles().get(0).getName());
    // Asking the model for the row just past the last gives null rather than an exception.
    assertNull("a row past the list is empty", TestSupport.onEdt(() -> table.getModel().getValueAt(table.getRowCount(), 0)));

    // Delete from the context menu of a folder that is right-clicked, not selected
    TestSupport.onEdt(() -> {
      // vdir is the only folder in the scan, so it is the first.
      TestSupport.deleteFromTree(ti.getFullDirInfo().getDirs().get(0).getNode());
      return null;
    });
    for (int i = 0; i < 50 && new File(root, "vdir").exists(); i++) {
      Thread.sleep(100);
    }
    assertFalse(new File(root, "vdir").exists());
    // Once vdir is gone, only kept.bin is left as a row.
    assertEquals("the folder's row leaves the table", 1, (int) TestSupport.onEdt(() -> table.getRowCount()));
  }

  @Test
  public void aboutShowsTheVersionAndActivationIsRefused() throws Exception {
    TestSupport.startWindow();
    AtomicReference<String> about = TestSupport.answer("OK");
    click(Frame.get().menuHelpAbout);
    // The About message is awaited before its text is read for the version.
    TestSupport.await(about);
    assertTrue(about.get(), about.get().contains("2.0"));

    AtomicReference<String> result = new AtomicReference<String>();
    // The handler is set up before the menu click opens the dialog; it types a key, presses
    // Activate, answers the message that follows and records its text.
    TestSupport.whenShown("License Activation", dlg -> {
      TestSupport.type(TestSupport.first(dlg, javax.swing.JTextField.class), "AAAA-BBBB-CCCC-DDDD");
      AtomicReference<String> message = TestSupport.answer("OK");
      TestSupport.find(dlg, "Activate").doClick();
      result.set(message.get());
    });
    click(Frame.get().menuHelpLicense);
    // The key is refused, and the product name stays the free edition's.
    assertTrue(result.get(), result.get().contains("could not be activated"));
    assertEquals("DiskFerret Free", App.productName());
  }

  @Test
  public void theUpgradeNagShowsUntilItIsTurnedOff() throws Exception {
    TestSupport.startWindow();
    // Turns the nag on for this test only; the finally block turns it off again so that no other
    // test meets it.
    App.get().getConfig().setNodeBooleanContent(false, "Nag", "DontShow");
    try {
      AtomicReference<String> nag = TestSupport.answer("Cancel");
      TestSupport.onEdt(() -> App.get().ValidateLicense(false));
      TestSupport.onEdt(() -> null);
      TestSupport.await(nag);
      assertTrue(nag.get(), nag.get().contains("Upgrade"));
      // Showing the nag stores a time under Nag/Last, which is above the default of 0.
      assertTrue(App.get().getConfig().getNodeLongContent(0, "Nag", "Last") > 0);
    } finally {
      App.get().getConfig().setNodeBooleanContent(true, "Nag", "DontShow");
    }
  }

  @Test
  public void optionsAreSavedByOkAndTheMemoryDisplayAndTableColumnsFollowThem() throws Exception {
    TestSupport.startWindow();
    TestSupport.whenShown("Options", dlg -> {
      // Ticks the box only if it is clear, so a run that starts with it ticked does not turn it
      // off.
      javax.swing.JCheckBox memory = (javax.swing.JCheckBox) TestSupport.find(dlg, "Display Application Memory Usage");
      if (!memory.isSelected()) {
        memory.doClick();
      }
      TestSupport.find(dlg, "OK").doClick();
    });
    click(Frame.get().menuToolsOptions);
    // A new Config reads the saved settings, which shows that OK wrote them out rather than only
    // changing the Config in memory.
    assertTrue(new app.Config().getNodeBooleanContent(false, "Options", "General", "DisplayMemoryUsage"));
    // A column hidden after Options installed its settings is kept by exit's saving step
    boolean hidden = TestSupport.onEdt(() -> {
      DetailSize.get().getColumnExt("Parent").setVisible(false);
      App.get().save();
      // Swapping in a fresh Config and resetting the model makes the table take its columns from
      // what save wrote.
      App.get().setConfig(new app.Config());
      DetailSize.get().resetModel();
      // f is true only if both the saved setting and the rebuilt column say the column is hidden.
      boolean f = !App.get().getConfig().getNodeBooleanContent(true, "UI", "Size", "Table", "Columns", "Parent", "Visible")
          && !DetailSize.get().getColumnExt("Parent").isVisible();
      // Shows the column again and saves, so later tests start with it visible.
      DetailSize.get().getColumnExt("Parent").setVisible(true);
      App.get().save();
      return f;
    });
    assertTrue("the hidden column stays hidden", hidden);
    javax.swing.JLabel[] label = new javax.swing.JLabel[1];
    // Looks for the memory label up to 50 times at 100 ms, because a timer sets its text later;
    // String.valueOf turns a null text into "null" instead of throwing.
    for (int i = 0; i < 50 && label[0] == null; i++) {
      Thread.sleep(100);
      TestSupport.onEdt(() -> {
        for (java.awt.Component c : TestSupport.all(Frame.get().getContainer())) {
          if (c instanceof javax.swing.JLabel && String.valueOf(((javax.swing.JLabel) c).getText()).startsWith(" Memory: ")) {
            label[0] = (javax.swing.JLabel) c;
          }
        }
        return null;
      });
    }
    assertNotNull("the memory timer shows the memory in use", label[0]);
  }

  @Test
  public void theFreeEditionShowsTheTop25FilesAndOpensFoldersFromTheContextMenu() throws Exception {
    File root = tmp.newFolder("menu");
    File doc = TestSupport.write(root, "sub/item.txt", 10);
    TestSupport.scan(new File(root, "sub"));
    Frame f = Frame.get();
    TestSupport.onEdt(() -> {
      f.chartTabPane.setSelectedComponent(f.tabTop);
      f.tabTop.paint(new java.awt.image.BufferedImage(10, 10, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
      return null;
    });
    // The free edition's Top tab holds 25 files.
    assertEquals(25, TabTop.maxFiles_);

    DetailSize table = TestSupport.first(f.tabSize, DetailSize.class);
    TestSupport.onEdt(() -> {
      f.chartTabPane.setSelectedComponent(f.tabSize);
      f.tabSize.tabToolBar.setSelected(4);
      java.awt.Rectangle r = table.getCellRect(0, 0, true);
      // A right click with BUTTON3_DOWN_MASK and popupTrigger set to true opens the row's context
      // menu.
      table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_CLICKED,
          System.currentTimeMillis(), java.awt.event.InputEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true,
          java.awt.event.MouseEvent.BUTTON3));
      return null;
    });
    TestSupport.onEdt(() -> {
      // The popup may sit in a window of its own, so every window is searched for a showing Open
      // Folder item.
      for (java.awt.Window w : java.awt.Window.getWindows()) {
        for (java.awt.Component c : TestSupport.all(w)) {
          if (c instanceof JMenuItem && c.isShowing() && "Open Folder".equals(((JMenuItem) c).getText())) {
            ((JMenuItem) c).doClick();
          }
        }
      }
      return null;
    });
    // Matches the folder path followed by a newline, so a longer path that starts with it does not
    // count.
    for (int i = 0; i < 50 && !opened().contains(doc.getParent() + "\n"); i++) {
      Thread.sleep(100);
    }
    assertTrue(opened(), opened().contains(doc.getParent() + "\n"));
  }

  @Test
  public void stopEndsARunningScanAndPageSetupNeedsAPrintService() throws Exception {
    TestSupport.startWindow();
    // expandTo returns the tree node for /usr, and its TreeInfo is kept to check later whether the
    // scan completed.
    TreeInfo usr = TestSupport.onEdt(() -> (TreeInfo) Tree.get().expandTo("/usr", true).getUserObject());
    TestSupport.onEdt(() -> {
      TestSupport.findByTip(Frame.get().getContainer(), "Scan Selected Folders").doClick();
      return null;
    });
    // Gives the scan 300 ms to start before Stop is pressed.
    Thread.sleep(300);
    TestSupport.onEdt(() -> {
      TestSupport.findByTip(Frame.get().getContainer(), "Stop").doClick();
      return null;
    });
    // Waits up to 10 seconds for every builder to end.
    for (int i = 0; i < 100 && builder.BuilderManager.get().builderRunningCount() > 0; i++) {
      Thread.sleep(100);
    }
    TestSupport.onEdt(() -> null);
    assertFalse("the scan was stopped before it was complete", usr.isTreeComplete());
    assertEquals(0, Tree.get().getSelectionRows()[0]);

    // With no print service, Page Setup shows a message, and that message must arrive.
    AtomicReference<String> setup = TestSupport.answer("OK");
    click(Frame.get().menuFilePageSetup);
    TestSupport.await(setup);
    assertNotNull(setup.get());
  }

  @Test
  public void selectAllHelpAndTheMultipleScansNotice() throws Exception {
    File root = tmp.newFolder("all");
    TestSupport.write(root, "a.txt", 1);
    TestSupport.write(root, "b.txt", 1);
    TestSupport.scan(root);
    Frame f = Frame.get();
    TestSupport.onEdt(() -> {
      f.chartTabPane.setSelectedComponent(f.tabSize);
      f.tabSize.tabToolBar.setSelected(4);
      // Select All on the Size tab selects both file rows.
      f.menuEditSelectAll.doClick();
      return null;
    });
    assertEquals(2, DetailSize.get().getSelectedRowCount());
    TestSupport.onEdt(() -> {
      f.chartTabPane.setSelectedComponent(f.tabTop);
      // With the Top tab on screen, the same menu item selects rows in that tab's table instead.
      f.tabTop.tabToolBar.setSelected(4);
      f.menuEditSelectAll.doClick();
      return null;
    });
    assertEquals("Select All acts on the table on screen", 2, DetailTop.get().getSelectedRowCount());
    assertFalse("duplicate analysis is a Home feature", f.tabDuplicates.btnStart.isEnabled());

    click(f.menuHelpContents);
    // Help Contents hands on the help file, which is awaited like the other opens.
    for (int i = 0; i < 50 && !opened().contains("DiskFerret.chm"); i++) {
      Thread.sleep(100);
    }
    assertTrue(opened(), opened().contains("DiskFerret.chm"));

    TestSupport.onEdt(() -> {
      // The multiple-scans view is painted into an image before it is checked to be disabled.
      Scan.get().paint(new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
      return null;
    });
    assertFalse("the multiple-scans tree is a Home feature", Scan.get().isEnabled());
  }
}
