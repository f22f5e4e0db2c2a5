/*
 * Shows a confirm dialog with the given checkbox under the message and returns the chosen option;
 * the checkbox's state stays on the passed box.
 */
package util;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class JOptionPaneWithCheckbox extends JOptionPane {
	public static int showConfirmDialogWithCheckBox(JCheckBox dontAskBox, Object message,
			String title, int optionType, int messageType) {
		Object[] params = {message, dontAskBox};
		int reply = showConfirmDialog(new JFrame(), params, title, optionType, messageType);
		return reply;
	}
}
