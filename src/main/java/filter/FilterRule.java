/*
 * Builds one filter rule from an XML rule element, reading each setting through the application's
 * Config helpers with a default when the element is missing. init fills the flags and numbers
 * first, then collects the folder, file and owner patterns in lowercase. When RegularExpression is
 * off, each wildcard pattern is first turned into regular-expression text by replaceWildcards, so
 * the three lists hold regex text in either mode. Size and date values are read only when their
 * Equation is non-zero, and otherwise stay 0. The lists are never cleared, so a second init call
 * appends to the patterns already held.
 */
package filter;

import app.App;
import app.Config;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FilterRule {
  /**
   * Lowercased patterns from the Folder element's Wildcard children, in document order.
   */
  ArrayList<String> folderList = new ArrayList<String>();
  ArrayList<String> fileList   = new ArrayList<String>();
  ArrayList<String> ownerList  = new ArrayList<String>();

  boolean fInclude;
  boolean fRegEx;
  boolean fMatchNameOnly;

  boolean fFilterAttrib;
  int     nAttributes;
  boolean fMatchAnyAttrib;

  int  nSizeEquation;
  int  nDateEquation;
  int  nDateType;
  long size1;
  long size2;
  long date1;
  long date2;
  int  nDateEquationType1;
  int  nDateEquationType2;
  int  nDateTimeFrameType1;
  int  nDateTimeFrameType2;

  /**
   * Falls back to "unknown" when the rule has no Name element, and toString shows this same value.
   */
  private String name_;

  boolean fRegExSearchText;
  String  sSearchText;

  public FilterRule(Node nodeRule) {
    init(nodeRule);
  }

  public void init(Node nodeRule) {
    Config cfg = App.get().getConfig();

    Node node = cfg.getNodeByName(nodeRule, "Name");
    name_ = node != null ? cfg.getNodeByName(nodeRule, "Name").getTextContent() : "unknown";

    fInclude       = cfg.getNodeBooleanContent(false, nodeRule, "Options", "Include");
    fRegEx         = cfg.getNodeBooleanContent(false, nodeRule, "Options", "RegularExpression");
    fMatchNameOnly = cfg.getNodeBooleanContent(false, nodeRule, "Options", "MatchNameOnly");

    fFilterAttrib   = cfg.getNodeBooleanContent(false, nodeRule, "Attributes", "Filter");
    nAttributes     = cfg.getNodeIntContent(0, nodeRule, "Attributes", "Attributes");
    fMatchAnyAttrib = cfg.getNodeBooleanContent(false, nodeRule, "Attributes", "MatchAny");

    nSizeEquation = cfg.getNodeIntContent(0, nodeRule, "Size", "Equation");

    sSearchText   = cfg.getNodeTextContent(nodeRule, "Search", "Text");
    fRegExSearchText = cfg.getNodeBooleanContent(false, nodeRule, "Search", "RegularExpression");

    // A zero Size Equation leaves size1 and size2 at 0 without reading them.
    if (nSizeEquation != 0) {
      size1 = cfg.getNodeLongContent(0L, nodeRule, "Size", "Size1");
      size2 = cfg.getNodeLongContent(0L, nodeRule, "Size", "Size2");
    }

    nDateEquation = cfg.getNodeIntContent(0, nodeRule, "Date", "Equation");

    // In the same way, a zero Date Equation skips every date field, leaving the types, time frames
    // and both dates at 0.
    if (nDateEquation != 0) {
      nDateType       = cfg.getNodeIntContent(0, nodeRule, "Date", "DateType");
      nDateEquationType1  = cfg.getNodeIntContent(0, nodeRule, "Date", "EquationType1");
      nDateEquationType2  = cfg.getNodeIntContent(0, nodeRule, "Date", "EquationType2");
      nDateTimeFrameType1 = cfg.getNodeIntContent(0, nodeRule, "Date", "TimeFrameType1");
      nDateTimeFrameType2 = cfg.getNodeIntContent(0, nodeRule, "Date", "TimeFrameType2");
      date1           = cfg.getNodeLongContent(0L, nodeRule, "Date", "Date1");
      date2           = cfg.getNodeLongContent(0L, nodeRule, "Date", "Date2");
    }

    // Only element children named Wildcard count; text and comment nodes between them are skipped.
    // Folder patterns are converted from wildcards unless fRegEx is set, as for files and owners.
    Node nodeFolder = cfg.getNodeByName(nodeRule, "Folder");
    if (nodeFolder != null) {
      NodeList nlFolder = nodeFolder.getChildNodes();
      for (int n = 0; n < nlFolder.getLength(); n++) {
        if (nlFolder.item(n).getNodeType() == Node.ELEMENT_NODE) {
          if (nlFolder.item(n).getNodeName() == "Wildcard") {
            if (!fRegEx) {
              // Conversion happens before lowercasing, so "*.TXT" is stored as ".*\.txt".
              folderList.add(replaceWildcards(nlFolder.item(n).getTextContent()).toLowerCase());
            } else {
              folderList.add(nlFolder.item(n).getTextContent().toLowerCase());
            }
          }
        }
      }
    }

    Node nodeFile = cfg.getNodeByName(nodeRule, "File");
    if (nodeFile != null) {
      NodeList nlFile = nodeFile.getChildNodes();
      for (int n = 0; n < nlFile.getLength(); n++) {
        if (nlFile.item(n).getNodeType() == Node.ELEMENT_NODE) {
          if (nlFile.item(n).getNodeName() == "Wildcard") {
            if (!fRegEx) {
              fileList.add(replaceWildcards(nlFile.item(n).getTextContent()).toLowerCase());
          } else {
              fileList.add(nlFile.item(n).getTextContent().toLowerCase());
            }
          }
        }
      }
    }

    Node nodeOwner = cfg.getNodeByName(nodeRule, "Owner");
    if (nodeOwner != null) {
      NodeList nlOwner = nodeOwner.getChildNodes();
      for (int n = 0; n < nlOwner.getLength(); n++) {
        if (nlOwner.item(n).getNodeType() == Node.ELEMENT_NODE) {
          if (nlOwner.item(n).getNodeName() == "Wildcard") {
            if (!fRegEx) {
              ownerList.add(replaceWildcards(nlOwner.item(n).getTextContent()).toLowerCase());
            } else {
              ownerList.add(nlOwner.item(n).getTextContent().toLowerCase());
            }
          }
        }
      }
    }
  }

  /**
   * Converts a wildcard pattern to regex text in a single pass: '*' becomes ".*", '?' becomes "."
   * and each regex metacharacter is escaped, so "a?b*.log" yields "a.b.*\.log". No ^ or $ anchors
   * are added.
   */
  public static String replaceWildcards(String wild) {
    StringBuffer buffer = new StringBuffer();
    char[] chars = wild.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      if (chars[i] == '*') {
        buffer.append(".*");
      } else if (chars[i] == '?') {
        buffer.append(".");
      } else if ("+()^$.{}[]|\\".indexOf(chars[i]) != -1) {
        buffer.append('\\').append(chars[i]);
      } else {
        buffer.append(chars[i]);
      }
    }
    return buffer.toString();
  }

  public String getName() {
    return name_;
  }

  /**
   * Returns the rule name, so converting a rule to a string gives the same value as getName.
   */
  public String toString() {
    return getName();
  }
}
