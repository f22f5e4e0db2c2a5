/*
 * Provides one click notification channel for all charts: listeners register through the static
 * addEventListener into a single shared EventListenerList, and fireEvent hands the clicked
 * DefaultMutableTreeNode straight to each registered listener. No ChartClickEvent object reaches
 * listeners; only the node is passed, so callers can fire without creating an event instance.
 */
package chart;

import java.util.EventListener;
import java.util.EventObject;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;

//------------------------------------------------------------------------------------------------------------------------
//       Chart Click Event Class
//------------------------------------------------------------------------------------------------------------------------
public class ChartClickEvent extends EventObject {
  //----------------------------------------------------------------------------------------------------------------------
  //       Constructor
  //----------------------------------------------------------------------------------------------------------------------
  public ChartClickEvent(Object source) {
    super(source);
  }

  //----------------------------------------------------------------------------------------------------------------------
  //       Event listener interface
  //----------------------------------------------------------------------------------------------------------------------
  public interface ChartClickEventListener extends EventListener {
    /**
     * Receives the clicked tree node itself rather than an EventObject.
     */
    public void eventOccurred(DefaultMutableTreeNode event);
  }

  //----------------------------------------------------------------------------------------------------------------------
  //       Event handler
  //----------------------------------------------------------------------------------------------------------------------
  protected static EventListenerList ChartClickListenerList = new EventListenerList();

  /**
   * Registration is static, so every listener goes into the one list shared by all instances and
   * stays there until removed.
   */
  public static void addEventListener(ChartClickEventListener listener) {
    ChartClickListenerList.add(ChartClickEventListener.class, listener);
  }

  /**
   * Removes from that same static list, even though this method is called on an instance.
   */
  public void removeEventListener(ChartClickEventListener listener) {
    ChartClickListenerList.remove(ChartClickEventListener.class, listener);
  }

  public static void fireEvent(DefaultMutableTreeNode defaultMutableTreeNode) {
    Object[] listeners = ChartClickListenerList.getListenerList();
    // EventListenerList keeps entries as alternating class and listener pairs, so the loop steps
    // by two and reads the listener at i + 1 after matching the class at i.
    for (int i = 0; i < listeners.length; i += 2) {
      if (listeners[i] == ChartClickEventListener.class) {
        ((ChartClickEventListener) listeners[i + 1]).eventOccurred(defaultMutableTreeNode);
      }
    }
  }
}
