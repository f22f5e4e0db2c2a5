/*
 * Builds a modal dialog that shows the local computer and the configured remote hosts as a tree of
 * drives. The user can add, edit and remove hosts, and can set free-space alert settings for each
 * drive. During construction, the inner TableModel reads the saved hosts from the config through
 * getCfgDriveInfo. It lists local drives through FileSystemView and Kernel32, queries remote hosts
 * by running wmic, and copies saved alert settings onto the found drives whose paths match. The
 * hosts list feeds both the tree and actionOK, which replaces the DriveMonitors config element and
 * saves. While one editing panel is active, the toolbar, tree and OK button stay disabled until
 * Save or Discard.
 */
package appGUI;

import app.App;
import app.Config;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.jdesktop.swingx.decorator.PatternPredicate;
import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import util.DigitKeyAdapter;
import util.DosCmd;
import util.NativeEnvironment;
import util.TripleDES;

import pellalix.Kernel32;
import pellalix.Mpr;

/**
 * Tree nodes wrap the same DriveInfo and Host objects that the hosts list holds, so edits made
 * through the selected rows change what actionOK later writes to the config.
 */
public class DriveMonitor extends JSmartDialog {

	/**
	 * Shared by the renderers, the DriveInfo constructor and getLocalDriveInfo for system icons,
	 * display names and walking the local file system roots.
	 */
	private static FileSystemView fsv_ = FileSystemView.getFileSystemView();
	/**
	 * Filled by the TableModel constructor with the local host first, then the reachable or saved
	 * remote hosts. Save Host appends to it, Remove Host deletes from it, and actionOK writes
	 * every entry.
	 */
	private ArrayList<Host> hosts = new ArrayList<Host>();
	/**
	 * The order must match TYPE_ALERT_MINUTES, HOURS and DAYS (0, 1, 2), because btnSaveAlert
	 * stores the combo's selected index directly as alertUnitType.
	 */
	private String[] unitTimeTypes = { "Minutes", "Hours", "Days" };
	/**
	 * The index order matches TYPE_THRESHOLD_PERCENT 0, MB 1 and GB 2, because btnSaveAlert stores
	 * getSelectedIndex as thresholdType; no entry maps to TYPE_THRESHOLD_NONE (3).
	 */
	private String[] unitThresholdTypes = { "%", "MB", "GB" };

	/**
	 * The tree-table model; the Save Host and Remove Host handlers insert and remove host nodes
	 * through it so the view updates.
	 */
	TableModel model_;

