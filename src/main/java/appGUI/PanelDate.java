/*
 * A Swing panel for editing a file-date filter condition. It has combo boxes for the date type,
 * the operator, and an equation type and time frame for each of two value rows, plus a date picker
 * and a number field for each row. Action listeners copy each combo's selected index into an int
 * field, and the getters read those fields rather than the combos. DisplayControls shows or hides
 * the rows each time the operator or an equation type changes. The constructor calls init, which
 * ends by calling setControlState to load the values passed in.
 */
package appGUI;

import filter.Filter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import org.jdesktop.swingx.JXDatePicker;

import util.DigitKeyAdapter;

@SuppressWarnings("serial")
public class PanelDate extends JPanel {

	/**
	 * These fields hold the combo boxes' selected indices, which index the Filter lists the combos
	 * were built from; callers read them through the getters.
	 */
	private int dateType_ = 0;
	private int equation_ = 0;
	private int equationType1_ = 0;
	private int equationType2_ = 0;
	private int timeFrameType1_ = 0;
	private int timeFrameType2_ = 0;

	private final JXDatePicker datePicker1 = new JXDatePicker();
	private final JXDatePicker datePicker2 = new JXDatePicker();
	private JComboBox<String> cmbDateType = new JComboBox<String>(Filter.dateTypeList);
	private JComboBox<String> cmbEquation = new JComboBox<String>(Filter.equationDateList);
	private JComboBox<String> cmbEquationType1 = new JComboBox<String>(Filter.equationTypeList);
	private JComboBox<String> cmbEquationType2 = new JComboBox<String>(Filter.equationTypeList);
	private JComboBox<String> cmbTimeFrameType1 = new JComboBox<String>(Filter.timeFrameList);
	private JComboBox<String> cmbTimeFrameType2 = new JComboBox<String>(Filter.timeFrameList);
	private JTextField txtTimeFrame1 = new JTextField();
	private JTextField txtTimeFrame2 = new JTextField();
	private final JLabel labelDateAnd = new JLabel("and");

	/**
	 * date1 and date2 are either epoch milliseconds or a typed count, depending on the matching
	 * equation type, which is the same split getDate1 makes.
	 */
	public PanelDate(int dateType, int equation, long date1, int equationType1, int timeFrameType1, long date2, int equationType2, int timeFrameType2) {
		init(dateType, equation, date1, equationType1, timeFrameType1, date2, equationType2, timeFrameType2);
	}

	public int getDateType() {
		return dateType_;
	}

	public int getEquation() {
		return equation_;
	}

	public int getEquationType1() {
		return equationType1_;
	}

	public int getEquationType2() {
		return equationType2_;
	}

	public int getTimeFrameType1() {
		return timeFrameType1_;
	}

	public int getTimeFrameType2() {
		return timeFrameType2_;
	}

	/**
	 * With equation type 0 this returns the picker's epoch milliseconds, or 0 when it holds no
	 * date; otherwise it returns the typed number, or 0 when the field is empty or holds no
	 * number. Callers must read the result by getEquationType1 to know which meaning applies.
	 */
	public long getDate1() {
		try {
			return equationType1_ == 0 ? (datePicker1.getDate() == null ? 0l : datePicker1.getDate().getTime())
					: (txtTimeFrame1.getText().length() == 0 ? 0l : Long.parseLong(txtTimeFrame1.getText()));
		} catch (NumberFormatException e) {
			// Keystroke filtering leaves pasted text unchecked.
			return 0l;
		}
	}

	/**
	 * Follows the same rule as getDate1 for the second row, keyed by getEquationType2. For
	 * example, type 1 with the text 30 gives 30, and type 0 with an empty picker gives 0.
	 */
	public long getDate2() {
		try {
			return equationType2_ == 0 ? (datePicker2.getDate() == null ? 0l : datePicker2.getDate().getTime())
					: (txtTimeFrame2.getText().length() == 0 ? 0l : Long.parseLong(txtTimeFrame2.getText()));
		} catch (NumberFormatException e) {
			// Keystroke filtering leaves pasted text unchecked.
			return 0l;
		}
	}

