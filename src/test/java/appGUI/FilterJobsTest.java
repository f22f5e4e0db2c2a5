/*
 * Tests the filtering jobs in the one shared main window: each test writes files into a temporary
 * folder and scans it with TestSupport.scan, or builds a Filter straight from a config node. The
 * toolbar test picks a filter in the combo box, and the dialog test nests whenShown answers so
 * that each rule dialog is answered on the event thread while the Filters dialog waits modally.
 * Afterwards the tests check sizes and file names, or read back the saved configuration. Shared
 * settings that a test changes are undone in a finally block or by the test's last steps, and tidy
 * runs after each test.
 */
package appGUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;

import app.App;
import app.Config;
import app.DirInfo;
import app.FileInfo;
import app.TestSupport;
import app.TreeInfo;
import filter.Exclude;
import filter.Filter;

/** Filters chosen in the toolbar, made in the Filters dialog, and exclusions from Options. */
public class FilterJobsTest {
  /**
   * Runs after every test so that dialogs, builders and searches left open do not reach the next
   * test, which uses the same window.
   */
  @org.junit.After
  public void tidy() throws Exception {
    TestSupport.tidy();
  }

  /**
   * Each test gets a new folder, which JUnit deletes afterwards.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Collects the file names of this folder and every subfolder, recursively, and sorts them so the
   * assertions do not depend on scan order; folder names are not added, so a.tmp plus
   * sub/deeper/b.bak gives [a.tmp, b.bak].
   */
  private static List<String> names(DirInfo di) {
    List<String> names = new ArrayList<String>();
    for (FileInfo fi : di.getFiles()) {
      names.add(fi.getName());
    }
    for (DirInfo sub : di.getDirs()) {
      names.addAll(names(sub));
    }
    java.util.Collections.sort(names);
    return names;
  }

  @Test
  public void theToolbarFilterCountsOnlyMatchingFiles() throws Exception {
    // The three files total 130 bytes, and the temporary and backup ones make 10 + 20 = 30; b.bak
    // sits two folders deep so the filter must reach nested files.
    File root = tmp.newFolder("filtered");
    TestSupport.write(root, "a.tmp", 10);
    TestSupport.write(root, "sub/deeper/b.bak", 20);
    TestSupport.write(root, "c.txt", 100);
    TreeInfo ti = TestSupport.scan(root);
    try {
      // Choosing a filter starts a rebuild of the tree, so the choice is made inside awaitScan,
      // which waits for that build; index 0 is skipped because the finally block returns to it as
      // the unfiltered choice.
      TestSupport.awaitScan(ti, () -> {
        javax.swing.JComboBox<?> combo = Frame.get().comboFilter;
        for (int i = 1; i < combo.getItemCount(); i++) {
          if ("Temporary & Backup Files".equals(((Node) combo.getItemAt(i)).getTextContent())) {
            combo.setSelectedIndex(i);
          }
        }
      });
      // The filtered view is looked up by the current filter, while the full view still counts all
      // 130 bytes.
      DirInfo di = ti.getDirInfo(App.get().getCurrentFilter());
      assertEquals(30, di.getSize());
      assertEquals("[a.tmp, b.bak]", names(di).toString());
      assertEquals(130, ti.getFullDirInfo().getSize());
    } finally {
      // Going back to index 0 also rebuilds, so it is awaited too; after it no filter is active.
      TestSupport.awaitScan(ti, () -> Frame.get().comboFilter.setSelectedIndex(0));
    }
    assertNull(App.get().getFilter());
  }

