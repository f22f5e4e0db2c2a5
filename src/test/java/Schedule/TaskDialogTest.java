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
  @org.junit.After
  public void tidy() throws Exception {
    TestSupport.tidy();
  }

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void aWeeklyTaskIsSavedAndReadBackWithItsRepeatInterval() throws Exception {
    TestSupport.startWindow();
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
    for (Node n = cfg.getNodeByName(cfg.getRootNode(), "Task").getFirstChild(); n != null; n = n.getNextSibling()) {
      if (name.equals(cfg.getNodeTextContent(n, "Name"))) {
        task = n;
      }
    }
    assertEquals(ScheduleItem.FREQUENCY_WEEKLY, cfg.getNodeIntContent(-1, task, "Frequency"));
    assertEquals(3, cfg.getNodeIntContent(-1, task, "FrequencyInterval"));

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
    App.get().setConfig(new Config());
  }
}
