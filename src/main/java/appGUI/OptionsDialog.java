/*
 * Shows a modal, tabbed options editor whose controls write straight into a fresh Config, which
 * the constructor installs as the application's config, so the rest of the program sees each
 * change as soon as it is made. Each getXxxTab method builds one tab in three steps: it lays out
 * the controls, attaches listeners that store a value under an "Options" path in cfg, and then
 * reads the same paths with defaults to set each control's starting state. The exclude tab's
 * attribute, size and date sub-panels keep their own state, which reaches cfg only when OK is
 * pressed. OK also saves the config, reapplies the tree click count and the exclude criteria, and
 * closes the dialog. Cancel and Escape install another new Config and close.
 */
package appGUI;

import app.App;
import app.Config;

import filter.Exclude;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Options Dialog */
public class OptionsDialog extends JSmartDialog
{
	/**
	 * Set as the root pane's default button in the constructor, so pressing Enter anywhere in the
	 * dialog runs btnOK_actionPerformed.
	 */
	JButton btnOK = new JButton("OK");
	JButton btnCancel = new JButton("Cancel");
	/**
	 * Exclude sub-panels created by getExcludeTab. btnOK_actionPerformed reads them back, and the
	 * constructor builds every tab before it attaches the OK listener, so they exist by the time
	 * OK can fire.
	 */
	private PanelAttribute panelAttrib = null;
	private PanelSize panelSize = null;
	private PanelDate panelDate = null;
	/**
	 * Set from the application's current config when the field is initialised, then replaced at
	 * once in the constructor. Every anonymous listener reads this field when it fires, not when
	 * it was created, so all of them act on the replacement.
	 */
	Config cfg = App.get().getConfig();
	/**
	 * Models behind the folder and file exclude lists. After each add or remove they are rebuilt
	 * from cfg rather than edited in place.
	 */
	ExcludeListModel folderModel;
	ExcludeListModel fileModel;
	/**
	 * Choices for the Top Files count. The listener parses the chosen string, and initialisation
	 * finds the saved count by comparing strings, so every entry must be a plain decimal integer
	 * with no padding.
	 */
	private static final String[] topList = {"10", "25", "50", "100", "250", "500", "1000", "5000", "10000"};
	/**
	 * Display names for the skin combo. Index i here must pair with index i of lafClassList, and
	 * the saved Skin Index is used directly as a combo index.
	 */
	private static final String[] lafList = {"Nimbus", "Windows", "Windows Classic", "EaSynth", "Metal", "Motif"};
	/**
	 * Look-and-feel class names that run parallel to lafList. The skin listener stores
	 * lafClassList[i] and passes it to UIManager.setLookAndFeel.
	 */
	private static final String[] lafClassList =
	{
		"com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel", 
		"com.sun.java.swing.plaf.windows.WindowsLookAndFeel",
		"com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel",
		"com.easynth.lookandfeel.EaSynthLookAndFeel",
		"javax.swing.plaf.metal.MetalLookAndFeel",
		"com.sun.java.swing.plaf.motif.MotifLookAndFeel"
	};

	/**
	 * Static handle on the dialog, read inside the skin listener's Runnable to refresh this
	 * dialog's component tree. Because it is static, it points at the most recently constructed
	 * OptionsDialog.
	 */
	protected static Component OptionsDialog_2 = null;	// required for Look And Feel update