  /** A filter and two rules made in the dialog, one rule deleted again, and the whole saved by OK. */
  @Test
  public void filtersAndRulesAreCreatedAndDeletedInTheFiltersDialog() throws Exception {
    TestSupport.startWindow();
    // A unique name keeps this filter apart from filters that earlier runs may have left in the
    // shared configuration file.
    String name = "Logs " + System.nanoTime();
    // The answer runs on the event thread once the menu click below opens the Filters dialog; all
    // the nested steps run while that dialog waits modally.
    TestSupport.whenShown("Filters", fd -> {
      // Registered before New... is pressed so that its timer is already polling when the dialog
      // appears; New... index 0 belongs to the filter and index 1 to the rule list.
      TestSupport.whenShown("New Filter", nd -> {
        TestSupport.type(TestSupport.first(nd, JTextField.class), name);
        TestSupport.find(nd, "OK").doClick();
      });
      TestSupport.button(fd, "New...", 0).doClick();
      // Lets the events queued by the closing of the nested dialog run before the next button is
      // pressed.
      TestSupport.settle();
      for (String rule : new String[] { "Log files", "Old logs" }) {
        TestSupport.whenShown("Filter Rule Properties", rd -> {
          TestSupport.type(TestSupport.nth(rd, JTextField.class, 1), rule);
          TestSupport.find(rd, "OK").doClick();
        });
        TestSupport.button(fd, "New...", 1).doClick();
        TestSupport.settle();
      }
      assertEquals("the filter stays selected", name,
          ((Node) TestSupport.first(fd, javax.swing.JComboBox.class).getSelectedItem()).getTextContent());
      JList<?> rules = TestSupport.first(fd, JList.class);
      assertEquals(2, rules.getModel().getSize());
      for (int i = 0; i < rules.getModel().getSize(); i++) {
        if ("Old logs".equals(((Node) rules.getModel().getElementAt(i)).getTextContent())) {
          rules.setSelectedIndex(i);
        }
      }
      // Delete index 1 is the rule list's Delete; index 0 deletes the whole filter, as the last
      // part of the test does.
      TestSupport.button(fd, "Delete", 1).doClick();
      assertEquals(1, rules.getModel().getSize());
      // A new rule closed with Cancel leaves nothing behind
      TestSupport.whenShown("Filter Rule Properties", rd -> TestSupport.find(rd, "Cancel").doClick());
      TestSupport.button(fd, "New...", 1).doClick();
      TestSupport.settle();
      // ... and so does one closed by the window's close button
      TestSupport.whenShown("Filter Rule Properties",
          rd -> rd.dispatchEvent(new java.awt.event.WindowEvent(rd, java.awt.event.WindowEvent.WINDOW_CLOSING)));
      TestSupport.button(fd, "New...", 1).doClick();
      TestSupport.settle();
      // A rule edited under its own name is no duplicate of itself; every attribute is ticked
      // with Check All, then unticked by hand
      rules.setSelectedIndex(0);
      // The rule is renamed to its own name, which must not count as a duplicate; Check All ticks
      // every attribute box and each box is then clicked again, so all end unticked and the saved
      // attributes read "0".
      AtomicReference<String> edited = TestSupport.whenShown("Filter Rule Properties", rd -> {
        TestSupport.type(TestSupport.nth(rd, JTextField.class, 1), "Log files");
        PanelAttribute attributes = TestSupport.first(rd, PanelAttribute.class);
        attributes.cbFilter.doClick();
        TestSupport.find(attributes, "Check All").doClick();
        for (java.awt.Component box : TestSupport.all(attributes)) {
          if (box instanceof javax.swing.JCheckBox && box != attributes.cbFilter) {
            ((javax.swing.JCheckBox) box).doClick();
          }
        }
        assertTrue("OK is enabled", TestSupport.find(rd, "OK").isEnabled());
        TestSupport.find(rd, "OK").doClick();
      });
      TestSupport.button(fd, "Edit...", 1).doClick();
      TestSupport.settle();
      // whenShown records a text beginning "failed" when the answer threw or left the dialog open,
      // so that text becomes the assertion message.
      assertFalse(edited.get(), edited.get().startsWith("failed"));
      TestSupport.find(fd, "OK").doClick();
    });
    // Opening the Filters dialog from the Tools menu sets off the answer above; the click returns
    // once the modal dialog has closed.
    TestSupport.onEdt(() -> {
      Frame.get().menuToolsFilter.doClick();
      return null;
    });

    Config saved = new Config();
    Node logs = null;
    // The new filter is found by its Name among the children of the Filters node.
    for (Node n = saved.getNodeByName(saved.getRootNode(), "Filters").getFirstChild(); n != null; n = n.getNextSibling()) {
      if (name.equals(saved.getNodeTextContent(n, "Name"))) {
        logs = n;
      }
    }
    assertNotNull("the new filter is saved", logs);
    assertEquals("Log files", saved.getNodeTextContent(logs, "Rule", "Name"));
    assertEquals("0", saved.getNodeTextContent(logs, "Rule", "Attributes", "Attributes"));
    // Exactly one Rule child must remain, because one rule was deleted and the two cancelled rules
    // added nothing.
    int rules = 0;
    for (Node n = logs.getFirstChild(); n != null; n = n.getNextSibling()) {
      rules += "Rule".equals(n.getNodeName()) ? 1 : 0;
    }
    assertEquals(1, rules);

    // Deleting the filter itself
    TestSupport.whenShown("Filters", fd -> {
      // Selects the new filter by name so that Delete index 0 removes the filter itself; OK then
      // saves, and the file on disk must no longer hold the name.
      javax.swing.JComboBox<?> combo = TestSupport.first(fd, javax.swing.JComboBox.class);
      for (int i = 0; i < combo.getItemCount(); i++) {
        if (name.equals(((Node) combo.getItemAt(i)).getTextContent())) {
          combo.setSelectedIndex(i);
        }
      }
      TestSupport.button(fd, "Delete", 0).doClick();
      TestSupport.find(fd, "OK").doClick();
    });
    TestSupport.onEdt(() -> {
      Frame.get().menuToolsFilter.doClick();
      return null;
    });
    assertFalse(TestSupport.read(new File(App.getSettingsDirectory(), "Configuration.xml")).contains(name));
  }

