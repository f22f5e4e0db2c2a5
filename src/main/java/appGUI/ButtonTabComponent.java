/*
 * Builds a tab header that shows the owning tab's icon and title next to a flat "x" button. The
 * label asks the pane for its title each time it paints, so a later setTitleAt shows up without
 * touching the label. Clicking the button removes the tab and then tells the main Frame to uncheck
 * the View menu item with the same title.
 */
package appGUI;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A tab header with the tab's icon, its title and a button that closes the tab and unchecks it in
 * the View menu.
 */
@SuppressWarnings("serial")
public class ButtonTabComponent extends JPanel
{
	private final JTabbedPane	pane_;

	public ButtonTabComponent(JTabbedPane pane, Icon icon)
	{
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		pane_ = pane;
		setOpaque(false);

		JLabel label = new JLabel(icon)
		{
			@Override
			public String getText()
			{
				// The index is -1 until this panel is installed as a tab component, and then no
				// text is shown.
				int i = pane_ == null ? -1 : pane_.indexOfTabComponent(ButtonTabComponent.this);
				return i != -1 ? pane_.getTitleAt(i) : null;
			}
		};
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		add(label);

		JButton btnClose = new JButton("x");
		btnClose.setToolTipText("Close this tab");
		btnClose.setPreferredSize(new Dimension(17, 17));
		btnClose.setMargin(new Insets(0, 0, 0, 0));
		btnClose.setBorderPainted(false);
		btnClose.setContentAreaFilled(false);
		btnClose.setFocusable(false);
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				closeTab();
			}
		});
		add(btnClose);
	}

	void closeTab()
	{
		// The index is looked up at click time, because closing other tabs shifts it.
		int i = pane_.indexOfTabComponent(this);
		if (i != -1)
		{
			// The title is read before remove(), because after removal the index no longer refers
			// to this tab.
			String title = pane_.getTitleAt(i);
			pane_.remove(i);
			Frame.get().uncheckViewMenuTabItem(title);
		}
	}
}