	/**
	 * Sets a wait cursor on the main frame and resets it at the end, which covers building the
	 * model: that step enumerates local drives and runs one wmic query per configured remote host.
	 */
	public DriveMonitor() {

		Frame.get().getContainer().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		setIconImage(Toolkit.getDefaultToolkit().createImage(Frame.class.getResource("images/camera-video16.png")));

		// Modal, so the caller blocks until OK or Cancel disposes the dialog.
		setModal(true);
		setTitle("Drive Monitors");

		// Initiate Controls
		JPanel panelTop = new JPanel();
		JPanel panelBot = new JPanel();
		JPanel panelTable = new JPanel();
		JPanel panelConfig = new JPanel();
		JPanel panelHost = new JPanel();
		JPanel panelAlert = new JPanel();
		JPanel panelButtons = new JPanel();
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		JButton btnNew = new JButton("New Host");
		JButton btnEdit = new JButton("Edit");
		// Edit and Remove start disabled; the tree selection listener enables and relabels them
		// based on what is selected.
		btnEdit.setEnabled(false);
		JButton btnRemove = new JButton("Remove Host");
		btnRemove.setEnabled(false);
		btnEdit.setIcon(new ImageIcon(Frame.class.getResource("images/Edit24.png")));
		btnRemove.setIcon(new ImageIcon(Frame.class.getResource("images/Delete24.png")));
		JXTreeTable treeTable = new JXTreeTable();
		JScrollPane treeScroll = new JScrollPane(treeTable);
		JLabel lSelectedDrive = new JLabel("Selected drive:");
		JLabel lUnitThreshold = new JLabel("Send an alert when free drive space is less than ");
		JTextField jtfUnitsThreshold = new JTextField();
		// btnSaveAlert parses this field with Long.parseLong, so it must hold a plain number when
		// Save is pressed; the listeners below only check that it is non-empty.
		jtfUnitsThreshold.addKeyListener(new DigitKeyAdapter());
		JComboBox<String> cmbUnitThresholdType = new JComboBox<String>(unitThresholdTypes);
		JLabel lUnitTime = new JLabel("Send the alert every");
		JLabel lUnitTimeEnd = new JLabel("when space is less than threshold.");
		JTextField jtfTimeUnits = new JTextField();
		// Parsed with Integer.parseInt in btnSaveAlert.
		jtfTimeUnits.addKeyListener(new DigitKeyAdapter());
		JComboBox<String> cmbUnitTimeType = new JComboBox<String>(unitTimeTypes);
		JButton btnSaveHost = new JButton("Save");
		JButton btnDiscardHost = new JButton("Discard");
		JLabel lEmail = new JLabel("Email Address:");
		JTextField jtfEmail = new JTextField();
		// The whole text is stored as one string in DriveInfo.email and written unchanged to the
		// config.
		jtfEmail
				.setToolTipText("Multiple emails addresses are allow.  Separate email adresses with a semi-colon (;).");
		JCheckBox cbScan = new JCheckBox("Scan drive and email scan file link");
		JLabel labScanFilePath = new JLabel("Scan file storage path:");
		JTextField tfScanFilePath = new JTextField();
		JButton btnScanFilePath = new JButton("Browse...");
		JButton btnSaveAlert = new JButton("Save");
		JButton btnDiscardAlert = new JButton("Discard");
		JLabel lHost = new JLabel("Host Name:");
		JLabel lDomain = new JLabel("Domain:");
		JLabel lUser = new JLabel("User Name:");
		JLabel lPwd = new JLabel("Password:");
		JTextField jtfHost = new JTextField();
		JTextField jtfDomain = new JTextField();
		JTextField jtfUser = new JTextField();
		JPasswordField jpfPwd = new JPasswordField();

		// TreeTable
		treeTable.setTreeCellRenderer(new TreeCellRenderer());
		// One renderer serves every Object column; it returns its own label for plain text, a
		// progress bar for column 3 and an icon label for column 7.
		TableCellRenderer renderer = new TableCellRenderer();
		treeTable.setDefaultRenderer(Object.class, renderer);
		treeTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		treeTable.setHorizontalScrollEnabled(true);
		treeTable.setRowSelectionAllowed(true);
		// Rows are 25% taller than the default; for example, a 16-pixel row becomes 20 after the
		// int cast.
		treeTable.setRowHeight((int) (treeTable.getRowHeight() * 1.25));
		treeTable.setEditable(false);
		treeTable.setColumnControlVisible(true);

		// Cells in column 1 (the drive type text) that match this pattern are drawn with a magenta
		// foreground, both normal and selected.
		PatternPredicate patternPredicate = new PatternPredicate("\u02c6M", 1);
		treeTable.addHighlighter(HighlighterFactory.createSimpleStriping());
		treeTable
				.addHighlighter(new ColorHighlighter(patternPredicate, null, Color.MAGENTA, null, Color.MAGENTA));
		// Gives the row under the mouse a blue foreground; it only works because rollover is
		// switched on in the next line.
		treeTable.addHighlighter(new ColorHighlighter(HighlightPredicate.ROLLOVER_ROW, null, Color.blue));
		treeTable.setRolloverEnabled(true);
		// Building the model fills hosts and creates the whole node tree, so it must run before
		// the rows are expanded and the columns are sized below.
		model_ = new TableModel();
		// After the model is set, the loop below expands each row; getRowCount is read again on
		// each pass, so drive rows that an expansion reveals are visited too.
		treeTable.setTreeTableModel(model_);

		// Expand tree
		for (int i = 0; i < treeTable.getRowCount(); i++)
			treeTable.expandRow(i);

		// Set column sizes after model is set
		for (int i = model_.colIdentifiers.length - 1; i > -1; i--) {
			// colWidths and colIdentifiers are indexed by model column and must each have the
			// model's 8 entries; identifiers give the column control its names.
			treeTable.getColumnModel().getColumn(i).setPreferredWidth(model_.colWidths[i]);
			treeTable.getColumnExt(i).setIdentifier(model_.colIdentifiers[i]);
		}

		JButton btnOK = new JButton("OK");
		JButton btnCancel = new JButton("Cancel");

		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(btnOK);

		setLayout(new BorderLayout());
		((JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		panelTop.setLayout(new BorderLayout());
		panelBot.setLayout(new BorderLayout());
		panelTable.setLayout(new BorderLayout());
		// Only a preferred size for the table area; panelTop's own preferred size is recomputed
		// near the end of the constructor.
		panelTable.setPreferredSize(new Dimension(1000, 300));
		panelButtons.setLayout(new FlowLayout(FlowLayout.LEFT));
		panelConfig.setLayout(new BorderLayout());
		panelHost.setBorder(BorderFactory.createTitledBorder("Host Settings"));
		panelAlert.setBorder(BorderFactory.createTitledBorder("Alert Settings"));

		add(panelTop, BorderLayout.CENTER);
		add(panelBot, BorderLayout.SOUTH);
		panelBot.add(panelConfig, BorderLayout.CENTER);
		panelBot.add(panelButtons, BorderLayout.SOUTH);
		panelTop.add(toolBar, BorderLayout.NORTH);
		toolBar.add(btnNew);
		toolBar.add(btnEdit);
		toolBar.add(btnRemove);
		panelTop.add(panelTable, BorderLayout.CENTER);
		panelTable.add(treeScroll, BorderLayout.CENTER);
		panelConfig.add(panelHost, BorderLayout.WEST);
		panelConfig.add(panelAlert, BorderLayout.CENTER);
		panelHost.add(lHost);
		panelHost.add(lDomain);
		panelHost.add(lUser);
		panelHost.add(lPwd);
		panelHost.add(jtfHost);
		panelHost.add(jtfDomain);
		panelHost.add(jtfUser);
		panelHost.add(jpfPwd);
		panelHost.add(btnSaveHost);
		panelHost.add(btnDiscardHost);
		panelAlert.add(lSelectedDrive);
		panelAlert.add(lUnitThreshold);
		panelAlert.add(jtfUnitsThreshold);
		panelAlert.add(cmbUnitThresholdType);
		panelAlert.add(lUnitTime);
		panelAlert.add(jtfTimeUnits);
		panelAlert.add(cmbUnitTimeType);
		panelAlert.add(lUnitTimeEnd);
		panelAlert.add(lEmail);
		panelAlert.add(jtfEmail);
		panelAlert.add(cbScan);
		panelAlert.add(labScanFilePath);
		panelAlert.add(tfScanFilePath);
		panelAlert.add(btnScanFilePath);
		panelAlert.add(btnSaveAlert);
		panelAlert.add(btnDiscardAlert);
		panelButtons.add(btnOK);
		panelButtons.add(btnCancel);

		// One SpringLayout instance serves both panels; every constraint names the component and
		// its own panel, so the two sets do not interfere.
		SpringLayout springLayout = new SpringLayout();
		panelAlert.setLayout(springLayout);
		panelHost.setLayout(springLayout);
		// Alert rows start 8 px in from the panel's top-left. Each new row sits 12 px below the
		// previous label, and each input sits 8 px right of its label, vertically centred on it.
		springLayout.putConstraint(SpringLayout.WEST, lSelectedDrive, 8, SpringLayout.WEST, panelAlert);
		springLayout.putConstraint(SpringLayout.NORTH, lSelectedDrive, 8, SpringLayout.NORTH, panelAlert);
		springLayout.putConstraint(SpringLayout.WEST, lUnitThreshold, 8, SpringLayout.WEST, panelAlert);
		springLayout.putConstraint(SpringLayout.NORTH, lUnitThreshold, 12, SpringLayout.SOUTH, lSelectedDrive);
		springLayout.putConstraint(SpringLayout.WEST, jtfUnitsThreshold, 8, SpringLayout.EAST, lUnitThreshold);
		// Tying the field's east edge to its own west edge fixes its width at 50 px, whatever the
		// text.
		springLayout.putConstraint(SpringLayout.EAST, jtfUnitsThreshold, 50, SpringLayout.WEST, jtfUnitsThreshold);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, jtfUnitsThreshold, 0, SpringLayout.VERTICAL_CENTER, lUnitThreshold);
		springLayout.putConstraint(SpringLayout.WEST, cmbUnitThresholdType, 8, SpringLayout.EAST, jtfUnitsThreshold);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, cmbUnitThresholdType, 0, SpringLayout.VERTICAL_CENTER, lUnitThreshold);
		springLayout.putConstraint(SpringLayout.WEST, lUnitTime, 8, SpringLayout.WEST, panelAlert);
		springLayout.putConstraint(SpringLayout.NORTH, lUnitTime, 12, SpringLayout.SOUTH, lUnitThreshold);
		springLayout.putConstraint(SpringLayout.WEST, jtfTimeUnits, 8, SpringLayout.EAST, lUnitTime);
		springLayout.putConstraint(SpringLayout.EAST, jtfTimeUnits, 50, SpringLayout.WEST, jtfTimeUnits);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, jtfTimeUnits, 0, SpringLayout.VERTICAL_CENTER, lUnitTime);
		springLayout.putConstraint(SpringLayout.WEST, cmbUnitTimeType, 8, SpringLayout.EAST, jtfTimeUnits);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, cmbUnitTimeType, 0, SpringLayout.VERTICAL_CENTER, lUnitTime);
		springLayout.putConstraint(SpringLayout.WEST, lUnitTimeEnd, 8, SpringLayout.EAST, cmbUnitTimeType);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, lUnitTimeEnd, 0, SpringLayout.VERTICAL_CENTER, lUnitTime);
		springLayout.putConstraint(SpringLayout.WEST, lEmail, 8, SpringLayout.WEST, panelAlert);
		springLayout.putConstraint(SpringLayout.NORTH, lEmail, 12, SpringLayout.SOUTH, lUnitTime);
		springLayout.putConstraint(SpringLayout.WEST, jtfEmail, 8, SpringLayout.EAST, lEmail);
		// The email field is fixed at 300 px wide.
		springLayout.putConstraint(SpringLayout.EAST, jtfEmail, 300, SpringLayout.WEST, jtfEmail);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, jtfEmail, 0, SpringLayout.VERTICAL_CENTER, lEmail);
		springLayout.putConstraint(SpringLayout.WEST, cbScan, 8, SpringLayout.WEST, panelAlert);
		springLayout.putConstraint(SpringLayout.NORTH, cbScan, 12, SpringLayout.SOUTH, lEmail);
		springLayout.putConstraint(SpringLayout.WEST, labScanFilePath, 8, SpringLayout.WEST, panelAlert);
		springLayout.putConstraint(SpringLayout.NORTH, labScanFilePath, 12, SpringLayout.SOUTH, cbScan);
		springLayout.putConstraint(SpringLayout.WEST, tfScanFilePath, 8, SpringLayout.EAST, labScanFilePath);
		// The path field is fixed at 250 px, with Browse 8 px to its right.
		springLayout.putConstraint(SpringLayout.EAST, tfScanFilePath, 250, SpringLayout.WEST, tfScanFilePath);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, tfScanFilePath, 0, SpringLayout.VERTICAL_CENTER, labScanFilePath);
		springLayout.putConstraint(SpringLayout.WEST, btnScanFilePath, 8, SpringLayout.EAST, tfScanFilePath);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, btnScanFilePath, 0, SpringLayout.VERTICAL_CENTER, tfScanFilePath);
		springLayout.putConstraint(SpringLayout.WEST, btnSaveAlert, 8, SpringLayout.WEST, panelAlert);
		springLayout.putConstraint(SpringLayout.NORTH, btnSaveAlert, 12, SpringLayout.SOUTH, labScanFilePath);
		springLayout.putConstraint(SpringLayout.WEST, btnDiscardAlert, 8, SpringLayout.EAST, btnSaveAlert);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, btnDiscardAlert, 0, SpringLayout.VERTICAL_CENTER, btnSaveAlert);
		// Host labels stack down the left edge; their fields line up further right at posLeft,
		// computed below.
		springLayout.putConstraint(SpringLayout.WEST, lHost, 8, SpringLayout.WEST, panelHost);
		springLayout.putConstraint(SpringLayout.NORTH, lHost, 8, SpringLayout.NORTH, panelHost);
		springLayout.putConstraint(SpringLayout.WEST, lDomain, 8, SpringLayout.WEST, panelHost);
		springLayout.putConstraint(SpringLayout.NORTH, lDomain, 12, SpringLayout.SOUTH, lHost);
		springLayout.putConstraint(SpringLayout.WEST, lUser, 8, SpringLayout.WEST, panelHost);
		springLayout.putConstraint(SpringLayout.NORTH, lUser, 12, SpringLayout.SOUTH, lDomain);
		springLayout.putConstraint(SpringLayout.WEST, lPwd, 8, SpringLayout.WEST, panelHost);
		springLayout.putConstraint(SpringLayout.NORTH, lPwd, 12, SpringLayout.SOUTH, lUser);
		springLayout.putConstraint(SpringLayout.WEST, btnSaveHost, 8, SpringLayout.WEST, panelHost);
		springLayout.putConstraint(SpringLayout.NORTH, btnSaveHost, 12, SpringLayout.SOUTH, lPwd);
		springLayout.putConstraint(SpringLayout.WEST, btnDiscardHost, 8, SpringLayout.EAST, btnSaveHost);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, btnDiscardHost, 0, SpringLayout.VERTICAL_CENTER,
				btnSaveHost);

		// posLeft is the widest of the four host labels plus 16, so all four fields share one left
		// edge. For example, label widths 60, 50, 70 and 62 give 86.
		int posLeft = Math.max(
				Math.max(
						Math.max(lHost.getPreferredSize().width, lDomain.getPreferredSize().width),
						lUser.getPreferredSize().width), lPwd.getPreferredSize().width)
				+ 16;
		springLayout.putConstraint(SpringLayout.WEST, jtfHost, posLeft, SpringLayout.WEST, panelHost);
		springLayout.putConstraint(SpringLayout.EAST, jtfHost, 200, SpringLayout.WEST, jtfHost);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, jtfHost, 0, SpringLayout.VERTICAL_CENTER, lHost);
		springLayout.putConstraint(SpringLayout.WEST, jtfDomain, posLeft, SpringLayout.WEST, panelHost);
		springLayout.putConstraint(SpringLayout.EAST, jtfDomain, 200, SpringLayout.WEST, jtfDomain);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, jtfDomain, 0, SpringLayout.VERTICAL_CENTER, lDomain);
		springLayout.putConstraint(SpringLayout.WEST, jtfUser, posLeft, SpringLayout.WEST, panelHost);
		springLayout.putConstraint(SpringLayout.EAST, jtfUser, 200, SpringLayout.WEST, jtfUser);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, jtfUser, 0, SpringLayout.VERTICAL_CENTER, lUser);
		springLayout.putConstraint(SpringLayout.WEST, jpfPwd, posLeft, SpringLayout.WEST, panelHost);
		springLayout.putConstraint(SpringLayout.EAST, jpfPwd, 200, SpringLayout.WEST, jpfPwd);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, jpfPwd, 0, SpringLayout.VERTICAL_CENTER, lPwd);

		// The size is padded by hand from the layout figures: the width grows by the field column
		// (posLeft + 200 + 8), so a posLeft of 86 adds 294. The height grows by seven label
		// heights plus 72.
		panelHost.setPreferredSize(new Dimension(panelHost.getPreferredSize().width + posLeft + 200 + 8,
				panelHost.getPreferredSize().height + (lHost.getPreferredSize().height * 7) + 72));

		// The height grows by 8 + five label heights + 72 + the checkbox height + the Save button
		// height + 8, enough for the six rows of alert controls.
		panelAlert.setPreferredSize(new Dimension(panelAlert.getPreferredSize().width, panelAlert
				.getPreferredSize().height + 8
				+ (lSelectedDrive.getPreferredSize().height * 5) + 72 + cbScan.getPreferredSize().height
				+ btnSaveAlert.getPreferredSize().height + 8));

		// Add listeners for enabling buttons
		jtfHost.getDocument().addDocumentListener(new DocumentListener() {
			// Insert and remove both delegate to changedUpdate, so any edit reruns the host check.
			public void insertUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void removeUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void changedUpdate(DocumentEvent e) {
				// The host name is required, so an empty field turns pink.
				jtfHost.setBackground(jtfHost.getText().length() == 0 ? Color.pink : UIManager
						.getColor("TextField.background"));
				// Domain, user and password are all-or-nothing: each one turns pink only when it
				// is empty while one of the other two is filled.
				jtfDomain.setBackground(jtfDomain.getText().length() == 0
						&& (jtfUser.getText().length() != 0 || jpfPwd.getPassword().length != 0) ? Color.pink
						: UIManager.getColor("TextField.background"));
				jtfUser.setBackground(jtfUser.getText().length() == 0
						&& (jtfDomain.getText().length() != 0 || jpfPwd.getPassword().length != 0) ? Color.pink
						: UIManager.getColor("TextField.background"));
				jpfPwd.setBackground(jpfPwd.getPassword().length == 0
						&& (jtfDomain.getText().length() != 0 || jtfUser.getText().length() != 0) ? Color.pink
						: UIManager.getColor("TextField.background"));

				// Valid means a host name plus either all three credentials or none. For example,
				// host "srv" with only a user entered fails both groups, so Save stays off.
				boolean fValid = jtfHost.getText().length() != 0
						&& ((jtfDomain.getText().length() != 0 && jtfUser.getText().length() != 0 && jpfPwd
								.getPassword().length != 0) || (jtfDomain.getText().length() == 0
								&& jtfUser.getText().length() == 0 && jpfPwd.getPassword().length == 0));

				// Save also requires jtfHost to be enabled. Text written by the selection listener
				// while the panel is disabled therefore never enables Save.
				btnSaveHost.setEnabled(fValid && jtfHost.isEnabled());
			}
		});

		// Same rule as the host listener; only the three credential fields are recoloured here,
		// because the host field's own state does not change.
		jtfDomain.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void removeUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void changedUpdate(DocumentEvent e) {
				jtfDomain.setBackground(jtfDomain.getText().length() == 0
						&& (jtfUser.getText().length() != 0 || jpfPwd.getPassword().length != 0) ? Color.pink
						: UIManager.getColor("TextField.background"));
				jtfUser.setBackground(jtfUser.getText().length() == 0
						&& (jtfDomain.getText().length() != 0 || jpfPwd.getPassword().length != 0) ? Color.pink
						: UIManager.getColor("TextField.background"));
				jpfPwd.setBackground(jpfPwd.getPassword().length == 0
						&& (jtfDomain.getText().length() != 0 || jtfUser.getText().length() != 0) ? Color.pink
						: UIManager.getColor("TextField.background"));

				boolean fValid = jtfHost.getText().length() != 0
						&& ((jtfDomain.getText().length() != 0 && jtfUser.getText().length() != 0 && jpfPwd
								.getPassword().length != 0) || (jtfDomain.getText().length() == 0
								&& jtfUser.getText().length() == 0 && jpfPwd.getPassword().length == 0));

				btnSaveHost.setEnabled(fValid && jtfHost.isEnabled());
			}
		});

		// Same credential check, run for user-name edits.
		jtfUser.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void removeUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void changedUpdate(DocumentEvent e) {
				jtfDomain.setBackground(jtfDomain.getText().length() == 0
						&& (jtfUser.getText().length() != 0 || jpfPwd.getPassword().length != 0) ? Color.pink
						: UIManager.getColor("TextField.background"));
				jtfUser.setBackground(jtfUser.getText().length() == 0
						&& (jtfDomain.getText().length() != 0 || jpfPwd.getPassword().length != 0) ? Color.pink
						: UIManager.getColor("TextField.background"));
				jpfPwd.setBackground(jpfPwd.getPassword().length == 0
						&& (jtfDomain.getText().length() != 0 || jtfUser.getText().length() != 0) ? Color.pink
						: UIManager.getColor("TextField.background"));

				boolean fValid = jtfHost.getText().length() != 0
						&& ((jtfDomain.getText().length() != 0 && jtfUser.getText().length() != 0 && jpfPwd
								.getPassword().length != 0) || (jtfDomain.getText().length() == 0
								&& jtfUser.getText().length() == 0 && jpfPwd.getPassword().length == 0));

				btnSaveHost.setEnabled(fValid && jtfHost.isEnabled());
			}
		});

		// Same credential check, run for password edits; getPassword returns the characters, and
		// only their count is used here.
		jpfPwd.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void removeUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void changedUpdate(DocumentEvent e) {
				jtfDomain.setBackground(jtfDomain.getText().length() == 0
						&& (jtfUser.getText().length() != 0 || jpfPwd.getPassword().length != 0) ? Color.pink
						: UIManager.getColor("TextField.background"));
				jtfUser.setBackground(jtfUser.getText().length() == 0
						&& (jtfDomain.getText().length() != 0 || jpfPwd.getPassword().length != 0) ? Color.pink
						: UIManager.getColor("TextField.background"));
				jpfPwd.setBackground(jpfPwd.getPassword().length == 0
						&& (jtfDomain.getText().length() != 0 || jtfUser.getText().length() != 0) ? Color.pink
						: UIManager.getColor("TextField.background"));

				boolean fValid = jtfHost.getText().length() != 0
						&& ((jtfDomain.getText().length() != 0 && jtfUser.getText().length() != 0 && jpfPwd
								.getPassword().length != 0) || (jtfDomain.getText().length() == 0
								&& jtfUser.getText().length() == 0 && jpfPwd.getPassword().length == 0));

				btnSaveHost.setEnabled(fValid && jtfHost.isEnabled());
			}
		});

		// The four alert listeners share one rule. Time units, threshold and email are required,
		// and when scanning is checked the path must also pass isPathValid.
		jtfTimeUnits.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void removeUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void changedUpdate(DocumentEvent e) {
				jtfTimeUnits.setBackground(jtfTimeUnits.getText().length() == 0 ? Color.pink
						: UIManager.getColor("TextField.background"));

				// Because of short-circuiting, isPathValid runs only when the three fields are
				// filled and scanning is checked. It may show a warning dialog or schedule a
				// rewrite of the path text.
				boolean fValid = jtfTimeUnits.getText().length() != 0
						&& jtfUnitsThreshold.getText().length() != 0 && jtfEmail.getText().length() != 0
						&& (!cbScan.isSelected() || isPathValid(tfScanFilePath));

				// jtfTimeUnits being enabled stands for the alert panel being in edit mode, so
				// text loaded by the selection listener does not enable Save.
				btnSaveAlert.setEnabled(fValid && jtfTimeUnits.isEnabled());
			}
		});

		jtfUnitsThreshold.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void removeUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void changedUpdate(DocumentEvent e) {
				jtfUnitsThreshold.setBackground(jtfUnitsThreshold.getText().length() == 0 ? Color.pink
						: UIManager.getColor("TextField.background"));

				boolean fValid = jtfTimeUnits.getText().length() != 0
						&& jtfUnitsThreshold.getText().length() != 0 && jtfEmail.getText().length() != 0
						&& (!cbScan.isSelected() || isPathValid(tfScanFilePath));

				btnSaveAlert.setEnabled(fValid && jtfTimeUnits.isEnabled());
			}
		});

		jtfEmail.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void removeUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void changedUpdate(DocumentEvent e) {
				jtfEmail.setBackground(jtfEmail.getText().length() == 0 ? Color.pink : UIManager
						.getColor("TextField.background"));

				boolean fValid = jtfTimeUnits.getText().length() != 0
						&& jtfUnitsThreshold.getText().length() != 0 && jtfEmail.getText().length() != 0
						&& (!cbScan.isSelected() || isPathValid(tfScanFilePath));

				btnSaveAlert.setEnabled(fValid && jtfTimeUnits.isEnabled());
			}
		});

		// Toggling the checkbox changes no document, so it reruns the pink marking and the Save
		// check itself.
		cbScan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tfScanFilePath.setBackground(cbScan.isSelected() && !isPathValid(tfScanFilePath) ? Color.pink
						: UIManager.getColor("TextField.background"));
				boolean fValid = jtfTimeUnits.getText().length() != 0
						&& jtfUnitsThreshold.getText().length() != 0 && jtfEmail.getText().length() != 0
						&& (!cbScan.isSelected() || isPathValid(tfScanFilePath));
				btnSaveAlert.setEnabled(fValid && jtfTimeUnits.isEnabled());
			}
		});

		// When isPathValid later rewrites a mapped path into its UNC form, that setText fires this
		// listener again with the new text.
		tfScanFilePath.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void removeUpdate(DocumentEvent e) {
				changedUpdate(e);
			}

			public void changedUpdate(DocumentEvent e) {
				tfScanFilePath.setBackground(cbScan.isSelected() && !isPathValid(tfScanFilePath) ? Color.pink
						: UIManager.getColor("TextField.background"));
				boolean fValid = jtfTimeUnits.getText().length() != 0
						&& jtfUnitsThreshold.getText().length() != 0 && jtfEmail.getText().length() != 0
						&& (!cbScan.isSelected() || isPathValid(tfScanFilePath));
				btnSaveAlert.setEnabled(fValid && jtfTimeUnits.isEnabled());
			}
		});

		// Add button listeners
		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionOK(e);
			}
		});

		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCancel(e);
			}
		});

		// Starts adding a host: enables every host-panel child, clears only the host name, and
		// locks the toolbar, tree and OK until Save or Discard. Domain, user and password keep
		// what they held.
		btnNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				for (int i = 0; i < panelHost.getComponentCount(); i++)
					panelHost.getComponent(i).setEnabled(true);

				jtfHost.setText("");

				setEnabledChildren(toolBar, false);
				treeTable.setEnabled(false);
				btnOK.setEnabled(false);
				// Clearing the host text already ran the listener; Save stays off until a later
				// edit passes the host check.
				btnSaveHost.setEnabled(false);
				jtfHost.requestFocusInWindow();
				// An editable host field tells btnSaveHost to query a new host rather than update
				// an existing one.
				jtfHost.setEditable(true);
			}
		});

		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// The first selected row decides the mode: a leaf is a drive alert, anything else
				// is a host. The fields were already filled by the selection listener.
				DriveTreeNode dtn = (DriveTreeNode) treeTable.getValueAt(treeTable.getSelectedRow(), 0);

				setEnabledChildren(toolBar, false);
				treeTable.setEnabled(false);
				btnOK.setEnabled(false);

				if (dtn.isLeaf()) {

					// Re-marks empty required fields, because the selection listener filled them
					// while the panel was disabled.
					jtfTimeUnits.setBackground(jtfTimeUnits.getText().length() == 0 ? Color.pink : UIManager
							.getColor("TextField.background"));
					jtfUnitsThreshold.setBackground(jtfUnitsThreshold.getText().length() == 0 ? Color.pink
							: UIManager.getColor("TextField.background"));
					jtfEmail.setBackground(jtfEmail.getText().length() == 0 ? Color.pink : UIManager
							.getColor("TextField.background"));

					setEnabledChildren(panelAlert, true);
					// Save starts off until an edit passes the check. When several drives are
					// selected, the fields show the last loaded values and Save applies them to
					// every selected row.
					btnSaveAlert.setEnabled(false);
					jtfUnitsThreshold.requestFocusInWindow();
				} else {

					setEnabledChildren(panelHost, true);
					btnSaveHost.setEnabled(false);
					jtfHost.requestFocusInWindow();
					// A read-only host name puts btnSaveHost in update mode, where only the
					// credentials change.
					jtfHost.setEditable(false);
				}
			}
		});

		// For drive rows, clears the alert by setting the type to NONE and the threshold to 0; the
		// other alert fields stay. For a host row, drops the host from hosts and the tree.
		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				int row = treeTable.getSelectedRow();
				DriveTreeNode dtn = (DriveTreeNode) treeTable.getValueAt(row, 0);
				AbstractTableModel tm = (AbstractTableModel) treeTable.getModel();

				// The first selected row picks the branch; the selection listener only enables
				// Remove when the rows are all drives, or all hosts with none of them local.
				if (dtn.isLeaf()) {

					int[] rows = treeTable.getSelectedRows();

					for (int i = 0; i < rows.length; i++) {
						dtn = (DriveTreeNode) treeTable.getValueAt(rows[i], 0);
						DriveInfo di = (DriveInfo) dtn.getUserObject();
						di.thresholdType = DriveInfo.TYPE_THRESHOLD_NONE;
						di.threshold = 0;
						// Notifies the table so the threshold, type and icon columns repaint for
						// that row.
						tm.fireTableRowsUpdated(rows[i], rows[i]);
					}
				} else {

					DriveInfo di = (DriveInfo) dtn.getUserObject();
					Host host = di.host;
					// Taking the host out of hosts keeps actionOK from writing it back to the
					// config.
					hosts.remove(host);
					model_.removeNodeFromParent(dtn);
				}
			}
		});

		// Copies the alert fields into every selected drive. Save is only enabled when the numeric
		// fields are non-empty, so the parse calls receive text.
		btnSaveAlert.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				DriveTreeNode dtn;
				DriveInfo di;

				int[] rows = treeTable.getSelectedRows();

				for (int i = 0; i < rows.length; i++) {
					dtn = (DriveTreeNode) treeTable.getValueAt(rows[i], 0);
					di = (DriveInfo) dtn.getUserObject();
					di.alertUnits = Integer.parseInt(jtfTimeUnits.getText());
					di.alertUnitType = cmbUnitTimeType.getSelectedIndex();
					di.threshold = Long.parseLong(jtfUnitsThreshold.getText());
					// The combo index equals the TYPE_THRESHOLD constant: % 0, MB 1, GB 2.
					di.thresholdType = cmbUnitThresholdType.getSelectedIndex();
					di.email = jtfEmail.getText();
					di.fScanOnAlert = cbScan.isSelected();
					di.scanFilePath = tfScanFilePath.getText();
					// Any edit resets lastMonitored, so the config stores 0 for this drive after
					// OK.
					di.lastMonitored = 0;
				}

				AbstractTableModel tm = (AbstractTableModel) treeTable.getModel();
				for (int i = 0; i < rows.length; i++)
					tm.fireTableRowsUpdated(rows[i], rows[i]);

				setEnabledChildren(panelAlert, false);
				setEnabledChildren(toolBar, true);
				// Remove is turned off even though the rows stay selected; the next selection
				// change recomputes it.
				btnRemove.setEnabled(false);
				treeTable.setEnabled(true);
				btnOK.setEnabled(true);
			}
		});

		// In insert mode, the host is queried over wmic with the entered credentials. A null
		// result, already reported by a dialog, returns early and leaves the panel open for
		// correction.
		btnSaveHost.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				if (jtfHost.isEditable()) {

					Host host = WmicGetHostDriveInfo(jtfHost.getText(), jtfDomain.getText(),
							jtfUser.getText(), new String(jpfPwd.getPassword()));
					if (host == null)
						return;

					host.file = new File("\\\\" + host.name);
					DriveMonitor.this.hosts.add(host);
					// The host row wraps a DriveInfo carrying the host name, drive type 0 and the
					// \\name file, so every node holds a DriveInfo with a host field.
					DriveInfo di = new DriveInfo(host, host.name, 0, host.file);
					DriveTreeNode dtnHost = new DriveTreeNode(di);

					// Row 0 holds the first host node, so its parent is the tree root where the
					// new host is added.
					DriveTreeNode dtnLocal = (DriveTreeNode) treeTable.getValueAt(0, 0);
					DriveTreeNode dtnRoot = (DriveTreeNode) dtnLocal.getParent();

					for (int i = 0; i < host.drives.size(); i++) {
						di = host.drives.get(i);
						DriveTreeNode dtn = new DriveTreeNode(di);
						dtnHost.add(dtn);
					}

					// The row count before insertion is the index the new host row will get as the
					// last row, so expanding that row shows its drives.
					int row = treeTable.getRowCount();
					model_.insertNodeInto(dtnHost, dtnRoot, dtnRoot.getChildCount());
					treeTable.expandRow(row);
					dtnRoot.add(dtnHost);
				} else {
					// In update mode, only the selected host's domain, user and password change;
					// its drives and name stay as they were.
					DriveTreeNode dtn = (DriveTreeNode) treeTable
							.getValueAt(treeTable.getSelectedRow(), 0);
					Host host = ((DriveInfo) dtn.getUserObject()).host;
					host.domain = jtfDomain.getText();
					host.user = jtfUser.getText();
					host.pwd = new String(jpfPwd.getPassword());
				}

				setEnabledChildren(panelHost, false);
				setEnabledChildren(toolBar, true);
				treeTable.setEnabled(true);
				btnOK.setEnabled(true);
				// Clearing the selection fires the selection listener, which disables Edit and
				// Remove and resets their labels.
				treeTable.clearSelection();
			}
		});

		btnDiscardHost.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setEnabledChildren(toolBar, true);
				treeTable.setEnabled(true);
				btnOK.setEnabled(true);
				setEnabledChildren(panelHost, false);
				treeTable.clearSelection();
			}
		});

		btnDiscardAlert.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setEnabledChildren(toolBar, true);
				treeTable.setEnabled(true);
				btnOK.setEnabled(true);
				setEnabledChildren(panelAlert, false);
				treeTable.clearSelection();
			}
		});

		// A double-click on a single selected row acts like the Edit button; with several rows
		// selected it does nothing.
		treeTable.addMouseListener(new MouseInputAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					JTable jTbl = (JTable) e.getComponent();
					if (jTbl.getSelectedRowCount() == 1)
						btnEdit.doClick();
				}
			}
		});

		// Classifies the selection: fJustHost when every selected row is a host, fJustDrive when
		// every one is a drive. Both are false for a mixed or empty selection.
		treeTable.getTreeSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				TreeSelectionModel tsm = (TreeSelectionModel) e.getSource();
				btnEdit.setEnabled(!tsm.isSelectionEmpty());
				btnRemove.setEnabled(!tsm.isSelectionEmpty());
				btnEdit.setText("Edit");

				int[] rows = treeTable.getSelectedRows();

				DriveTreeNode dtn;
				DriveInfo di;

				boolean fJustHost = false;
				boolean fJustDrive = false;
				boolean fLocal = false;

				// Each selected drive is appended, for example "Selected drive: C:; D:; ".
				lSelectedDrive.setText("Selected drive: ");

				if (rows.length > 0) {
					fJustHost = true;
					fJustDrive = true;

					for (int i = 0; i < rows.length; i++) {
						dtn = (DriveTreeNode) treeTable.getValueAt(rows[i], 0);
						di = (DriveInfo) dtn.getUserObject();

						if (dtn.isLeaf()) {
							fJustHost = false;
							lSelectedDrive.setText(lSelectedDrive.getText() + di.displayName + "; ");
						} else {
							fJustDrive = false;
							// A host row is the local machine when its name matches COMPUTERNAME,
							// ignoring case.
							if (di.host.name.compareToIgnoreCase(NativeEnvironment.getEnvVal("COMPUTERNAME")) == 0)
								fLocal = true;
						}
					}
				}

				// Remove works on drive alerts, or on hosts only when the local host is not among
				// them.
				btnRemove.setEnabled(fJustDrive || (fJustHost && !fLocal));
				btnRemove.setText(fJustHost ? "Remove Host" : fJustDrive ? "Remove Alert" : "Remove");
				// Edit allows any number of drives but only a single host.
				btnEdit.setEnabled(fJustDrive || (fJustHost && rows.length == 1));
				btnEdit.setText(fJustHost ? "Edit Host" : fJustDrive ? "Edit Alert" : "Edit");

				// Loads the host fields only for a single host selection; otherwise they keep
				// their previous contents.
				if (fJustHost && rows.length == 1) {
					dtn = (DriveTreeNode) treeTable.getValueAt(treeTable.getSelectedRow(), 0);
					di = (DriveInfo) dtn.getUserObject();
					jtfHost.setText(di.host.name);
					jtfDomain.setText(di.host.domain);
					jtfUser.setText(di.host.user);
					jpfPwd.setText(di.host.pwd);
				}

				if (fJustDrive && rows.length == 1) {
					dtn = (DriveTreeNode) treeTable.getValueAt(treeTable.getSelectedRow(), 0);
					di = (DriveInfo) dtn.getUserObject();

					// A threshold of 0 means none set and shows as an empty field.
					jtfUnitsThreshold.setText("" + (di.threshold == 0 ? "" : di.threshold));
					// Maps MB to index 1 and GB to 2; both PERCENT and NONE map to index 0 (%).
					cmbUnitThresholdType.setSelectedIndex(di.thresholdType == DriveInfo.TYPE_THRESHOLD_MB ? 1
							: (di.thresholdType == DriveInfo.TYPE_THRESHOLD_GB ? 2 : 0));
					jtfTimeUnits.setText(di.alertUnits == 0 ? "" : "" + di.alertUnits);
					cmbUnitTimeType.setSelectedIndex(di.alertUnitType);
					jtfEmail.setText(di.email);
					cbScan.setSelected(di.fScanOnAlert);
					// An empty or missing scan path shows the application settings directory as
					// the default.
					tfScanFilePath.setText(di.scanFilePath == null || di.scanFilePath.length() == 0 ? App
							.getSettingsDirectory().getPath() : di.scanFilePath);
				}
			}
		});

		btnScanFilePath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				JFileChooser fc = new JFileChooser();
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

				// showDialog returns 0 (APPROVE_OPTION) when a directory was chosen; cancel leaves
				// the field unchanged.
				int retVal = fc
						.showDialog(Frame.get().getContainer(), "Scan File Storage Path ");
				if (retVal == 0) {
					File file = fc.getSelectedFile();
					tfScanFilePath.setText(file.getPath());
				}
			}
		});

		// The local host added by TableModel, found by COMPUTERNAME, provides the system icon for
		// the New Host button.
		Host h = findHostByName(NativeEnvironment.getEnvVal("COMPUTERNAME"), hosts);
		btnNew.setIcon(fsv_.getSystemIcon(h.file));

		// Selecting row 0 fires the selection listener, which sets up the buttons and fields
		// before both panels are disabled.
		treeTable.setRowSelectionInterval(0, 0);
		setEnabledChildren(panelHost, false);
		setEnabledChildren(panelAlert, false);

		// Size the dialog
		panelTop.setPreferredSize(new Dimension(1000, 650
				- (panelConfig.getPreferredSize().height + panelButtons.getPreferredSize().height)));
		// panelTop gets 650 minus the config and button heights, so the dialog height works out to
		// 36 + 650 = 686 whatever those heights are.
		this.setSize(1000, 36 + panelTop.getPreferredSize().height
				+ panelConfig.getPreferredSize().height + panelButtons.getPreferredSize().height);
		// Keeps the dialog at least 800 by 600 when the user resizes it.
		this.setMinimumSize(new Dimension(800, 600));
		Frame.get().getContainer().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Returns true only for a non-empty path that exists. For a network drive, it also looks up
	 * the UNC name through WNetGetUniversalNameA. When the lookup fails, it warns and returns
	 * false. When it succeeds, it queues replacing the field's text with the UNC path.
	 */
	private boolean isPathValid(JTextField tf) {
		String path = tf.getText();
		if (path != null && path.length() != 0) {
			File file = new File(path);
			if (file.exists()) {
				if (Kernel32.INSTANCE.GetDriveType(file.getPath()) == Kernel32.DRIVE_REMOTE) {
					// Check if there is a UNC name instead of a mapped drive
					Mpr.UNIVERSAL_NAME_INFOW.ByReference uni = new Mpr.UNIVERSAL_NAME_INFOW.ByReference();
					// Passes the buffer size, 1024, to the lookup, which can update it.
					IntByReference iref = new IntByReference(1024);

					int ret = Mpr.INSTANCE.WNetGetUniversalNameA(file.getPath(),
							Mpr.UNIVERSAL_NAME_INFO_LEVEL, uni, iref);

					// A non-zero return means no UNC name could be resolved, so the path counts as
					// invalid.
					if (ret != 0) {
						JOptionPane
								.showMessageDialog(
										Frame.get().getContainer(),
										"A mapped drive ("
												+ path
												+ ") was encountered but a UNC path for the drive\n"
												+ "cannot be determined. This is most likely due to not having a current connection.\n"
												+ "Without a UNC path scans will not function properly.  Make sure you are\n"
												+ "connected to the drive and try again.",
										"Error Getting UNC", JOptionPane.WARNING_MESSAGE);
						return false;
					}

					// Replace the mapped path with the UNC path
					String scanFilePath = Native.toString(uni.bufUniversalName);

					// Deferred with invokeLater because this runs inside document listeners, and
					// Swing rejects changing a document while it is notifying them.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							tf.setText(scanFilePath);
						}
					});
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Only direct children change; nested components keep their enabled state.
	 */
	private void setEnabledChildren(JComponent jComponent, boolean f) {
		for (int i = 0; i < jComponent.getComponentCount(); i++)
			jComponent.getComponent(i).setEnabled(f);
	}

	/**
	 * Removes the old DriveMonitors element and rebuilds it from hosts, writing one Host element
	 * per host with a Drive child per drive. It then saves the config and closes the dialog.
	 * Nothing is written before this point.
	 */
	void actionOK(ActionEvent e) {
		Config cfg = App.get().getConfig();

		Node node = cfg.getNodeByName(cfg.getRootNode(), "DriveMonitors");
		if (node != null) {
			// Removing the old element first means the config holds just one DriveMonitors element
			// after OK.
			node.getParentNode().removeChild(node);
		}

		Node nMonitor = cfg.getRootNode().appendChild(
				cfg.getConfigDoc().createElement("DriveMonitors"));

		for (Host host : hosts) {
			Node n = nMonitor.appendChild(cfg.getConfigDoc().createElement("Host"));
			n.appendChild(cfg.getConfigDoc().createElement("Name")).setTextContent(host.name);
			n.appendChild(cfg.getConfigDoc().createElement("Domain")).setTextContent(host.domain);
			n.appendChild(cfg.getConfigDoc().createElement("User")).setTextContent(host.user);
			// The password is stored encrypted with TripleDES; getCfgDriveInfo decrypts it on
			// load.
			n.appendChild(cfg.getConfigDoc().createElement("Pwd"))
					.setTextContent(new TripleDES().encryptText(host.pwd));

			for (DriveInfo di : host.drives) {
				Node nodeDrive = n.appendChild(cfg.getConfigDoc().createElement("Drive"));
				nodeDrive.appendChild(cfg.getConfigDoc().createElement("Name")).setTextContent(di.name);
				// Numbers are written as decimal text and read back by getNodeIntContent and
				// getNodeLongContent with a default of 0.
				nodeDrive.appendChild(cfg.getConfigDoc().createElement("DriveType")).setTextContent("" + di.driveType);
				nodeDrive.appendChild(cfg.getConfigDoc().createElement("Path")).setTextContent(di.path);
				nodeDrive.appendChild(cfg.getConfigDoc().createElement("Threshold"))
						.setTextContent("" + di.threshold);
				nodeDrive.appendChild(cfg.getConfigDoc().createElement("ThresholdType")).setTextContent(
						"" + di.thresholdType);
				nodeDrive.appendChild(cfg.getConfigDoc().createElement("AlertUnits"))
						.setTextContent("" + di.alertUnits);
				nodeDrive.appendChild(cfg.getConfigDoc().createElement("AlertUnitType")).setTextContent(
						"" + di.alertUnitType);
				// Null email and scan path are written as empty text.
				nodeDrive.appendChild(cfg.getConfigDoc().createElement("Email"))
						.setTextContent(di.email == null ? "" : di.email);
				nodeDrive.appendChild(cfg.getConfigDoc().createElement("Size"))
						.setTextContent("" + di.size);
				nodeDrive.appendChild(cfg.getConfigDoc().createElement("Free"))
						.setTextContent("" + di.free);
				// Written as 1 or 0 and read back by getNodeBooleanContent with false as the
				// default.
				nodeDrive.appendChild(cfg.getConfigDoc().createElement("ScanOnAlert")).setTextContent(
						di.fScanOnAlert ? "1" : "0");
				nodeDrive.appendChild(cfg.getConfigDoc().createElement("ScanFilePath"))
						.setTextContent(di.scanFilePath == null ? "" : di.scanFilePath);
				nodeDrive.appendChild(cfg.getConfigDoc().createElement("LastMonitored")).setTextContent(
						"" + di.lastMonitored);
			}
		}
		cfg.saveConfig();
		dispose();
	}

	/**
	 * Escape and Cancel both just dispose the dialog, so every change made in it is dropped.
	 */
	public void escape(ActionEvent e) {
		actionCancel(e);
	}

	void actionCancel(ActionEvent e) {
		dispose();
	}

	/**
	 * Gives drive rows a system icon when their host is connected, or a fixed drive image
	 * otherwise. Every host row shows the local computer's icon next to its name.
	 */
	public class TreeCellRenderer extends DefaultTreeCellRenderer {

		public TreeCellRenderer() {
			super();
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selection,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, selection, expanded, leaf, row, hasFocus);

			DriveTreeNode node = (DriveTreeNode) value;

			// The root node holds a String, so only DriveInfo nodes are customised.
			if (node.getUserObject() instanceof DriveInfo) {

				DriveInfo di = (DriveInfo) node.getUserObject();

				try {
					if (node.isLeaf()) {
						if (di.host.fConnected)
							setIcon(fsv_.getSystemIcon(di.file));
						else
							setIcon(new ImageIcon(Frame.class.getResource("images/drive16.png")));

						setText(di.displayName);
					} else {
						Host h = findHostByName(
								NativeEnvironment.getEnvVal("COMPUTERNAME"), hosts);
						setIcon(fsv_.getSystemIcon(h.file));
						setText(di.host.name);
					}
				} catch (NullPointerException e) {
				}
			}
			return this;
		}
	}

	/**
	 * Reuses one progress bar and one icon label for every cell it draws.
	 */
	public class TableCellRenderer extends DefaultTableCellRenderer {

		private final JProgressBar pb = new JProgressBar(0, 100);
		private JLabel labelIcon = new JLabel("");

		public TableCellRenderer() {
			pb.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {

			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// Only columns 3 and 7 return the node itself from DriveTreeNode.getValueAt; other
			// cells are plain strings drawn by the default label.
			if (!(value instanceof DriveTreeNode))
				return this;

			DriveTreeNode node = (DriveTreeNode) value;
			DriveInfo di = (DriveInfo) node.getUserObject();

			switch (column) {

			// Make alert icon
			case 7:
				// The icon variant depends on the alert state: one image when no threshold is set,
				// another when isAlertActive reports free space at or below the threshold, and a
				// third otherwise.
				String sIcon = di.thresholdType == DriveInfo.TYPE_THRESHOLD_NONE ? "images/camera-video16d.png"
						: isAlertActive(di) ? "images/camera-video16red.png"
								: "images/camera-video16.png";
				labelIcon.setIcon(new ImageIcon(Frame.class.getResource(sIcon)));
				return labelIcon;

			// Create progress bar
			case 3:
				// Used fraction: a 500 GB drive with 125 GB free gives 0.75, shown as 75 with the
				// used size as text. A size of 0 keeps the bar at 0.
				double pct = 0;
				if (di.size != 0)
					pct = (double) (di.size - di.free) / di.size;

				pb.setValue((int) Math.round(pct * 100));
				pb.setString(App.FormatSize(di.size - di.free));
				pb.setStringPainted(true);
				return pb;
			}
			return this;
		}
	}

	/**
	 * Compares free space with the threshold in the chosen unit; equal counts as active. For
	 * example, 20 GB free on a 200 GB drive is 10%, which trips a 15% threshold. NONE returns
	 * false.
	 */
	private boolean isAlertActive(DriveInfo di) {

		switch (di.thresholdType) {
		case DriveInfo.TYPE_THRESHOLD_PERCENT:
			// With a size of 0, the double division gives Infinity or NaN, both of which compare
			// false, so no alert is reported.
			if ((double) di.free / (double) di.size * 100 <= di.threshold)
				return true;
			break;
		case DriveInfo.TYPE_THRESHOLD_GB:
			// Free bytes are converted to GB by dividing by 1024 three times; 5368709120 bytes is
			// 5.0, so a threshold of 5 is active.
			if ((double) di.free / 1024 / 1024 / 1024 <= di.threshold)
				return true;
			break;
		case DriveInfo.TYPE_THRESHOLD_MB:
			if ((double) di.free / 1024 / 1024 <= di.threshold)
				return true;
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Reads the saved hosts and drives from the DriveMonitors element. It returns an empty list
	 * when the element is missing, and skips non-element children such as whitespace text.
	 */
	private ArrayList<Host> getCfgDriveInfo() {

		ArrayList<Host> hostCfg = new ArrayList<Host>();

		Config cfg = App.get().getConfig();

		Node node = cfg.getNodeByName(cfg.getRootNode(), "DriveMonitors");
		if (node == null)
			return hostCfg;

		NodeList nlHosts = node.getChildNodes();

		for (int i = 0; i < nlHosts.getLength(); i++) {

			if (nlHosts.item(i).getNodeType() != Node.ELEMENT_NODE
					|| nlHosts.item(i).getNodeName() != "Host")
				continue;

			String name = cfg.getNodeTextContent(nlHosts.item(i), "Name");

			// Saved hosts point their icon file at the \\name share path, the same way
			// WmicGetHostDriveInfo does.
			Host host = new Host(name);
			host.file = new File("\\\\" + name);
			host.domain = cfg.getNodeTextContent(nlHosts.item(i), "Domain");
			host.user = cfg.getNodeTextContent(nlHosts.item(i), "User");
			host.pwd = new TripleDES().decryptText(cfg.getNodeTextContent(nlHosts.item(i), "Pwd"));

			hostCfg.add(host);

			NodeList nlDrives = nlHosts.item(i).getChildNodes();

			for (int n = 0; n < nlDrives.getLength(); n++) {

				if (nlDrives.item(n).getNodeType() != Node.ELEMENT_NODE
						|| nlDrives.item(n).getNodeName() != "Drive")
					continue;

				// The saved path becomes the drive's File; the DriveInfo constructor then
				// recomputes path from it and may query and warn about a mapped drive.
				DriveInfo di = new DriveInfo(host, cfg.getNodeTextContent(nlDrives.item(n), "Name"),
						cfg.getNodeIntContent(0, nlDrives.item(n), "DriveType"), new File(cfg
								.getNodeTextContent(nlDrives.item(n), "Path")));
				di.threshold = cfg.getNodeLongContent(0, nlDrives.item(n), "Threshold");
				di.thresholdType = cfg.getNodeIntContent(0, nlDrives.item(n), "ThresholdType");
				di.alertUnits = cfg.getNodeIntContent(0, nlDrives.item(n), "AlertUnits");
				di.alertUnitType = cfg.getNodeIntContent(0, nlDrives.item(n), "AlertUnitType");
				di.email = cfg.getNodeTextContent(nlDrives.item(n), "Email");
				di.size = cfg.getNodeLongContent(0, nlDrives.item(n), "Size");
				di.free = cfg.getNodeLongContent(0, nlDrives.item(n), "Free");
				di.fScanOnAlert = cfg.getNodeBooleanContent(false, nlDrives.item(n), "ScanOnAlert");
				di.scanFilePath = cfg.getNodeTextContent(nlDrives.item(n), "ScanFilePath");
				di.lastMonitored = cfg.getNodeLongContent(0, nlDrives.item(n), "LastMonitored");

				host.drives.add(di);
			}
		}
		return hostCfg;
	}

	/**
	 * Builds the local Host, named by COMPUTERNAME, by walking FileSystemView roots to one fixed
	 * shell folder and adding each of its children that has a root directory as a drive. Size and
	 * free space come from the File.
	 */
	private Host getLocalDriveInfo() {
		Host host = new Host(NativeEnvironment.getEnvVal("COMPUTERNAME"));

		File[] fsvRoot = fsv_.getRoots();

		for (int n = 0; n < fsvRoot.length; n++) {
			File[] fsvChild = fsv_.getFiles(fsvRoot[n], false);

			for (int c = 0; c < fsvChild.length; c++) {
				// Skips every child that is not traversable or does not have exactly this shell
				// path.
				if (!fsv_.isTraversable(fsvChild[c])
						|| fsvChild[c].getPath().compareTo("::{20D04FE0-3AEA-1069-A2D8-08002B30309D}") != 0)
					continue;

				host.file = fsvChild[c];

				File[] fsvDrive = fsv_.getFiles(fsvChild[c], false);

				for (int i = 0; i < fsvDrive.length; i++) {

					int driveType = Kernel32.INSTANCE.GetDriveType(fsvDrive[i].getPath());

					if (driveType == Kernel32.DRIVE_NO_ROOT_DIR)
						continue;

					// The name is the first two characters of the path; for example, "C:\" becomes
					// "C:".
					DriveInfo di = new DriveInfo(host, fsvDrive[i].getPath().substring(0, 2),
							driveType, fsvDrive[i]);

					di.size = di.file.getTotalSpace();
					di.free = di.file.getFreeSpace();

					host.drives.add(di);
				}
			}
		}
		// Without a "My Computer" folder, as on Linux, the file system roots are the drives.
		if (host.file == null && fsvRoot.length > 0) {
			// Each entry of File.listRoots becomes a drive named by its full path, for example
			// "/".
			host.file = fsvRoot[0];
			for (File root : File.listRoots()) {
				DriveInfo di = new DriveInfo(host, root.getPath(), Kernel32.INSTANCE.GetDriveType(root.getPath()), root);
				di.size = root.getTotalSpace();
				di.free = root.getFreeSpace();
				host.drives.add(di);
			}
		}
		return host;
	}
	
	/**
	 * Get the Host object matching the specified name
	 * @param name of the host to match
	 * @param hostList the array list of hosts to search
	 * @return the matching Host or null if none matches
	 */
	private Host findHostByName(String name, ArrayList<Host> hostList) {
		
		// The match ignores case and the first hit wins, for example "SRV" matches "srv".
		for (Host h : hostList) {
			if (h.name.compareToIgnoreCase(name) == 0)
				return h;
		}
		return null;
	}
	
	/**
	 * Find a DriveInfo object by path
	 * @param path of drive to match
	 * @param diList ArrayList to search
	 * @return DriveInfo object or null if none matches
	 */
	private DriveInfo findDriveInfoByPath(String path, ArrayList<DriveInfo> diList) {
		
		// Drives match on their File path ignoring case; the saved path field is not used here.
		for (DriveInfo di : diList) {
			if (di.file.getPath().compareToIgnoreCase(path) == 0)
				return di;
		}
		return null;
	}

	/**
	 * Builds the tree once, at construction: a hidden String root, one node per host, and one
	 * child per drive.
	 */
	private class TableModel extends DefaultTreeTableModel {

		/**
		 * Eight columns, matching DriveTreeNode.getColumnCount; column 3 shows the usage bar and
		 * column 7 the alert icon.
		 */
		String[] colIdentifiers = { "Drive", "Drive Type", "Capacity", "Used", "Free", "Threshold", "Type", "" };
		int[] colWidths = { 170, 90, 100, 150, 100, 90, 90, 20 };

		public TableModel() {

			super();

			Vector<String> vCol = new Vector<String>(Arrays.asList(colIdentifiers));
			setColumnIdentifiers(vCol);

			/*
			 * Add the local host and the configured remote hosts that connect
			 * using WMI. The alert settings of the configured drives are merged
			 * into the found drives by matching their paths.
			 */

			ArrayList<Host> hostCfgList = getCfgDriveInfo();
			DriveInfo diCfg = null;
			Host hostCfgLocal;
			Host hostRemote;

			Host hostLocal = getLocalDriveInfo();
			// Finds the saved entry for the local host, if there is one, so its alert settings can
			// be copied onto the freshly read drives.
			hostCfgLocal = findHostByName(hostLocal.name, hostCfgList);
			
			hosts.add(hostLocal);
			
			if (hostCfgLocal != null) {
				
				for (DriveInfo di : hostLocal.drives) {
					
					// Saved settings apply only to drives whose path still matches, for example
					// "C:\" against "c:\"; drives that are no longer found are dropped.
					diCfg = findDriveInfoByPath(di.file.getPath(), hostCfgLocal.drives);
	
					if (diCfg != null) {
						// Only alert settings are copied; size and free keep the values just read
						// from the system.
						di.threshold = diCfg.threshold;
						di.thresholdType = diCfg.thresholdType;
						di.alertUnits = diCfg.alertUnits;
						di.alertUnitType = diCfg.alertUnitType;
						di.email = diCfg.email;
						di.fScanOnAlert = diCfg.fScanOnAlert;
						di.scanFilePath = diCfg.scanFilePath;
					}
				}
			}
			
			for (Host hostRemoteCfg : hostCfgList) {

				// Every saved host not named COMPUTERNAME is queried with wmic; each query blocks,
				// and a failure shows a dialog.
				if (hostRemoteCfg.name.compareToIgnoreCase(
						NativeEnvironment.getEnvVal("COMPUTERNAME")) != 0) {

					hostRemote = WmicGetHostDriveInfo(hostRemoteCfg.name, hostRemoteCfg.domain,
							hostRemoteCfg.user, hostRemoteCfg.pwd);

					if (hostRemote != null) {

						for (DriveInfo di : hostRemote.drives) {
							
							diCfg = findDriveInfoByPath(di.file.getPath(), hostRemoteCfg.drives);
							
							if (diCfg != null) {
								di.threshold = diCfg.threshold;
								di.thresholdType = diCfg.thresholdType;
								di.alertUnits = diCfg.alertUnits;
								di.alertUnitType = diCfg.alertUnitType;
								di.email = diCfg.email;
								di.fScanOnAlert = diCfg.fScanOnAlert;
								di.scanFilePath = diCfg.scanFilePath;
							}
						}
						// A reachable host contributes its live drive list; saved drives with no
						// live match are not kept.
						hosts.add(hostRemote);
					} else {
						
						// If couldn't connect add unavailable host if it has drive entries
						if(hostRemoteCfg.drives.size() > 0)
							hosts.add(hostRemoteCfg);
						
						// An unreachable host keeps its saved drives, and fConnected false makes
						// the renderer show the fixed drive image.
						hostRemoteCfg.fConnected = false;
					}
				}
			}

			// Create root node
			DriveTreeNode dtnRoot = new DriveTreeNode("root");

			// Add host and drive info
			for (Host host : hosts) {
				// The host row gets a DriveInfo of its own with drive type 0, so every non-root
				// node can be cast to DriveInfo.
				DriveTreeNode dtn = new DriveTreeNode(new DriveInfo(host, host.name, 0, host.file));
				dtnRoot.add(dtn);
				for (DriveInfo di : host.drives) {
					dtn.add(new DriveTreeNode(di));
				}
			}
			setRoot(dtnRoot);
		}		
	}
	
	/**
	 * Queries a host's logical disks by running wmic. Empty strings become null, and credentials
	 * must be all three or none. It parses the fixed-width output into DriveInfo entries, and
	 * returns null after a warning dialog when the credentials are incomplete or the command
	 * fails.
	 */
	private Host WmicGetHostDriveInfo(String hostname, String domain, String user, String pwd) {

		Host host = new Host(hostname);
		host.file = new File("\\\\" + hostname);
		host.domain = domain == null ? null : domain.length() == 0 ? null : domain;
		host.user = user == null ? null : user.length() == 0 ? null : user;
		host.pwd = pwd == null ? null : pwd.length() == 0 ? null : pwd;

		String cmd = "wmic";
		
		// No user provided so use current login
		if (host.domain == null && host.user == null && host.pwd == null) {
		
		} else if(host.domain != null && host.user != null && host.pwd != null) {
			cmd += " /user:\"" + host.domain + "\\" + host.user + "\" /password:" + host.pwd;
		} else {
			JOptionPane.showMessageDialog(this, "The login infomation specified is not valid.",
					"Invalid Connection Credentials", JOptionPane.WARNING_MESSAGE);
			return null;
		}

		cmd += " /node:\"" + host.name + "\" logicaldisk list brief";

		DosCmd doscmd = new DosCmd();
		int ret = doscmd.runCommand(cmd);

		// Success needs exit code 0 and no "ERROR:" in stderr; anything else falls through to the
		// warning.
		if (ret == 0 && doscmd.getStderr().indexOf("ERROR:") == -1) {

			String[] asDrive = doscmd.getStdout().split("[\\r\\n]+");

			// Column start offsets come from the header. Each field runs from its own start to one
			// character before the next column's start, in the order DeviceID, DriveType,
			// FreeSpace, ProviderName, Size, VolumeName.
			int iDeviceID = asDrive[0].indexOf("DeviceID");
			int iDriveType = asDrive[0].indexOf("DriveType");
			int iFreeSpace = asDrive[0].indexOf("FreeSpace");
			int iProviderName = asDrive[0].indexOf("ProviderName");
			int iSize = asDrive[0].indexOf("Size");
			int iVolumeName = asDrive[0].indexOf("VolumeName");

			for (int i = 1; i < asDrive.length; i++) {

				int len = asDrive[i].length();

				// Math.min clamps both ends to the line length, so a short line yields empty
				// strings rather than an exception.
				String sDeviceID = asDrive[i].substring(Math.min(len, iDeviceID),
						Math.min(len, iDriveType - 1)).trim();
				String sDriveType = asDrive[i].substring(Math.min(len, iDriveType),
						Math.min(len, iFreeSpace - 1)).trim();
				String sFreeSpace = asDrive[i].substring(Math.min(len, iFreeSpace),
						Math.min(len, iProviderName - 1)).trim();
				String sSize = asDrive[i].substring(Math.min(len, iSize), Math.min(len, iVolumeName - 1)).trim();

				if (sDriveType.compareToIgnoreCase("Invalid") == 0)
					continue;

				// The volume name runs from its column to one character before the line's end.
				String sVolumeName = asDrive[i].substring(Math.min(len, iVolumeName), len - 1).trim();

				// The drive's file is the \\host\letter share, for example \\srv\C for DeviceID
				// "C:".
				File f = new File("\\\\" + host.name + "\\" + sDeviceID.substring(0, 1));

				int driveType = Integer.parseInt(sDriveType);

				DriveInfo di = new DriveInfo(host, sDeviceID, driveType, f);

				// Empty free or size fields leave the value at 0.
				if (sFreeSpace.length() != 0)
					di.free = Long.parseLong(sFreeSpace);
				if (sSize.length() != 0)
					di.size = Long.parseLong(sSize);
				// For example, volume "Data" on "C:" shows as "Data (C:)"; with no volume name it
				// shows "C:".
				di.displayName = sVolumeName.length() == 0 ? sDeviceID
						: sVolumeName + " (" + sDeviceID + ")";

				host.drives.add(di);
			}
			return host;
		}
		JOptionPane.showMessageDialog(this, doscmd.getStderr(), "Error Connecting to Remote",
				JOptionPane.WARNING_MESSAGE);

		return null;
	}

	/**
	 * A tree-table node whose user object is a DriveInfo, or the String root. Nodes with children
	 * (hosts) show only column 0.
	 */
	private class DriveTreeNode extends AbstractMutableTreeTableNode {

		public DriveTreeNode(Object userObject) {
			super(userObject);
		}

		public int getColumnCount() {
			return 8;
		}

		/**
		 * Column 0, like columns 3 and 7, returns the node itself; the renderers and the handlers'
		 * casts of getValueAt(row, 0) depend on this.
		 */
		public Object getValueAt(int column) {
			if (getChildCount() != 0 && column != 0)
				return "";

			DriveInfo di = (DriveInfo) getUserObject();

			switch (column) {
			case 1:
				// Maps the Kernel32 drive type constant to a label; values outside the known set
				// show "Unknown".
				return di.driveType == Kernel32.DRIVE_UNKNOWN ? "Unknown"
						: di.driveType == Kernel32.DRIVE_NO_ROOT_DIR ? "Invalid"
								: di.driveType == Kernel32.DRIVE_REMOVABLE ? "Removable"
										: di.driveType == Kernel32.DRIVE_FIXED ? "Hard Disk"
												: di.driveType == Kernel32.DRIVE_REMOTE ? "Network Drive"
														: di.driveType == Kernel32.DRIVE_CDROM ? "CD-ROM"
																: di.driveType == Kernel32.DRIVE_RAMDISK ? "RAM Disk"
																		: "Unknown";
			case 2:
				return App.FormatSize(di.size);
			case 3:
				return this;
			case 4:
				return App.FormatSize(di.free);
			case 5:
				// A threshold of 0 means none set and shows "n/a".
				return di.threshold == 0 ? "n/a" : "" + di.threshold;
			case 6:
				String type = di.thresholdType == DriveInfo.TYPE_THRESHOLD_NONE ? "n/a"
						: di.thresholdType == DriveInfo.TYPE_THRESHOLD_PERCENT ? "%"
								: di.thresholdType == DriveInfo.TYPE_THRESHOLD_MB ? "MB" : "GB";
				return type;
			case 7:
				return this;
			}
			return this;
		}
	}

	/**
	 * A monitored computer with optional credentials and its drives; fConnected is false only for
	 * a saved remote host that wmic could not reach.
	 */
	private class Host {
		public String domain;
		public String name;
		public String user;
		public String pwd;
		public boolean fConnected = true;
		public ArrayList<DriveInfo> drives;
		/**
		 * For remote hosts this is the \\name share path.
		 */
		File file;	// Icon file

		public Host(String name) {
			super();
			drives = new ArrayList<DriveInfo>();
			this.name = name;
		}
	}

	/**
	 * Alert settings and live sizes for one drive; host rows also use one, with drive type 0.
	 */
	private class DriveInfo {

		/**
		 * These ints are written to the config and double as combo indices, so their values must
		 * not change.
		 */
		public static final int TYPE_THRESHOLD_PERCENT = 0;	// Percent
		public static final int TYPE_THRESHOLD_MB = 1;		// Megabyte
		public static final int TYPE_THRESHOLD_GB = 2;		// Gigabyte
		public static final int TYPE_THRESHOLD_NONE = 3;	// No threshold

		public static final int TYPE_ALERT_MINUTES = 0;		// Minutes
		public static final int TYPE_ALERT_HOURS = 1;		// Hours
		public static final int TYPE_ALERT_DAYS = 2;		// Days

		public Host host;
		public String name;
		public String displayName;
		public long threshold;
		public int driveType;
		public int thresholdType;	// Percent(%) or absolute value (MB, GB)
		public int alertUnits;
		public int alertUnitType; 	// Minutes, Hours, Days
		public String email;
		public String path;
		public long size;
		public long free;
		/**
		 * Reset to 0 on every alert save and written as LastMonitored.
		 */
		public long lastMonitored = 0;
		File file;
		public boolean fScanOnAlert = false;
		public String scanFilePath;

		public DriveInfo(Host host, String name, int driveType, File file) {

			this.host = host;
			this.name = name;
			this.driveType = driveType;
			this.file = file;

			threshold = 0;
			thresholdType = DriveInfo.TYPE_THRESHOLD_NONE;
			alertUnits = 0;
			alertUnitType = 0;
			// The system display name is the default label; WmicGetHostDriveInfo overwrites it for
			// remote drives.
			displayName = fsv_.getSystemDisplayName(file);
			path = file.getPath();

			// A mapped network drive, whose path contains a colon, has its path replaced by the
			// UNC name. If the lookup fails, the drive path stays and a modal warning is shown
			// during construction.
			if (driveType == Kernel32.DRIVE_REMOTE && path.indexOf(":") != -1) {

				// Check if there is a UNC name instead of a mapped drive
				Mpr.UNIVERSAL_NAME_INFOW.ByReference uni = new Mpr.UNIVERSAL_NAME_INFOW.ByReference();
				IntByReference iref = new IntByReference(1024);

				int ret = Mpr.INSTANCE.WNetGetUniversalNameA(path,
						Mpr.UNIVERSAL_NAME_INFO_LEVEL, uni, iref);
				if (ret == 0) {
					path = Native.toString(uni.bufUniversalName);
				} else {
					JOptionPane
							.showMessageDialog(
									Frame.get().getContainer(),
									"A mapped drive ("
											+ displayName
											+ ") was encountered but a UNC path for the drive\n"
											+ "cannot be determined. This is most likely due to not having a current connection.\n"
											+ "Without a UNC path monitoring will not function properly.  Make sure you are\n"
											+ "connected to the drive and try again.",
									"Error Getting UNC", JOptionPane.WARNING_MESSAGE);
				}
			}
		}
	}
}
