package util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Lets only digits and editing keys into a text field whose value is parsed as a number.
 */
public class DigitKeyAdapter extends KeyAdapter {
  @Override
  public void keyTyped(KeyEvent e) {
    char c = e.getKeyChar();
    // Control characters such as backspace and tab still go through; other typed keys are dropped.
    if (!Character.isDigit(c) && !Character.isISOControl(c)) {
      e.consume();
    }
  }
}
