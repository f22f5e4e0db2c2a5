package app;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import appGUI.Frame;
import appGUI.Tree;

import builder.BuilderManager;
import builder.TreeBuilder;

/**
 * Starts the main window once for all tests, as main does after the licence check, and helps the
 * tests drive it.
 */
public final class TestSupport {
  private static boolean started_;

  private TestSupport() {
  }

  /** The main window, with the upgrade nag turned off so that no modal dialog blocks the tests. */
  public static synchronized void startWindow() throws Exception {
    if (started_) {
      return;
    }
    App.get().setIsApplet(false);
    App.get().getConfig().setNodeBooleanContent(true, "Nag", "DontShow");
    App.get().getConfig().saveConfig();
    onEdt(() -> DiskFerret.get());
    started_ = true;
  }

  /**
   * After a test: closes the dialogs it left open, waits for the builders it started and clears
   * the search it left, so the next test starts from a quiet window.
   */
  public static void tidy() throws Exception {
    if (!started_) {
      return;
    }
    for (int i = 0; i < 100; i++) {
      onEdt(() -> {
        for (Window w : Window.getWindows()) {
          if (w instanceof JDialog && w.isShowing()) {
            w.dispose();
          }
        }
        return null;
      });
      if (BuilderManager.get().builderRunningCount() == 0) {
        break;
      }
      Thread.sleep(100);
    }
    App.get().setSearchFilter(null);
    onEdt(() -> null);
  }