  /** A rule's text is found in a file written as UTF-16, which starts with a byte order mark. */
  @Test
  public void aRuleFindsItsTextInAUtf16File() throws Exception {
    File root = tmp.newFolder("texts");
    // getBytes with UTF-16 puts a byte order mark first, and the lines end in CRLF; plain.txt
    // holds only repeated letters, so it never contains the searched word.
    Files.write(new File(root, "wide.txt").toPath(), "first\r\nthe needle\r\n".getBytes(StandardCharsets.UTF_16));
    TestSupport.write(root, "plain.txt", 30);
    TreeInfo ti = TestSupport.scan(root);
    Config cfg = App.get().getConfig();
    // A filter node with one including rule that searches file contents for the text; the node is
    // not appended to the configuration document here.
    Node node = cfg.getConfigDoc().createElement("Filter");
    cfg.setNodeBooleanContent(true, node, "Rule", "Options", "Include");
    cfg.setNodeTextContent("needle", node, "Rule", "Search", "Text");
    Filter filter = new Filter(node);
    // Each file must be accepted exactly when it is wide.txt, and the file name is the assertion
    // message.
    for (FileInfo fi : ti.getFullDirInfo().getFiles()) {
      assertEquals(fi.getName(), fi.getName().equals("wide.txt"), filter.accept(fi));
    }
  }

  /** Options' exclusions by size and by date keep files out of a scan, at every level. */
  @Test
  public void exclusionsBySizeAndDateKeepFilesOutOfAScan() throws Exception {
    File root = tmp.newFolder("excluded");
    // About 400 days back, well before the 100-day cutoff set below.
    long old = System.currentTimeMillis() - 400L * 24 * 60 * 60 * 1000;
    TestSupport.write(root, "small.txt", 10);
    TestSupport.write(root, "large.bin", 5000);
    TestSupport.write(root, "old.txt", 10).setLastModified(old);
    TestSupport.write(root, "a/b/deep-large.bin", 6000);
    TestSupport.write(root, "a/b/deep-old.txt", 10).setLastModified(old);
    TestSupport.write(root, "a/b/deep-small.txt", 10);

    // Writes the size and date exclusion criteria into the shared config and reloads them into
    // Exclude before scanning.
    Config cfg = App.get().getConfig();
    cfg.setNodeIntContent(1, "Options", "Exclude", "Size", "Equation");
    cfg.setNodeLongContent(1000, "Options", "Exclude", "Size", "Size1");
    cfg.setNodeIntContent(2, "Options", "Exclude", "Date", "Equation");
    cfg.setNodeIntContent(0, "Options", "Exclude", "Date", "EquationType1");
    cfg.setNodeLongContent(System.currentTimeMillis() - 100L * 24 * 60 * 60 * 1000, "Options", "Exclude", "Date", "Date1");
    Exclude.get().setExcludeCriteriaFromConfig();
    try {
      TreeInfo ti = TestSupport.scan(root);
      // Only the two small, recent files remain, one at the top and one two levels down, so the
      // criteria act at every depth.
      assertEquals("[deep-small.txt, small.txt]", names(ti.getFullDirInfo()).toString());
    } finally {
      // Removes the whole node that holds Exclude, writes the size equation back as 0 and reloads,
      // so later tests scan with these criteria reset.
      cfg.getRootNode().removeChild(cfg.getNodeByName(cfg.getRootNode(), "Options", "Exclude").getParentNode());
      cfg.setNodeIntContent(0, "Options", "Exclude", "Size", "Equation");
      Exclude.get().setExcludeCriteriaFromConfig();
    }
  }
}
