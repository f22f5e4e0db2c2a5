/*
 * Deletes or recycles files through the shell's SHFileOperation, either as one batch call or one
 * file at a time on a worker thread behind a modal cancel dialog. getInstance lazily creates the
 * single W32FileUtils object through a holder class. In per-file mode, the four-argument
 * moveToTrash stores the files and recycle flag in fields, starts a thread running run, and blocks
 * in the modal dialog. run calls the three-argument moveToTrash for each file, updates a progress
 * bar, and finally disposes the dialog, which releases the caller to read fRet. run_ is shared
 * between the threads: closing the dialog clears it to stop the loop, and while it is set, each
 * shell call adds the silent flag.
 */
package util;

import appGUI.CancelDialog;
import appGUI.Frame;
import appGUI.ProgressBar;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import pellalix.Kernel32;
import pellalix.Shell32;

/* Deletes files through the SHFileOperation API. */
public abstract class Win32Utils {
	/**
	 * run sets this for the duration of its loop, and closing the dialog clears it; it is volatile
	 * so the worker thread sees the write made on the dialog's thread.
	 */
	volatile boolean run_ = false;
	boolean fRecycle = false;
	/**
	 * Result handed to the caller of the four-argument moveToTrash; run starts it at true, and any
	 * failed file or a dialog close sets it to false.
	 */
	boolean fRet = false;
	File [] files;
	CancelDialog dlg_;
	private static Thread t_ = null;

	// using the IOD (Initialization On Demand Holder Design Pattern)
	private static class Holder {
		/**
		 * Created when getInstance first touches Holder; class initialization makes this one
		 * instance shared by every caller.
		 */
		public static final Win32Utils INSTANCE = new W32FileUtils();
	}
	
	public abstract boolean moveToTrash(File [] files, boolean fConfirmation, boolean fRecycle, boolean fStopOnError) throws java.io.IOException;
	public abstract boolean moveToTrash(File [] files, boolean fConfirmation, boolean fRecycle) throws java.io.IOException;
	public abstract boolean moveToTrash(File [] files) throws java.io.IOException;
	public static Win32Utils getInstance() { return Holder.INSTANCE; }

	// An implementation class
	private static class W32FileUtils extends Win32Utils implements Runnable {
		ProgressBar progressBar = new ProgressBar(new ImageIcon(Frame.class.getResource("images/Delete16.gif")));
		
		public boolean moveToTrash(File [] files) throws java.io.IOException {
			return moveToTrash(files, true, true);
		}

		public boolean moveToTrash(File [] files, boolean fConfirmation, boolean fRecycle, boolean fStopOnError) throws java.io.IOException {
			// With fStopOnError, all files go to one shell call and a failure throws IOException
			// to the caller; otherwise each file is handled separately and failures are only
			// recorded in fRet.
			if (fStopOnError) {
				return moveToTrash(files, fConfirmation, fRecycle);
			} else {
				this.files = files;
				this.fRecycle = fRecycle;
				
				dlg_ = new CancelDialog("Deleting Files", "Please wait while files are processed...", fRecycle ? "images/Recycle32.png":"images/Shred32.png");
						
				// Closing the dialog clears run_ so the worker stops before the next file, and
				// marks the result as failed; hiding the modal dialog returns control to this
				// method.
				dlg_.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						run_ = false;
						fRet = false;
						dlg_.setVisible(false);
					}
				});
				
				// The worker is started before setVisible because the modal dialog blocks this
				// thread until it is hidden or disposed.
				t_ = new Thread(this);
				t_.start();
				
				dlg_.setModal(true);
				dlg_.setVisible(true);
				
