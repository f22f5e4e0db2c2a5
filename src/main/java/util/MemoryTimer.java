package util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Refreshes the memory shown in the status bar every few seconds.
 */
public class MemoryTimer extends Timer {
  public MemoryTimer() {
    // Fires every 2000 ms on the event thread; started at once.
    super(2000, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Memory.get().getUsed(0);
      }
    });
    start();
  }
}
