package app;

import appGUI.Frame;
import appGUI.LicenseNagDialog;

import com.sun.jna.Native;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Node;

import filter.Filter;
import galtefen.License;

/**
 * Application state shared by the windows and the builders, created once through get().
 * <p>
 * The license state is cached by ValidateLicense, because the edition checks are called from paint
 * code; nothing here touches the license library until ValidateLicense runs.
 */
public final class App
{
	/**
	 * The single instance, created on the first get() under the class lock.
	 */
	private static App				App_;
	private static boolean			fApplet_;

	// Feature ids of the license keys (feature set 0)
	private static final int		FEATURE_SET		= 0;
	private static final int		FEATURE_HOME	= 1;
	private static final int		FEATURE_PRO		= 2;

	/**
	 * Static so the static edition checks can read them. All are false until ValidateLicense runs,
	 * so outside applet mode productName gives "DiskFerret Free".
	 */
	private static boolean			fHome_;
	private static boolean			fPro_;
	private static boolean			fEvaluation_;
	private int						licenseStatus_;
	private int						duration_;
	private int						daysLeft_;

	private volatile Config			config_;
	private volatile Filter			filter_;
	private volatile Filter			searchFilter_;
	private File					file_;
	private final Semaphore			treeSemaphore_	= new Semaphore( 1 );
	private final HashMap<Node, Filter>	filters_	= new HashMap<Node, Filter>();

	private App()
	{
	}

	public static synchronized App get()
	{
		if ( App_ == null )
			App_ = new App();

		return App_;
	}

	public static boolean isApplet()
	{
		return fApplet_;
	}

	public void setIsApplet( boolean fApplet )
	{
		fApplet_ = fApplet;
	}

	public static boolean is64bit()
	{
		String model = System.getProperty( "sun.arch.data.model" );
		// Falls back to os.arch when the JVM gives no data model; for example, "amd64" counts as
		// 64-bit.
		return model != null ? "64".equals( model ) : System.getProperty( "os.arch" ).contains( "64" );
	}

	/**
	 * The folder holding Configuration.xml and the log files, created on first use.
	 */
	public static File getSettingsDirectory()
	{
		String appData = System.getenv( "APPDATA" );
		// Uses APPDATA where it is set, else the home folder. A failed mkdirs is not reported.
		File dir = new File( appData != null ? appData : System.getProperty( "user.home" ), "DiskFerret" );
		dir.mkdirs();
		return dir;
	}

	/**
	 * Sizes in bytes, KB, MB, GB or TB on a 1024 base.
	 */
	public static String FormatSize( long size )
	{
		// Example: 1023 gives "1023 bytes", 1536 gives "1.5 KB" and 15728640 gives "15 MB". Values
		// past 1024 TB stay in TB.
		if ( Math.abs( size ) < 1024 )
			return size + " bytes";

		String[] units = { "KB", "MB", "GB", "TB" };
		double value = size / 1024.0;
		int unit = 0;
		while ( Math.abs( value ) >= 1024 && unit < units.length - 1 )
		{
			value /= 1024;
			unit++ ;
		}
		return new DecimalFormat( value < 10 ? "0.##" : "0.#" ).format( value ) + " " + units[unit];
	}

	public static String productName()
	{
		if ( isApplet() )
			return "DiskFerret Lite";
		if ( fPro_ )
			return "DiskFerret Professional";
		if ( fHome_ )
			return "DiskFerret Home";
		return "DiskFerret Free";
	}

	public static boolean isHomeFeatureEnabled()
	{
		return fHome_ || fPro_;
	}

	public static boolean isProFeatureEnabled()
	{
		return fPro_;
	}

	public static boolean isFreeFeatureEnabled()
	{
		return true;
	}

	public static boolean isEvaluation()
	{
		return fEvaluation_;
	}

	public int daysUsed()
	{
		// Clamped at 0 when more days are left than the evaluation lasts.
		return Math.max( 0, duration_ - daysLeft_ );
	}

	public int evalDuration()
	{
		return duration_;
	}

	public int getLicenseStatus()
	{
		return licenseStatus_;
	}