				// Read after the dialog has closed; the value was set by the worker or by the
				// close handler.
				return fRet;
			}
		}
		
		public void run() {
			run_ = true;
			fRet = true;
			progressBar.display(true);
			progressBar.start();
			
			for (int i=0; i<files.length && run_; i++) {
				// Shows the percentage of files already started; for example, index 3 of 12 gives
				// 100*3/12 = 25, so the bar stays below 100 inside the loop.
				progressBar.setValue((int)(100 * ((double)i/(double)files.length)));
				try {
					// Passing one file per call means a failure affects only that file;
					// confirmation is off, and because run_ is true here the call also adds
					// FOF_SILENT.
					File [] file = new File[1]; file[0] = files[i];
					progressBar.setText(files[i].getAbsolutePath());
					moveToTrash(file, false, fRecycle);
				} catch (java.io.IOException e) {
					// 4 : MOVEFILE_DELAY_UNTIL_REBOOT
					if (!fRecycle)
						Kernel32.INSTANCE.MoveFileEx(files[i].getPath(), null, 4);
					// A file that fails without recycling is scheduled for deletion at the next reboot.
					fRet = false;
				}
			}
			
			progressBar.display(false);
			Frame.get().status.setTextImmediately(" ");
			// Disposal is posted to the Swing event thread, where the modal dialog runs; disposing
			// it ends the blocked setVisible call in the waiting caller.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						dlg_.dispose();
					} catch (Exception e) { e.printStackTrace(); }
				}
			});
			run_ = false;
		}
		
		public boolean moveToTrash(File [] files, boolean fConfirmation, boolean fRecycle) throws java.io.IOException { 
			Shell32 shell = Shell32.INSTANCE;
			Shell32.SHFILEOPSTRUCT fileop = new Shell32.SHFILEOPSTRUCT();
			fileop.wFunc = 3;	// FO_DELETE
			String [] paths = new String[files.length];
			for (int i=0; i<paths.length; i++)
				paths[i] = files[i].getAbsolutePath();
			fileop.pFrom = fileop.encodePaths(paths);
			fileop.pTo = null;
			
			// The flags accumulate, so they can combine: a recycled delete from run gets 64|0x10|4
			// = 84.
			if (fRecycle) 
				fileop.fFlags = 64;	// FOF_ALLOWUNDO
			if (!fConfirmation)
				fileop.fFlags |= 0x10;	// FOF_NOCONFIRMATION
			if (run_)
				fileop.fFlags |= 4;	// FOF_SILENT
			
			int ret = shell.SHFileOperation(fileop);
			
			// A user abort returns false before the return code is checked, so no exception is
			// thrown for it.
			if (fileop.fAnyOperationsAborted)
				return false;

			// Zero means success; each listed nonzero code maps to a fixed message, and any other
			// code is reported by its number.
			if (ret != 0) {
				String strErr = new String("Delete Failed. ");
				
				switch (ret) {
			    	case 113 : 
			    		strErr += "The source and destination files are the same file.";
			    		break;
			    	case 114 : 
			    		strErr += "Multiple file paths were specified in the source buffer, but only one destination file path."; 
						break;
			    	case 115 : 
			    		strErr += "Rename operation was specified but the destination path is a different directory."
			    				+ " Use the move operation instead."; 
						break;
			    	case 116 : 
			    		strErr += "The source is a root directory, which cannot be moved or renamed.";
			    		break;
			    	case 117 : 
			    		strErr += "The operation was cancelled by the user, or silently cancelled if the " 
								+ "appropriate flags were supplied to SHFileOperation."; 
						break;
			    	case 118 : 
			    		strErr += "The destination is a subtree of the source."; 
						break;
			    	case 120 : 
			    		strErr += "Security settings denied access to the source."; 
						break;
			    	case 121 : 
			    		strErr += "The source or destination path exceeded or would exceed MAX_PATH."; 
						break;
			    	case 122 : 
			    		strErr += "The operation involved multiple destination paths, which can fail in the case "
								+ "of a move operation.";
						break;
			    	case 124 : 
			    		strErr += "The path in the source or destination or both was invalid."; 
						break;
			    	case 125 : 
			    		strErr += "The source and destination have the same parent folder."; 
						break;
			    	case 126 : 
			    		strErr += "The destination path is an existing file."; 
						break;
			    	case 128 : 
			    		strErr += "The destination path is an existing folder."; 
						break;
			    	case 129 : 
			    		strErr += "The name of the file exceeds MAX_PATH."; 
						break;
			    	case 130 : 
			    		strErr += "The destination is a read-only CD-ROM, possibly unformatted."; 
						break;
			    	case 131 : 
			    		strErr += "The destination is a read-only DVD, possibly unformatted."; 
						break;
			    	case 132 : 
			    		strErr += "The destination is a writable CD-ROM, possibly unformatted."; 
						break;
			    	case 133 : 
			    		strErr += "The file involved in the operation is too large for the destination "
							   + "media or file system."; 
						break;
			    	case 134 : 
			    		strErr += "The source is a read-only CD-ROM, possibly unformatted."; 
						break;
			    	case 135 : 
			    		strErr += "The source is a read-only DVD, possibly unformatted."; 
						break;
			    	case 136 : 
			    		strErr += "The source is a writable CD-ROM, possibly unformatted."; 
						break;
			    	case 183 : 
			    		strErr += "MAX_PATH was exceeded during the operation."; 
						break;
			    	case 1026 : 
			    		strErr += "An unknown error occurred. This is typically due to an invalid "
							   +"path in the source or destination. This error does not occur "
							   +"on Windows Vista and later."; 
						break;
			    	case 65536 : 
			    		strErr += "An unspecified error occurred on the destination.";
						break;
			    	case 65652 : 
			    		strErr += "Destination is a root directory and cannot be renamed.";
						break;
					// An unlisted code keeps only its number, for example "Delete Failed. Error
					// code:5".
					default :
						strErr += "Error code:" + ret;	
				}
				// Any nonzero code raises an IOException; callers on the worker thread respond by
				// scheduling the file for deletion at reboot when recycling was not requested.
				throw new java.io.IOException(strErr);
			} 
			
			return true;
		}
	};
}
