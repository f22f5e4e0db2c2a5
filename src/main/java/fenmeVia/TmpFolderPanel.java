/*
 * Wizard step with two checkboxes that choose whether the user's and the Windows temporary folders
 * are cleaned. Both start from the config with a default of true, and every click writes the new
 * state back into the wizard.
 */
package fenmeVia;

import app.App;
import app.Config;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.border.EmptyBorder;

public class TmpFolderPanel extends WizardPanel {

	FenmeVia wiz_ = null;
	
	/** Constructor */
	public TmpFolderPanel(FenmeVia wiz) {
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
		// Absolute positioning: the boxes are placed by setBounds, 40 pixels apart.
		setLayout(null);

		final JCheckBox cbUser = new JCheckBox("User's Temporary Folder");
		final JCheckBox cbWindows = new JCheckBox("Windows' Temporary Folder");
		
		cbUser.setBounds(new Rectangle(6,8,300,16));
		cbWindows.setBounds(new Rectangle(6,48,300,16));

		Config cfg = App.get().getConfig();
		// The values go into the wizard first and the checkboxes copy them, so the wizard matches
		// the boxes even if the user never clicks; Finish saves them under the same keys.
		wiz_.setUserTmp(cfg.getNodeBooleanContent(true, "FenmeVia","UserTempDirectory"));
		wiz_.setWindowsTmp(cfg.getNodeBooleanContent(true, "FenmeVia","WindowsTempDirectory"));
		
		cbUser.setSelected(wiz_.getUserTmp());
		cbWindows.setSelected(wiz_.getWindowsTmp());

		add(cbUser);
		add(cbWindows);

		cbUser.addActionListener(new ActionListener() { public void actionPerformed( ActionEvent e ) {
			wiz_.setUserTmp(cbUser.isSelected());
		}});

		cbWindows.addActionListener(new ActionListener() { public void actionPerformed( ActionEvent e ) {
			wiz_.setWindowsTmp(cbWindows.isSelected());
		}});

	}
	
}
