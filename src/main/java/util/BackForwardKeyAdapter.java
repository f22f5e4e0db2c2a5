/*
 * Steps the shared selection history back when Backspace is released while the tree is showing.
 */
package util;

import appGUI.Tree;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class BackForwardKeyAdapter extends KeyAdapter {
  @Override
  public void keyReleased(KeyEvent e) {
    if ((e.getKeyCode() == KeyEvent.VK_BACK_SPACE) && Tree.get().isShowing()) {
      BackForward.back();
    }
  }
}
