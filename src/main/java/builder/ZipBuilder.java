package builder;

import app.App;
import app.DirInfo;
import app.FileInfo;

import appGUI.Frame;
import appGUI.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;

import util.DeleteFiles;

import working.WorkingZip;

/**
 * Writes the selected files and dirs into one zip file on a background thread. If asked to, it
 * then passes the selection to the delete thread.
 */
public class ZipBuilder extends Builder implements Runnable {

  private DefaultMutableTreeNode node_;  // Root node of the selection
  private ArrayList<Object> obj_; // Selected dirs and files to zip
  private boolean fDel_;
  private String zipName_; // File to put files in
  private ZipBuilder zb_ = this; // Shortcut to self for events

  // This is the main entry point to the ZipBuilder thread.
  // zipFiles() is called (instead of thread.start()) to
  // determine if building should start or not.
  public void zipFiles(DefaultMutableTreeNode node, ArrayList<Object> obj, boolean fDel) {
    // Only allowed outside the applet and with the home feature enabled. Otherwise the user is
    // told, and nothing is stored or started.
    if (!App.isApplet()&& App.isHomeFeatureEnabled()) {
      node_ = node;
      obj_ = obj;
      fDel_ = fDel;
      zipName_ = new String();
    } else {
      JOptionPane.showMessageDialog(Frame.get().getContainer(), 
          "Archiving folders and files is not available in "+
          App.productName()+".\n"+
          "Try the full version of DiskFerret if you need to zip folders and files.");
      return;
    }
    
    // Get destination path
    JFileChooser fc = new JFileChooser();
    fc.addChoosableFileFilter(new ZipFilter());
    int retVal = fc.showSaveDialog(Frame.get().getContainer());
    if (retVal == JFileChooser.APPROVE_OPTION) {

      File file = fc.getSelectedFile();
      zipName_ = file.getPath();

      // Check if user added extension
      int i = file.getName().lastIndexOf('.');
      // If there is no dot, ".zip" is added. If the name ends in a dot, "zip" is added, giving
      // "name.zip". Any other extension is kept.
      if (i == -1) {
        zipName_ = new StringBuilder(String.valueOf(zipName_)).append(".zip").toString();
      }
      if (i == file.getName().length() - 1) {
        zipName_ = new StringBuilder(String.valueOf(zipName_)).append("zip").toString();
      }

      // Check for duplicate
      file = new File(zipName_);
      if (file.exists()) {
        String msg = new StringBuilder(String.valueOf(new String(file.getName()))).append(" already exist.  Would you like to replace the existing file?").toString();
        retVal = JOptionPane.showConfirmDialog(Frame.get().getContainer(), msg, "Confirm File Replace", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Only an explicit No cancels. Closing the dialog counts as consent to replace the file.
        if (retVal == JOptionPane.NO_OPTION) {
          return;
        }
      }

      // OK to zip

      // Start the zip thread
      start(true);
    } else { // approve
      // No selection - return
      return;
    }
  }

  private void getDirFiles(DirInfo di, ArrayList<FileInfo> fileList) {
    // Add files to the master list
    ArrayList<FileInfo> files = (ArrayList<FileInfo>)di.getFiles().clone();
    for (FileInfo fi : files) {
      fileList.add(fi);
    }

    // Add files from subdirs recursively
    ArrayList<DirInfo> dirs = di.getDirs();
    for (DirInfo diSub : dirs) {
      getDirFiles(diSub, fileList);
    }
  } // getDirFiles

  public void run() {

    // Set up progress display
    WorkingZip.get().go();
    WorkingZip.get().setText(new StringBuilder("Zipping files into ").append(zipName_).toString());
    WorkingZip.get().setImage("images/ZipAdd24.png");

    // Build the zip file list
    ArrayList<FileInfo> fiList = new ArrayList<FileInfo>();
    for (Object o : obj_) {
      if (o instanceof DirInfo) {
        getDirFiles((DirInfo)o, fiList);
      } else {
        FileInfo fi = (FileInfo)o;
        fiList.add(fi);
      } // Dir or file
    } // for

    // Progress meter setup
    double bytesToZip = 0;
    double bytesZipped = 0;
    for (FileInfo fi : fiList) {
      bytesToZip += fi.getSize();
    }

    // Buffer for blocks
    byte[] buf = new byte[4096];

    // Zip it
    ZipOutputStream out = null;
    boolean fZipped = false;
    try {

      // Start progress
      progressBar.addEventListener(new ProgressBar.StopEventListener () {
        public void eventOccurred(ProgressBar.StopEvent evt) {
          zb_.stop();
        }
      });
      
      progressBar.display(true);

      // Start zip stream
      out = new ZipOutputStream(new FileOutputStream(zipName_));

      for (FileInfo fi : fiList) {
        progressBar.setText(fi.getFullName());

        FileInputStream in = null;

        // This is a file
        in = new FileInputStream(fi.getFullName());

        // Add an entry named by the file's full path
        out.putNextEntry(new ZipEntry(fi.getFullName()));

        // Transfer bytes from the file to the ZIP file
        int len;
        while ((len = in.read(buf)) > 0) {
          // A stop is checked after every 4096-byte block, so even a large file can be cancelled
          // during the copy.
          isStopped();
          out.write(buf, 0, len);
          bytesZipped += len;
          WorkingZip.get().setText(new StringBuilder("Zipping files into ").append(zipName_).toString());
          // When the total is 0 the division gives NaN or Infinity. Casting NaN to int gives 0,
          // and Infinity becomes Integer.MAX_VALUE.
          progressBar.setValue((int) (bytesZipped / bytesToZip * 100.0));
        } // while

        // Complete the entry
        out.closeEntry();
        in.close();
      } // for

      // Complete the ZIP file
      out.close();
      fZipped = true;

    } catch (InterruptedException e) {

      // Caller stopped zip
      if (out != null) {
        try {
          out.close();
          // A cancelled zip is closed and then deleted, so no partial archive is left behind.
          new File(zipName_).delete();
        } catch (IOException e1) {
          JOptionPane.showMessageDialog(null, e1.getMessage());
          e1.printStackTrace();
        }
      }

    } catch (IOException exc) {
      JOptionPane.showMessageDialog(null, exc.getMessage());
      exc.printStackTrace();
    } finally {
      progressBar.display(false);
    }

    // The originals are deleted only once the archive is complete, never after a stop or an I/O
    // error.
    if (fDel_ && fZipped) {
      // Send it to the delete thread
      DeleteFiles.get().Delete(node_, obj_, false, true);
    }

    // We're done - stop the working display
    WorkingZip.get().stop();

  } // run zip

  // Accept from the zip filter
  private class ZipFilter extends javax.swing.filechooser.FileFilter {
    public boolean accept(File file) {
      if (file.isDirectory()) {
        return true;
      }
      String ext = "";
      String s = file.getName();
      int i = s.lastIndexOf('.');
      // The extension is taken only when the dot is neither the first nor the last character.
      // ".zip" or "a." therefore have no extension and are rejected.
      if (i > 0 && i < s.length() - 1) {
        ext = s.substring(i + 1).toLowerCase();
      }
      if (ext.compareTo("zip") == 0) {
        return true;
      } else {
        return false;
      }
    }
    public String getDescription() {
      return "Zip files";
    }
  }

}
