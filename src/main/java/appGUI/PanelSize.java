/*
 * A Swing panel for editing a file-size filter condition: an operator combo and two byte-count
 * fields, the second used only by one operator. The combo's action listener records the selected
 * index and shows or hides the fields. Each field commits its number to a long field when it loses
 * focus, and the getters return those stored values. init builds the layout and listeners, then
 * loads the constructor's values through setControlState.
 */
package appGUI;

import filter.Filter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import util.DigitKeyAdapter;

@SuppressWarnings("serial")
public class PanelSize extends JPanel {

	/**
	 * equation_ follows the combo's index. size1_ and size2_ hold the last committed field values
	 * and change only on focus loss, so a getter called while a field still has focus returns the
	 * earlier value.
	 */
	private int equation_ = 0;
	private long size1_ = 0;
	private long size2_ = 0;
	JComboBox<String> cmbSizeEquation = new JComboBox<String>(Filter.equationList);
	final JTextField eboxSize1 = new JTextField();
	final JTextField eboxSize2 = new JTextField();

	public PanelSize(int equation, long size1, long size2) {
		init(equation, size1, size2);
	}

	public int getEquation() {
		return equation_;
	}

	public long getSize1() {
		return size1_;
	}

	public long getSize2() {
		return size2_;
	}

	private void init(int equation, long size1, long size2) {

		equation_ = equation;
		size1_ = size1;
		size2_ = size2;

		SpringLayout layout = new SpringLayout();
		setLayout(layout);

		setBorder(BorderFactory.createTitledBorder("Size"));

		eboxSize1.addKeyListener(new DigitKeyAdapter());
		final JLabel labelSizeBytes = new JLabel("bytes");
		final JLabel labelSizeAnd = new JLabel("and");
		eboxSize2.addKeyListener(new DigitKeyAdapter());
		final JLabel labelSizeBytes2 = new JLabel("bytes");

		layout.putConstraint(SpringLayout.NORTH, cmbSizeEquation, 0, SpringLayout.NORTH, this);

		layout.putConstraint(SpringLayout.NORTH, eboxSize1, 4, SpringLayout.SOUTH, cmbSizeEquation);
		layout.putConstraint(SpringLayout.WEST, eboxSize1, 0, SpringLayout.WEST, this);
		// Each size field is fixed at 80 pixels wide, measured from the panel's left edge.
		layout.putConstraint(SpringLayout.EAST, eboxSize1, 80, SpringLayout.WEST, this);

		layout.putConstraint(SpringLayout.NORTH, labelSizeAnd, 0, SpringLayout.SOUTH, eboxSize1);

		layout.putConstraint(SpringLayout.NORTH, eboxSize2, 0, SpringLayout.SOUTH, labelSizeAnd);
		layout.putConstraint(SpringLayout.WEST, eboxSize2, 0, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.EAST, eboxSize2, 80, SpringLayout.WEST, this);

		layout.putConstraint(SpringLayout.WEST, labelSizeBytes, 10, SpringLayout.EAST, eboxSize1);
		layout.putConstraint(SpringLayout.SOUTH, labelSizeBytes, 0, SpringLayout.SOUTH, eboxSize1);

		layout.putConstraint(SpringLayout.WEST, labelSizeBytes2, 10, SpringLayout.EAST, eboxSize2);
		layout.putConstraint(SpringLayout.SOUTH, labelSizeBytes2, 0, SpringLayout.SOUTH, eboxSize2);

		add(cmbSizeEquation);
		add(labelSizeBytes);
		add(labelSizeAnd);
		add(labelSizeBytes2);
		add(eboxSize1);
		add(eboxSize2);

		// The width is the field's preferred width, the 10-pixel gap, the "bytes" label and 8
		// spare pixels. The height stacks the combo, two fields and the "and" label with one
		// 4-pixel gap, on top of the panel's preferred height as reported at this point.
		int width = eboxSize1.getPreferredSize().width + 10 + labelSizeBytes.getPreferredSize().width + 8;
		int height = this.getPreferredSize().height + cmbSizeEquation.getPreferredSize().height + eboxSize1.getPreferredSize().height * 2
				+ labelSizeAnd.getPreferredSize().height + 4;
		setPreferredSize(new Dimension(width, height));

		// set display for controls
		cmbSizeEquation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				@SuppressWarnings("unchecked")
				JComboBox<String> cb = (JComboBox<String>) e.getSource();
				equation_ = cb.getSelectedIndex();

				// show size fields only if we have Equation
				boolean flag = equation_ != 0;
				eboxSize1.setVisible(flag);
				labelSizeBytes.setVisible(flag);

				// Only equation 4 shows the "and" label and the second field. For example,
				// equation 2 shows one field and equation 0 shows none.
				flag = equation_ == 4;
				labelSizeAnd.setVisible(flag);
				eboxSize2.setVisible(flag);
				labelSizeBytes2.setVisible(flag);
			}
		});

		// update value of Size1
		eboxSize1.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				String text = eboxSize1.getText();
				// Keystroke filtering leaves pasted text unchecked, so non-digit text is
				// rejected here and the field shows the stored value again.
				try {
					size1_ = text.length() == 0 ? 0l : Long.parseLong(text);
				} catch (NumberFormatException ex) {
					eboxSize1.setText("" + size1_);
				}
			}
		});

		// update value of Size2
		eboxSize2.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				String text = eboxSize2.getText();
				try {
					// An empty field commits 0. Text that Long.parseLong rejects, including digits
					// beyond the long range, leaves size2_ unchanged and puts its value back in
					// the field.
					size2_ = text.length() == 0 ? 0l : Long.parseLong(text);
				} catch (NumberFormatException ex) {
					eboxSize2.setText("" + size2_);
				}
			}
		});

		setControlState(equation_, size1_, size2_);
	}

	/**
	 * Only the combo and the field texts change here; size1_ and size2_ are replaced when a field
	 * next loses focus. At construction they already equal the values passed in.
	 */
	public void setControlState(int equation, long size1, long size2) {
		cmbSizeEquation.setSelectedIndex(equation);
		eboxSize1.setText("" + size1);
		eboxSize2.setText("" + size2);
	}
}
