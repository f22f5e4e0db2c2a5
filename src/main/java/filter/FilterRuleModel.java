package filter;

import app.Config;

import javax.swing.DefaultListModel;

import org.w3c.dom.Node;

/**
 * The rules of a filter element for a list: the Name element of each rule, in the order of the
 * file; empty without a filter.
 */
@SuppressWarnings({ "serial", "rawtypes", "unchecked" })
public class FilterRuleModel extends DefaultListModel {
  public FilterRuleModel(Config cfg, Node nodeFilter) {
    // A null filter leaves the list empty.
    if (nodeFilter != null) {
      for (Node node = nodeFilter.getFirstChild(); node != null; node = node.getNextSibling()) {
        // Same == name match as FilterModel; rules without a Name element are not listed.
        if (node.getNodeName() == "Rule" && cfg.getNodeByName(node, "Name") != null) {
          addElement(cfg.getNodeByName(node, "Name"));
        }
      }
    }
  }
}
