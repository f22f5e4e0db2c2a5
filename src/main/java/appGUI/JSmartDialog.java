/*
 * A JDialog that hides itself when Escape is pressed. Each constructor passes down to one of two
 * super calls, with no title and non-modal as the defaults.
 */
package appGUI;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class JSmartDialog extends JDialog {
	public JSmartDialog() {
		this((JFrame)null, false);
	}

	public JSmartDialog(JFrame owner) {
		this(owner, false);
	}

	public JSmartDialog(JFrame owner, boolean modal) {
		this(owner, null, modal);
	}

	public JSmartDialog(JFrame owner, String title) {
		this(owner, title, false);
	}

	public JSmartDialog(JFrame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public JSmartDialog(Dialog owner) {
		this(owner, false);
	}

	public JSmartDialog(Dialog owner, boolean modal) {
		this(owner, null, modal);
	}

	public JSmartDialog(Dialog owner, String title) {
		this(owner, title, false);
	}

	public JSmartDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	/**
	 * Overrides the root pane so Escape calls escape() from any focused component in the dialog.
	 * Subclasses can override escape() to change what Escape does.
	 */
	protected JRootPane createRootPane() {
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				escape(actionEvent);
			}
		};
		JRootPane rootPane = new JRootPane();
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		rootPane.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		return rootPane;
	}

	public void escape(ActionEvent actionEvent) {
		// Hides the dialog without disposing it, so it can be shown again.
		setVisible(false);
	}
}
