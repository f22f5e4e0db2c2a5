package filter;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.w3c.dom.Node;

/**
 * Shows a filter or rule Name element by its text, and the null entry as "None".
 */
@SuppressWarnings("serial")
public class FilterListRenderer extends DefaultListCellRenderer {
  @Override
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
      boolean cellHasFocus) {
    // The base call sets colours, font and border for selection and focus; only the text is
    // replaced.
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    // Anything that is not a Node, the null entry included, reads "None".
    setText(value instanceof Node ? ((Node) value).getTextContent() : "None");
    return this;
  }
}
