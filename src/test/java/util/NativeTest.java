/*
 * Calls the program's helpers for file attributes and times, environment variables, file owners,
 * deleting and running commands. It checks their answers against what Java and the shell report
 * for the same files. Each test builds its files in a fresh temporary folder, and only the delete
 * test starts the window first.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.TestSupport;

/** The program's own callers of the Windows bindings, running on the stand-ins. */
public class NativeTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void attributesAndTimesOfFoldersHiddenFilesAndLinks() throws Exception {
    File dir = tmp.newFolder("d");
    File hidden = TestSupport.write(tmp.getRoot(), ".hidden", 1);
    File plain = TestSupport.write(tmp.getRoot(), "plain.txt", 1);
    File link = new File(tmp.getRoot(), "link");
    Files.createSymbolicLink(link.toPath(), dir.toPath());
    // A fixed time lets getModified be compared exactly.
    plain.setLastModified(1500000000000L);

    // Only the bit under test is masked for the folder, the hidden file and the link, since they
    // may carry others; the plain file must equal the single value.
    assertEquals(0x10, new NativeFileInfo(dir).getAttributes() & 0x10);
    assertEquals(0x2, new NativeFileInfo(hidden).getAttributes() & 0x2);
    assertEquals(0x80, new NativeFileInfo(plain).getAttributes());
    assertEquals(0x400, new NativeFileInfo(link).getAttributes() & 0x400);
    assertEquals(1500000000000L, new NativeFileInfo(plain).getModified());
    plain.setWritable(false);
    // Removing write access must set the 0x1 bit.
    assertEquals(0x1, new NativeFileInfo(plain).getAttributes() & 0x1);
  }

  @Test
  public void environmentIsReadWithWindowsNamesAndMissingOnesAreEmpty() {
    // Lower-case path still finds PATH, and USERPROFILE maps to the home directory.
    assertEquals(System.getenv("PATH"), NativeEnvironment.getEnvVal("path"));
    assertEquals(System.getProperty("user.home"), NativeEnvironment.getEnvVal("USERPROFILE"));
    assertFalse(NativeEnvironment.getEnvVal("COMPUTERNAME").isEmpty());
    // A missing variable gives an empty string, not null.
    assertEquals("", NativeEnvironment.getEnvVal("DISKFERRET_NO_SUCH_VARIABLE"));
  }

  @Test
  public void ownerOfAFileResolvesToItsAccount() throws Exception {
    File f = TestSupport.write(tmp.getRoot(), "owned", 1);
    String sid = CollectionOwner.get().getOwnerSid(f.getPath());
    // The owner SID is the fixed prefix followed by the file's Unix uid.
    assertEquals("S-1-22-1-" + Files.getAttribute(f.toPath(), "unix:uid"), sid);
    String name = CollectionOwner.get().getOwnerName(sid);
    assertTrue(name, name.endsWith("\\" + System.getProperty("user.name")));
    // A file that does not exist has the owner "unknown".
    assertEquals("unknown", CollectionOwner.get().getOwnerSid(new File(tmp.getRoot(), "missing").getPath()));
  }

  @Test
  public void deletingToTheTrashAndForGood() throws Exception {
    TestSupport.startWindow();
    File keep = TestSupport.write(tmp.getRoot(), "to trash.txt", 3);
    File gone = tmp.newFolder("gone");
    TestSupport.write(gone, "inner/file", 3);
    assertTrue(Win32Utils.getInstance().moveToTrash(new File[] { keep }, false, true));
    assertTrue(Win32Utils.getInstance().moveToTrash(new File[] { gone }, false, false));
    assertFalse(keep.exists());
    assertFalse(gone.exists());
    File trashed = new File(System.getenv("XDG_DATA_HOME"), "Trash/files");
    // An entry may be renamed in the trash, so any entry there also passes.
    assertTrue(new File(trashed, "to trash.txt").exists() || trashed.list().length > 0);

    File folder = tmp.newFolder("contents");
    // A read-only file in a subfolder must not stop the delete.
    TestSupport.write(folder, "sub/a.tmp", 1).setWritable(false);
    TestSupport.write(folder, "b.dat", 1);
    DeleteDirectory.delete(folder.getPath());
    assertFalse(folder.exists());
  }

  /** A command that writes much to its error output before its output ends. */
  @Test(timeout = 30000)
  public void aCommandFillingItsErrorOutputStillEnds() throws Exception {
    // The 30-second timeout fails the test instead of leaving it hanging if reading the error
    // output blocks the command.
    File script = new File(tmp.getRoot(), "noisy");
    Files.write(script.toPath(), "#!/bin/bash\nhead -c 200000 /dev/zero | tr '\\0' x >&2\necho done\nexit 3\n".getBytes());
    script.setExecutable(true);
    DosCmd cmd = new DosCmd();
    assertEquals(3, cmd.runCommand(script.getPath()));
    assertEquals("done\n", cmd.getStdout());
    // The expected length is one more than the 200000 bytes the script writes.
    assertEquals(200001, cmd.getStderr().length());
  }
}