	/**
	 * The steps run in this order: store the fields, set the layout constraints, add the children,
	 * attach the listeners, and finally call setControlState.
	 */
	private void init(int dateType, int equation, long date1, int equationType1, int timeFrameType1, long date2, int equationType2, int timeFrameType2) {

		dateType_ = dateType;
		equationType1_ = equationType1;
		equationType2_ = equationType2;
		timeFrameType1_ = timeFrameType1;
		timeFrameType2_ = timeFrameType2;
		equation_ = equation;

		txtTimeFrame1.addKeyListener(new DigitKeyAdapter());
		txtTimeFrame2.addKeyListener(new DigitKeyAdapter());

		SpringLayout layout = new SpringLayout();

		setLayout(layout);
		setBorder(BorderFactory.createTitledBorder("Date"));

		// Both pickers show and parse dates as month/day/four-digit year.
		datePicker1.setFormats(new DateFormat[] { new SimpleDateFormat("MM/dd/yyyy") });
		datePicker2.setFormats(new DateFormat[] { new SimpleDateFormat("MM/dd/yyyy") });

		JLabel labFileDate = new JLabel("File date:");
		JLabel labOperator = new JLabel("Operator:");

		// Rows stack from the top: date type, operator, first value row, the "and" label, then the
		// second value row. Each label and side control is centred vertically on its row's combo.
		layout.putConstraint(SpringLayout.NORTH, cmbDateType, 0, SpringLayout.NORTH, this);

		layout.putConstraint(SpringLayout.WEST, labFileDate, 4, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, labFileDate, 0, SpringLayout.VERTICAL_CENTER, cmbDateType);
		layout.putConstraint(SpringLayout.WEST, cmbDateType, 4, SpringLayout.EAST, labFileDate);

		layout.putConstraint(SpringLayout.WEST, labOperator, 4, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.NORTH, cmbEquation, 4, SpringLayout.SOUTH, cmbDateType);
		layout.putConstraint(SpringLayout.WEST, cmbEquation, 4, SpringLayout.EAST, labOperator);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, labOperator, 0, SpringLayout.VERTICAL_CENTER, cmbEquation);

