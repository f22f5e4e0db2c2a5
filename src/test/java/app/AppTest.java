/*
 * Checks settings storage, size formatting, password encryption, filter lookup and the edition
 * flags against the shared App instance. The filter test puts the App's filters back in a finally
 * block.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;

import filter.Filter;
import filter.FilterModel;
import galtefen.License;
import util.TripleDES;

public class AppTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void settingsSurviveASaveAndAMissingFileGivesTheDefaults() throws Exception {
    // Neither the file nor its sub folder exists yet, so the defaults are loaded.
    String path = new File(tmp.getRoot(), "sub/Configuration.xml").getPath();
    Config fresh = new Config(path);
    assertNotNull("the default filters are there", fresh.getNodeByName(fresh.getRootNode(), "Filters"));
    assertEquals(7, fresh.getNodeIntContent(7, "Options", "TopFiles", "Size"));

    fresh.setNodeIntContent(100, "Options", "TopFiles", "Size");
    // Setting the same path twice replaces the value rather than adding a second element, as the
    // child count below checks.
    fresh.setNodeIntContent(25, "Options", "TopFiles", "Size");
    fresh.setNodeBooleanContent(true, "Options", "General", "AutoScan");
    // 1L << 40 is 1099511627776, too large for an int, so the int read further down falls back to
    // its default of 3 while the long read returns it whole.
    fresh.setNodeLongContent(1L << 40, "Nag", "Until");
    // Elements missing along the path are created, and the leaf comes back.
    Node leaf = fresh.setNodeTextContent("x", "Options", "Exclude", "File", "Bogus");
    assertEquals("Bogus", leaf.getNodeName());
    fresh.saveConfig();

    Config again = new Config(path);
    assertEquals(25, again.getNodeIntContent(0, "Options", "TopFiles", "Size"));
    assertEquals(1, again.getNodeByName(again.getRootNode(), "Options", "TopFiles").getChildNodes().getLength());
    assertTrue(again.getNodeBooleanContent(false, "Options", "General", "AutoScan"));
    assertEquals("1", again.getNodeTextContent("Options", "General", "AutoScan"));
    assertEquals(1L << 40, again.getNodeLongContent(0L, "Nag", "Until"));
    assertEquals("too large for an int", 3, again.getNodeIntContent(3, "Nag", "Until"));
    assertNull(again.getNodeTextContent("Options", "Missing"));
    assertEquals("dflt", again.getNodeTextContent("dflt", again.getRootNode(), "Options", "Missing"));
    // Element names come back as the same String instance as the literal, which the == name checks
    // in FilterModel and FilterRuleModel rely on.
    assertSame("names compare with ==", "Exclude", again.getNodeByName(again.getRootNode(), "Options", "Exclude").getNodeName());

    // Overwrites the saved file with text that does not parse, to check the fallback to the
    // defaults.
    java.nio.file.Files.write(new File(path).toPath(), "<not xml".getBytes());
    Config corrupt = new Config(path);
    assertNotNull("a corrupt file gives the defaults", corrupt.getNodeByName(corrupt.getRootNode(), "Filters", "Filter"));
  }

  @Test
  public void sizesAreFormattedOnA1024Base() {
    assertEquals("1023 bytes", App.FormatSize(1023));
    assertEquals("1 KB", App.FormatSize(1024));
    // 1536 * 1024 bytes is 1.5 times 1024 * 1024, shown with one decimal; whole values drop the
    // decimal, as 1 KB and 10 GB show.
    assertEquals("1.5 MB", App.FormatSize(1536L * 1024));
    assertEquals("10 GB", App.FormatSize(10L << 30));
    assertEquals("2 TB", App.FormatSize(2L << 40));
  }

  @Test
  public void passwordsRoundTripAndEmptyStaysEmpty() {
    TripleDES tdes = new TripleDES();
    String secret = tdes.encryptText("pässword");
    assertFalse(secret.contains("pässword"));
    assertEquals("pässword", tdes.decryptText(secret));
    assertEquals("", tdes.encryptText(null));
    // The space is not Base64, so decoding throws inside TripleDES and the empty string comes
    // back.
    assertEquals("", tdes.decryptText("not encrypted"));
  }

  @Test
  public void theSearchFilterWinsWhileOneIsSetAndFilterEntriesGiveOneFilterEach() {
    App app = App.get();
    // With the none entry first, element 0 is null and element 1 is the first filter of the
    // configuration.
    FilterModel model = new FilterModel(app.getConfig(), true);
    assertNull("the none entry", app.getFilter((Node) model.getElementAt(0)));
    Filter temp = app.getFilter((Node) model.getElementAt(1));
    assertSame(temp, app.getFilter((Node) model.getElementAt(1)));

    Filter search = new Filter("search");
    app.setFilter(temp);
    app.setSearchFilter(search);
    try {
      assertSame(search, app.getCurrentFilter());
      app.setSearchFilter(null);
      assertSame(temp, app.getCurrentFilter());
      assertNotSame(search, app.getCurrentFilter());
    } finally {
      app.setFilter(null);
      app.setSearchFilter(null);
    }
  }

  /** The licence library refuses every key, so no edition feature may come on. */
  @Test
  public void theRefusingLicenceLibraryLeavesTheFreeEdition() {
    App.get().getConfig().setNodeBooleanContent(true, "Nag", "DontShow");
    License.INSTANCE.StoreKeys("AAAA-BBBB-CCCC", "AAAA-BBBB-CCCC");
    assertFalse(App.get().ValidateLicense(false));
    assertFalse(App.isHomeFeatureEnabled());
    assertFalse(App.isProFeatureEnabled());
    assertFalse(App.isEvaluation());
    // Masks the status to the permanent and demo key bits; neither may be set.
    assertEquals(0, App.get().getLicenseStatus() & (License.ELicenseStatus_EKeyPermanent | License.ELicenseStatus_EKeyDemo));
    assertEquals("DiskFerret Free", App.productName());
  }
}
