/*
 * Drives the scheduled task dialog on the Swing event thread and checks both what it writes to the
 * configuration and what it shows. One test saves a weekly task and reads its repeat interval back
 * from the file and from a new dialog; the other deletes a row of a sorted table and checks that
 * the selected task is the one removed.
 */
package Schedule;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;

import app.App;
import app.Config;
import app.TestSupport;

/** Scheduled tasks, run from behind the Pro gate as Frame opens them once it has passed. */
public class TaskDialogTest {
  /**
   * TestSupport.tidy runs after each test, whether it passed or failed.
   */
  @org.junit.After
  public void tidy() throws Exception {
    TestSupport.tidy();
  }

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void aWeeklyTaskIsSavedAndReadBackWithItsRepeatInterval() throws Exception {
    TestSupport.startWindow();
    // The time stamp keeps the name unique, so a task left by an earlier run is not matched below.
    String name = "Weekly " + System.nanoTime();
    TestSupport.onEdt(() -> {
      TaskDialog dlg = new TaskDialog();
      TestSupport.find(dlg.getContentPane(), "Create New").doClick();
      dlg.tfName_.setText(name);
      dlg.tfPaths_.setText(tmp.getRoot().getPath());
      dlg.cmbFrequency_.setSelectedIndex(ScheduleItem.FREQUENCY_WEEKLY);
      dlg.tfRepeat_.setText("3");
      dlg.btnSave_.doClick();
      TestSupport.find(dlg.getContentPane(), "OK").doClick();
      return null;
    });

    Config cfg = new Config();
    Node task = null;
    // Walks the children of the Task element; if the name matched twice, the last match would be
    // kept.
    for (Node n = cfg.getNodeByName(cfg.getRootNode(), "Task").getFirstChild(); n != null; n = n.getNextSibling()) {
      if (name.equals(cfg.getNodeTextContent(n, "Name"))) {
        task = n;
      }
    }
    assertEquals(ScheduleItem.FREQUENCY_WEEKLY, cfg.getNodeIntContent(-1, task, "Frequency"));
    assertEquals(3, cfg.getNodeIntContent(-1, task, "FrequencyInterval"));

    // A second dialog reads the saved task back; selecting its row fills the repeat field.
    String shown = TestSupport.onEdt(() -> {
      TaskDialog dlg = new TaskDialog();
      TaskTable table = TestSupport.first(dlg.getContentPane(), TaskTable.class);
      for (int row = 0; row < table.getRowCount(); row++) {
        if (name.equals(((ScheduleItem) table.getValueAt(row, 0)).getName())) {
          table.setRowSelectionInterval(row, row);
        }
      }
      String repeat = dlg.tfRepeat_.getText();
      dlg.dispose();
      return repeat;
    });
    assertEquals("3", shown);
    // Replaces the application's configuration with a new Config read after the save.
    App.get().setConfig(new Config());
  }

  @Test
  public void deletingATaskInASortedTableRemovesTheSelectedOne() throws Exception {
    TestSupport.startWindow();
    String result = TestSupport.onEdt(() -> {
      TaskDialog dlg = new TaskDialog();
      for (String name : new String[] { "first", "second", "third" }) {
        TestSupport.find(dlg.getContentPane(), "Create New").doClick();
        dlg.tfName_.setText(name);
        dlg.tfPaths_.setText(tmp.getRoot().getPath());
        dlg.btnSave_.doClick();
      }
      // The scheduled tasks' table, which now holds the new ones
      TaskTable table = TestSupport.nth(dlg.getContentPane(), TaskTable.class, 0);
      TaskTable other = TestSupport.nth(dlg.getContentPane(), TaskTable.class, 1);
      // The dialog holds more than one TaskTable, and the one with more rows holds the new tasks.
      table = other != null && other.getRowCount() > table.getRowCount() ? other : table;
      int row = -1;
      // Sorts ascending, then descending if needed, until some view row differs from its model
      // row; with three rows that compare as distinct, at least one of the two orders differs from
      // the order they were added.
      for (int pass = 0; pass < 2 && row == -1; pass++) {
        table.toggleSortOrder(0);
        for (int i = 0; i < table.getRowCount() && row == -1; i++) {
          row = table.convertRowIndexToModel(i) != i ? i : -1;
        }
      }
      java.util.List<Object> before = new java.util.ArrayList<Object>();
      for (int i = 0; i < table.getRowCount(); i++) {
        before.add(table.getValueAt(i, 0));
      }
      table.setRowSelectionInterval(row, row);
      Object selected = table.getValueAt(row, 0);
      TestSupport.find(dlg.getContentPane(), "Delete").doClick();
      java.util.List<Object> after = new java.util.ArrayList<Object>();
      for (int i = 0; i < table.getRowCount(); i++) {
        after.add(table.getValueAt(i, 0));
      }
      dlg.dispose();
      // The rows left after Delete must be the earlier rows less the selected one, so a delete
      // that took the view row as a model index would remove another task and fail here.
      before.remove(selected);
      return before.containsAll(after) && after.containsAll(before) ? "ok" : before + " / " + after;
    });
    assertEquals("ok", result);
    App.get().setConfig(new Config());
  }
}
