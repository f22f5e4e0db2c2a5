package filter;

import app.Config;

import javax.swing.DefaultComboBoxModel;

import org.w3c.dom.Node;

/**
 * The filters of a configuration for a combo box: the Name element of each filter, in the order
 * of the file, after a null entry for "no filter" when asked for.
 */
@SuppressWarnings({ "serial", "rawtypes", "unchecked" })
public class FilterModel extends DefaultComboBoxModel {
  public FilterModel(Config cfg, boolean fNoneEntry) {
    if (fNoneEntry) {
      // The none entry sits at index 0, before every filter.
      addElement(null);
    }
    Node filters = cfg.getNodeByName(cfg.getRootNode(), "Filters");
    if (filters != null) {
      for (Node node = filters.getFirstChild(); node != null; node = node.getNextSibling()) {
        // The == test holds because element names come back as the same String as the literal, as
        // AppTest asserts; text nodes and filters without a Name are passed over.
        if (node.getNodeName() == "Filter" && cfg.getNodeByName(node, "Name") != null) {
          addElement(cfg.getNodeByName(node, "Name"));
        }
      }
    }
  }
}
