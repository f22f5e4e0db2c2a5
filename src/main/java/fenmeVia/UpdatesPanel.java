/*
 * Wizard step with two checkboxes for removing Windows Update uninstall files and downloaded
 * source files. Each starts from the config with a default of true and writes clicks back into the
 * wizard. Afterwards the Windows version is queried, and the uninstall box is cleared and locked
 * unless the system reports version 5.1 or a later 5.x.
 */
package fenmeVia;

import app.App;
import app.Config;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.border.EmptyBorder;

import pellalix.Kernel32;

public class UpdatesPanel extends WizardPanel {

	FenmeVia wiz_ = null;
	
	/** Constructor */
	public UpdatesPanel(FenmeVia wiz) {
		wiz_ = wiz;
		initComponents();
	}

	/**
	 * Always valid, so this step never blocks Next.
	 */
	public boolean validateWizardPanel(){
		
		return true;
	}
	
	/** Initialize swing components of this panel */
	private void initComponents(){
		setBorder(new EmptyBorder(0,6,6,6));
		setLayout(null);

		final JCheckBox cbUninstall = new JCheckBox("Remove Windows Update uninstall files (Windows XP Only)");
		final JCheckBox cbDownload = new JCheckBox("Remove Windows Update source files");
		
		cbUninstall.setBounds(new Rectangle(6,8,380,16));
		cbDownload.setBounds(new Rectangle(6,48,380,16));

		Config cfg = App.get().getConfig();
		// Loaded into the wizard before the checkboxes read it back, so both agree from the start.
		wiz_.setUninstall(cfg.getNodeBooleanContent(true, "FenmeVia","WindowsUpdateUninstall"));
		wiz_.setDownload(cfg.getNodeBooleanContent(true, "FenmeVia","WindowsUpdateDownload"));
		
		cbUninstall.setSelected(wiz_.getUninstall());
		cbDownload.setSelected(wiz_.getDownload());

		add(cbUninstall);
		add(cbDownload);

		cbUninstall.addActionListener(new ActionListener() { public void actionPerformed( ActionEvent e ) {
			wiz_.setUninstall(cbUninstall.isSelected());
		}});

		cbDownload.addActionListener(new ActionListener() { public void actionPerformed( ActionEvent e ) {
			wiz_.setDownload(cbDownload.isSelected());
		}});

		// uninstall files only exist on Windows XP and later 5.x versions
		Kernel32.OSVERSIONINFOW verInfo = new Kernel32.OSVERSIONINFOW();
		// GetVersionEx requires the structure size to be filled in before the call.
		verInfo.dwOSVersionInfoSize.setValue(verInfo.size());
		Kernel32.INSTANCE.GetVersionEx(verInfo);

		// Examples: 5.1 and 5.2 keep the box, 5.0 fails the minor test, and 6.x fails the major
		// test. The wizard value is also forced to false, so a stored true cannot survive to
		// Finish, which saves the false back to the config.
		if (verInfo.dwMajorVersion.intValue() != 5 || verInfo.dwMinorVersion.intValue() < 1) {
			cbUninstall.setSelected(false);
			cbUninstall.setEnabled(false);
			wiz_.setUninstall(false);
		}
	}
	
	
}
