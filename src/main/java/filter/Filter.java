/*
 * Decides whether a file passes a named, ordered set of FilterRules, loaded from a config Filter
 * element or added in code. isMatch requires every set criterion of a rule to hold: folder, file,
 * attributes, owner, size and date. accept walks the rules and returns the include flag of the
 * first rule that matches, after checking the file contents when that rule has search text. The
 * static is* tests are also used on their own by Exclude, and each returns true when its criterion
 * is unset. Date tests compare strings produced by shared SimpleDateFormat instances that GetSdf
 * chooses.
 */
package filter;

import app.App;
import app.FileInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Filter {

  /**
   * Display labels indexed by the matching int constants below, e.g.
   * equationList[EQUATION_BETWEEN] and equationDateList[EQUATION_BETWEEN] label the same
   * comparison.
   */
  public static final String[] equationList = { "None", "Greater than", "Less than", "Equal to", "Between" };
  public static final String[] equationDateList = { "None", "After", "Before", "Equal to", "Between" };
  public static final String[] equationTypeList = { "Fixed Dates", "Relative Periods" };
  public static final String[] timeFrameList = { "Minutes", "Hours", "Days", "Weeks", "Months", "Years" };
  public static final String[] dateTypeList = { "Modified", "Created", "Accessed" };

  public static final int EQUATION_NONE = 0;
  public static final int EQUATION_GREATER = 1;
  public static final int EQUATION_LESS = 2;
  public static final int EQUATION_EQUAL = 3;
  public static final int EQUATION_BETWEEN = 4;

  public static final int EQUATIONDATETYPE_FIXED = 0;
  public static final int EQUATIONDATETYPE_RELATIVE = 1;

  public static final int DATETYPE_MODIFY = 0;
  public static final int DATETYPE_CREATE = 1;
  public static final int DATETYPE_ACCESS = 2;

  public static final int TIMEFRAME_MINUTES = 0;
  public static final int TIMEFRAME_HOURS = 1;
  public static final int TIMEFRAME_DAYS = 2;
  public static final int TIMEFRAME_WEEKS = 3;
  public static final int TIMEFRAME_MONTHS = 4;
  public static final int TIMEFRAME_YEARS = 5;

  private String name_;
  /**
   * Kept so copy can rebuild the rules from the config element; it is null for filters created by
   * name.
   */
  private Node nodeFilter_;

  /**
   * Day precision, used for every fixed-date bound.
   */
  private static SimpleDateFormat sdf_ = new SimpleDateFormat("yyyyMMdd");
  private static SimpleDateFormat sdfRelative_ = new SimpleDateFormat("yyyyMMddHHmmss");
  private static SimpleDateFormat sdfEqualMin_ = new SimpleDateFormat("yyyyMMddHHmm");
  private static SimpleDateFormat sdfEqualHour_ = new SimpleDateFormat("yyyyMMddHH");
  private static SimpleDateFormat sdfEqualDay_ = new SimpleDateFormat("yyyyMMdd");
  /**
   * Year, month and week-of-month, so an equal test in weeks compares calendar weeks within a
   * month.
   */
  private static SimpleDateFormat sdfEqualWeek_ = new SimpleDateFormat("yyyyMMW");
  private static SimpleDateFormat sdfEqualMonth_ = new SimpleDateFormat("yyyyMM");
  private static SimpleDateFormat sdfEqualYear_ = new SimpleDateFormat("yyyy");

  /**
   * Order matters: accept returns at the first matching rule.
   */
  private ArrayList<FilterRule> ruleList_ = new ArrayList<FilterRule>();

  public Filter(Node nodeFilter) {

    nodeFilter_ = nodeFilter;
    name_ = App.get().getConfig().getNodeTextContent(nodeFilter, "Name");
    init(nodeFilter);
  }

  public Filter(String name) {
    nodeFilter_ = null;
    name_ = name;
  }

  /**
   * A filter built from a node is parsed again, giving new FilterRule objects. A filter built by
   * name gets a new list that holds the same FilterRule objects.
   */
  public Filter copy() {
    Filter filter;

    if (nodeFilter_ == null) {
      filter = new Filter(name_);
      filter.ruleList_.addAll(ruleList_);
    } else {
      filter = new Filter(nodeFilter_);
    }
    return filter;
  }

  /**
   * Converts a time-frame constant to milliseconds, using 30.4375-day months and 365.25-day years.
   * For example, weeks give 604800000 and months give 2629800000. An unknown value returns -1.
   */
  static public long timeFrameMultiplier(int nTimeFrameType) {
    switch (nTimeFrameType) {
      case Filter.TIMEFRAME_MINUTES:
        return (60000);
      case Filter.TIMEFRAME_HOURS:
        return (3600000);
      case Filter.TIMEFRAME_DAYS:
        return (86400000);
      case Filter.TIMEFRAME_WEEKS:
        return (86400000 * 7);
      case Filter.TIMEFRAME_MONTHS:
        return ((long)(86400000 * 30.4375));
      case Filter.TIMEFRAME_YEARS:
        return ((long)(86400000 * 365.25));
    }
    return (-1);
  }

  /**
   * Takes only direct Rule element children and ignores text and other nodes.
   */
  private void init(Node nodeFilter) {

    NodeList nlFilt = nodeFilter.getChildNodes();
    for (int n = 0; n < nlFilt.getLength(); n++) {
      if (nlFilt.item(n).getNodeType() == Node.ELEMENT_NODE &&
        "Rule".equals(nlFilt.item(n).getNodeName())) {
        ruleList_.add(new FilterRule(nlFilt.item(n)));
      }
    }

    // Puts include rules before exclude rules. Collections.sort is stable, so config order is kept
    // within each group.
    Collections.sort(ruleList_, comparator);
  }

  /**
   * Appends without sorting, so rules added here are checked in the order they are added.
   */
  public void addRule(FilterRule rule) {
    ruleList_.add(rule);
  }

  /**
   * A rule with search text decides only when the file contents also match; otherwise the loop
   * moves on. If no rule decides, the result is the opposite of the last rule's include flag, so a
   * filter whose last rule excludes accepts unmatched files. With no rules the result is true.
   */
  public boolean accept(FileInfo fi) {

    boolean fInclude = false;

    for (FilterRule rule : ruleList_) {
      fInclude = rule.fInclude;
      if (isMatch(rule, fi)) {
        if (rule.sSearchText != null) {
          if (grep(rule, fi)) {
            return (rule.fInclude);
          }
        } else {
          return (rule.fInclude);
        }
      }
    }
    return (!fInclude);
  }

  /**
   * Files ending in .lnk are never searched. matches() needs the whole line to match, so plain
   * text is quoted and wrapped in .* to match anywhere in a line, while regex text must match a
   * whole line as written.
   */
  private boolean grep(FilterRule rule, FileInfo fi) {

    String line;
    Pattern pattern;
    Matcher matcher;

    BufferedReader input;

    try {
      String path = fi.getFullName();
      if (path.toLowerCase().endsWith(".lnk")) {
        return (false);
      }
      // The encoding comes from getEncoding's look at the file's first bytes.
      input = new BufferedReader(new InputStreamReader(new FileInputStream(path), getEncoding(path)));
    } catch (FileNotFoundException e) {
      return false;
    } catch (final UnsupportedEncodingException e) {
      return false;
    }

    if (rule.fRegExSearchText) {
      pattern = Pattern.compile(rule.sSearchText);
    } else {
      pattern = Pattern.compile(".*" + Pattern.quote(rule.sSearchText) + ".*");
    }

    try {
      while ((line = input.readLine()) != null) {
        matcher = pattern.matcher(line);
        if (matcher.matches()) {
          input.close();
          return (true);
        }
      }
      input.close();
    } catch (java.io.IOException ex) {
      return (false);
    }

    return (false);
  }

  /**
   * Reads the first three chars as ISO-8859-1, which maps each byte to one char. Either UTF-16
   * byte-order mark selects UTF16, the UTF-8 mark selects UTF8, and anything else keeps the
   * platform default from file.encoding. Read errors also keep the default.
   */
  private static String getEncoding(String filePath) {

    String encoding = System.getProperty("file.encoding");

    BufferedReader bufferedReader = null;

    try {
      bufferedReader = new BufferedReader(new InputStreamReader(
          new FileInputStream(filePath), "ISO-8859-1"));

      char[] buffer = new char[3];

      int length = bufferedReader.read(buffer);

      if (length >= 2
          && ((buffer[0] == 255 && buffer[1] == 254) || (buffer[0] == 254 && buffer[1] == 255))) {
        encoding = "UTF16";
      }

      if (length >= 3 && buffer[0] == 239 && buffer[1] == 187 && buffer[2] == 191) {
        encoding = "UTF8";
      }

    } catch (IOException e) {
    } finally {
      if (bufferedReader != null) {
        try {
          bufferedReader.close();
        } catch (IOException e) {
        }
      }
    }
    return encoding;
  }

  //
  // Return true if any rule has an owner filter.
  //
  public boolean isOwnerFilter() {
    for (FilterRule rule : ruleList_) {
      if (rule.ownerList.size() != 0) {
        return (true);
      }
    }
    return (false);
  }

  /**
   * Every test returns true for an unset criterion, so a rule with nothing set matches every file.
   */
  private boolean isMatch(FilterRule rule, FileInfo fi) {

    if (isFolder(rule, fi, fi.getFullName()) == false) {
      return (false);
    }
    if (isFile(rule, fi, fi.getFullName()) == false) {
      return (false);
    }
    if (isAttributes(rule, fi) == false) {
      return (false);
    }
    if (isOwner(rule, fi) == false) {
      return (false);
    }
    if (isSize(rule, fi) == false) {
      return (false);
    }
    if (isDate(rule, fi) == false) {
      return (false);
    }
    return (true);
  }

  public static boolean isDate(FilterRule rule, FileInfo fi) {

    long fileDate;
    long current;
    String sFileDate1;
    String sFileDate2;
    String sRuleDate1;
    String sRuleDate2;

    if (rule.nDateEquation == EQUATION_NONE) {
      return (true);
    }

    // Any date type other than access or create falls back to the modify time.
    if (rule.nDateType == DATETYPE_ACCESS) {
      fileDate = fi.getLastAccessDate();
    } else {
      if (rule.nDateType == DATETYPE_CREATE) {
        fileDate = fi.getCreateDate();
      } else {
        fileDate = fi.getLastModifyDate();
      }
    }

    // The file time and each bound are formatted with the same pattern, so comparing the strings
    // orders them like dates at that pattern's precision.
    sFileDate1 = GetSdf(rule, rule.nDateEquationType1, rule.nDateTimeFrameType1).format(fileDate);
    sFileDate2 = GetSdf(rule, rule.nDateEquationType2, rule.nDateTimeFrameType2).format(fileDate);

    current = System.currentTimeMillis();
    // A fixed bound is an absolute millisecond value; a relative bound counts back from now. For
    // example, date1 = 3 with days formats the instant 259200000 ms ago.
    sRuleDate1 = rule.nDateEquationType1 == EQUATIONDATETYPE_FIXED ?
      GetSdf(rule, rule.nDateEquationType1, rule.nDateTimeFrameType1).format(rule.date1) :
      GetSdf(rule, rule.nDateEquationType1, rule.nDateTimeFrameType1).format(current -
        (rule.date1 * timeFrameMultiplier(rule.nDateTimeFrameType1)));
    sRuleDate2 = rule.nDateEquationType2 == EQUATIONDATETYPE_FIXED ?
      GetSdf(rule, rule.nDateEquationType2, rule.nDateTimeFrameType2).format(rule.date2) :
      GetSdf(rule, rule.nDateEquationType2, rule.nDateTimeFrameType2).format(current -
        (rule.date2 * timeFrameMultiplier(rule.nDateTimeFrameType2)));

    switch (rule.nDateEquation) {
      case EQUATION_GREATER:
        if (sFileDate1.compareTo(sRuleDate1) > 0) {
          return (true);
        }
        break;
      case EQUATION_LESS:
        if (sFileDate1.compareTo(sRuleDate1) < 0) {
          return (true);
        }
        break;
      case EQUATION_EQUAL:
        if (sFileDate1.compareTo(sRuleDate1) == 0) {
          return (true);
        }
        break;
      // Accepts the file when it lies between the two bounds in either order, so the bounds need
      // not be sorted. Each bound is compared with the file date formatted by that bound's own
      // pattern.
      case EQUATION_BETWEEN:
        if ((sRuleDate1.compareTo(sFileDate1) >= 0) && (sRuleDate2.compareTo(sFileDate2) <= 0)) {
          return (true);
        } else if ((sRuleDate1.compareTo(sFileDate1) <= 0) && (sRuleDate2.compareTo(sFileDate2) >= 0)) {
          return (true);
        }
        break;
    }
    return (false);
  }

  /**
   * Fixed bounds compare by day and relative bounds by second. The exception is an equal test on a
   * relative bound: its pattern is cut to the time frame, so "equal to 2 hours ago" matches any
   * time in that clock hour. Frames not listed fall to the year pattern.
   */
  private static SimpleDateFormat GetSdf(FilterRule rule, int equationType, int timeFrame) {

    SimpleDateFormat sdf;

    if (equationType == EQUATIONDATETYPE_FIXED) {
      sdf = sdf_;
    } else {
      if (rule.nDateEquation == EQUATION_EQUAL) {
        switch (timeFrame) {
          case Filter.TIMEFRAME_MINUTES:
            sdf = sdfEqualMin_;
            break;
          case Filter.TIMEFRAME_HOURS:
            sdf = sdfEqualHour_;
            break;
          case Filter.TIMEFRAME_DAYS:
            sdf = sdfEqualDay_;
            break;
          case Filter.TIMEFRAME_WEEKS:
            sdf = sdfEqualWeek_;
            break;
          case Filter.TIMEFRAME_MONTHS:
            sdf = sdfEqualMonth_;
            break;
          default:
            sdf = sdfEqualYear_;
            break;
        }
      } else {
        sdf = sdfRelative_;
      }
    }
    return (sdf);
  }

	/**
	 * Non-directories pass. A directory's lowercased full path must fully match one of the
	 * patterns, which are applied as regular expressions.
	 */
	public static boolean isFolder(FilterRule rule, FileInfo fi, String path) {

    if (rule.folderList.size() == 0) {
      return (true);
    }
    // 0x10 is the directory attribute
    if ((fi.getAttributes() & 0x10) == 0x10) {
      String name = path.toLowerCase();
      for (String wildcard : rule.folderList) {
        if (name.matches(wildcard)) {
          return (true);
        }
      }
      return (false);
    }
    return (true);
  }

	public static boolean isFile(FilterRule rule, FileInfo fi, String path) {

    if (rule.fileList.size() == 0) {
      return (true);
    }
		// With fMatchNameOnly only the file name is tested; otherwise the path passed in is
		// tested.
		String name = rule.fMatchNameOnly ? fi.getName() : path;
    name = name.toLowerCase();
    for (String wildcard : rule.fileList) {
      if (name.matches(wildcard)) {
        return (true);
      }
    }
    return (false);
  }

	/**
	 * The lowercased owner must fully match at least one pattern, each used as a regular
	 * expression.
	 */
	public static boolean isOwner(FilterRule rule, FileInfo fi) {

    String owner = null;
    if (rule.ownerList.size() != 0) {
      owner = fi.getOwner().toLowerCase();
      for (String wildcard : rule.ownerList) {
        if (owner.matches(wildcard)) {
          return (true);
        }
      }
      return (false);
    }
    return (true);
  }

	/**
	 * The between test is inclusive and works in either order: size1 = 100 with size2 = 10 accepts
	 * sizes 10 through 100.
	 */
	public static boolean isSize(FilterRule rule, FileInfo fi) {
    long size = fi.getSize();
    if (rule.nSizeEquation == EQUATION_NONE) {
      return (true);
    }
    switch (rule.nSizeEquation) {
      case EQUATION_GREATER:
        if (size > rule.size1) {
          return (true);
        }
        break;
      case EQUATION_LESS:
        if (size < rule.size1) {
          return (true);
        }
        break;
      case EQUATION_EQUAL:
        if (size == rule.size1) {
          return (true);
        }
        break;
      case EQUATION_BETWEEN:
        if ((size >= rule.size1 && size <= rule.size2) ||
          (size >= rule.size2 && size <= rule.size1)) {
          return (true);
        }
        break;
    }
    return (false);
  }

	public static boolean isAttributes(FilterRule rule, FileInfo fi) {

     if (rule.fFilterAttrib == false) {
      return (true);
    }

    // Attributes of -1 mean they could not be read.

		if (fi.getAttributes() == -1) {
      return (false);
    }

    // A hidden drive root (e.g. "C:\") never matches.

		if ((fi.getAttributes() & 2) == 2) {
      String path = fi.getDirInfo() == null ? fi.getName() : fi.getPath();
      if (path.length() == 3 && path.indexOf(':') == 1) {
        return (false);
      }
    }

		// In any-mode the file needs at least one of the rule's bits; otherwise it needs all of
		// them. For example, rule bits 0x3 against file bits 0x2 pass only in any-mode. With
		// nAttributes 0, all-mode passes every readable file.
		if (rule.fMatchAnyAttrib) {
			if ((rule.nAttributes & fi.getAttributes()) > 0) {
				return (true);
      }
		} else {
			if ((rule.nAttributes & fi.getAttributes()) == rule.nAttributes) {
				return (true);
      }
		}
		return (false);
	}

  /**
   * Sorts include rules first and treats rules with the same flag as equal, leaving their relative
   * order to the sort's stability.
   */
  static final Comparator<FilterRule> comparator = new Comparator<FilterRule>() {
    @Override
    public int compare(FilterRule o1, FilterRule o2) {
      if (o1.fInclude == o2.fInclude) {
        return(0);
      } else if (o1.fInclude && !o2.fInclude) {
        return(-1);
      } else {
        return(1);
      }
    }
  };

  public String getName() {
    return (name_);
  }

  @Override
  public String toString() {
    return (getName());
  }

}