	/**
	 * Validates the stored key with the license library and caches the edition. At start-up
	 * (fInteractive false) the upgrade nag is shown as its Nag settings allow; after the user
	 * entered a key (fInteractive true) the result is reported.
	 */
	public boolean ValidateLicense( boolean fInteractive )
	{
		byte[] bufActivation = new byte[256];
		byte[] bufLicense = new byte[256];
		License.INSTANCE.ReadKeys( bufActivation, bufLicense );
		// The key is the activation buffer up to its first zero byte.
		String key = Native.toString( bufActivation );
		String msg = License.INSTANCE.ValidateLicense( key );
		int status = License.INSTANCE.GetStatus();
		// Activation is tried only after the user entered a key, and the status is read again
		// afterwards.
		if ( fInteractive && ( status & License.ELicenseStatus_EKeyNeedsActivation ) != 0 )
		{
			License.INSTANCE.ActivateLicense( key, "", "", "", "", "", new byte[256] );
			status = License.INSTANCE.GetStatus();
		}

		licenseStatus_ = status;
		duration_ = License.INSTANCE.Duration();
		daysLeft_ = License.INSTANCE.DaysLeft();
		fEvaluation_ = License.INSTANCE.LicenseType() == License.ELicenseType_Evaluation;
		// 0x3F8: every error bit from EKeyInvalid to EKeyNeedsActivation
		boolean fValid = ( status & ( License.ELicenseStatus_EKeyPermanent | License.ELicenseStatus_EKeyDemo ) ) != 0
				&& ( status & 0x3F8 ) == 0;
		fPro_ = fValid && License.INSTANCE.IsFeatureEnabledEx( FEATURE_SET, FEATURE_PRO );
		// Pro implies Home, so isHomeFeatureEnabled is true for either edition.
		fHome_ = fPro_ || ( fValid && License.INSTANCE.IsFeatureEnabledEx( FEATURE_SET, FEATURE_HOME ) );

		// Interactive calls always report the result. Otherwise the nag shows only outside applet
		// mode and below Pro, and not when Nag/DontShow is set or Nag/Until lies ahead.
		if ( fInteractive )
			JOptionPane.showMessageDialog( null, fValid ? productName() + " has been activated." : "The license could not be activated.\n"
					+ ( msg == null ? "" : msg ) );
		else if ( !isApplet() && !fPro_ && !getConfig().getNodeBooleanContent( false, "Nag", "DontShow" )
				&& System.currentTimeMillis() >= getConfig().getNodeLongContent( 0L, "Nag", "Until" ) )
		{
			long now = System.currentTimeMillis();
			// Nag/First keeps the first showing, while Nag/Last moves on every showing.
			if ( getConfig().getNodeLongContent( 0L, "Nag", "First" ) == 0 )
				getConfig().setNodeLongContent( now, "Nag", "First" );
			getConfig().setNodeLongContent( now, "Nag", "Last" );
			// The dialog is built on the event dispatch thread.
			SwingUtilities.invokeLater( new Runnable()
			{
				@Override
				public void run()
				{
					new LicenseNagDialog();
				}
			} );
		}
		return fValid;
	}

	/**
	 * Releases the license on the license server, deletes the stored keys and ends the program.
	 */
	public void ReleaseLicense()
	{
		byte[] bufActivation = new byte[256];
		byte[] bufLicense = new byte[256];
		License.INSTANCE.ReadKeys( bufActivation, bufLicense );
		// Releases with the stored activation key before the keys are deleted; exit() then saves
		// the configuration.
		License.INSTANCE.ReleaseLicense( "", Native.toString( bufActivation ), "", new byte[256] );
		License.INSTANCE.DeleteKeys();
		exit();
	}

	public Image getAppImage()
	{
		// Looked up beside appGUI.Frame. A missing image gives null.
		URL url = appGUI.Frame.class.getResource( "images/DiskFerret32.png" );
		return url == null ? null : Toolkit.getDefaultToolkit().createImage( url );
	}

	public String getVersion()
	{
		return "2.0";
	}

	public Config getConfig()
	{
		// Double-checked creation. config_ is volatile, so a thread never sees a half-built
		// Config.
		if ( config_ == null )
			synchronized ( this )
			{
				if ( config_ == null )
					config_ = new Config();
			}
		return config_;
	}

	public void setConfig( Config config )
	{
		config_ = config;
	}

	public Filter getFilter()
	{
		return filter_;
	}

	/**
	 * The filter of a filter combo entry (a filter's Name element); null for the "no filter"
	 * entry. One Filter is kept per entry, because the trees find their filtered data by identity.
	 */
	public synchronized Filter getFilter( Node nameNode )
	{
		// A null or parentless node gives null without touching the cache.
		if ( nameNode == null || nameNode.getParentNode() == null || nameNode.getParentNode().getNodeName() != "Filter" )
			return null;

		// Entries are never removed, so an entry keeps the same Filter object for the program's
		// life.
		Filter filter = filters_.get( nameNode );
		if ( filter == null )
		{
			filter = new Filter( nameNode.getParentNode() );
			filters_.put( nameNode, filter );
		}
		return filter;
	}

	public void setFilter( Filter filter )
	{
		filter_ = filter;
	}

	public Filter getSearchFilter()
	{
		return searchFilter_;
	}

	public void setSearchFilter( Filter filter )
	{
		searchFilter_ = filter;
	}

	/**
	 * The search filter while a search is shown, else the main filter.
	 */
	public Filter getCurrentFilter()
	{
		// Read once so the null check and the returned value agree.
		Filter search = searchFilter_;
		return search != null ? search : filter_;
	}

	public File getFile()
	{
		return file_;
	}

	public void setFile( File file )
	{
		file_ = file;
	}

	public Semaphore getTreeModificationSemaphore()
	{
		return treeSemaphore_;
	}

	/**
	 * Saves the configuration, which many windows change without saving, and ends the program.
	 */
	public void exit()
	{
		// System.exit does not save, so save() must come first.
		save();
		System.exit( 0 );
	}

	/**
	 * Writes the window's size and the View menu's tabs into the configuration and saves it.
	 */
	public void save()
	{
		try
		{
			if ( !isApplet() && Frame.get() != null )
				Frame.get().saveWindowState( getConfig() );
			// Exceptions are printed, not thrown, so exit() still reaches System.exit.
			if ( config_ != null )
				config_.saveConfig();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
}
