/*
 * Application entry point and singleton main window. main starts logging and the license library,
 * then handles command-line switches before any UI exists: /? prints usage and /deletelicense
 * removes stored license keys, registry entries and the configuration file, and both exit.
 * Otherwise, on the Swing event thread, it applies the configured look and feel and builds the
 * window. Each remaining argument is then opened as a scan file. The constructor routes window
 * closing to App.exit, builds the Frame content, validates the license, adjusts the Help menu by
 * license status, and warns on a non-workstation OS when the pro feature is off.
 */
package app;

import appGUI.FileOpen;
import appGUI.Frame;

import com.sun.jna.ptr.IntByReference;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import galtefen.License;

import util.Logging;

import pellalix.Advapi32;
import pellalix.Kernel32;

public class DiskFerret extends JFrame
{
	/**
	 * Created lazily by get without locking; main creates it on the event dispatch thread through
	 * invokeAndWait.
	 */
	private static DiskFerret		DiskFerret_;

	public static final DiskFerret get()
	{
		if ( DiskFerret_ == null )
			DiskFerret_ = new DiskFerret();

		return DiskFerret_;
	}

	private DiskFerret()
	{
		try
		{
			// Closing goes through App.get().exit().
			this.addWindowListener( new WindowAdapter()
			{
				@Override
				public void windowClosing( WindowEvent e )
				{
					App.get().exit();
				}
			} );

			setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );

			// Listen for windows events
			enableEvents( AWTEvent.WINDOW_EVENT_MASK );

			JFrame frame = DiskFerret.this;

			setIconImage( App.get().getAppImage() );

			frame.setSize( new Dimension( 1024, 768 ) );

			// The Frame is built before addBuyMenuItem, which reaches the Help menu items through
			// Frame.get().
			new Frame( DiskFerret.this );

			App.is64bit();
			App.get().ValidateLicense( false );

			// Set caption
			setTitle( App.productName() );

			// add the buy menu item if expired
			addBuyMenuItem();

			validate();

			// The structure's size field is set before GetVersionEx, as the Windows API requires,
			// and wProductType is read afterwards.
			Kernel32.OSVERSIONINFOW verInfo = new Kernel32.OSVERSIONINFOW();
			verInfo.dwOSVersionInfoSize.setValue( verInfo.size() );
			Kernel32.INSTANCE.GetVersionEx( verInfo );
			int osType = verInfo.wProductType;
			// 1 = workstation; anything else is a server or domain controller
			if ( ( osType != 1 ) && !App.isProFeatureEnabled() )
			{
				// The window is still created. The warning is queued to run after the constructor
				// returns, and the license is released once the dialog is closed.
				SwingUtilities.invokeLater( new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							JOptionPane
							.showMessageDialog( null, App.productName()
									+ " cannot be run on a server operating system.\nTry the DiskFerret Professional version if you need to run DiskFerret on a server." );

							// release any license
							App.get().ReleaseLicense();
						}
						catch ( Exception e )
						{
							e.printStackTrace();
						}
					}
				} );
			}
		}
		catch ( UnsatisfiedLinkError e )
		{
			JOptionPane.showMessageDialog( null, e.getMessage() );
			System.exit( 0 );
		}
	}

	/**
	 * The license status is read as bit flags. Bit 4 inserts a Buy item at position 2 of the Help
	 * menu. Otherwise bit 2 disables the license item and enables the unlicense item, which starts
	 * disabled. Example: status 6 has bit 4 set, so only the Buy branch runs and unlicensing stays
	 * disabled.
	 */
	private void addBuyMenuItem()
	{
		Frame.get().menuHelpUnLicense.setEnabled( false );
		int licStatus = App.get().getLicenseStatus();
		if ( ( licStatus & 4 ) > 0 )
		{
			JMenuItem menuHelpBuy = new JMenuItem();
			menuHelpBuy.setMnemonic( 'B' );
			menuHelpBuy.setText( "Buy..." );
			menuHelpBuy.setToolTipText( "Purchase DiskFerret" );
			ImageIcon iconBuy = new ImageIcon( Frame.class.getResource( "images/Buy16.png" ) );
			menuHelpBuy.setIcon( iconBuy );
			menuHelpBuy.addActionListener( new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					try
					{
						// Opens the purchase page with the system's default handler through
						// rundll32; a launch failure is only printed.
						Runtime.getRuntime().exec( "rundll32 url.dll,FileProtocolHandler http://vendor.example/buy.html" );
					}
					catch ( IOException exc )
					{
						exc.printStackTrace();
					}
				}
			} );
			Frame.get().menuHelp.insert( menuHelpBuy, 2 );
		}
		else if ( ( licStatus & 2 ) == 2 )
		{
			// if the license is valid, don't allow any more licenses
			Frame.get().menuHelpLicense.setEnabled( false );
			Frame.get().menuHelpUnLicense.setEnabled( true );
		}
	}

	/**
	 * Main method
	 */
	public static void main( String[] args )
	{
		// Marks the run as standalone before anything else reads App state.
		App.get().setIsApplet( false );

		try
		{
			new Logging();

			License.INSTANCE.Initialize();

			// Registers the product with an id, name, two version numbers and two GUIDs. The
			// second GUID matches the 2.x registry keys removed by /deletelicense.
			License.INSTANCE
					.DefineProduct(
							1,
							"DiskFerret",
							2,
							0,
							"{FA244090-0241-11DF-93CD-697256D89593}",
							"{9560CA87-37D3-43DF-A35D-8627811E4A7B}" );

			License.INSTANCE.PublicKey( "U8DiPswrQzMTNQ==" );

			// this code gets run before the license verification or the
			// creation of the UI
			for ( String arg : args )
				if ( arg.compareToIgnoreCase( "/?" ) == 0 )
				{
					System.out.println( "Usage: DiskFerret [/options]" );
					System.out.println( "  /deletelicense        Delete the stored DiskFerret license." );
					System.exit( 0 );
				}
				else if ( arg.compareToIgnoreCase( "/deletelicense" ) == 0 )
				{
					System.out.println( "Deleting license keys..." );

					License.INSTANCE.DeleteKeys();

					// delete the registry keys for the components
					// (-2147483647 = HKEY_CURRENT_USER, 983103 = KEY_ALL_ACCESS, 0 = ERROR_SUCCESS)
					IntByReference ibrKey = new IntByReference();
					// Each block opens a key under HKEY_CURRENT_USER with full access and closes
					// the handle it opened; if the open fails, the block is skipped. The Control,
					// InProcServer32 and Insertable subkeys are deleted before the CLSID key
					// itself, because RegDeleteKey fails on a key that still has subkeys.
					if ( Advapi32.INSTANCE.RegOpenKeyEx( -2147483647,
							"Software\\Classes\\CLSID\\{7C72F188-115A-44FD-B565-7DBD8EA7F87A}\\Control", 0, 983103,
							ibrKey ) == 0 )
					{
						int nRet = Advapi32.INSTANCE.RegDeleteValue( ibrKey.getValue(), "Control1" );
						System.out
								.println( "Registry 1.x GUID Control\\Control1 delete status = " + nRet );
						Advapi32.INSTANCE.RegCloseKey( ibrKey.getValue() );
					}
					if ( Advapi32.INSTANCE.RegOpenKeyEx( -2147483647,
							"Software\\Classes\\CLSID\\{7C72F188-115A-44FD-B565-7DBD8EA7F87A}", 0, 983103, ibrKey ) == 0 )
					{
						int nRet = Advapi32.INSTANCE.RegDeleteKey( ibrKey.getValue(), "Control" );
						System.out.println( "Registry 1.x GUID Control delete status = " + nRet );
						nRet = Advapi32.INSTANCE.RegDeleteKey( ibrKey.getValue(), "InProcServer32" );
						System.out.println( "Registry 1.x GUID InProcServer32 delete status = " + nRet );
						nRet = Advapi32.INSTANCE.RegDeleteKey( ibrKey.getValue(), "Insertable" );
						System.out.println( "Registry 1.x GUID Insertable delete status = " + nRet );
						Advapi32.INSTANCE.RegCloseKey( ibrKey.getValue() );
					}

					if ( Advapi32.INSTANCE.RegOpenKeyEx( -2147483647, "Software\\Classes\\CLSID", 0,
							983103, ibrKey ) == 0 )
					{
						int nRet = Advapi32.INSTANCE.RegDeleteKey( ibrKey.getValue(),
								"{7C72F188-115A-44FD-B565-7DBD8EA7F87A}" );
						System.out.println( "Registry 1.x GUID delete status = " + nRet );
						Advapi32.INSTANCE.RegCloseKey( ibrKey.getValue() );
					}

					// Same sequence for the second GUID, the one passed to DefineProduct.
					if ( Advapi32.INSTANCE.RegOpenKeyEx( -2147483647,
							"Software\\Classes\\CLSID\\{9560CA87-37D3-43DF-A35D-8627811E4A7B}\\Control", 0, 983103,
							ibrKey ) == 0 )
					{
						int nRet = Advapi32.INSTANCE.RegDeleteValue( ibrKey.getValue(), "Control1" );
						System.out
								.println( "Registry 2.x GUID Control\\Control1 delete status = " + nRet );
						Advapi32.INSTANCE.RegCloseKey( ibrKey.getValue() );
					}
					if ( Advapi32.INSTANCE.RegOpenKeyEx( -2147483647,
							"Software\\Classes\\CLSID\\{9560CA87-37D3-43DF-A35D-8627811E4A7B}", 0, 983103, ibrKey ) == 0 )
					{
						int nRet = Advapi32.INSTANCE.RegDeleteKey( ibrKey.getValue(), "Control" );
						System.out.println( "Registry 2.x GUID Control delete status = " + nRet );
						nRet = Advapi32.INSTANCE.RegDeleteKey( ibrKey.getValue(), "InProcServer32" );
						System.out
								.println( "Registry 2.x GUID InProcServer32 delete status = " + nRet );
						nRet = Advapi32.INSTANCE.RegDeleteKey( ibrKey.getValue(), "Insertable" );
						System.out.println( "Registry 2.x GUID Insertable delete status = " + nRet );
						Advapi32.INSTANCE.RegCloseKey( ibrKey.getValue() );
					}
					if ( Advapi32.INSTANCE.RegOpenKeyEx( -2147483647, "Software\\Classes\\CLSID", 0,
							983103, ibrKey ) == 0 )
					{
						int nRet = Advapi32.INSTANCE.RegDeleteKey( ibrKey.getValue(),
								"{9560CA87-37D3-43DF-A35D-8627811E4A7B}" );
						System.out.println( "Registry 2.x GUID delete status = " + nRet );
						Advapi32.INSTANCE.RegCloseKey( ibrKey.getValue() );
					}

					// delete the configuration file
					File cfgFile = new File( App.getSettingsDirectory(), "Configuration.xml" );
					if ( !cfgFile.exists() )
					{
						// try the old location
						String userHome = System.getProperty( "user.home" );
						if ( userHome == null )
							System.out.println( "Can't find config file." );
						else
						{
							File cfgOld = new File( userHome, "DiskFerret" + File.separator + "Configuration.xml" );
							if ( cfgOld.exists() )
							{
								boolean fDeleted = cfgOld.delete();
								System.out.println( "Delete " + cfgOld.getPath() + " = "
										+ ( fDeleted ? "success" : "failed" ) );
							}
						}
					}
					else
					{
						boolean fDeleted = cfgFile.delete();
						System.out.println( "Delete " + cfgFile.getPath() + " = "
								+ ( fDeleted ? "success" : "failed" ) );
					}
					System.exit( 0 );
				}

			// Queued before the invokeAndWait below, so the look and feel is applied before the
			// window is built. A missing setting falls back to the system look and feel, and a
			// failure is printed while startup continues.
			SwingUtilities.invokeLater( new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Config cfg = App.get().getConfig();
						String laf = cfg.getNodeTextContent( "Options", "General", "Skin", "Class" );
						laf = ( laf == null ? UIManager.getSystemLookAndFeelClassName() : laf );
						UIManager.setLookAndFeel( laf );
					}
					catch ( Exception e )
					{
						e.printStackTrace();
					}
				}
			} );

			// Blocks main until the window exists. A construction failure shows a dialog and exits
			// with status 64.
			SwingUtilities.invokeAndWait( new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						DiskFerret.get();
					}
					catch ( Exception e )
					{
						JOptionPane.showMessageDialog( null, ( e.getMessage() == null ? e.getStackTrace() : e.getMessage() ) );
						e.printStackTrace();
						System.exit( 64 );
					}
				}
			} );

			// Runs on the main thread after the window has been created.
			ProcessArgs( args );
		}
		catch ( Exception e )
		{
			// Any setup exception, including one wrapped by invokeAndWait, shows its message and
			// exits through App.
			JOptionPane.showMessageDialog( null, e.getMessage() );
			e.printStackTrace();
			App.get().exit();
		}
	}

	/**
	 * Each argument is passed to FileOpen. When running as an applet or without the home feature,
	 * a single dialog is shown for the first argument and the rest are ignored.
	 */
	private static void ProcessArgs( String[] args )
	{
		for ( String arg : args )
			if ( App.isApplet() || !App.isHomeFeatureEnabled() )
			{
				JOptionPane
						.showMessageDialog( Frame.get().getContainer(),
								"Saving and opening DiskFerret scan files is not available in " + App.productName()
										+ ".\nTry the full version of DiskFerret if you need to save and reload scan files." );
				return;
			}
			else
				new FileOpen( arg );
	}
}