		layout.putConstraint(SpringLayout.NORTH, cmbEquationType1, 4, SpringLayout.SOUTH, cmbEquation);
		// The picker and the time-frame combo share the slot to the right of cmbEquationType1.
		// DisplayControls never shows both, because equation type 0 selects the picker and any
		// other type selects the combo and number field.
		layout.putConstraint(SpringLayout.WEST, datePicker1, 4, SpringLayout.EAST, cmbEquationType1);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, datePicker1, 0, SpringLayout.VERTICAL_CENTER, cmbEquationType1);
		layout.putConstraint(SpringLayout.WEST, cmbTimeFrameType1, 4, SpringLayout.EAST, cmbEquationType1);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, cmbTimeFrameType1, 0, SpringLayout.VERTICAL_CENTER, cmbEquationType1);

		layout.putConstraint(SpringLayout.WEST, txtTimeFrame1, 4, SpringLayout.EAST, cmbTimeFrameType1);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, txtTimeFrame1, 0, SpringLayout.VERTICAL_CENTER, cmbTimeFrameType1);
		// Pinning the east edge to the field's own west edge fixes the field at 50 pixels wide.
		layout.putConstraint(SpringLayout.EAST, txtTimeFrame1, 50, SpringLayout.WEST, txtTimeFrame1);

		layout.putConstraint(SpringLayout.WEST, labelDateAnd, 4, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.NORTH, labelDateAnd, 0, SpringLayout.SOUTH, cmbEquationType1);

		layout.putConstraint(SpringLayout.NORTH, cmbEquationType2, 4, SpringLayout.SOUTH, labelDateAnd);
		layout.putConstraint(SpringLayout.WEST, datePicker2, 4, SpringLayout.EAST, cmbEquationType2);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, datePicker2, 0, SpringLayout.VERTICAL_CENTER, cmbEquationType2);
		layout.putConstraint(SpringLayout.WEST, cmbTimeFrameType2, 4, SpringLayout.EAST, cmbEquationType2);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, cmbTimeFrameType2, 0, SpringLayout.VERTICAL_CENTER, cmbEquationType2);

		layout.putConstraint(SpringLayout.WEST, txtTimeFrame2, 4, SpringLayout.EAST, cmbTimeFrameType2);
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, txtTimeFrame2, 0, SpringLayout.VERTICAL_CENTER, cmbTimeFrameType2);
		layout.putConstraint(SpringLayout.EAST, txtTimeFrame2, 50, SpringLayout.WEST, txtTimeFrame2);

		// Copying the first row's preferred sizes gives the second row the same widths.
		cmbEquationType2.setPreferredSize(cmbEquationType1.getPreferredSize());
		datePicker2.setPreferredSize(datePicker1.getPreferredSize());

		// The width is the equation-type combo plus the wider of the two things that can sit
		// beside it. One is a 4-pixel gap, the picker and the panel's own preferred width as
		// reported before any child is added. The other is the time-frame combo, two 4-pixel gaps
		// and the 50-pixel field.
		int width = cmbEquationType1.getPreferredSize().width
				+ Math.max(
						4 + datePicker1.getPreferredSize().width + this.getPreferredSize().width,
						4 + cmbTimeFrameType1.getPreferredSize().width + 4 + 50);
		// By operator precedence only the picker height is doubled, once for each value row. The
		// constants 4 and 8 cover the gaps between rows.
		int height = this.getPreferredSize().height + cmbDateType.getPreferredSize().height + cmbEquation.getPreferredSize().height + 4 + datePicker1.getPreferredSize().height
				* 2 + 8 + labelDateAnd.getPreferredSize().height;
		setPreferredSize(new Dimension(width, height));

		add(labFileDate);
		add(labOperator);
		add(cmbDateType);
		add(cmbEquation);
		add(cmbEquationType1);
		add(cmbEquationType2);
		add(datePicker1);
		add(datePicker2);
		add(labelDateAnd);
		add(txtTimeFrame1);
		add(txtTimeFrame2);
		add(cmbTimeFrameType1);
		add(cmbTimeFrameType2);

		// Each listener copies its combo's index into the matching field. The operator and
		// equation-type listeners also rerun DisplayControls, because those indices decide which
		// controls are visible.
		cmbDateType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				@SuppressWarnings("unchecked")
				JComboBox<String> cb = (JComboBox<String>) e.getSource();
				dateType_ = cb.getSelectedIndex();
			}
		});
		cmbEquation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				@SuppressWarnings("unchecked")
				JComboBox<String> cb = (JComboBox<String>) e.getSource();
				equation_ = cb.getSelectedIndex();

				// show Date buttons only if we have Equation
				DisplayControls();
			}
		});
		cmbEquationType1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				@SuppressWarnings("unchecked")
				JComboBox<String> cb = (JComboBox<String>) e.getSource();
				equationType1_ = cb.getSelectedIndex();

				DisplayControls();
			}
		});
		cmbEquationType2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				@SuppressWarnings("unchecked")
				JComboBox<String> cb = (JComboBox<String>) e.getSource();
				equationType2_ = cb.getSelectedIndex();

				DisplayControls();
			}
		});
		cmbTimeFrameType1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				@SuppressWarnings("unchecked")
				JComboBox<String> cb = (JComboBox<String>) e.getSource();
				timeFrameType1_ = cb.getSelectedIndex();
			}
		});
		cmbTimeFrameType2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				@SuppressWarnings("unchecked")
				JComboBox<String> cb = (JComboBox<String>) e.getSource();
				timeFrameType2_ = cb.getSelectedIndex();
			}
		});

		// This call comes last, after every listener is attached, so the selections it makes pass
		// through the listeners above.
		setControlState(dateType_, equation_, date1, equationType1_, date2, equationType2_);
	}

	/**
	 * Operator 0 hides every control below the operator row, and only operator 4 adds the "and"
	 * label and the second row. Within a row, equation type 0 shows the picker and any other type
	 * shows the number field and time-frame combo. For example, operator 4 with type1 0 and type2
	 * 1 shows datePicker1, the "and" label, cmbEquationType2, txtTimeFrame2 and cmbTimeFrameType2.
	 */
	private void DisplayControls() {
		boolean flag = equation_ != 0;
		boolean flagEquationType1 = equationType1_ == 0;
		boolean flagEquationType2 = equationType2_ == 0;
		boolean flagBetween = equation_ == 4;

		cmbEquationType1.setVisible(flag);
		datePicker1.setVisible(flag && flagEquationType1);
		txtTimeFrame1.setVisible(flag && !flagEquationType1);
		cmbTimeFrameType1.setVisible(flag && !flagEquationType1);

		labelDateAnd.setVisible(flag && flagBetween);
		cmbEquationType2.setVisible(flag && flagBetween);
		datePicker2.setVisible(flag && flagEquationType2 && flagBetween);
		txtTimeFrame2.setVisible(flag && !flagEquationType2 && flagBetween);
		cmbTimeFrameType2.setVisible(flag && !flagEquationType2 && flagBetween);
	}

	/**
	 * The time-frame combos are set from the stored fields, since this method has no parameters
	 * for them. Each date goes to both the text field and the picker, so whichever control the
	 * equation type shows holds it. A date of 0 shows as "0" in the text field and as the current
	 * time in the picker.
	 */
	public void setControlState(int dateType, int equation, long date1, int equationType1, long date2, int equationType2) {
		cmbDateType.setSelectedIndex(dateType);
		cmbEquation.setSelectedIndex(equation);
		cmbEquationType1.setSelectedIndex(equationType1);
		cmbEquationType2.setSelectedIndex(equationType2);
		cmbTimeFrameType1.setSelectedIndex(timeFrameType1_);
		cmbTimeFrameType2.setSelectedIndex(timeFrameType2_);
		txtTimeFrame1.setText("" + date1);
		txtTimeFrame2.setText("" + date2);
		datePicker1.setDate(new Date(date1 == 0 ? System.currentTimeMillis() : date1));
		datePicker2.setDate(new Date(date2 == 0 ? System.currentTimeMillis() : date2));
	}
}
