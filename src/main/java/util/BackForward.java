/*
 * Keeps a static history of tree selections that drives the Back and Forward buttons and menu
 * items. add records each selection and drops any entries ahead of the current one. back and
 * forward reselect a stored path on the tree and set ignore_, so that the next add call is skipped
 * instead of recording the reselected path. last_ counts the entries up to and including the
 * current one, so the current path is ll.get(last_ - 1). refresh, setEnabled and add use frame_
 * directly, so the constructor must run first.
 */
package util;

import appGUI.Frame;
import appGUI.Tree;

import java.util.LinkedList;

import javax.swing.tree.TreePath;

public class BackForward {
  private static LinkedList<TreePath> ll = new LinkedList<TreePath>();

  private static Tree  tree_;
  private static Frame frame_;

  private static boolean ignore_ = false;

  /**
   * One-based position; 0 means the history is empty.
   */
  private static int last_ = 0;

  public BackForward(Frame frame) {
    frame_ = frame;

    frame_.btnBack.setEnabled(false);
    frame_.btnForward.setEnabled(false);
    frame_.menuViewGoToBack.setEnabled(false);
    frame_.menuViewGoToForward.setEnabled(false);
  }

  public static void refresh() {
    frame_.btnBack.setEnabled(false);
    frame_.btnForward.setEnabled(false);
    frame_.menuViewGoToBack.setEnabled(false);
    frame_.menuViewGoToForward.setEnabled(false);
    tree_ = null;
    ll = new LinkedList<TreePath>();
    last_ = 0;
  }

  /**
   * Passing true does more than enable the controls: when an entry lies ahead, it also selects
   * that entry and advances last_, the same step forward takes.
   */
  public void setEnabled(boolean f) {
    if (!f) {
      frame_.btnBack.setEnabled(f);
      frame_.menuViewGoToBack.setEnabled(f);
      frame_.btnForward.setEnabled(f);
      frame_.menuViewGoToForward.setEnabled(f);
    } else {
      if (last_ >= 2) {
        frame_.btnBack.setEnabled(true);
        frame_.menuViewGoToBack.setEnabled(true);
      }

      if (frame_ == null) return;
      if (ll.size() == 0) return;
      if (last_ < 1) return;
      if (last_ >= ll.size()) return;

      ignore_ = true;
      tree_.setSelectionPath(ll.get(last_));

      last_++;

      // The forward controls end up enabled only while an entry is left ahead, as in
      // forward().
      f = last_ < ll.size();
      frame_.btnForward.setEnabled(f);
      frame_.menuViewGoToForward.setEnabled(f);
    }
  }

  public void add(TreePath tp) {
    if (ignore_) { ignore_ = false; return; }

    tree_ = Tree.get();

    // Truncates every entry after the current one; e.g. with A, B, C and last_ 2 (on B), C is
    // removed before the new path is appended.
    for (int n = ll.size() - 1; n >= last_; n--) {
      ll.removeLast();
    }
    ll.add(tp);
    last_ = ll.size();

    frame_.btnForward.setEnabled(false);
    frame_.menuViewGoToForward.setEnabled(false);

    if (last_ >= 2) {
      frame_.btnBack.setEnabled(true);
      frame_.menuViewGoToBack.setEnabled(true);
    }
  }

  public static void back() {
    if (frame_ == null) return;
    if (ll.size() <= 1) return;
    // there must be an entry before the current one
    if (last_ < 2) return;

    ignore_ = true;
    // Because last_ is one-based, the current entry sits at last_ - 1 and the previous one at
    // last_ - 2.
    tree_.setSelectionPath(ll.get(last_ - 2));

    last_--;

    if (last_ == 1) {
      frame_.btnBack.setEnabled(false);
      frame_.menuViewGoToBack.setEnabled(false);
    }
    frame_.btnForward.setEnabled(true);
    frame_.menuViewGoToForward.setEnabled(true);
  }

  public static void forward() {
    if (frame_ == null) return;
    if (ll.size() == 0) return;
    if (last_ < 1) return;
    if (last_ >= ll.size()) return;

    ignore_ = true;
    tree_.setSelectionPath(ll.get(last_));

    last_++;

    if (last_ == ll.size()) {
      frame_.btnForward.setEnabled(false);
      frame_.menuViewGoToForward.setEnabled(false);
    }
    frame_.btnBack.setEnabled(true);
    frame_.menuViewGoToBack.setEnabled(true);
  }
}
