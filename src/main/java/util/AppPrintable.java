package util;

/**
 * A view that prints itself: the tabs, charts and tables behind File > Print.
 */
public interface AppPrintable {
  /**
   * Prints this view as it is shown.
   */
  public void printComponent();
}