	/**
	 * The order matters here: the fresh Config is installed before any tab is built, because each
	 * tab reads its starting values from cfg, and some of those steps (combo selections and
	 * doClick) fire listeners that write into it.
	 */
	public OptionsDialog()
	{
		OptionsDialog_2 = this;	// required for Look And Feel update
		cfg = new Config();
		App.get().setConfig(cfg);	// set new config until user selects OK

    // Icons are loaded with Frame.class.getResource, so these relative paths resolve against
    // Frame's package.
    this.setIconImage(Toolkit.getDefaultToolkit().createImage(Frame.class.getResource("images/Options16.png")));
		this.setResizable(false);
		this.setModal(true);
		this.setTitle("Options");
		this.getRootPane().setDefaultButton(btnOK);

		JPanel panel = new JPanel();
		JTabbedPane tabbedPane = new JTabbedPane();
		JPanel tabGeneral = getGeneralTab();
		JPanel tabExclude = getExcludeTab();
		JPanel tabFileHandling = getFileHandlingTab();
		JPanel tabTop = getTopTab();
		JPanel tabDuplicate = getDuplicateTab();
		JPanel tabTreemap = getTreemapTab();
		JPanel tabRingChart = getRingChartTab();
		JPanel panelButton = new JPanel();
		((FlowLayout)panelButton.getLayout()).setAlignment(FlowLayout.LEFT);

		panel.setLayout(new BorderLayout());
		panel.setBorder(new EmptyBorder(new Insets(4, 4, 4, 4)));
		// A width of 0 does no harm because the SOUTH region of a BorderLayout stretches the
		// button row to the dialog's width. Only the height counts: OK's preferred height plus 8
		// pixels.
		panelButton.setPreferredSize(new Dimension(0, btnOK.getPreferredSize().height + 8));

		getContentPane().add(panel);
		panel.add(tabbedPane, BorderLayout.CENTER);
		panel.add(panelButton, BorderLayout.SOUTH);

		// Tabs are inserted at explicit indexes 0 to 6 in ascending order, so each index equals
		// the current tab count and the tabs appear in this order.
		ImageIcon iconGeneral = new ImageIcon(Frame.class.getResource("images/Options16.png"));
		tabbedPane.insertTab("General", iconGeneral, tabGeneral, "General preferences", 0);
		ImageIcon iconFilter = new ImageIcon(Frame.class.getResource("images/Filter16.png"));
		tabbedPane.insertTab("Exclude", iconFilter, tabExclude, "Exclude preferences", 1);
		ImageIcon iconFileHandling = new ImageIcon(Frame.class.getResource("images/Delete16.gif"));
		tabbedPane.insertTab("File Handling", iconFileHandling, tabFileHandling, "File handling preferences", 2);
		ImageIcon iconTop = new ImageIcon(Frame.class.getResource("images/Top16.gif"));
		tabbedPane.insertTab("Top Files", iconTop, tabTop, "Top Files preferences", 3);
		ImageIcon iconDuplicate = new ImageIcon(Frame.class.getResource("images/Duplicate16.gif"));
		tabbedPane.insertTab("Duplicate Files", iconDuplicate, tabDuplicate, "Duplicate Files preferences", 4);
		ImageIcon iconTreemap = new ImageIcon(Frame.class.getResource("images/Treemap16.png"));
		tabbedPane.insertTab("Treemap", iconTreemap, tabTreemap, "Treemap preferences", 5);
		ImageIcon iconRingChart = new ImageIcon(Frame.class.getResource("images/Ring16.png"));
		tabbedPane.insertTab("RingChart", iconRingChart, tabRingChart, "Ring chart preferences", 6);

		panelButton.add(btnOK);
		panelButton.add(btnCancel);

		// The dialog is sized from the tabbed pane's preferred size plus fixed border allowances:
		// 22 pixels of width, and the button row plus 48 pixels of height. The dialog is not
		// resizable, so these numbers set its final size.
		int width = tabbedPane.getPreferredSize().width + 22;	// adjust for borders
		int height = tabbedPane.getPreferredSize().height + panelButton.getPreferredSize().height + 48;	// adjust for borders
		this.setSize(width, height);
		btnOK.setSelected(false);

		// Both button listeners only forward to the handler methods further down.
		btnOK.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				btnOK_actionPerformed(e);
			}
		});

		btnCancel.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				btnCancel_actionPerformed(e);
			}
		});
	}

	/**
	 * Builds the General tab. The left column holds tree, interface and help settings, and the
	 * right column holds data view defaults and the owner scan option. Listeners write under
	 * Options/General, and the starting states are read back from the same keys at the end.
	 */
	private JPanel getGeneralTab()
	{
		JPanel panel = new JPanel();
		JPanel leftPanel = new JPanel();
		JPanel leftTopPanel = new JPanel();
		JPanel leftMidPanel = new JPanel();
		JPanel leftBotPanel = new JPanel();
		JPanel rightPanel = new JPanel();
		JPanel rightMidPanel = new JPanel();
		JPanel rightBotPanel = new JPanel();
		JCheckBox cbAutoScan = new JCheckBox("Auto scan on node selection");
		JCheckBox cbNodeExpand = new JCheckBox("Expand node on single click");
		JLabel labLAF = new JLabel("Skin:");
		JComboBox<String> cmbLAF = new JComboBox<String>(lafList);
		JCheckBox cbDisplayMemoryUsage = new JCheckBox("Display Application Memory Usage");
		ButtonGroup buttonGroup = new ButtonGroup();
		JRadioButton rbHelpWeb = new JRadioButton("Use web based help");
		JRadioButton rbHelpLocal = new JRadioButton("Use local help");
		buttonGroup.add(rbHelpWeb);
		buttonGroup.add(rbHelpLocal);
		JCheckBox cbViewDefaultSession = new JCheckBox("Use last session settings");
		JCheckBox cbAutoPack = new JCheckBox("Auto pack tables");
		JCheckBox cbOverlay = new JCheckBox("Display data view overlay when view is filtered");
		JCheckBox cbOwnerScan = new JCheckBox("Get ownership on initial scan");
		JLabel labSize = new JLabel("Size");
		JLabel labType = new JLabel("File Types");
		JLabel labTop = new JLabel("Top Files");
		JLabel labDuplicate = new JLabel("Duplicate Files");
		JLabel labDistribution = new JLabel("Distribution");
		JLabel labOwner = new JLabel("Owner");
		TabToolBar tbSize = new TabToolBar();
		TabToolBar tbType = new TabToolBar();
		TabToolBar tbTop = new TabToolBar();
		TabToolBar tbDuplicate = new TabToolBar();
		TabToolBar tbDistribution = new TabToolBar();
		TabToolBar tbOwner = new TabToolBar();
		JTextArea note = new JTextArea("Note: Data view defaults will take effect\nwhen DiskFerret is restarted.");
		JTextArea noteOwner = null;
		// The owner note depends on the same applet and pro test used again further down, where
		// the checkbox is also disabled when owner analysis is not available.
		if (!App.isApplet() && App.isProFeatureEnabled())
			noteOwner = new JTextArea("Warning: Setting this value will significantly slow down initial file scans.  Only set this value if your primary interest is file ownership.");
		else
			noteOwner = new JTextArea("Owner analysis is not available in " + App.productName() + ". Try the full version of DiskFerret if you need to analyze file ownership.");
		
		note.setForeground(Color.blue);

		panel.setLayout(new BorderLayout());
		panel.setBorder(new EmptyBorder(new Insets(4, 4, 4, 4)));
		leftPanel.setLayout(new BorderLayout());
		rightPanel.setLayout(new BorderLayout());
		// One SpringLayout instance serves all five sub-panels. SpringLayout keeps its constraints
		// per component, so each panel's children are still placed relative to their own panel.
		SpringLayout layout = new SpringLayout();
		leftTopPanel.setLayout(layout);
		leftMidPanel.setLayout(layout);
		leftBotPanel.setLayout(layout);
		leftTopPanel.setBorder(BorderFactory.createTitledBorder("Tree View Defaults"));
		leftMidPanel.setBorder(BorderFactory.createTitledBorder("User Interface"));
		leftBotPanel.setBorder(BorderFactory.createTitledBorder("Help Settings"));
    rightMidPanel.setLayout(layout);
		rightMidPanel.setBorder(BorderFactory.createTitledBorder("Data View Defaults"));
	  rightBotPanel.setLayout(layout);
		rightBotPanel.setBorder(BorderFactory.createTitledBorder("Owner Scan Option"));
		// Fixed preferred sizes for the two columns. The WEST and EAST regions of the BorderLayout
		// keep these widths.
		leftPanel.setPreferredSize(new Dimension(325, 406));
		rightPanel.setPreferredSize(new Dimension(345, 406));
		// The note areas take the system control colour instead of the usual white text-area
		// background.
		note.setBackground(SystemColor.control);
		noteOwner.setBackground(SystemColor.control);
		// Owner scanning stays usable only outside an applet and with pro features enabled.
		// Otherwise the note turns red and the checkbox is disabled, although its saved value is
		// still loaded into it during initialisation.
		if (!App.isApplet() && App.isProFeatureEnabled())
			noteOwner.setForeground(Color.blue);
		else
		{
			noteOwner.setForeground(Color.red);
			cbOwnerScan.setEnabled(false);
		}
		noteOwner.setLineWrap(true);
		noteOwner.setWrapStyleWord(true);
    layout.putConstraint(SpringLayout.NORTH, cbAutoScan, 0, SpringLayout.NORTH, leftTopPanel);
    layout.putConstraint(SpringLayout.WEST, cbAutoScan, 0, SpringLayout.WEST, leftTopPanel);
    layout.putConstraint(SpringLayout.NORTH, cbNodeExpand, 0, SpringLayout.SOUTH, cbAutoScan);
    // No constraint ties this panel's bottom edge to its children, so its height is set by hand:
    // the panel's own preferred height before any child is added, plus both checkbox heights, plus
    // 4 pixels. The width of 0 is stretched by the parent BorderLayout.
    leftTopPanel.setPreferredSize(new Dimension(0, 4 + leftTopPanel.getPreferredSize().height +
    		cbAutoScan.getPreferredSize().height + cbNodeExpand.getPreferredSize().height));
    layout.putConstraint(SpringLayout.NORTH, labLAF, 0, SpringLayout.NORTH, leftMidPanel);
    layout.putConstraint(SpringLayout.WEST, labLAF, 0, SpringLayout.WEST, leftMidPanel);
    // The combo sits 4 pixels below its label. The memory checkbox is anchored instead to the
    // bottom of the middle panel, 4 pixels up, so it stays at the bottom of the CENTER region
    // however tall that region becomes.
    layout.putConstraint(SpringLayout.NORTH, cmbLAF, 4, SpringLayout.SOUTH, labLAF);
    layout.putConstraint(SpringLayout.WEST, cbDisplayMemoryUsage, 0, SpringLayout.WEST, leftMidPanel);
    layout.putConstraint(SpringLayout.SOUTH, cbDisplayMemoryUsage, -4, SpringLayout.SOUTH, leftMidPanel);
    layout.putConstraint(SpringLayout.NORTH, rbHelpWeb, 0, SpringLayout.NORTH, leftBotPanel);
    layout.putConstraint(SpringLayout.WEST, rbHelpWeb, 0, SpringLayout.WEST, leftBotPanel);
    layout.putConstraint(SpringLayout.NORTH, rbHelpLocal, 0, SpringLayout.SOUTH, rbHelpWeb);
    // Sized by hand in the same way as the tree panel: its current preferred height plus both
    // radio button heights plus 4.
    leftBotPanel.setPreferredSize(new Dimension(0, 4 + leftBotPanel.getPreferredSize().height +
    		rbHelpWeb.getPreferredSize().height + rbHelpLocal.getPreferredSize().height));
    layout.putConstraint(SpringLayout.NORTH, cbOwnerScan, 0, SpringLayout.NORTH, rightBotPanel);
    layout.putConstraint(SpringLayout.WEST, cbOwnerScan, 0, SpringLayout.WEST, rightBotPanel);
    // The note is pinned on all four sides, to the checkbox above it and to the panel's edges, so
    // it fills the rest of the owner panel and wraps at the panel's width.
    layout.putConstraint(SpringLayout.NORTH, noteOwner, 0, SpringLayout.SOUTH, cbOwnerScan);
    layout.putConstraint(SpringLayout.WEST, noteOwner, 0, SpringLayout.WEST, rightBotPanel);
    layout.putConstraint(SpringLayout.EAST, noteOwner, 0, SpringLayout.EAST, rightBotPanel);
    layout.putConstraint(SpringLayout.SOUTH, noteOwner, 0, SpringLayout.SOUTH, rightBotPanel);
    // The height is the panel's current preferred height plus 4, plus the checkbox height, plus
    // twice the note's preferred height. Because the note is stretched between the panel's sides,
    // this is the space its wrapped lines get.
    rightBotPanel.setPreferredSize(new Dimension(0, 4 + rightBotPanel.getPreferredSize().height +
    		cbOwnerScan.getPreferredSize().height + noteOwner.getPreferredSize().height * 2));
    layout.putConstraint(SpringLayout.NORTH, cbViewDefaultSession, 0, SpringLayout.NORTH, rightMidPanel);
    layout.putConstraint(SpringLayout.WEST, cbViewDefaultSession, 0, SpringLayout.WEST, rightMidPanel);
    layout.putConstraint(SpringLayout.NORTH, cbAutoPack, 0, SpringLayout.SOUTH, cbViewDefaultSession);
    layout.putConstraint(SpringLayout.NORTH, cbOverlay, 0, SpringLayout.SOUTH, cbAutoPack);
    // The six toolbars stack downward, starting 4 pixels below the overlay checkbox. Each row
    // label is centred on its toolbar's vertical centre, offset 4 pixels lower.
    layout.putConstraint(SpringLayout.NORTH, tbSize, 4, SpringLayout.SOUTH, cbOverlay);
    layout.putConstraint(SpringLayout.NORTH, tbType, 0, SpringLayout.SOUTH, tbSize);
    layout.putConstraint(SpringLayout.NORTH, tbTop, 0, SpringLayout.SOUTH, tbType);
    layout.putConstraint(SpringLayout.NORTH, tbDuplicate, 0, SpringLayout.SOUTH, tbTop);
    layout.putConstraint(SpringLayout.NORTH, tbDistribution, 0, SpringLayout.SOUTH, tbDuplicate);
    layout.putConstraint(SpringLayout.NORTH, tbOwner, 0, SpringLayout.SOUTH, tbDistribution);
    layout.putConstraint(SpringLayout.VERTICAL_CENTER, labSize, 4, SpringLayout.VERTICAL_CENTER, tbSize);
    layout.putConstraint(SpringLayout.VERTICAL_CENTER, labType, 4, SpringLayout.VERTICAL_CENTER, tbType);
    layout.putConstraint(SpringLayout.VERTICAL_CENTER, labTop, 4, SpringLayout.VERTICAL_CENTER, tbTop);
    layout.putConstraint(SpringLayout.VERTICAL_CENTER, labDuplicate, 4, SpringLayout.VERTICAL_CENTER, tbDuplicate);
    layout.putConstraint(SpringLayout.VERTICAL_CENTER, labDistribution, 4, SpringLayout.VERTICAL_CENTER, tbDistribution);
    layout.putConstraint(SpringLayout.VERTICAL_CENTER, labOwner, 4, SpringLayout.VERTICAL_CENTER, tbOwner);
    // Every toolbar starts 120 pixels from the panel's left edge, which leaves room for the label
    // column, and its right edge is set 145 pixels after its start.
    layout.putConstraint(SpringLayout.WEST, tbSize, 120, SpringLayout.WEST, rightMidPanel);
    layout.putConstraint(SpringLayout.WEST, tbType, 120, SpringLayout.WEST, rightMidPanel);
    layout.putConstraint(SpringLayout.WEST, tbTop, 120, SpringLayout.WEST, rightMidPanel);
    layout.putConstraint(SpringLayout.WEST, tbDuplicate, 120, SpringLayout.WEST, rightMidPanel);
    layout.putConstraint(SpringLayout.WEST, tbDistribution, 120, SpringLayout.WEST, rightMidPanel);
    layout.putConstraint(SpringLayout.WEST, tbOwner, 120, SpringLayout.WEST, rightMidPanel);
    layout.putConstraint(SpringLayout.EAST, tbSize, 145, SpringLayout.WEST, tbSize);
    layout.putConstraint(SpringLayout.EAST, tbType, 145, SpringLayout.WEST, tbType);
    layout.putConstraint(SpringLayout.EAST, tbTop, 145, SpringLayout.WEST, tbTop);
    layout.putConstraint(SpringLayout.EAST, tbDuplicate, 145, SpringLayout.WEST, tbDuplicate);
    layout.putConstraint(SpringLayout.EAST, tbDistribution, 145, SpringLayout.WEST, tbDistribution);
    layout.putConstraint(SpringLayout.EAST, tbOwner, 145, SpringLayout.WEST, tbOwner);
    // The restart note spans the full panel width, starting 4 pixels below the last toolbar.
    layout.putConstraint(SpringLayout.NORTH, note, 4, SpringLayout.SOUTH, tbOwner);
    layout.putConstraint(SpringLayout.WEST, note, 0, SpringLayout.WEST, rightMidPanel);
    layout.putConstraint(SpringLayout.EAST, note, 0, SpringLayout.EAST, rightMidPanel);

    panel.add(leftPanel, BorderLayout.WEST);
		panel.add(rightPanel, BorderLayout.EAST);

		leftPanel.add(leftTopPanel, BorderLayout.NORTH);
		leftPanel.add(leftMidPanel, BorderLayout.CENTER);
		leftPanel.add(leftBotPanel, BorderLayout.SOUTH);
		rightPanel.add(rightMidPanel, BorderLayout.CENTER);
		rightPanel.add(rightBotPanel, BorderLayout.SOUTH);

		leftTopPanel.add(cbAutoScan);
		leftTopPanel.add(cbNodeExpand);
		leftMidPanel.add(labLAF);
		leftMidPanel.add(cmbLAF);
		leftMidPanel.add(cbDisplayMemoryUsage);
		leftBotPanel.add(rbHelpWeb);
		leftBotPanel.add(rbHelpLocal);
		rightBotPanel.add(cbOwnerScan);
		rightBotPanel.add(noteOwner);
		rightMidPanel.add(cbViewDefaultSession);
		rightMidPanel.add(labSize);
		rightMidPanel.add(labType);
		rightMidPanel.add(labTop);
		rightMidPanel.add(labDuplicate);
		rightMidPanel.add(labDistribution);
		rightMidPanel.add(labOwner);
		rightMidPanel.add(tbSize);
		rightMidPanel.add(tbType);
		rightMidPanel.add(tbTop);
		rightMidPanel.add(tbDuplicate);
		rightMidPanel.add(tbDistribution);
		rightMidPanel.add(tbOwner);
		rightMidPanel.add(note);
		rightMidPanel.add(cbAutoPack);
		rightMidPanel.add(cbOverlay);

		//////////////////
		// Add Listners //
		//////////////////

		cbNodeExpand.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Each checkbox listener stores isSelected() under its own key. Nothing is written
				// to disk until OK calls saveConfig.
				cfg.setNodeBooleanContent(cbNodeExpand.isSelected(), "Options", "General", "NodeExpandSingleClick");
			}
		});

		cbAutoScan.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Stored under AutoScan. When the key is absent, the checkbox loads as unchecked.
				cfg.setNodeBooleanContent(cbAutoScan.isSelected(), "Options", "General", "AutoScan");
			}
		});

		cbAutoPack.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeBooleanContent(cbAutoPack.isSelected(), "Options", "General", "AutoPack");
			}
		});

		cbOverlay.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeBooleanContent(cbOverlay.isSelected(), "Options", "General", "Overlay");
			}
		});

		// Records both the combo index and the matching class name, then defers the switch with
		// invokeLater so it runs after this event finishes. The tree renderer, the main frame and
		// this dialog are refreshed in turn, so each of them picks up the new look.
		cmbLAF.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The source is always cmbLAF, since this listener is attached only to that combo.
				JComboBox<String> cb = (JComboBox<String>)e.getSource();
				final int i = cb.getSelectedIndex();
				cfg.setNodeIntContent(i, "Options", "General", "Skin", "Index");
				cfg.setNodeTextContent(lafClassList[i], "Options", "General", "Skin", "Class");
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// The first two steps have to run in this order: the new look and feel
							// is installed first, and the tree cell renderer is reset after it,
							// before the component trees are updated.
							UIManager.setLookAndFeel(lafClassList[i]);
							Tree.get().setTreeCellRenderer();
							SwingUtilities.updateComponentTreeUI(Frame.get().getContainer()); 
							SwingUtilities.updateComponentTreeUI(OptionsDialog_2); // required for Look And Feel update
	  				}
	  				catch (Exception exc)
	  				{
	    				// A failure in setLookAndFeel or in the refresh, such as a class that
	    				// cannot be found, is only printed. The index and class name were already
	    				// written to cfg above.
	    				exc.printStackTrace();
	  				}
					}
				});
			}
		});

		cbDisplayMemoryUsage.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeBooleanContent(cbDisplayMemoryUsage.isSelected(), "Options", "General", "DisplayMemoryUsage");
			}
		});

		rbHelpWeb.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The web and local buttons share one Boolean key: web stores true and local
				// stores false.
				cfg.setNodeBooleanContent(true, "Options", "General", "HelpDefault", "UseWebHelp");
			}
		});
		
		rbHelpLocal.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeBooleanContent(false, "Options", "General", "HelpDefault", "UseWebHelp");
			}
		});

		cbViewDefaultSession.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// When last-session settings are in use, the pie, bar, map and detail buttons of
				// all six toolbars are disabled, and they are re-enabled when the box is cleared.
				// The stored view defaults are left unchanged either way.
				boolean f = cbViewDefaultSession.isSelected();
				cfg.setNodeBooleanContent(f, "Options", "General", "ViewDefault", "UseLastSession");
				tbSize.btnPie.setEnabled(!f);
				tbSize.btnBar.setEnabled(!f);
				tbSize.btnMap.setEnabled(!f);
				tbSize.btnDetail.setEnabled(!f);
				tbType.btnPie.setEnabled(!f);
				tbType.btnBar.setEnabled(!f);
				tbType.btnMap.setEnabled(!f);
				tbType.btnDetail.setEnabled(!f);
				tbTop.btnPie.setEnabled(!f);
				tbTop.btnBar.setEnabled(!f);
				tbTop.btnMap.setEnabled(!f);
				tbTop.btnDetail.setEnabled(!f);
				tbDuplicate.btnPie.setEnabled(!f);
				tbDuplicate.btnBar.setEnabled(!f);
				tbDuplicate.btnMap.setEnabled(!f);
				tbDuplicate.btnDetail.setEnabled(!f);
				tbDistribution.btnPie.setEnabled(!f);
				tbDistribution.btnBar.setEnabled(!f);
				tbDistribution.btnMap.setEnabled(!f);
				tbDistribution.btnDetail.setEnabled(!f);
				tbOwner.btnPie.setEnabled(!f);
				tbOwner.btnBar.setEnabled(!f);
				tbOwner.btnMap.setEnabled(!f);
				tbOwner.btnDetail.setEnabled(!f);
			}
		});

		// View default codes are the same on every toolbar: 0 pie, 1 bar, 2 map, 3 ring and 4
		// detail. getViewDefaultButton maps these codes back to buttons.
		tbSize.btnPie.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(0, "Options", "General", "ViewDefault", "Size");
			}
		});

		tbSize.btnBar.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(1, "Options", "General", "ViewDefault", "Size");
			}
		});

		tbSize.btnMap.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(2, "Options", "General", "ViewDefault", "Size");
			}
		});

		// The ring button stores code 3 for the Size view.
		tbSize.btnRing.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(3, "Options", "General", "ViewDefault", "Size");
			}
		});

		tbSize.btnDetail.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(4, "Options", "General", "ViewDefault", "Size");
			}
		});

		// The Type toolbar stores the same 0 to 4 codes, under ViewDefault/Type.
		tbType.btnPie.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(0, "Options", "General", "ViewDefault", "Type");
			}
		});
		
		tbType.btnBar.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(1, "Options", "General", "ViewDefault", "Type");
			}
		});
		
		tbType.btnMap.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(2, "Options", "General", "ViewDefault", "Type");
			}
		});
		
		tbType.btnRing.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(3, "Options", "General", "ViewDefault", "Type");
			}
		});
		
		tbType.btnDetail.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(4, "Options", "General", "ViewDefault", "Type");
			}
		});
		
		// The Top toolbar stores its codes under ViewDefault/Top.
		tbTop.btnPie.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(0, "Options", "General", "ViewDefault", "Top");
			}
		});
		
		tbTop.btnBar.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(1, "Options", "General", "ViewDefault", "Top");
			}
		});
		
		tbTop.btnMap.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(2, "Options", "General", "ViewDefault", "Top");
			}
		});
		
		tbTop.btnRing.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(3, "Options", "General", "ViewDefault", "Top");
			}
		});
		
		tbTop.btnDetail.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(4, "Options", "General", "ViewDefault", "Top");
			}
		});
		
		// The Duplicate toolbar stores its codes under ViewDefault/Duplicate.
		tbDuplicate.btnPie.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(0, "Options", "General", "ViewDefault", "Duplicate");
			}
		});
		
		tbDuplicate.btnBar.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(1, "Options", "General", "ViewDefault", "Duplicate");
			}
		});
		
		tbDuplicate.btnMap.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(2, "Options", "General", "ViewDefault", "Duplicate");
			}
		});
		
		tbDuplicate.btnRing.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(3, "Options", "General", "ViewDefault", "Duplicate");
			}
		});
		
		tbDuplicate.btnDetail.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(4, "Options", "General", "ViewDefault", "Duplicate");
			}
		});
		
		// The Distribution toolbar stores its codes under ViewDefault/Distribution.
		tbDistribution.btnPie.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(0, "Options", "General", "ViewDefault", "Distribution");
			}
		});
		
		tbDistribution.btnBar.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(1, "Options", "General", "ViewDefault", "Distribution");
			}
		});
		
		tbDistribution.btnMap.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(2, "Options", "General", "ViewDefault", "Distribution");
			}
		});
		
		tbDistribution.btnRing.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(3, "Options", "General", "ViewDefault", "Distribution");
			}
		});
		
		tbDistribution.btnDetail.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(4, "Options", "General", "ViewDefault", "Distribution");
			}
		});
		
		// The Owner toolbar stores its codes under ViewDefault/Owner.
		tbOwner.btnPie.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(0, "Options", "General", "ViewDefault", "Owner");
			}
		});
		
		tbOwner.btnBar.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(1, "Options", "General", "ViewDefault", "Owner");
			}
		});
		
		tbOwner.btnMap.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(2, "Options", "General", "ViewDefault", "Owner");
			}
		});
		
		tbOwner.btnRing.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(3, "Options", "General", "ViewDefault", "Owner");
			}
		});
		
		tbOwner.btnDetail.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(4, "Options", "General", "ViewDefault", "Owner");
			}
		});
		
		cbOwnerScan.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Reachable only while the checkbox is enabled, which means outside an applet and
				// with pro features on.
				cfg.setNodeBooleanContent(cbOwnerScan.isSelected(), "Options", "General", "OwnerScan");
			}
		});

		//////////////////////
		// Initialize Panel	//
		//////////////////////

		cbOwnerScan.setSelected(cfg.getNodeBooleanContent(false, "Options", "General", "OwnerScan"));
		// Initialisation runs after the listeners are attached. setSelected on a checkbox or radio
		// button does not fire its action listener, so these calls only display the stored values.
		cbAutoScan.setSelected(cfg.getNodeBooleanContent(false, "Options", "General", "AutoScan"));
		cbNodeExpand.setSelected(cfg.getNodeBooleanContent(true, "Options", "General", "NodeExpandSingleClick"));
		// setSelectedIndex throws IllegalArgumentException for an index outside 0 to 5, and that
		// case falls back to the first skin. Because the listener is already attached, this
		// selection also runs it, which rewrites both skin keys and re-applies that look and feel.
		try { cmbLAF.setSelectedIndex(cfg.getNodeIntContent(0, "Options", "General", "Skin", "Index")); }
		catch (IllegalArgumentException e) { cmbLAF.setSelectedIndex(0); }
		cbDisplayMemoryUsage.setSelected(cfg.getNodeBooleanContent(false, "Options", "General", "DisplayMemoryUsage"));
		cbOverlay.setSelected(cfg.getNodeBooleanContent(true, "Options", "General", "Overlay"));
		// Web help is the default. Local help is selected only when the stored flag is explicitly
		// false, and the button group then clears web.
		rbHelpWeb.setSelected(true);
		if (!cfg.getNodeBooleanContent(true, "Options", "General", "HelpDefault", "UseWebHelp"))
			rbHelpLocal.setSelected(true);
		// Each toolbar's starting button comes from its stored code, with these defaults per view:
		// Size pie (0), Type bar (1), Top pie (0), Duplicate detail (4), Distribution bar (1) and
		// Owner detail (4).
		getViewDefaultButton(tbSize, 0, "Size").setSelected(true);
		getViewDefaultButton(tbType, 1, "Type").setSelected(true);
		getViewDefaultButton(tbTop, 0, "Top").setSelected(true);
		getViewDefaultButton(tbDuplicate, 4, "Duplicate").setSelected(true);
		getViewDefaultButton(tbDistribution, 1, "Distribution").setSelected(true);
		getViewDefaultButton(tbOwner, 4, "Owner").setSelected(true);
		// doClick is used rather than setSelected so that the listener runs and disables the view
		// default buttons to match. It also writes true back to UseLastSession.
		if (cfg.getNodeBooleanContent(false, "Options", "General", "ViewDefault", "UseLastSession"))
			cbViewDefaultSession.doClick();
		cbAutoPack.setSelected(cfg.getNodeBooleanContent(false, "Options", "General", "AutoPack"));

		return panel;
	}

	/**
	 * Builds the Duplicate Files tab from four independent checkboxes stored under
	 * Options/Duplicate. Name and Size default to on, and Date and CRC default to off.
	 */
	private JPanel getDuplicateTab()
	{
		JPanel panel = new JPanel();
		JTextArea label = new JTextArea("Specify your criteria for determining duplicate files.  At least one item must be specified.  The default settings are Name & Size.  Note:CRC-32 can take a long time, but is the most accurate method.");
		label.setEditable(false);
		label.setLineWrap(true);
		label.setWrapStyleWord(true);
		label.setBackground(SystemColor.control);
		JCheckBox cbName = new JCheckBox("Name");
		JCheckBox cbSize = new JCheckBox("Size");
		JCheckBox cbDate = new JCheckBox("Date");
		JCheckBox cbCRC = new JCheckBox("CRC-32");
		SpringLayout layout = new SpringLayout();

		panel.setLayout(layout);
		panel.setBorder(new EmptyBorder(new Insets(4, 4, 4, 4)));

    // The text area is stretched between the panel's left and right edges so it wraps at the tab's
    // width, and the checkboxes stack directly below it.
    layout.putConstraint(SpringLayout.NORTH, label, 0, SpringLayout.NORTH, panel);
    layout.putConstraint(SpringLayout.EAST, label, 0, SpringLayout.EAST, panel);
    layout.putConstraint(SpringLayout.WEST, label, 0, SpringLayout.WEST, panel);
    layout.putConstraint(SpringLayout.NORTH, cbName, 0, SpringLayout.SOUTH, label);
    layout.putConstraint(SpringLayout.NORTH, cbSize, 0, SpringLayout.SOUTH, cbName);
    layout.putConstraint(SpringLayout.NORTH, cbDate, 0, SpringLayout.SOUTH, cbSize);
    layout.putConstraint(SpringLayout.NORTH, cbCRC, 0, SpringLayout.SOUTH, cbDate);
    
		panel.add(label);
		panel.add(cbName);
		panel.add(cbSize);
		panel.add(cbDate);
		panel.add(cbCRC);

		//////////////////
		// Add Listners //
		//////////////////

		cbName.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Each criterion is a separate Boolean key written as soon as its box is toggled.
				cfg.setNodeBooleanContent(cbName.isSelected(), "Options", "Duplicate", "Name");
			}
		});

		cbSize.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeBooleanContent(cbSize.isSelected(), "Options", "Duplicate", "Size");
			}
		});

		cbDate.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeBooleanContent(cbDate.isSelected(), "Options", "Duplicate", "Date");
			}
		});

		cbCRC.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeBooleanContent(cbCRC.isSelected(), "Options", "Duplicate", "CRC");
			}
		});

		//////////////////////
		// Initialize Panel	//
		//////////////////////

		cbName.setSelected(cfg.getNodeBooleanContent(true, "Options", "Duplicate", "Name"));
		cbSize.setSelected(cfg.getNodeBooleanContent(true, "Options", "Duplicate", "Size"));
		cbDate.setSelected(cfg.getNodeBooleanContent(false, "Options", "Duplicate", "Date"));
		cbCRC.setSelected(cfg.getNodeBooleanContent(false, "Options", "Duplicate", "CRC"));

		return panel;
	}

	/**
	 * Builds the Treemap depth tab. Six radio buttons in one group store depth 0 (for Unlimited)
	 * or 1 to 5 under Options/Treemap/Depth.
	 */
	private JPanel getTreemapTab()
	{
		JPanel panel = new JPanel();
		JTextArea label = new JTextArea("Specify the folder depth limit to display in a treemap data view.  Selecting unlimited provides the most detailed view (e.g., every object in your entire disk drive), however it requires the most memory.  A depth of 1-5 specifies that the view will traverse nested folders up to the maximum number specified before displaying summary folder data instead of individual file information.");
		label.setEditable(false);
		ButtonGroup buttonGroup = new ButtonGroup();
		JRadioButton rbUnlimited = new JRadioButton("Unlimited");
		JRadioButton rb1 = new JRadioButton("1");
		JRadioButton rb2 = new JRadioButton("2");
		JRadioButton rb3 = new JRadioButton("3");
		JRadioButton rb4 = new JRadioButton("4");
		JRadioButton rb5 = new JRadioButton("5");
		buttonGroup.add(rbUnlimited);
		buttonGroup.add(rb1);
		buttonGroup.add(rb2);
		buttonGroup.add(rb3);
		buttonGroup.add(rb4);
		buttonGroup.add(rb5);
		SpringLayout layout = new SpringLayout();

		panel.setLayout(layout);
		panel.setBorder(new EmptyBorder(new Insets(4, 4, 4, 4)));
		label.setLineWrap(true);
		label.setWrapStyleWord(true);
		label.setBackground(SystemColor.control);

    layout.putConstraint(SpringLayout.NORTH, label, 0, SpringLayout.NORTH, panel);
    layout.putConstraint(SpringLayout.EAST, label, 0, SpringLayout.EAST, panel);
    layout.putConstraint(SpringLayout.WEST, label, 0, SpringLayout.WEST, panel);
    layout.putConstraint(SpringLayout.NORTH, rbUnlimited, 0, SpringLayout.SOUTH, label);
    layout.putConstraint(SpringLayout.NORTH, rb1, 0, SpringLayout.SOUTH, rbUnlimited);
    layout.putConstraint(SpringLayout.NORTH, rb2, 0, SpringLayout.SOUTH, rb1);
    layout.putConstraint(SpringLayout.NORTH, rb3, 0, SpringLayout.SOUTH, rb2);
    layout.putConstraint(SpringLayout.NORTH, rb4, 0, SpringLayout.SOUTH, rb3);
    layout.putConstraint(SpringLayout.NORTH, rb5, 0, SpringLayout.SOUTH, rb4);

		panel.add(label);
		panel.add(rbUnlimited);
		panel.add(rb1);
		panel.add(rb2);
		panel.add(rb3);
		panel.add(rb4);
		panel.add(rb5);

		//////////////////
		// Add Listners //
		//////////////////

		rbUnlimited.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// 0 stands for Unlimited, both here and in the initialisation switch below.
				cfg.setNodeIntContent(0, "Options", "Treemap", "Depth");
			}
		});

		rb1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(1, "Options", "Treemap", "Depth");
			}
		});

		rb2.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(2, "Options", "Treemap", "Depth");
			}
		});

		rb3.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(3, "Options", "Treemap", "Depth");
			}
		});

		rb4.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(4, "Options", "Treemap", "Depth");
			}
		});

		rb5.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(5, "Options", "Treemap", "Depth");
			}
		});

		//////////////////////
		// Initialize Panel	//
		//////////////////////

		int depthDefault = App.isApplet() ? 2 : 4;
		// The default depth is 2 in an applet and 4 otherwise. Any stored value other than 1 to 5,
		// including 0, selects Unlimited. For example, a stored 7 shows Unlimited, but cfg keeps 7
		// until a button is pressed.
		switch (cfg.getNodeIntContent(depthDefault, "Options", "Treemap", "Depth"))
		{
			case 1:
			{
				rb1.setSelected(true);
				break;
			}
			case 2:
			{
				rb2.setSelected(true);
				break;
			}
			case 3:
			{
				rb3.setSelected(true);
				break;
			}
			case 4:
			{
				rb4.setSelected(true);
				break;
			}
			case 5:
			{
				rb5.setSelected(true);
				break;
			}
			default:
			{
				rbUnlimited.setSelected(true);
				break;
			}
		}

		// In an applet only depths 1 and 2 stay enabled, and a red note is added to the panel.
		if (App.isApplet())
		{
			rbUnlimited.setEnabled(false);
			rb3.setEnabled(false);
			rb4.setEnabled(false);
			rb5.setEnabled(false);
			
			JTextArea bummer = new JTextArea("Treemap depth levels are limited to 1-2 in DiskFerret Lite because of memory limitations for Java Applets.  Try the full version of DiskFerret if you would like to use the unlimited Treemap depth setting.");
			bummer.setBounds(new Rectangle(12, 228, 450, 48));
			bummer.setLineWrap(true);
			bummer.setWrapStyleWord(true);
			bummer.setFont(new Font("Arial", Font.PLAIN, 11));
			bummer.setBackground(SystemColor.control);
			bummer.setForeground(Color.red);
			panel.add(bummer);
		}
		return panel;
	}

	/**
	 * Builds the ring chart tab: a combo of ring counts from 2 to 10, stored as an integer under
	 * Options/RingChart/MaxRings.
	 */
	private JPanel getRingChartTab()
	{
		final String[] ringList = {"2", "3", "4", "5", "6", "7", "8", "9", "10"};
		JPanel panel = new JPanel();
		JTextArea label = new JTextArea("Specify the maximum number of concentric rings to display in the ring chart on the size data view.");
		label.setEditable(false);
		JComboBox<String> cbRings = new JComboBox<String>(ringList);
		// Shows all nine entries in the drop-down without a scroll bar.
		cbRings.setMaximumRowCount(ringList.length);

		SpringLayout layout = new SpringLayout();

		panel.setLayout(layout);
		panel.setBorder(new EmptyBorder(new Insets(4, 4, 4, 4)));

    layout.putConstraint(SpringLayout.NORTH, label, 0, SpringLayout.NORTH, panel);
    layout.putConstraint(SpringLayout.WEST, label, 0, SpringLayout.WEST, panel);
    layout.putConstraint(SpringLayout.EAST, label, 0, SpringLayout.EAST, panel);
    layout.putConstraint(SpringLayout.NORTH, cbRings, 0, SpringLayout.SOUTH, label);

    label.setLineWrap(true);
		label.setWrapStyleWord(true);
		label.setBackground(SystemColor.control);

		cbRings.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				@SuppressWarnings("unchecked")
				JComboBox<String> cb = (JComboBox<String>)e.getSource();
				final int i = cb.getSelectedIndex();
				// The stored value is the parsed entry, not the index: selecting index 3 stores 5.
				cfg.setNodeIntContent(Integer.parseInt(ringList[i]), "Options", "RingChart", "MaxRings");
			}
		});

		// The stored count is turned back into an index by subtracting 2, because the list starts
		// at 2. The default of 5 selects index 3. This selection also fires the listener above,
		// which writes the same count back.
		int rings = cfg.getNodeIntContent(5, "Options", "RingChart", "MaxRings");
		cbRings.setSelectedIndex(rings - 2);

		panel.add(label);
		panel.add(cbRings);

		return panel;
	}

	/**
	 * Builds the Top Files tab. A count combo is stored under Options/TopFiles/Size, and two
	 * toggle buttons store the treemap style under Options/TopFiles/Display.
	 */
	private JPanel getTopTab()
	{
		JPanel panel = new JPanel();
		panel.setLayout(null);
		JPanel topPanel = new JPanel();
		JPanel botPanel = new JPanel();
		JComboBox<String> cmbSize = new JComboBox<String>(topList);
		cmbSize.setToolTipText("Select the maximum number of top files to display");
		// The count combo is disabled in an applet or when the home feature is off. Its stored
		// value is still loaded and shown.
		if (App.isApplet() || !App.isHomeFeatureEnabled())
		{
			cmbSize.setToolTipText(App.productName() + " only supports display of the top 25 files");
			cmbSize.setEnabled(false);
		}
		JLabel labSize = new JLabel("Default # of files to display in the Top Files view");
		JLabel labSquare = new JLabel("Display squarified treemap");
		JLabel labSlice = new JLabel("Display slice treemap");
		ButtonGroup buttonGroup = new ButtonGroup();
		JToggleButton btnSquare = new JToggleButton();
		JToggleButton btnSlice = new JToggleButton();
		buttonGroup.add(btnSquare);
		buttonGroup.add(btnSlice);
		ImageIcon iconSquare = new ImageIcon(Frame.class.getResource("images/Treemap16.png"));
		ImageIcon iconSlice = new ImageIcon(Frame.class.getResource("images/Top16.gif"));
		btnSquare.setIcon(iconSquare);
		btnSlice.setIcon(iconSlice);
		btnSquare.setPreferredSize(new Dimension(30, 30));
		btnSlice.setPreferredSize(new Dimension(30, 30));
		btnSquare.setFocusable(false);
		btnSlice.setFocusable(false);

		panel.setLayout(new BorderLayout());
		panel.setBorder(new EmptyBorder(new Insets(4, 4, 4, 4)));
		SpringLayout layout = new SpringLayout();
		topPanel.setLayout(layout);
		botPanel.setLayout(layout);
		topPanel.setBorder(BorderFactory.createTitledBorder("Number Of Files"));
		botPanel.setBorder(BorderFactory.createTitledBorder("Treemap Display"));
		// The bottom panel's preferred width of 500 sets the tab's width. The top panel, with a
		// width of 0, gets its height by hand further down.
		botPanel.setPreferredSize(new Dimension(500, 112));

    layout.putConstraint(SpringLayout.NORTH, cmbSize, 0, SpringLayout.NORTH, topPanel);
    layout.putConstraint(SpringLayout.WEST, cmbSize, 0, SpringLayout.WEST, topPanel);
    layout.putConstraint(SpringLayout.WEST, labSize, 4, SpringLayout.EAST, cmbSize);
    layout.putConstraint(SpringLayout.VERTICAL_CENTER, labSize, 0, SpringLayout.VERTICAL_CENTER, cmbSize);
    // The height is the top panel's preferred height before any children are added, plus the
    // combo's height. SpringLayout does not grow the panel to fit its children.
    topPanel.setPreferredSize(new Dimension(0, topPanel.getPreferredSize().height + cmbSize.getPreferredSize().height));
    
    layout.putConstraint(SpringLayout.NORTH, btnSquare, 0, SpringLayout.NORTH, botPanel);
    layout.putConstraint(SpringLayout.WEST, btnSquare, 0, SpringLayout.WEST, botPanel);
    layout.putConstraint(SpringLayout.NORTH, btnSlice, 8, SpringLayout.SOUTH, btnSquare);
    layout.putConstraint(SpringLayout.WEST, labSquare, 4, SpringLayout.EAST, btnSquare);
    layout.putConstraint(SpringLayout.WEST, labSlice, 4, SpringLayout.EAST, btnSlice);
    layout.putConstraint(SpringLayout.VERTICAL_CENTER, labSquare, 0, SpringLayout.VERTICAL_CENTER, btnSquare);
    layout.putConstraint(SpringLayout.VERTICAL_CENTER, labSlice, 0, SpringLayout.VERTICAL_CENTER, btnSlice);
    
		panel.add(topPanel, BorderLayout.NORTH);
		panel.add(botPanel, BorderLayout.CENTER);

		topPanel.add(cmbSize);
		topPanel.add(labSize);
		botPanel.add(btnSquare);
		botPanel.add(btnSlice);
		botPanel.add(labSquare);
		botPanel.add(labSlice);

		//////////////////
		// Add Listners //
		//////////////////

		cmbSize.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				@SuppressWarnings("unchecked")
				JComboBox<String> cb = (JComboBox<String>)e.getSource();
				int i = cb.getSelectedIndex();
				// Index i maps back into topList, so the stored value is the number itself:
				// choosing "250" stores 250.
				cfg.setNodeIntContent(Integer.parseInt(topList[i]), "Options", "TopFiles", "Size");
			}
		});

		// Square stores 0 and slice stores 1. The button group allows only one of them to be
		// selected at a time.
		btnSquare.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(0, "Options", "TopFiles", "Display");
			}
		});

		btnSlice.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeIntContent(1, "Options", "TopFiles", "Display");
			}
		});

		//////////////////////
		// Initialize Panel	//
		//////////////////////

		int size = cfg.getNodeIntContent(50, "Options", "TopFiles", "Size");
		// Finds the stored count by comparing string forms: 50 matches topList[2]. If no entry
		// matches, the combo keeps its first entry and cfg keeps the unmatched value. A match
		// fires the listener, which writes the same number back.
		for (int i=0; i<topList.length; i++)
			if (topList[i].compareTo(new Integer(size).toString()) == 0)
				cmbSize.setSelectedIndex(i);

		// Display defaults to 1, the slice button. A stored value other than 0 or 1 leaves both
		// toggles unselected.
		int display = cfg.getNodeIntContent(1, "Options", "TopFiles", "Display");
		btnSquare.setSelected(display == 0);
		btnSlice.setSelected(display == 1);

		return panel;
	}

	/**
	 * Reads the stored view code for sView, or nDefault when it is absent, and returns the
	 * matching toolbar button. Codes outside 0 to 4 return null.
	 */
	private JToggleButton getViewDefaultButton(TabToolBar tb, int nDefault, String sView)
	{
		int n = cfg.getNodeIntContent(nDefault, "Options", "General", "ViewDefault", sView);
		switch (n)
		{
			case 0: return tb.btnPie;
			case 1: return tb.btnBar;
			case 2: return tb.btnMap;
			case 3: return tb.btnRing;
			case 4: return tb.btnDetail;
		}
		return null;
	}

	/**
	 * Builds the Exclude tab. Folder and file wildcard lists backed by cfg, each with Add and
	 * Remove buttons, sit above the attribute, size and date filter panels. The filter panels'
	 * state is written to cfg only on OK.
	 */
	private JPanel getExcludeTab()
	{
		JPanel panel = new JPanel();
		JPanel top = new JPanel();
		JPanel bot = new JPanel();
		JPanel topLeft = new JPanel();
		JPanel topRight = new JPanel();
		JPanel midLeft = new JPanel();
		JPanel midRight = new JPanel();
		topLeft.setBorder(BorderFactory.createTitledBorder("Folders"));
		topRight.setBorder(BorderFactory.createTitledBorder("Files"));
		// The three sub-panels take their starting values from Options/Exclude and then keep their
		// own state. Most fields default to 0.
		panelAttrib = new PanelAttribute(cfg.getNodeBooleanContent(true, "Options", "Exclude", "Attributes", "Filter"),
			cfg.getNodeIntContent(4100, "Options", "Exclude", "Attributes", "Attributes"),
			cfg.getNodeBooleanContent(true, "Options", "Exclude", "Attributes", "MatchAny"));
		panelSize = new PanelSize(cfg.getNodeIntContent(0, "Options", "Exclude", "Size", "Equation"),
			cfg.getNodeLongContent(0, "Options", "Exclude", "Size", "Size1"),
			cfg.getNodeLongContent(0, "Options", "Exclude", "Size", "Size2"));
		panelDate = new PanelDate(
			cfg.getNodeIntContent(0, "Options", "Exclude", "Date", "DateType"),
			cfg.getNodeIntContent(0, "Options", "Exclude", "Date", "Equation"),
			cfg.getNodeLongContent(0, "Options", "Exclude", "Date", "Date1"),
			cfg.getNodeIntContent(0, "Options", "Exclude", "Date", "EquationType1"),
			cfg.getNodeIntContent(0, "Options", "Exclude", "Date", "TimeFrameType1"),
			cfg.getNodeLongContent(0, "Options", "Exclude", "Date", "Date2"),
			cfg.getNodeIntContent(0, "Options", "Exclude", "Date", "EquationType2"),
			cfg.getNodeIntContent(0, "Options", "Exclude", "Date", "TimeFrameType2"));

		panel.setLayout(new BorderLayout());
		top.setLayout(new BorderLayout());
		topLeft.setLayout(new BorderLayout());
		topRight.setLayout(new BorderLayout());
		bot.setLayout(new BorderLayout());
		((FlowLayout)midLeft.getLayout()).setAlignment(FlowLayout.LEFT);
		((FlowLayout)midRight.getLayout()).setAlignment(FlowLayout.LEFT);

		panel.setBorder(new EmptyBorder(new Insets(4, 4, 4, 4)));

		final JLabel labelNote = new JLabel("Note: A file or folder matching ANY criteria specified will be excluded.");
		labelNote.setBorder(new EmptyBorder(new Insets(0, 8, 0, 0)));
		labelNote.setForeground(Color.blue);

		final JScrollPane scrollFolders = new JScrollPane();
		final JScrollPane scrollFiles = new JScrollPane();
		final JList listFolders = new JList();
		final JList listFiles = new JList();
		JButton btnFolderAdd = new JButton("Add...");
		btnFolderAdd.setToolTipText("Add folder to exclude from all scans");
		final JButton btnFolderRemove = new JButton("Remove");
		btnFolderRemove.setToolTipText("Remove selected folders from exclude list");
		JButton btnFileAdd = new JButton("Add...");
		btnFileAdd.setToolTipText("Add file to exclude from all scans");
		final JButton btnFileRemove = new JButton("Remove");
		btnFileRemove.setToolTipText("Remove selected files from exclude list");

		scrollFolders.setPreferredSize(new Dimension(300, 150));
		scrollFiles.setPreferredSize(new Dimension(300, 150));

		panel.add(top, BorderLayout.NORTH);
		panel.add(bot, BorderLayout.SOUTH);
		top.add(topLeft, BorderLayout.WEST);
		top.add(topRight, BorderLayout.EAST);
		bot.add(panelAttrib, BorderLayout.WEST);
		bot.add(panelSize, BorderLayout.CENTER);
		bot.add(panelDate, BorderLayout.EAST);
		bot.add(labelNote, BorderLayout.SOUTH);

		topLeft.add(scrollFolders, BorderLayout.CENTER);
		topRight.add(scrollFiles, BorderLayout.CENTER);
		scrollFolders.getViewport().add(listFolders, null);
		scrollFiles.getViewport().add(listFiles);
		topLeft.add(midLeft, BorderLayout.SOUTH);
		topRight.add(midRight, BorderLayout.SOUTH);
		midLeft.add(btnFolderAdd);
		midLeft.add(btnFolderRemove);
		midRight.add(btnFileAdd);
		midRight.add(btnFileRemove);

		// The tab's preferred size is the width of the wider row by the combined height of both
		// rows.
		int width = Math.max(top.getPreferredSize().width, bot.getPreferredSize().width);
		int height = top.getPreferredSize().height + bot.getPreferredSize().height;
		panel.setPreferredSize(new Dimension(width, height));

		//////////////////
		// Exlude Panel //
		//////////////////

		folderModel = new ExcludeListModel(cfg, "Folder");
		// Each list is filled from cfg's entries under Options/Exclude/Folder or
		// Options/Exclude/File. A missing node gives an empty list.
		listFolders.setModel(folderModel);

		fileModel = new ExcludeListModel(cfg, "File");
		listFiles.setModel(fileModel);

		// Remove is enabled only while its list has a selection. Events whose getValueIsAdjusting
		// is true are skipped, so the check runs once a selection gesture has finished.
		listFolders.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if (!e.getValueIsAdjusting())
					listSelection(listFolders, btnFolderRemove);
			}
		});
		listFiles.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if (!e.getValueIsAdjusting())
					listSelection(listFiles, btnFileRemove);
			}
		});

		//////////////////
		// Add Listners //
		//////////////////

		btnFolderAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The filter dialog is told it is adding a folder. When it closes with a non-null
				// spec, the model is rebuilt from cfg, so the list shows whatever cfg now holds
				// under Exclude/Folder.
				final OptionsFilterDialog dlg = new OptionsFilterDialog("Folder");
				dlg.addWindowListener(new WindowAdapter()
				{
					public void windowClosed(WindowEvent e)
					{
						// A null spec is taken to mean nothing was added, and the list is left as
						// it is.
						if (dlg.getFolderOrFileSpec() != null)
						{
							folderModel = new ExcludeListModel(cfg, "Folder");
							listFolders.setModel(folderModel);
						}
					}
				});
	      // The filter dialog is centred on the main frame, not on this dialog.
	      dlg.setLocationRelativeTo(Frame.get().getContainer());
				dlg.setVisible(true);
			}
		});

		btnFileAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The same flow as folder Add, but for the Exclude/File list.
				final OptionsFilterDialog dlg = new OptionsFilterDialog("File");
				dlg.addWindowListener(new WindowAdapter()
				{
					public void windowClosed(WindowEvent e)
					{
						if (dlg.getFolderOrFileSpec() != null)
						{
							fileModel = new ExcludeListModel(cfg, "File");
							listFiles.setModel(fileModel);
						}
					}
				});
	      dlg.setLocationRelativeTo(Frame.get().getContainer());
				dlg.setVisible(true);
			}
		});

		btnFolderRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The removal edits cfg directly, and then a new model is read back so the list is
				// redrawn from cfg's current entries.
				btnRemove_actionPerformed(listFolders, "Folder");
				folderModel = new ExcludeListModel(cfg, "Folder");
				listFolders.setModel(folderModel);
			}
		});

		btnFileRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The same as folder removal, but applied to the Exclude/File entries.
				btnRemove_actionPerformed(listFiles, "File");
				fileModel = new ExcludeListModel(cfg, "File");
				listFiles.setModel(fileModel);
			}
		});

		// Both Remove buttons start disabled because neither list has a selection yet.
		btnFolderRemove.setEnabled(false);
		btnFileRemove.setEnabled(false);

		return panel;
	}

	/**
	 * Builds the File Handling tab from three delete-related checkboxes stored under
	 * Options/FileHandling. NoConfirm defaults to off, ConfirmFolder to on, and NoRecycle to off.
	 */
	private JPanel getFileHandlingTab()
	{
		JPanel panel = new JPanel();
		JCheckBox cbNoConfirm = new JCheckBox("No confirmation");
		JCheckBox cbConfirmFolder = new JCheckBox("Always confirm folder delete");
		JCheckBox cbNoRecycle = new JCheckBox("Don't use recycle bin");
		SpringLayout layout = new SpringLayout();

		panel.setLayout(layout);
		panel.setBorder(BorderFactory.createTitledBorder("File Delete"));

    layout.putConstraint(SpringLayout.NORTH, cbNoConfirm, 0, SpringLayout.NORTH, panel);
    layout.putConstraint(SpringLayout.WEST, cbNoConfirm, 0, SpringLayout.WEST, panel);
    layout.putConstraint(SpringLayout.NORTH, cbConfirmFolder, 0, SpringLayout.SOUTH, cbNoConfirm);
    layout.putConstraint(SpringLayout.NORTH, cbNoRecycle, 0, SpringLayout.SOUTH, cbConfirmFolder);

    panel.add(cbNoConfirm);
		panel.add(cbConfirmFolder);
		panel.add(cbNoRecycle);

		//////////////////
		// Add Listners //
		//////////////////

		cbNoConfirm.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeBooleanContent(cbNoConfirm.isSelected(), "Options", "FileHandling", "NoConfirm");
			}
		});

		cbConfirmFolder.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeBooleanContent(cbConfirmFolder.isSelected(), "Options", "FileHandling", "ConfirmFolder");
			}
		});

		cbNoRecycle.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cfg.setNodeBooleanContent(cbNoRecycle.isSelected(), "Options", "FileHandling", "NoRecycle");
			}
		});

		//////////////////////
		// Initialize Panel	//
		//////////////////////

		cbNoConfirm.setSelected(cfg.getNodeBooleanContent(false, "Options", "FileHandling", "NoConfirm"));
		cbConfirmFolder.setSelected(cfg.getNodeBooleanContent(true, "Options", "FileHandling", "ConfirmFolder"));
		cbNoRecycle.setSelected(cfg.getNodeBooleanContent(false, "Options", "FileHandling", "NoRecycle"));

		return panel;
	}

	/**
	 * List model holding the text of each Wildcard element child under
	 * Options/Exclude/<sFolderOrFile>, in document order. It is rebuilt rather than updated
	 * whenever that part of cfg changes.
	 */
	class ExcludeListModel extends DefaultListModel
	{
		public ExcludeListModel(Config cfg, String sFolderOrFile)
		{
			Node nodeFolders = cfg.getNodeByName(cfg.getRootNode(), "Options", "Exclude", sFolderOrFile);
			// If there is no exclude node yet, the list stays empty.
			if (nodeFolders == null) return;

			NodeList nl = nodeFolders.getChildNodes();
			for (int n=0; n<nl.getLength(); n++)
			{
				Node node = nl.item(n);
				// Only element nodes that pass the Wildcard name test are added. Text and other
				// node types between the elements are skipped.
				if ((node.getNodeType() == Node.ELEMENT_NODE) && (node.getNodeName() == "Wildcard"))
				{
					String s = node.getTextContent();
					this.addElement(s);
				}
			}
		}
	}

	/**
	 * Enables btnRemove when one or more indices are selected and disables it when none are. For
	 * example, selecting two rows enables it, and clearing the selection disables it again.
	 */
	void listSelection(JList listExclude, JButton btnRemove)
	{
		int[] selections = listExclude.getSelectedIndices();
		switch (selections.length)
		{
			case 0:
			{
				btnRemove.setEnabled(false);
				break;
			}
			default:
			{
				btnRemove.setEnabled(true);
				break;
			}
		}
	}

	/**
	 * Removes from cfg every Wildcard entry under Options/Exclude/<sFolderOrFile> whose text
	 * matches a selected value, ignoring case. The caller rebuilds the list model afterwards.
	 */
	void btnRemove_actionPerformed(JList<Object> listExclude, String sFolderOrFile)
	{
		List<Object> selectedValues = listExclude.getSelectedValuesList();
		for (int i=0; i<selectedValues.size(); i++)
		{
			// The parent node and its child list are fetched again for each selected value,
			// because the previous pass may have removed children.
			Node nodeFolder = cfg.getNodeByName(cfg.getRootNode(), "Options", "Exclude", sFolderOrFile);
			NodeList nl = nodeFolder.getChildNodes();
			Node node;
			String s = (String)selectedValues.get(i);
			for (int n=0; n<nl.getLength(); n++)
			{
				node = nl.item(n);
				// The match ignores case, so selecting "*.TMP" also removes an entry stored as
				// "*.tmp".
				if ((node.getNodeType() == Node.ELEMENT_NODE) && (node.getNodeName() == "Wildcard"))
					if (node.getTextContent().compareToIgnoreCase(s) == 0)	// no case required
						node.getParentNode().removeChild(node);
			}
		}
	}

	/**
	 * Writes the exclude sub-panels' values into cfg, sets the Include flag to false, saves,
	 * applies the single-click setting to the tree and reloads the exclude criteria before
	 * closing. The edited cfg stays installed as the application's config.
	 */
	void btnOK_actionPerformed(ActionEvent e)
	{
		cfg.setNodeBooleanContent(false, "Options", "Exclude", "Options", "Include");

		// The attribute settings go in as three keys: the filter on/off flag, the attribute value
		// and the match-any flag.
		cfg.setNodeBooleanContent(panelAttrib.getFilterAttributes(), "Options", "Exclude", "Attributes", "Filter");
		cfg.setNodeIntContent(panelAttrib.getAttributes(), "Options", "Exclude", "Attributes", "Attributes");
		cfg.setNodeBooleanContent(panelAttrib.getMatchAny(), "Options", "Exclude", "Attributes", "MatchAny");
		// Size filter: the comparison choice and two size bounds, as returned by the panel.
		cfg.setNodeIntContent(panelSize.getEquation(), "Options", "Exclude", "Size", "Equation");
		cfg.setNodeLongContent(panelSize.getSize1(), "Options", "Exclude", "Size", "Size1");
		cfg.setNodeLongContent(panelSize.getSize2(), "Options", "Exclude", "Size", "Size2");
		// Date filter: the date type, the comparison choice and, for each of the two bounds, a
		// date, an equation type and a time frame type.
		cfg.setNodeIntContent(panelDate.getDateType(), "Options", "Exclude", "Date", "DateType");
		cfg.setNodeIntContent(panelDate.getEquation(), "Options", "Exclude", "Date", "Equation");
		cfg.setNodeLongContent(panelDate.getDate1(), "Options", "Exclude", "Date", "Date1");
		cfg.setNodeLongContent(panelDate.getEquationType1(), "Options", "Exclude", "Date", "EquationType1");
		cfg.setNodeLongContent(panelDate.getTimeFrameType1(), "Options", "Exclude", "Date", "TimeFrameType1");
		cfg.setNodeLongContent(panelDate.getDate2(), "Options", "Exclude", "Date", "Date2");
		cfg.setNodeLongContent(panelDate.getEquationType2(), "Options", "Exclude", "Date", "EquationType2");
		cfg.setNodeLongContent(panelDate.getTimeFrameType2(), "Options", "Exclude", "Date", "TimeFrameType2");

		// The save happens after every sub-panel value has been written, so those values are
		// included in what is saved.
		cfg.saveConfig();
		boolean f = cfg.getNodeBooleanContent(true, "Options", "General", "NodeExpandSingleClick");
		// True gives a toggle click count of 1, so a single click expands a node. False gives 2,
		// meaning a double click.
		Tree.get().setToggleClickCount(f ? 1 : 2);
		f = cfg.getNodeBooleanContent(true, "Options", "General", "AutoScan");
		// The exclude criteria are reloaded only after every exclude value above has been written
		// and saved.
		Exclude.get().setExcludeCriteriaFromConfig();
		this.dispose();
	}

	@Override
	public void escape(ActionEvent e)
	{
		btnCancel_actionPerformed(e);
	}
	
	/**
	 * Drops every edit made through this dialog by installing a new Config as the application's
	 * config. A look and feel already applied from the skin combo is not reverted here.
	 */
	void btnCancel_actionPerformed(ActionEvent e)
	{
		App.get().setConfig(new Config());
		this.dispose();
	}
}