  /** Runs code on the event dispatch thread and returns its result. */
  public static <T> T onEdt(Callable<T> code) throws Exception {
    AtomicReference<T> result = new AtomicReference<T>();
    AtomicReference<Exception> error = new AtomicReference<Exception>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        result.set(code.call());
      } catch (Exception e) {
        error.set(e);
      }
    });
    if (error.get() != null) {
      throw error.get();
    }
    return result.get();
  }

  /**
   * Scans a folder as a user does: goes to it through the address bar's path lookup, then presses
   * the Start button and waits until the scan is complete.
   */
  public static TreeInfo scan(File dir) throws Exception {
    startWindow();
    TreeInfo ti = onEdt(() -> (TreeInfo) Tree.get().expandTo(dir.getPath(), true).getUserObject());
    awaitScan(ti, () -> findByTip(Frame.get().getContainer(), "Scan Selected Folders").doClick());
    return ti;
  }

  /**
   * Waits until no builder runs, then runs an action on the event thread and waits until the
   * scan it starts of this tree is complete.
   */
  public static void awaitScan(TreeInfo ti, Runnable action) throws Exception {
    for (int i = 0; i < 600 && BuilderManager.get().builderRunningCount() > 0; i++) {
      Thread.sleep(100);
    }
    CountDownLatch done = new CountDownLatch(1);
    TreeBuilder.addEventListener(new TreeBuilder.CompleteEventListener() {
      public void eventOccurred(TreeBuilder.CompleteEvent evt) {
        if (((TreeBuilder) evt.getSource()).getTreeInfo() == ti) {
          done.countDown();
        }
      }
    });
    onEdt(() -> {
      action.run();
      return null;
    });
    if (!done.await(60, TimeUnit.SECONDS)) {
      throw new AssertionError("scan did not finish");
    }
    // The builds that the action started alongside end too
    for (int i = 0; i < 600 && BuilderManager.get().builderRunningCount() > 0; i++) {
      Thread.sleep(100);
    }
    onEdt(() -> null);
  }

  /** Every component inside a container, depth first. */
  public static List<java.awt.Component> all(java.awt.Container c) {
    List<java.awt.Component> found = new ArrayList<java.awt.Component>();
    for (java.awt.Component child : c.getComponents()) {
      found.add(child);
      if (child instanceof java.awt.Container) {
        found.addAll(all((java.awt.Container) child));
      }
    }
    return found;
  }

  public static <T> T first(java.awt.Container c, Class<T> type) {
    return nth(c, type, 0);
  }

  public static <T> T nth(java.awt.Container c, Class<T> type, int n) {
    for (java.awt.Component child : all(c)) {
      if (type.isInstance(child) && n-- == 0) {
        return type.cast(child);
      }
    }
    return null;
  }

  /** The n-th button with this text. */
  public static AbstractButton button(java.awt.Container c, String text, int n) {
    for (java.awt.Component child : all(c)) {
      if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()) && n-- == 0) {
        return (AbstractButton) child;
      }
    }
    return null;
  }

  public static AbstractButton find(java.awt.Container c, String text) {
    return button(c, text, 0);
  }

  public static AbstractButton findByTip(java.awt.Container c, String tip) {
    for (java.awt.Component child : all(c)) {
      if (child instanceof AbstractButton && tip.equals(((AbstractButton) child).getToolTipText())) {
        return (AbstractButton) child;
      }
    }
    return null;
  }

  /** On the event thread: deletes a folder through the tree's context menu, as a right-click and Delete do. */
  public static void deleteFromTree(javax.swing.tree.DefaultMutableTreeNode node) {
    Tree tree = Tree.get();
    // Nodes that expandTo added under an already expanded folder show once the tree is redrawn
    tree.updateUI();
    javax.swing.tree.TreePath path = new javax.swing.tree.TreePath(node.getPath());
    tree.scrollPathToVisible(path);
    java.awt.Rectangle r = tree.getPathBounds(path);
    tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
        java.awt.event.InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, false, java.awt.event.MouseEvent.BUTTON3));
    find(((javax.swing.JFrame) Frame.get().getContainer()).getLayeredPane(), "Delete").doClick();
  }

  public static File write(File dir, String name, int size) throws IOException {
    File f = new File(dir, name);
    f.getParentFile().mkdirs();
    byte[] data = new byte[size];
    for (int i = 0; i < size; i++) {
      data[i] = (byte) ('a' + i % 26);
    }
    Files.write(f.toPath(), data);
    return f;
  }

  public static String read(File f) throws IOException {
    return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
  }

  /**
   * Answers the next dialog with this title (any dialog for null) once it shows, as a user would:
   * the action runs on the event thread. The dialog's texts are kept in the returned holder.
   */
  public static AtomicReference<String> whenShown(String title, Consumer<JDialog> action) {
    AtomicReference<String> seen = new AtomicReference<String>();
    // Dialogs already open when the answer is set up are not the ones it answers.
    List<Window> before = new ArrayList<Window>();
    for (Window w : Window.getWindows()) {
      if (w.isShowing()) {
        before.add(w);
      }
    }
    Timer timer = new Timer(100, null);
    int[] ticks = { 0 };
    timer.addActionListener(e -> {
      if (++ticks[0] > 300) {
        timer.stop();
      }
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing() && !before.contains(w)
            && (title == null || title.equals(((JDialog) w).getTitle()))) {
          timer.stop();
          seen.set(texts((JDialog) w));
          try {
            action.accept((JDialog) w);
            if (w.isShowing()) {
              throw new AssertionError("the answer left the dialog open");
            }
          } catch (Throwable t) {
            // A failed answer closes the dialog, so that the test goes on to fail, not hang.
            t.printStackTrace();
            seen.set("failed: " + t);
            w.dispose();
          }
          return;
        }
      }
    });
    timer.start();
    return seen;
  }

  /** Waits until a dialog has been answered. */
  public static void await(AtomicReference<String> answered) throws InterruptedException {
    for (int i = 0; i < 100 && answered.get() == null; i++) {
      Thread.sleep(100);
    }
  }

  /** Presses a button of the next dialog that shows, or closes it when it has no such button. */
  public static AtomicReference<String> answer(String button) {
    return whenShown(null, dlg -> {
      AbstractButton b = find(dlg, button);
      if (b != null) {
        b.doClick();
      } else {
        dlg.dispose();
      }
    });
  }

  private static String texts(java.awt.Container c) {
    StringBuilder sb = new StringBuilder();
    for (java.awt.Component child : all(c)) {
      if (child instanceof javax.swing.JLabel) {
        sb.append(((javax.swing.JLabel) child).getText()).append('\n');
      } else if (child instanceof javax.swing.text.JTextComponent) {
        sb.append(((javax.swing.text.JTextComponent) child).getText()).append('\n');
      }
    }
    return sb.toString();
  }


  /** On the event thread: lets the events queued so far run, as between two clicks of a user. */
  public static void settle() {
    java.awt.SecondaryLoop loop = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
    Timer timer = new Timer(150, e -> loop.exit());
    timer.setRepeats(false);
    timer.start();
    loop.enter();
  }

  /** Types text into a field: it is set, then the key release that listeners check is sent. */
  public static void type(javax.swing.text.JTextComponent field, String text) {
    field.setText(text);
    field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
        java.awt.event.KeyEvent.VK_A, 'a'));
  }


}
