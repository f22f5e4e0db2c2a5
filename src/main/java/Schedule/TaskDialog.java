/*
 * Runs a modal dialog for viewing and editing scheduled scan tasks, which are stored as children
 * of the Task node in the application config. It loads those nodes into two TaskTable instances:
 * one holds scheduled items, the other holds completed or failed ones. The selected scheduled item
 * is mirrored into a form, and the form's listeners revalidate it after every change to decide
 * whether Save is enabled. Edit opens an edit session tracked by fEditInProgress_, and Save or
 * Discard ends it; while it is open the selection and the Completed tab are locked. OK writes the
 * whole config to disk, while Cancel installs a new Config instead.
 */
package Schedule;

import app.App;
import app.Config;

import appGUI.FileOpen;
import appGUI.Frame;
import appGUI.JSmartDialog;
import appGUI.ServiceManager;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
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
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerDateModel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.swingx.JXDatePicker;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import util.DigitKeyAdapter;

import pellalix.Kernel32;
import pellalix.Mpr;

/**
 * Components are built lazily by getX methods that create a component on the first call and return
 * the cached one afterwards. Construction depends on that order: getTabPane creates both tables
 * before getCfgPanel attaches listeners directly to the scheduledTable_ and completedTable_
 * fields, so getCfgPanel must not run before the tables exist.
 */
public class TaskDialog extends JSmartDialog
{
    /**
     * Holds items whose Status has the STATUS_SCHEDULED bit. Its selection drives the form under
     * the table, and the table is disabled while an edit is open so the selected row cannot change
     * underneath the form.
     */
    private TaskTable scheduledTable_;
    /**
     * Holds items whose Status has the completed or failed bit. Rows here are never edited; they
     * can only be opened through their scan file or deleted.
     */
    private TaskTable completedTable_;
    private JToolBar toolBar_;
    private JTabbedPane tabPane_;
    private JPanel cfgPanel_;
    private JPanel cfgTaskPanel_;
    private JPanel cfgCredentialsPanel_;
    private JPanel btnPanel_;

    private JButton btnNew_ = new JButton("Create New");
    private JButton btnEdit_ = new JButton("Edit");
    private JButton btnDelete_ = new JButton("Delete");

    private JButton btnDeleteCompleted_ = new JButton("Delete");
    private JButton btnOpen_ = new JButton("Open");

    /**
     * Made the root pane's default button in getBtnPanel. It is disabled during an edit so the
     * dialog cannot be closed with unsaved form contents, and re-enabled by Save, Discard and
     * every scheduled selection change.
     */
    private JButton btnOK = new JButton("OK");
    /**
     * The Config created in initialize and installed in App, so getTaskByStatus, which reads
     * App.get().getConfig(), sees this same object. actionOK writes it with saveConfig;
     * actionCancel never does.
     */
    private Config cfg_;
    /**
     * True from Edit (Create New clicks Edit) until Save or Discard. Every listener ANDs it into
     * the Save button state, so Save stays disabled whenever no edit is open. isValidConnection
     * also returns false without it, and the selection listener uses it to decide whether the
     * email field is enabled.
     */
    private boolean fEditInProgress_ = false;

    /**
     * The seven weekday boxes map one to one onto the ScheduleItem day bits that getDaysSelected
     * combines. The frequency listener shows them only when the combo is at index 1.
     */
    final JCheckBox cboxSunday_ = new JCheckBox("Sunday");
    final JCheckBox cboxMonday_ = new JCheckBox("Monday");
    final JCheckBox cboxTuesday_ = new JCheckBox("Tuesday");
    final JCheckBox cboxWednesday_ = new JCheckBox("Wednesday");
    final JCheckBox cboxThursday_ = new JCheckBox("Thursday");
    final JCheckBox cboxFriday_ = new JCheckBox("Friday");
    final JCheckBox cboxSaturday_ = new JCheckBox("Saturday");
    final JCheckBox cboxOwnership_ = new JCheckBox("Collect File Ownership");
    final JCheckBox cboxDuplicates_ = new JCheckBox("Find Duplicate Files");
    final JCheckBox cboxEmail_ = new JCheckBox("Email Scan File Link");
    /**
     * Required only when cboxEmail_ is checked. The email listeners paint it pink whenever it is
     * not both enabled by the box and non-empty.
     */
    final JTextField tfEmail_ = new JTextField();
    final JTextField tfPaths_ = new JTextField();
    final JTextField tfName_ = new JTextField();
    /**
     * The selected index is stored directly as the item's frequency by Save and restored with
     * setSelectedIndex on selection. The order of ScheduleItem.frequencyName therefore has to
     * match the frequency values, and the frequency listener also uses the index to pick a unit
     * label.
     */
    final JComboBox<String> cmbFrequency_ = new JComboBox<String>(ScheduleItem.frequencyName);
    /**
     * Holds the repeat count for frequencies at index 2 and above. Save stores an empty field as
     * 1, while isValidConfigItem rejects an empty field or a value of zero for those frequencies.
     */
    final JTextField tfRepeat_ = new JTextField("1");
    /**
     * Written from two places. isValidConfigItem puts the first failing rule here in red, and the
     * status panel listener puts the selected item's status message here, so whichever runs last
     * decides what is shown.
     */
    final JLabel labStatusSchedule_ = new JLabel("");
    final JLabel labStatusComplete_ = new JLabel("");
    final JButton btnSave_ = new JButton("Save");
    /**
     * The date part of the next run. Save adds the time of day from the local time spinner to it,
     * and isValidConfigItem rejects dates before today.
     */
    final JXDatePicker dpStart_ = new JXDatePicker();
    /**
     * Ignored when cboxNoEnd_ is checked. In that case Save stores an end date of 0, and the
     * selection listener reads 0 back as "no end".
     */
    final JXDatePicker dpEnd_ = new JXDatePicker();
    final JCheckBox cboxNoEnd_ = new JCheckBox("No end date");
    /**
     * Defaults to the settings directory in getCfgPanel. The selection listener falls back to that
     * default whenever the stored path fails isPathsValid, and isPathsValid itself may later
     * rewrite the field to UNC form.
     */
    JTextField tfScanFilePath_ = new JTextField();
    final JTextField tfDomain_ = new JTextField();
    final JTextField tfUser_ = new JTextField();
    final JPasswordField tfPwd_ = new JPasswordField();
    /**
     * Grouped in getCfgPanel so that only one can be selected. The service option fills the
     * credential fields from ServiceManager and locks them; the specific option unlocks them and
     * loads the item's own domain, user and password.
     */
    final JRadioButton rbServiceCredentials_ = new JRadioButton("Use DiskFerret service user credentails");
    final JRadioButton rbSpecificCredentials_ = new JRadioButton("Use scan specific user credentails");

    /**
     * An exception from initialize is printed and swallowed, so the constructor still returns a
     * dialog even though it may be only partly built.
     */
    public TaskDialog()
    {
        try
        {
            initialize();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * After the existing config reset, the frame is assembled first and the tables are filled
     * afterwards. Filling them after all listeners exist means that selecting row 0 immediately
     * loads the form and the status label.
     */
    private void initialize() throws Exception
    {
        // Force a fresh copy of the config by resetting and accessing it.
        cfg_ = new Config(); 
        App.get().setConfig(cfg_);

        setIconImage(Toolkit.getDefaultToolkit().createImage(appGUI.Frame.class.getResource("images/Schedule16.png")));
        setResizable(false); 
        setModal(true);
        setTitle("Scheduled Tasks");
        setLayout(new BorderLayout());
        ((JComponent)getContentPane()).setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        setSize(1000, 700);
        
        JPanel panelBottom=new JPanel();
        panelBottom.setLayout(new BorderLayout());
        panelBottom.add(getBtnPanel(), BorderLayout.SOUTH);
        add(getToolBar(), BorderLayout.NORTH);
        add(getTabPane(), BorderLayout.CENTER);
        add(panelBottom, BorderLayout.SOUTH);
        
        addItemsToTaskTable(scheduledTable_, ScheduleItem.STATUS_SCHEDULED);
        // Selecting the first row fires the selection listeners that copy the item into the form.
        // With no rows no such event fires, so setting the combo to index 0 is used instead: it
        // fires the frequency action listener, which sets control visibility for the first
        // frequency.
        if (scheduledTable_.getRowCount() > 0)
            scheduledTable_.setRowSelectionInterval(0, 0);
        else
            cmbFrequency_.setSelectedIndex(0);
        
        // The mask ORs both bits, so an item whose Status has either bit lands in the Completed
        // table; getTaskByStatus only requires the bits to overlap.
        addItemsToTaskTable(completedTable_, ScheduleItem.STATUS_COMPLETED|ScheduleItem.STATUS_FAILED);
        if (completedTable_.getRowCount() > 0)
            completedTable_.setRowSelectionInterval(0, 0);
        else
        {
            // An empty table fires no selection event, so the buttons that act on a selected row
            // are disabled here directly instead of by their listeners.
            btnOpen_.setEnabled(false);
            btnDeleteCompleted_.setEnabled(false);
        }

        btnNew_.setIcon(new ImageIcon(appGUI.Frame.class.getResource("images/New24.png")));
        btnEdit_.setIcon(new ImageIcon(appGUI.Frame.class.getResource("images/Edit24.png")));
        btnDelete_.setIcon(new ImageIcon(appGUI.Frame.class.getResource("images/Delete24.png")));
        btnOpen_.setIcon(new ImageIcon(appGUI.Frame.class.getResource("images/Open24.png")));
        btnDeleteCompleted_.setIcon(new ImageIcon(appGUI.Frame.class.getResource("images/Delete24.png")));
    }

    /**
     * Appends every matching config item to tt in document order. With no matching items the table
     * is left unchanged.
     */
    private void addItemsToTaskTable(TaskTable tt, int status)
    {
        ArrayList<ScheduleItem> schItems = getTaskByStatus(status);
        for (ScheduleItem si : schItems)
            tt.addItem(si);
    }

    /**
     * Walks the children of the config's Task node and keeps each element whose integer Status
     * shares at least one bit with status. For example, a mask of STATUS_COMPLETED|STATUS_FAILED
     * matches an item with only the failed bit set. Without a Task node the result is an empty
     * list.
     */
    private ArrayList<ScheduleItem> getTaskByStatus(int status)
    {
        ArrayList<ScheduleItem> schItems = new ArrayList<ScheduleItem>();
        
        Config cfg = App.get().getConfig();
        Node node = cfg.getNodeByName(cfg.getRootNode(), "Task");
        if (null != node)
        {
            NodeList nodeList = node.getChildNodes();
            for (int i=0; i<nodeList.getLength(); i++)
            {
                // The ELEMENT_NODE test skips text and whitespace children, which a DOM child list
                // also contains.
                if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE && 
                        (cfg.getNodeIntContent(0, nodeList.item(i), "Status") & status) != 0)
                {
                    ScheduleItem si = new ScheduleItem(nodeList.item(i));
                    // Items loaded from the config are marked as saved, so Discard only removes
                    // rows created by Create New that were never saved.
                    si.fSaved = true;
                    schItems.add(si);
                }
            }
        }
        return schItems;
    }

    /**
     * Built once. OK becomes the root pane's default button, so Enter activates it when no focused
     * component consumes the key, and Cancel routes to actionCancel.
     */
    private JPanel getBtnPanel()
    {
        if (null == btnPanel_)
        {
            btnPanel_ = new JPanel();
            FlowLayout lo = new FlowLayout();
            lo.setAlignment(FlowLayout.LEFT);
            btnPanel_.setLayout(lo);
            
            JButton btnCancel=new JButton("Cancel");
            getRootPane().setDefaultButton(btnOK);
            btnOK.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    actionOK(e);
                }
            });
            
