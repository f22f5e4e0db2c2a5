/*
 * Starts the program as an applet. It flags applet mode, then on the Swing event thread applies
 * the configured look and feel, builds the main Frame around this applet and downloads the native
 * library into the settings directory.
 */
package app;

import appGUI.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DiskFerretApplet extends JApplet
{
	final JApplet jApplet = this;

	@Override
	public void init()
	{
		// Set synchronously, before the queued UI work below runs.
		App.get().setIsApplet(true);
		try
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Config cfg = App.get().getConfig();
						String laf = cfg.getNodeTextContent("Options", "General", "Skin", "Class");
						// A null setting means no skin is configured, so the platform's system
						// look and feel is used instead.
						laf = (laf == null) ? UIManager.getSystemLookAndFeelClassName() : laf;
						UIManager.setLookAndFeel(laf);				
					}
					catch (Exception e)
					{
						// A failed look-and-feel change is only logged, and the frame is still
						// built.
						e.printStackTrace();
					}
					new Frame(jApplet);
					copyNativeFiles();
				}
			});
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null, e.getMessage());
			e.printStackTrace();
			App.get().exit();
		}		
	}

	private void copyNativeFiles()
	{
		try
		{
			if ( App.is64bit() )
			{
				// On 64-bit the library goes into an x64 subfolder, created first; if creation
				// fails, the exception skips the download.
				File f = new File(App.get().getSettingsDirectory(), "x64");
				if ( f.exists() == false )
				{
					if ( f.mkdir() == false )
					{
						throw new IllegalStateException(f.toString());
					}
				}			
			}
			
			
			File fileOut = new File(App.get().getSettingsDirectory() + (App.is64bit()?"\\x64":"") + "\\DfNative.dll");
			String sUrl = (App.is64bit()? "https://downloads.example/lite/x64/DfNative.dll" : "https://downloads.example/lite/DfNative.dll");

			URL url = new URL(sUrl);
			InputStream in = url.openStream();
			FileOutputStream out = new FileOutputStream(fileOut);
			
			int c;
			// Copies one byte at a time until read returns -1 at end of stream.
			while ((c = in.read()) != -1)
			{
				out.write(c);
			}
			in.close();
			out.close();
		}
		catch (Exception e)
		{
			System.out.println("Failed to Copy File (DfNative.dll) from server.");
			e.printStackTrace();
		}
	}

	@Override
	public void setSize(int width, int height)
	{
		// Pins the applet to the origin before resizing, then revalidates so the layout follows
		// the new size.
		super.setLocation(0, 0);
		super.setSize(width, height);
		validate();
	}
}
