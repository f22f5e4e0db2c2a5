/*
 * Starts the program in a child JVM with one switch, as the start script would, and checks its
 * output, its log and its effect on the registry. APPDATA and DF_REGISTRY point into a temporary
 * folder, so the settings, the log and the registry file are all made there.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The command-line switches, run as the start script runs the program. */
public class CommandLineTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private String run(String arg) throws Exception {
    List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Djna.library.path=" + System.getProperty("jna.library.path"), "-Djna.encoding=UTF-8",
        "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "app.DiskFerret", arg));
    // Error output is merged into standard output, so one read gets both and the child cannot
    // stall on a full pipe nobody reads.
    ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
    pb.environment().put("APPDATA", new File(tmp.getRoot(), "settings").getPath());
    pb.environment().put("DF_REGISTRY", new File(tmp.getRoot(), "registry").getPath());
    Process p = pb.start();
    String out = new String(readAll(p), StandardCharsets.UTF_8);
    // The output serves as the failure message, so a nonzero exit shows what the program printed.
    assertEquals(out, 0, p.waitFor());
    return out;
  }

  private static byte[] readAll(Process p) throws Exception {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    // Reads to the end of the stream, where read returns -1; with a 4096-byte buffer it does not
    // return 0 before then.
    for (int n; (n = p.getInputStream().read(buf)) > 0;) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  @Test
  public void usageIsPrintedAndLogged() throws Exception {
    String out = run("/?");
    assertTrue(out, out.contains("Usage: DiskFerret [/options]"));
    // The usage text also reaches the rotating log in the settings folder, since standard output
    // is copied there.
    File log = new File(tmp.getRoot(), "settings/DiskFerret/DiskFerret.log.0");
    assertTrue(TestSupport.read(log).contains("/deletelicense"));
  }

  @Test
  public void deleteLicenseRemovesTheRegistryKeysAndTheSettings() throws Exception {
    String guid = "Software\\Classes\\CLSID\\{9560CA87-37D3-43DF-A35D-8627811E4A7B}";
    // Each registry line is a key, a value name and data separated by tabs, and a line with only a
    // key is a bare key; two lines fall under the GUID key and one does not.
    Files.write(new File(tmp.getRoot(), "registry").toPath(), ("HKCU\\" + guid + "\\Control\tControl1\tx\n"
        + "HKCU\\" + guid + "\\InProcServer32\n" + "HKCU\\Software\\Other\tKeep\ty\n").getBytes(StandardCharsets.UTF_8));
    File cfg = new File(tmp.getRoot(), "settings/DiskFerret/Configuration.xml");
    new Config(cfg.getPath()).saveConfig();

    String out = run("/deletelicense");
    assertTrue(out, out.contains("Registry 2.x GUID Control\\Control1 delete status = 0"));
    assertTrue(out, out.contains("Registry 2.x GUID delete status = 0"));
    assertFalse(cfg.exists());
    String registry = TestSupport.read(new File(tmp.getRoot(), "registry"));
    assertFalse(registry, registry.contains("9560CA87"));
    assertTrue(registry.contains("Keep"));
  }
}