            btnCancel.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    actionCancel(e);
                }
            });
            btnPanel_.add(btnOK);
            btnPanel_.add(btnCancel);
        }
        return btnPanel_;
    }

    /**
     * Builds the whole edit form once, wires every listener and finally leaves all of it disabled
     * until Edit enables it. Most listeners follow one pattern: repaint a field pink or with the
     * normal background, then recompute Save as fEditInProgress_ && isValidConfigItem(). Several
     * listeners capture local labels and timeSpinner, so the form can only work from the instance
     * built here.
     */
    private JPanel getCfgPanel()
    {
        if (null == cfgPanel_)
        {
            cfgPanel_ = new JPanel();
            cfgPanel_.setLayout(new BorderLayout());
            cfgTaskPanel_ = new JPanel();
            cfgCredentialsPanel_ = new JPanel();
            cfgPanel_.add(cfgTaskPanel_, BorderLayout.CENTER);
            cfgPanel_.add(cfgCredentialsPanel_, BorderLayout.EAST);
            cfgCredentialsPanel_.setBorder(BorderFactory.createTitledBorder("User Credentials"));
            cfgTaskPanel_.setBorder(BorderFactory.createTitledBorder("Schedule Details"));
            // One SpringLayout instance serves both panels. SpringLayout keeps its constraints per
            // component, so the task and credential constraints below do not interfere with each
            // other.
            SpringLayout lo = new SpringLayout();
            cfgTaskPanel_.setLayout(lo);
            cfgCredentialsPanel_.setLayout(lo);
            JLabel labName = new JLabel("Task name: *");
            cfgTaskPanel_.add(labName);
            // Pink marks a required or invalid field. The document listeners switch it back to the
            // look-and-feel TextField.background once the value passes their check.
            tfName_.setBackground(Color.pink);
            tfName_.setPreferredSize(new Dimension(200, tfName_.getPreferredSize().height));
            cfgTaskPanel_.add(tfName_);
            JLabel labPaths = new JLabel("Path(s): *");
            cfgTaskPanel_.add(labPaths);
            tfPaths_.setBackground(Color.pink);
            tfPaths_.setPreferredSize(new Dimension(400, tfName_.getPreferredSize().height));
            tfPaths_.setToolTipText("Enter a semi-colon delimited list of paths to scan.");
            cfgTaskPanel_.add(tfPaths_);
            JButton btnPaths = new JButton("Browse...");
            cfgTaskPanel_.add(btnPaths);
            JLabel labFrequency = new JLabel("How Often?:");
            cfgTaskPanel_.add(labFrequency);
            JLabel labStart = new JLabel("Next Due Date:");
            cfgTaskPanel_.add(labStart);
            JLabel labEnd = new JLabel("End:");
            cfgTaskPanel_.add(labEnd);
            cmbFrequency_.setPreferredSize(new Dimension(cmbFrequency_.getPreferredSize().width+8, cmbFrequency_.getPreferredSize().height));
            cfgTaskPanel_.add(cmbFrequency_);
            cfgTaskPanel_.add(cboxNoEnd_);
            // Both pickers start at the current instant. The selection listener overwrites them
            // with the item's stored dates whenever a scheduled row is selected.
            dpStart_.setDate(new Date(System.currentTimeMillis()));
            cfgTaskPanel_.add(dpStart_);
            dpEnd_.setDate(new Date(System.currentTimeMillis()));
            cfgTaskPanel_.add(dpEnd_);
            // Only the time of day in this spinner is used, shown as HH:mm:ss. Save adds its
            // hours, minutes, seconds and milliseconds to the picker's date, and the selection
            // listener sets it from the item's scheduled instant.
            JSpinner timeSpinner = new JSpinner( new SpinnerDateModel() );
            JSpinner.DateEditor timeEditor = new JSpinner.DateEditor( timeSpinner, "HH:mm:ss" );
            timeSpinner.setEditor( timeEditor );
            cfgTaskPanel_.add(timeSpinner);
            JLabel labRepeat = new JLabel("Repeat every");
            cfgTaskPanel_.add(labRepeat);
            tfRepeat_.setPreferredSize(new Dimension(40, tfRepeat_.getPreferredSize().height));
            // DigitKeyAdapter is attached to keep key input to digits, which Save and
            // isValidConfigItem rely on when they pass the text to Integer.parseInt.
            tfRepeat_.addKeyListener(new DigitKeyAdapter());
            cfgTaskPanel_.add(tfRepeat_);
            JLabel labRepeatInterval = new JLabel("days");
            
            JLabel labScanFilePath = new JLabel("Scan file storage path:");
            cfgTaskPanel_.add(labScanFilePath);
            // A new form points the scan file storage at the settings directory, which is also the
            // fallback the selection listener uses for an invalid stored path.
            tfScanFilePath_.setText(App.getSettingsDirectory().getPath());
            tfScanFilePath_.setPreferredSize(new Dimension(400, tfScanFilePath_.getPreferredSize().height));
            cfgTaskPanel_.add(tfScanFilePath_);
            JButton btnScanFilePath = new JButton("Browse...");
            cfgTaskPanel_.add(btnScanFilePath);
            JLabel labEmail = new JLabel("Email Address:");
            cfgTaskPanel_.add(labEmail);
            cfgTaskPanel_.add(tfEmail_);
            ButtonGroup btnGroup = new ButtonGroup();
            btnGroup.add(rbServiceCredentials_);
            btnGroup.add(rbSpecificCredentials_);
            JLabel labDomain = new JLabel("Domain:");
            JLabel labUser = new JLabel("User name:");
            JLabel labPwd = new JLabel("Password:");
            JButton btnConnect = new JButton("Test connection with specified path(s)");
            cfgTaskPanel_.add(labRepeatInterval);
            cfgTaskPanel_.add(cboxSunday_);
            cfgTaskPanel_.add(cboxMonday_);
            cfgTaskPanel_.add(cboxTuesday_);
            cfgTaskPanel_.add(cboxWednesday_);
            cfgTaskPanel_.add(cboxThursday_);
            cfgTaskPanel_.add(cboxFriday_);
            cfgTaskPanel_.add(cboxSaturday_);
            cfgTaskPanel_.add(btnSave_);
            JButton btnDiscard = new JButton("Discard");
            cfgTaskPanel_.add(btnDiscard);
            cfgTaskPanel_.add(cboxOwnership_);
            cfgTaskPanel_.add(cboxDuplicates_);
            cfgTaskPanel_.add(cboxEmail_);
            cfgCredentialsPanel_.add(rbServiceCredentials_);
            cfgCredentialsPanel_.add(rbSpecificCredentials_);
            cfgCredentialsPanel_.add(labDomain);
            cfgCredentialsPanel_.add(tfDomain_);
            cfgCredentialsPanel_.add(labUser);
            cfgCredentialsPanel_.add(tfUser_);
            cfgCredentialsPanel_.add(labPwd);
            cfgCredentialsPanel_.add(tfPwd_);
            cfgCredentialsPanel_.add(btnConnect);

            // Rows stack from the top: name, paths with Browse, frequency with No end date, start
            // date with the time spinner and end date, then one row for either the repeat controls
            // or the weekday boxes, then scan file path, ownership and duplicates, email, and
            // finally Save and Discard.
            lo.putConstraint(SpringLayout.WEST, labName, 0, SpringLayout.WEST, cfgTaskPanel_);
            lo.putConstraint(SpringLayout.VERTICAL_CENTER, labName, 0, SpringLayout.VERTICAL_CENTER, tfName_);
            lo.putConstraint(SpringLayout.WEST, tfName_, 4, SpringLayout.EAST, labName);
            lo.putConstraint(SpringLayout.NORTH, tfName_, 0, SpringLayout.NORTH, cfgTaskPanel_);
            lo.putConstraint(SpringLayout.WEST, labPaths, 0, SpringLayout.WEST, cfgTaskPanel_);
            lo.putConstraint(SpringLayout.VERTICAL_CENTER, labPaths, 0, SpringLayout.VERTICAL_CENTER, tfPaths_);
            lo.putConstraint(SpringLayout.WEST, tfPaths_, 4, SpringLayout.EAST, labPaths);
            lo.putConstraint(SpringLayout.NORTH, tfPaths_, 4, SpringLayout.SOUTH, tfName_);
            lo.putConstraint(SpringLayout.WEST, btnPaths, 4, SpringLayout.EAST, tfPaths_);
            lo.putConstraint(SpringLayout.VERTICAL_CENTER, btnPaths, 0, SpringLayout.VERTICAL_CENTER, tfPaths_);  
            lo.putConstraint(SpringLayout.VERTICAL_CENTER, labFrequency, 0, SpringLayout.VERTICAL_CENTER, cmbFrequency_);
            lo.putConstraint(SpringLayout.WEST, labFrequency, 0, SpringLayout.WEST, cfgTaskPanel_);
            lo.putConstraint(SpringLayout.NORTH, cmbFrequency_, 4, SpringLayout.SOUTH, tfPaths_);  
            lo.putConstraint(SpringLayout.WEST, cmbFrequency_, 4, SpringLayout.EAST, labFrequency);  
            lo.putConstraint(SpringLayout.WEST, dpStart_, 4, SpringLayout.EAST, labStart);  
            lo.putConstraint(SpringLayout.NORTH, dpStart_, 4, SpringLayout.SOUTH, cmbFrequency_);  
            lo.putConstraint(SpringLayout.WEST, labStart, 0, SpringLayout.WEST, labFrequency);
            lo.putConstraint(SpringLayout.VERTICAL_CENTER, labStart, 0, SpringLayout.VERTICAL_CENTER, dpStart_);
            lo.putConstraint(SpringLayout.WEST, timeSpinner, 4, SpringLayout.EAST, dpStart_);
            lo.putConstraint(SpringLayout.NORTH, timeSpinner, 0, SpringLayout.NORTH, dpStart_);  
            lo.putConstraint(SpringLayout.NORTH, labEnd, 0, SpringLayout.NORTH, labStart);
            lo.putConstraint(SpringLayout.WEST, labEnd, 30, SpringLayout.EAST, timeSpinner);  
            lo.putConstraint(SpringLayout.WEST, dpEnd_, 4, SpringLayout.EAST, labEnd);  
            lo.putConstraint(SpringLayout.NORTH, dpEnd_, 0, SpringLayout.NORTH, timeSpinner);
            lo.putConstraint(SpringLayout.VERTICAL_CENTER, cboxNoEnd_, 0, SpringLayout.VERTICAL_CENTER, labFrequency);
            lo.putConstraint(SpringLayout.WEST, cboxNoEnd_, 0, SpringLayout.WEST, labEnd);
            lo.putConstraint(SpringLayout.WEST, labRepeat, 0, SpringLayout.WEST, cfgTaskPanel_);
            lo.putConstraint(SpringLayout.WEST, tfRepeat_, 2, SpringLayout.EAST, labRepeat);
            // tfRepeat_ and every weekday box are pinned 4 pixels below dpStart_, so they share a
            // single row. The frequency listener never shows both groups at once: index 1 shows
            // the days, and index 2 and above show the repeat field.
            lo.putConstraint(SpringLayout.NORTH, tfRepeat_, 4, SpringLayout.SOUTH, dpStart_); 
            lo.putConstraint(SpringLayout.VERTICAL_CENTER, labRepeat, 0, SpringLayout.VERTICAL_CENTER, tfRepeat_);
            lo.putConstraint(SpringLayout.WEST, labRepeatInterval, 2, SpringLayout.EAST, tfRepeat_);  
            lo.putConstraint(SpringLayout.VERTICAL_CENTER, labRepeatInterval, 0, SpringLayout.VERTICAL_CENTER, tfRepeat_);
            lo.putConstraint(SpringLayout.WEST, cboxSunday_, 0, SpringLayout.WEST, cfgTaskPanel_);
            lo.putConstraint(SpringLayout.WEST, cboxMonday_, 4, SpringLayout.EAST, cboxSunday_);
            lo.putConstraint(SpringLayout.WEST, cboxTuesday_, 4, SpringLayout.EAST, cboxMonday_);
            lo.putConstraint(SpringLayout.WEST, cboxWednesday_, 4, SpringLayout.EAST, cboxTuesday_);
            lo.putConstraint(SpringLayout.WEST, cboxThursday_, 4, SpringLayout.EAST, cboxWednesday_);
            lo.putConstraint(SpringLayout.WEST, cboxFriday_, 4, SpringLayout.EAST, cboxThursday_);
            lo.putConstraint(SpringLayout.WEST, cboxSaturday_, 4, SpringLayout.EAST, cboxFriday_);
            lo.putConstraint(SpringLayout.NORTH, cboxSunday_, 4, SpringLayout.SOUTH, dpStart_);
            lo.putConstraint(SpringLayout.NORTH, cboxMonday_, 4, SpringLayout.SOUTH, dpStart_);
            lo.putConstraint(SpringLayout.NORTH, cboxTuesday_, 4, SpringLayout.SOUTH, dpStart_);
            lo.putConstraint(SpringLayout.NORTH, cboxWednesday_, 4, SpringLayout.SOUTH, dpStart_);
            lo.putConstraint(SpringLayout.NORTH, cboxThursday_, 4, SpringLayout.SOUTH, dpStart_);
            lo.putConstraint(SpringLayout.NORTH, cboxFriday_, 4, SpringLayout.SOUTH, dpStart_);
            lo.putConstraint(SpringLayout.NORTH, cboxSaturday_, 4, SpringLayout.SOUTH, dpStart_);
            lo.putConstraint(SpringLayout.WEST, labScanFilePath, 0, SpringLayout.WEST, cfgTaskPanel_);
            lo.putConstraint(SpringLayout.NORTH, tfScanFilePath_, 4, SpringLayout.SOUTH, cboxSaturday_);
            lo.putConstraint(SpringLayout.WEST, tfScanFilePath_, 4, SpringLayout.EAST, labScanFilePath);
            // Pinning the east edge to tfPaths_ makes the scan path field end where the paths
            // field ends, and its Browse button then lines up under the other Browse button.
            lo.putConstraint(SpringLayout.EAST, tfScanFilePath_, 0, SpringLayout.EAST, tfPaths_);
            lo.putConstraint(SpringLayout.VERTICAL_CENTER, labScanFilePath, 0, SpringLayout.VERTICAL_CENTER, tfScanFilePath_);
            lo.putConstraint(SpringLayout.WEST, btnScanFilePath, 4, SpringLayout.EAST, tfScanFilePath_);
            lo.putConstraint(SpringLayout.VERTICAL_CENTER, btnScanFilePath, 0, SpringLayout.VERTICAL_CENTER, tfScanFilePath_);
            lo.putConstraint(SpringLayout.WEST, cboxOwnership_, 0, SpringLayout.WEST, cfgTaskPanel_);  
            lo.putConstraint(SpringLayout.NORTH, cboxOwnership_, 4, SpringLayout.SOUTH, tfScanFilePath_);  
            lo.putConstraint(SpringLayout.WEST, cboxDuplicates_, 8, SpringLayout.EAST, cboxOwnership_);
            lo.putConstraint(SpringLayout.NORTH, cboxDuplicates_, 4, SpringLayout.SOUTH, tfScanFilePath_);
            lo.putConstraint(SpringLayout.WEST, cboxEmail_, 0, SpringLayout.WEST, cfgTaskPanel_);
            lo.putConstraint(SpringLayout.NORTH, cboxEmail_, 4, SpringLayout.SOUTH, cboxDuplicates_);
            lo.putConstraint(SpringLayout.WEST, labEmail, 16, SpringLayout.EAST, cboxEmail_);
            lo.putConstraint(SpringLayout.VERTICAL_CENTER, labEmail, 0, SpringLayout.VERTICAL_CENTER, cboxEmail_);
            lo.putConstraint(SpringLayout.WEST, tfEmail_, 4, SpringLayout.EAST, labEmail);
            lo.putConstraint(SpringLayout.EAST, tfEmail_, 0, SpringLayout.EAST, btnScanFilePath);
            lo.putConstraint(SpringLayout.VERTICAL_CENTER, tfEmail_, 0, SpringLayout.VERTICAL_CENTER, labEmail);

            lo.putConstraint(SpringLayout.WEST, btnSave_, 0, SpringLayout.WEST, cfgTaskPanel_);
            lo.putConstraint(SpringLayout.NORTH, btnSave_, 8, SpringLayout.SOUTH, cboxEmail_);
            lo.putConstraint(SpringLayout.WEST, btnDiscard, 0, SpringLayout.EAST, btnSave_);
            lo.putConstraint(SpringLayout.NORTH, btnDiscard, 8, SpringLayout.SOUTH, cboxEmail_);
            
            lo.putConstraint(SpringLayout.WEST, rbServiceCredentials_, 0, SpringLayout.WEST, cfgCredentialsPanel_);
            lo.putConstraint(SpringLayout.NORTH, rbServiceCredentials_, 4, SpringLayout.NORTH, cfgCredentialsPanel_);
            lo.putConstraint(SpringLayout.WEST, rbSpecificCredentials_, 0, SpringLayout.WEST, cfgCredentialsPanel_);
            lo.putConstraint(SpringLayout.NORTH, rbSpecificCredentials_, 4, SpringLayout.SOUTH, rbServiceCredentials_);
            lo.putConstraint(SpringLayout.WEST, labDomain, 0, SpringLayout.WEST, cfgCredentialsPanel_);
            lo.putConstraint(SpringLayout.NORTH, labDomain, 24, SpringLayout.SOUTH, rbSpecificCredentials_);
            lo.putConstraint(SpringLayout.WEST, tfDomain_, 24, SpringLayout.EAST, labDomain);
            lo.putConstraint(SpringLayout.VERTICAL_CENTER, tfDomain_, 0, SpringLayout.VERTICAL_CENTER, labDomain);
            // Placing EAST 200 pixels after its own WEST fixes the field at 200 pixels wide; the
            // user and password fields do the same, so all three match.
            lo.putConstraint(SpringLayout.EAST, tfDomain_, 200, SpringLayout.WEST, tfDomain_);
            lo.putConstraint(SpringLayout.WEST, labUser, 0, SpringLayout.WEST, cfgCredentialsPanel_);
            lo.putConstraint(SpringLayout.NORTH, labUser, 8, SpringLayout.SOUTH, labDomain);
            lo.putConstraint(SpringLayout.WEST, tfUser_, 0, SpringLayout.WEST, tfDomain_);
            lo.putConstraint(SpringLayout.VERTICAL_CENTER, tfUser_, 0, SpringLayout.VERTICAL_CENTER, labUser);
            lo.putConstraint(SpringLayout.EAST, tfUser_, 200, SpringLayout.WEST, tfUser_);
            lo.putConstraint(SpringLayout.WEST, labPwd, 0, SpringLayout.WEST, cfgCredentialsPanel_);
            lo.putConstraint(SpringLayout.NORTH, labPwd, 8, SpringLayout.SOUTH, labUser);
            lo.putConstraint(SpringLayout.WEST, tfPwd_, 0, SpringLayout.WEST, tfDomain_);
            lo.putConstraint(SpringLayout.VERTICAL_CENTER, tfPwd_, 0, SpringLayout.VERTICAL_CENTER, labPwd);
            lo.putConstraint(SpringLayout.EAST, tfPwd_, 200, SpringLayout.WEST, tfPwd_);
            lo.putConstraint(SpringLayout.WEST, btnConnect, 0, SpringLayout.WEST, cfgCredentialsPanel_);
            lo.putConstraint(SpringLayout.NORTH, btnConnect, 8, SpringLayout.SOUTH, tfPwd_);
            
            // The credential panel's width is its current preferred width plus the widest row: the
            // domain label, the 24-pixel gap and the 200-pixel field, plus 4 spare pixels. The
            // height of 100 is left for the BorderLayout to stretch.
            cfgCredentialsPanel_.setPreferredSize(new Dimension(
                    cfgCredentialsPanel_.getPreferredSize().width+
                    labDomain.getPreferredSize().width+24+200+4*1, 100));
            // Gives the task panel a height equal to the sum of its stacked row heights and their
            // 4- or 8-pixel gaps, plus its current preferred height. SpringLayout does not report
            // such a height from these constraints, so without this the SOUTH slot could collapse
            // the form. Width 0 lets the BorderLayout CENTER slot decide.
            cfgTaskPanel_.setPreferredSize(new Dimension(0,
                    cmbFrequency_.getPreferredSize().height + //cmbFrequency
                    tfPaths_.getPreferredSize().height + 4 + //tfPaths
                    tfName_.getPreferredSize().height + 4 + //tfName
                    dpStart_.getPreferredSize().height + 4 + //dpStart_
                    tfRepeat_.getPreferredSize().height+4+ //tfRepeat_
                    tfScanFilePath_.getPreferredSize().height+4+ //tfScanFilePath_
                    cboxOwnership_.getPreferredSize().height+4+//cboxOwnership_
                    cboxEmail_.getPreferredSize().height+8+//cboxEmail_
                    btnSave_.getPreferredSize().height+8+
                    cfgTaskPanel_.getPreferredSize().height));
            
            // Insert and remove both delegate to changedUpdate, so typing, deleting and
            // programmatic setText all repaint the field and recompute Save.
            tfName_.getDocument().addDocumentListener(new DocumentListener()
            {
                @Override
                public void insertUpdate(DocumentEvent e)
                {
                    changedUpdate(e);
                }
                @Override
                public void removeUpdate(DocumentEvent e)
                {
                    changedUpdate(e);
                }
                @Override
                public void changedUpdate(DocumentEvent e)
                {
                    tfName_.setBackground(tfName_.getText().length() > 0 ? UIManager.getColor("TextField.background") : Color.pink);
                    btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem());
                }
            });
            
            tfRepeat_.getDocument().addDocumentListener(new DocumentListener()
            {
                @Override
                public void insertUpdate(DocumentEvent e)
                {
                    changedUpdate(e);
                }
                @Override
                public void removeUpdate(DocumentEvent e)
                {
                    changedUpdate(e);
                }
                @Override
                public void changedUpdate(DocumentEvent e)
                {
                    btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem());
                }
            });
            
            // Hides the end date label and picker while No end date is checked. isValidConfigItem
            // skips both end-date rules in that state.
            cboxNoEnd_.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    labEnd.setVisible(!cboxNoEnd_.isSelected());
                    dpEnd_.setVisible(!cboxNoEnd_.isSelected());
                    btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem());
                }
            });
            
            // Appends the chosen directory to the list and adds a separator only when one is
            // needed. For example, "C:\a" plus a chosen "D:\b" gives "C:\a;D:\b", and "C:\a;"
            // gives the same result. Save is recomputed even when the chooser is cancelled.
            btnPaths.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    JFileChooser fc = new JFileChooser();
                    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    int retVal = fc.showDialog(appGUI.Frame.get().getContainer(), "Scan Path ");
                    if (retVal == JFileChooser.APPROVE_OPTION) 
                    {
                        File file = fc.getSelectedFile();
                        String paths = tfPaths_.getText();
                        if (paths.length() > 0)
                            paths += paths.endsWith(";") ? "" : ";";
                        paths += file.getPath();
                        tfPaths_.setText(paths);
                    }
                    btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem());
                }
            });
            
            btnScanFilePath.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    JFileChooser fc = new JFileChooser();
                    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    int retVal = fc.showDialog(appGUI.Frame.get().getContainer(), "Scan File Storage Path ");
                    if (retVal == JFileChooser.APPROVE_OPTION) 
                    {
                        File file = fc.getSelectedFile();
                        tfScanFilePath_.setText(file.getPath());
                    }
                    btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem());
                }
            });
            
            // isPathsValid may queue a rewrite of this field to UNC form. When that happens the
            // rewrite fires this listener again and the rewritten text is validated a second time.
            tfPaths_.getDocument().addDocumentListener(new DocumentListener()
            {
                @Override
                public void insertUpdate(DocumentEvent e)
                {
                    changedUpdate(e);
                }
                @Override
                public void removeUpdate(DocumentEvent e)
                {
                    changedUpdate(e);
                }
                @Override
                public void changedUpdate(DocumentEvent e)
                {
                    tfPaths_.setBackground(isPathsValid(tfPaths_.getText()) ? UIManager.getColor("TextField.background") : Color.pink);
                    btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem());
                }
            });
            
            tfEmail_.getDocument().addDocumentListener(new DocumentListener()
            {
                @Override
                public void insertUpdate(DocumentEvent e)
                {
                    changedUpdate(e);
                }
                @Override
                public void removeUpdate(DocumentEvent e)
                {
                    changedUpdate(e);
                }
                @Override
                public void changedUpdate(DocumentEvent e)
                {
                    // The background returns to normal only when the box is checked and an address
                    // is present. The box's own listener handles the unchecked case.
                    tfEmail_.setBackground(cboxEmail_.isSelected() && tfEmail_.getText().length() != 0 ? UIManager.getColor("TextField.background") : Color.pink);
                    btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem());
                }
            });
            
            tfDomain_.getDocument().addDocumentListener(new DocumentListener()
            {
                @Override
                public void insertUpdate(DocumentEvent e)
                {
                    changedUpdate(e);
                }
                @Override
                public void removeUpdate(DocumentEvent e)
                {
                    changedUpdate(e);
                }
                @Override
                public void changedUpdate(DocumentEvent e)
                {
                    // The domain, user and password listeners all repaint their own field and then
                    // recompute the connection test button through isValidConnection, in addition
                    // to Save.
                    tfDomain_.setBackground(rbSpecificCredentials_.isSelected() && tfDomain_.getText().length() != 0 ? UIManager.getColor("TextField.background") : Color.pink);
                    btnConnect.setEnabled(isValidConnection());
                    btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem());
                }
            });
            
            tfUser_.getDocument().addDocumentListener(new DocumentListener()
            {
                @Override
                public void insertUpdate(DocumentEvent e)
                {
                    changedUpdate(e);
                }
                @Override
                public void removeUpdate(DocumentEvent e)
                {
                    changedUpdate(e);
                }
                @Override
                public void changedUpdate(DocumentEvent e)
                {
                    tfUser_.setBackground(rbSpecificCredentials_.isSelected() && tfUser_.getText().length() != 0 ? UIManager.getColor("TextField.background") : Color.pink);
                    btnConnect.setEnabled(isValidConnection());
                    btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem());
                }
            });
            
            tfPwd_.getDocument().addDocumentListener(new DocumentListener()
            {
                @Override
                public void insertUpdate(DocumentEvent e)
                {
                    changedUpdate(e);
                }
                @Override
                public void removeUpdate(DocumentEvent e)
                {
                    changedUpdate(e);
                }
                @Override
                public void changedUpdate(DocumentEvent e)
                {
                    tfPwd_.setBackground(rbSpecificCredentials_.isSelected() && new String(tfPwd_.getPassword()).length() != 0 ? UIManager.getColor("TextField.background") : Color.pink);
                    btnConnect.setEnabled(isValidConnection());
                    btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem());
                }
            });
            
            // Checks each semicolon-separated path in turn and shows one message per path. A path
            // that already exists counts as connected. For any other path, net use is run with the
            // typed credentials, and only output beginning "The command completed successfully."
            // counts as success.
            btnConnect.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    boolean fConnect = true;
                    String[] aPaths = tfPaths_.getText().split(";");
                    for (int i=0; i<aPaths.length; i++)
                    {
                        File file = new File(aPaths[i]);
                        if (file.exists())
                        {
                            JOptionPane.showMessageDialog(appGUI.Frame.get().getContainer(), "Successfully connected to " + aPaths[i]);
                        }
                        else
                        {
                            appGUI.Frame.get().getContainer().setCursor(new Cursor(Cursor.WAIT_CURSOR));
                            // The account is built as domain backslash user. For example, domain
                            // "dom" and user "svc" give "dom\svc", which runNetUse passes as
                            // "/user:dom\svc". The wait cursor covers the blocking call on the
                            // event thread.
                            String[] result = runNetUse(aPaths[i], tfDomain_.getText() + "\\" + tfUser_.getText(), new String(tfPwd_.getPassword()));
                            appGUI.Frame.get().getContainer().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            if (result[0].startsWith("The command completed successfully."))
                                JOptionPane.showMessageDialog(appGUI.Frame.get().getContainer(), "Successfully connected to " + aPaths[i]);
                            else
                            {
                                fConnect = false;
                                JOptionPane.showMessageDialog(appGUI.Frame.get().getContainer(), "Unable to connect to " + aPaths[i] + "\n" + result[1]);
                            }
                        }
                    }
                    
                    // Setting the same text replaces the document contents, which fires the paths
                    // listener. isPathsValid then re-checks paths that may have become reachable
                    // only after the net use connection.
                    if (fConnect)
                        tfPaths_.setText(tfPaths_.getText());
                }
            });
            
            // Enables the address field together with the box. When unchecked the field shows the
            // normal background, because the address is then not required.
            cboxEmail_.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    tfEmail_.setEnabled(cboxEmail_.isSelected());
                    tfEmail_.setBackground(!cboxEmail_.isSelected() ? UIManager.getColor("TextField.background") :
                        cboxEmail_.isSelected() && tfEmail_.getText().length() != 0 ? UIManager.getColor("TextField.background") : Color.pink);
                    btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem());
                }
            });
            
            tfScanFilePath_.getDocument().addDocumentListener(new DocumentListener() 
            {
                @Override
                public void insertUpdate(DocumentEvent e)
                {
                    changedUpdate(e);
                }
                @Override
                public void removeUpdate(DocumentEvent e)
                {
                    changedUpdate(e);
                }
                @Override
                public void changedUpdate(DocumentEvent e)
                {
                    tfScanFilePath_.setBackground(isPathsValid(tfScanFilePath_.getText()) ? UIManager.getColor("TextField.background") : Color.pink);
                    btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem());
                }
            });
            
            // The index selects what the form shows. Index 0 hides the end date controls and both
            // the repeat and weekday groups. Index 1 shows the weekday boxes. Index 2 and above
            // show "Repeat every" with the unit taken from intervalList, "weeks" for 2 and
            // "months" for 3. The end date is shown for every index except 0, unless No end date
            // is checked.
            cmbFrequency_.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    @SuppressWarnings("unchecked")
                    JComboBox<String> cb = (JComboBox<String>)e.getSource();
                    String[] intervalList = {"", "days", "weeks", "months"};
                    int i = cb.getSelectedIndex();
                    labRepeatInterval.setText(intervalList[i]);

                    boolean fShow = i == 0 ? false : true;
                    cboxNoEnd_.setVisible(fShow);
                    fShow = i == 0 || cboxNoEnd_.isSelected() ? false : true;
                    labEnd.setVisible(fShow);
                    dpEnd_.setVisible(fShow);
                    
                    fShow = i >= 2 ? true : false;
                    labRepeat.setVisible(fShow);
                    labRepeatInterval.setVisible(fShow);
                    tfRepeat_.setVisible(fShow);

                    fShow = i == 1 ? true : false;
                    cboxSunday_.setVisible(fShow);
                    cboxMonday_.setVisible(fShow);
                    cboxTuesday_.setVisible(fShow);
                    cboxWednesday_.setVisible(fShow);
                    cboxThursday_.setVisible(fShow);
                    cboxFriday_.setVisible(fShow);
                    cboxSaturday_.setVisible(fShow);
                    
                    btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem());
                }
            });
            
            // A double click acts as the toolbar button. doClick does nothing while that button is
            // disabled, so a double click during an edit has no effect.
            scheduledTable_.addMouseListener(new MouseAdapter() 
            {
                @Override
                public void mouseClicked(MouseEvent e) 
                {
                    if (e.getClickCount()==2)
                        btnEdit_.doClick();
                }
            });
            completedTable_.addMouseListener(new MouseAdapter() 
            {
                @Override
                public void mouseClicked(MouseEvent e) 
                {
                    if (e.getClickCount()==2)
                        btnOpen_.doClick();
                }
            });
            // Starts editing the selected task. The Completed tab, OK, the scheduled table and the
            // other toolbar buttons are disabled so that the selection cannot change until Save or
            // Discard ends the edit.
            btnEdit_.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Enabling the whole form also enables the credential fields. Clicking the
                    // item's radio button afterwards puts the fields back into the right state:
                    // service credentials lock them again, and specific credentials reload the
                    // item's own values.
                    fEditInProgress_ = true;
                    setEnabledChildren(getCfgPanel(), true);
                    tfName_.requestFocus();
                    tfName_.selectAll();
                    tabPane_.setEnabledAt(0, false);
                    btnOK.setEnabled(false);
                    btnEdit_.setEnabled(false);
                    btnNew_.setEnabled(false);
                    btnDelete_.setEnabled(false);
                    scheduledTable_.setEnabled(false);
                    
                    TaskTable tt = getScheduledTable();
                    if (tt.getSelectedRow() >= 0)
                    {
                        ScheduleItem si = (ScheduleItem)tt.getValueAt(tt.getSelectedRow(), 0);
                        if (si.getServiceCredentials())
                            rbServiceCredentials_.doClick();
                        else
                            rbSpecificCredentials_.doClick();
                    }
                    btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem());
                }
            });
            // Copies the selected item into every form field. The setText and setSelected calls in
            // turn fire the field listeners, so backgrounds and the Save state end up matching the
            // loaded values.
            scheduledTable_.getSelectionModel().addListSelectionListener(new ListSelectionListener() 
            {
                @Override
                public void valueChanged(ListSelectionEvent e) 
                {
                    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                    btnEdit_.setEnabled(!lsm.isSelectionEmpty());
                    btnDelete_.setEnabled(!lsm.isSelectionEmpty());
                    if (lsm.isSelectionEmpty())
                        setEnabledChildren(getCfgPanel(), false);

                    TaskTable tt = getScheduledTable();
                    if (tt.getSelectedRow() >= 0)
                    {
                        ScheduleItem si = (ScheduleItem)tt.getValueAt(tt.getSelectedRow(), 0);
                        tfName_.setText(si.getName());
                        tfPaths_.setText(si.getPaths());
                        cmbFrequency_.setSelectedIndex(si.getFrequency());
                        tfRepeat_.setText(Integer.toString(si.getFrequencyInterval()));
                        
                        // Each box is checked when the item's day mask contains that day's bit;
                        // the mask is rebuilt from the boxes by getDaysSelected in Save.
                        cboxSunday_.setSelected((si.getDays() & ScheduleItem.SUNDAY) == ScheduleItem.SUNDAY);
                        cboxMonday_.setSelected((si.getDays() & ScheduleItem.MONDAY) == ScheduleItem.MONDAY);
                        cboxTuesday_.setSelected((si.getDays() & ScheduleItem.TUESDAY) == ScheduleItem.TUESDAY);
                        cboxWednesday_.setSelected((si.getDays() & ScheduleItem.WEDNESDAY) == ScheduleItem.WEDNESDAY);
                        cboxThursday_.setSelected((si.getDays() & ScheduleItem.THURSDAY) == ScheduleItem.THURSDAY);
                        cboxFriday_.setSelected((si.getDays() & ScheduleItem.FRIDAY) == ScheduleItem.FRIDAY);
                        cboxSaturday_.setSelected((si.getDays() & ScheduleItem.SATURDAY) == ScheduleItem.SATURDAY);

                        // The single stored instant feeds both the date picker and the time
                        // spinner, which Save later recombines into one value.
                        long dateScheduled = si.getDateScheduled();
                        dpStart_.setDate(new Date(dateScheduled));
                        timeSpinner.setValue(new Date(dateScheduled));
                        // An end date of 0 means the item has no end date, so the box is checked
                        // and the end controls are hidden. Otherwise the picker keeps its previous
                        // value unless a stored end date replaces it.
                        cboxNoEnd_.setSelected(si.getDateEnd() == 0);
                        labEnd.setVisible(!cboxNoEnd_.isSelected());
                        dpEnd_.setVisible(!cboxNoEnd_.isSelected());
                        if (si.getDateEnd() != 0)
                            dpEnd_.setDate(new Date(si.getDateEnd()));
                        
                        cboxOwnership_.setSelected((si.getActions() & ScheduleItem.ACTION_OWNER) > 0);
                        cboxDuplicates_.setSelected((si.getActions() & ScheduleItem.ACTION_DUPLICATES) > 0);
                        // A stored scan path that no longer passes isPathsValid is shown as the
                        // settings directory instead, so the field starts from a directory that
                        // exists.
                        tfScanFilePath_.setText(!isPathsValid(si.getScanFilePath()) ? App.getSettingsDirectory().getPath() : si.getScanFilePath());
                        cboxEmail_.setSelected(si.getEmail());
                        tfEmail_.setText(si.getEmail() ? si.getEmailAddress() : "");
                        // Outside an edit the email field stays disabled even when the item has
                        // email enabled, matching the rest of the disabled form.
                        tfEmail_.setEnabled(fEditInProgress_ && si.getEmail());
                        
                        // Service credentials are shown from ServiceManager instead of the values
                        // stored on the item; specific credentials show the item's own values.
                        if (si.getServiceCredentials())
                        {
                            rbServiceCredentials_.setSelected(true);
                            tfDomain_.setText(ServiceManager.getDomain());
                            tfUser_.setText(ServiceManager.getUser());
                            tfPwd_.setText(ServiceManager.getPwd());
                        }
                        else
                        {
                            rbSpecificCredentials_.setSelected(true);
                            tfDomain_.setText(si.getDomain());
                            tfUser_.setText(si.getUser());
                            tfPwd_.setText(si.getPwd());
                        }
                    }
                    
                    btnOK.setEnabled(true);
                    btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem());
                }
            });
            // Shows the service account from ServiceManager and locks the fields, because the user
            // does not edit those values per task.
            rbServiceCredentials_.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    tfDomain_.setText(ServiceManager.getDomain());
                    tfUser_.setText(ServiceManager.getUser());
                    tfPwd_.setText(ServiceManager.getPwd());
                    tfDomain_.setEnabled(false);
                    tfUser_.setEnabled(false);
                    tfPwd_.setEnabled(false);
                }
            });
            // Unlocks the fields and restores the selected item's stored domain, user and
            // password, replacing the service values the other button may have filled in.
            rbSpecificCredentials_.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    tfDomain_.setEnabled(true);
                    tfUser_.setEnabled(true);
                    tfPwd_.setEnabled(true);
                    
                    TaskTable tt = getScheduledTable();
                    if (tt.getSelectedRow() >= 0)
                    {
                        ScheduleItem si = (ScheduleItem)tt.getValueAt(tt.getSelectedRow(), 0);
                        tfDomain_.setText(si.getDomain());
                        tfUser_.setText(si.getUser());
                        tfPwd_.setText(si.getPwd());
                    }
                }
            });
            // Open is enabled only when the selected item records a scan file and that file exists
            // on disk.
            completedTable_.getSelectionModel().addListSelectionListener(new ListSelectionListener() 
            {
                @Override
                public void valueChanged(ListSelectionEvent e) 
                {
                    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                    btnOpen_.setEnabled(!lsm.isSelectionEmpty());
                    if (!lsm.isSelectionEmpty())
                    {
                        TaskTable tt = getCompletedTable();
                        ScheduleItem si = (ScheduleItem)tt.getValueAt(tt.getSelectedRow(), 0);
                        if (si.getScanFile() == null || !new File(si.getScanFile()).exists())
                            btnOpen_.setEnabled(false);
                    }
                }
            });
            
            // Creates a daily item with Monday to Friday selected, due at the start of today. The
            // time of day is subtracted field by field. For example, at 14:35:20.500 it removes
            // 500, 20000, 2,100,000 and 50,400,000 milliseconds, which is local midnight. Each
            // product stays well within int range; the largest is 23 hours at 82,800,000.
            btnNew_.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    ScheduleItem si = new ScheduleItem();
                    Calendar time = Calendar.getInstance();
                    time.setTime(new Date(System.currentTimeMillis()));
                    long date = System.currentTimeMillis();
                    date -= (long)time.get(Calendar.MILLISECOND);
                    date -= (long)(time.get(Calendar.SECOND)*1000);
                    date -= (long)(time.get(Calendar.MINUTE)*60*1000);
                    date -= (long)(time.get(Calendar.HOUR_OF_DAY)*60*60*1000);
                    si.setDateScheduled(new Date(date).getTime());
                    si.setName("New Schedule Item");
                    si.setStatus(ScheduleItem.STATUS_SCHEDULED);
                    si.setFrequency(ScheduleItem.FREQUENCY_DAILY);
                    si.setDays(ScheduleItem.MONDAY|ScheduleItem.TUESDAY|ScheduleItem.WEDNESDAY|ScheduleItem.THURSDAY|ScheduleItem.FRIDAY);
                    // The item starts with one empty path. Its paths field therefore fails
                    // validation until a real path is entered, which keeps Save disabled.
                    si.addPath("");
                    getScheduledTable().addItem(si);
                    // Selecting the new row loads it into the form before Edit runs, so Edit
                    // operates on this item and Discard can remove it, since it has not been saved
                    // yet.
                    getScheduledTable().selectItem(si);
                    btnEdit_.doClick();
                }
            });
            
            // Save is enabled only during an edit, and the table is locked then, so the selected
            // row is the row being edited. Every form value is copied into the item before it is
            // written.
            btnSave_.addActionListener(new ActionListener() 
            {
                public void actionPerformed(ActionEvent e) 
                {
                    TaskTable tt = getScheduledTable();
                    int row = tt.getSelectedRow();
                    ScheduleItem si = (ScheduleItem)tt.getValueAt(row, 0);
                    si.setName(tfName_.getText());
                    si.setPaths(tfPaths_.getText());
                    si.setStatus(ScheduleItem.STATUS_SCHEDULED);
                    si.setFrequency(cmbFrequency_.getSelectedIndex());
                    // An empty repeat field is stored as 1. Otherwise the digits are parsed, so
                    // "3" with a weeks frequency is stored as 3.
                    si.setFrequencyInterval(tfRepeat_.getText().length() == 0 ? 1 : Integer.parseInt(tfRepeat_.getText()));
                    si.setDays(getDaysSelected());
                    SpinnerDateModel model = (SpinnerDateModel) timeSpinner.getModel();
                    Calendar time = Calendar.getInstance();
                    time.setTime(model.getDate());
                    // The start time is the picker's date plus the spinner's time of day. For
                    // example, a picker value at midnight plus 09:30:00 adds 34,200,000
                    // milliseconds. Any time of day already in the picker value is kept and added
                    // to.
                    long date = dpStart_.getDate().getTime();
                    date += (long)time.get(Calendar.MILLISECOND);
                    date += (long)(time.get(Calendar.SECOND)*1000);
                    date += (long)(time.get(Calendar.MINUTE)*60*1000);
                    date += (long)(time.get(Calendar.HOUR_OF_DAY)*60*60*1000);
                    si.setDateScheduled(date);
                    si.setScanFilePath(tfScanFilePath_.getText());
                    // No end date is stored as 0, the value the selection listener reads back as
                    // "no end".
                    si.setDateEnd(cboxNoEnd_.isSelected() ? 0 : dpEnd_.getDate().getTime());
                    si.setActions((cboxOwnership_.isSelected() ? ScheduleItem.ACTION_OWNER : 0) | (cboxDuplicates_.isSelected() ? ScheduleItem.ACTION_DUPLICATES : 0));
                    si.setEmail(cboxEmail_.isSelected());
                    si.setEmailAddress(tfEmail_.getText());
                    si.setServiceCredentials(rbServiceCredentials_.isSelected());
                    si.setDomain(tfDomain_.getText());
                    si.setUser(tfUser_.getText());
                    si.setPwd(new String(tfPwd_.getPassword()));
                    
                    // The edit flag is cleared before the row update and the save, so any listener
                    // fired from here sees no open edit and leaves Save disabled.
                    fEditInProgress_ = false;
                    AbstractTableModel tm = (AbstractTableModel)getScheduledTable().getModel();
                    tm.fireTableRowsUpdated(row, row);
                    si.saveToConfig();
                    si.fSaved = true;
                    scheduledTable_.setEnabled(true);
                    tabPane_.setEnabledAt(0, true);
                    btnOK.setEnabled(true);
                    btnEdit_.setEnabled(true);
                    btnNew_.setEnabled(true);
                    btnDelete_.setEnabled(true);
                }
            });
            
            // Abandons the edit. An item that was never saved, as created by Create New, is
            // removed, and saved items are left as they are in the config.
            btnDiscard.addActionListener(new ActionListener() 
            {
                public void actionPerformed(ActionEvent e) 
                {
                    setEnabledChildren(getCfgPanel(), false);
                    TaskTable tt = getScheduledTable();
                    int row = tt.getSelectedRow();
                    ScheduleItem si = (ScheduleItem)tt.getValueAt(row, 0);
                    if (!si.fSaved)
                        tt.removeItem(si);
                    tabPane_.setEnabledAt(0, true);
                    btnOK.setEnabled(true);
                    btnEdit_.setEnabled(true);
                    btnNew_.setEnabled(true);
                    btnDelete_.setEnabled(true);
                    fEditInProgress_ = false;
                    scheduledTable_.setEnabled(true);
                    // The selection is cleared first so that selecting row 0 always fires a change
                    // event, even if row 0 was already selected. That event reloads the form from
                    // the stored item and drops the unsaved edits.
                    scheduledTable_.clearSelection();
                    if (scheduledTable_.getRowCount() > 0)
                        scheduledTable_.setRowSelectionInterval(0, 0);
                }
            });
            
            // The weekday boxes and both date pickers only recompute Save. Their values are read
            // by isValidConfigItem and getDaysSelected rather than tracked here.
            cboxSunday_.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem()); } });
            cboxMonday_.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem()); } });
            cboxTuesday_.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem()); } });
            cboxWednesday_.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem()); } });
            cboxThursday_.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem()); } });
            cboxFriday_.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem()); } });
            cboxSaturday_.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem()); } });
            dpStart_.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem()); } });
            dpEnd_.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { btnSave_.setEnabled(fEditInProgress_ && isValidConfigItem()); } });
            
            // Saves the config and closes this dialog through actionOK before FileOpen opens the
            // selected scan file.
            btnOpen_.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    TaskTable tt = getCompletedTable();
                    int row = tt.getSelectedRow();
                    ScheduleItem si = (ScheduleItem)tt.getValueAt(row, 0);
                    String scanFile = si.getScanFile();
                    if (scanFile != null)
                    {
                        actionOK(null);
                        new FileOpen(scanFile);
                    }
                }
            });
            
            // The form starts fully disabled; Edit enables it and Discard disables it again.
            setEnabledChildren(cfgPanel_, false);
        }
        return cfgPanel_;
    }
    
    /**
     * Runs net use to connect path with the given account and returns two strings: standard output
     * first, then standard error. Any exception while starting or waiting for the process is
     * appended to the error string, so the caller always gets two non-null strings.
     */
    private String[] runNetUse(String path, String account, String pwd)
    {
        final StringBuilder out = new StringBuilder();
        final StringBuilder err = new StringBuilder();
        try
        {
            // Arguments are passed as separate strings, so spaces in the path or password reach
            // net use intact without shell quoting.
            final Process p = new ProcessBuilder("net", "use", path, "/user:" + account, pwd).start();
            // Standard error is drained on a second thread while this thread reads standard
            // output. If only one pipe were read, the process could block once the other pipe's
            // buffer fills.
            Thread errReader = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    readStream(p.getErrorStream(), err);
                }
            });
            errReader.start();
            readStream(p.getInputStream(), out);
            // The error reader is joined before waitFor, so err holds the complete output by the
            // time the two strings are returned.
            errReader.join();
            p.waitFor();
        }
        catch (Exception e)
        {
            err.append(e.getMessage());
        }
        return new String[] { out.toString(), err.toString() };
    }
    
    /**
     * Appends each line of in to sb with a newline and closes the stream when done. A read error
     * stops the loop and keeps whatever was already read.
     */
    private static void readStream(InputStream in, StringBuilder sb)
    {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in)))
        {
            String line;
            while ((line = reader.readLine()) != null)
                sb.append(line).append("\n");
        }
        catch (IOException e)
        {
        }
    }
    
    /**
     * Recursively sets the enabled state of every descendant of jComponent. Only the children are
     * changed, not the component passed in, and a non-Swing child is set but not recursed into.
     */
    private void setEnabledChildren(JComponent jComponent, boolean f)
    {
        for (int i=0; i<jComponent.getComponentCount(); i++)
        {
            jComponent.getComponent(i).setEnabled(f);
            Object o = jComponent.getComponent(i);
            if (o instanceof JComponent)
            {
                JComponent j = (JComponent)o;
                j.setEnabled(f);
                setEnabledChildren(j, f);
            }
        }
    }
    
    /**
     * Enables the connection test only during an edit with specific credentials selected, and only
     * when domain, user and password are all non-empty.
     */
    private boolean isValidConnection()
    {
        if (!fEditInProgress_ || !rbSpecificCredentials_.isSelected())
            return false;
        
        if (tfDomain_.getText().length() == 0 || tfUser_.getText().length() == 0 || new String(tfPwd_.getPassword()).length() == 0)
            return false;
        
        return true;
    }
    
    /**
     * Applies the rules in a fixed order and reports only the first one that fails. The order is:
     * scan file path, paths, name, start date, end date not in the past, end date not before
     * start, days for index 1, repeat for later indexes, email address, then credentials. The
     * label turns red on failure and is cleared on success.
     */
    private boolean isValidConfigItem()
    {
        labStatusSchedule_.setForeground(Color.red);

        // We use a formatter to strip out the time in order to accurately compare dates.
        // Otherwise it's possible for a durration to be slightly negative when today is set.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        // Formatting and re-parsing today's date as MM/dd/yyyy produces today at local midnight.
        Date today = null;
        try { today = dateFormat.parse(dateFormat.format(new Date())); } catch (ParseException e) { e.printStackTrace(); }
        
        // Both path checks call isPathsValid. That method can show a warning dialog and queue a
        // UNC rewrite of the field, so this validation is not free of side effects.
        if (!isPathsValid(tfScanFilePath_.getText()))
        {
            labStatusSchedule_.setText("Scan file path is invalid.");
            return false;
        }
        else if (!isPathsValid(tfPaths_.getText()))
        {
            labStatusSchedule_.setText("Path is invalid.");
            return false;
        }
        else if (tfName_.getText().length() == 0)
        {
            labStatusSchedule_.setText("Name must be specified.");
            return false;
        }
        else if (dpStart_.getDate().compareTo(today) < 0)
        {
            labStatusSchedule_.setText("Start date cannot be in the past.");
            return false;
        }
        else if (!cboxNoEnd_.isSelected() && dpEnd_.getDate().compareTo(today) < 0)
        {
            labStatusSchedule_.setText("End date cannot be in the past.");
            return false;
        }
        else if (!cboxNoEnd_.isSelected() && dpEnd_.getDate().compareTo(dpStart_.getDate()) < 0)
        {
            labStatusSchedule_.setText("End date cannot be earlier than start date.");
            return false;
        }
        else if (cmbFrequency_.getSelectedIndex() == ScheduleItem.FREQUENCY_DAILY && getDaysSelected() == 0)
        {
            labStatusSchedule_.setText("One or more days must be selected.");
            return false;
        }
        else if (cmbFrequency_.getSelectedIndex() > ScheduleItem.FREQUENCY_DAILY && (tfRepeat_.getText().length() == 0 || Integer.parseInt(tfRepeat_.getText()) == 0))
        {
            labStatusSchedule_.setText("Repeat must contain a value.");
            return false;
        }
        else if (cboxEmail_.isSelected() && tfEmail_.getText().length() == 0)
        {
            labStatusSchedule_.setText("Email Address is required when Email Scan File Link is selected.");
            return false;
        }
        else if (rbSpecificCredentials_.isSelected() && (tfDomain_.getText().length() == 0 || tfUser_.getText().length() == 0 || new String(tfPwd_.getPassword()).length() == 0))
        {
            // A credential failure returns false without writing a message, so the label keeps the
            // text from the previous run, now shown in red.
            return false;
        }
        
        // On success the label is blanked and set back to blue, the color the status panel
        // listener also uses for non-failed items.
        labStatusSchedule_.setForeground(Color.blue);
        labStatusSchedule_.setText("");
        return true;
    }
    
    /**
     * ORs the ScheduleItem bit of each checked weekday box into one mask. With no box checked the
     * result is 0, which isValidConfigItem rejects for the frequency at index 1.
     */
    private int getDaysSelected()
    {
        int days = cboxSunday_.isSelected() ? ScheduleItem.SUNDAY : 0;
        days |= cboxMonday_.isSelected() ? ScheduleItem.MONDAY : 0;
        days |= cboxTuesday_.isSelected() ? ScheduleItem.TUESDAY : 0;
        days |= cboxWednesday_.isSelected() ? ScheduleItem.WEDNESDAY : 0;
        days |= cboxThursday_.isSelected() ? ScheduleItem.THURSDAY : 0;
        days |= cboxFriday_.isSelected() ? ScheduleItem.FRIDAY : 0;
        days |= cboxSaturday_.isSelected() ? ScheduleItem.SATURDAY : 0;
        return days;
    }

    /**
     * Returns true only when paths is non-empty and every semicolon-separated entry exists. It
     * stops at the first missing entry. Entries on a remote drive letter are converted to UNC
     * form. Example: a mapped "Z:\data" becomes its UNC path. The rewritten list then replaces
     * the text of the field that holds it later.
     */
    private boolean isPathsValid(String paths)
    {
        if (null != paths && paths.length() != 0)
        {
            boolean fOK = false;
            boolean fModified = false;
            if (paths.length() > 0)
            {
                fOK = true;
                // split drops trailing empty strings, so "C:\a;" yields one entry. An empty middle
                // entry, as in "C:\a;;D:\b", gives new File(""), which does not exist and makes
                // the whole list invalid.
                String[] aPaths = paths.split(";");
                for (int i=0; i<aPaths.length; i++)
                {
                    File file = new File(aPaths[i]);
                    if (!file.exists())
                    {
                        fOK = false;
                        break;
                    }
                    else if (file.getPath().indexOf(':') != -1)
                    {
                        // Determine if this is a mapped network path and replace it by it's UNC
                        // (Universal Naming Convention) path.  A scheduled task is not being executed
                        // in the context of the logged in user and the mappings are therefore not
                        // present during scans.  
                        String drive = file.getPath().substring(0, 2);
                        // The drive is the first two characters of the path, for example "Z:".
                        // Only drives that GetDriveType reports as remote are rewritten, and local
                        // drive letters are kept as typed.
                        if (Kernel32.INSTANCE.GetDriveType(drive) == Kernel32.DRIVE_REMOTE)
                        {
                            Mpr.UNIVERSAL_NAME_INFOW.ByReference uni = new Mpr.UNIVERSAL_NAME_INFOW.ByReference();
                            // The reference holds the size of the buffer passed to
                            // WNetGetUniversalNameA. A return value of 0 means the buffer now
                            // holds the UNC name.
                            IntByReference iref = new IntByReference(1024);
                            // info level 1: universal name
                            int ret = Mpr.INSTANCE.WNetGetUniversalNameA(file.getPath(), Mpr.UNIVERSAL_NAME_INFO_LEVEL, uni, iref);
                            if (ret == 0)
                            {
                                aPaths[i] = Native.toString(uni.bufUniversalName);
                                fModified = true;
                            }
                            else
                            {
                                // A failed lookup only warns the user. fOK stays true, so the
                                // mapped-drive entry is still accepted in its drive-letter form.
                                JOptionPane.showMessageDialog(appGUI.Frame.get().getContainer(), 
                                        "A mapped drive (" + aPaths[i] + ") was encountered but a UNC path for the drive\n" +
                                        "cannot be determined. This is most likely due to not having a current connection.\n" +
                                        "Without a UNC path scans will not function properly.  Make sure you are\n" +
                                        "connected to the drive and try again.", "Error Getting UNC", JOptionPane.WARNING_MESSAGE);
                            }
                        }
                    }
                }
                
                // Rejoins the entries with semicolons and removes the final separator. For
                // example, a mapped entry and "C:\x" become its UNC path followed by ";C:\x".
                if (fModified)
                {
                    final String originalPaths = paths;
                    paths = "";
                    for (int i=0; i<aPaths.length; i++)
                        paths += aPaths[i] + ";";
                    paths = paths.substring(0, paths.length()-1);
                    final String modifiedPaths = paths;
                    // The rewrite is deferred because a Swing document cannot be changed from
                    // inside its own DocumentListener, where this method is usually called. Only
                    // the field whose text still equals the original list is changed, so the
                    // rewritten list goes back to the field it came from.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (originalPaths.equals(tfScanFilePath_.getText()))
                                tfScanFilePath_.setText(modifiedPaths);
                            if (originalPaths.equals(tfPaths_.getText()))
                                tfPaths_.setText(modifiedPaths);
                        }
                    });
                }
            }
            
            return fOK;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Builds the two tabs: Completed at index 0 and Scheduled at index 1. Scheduled also carries
     * the edit form, so this is the call that first creates getCfgPanel.
     */
    private JTabbedPane getTabPane()
    {
        if (null == tabPane_)
        {
            JScrollPane completedScroll = new JScrollPane(getCompletedTable());
            JScrollPane scheduledScroll = new JScrollPane(getScheduledTable());
            JPanel panelComplete = new JPanel();
            panelComplete.setLayout(new BorderLayout());
            panelComplete.add(getStatusPanel(getCompletedTable(), labStatusComplete_), BorderLayout.NORTH);
            panelComplete.add(completedScroll, BorderLayout.CENTER);
            JPanel panelSchedule = new JPanel();
            panelSchedule.setLayout(new BorderLayout());
            panelSchedule.add(scheduledScroll, BorderLayout.CENTER);
            panelSchedule.add(getStatusPanel(getScheduledTable(), labStatusSchedule_), BorderLayout.NORTH);
            panelSchedule.add(getCfgPanel(), BorderLayout.SOUTH);
            tabPane_ = new JTabbedPane();
            tabPane_.addTab("Completed", panelComplete);
            tabPane_.addTab("Scheduled", panelSchedule);
            tabPane_.addChangeListener(new ChangeListener()
            {
                @Override
                public void stateChanged(ChangeEvent e)
                {
                    // The toolbar shows New, Edit and Delete on the Scheduled tab, and Open and
                    // the completed-item Delete on the Completed tab.
                    btnNew_.setVisible(tabPane_.getSelectedIndex() != 0);
                    btnEdit_.setVisible(tabPane_.getSelectedIndex() != 0);
                    btnDelete_.setVisible(tabPane_.getSelectedIndex() != 0);
                    btnOpen_.setVisible(tabPane_.getSelectedIndex() == 0);
                    btnDeleteCompleted_.setVisible(tabPane_.getSelectedIndex() == 0);
                }
            });
            // Adding the first tab selected index 0, so switching to 1 after the listener is
            // attached fires it once and sets the initial toolbar visibility.
            tabPane_.setSelectedIndex(1);
        }
        return tabPane_;
    }
    
    /**
     * Returns a new gray banner holding label and attaches a listener to tt. On each selection
     * change the listener writes "Status Details: " followed by the item's status message, in red
     * for failed items and blue otherwise. With no selection only the prefix is shown.
     */
    private JPanel getStatusPanel(TaskTable tt, JLabel label)
    {
        JPanel statusPanel_ = new JPanel();
        SpringLayout lo = new SpringLayout();
        statusPanel_.setLayout(lo);
        label.setForeground(Color.blue);
        statusPanel_.add(label);
        lo.putConstraint(SpringLayout.WEST, label, 8, SpringLayout.WEST, statusPanel_);
        lo.putConstraint(SpringLayout.NORTH, label, 8, SpringLayout.NORTH, statusPanel_);
        // The banner height is the label height plus 32 pixels of padding plus the panel's own
        // preferred height. Width 0 lets the BorderLayout NORTH slot stretch it.
        statusPanel_.setPreferredSize(new Dimension(0, label.getPreferredSize().height + 32 + statusPanel_.getPreferredSize().height));
        statusPanel_.setBackground(Color.lightGray);
        
        tt.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                String msg = "Status Details: ";
                if (tt.getSelectedRow() >= 0)
                {
                    ScheduleItem si = (ScheduleItem)tt.getValueAt(tt.getSelectedRow(), 0);
                    label.setForeground(si.getStatus() == ScheduleItem.STATUS_FAILED ? Color.red : Color.blue);
                    msg += si.getStatusMessage();
                }
                label.setText(msg);
            }
        });
        
        return statusPanel_;
    }
    
    /**
     * Creates the scheduled table on first use, together with the listener that ties Edit and
     * Delete to a non-empty selection and disables the form when the selection is empty.
     */
    private TaskTable getScheduledTable()
    {
        if (null == scheduledTable_)
        {
            scheduledTable_ = new TaskTable(true);
            scheduledTable_.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                @Override
                public void valueChanged(ListSelectionEvent e)
                {
                    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                    btnEdit_.setEnabled(!lsm.isSelectionEmpty());
                    btnDelete_.setEnabled(!lsm.isSelectionEmpty());
                    if (lsm.isSelectionEmpty())
                        setEnabledChildren(getCfgPanel(), false);
                }
            });

            // Removes the selected item from the config and the table, then selects a neighbouring
            // row.
            btnDelete_.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    TaskTable tt = getScheduledTable();
                    int i = tt.getSelectedRow();
                    ScheduleItem si = (ScheduleItem)tt.getValueAt(i, 0);
                    si.removeFromConfig();
                    tt.removeItem(si);
                    // Keeps the selection at the same index, or on the new last row. For example,
                    // deleting index 1 of 5 selects index 1 again (min(4, 2) - 1), deleting index
                    // 4 selects index 3, and deleting the only row gives -1, which selects
                    // nothing.
                    i = Math.min(scheduledTable_.getRowCount(), i+1) - 1;
                    if (i >= 0)
                        scheduledTable_.setRowSelectionInterval(i, i);
                }
            });
        }
        return scheduledTable_;
    }
    
    /**
     * Creates the completed table on first use. The completed Delete button follows its selection.
     */
    private TaskTable getCompletedTable()
    {
        if (null == completedTable_)
        {
            completedTable_ = new TaskTable(false);
            completedTable_.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                @Override
                public void valueChanged(ListSelectionEvent e)
                {
                    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                    btnDeleteCompleted_.setEnabled(!lsm.isSelectionEmpty());
                }
            });

            btnDeleteCompleted_.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    TaskTable tt = getCompletedTable();
                    int i = tt.getSelectedRow();
                    ScheduleItem si = (ScheduleItem)tt.getValueAt(i, 0);
                    // The scan file is deleted along with the item. If the file exists but cannot
                    // be deleted, a message is shown, but the item is still removed from the
                    // config and the table.
                    if (si.getScanFile() != null)
                    {
                        File file = new File(si.getScanFile());
                        if (file.exists() && !file.delete())
                            JOptionPane.showMessageDialog(appGUI.Frame.get().getContainer(), "Unable to delete scan file (" + si.getScanFile() + ").");
                    }
                    si.removeFromConfig();
                    tt.removeItem(si);
                    // Uses the same neighbour rule as the scheduled Delete: the row at the old
                    // index is selected, or the new last row, or none when the table is empty.
                    i = Math.min(completedTable_.getRowCount(), i+1) - 1;
                    if (i >= 0)
                        completedTable_.setRowSelectionInterval(i, i);
                }
            });
        }
        return completedTable_;
    }
    
    /**
     * All five buttons live on one toolbar, and the tab listener hides the ones that do not apply
     * to the current tab.
     */
    private JToolBar getToolBar()
    {
        if (null == toolBar_)
        {
            toolBar_=new JToolBar();
            toolBar_.setFloatable(false);
            toolBar_.add(btnNew_);
            toolBar_.add(btnEdit_);
            toolBar_.add(btnDelete_);
            toolBar_.add(btnOpen_);
            toolBar_.add(btnDeleteCompleted_);
        }
        return toolBar_;
    }

    /**
     * Writes cfg_ to storage and closes the dialog. Open also calls this, passing null for the
     * event.
     */
    void actionOK(ActionEvent e)
    {
        cfg_.saveConfig();
        dispose();
    }

    /**
     * Escape is routed to actionCancel, so it discards the same way the Cancel button does.
     */
    @Override
    public void escape(java.awt.event.ActionEvent e)
    {
        actionCancel(e);
    }

    /**
     * Installs a new Config in App instead of saving cfg_, so this dialog does not write changes
     * held only in cfg_.
     */
    void actionCancel(ActionEvent e)
    {
        App.get().setConfig(new Config());
        dispose();
    }
}
