/*
 * Builds the main window of a disk-space analyzer and wires its controls: a menu bar, a toolbar
 * with an address bar, a split pane with explorer, scanned and local-drive views on the left and
 * closable chart tabs on the right, and a status bar with a memory readout. The constructor
 * publishes the instance through get() and then calls init. init builds the menus before the
 * content pane, because the chart tabs read the View check items. Start and complete events from
 * four builder classes drive a counter that gates the Stop button and the filter combo, and stop
 * and refresh are broadcast through two listener lists.
 */
package appGUI;

import Schedule.TaskDialog;

import app.App;
import app.Config;
import app.TreeInfo;

import builder.BuilderManager;
import builder.CleanerBuilder;
import builder.DuplicateBuilder;
import builder.OwnerBuilder;
import builder.TreeBuilder;

import com.sun.jna.Native;

import filter.Filter;
import filter.FilterDialog;
import filter.FilterListRenderer;
import filter.FilterModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import galtefen.License;

import org.w3c.dom.Node;

import util.AppPrintable;
import util.BackForward;
import util.DosCmd;
import util.JOptionPaneWithCheckbox;
import util.Memory;
import util.MemoryTimer;

import fenmeVia.FenmeVia;

public class Frame {
	/**
	 * Single shared instance, set at the top of the constructor before init runs, so code reached
	 * during construction can already call get(). It stays set even if init throws, and a later
	 * Frame replaces it.
	 */
	private static Frame Frame_ = null;
	/**
	 * Returns the most recently constructed Frame, or null if none has been built yet. Dialogs and
	 * handlers use it to find the window to center on.
	 */
	public static final Frame get() {
		 return Frame_;
	}

	// frame container
	static Container container_ = null;
	
	// panels within application
	JPanel contentPane;
	JLayeredPane centerPane;
    JPanel panelSearch;		// search window
	JPanel panelChart;
	JPanel panelStatus;		// status bar at bottom of window
	JPanel panelToolBar;	// tool bar and address bar at top of window
	/**
	 * Stacks its children top to bottom with BoxLayout. addProgressBar inserts each bar at index
	 * 0, so the newest bar appears on top and the status panel stays the last child.
	 */
	JPanel panelProgStat; 	// progress bars and status bar at bottom of window

    // menu items
	JMenuBar menuBar;
	JMenu menuFile;
	JMenuItem menuFileOpen;
	JMenuItem menuFileClose;
    JMenuItem menuFileSave;
    JMenuItem menuFileSaveAs;
	JMenuItem menuFilePrint;
    JMenuItem menuFilePageSetup;
	JMenuItem menuFileExit;
	JMenu menuEdit;
	JMenuItem menuEditDelete;
	JMenuItem menuEditSelectAll;
	JMenuItem menuEditZipAdd;
	JMenuItem menuEditZipMove;
	public JMenu menuHelp;
	JMenuItem menuHelpContents;
	JMenuItem menuHelpFeedback;
	JMenuItem menuHelpProblemReport;
	public JMenuItem menuHelpLicense;
	public JMenuItem menuHelpUpgradeLicense;
	public JMenuItem menuHelpUnLicense;
	public JMenu menuHelpLog;
	public JMenuItem menuHelpLogDiskFerret;
	public JMenuItem menuHelpLogService;
	JMenuItem menuHelpAbout;
	JMenu menuView;
	/**
	 * The six View check items are public. Their states are restored from config in
	 * getChartTabPane and written back by saveWindowState, and uncheckViewMenuTabItem clears one
	 * by tab title.
	 */
	public JCheckBoxMenuItem menuViewSize;
	public JCheckBoxMenuItem menuViewType;
	public JCheckBoxMenuItem menuViewTop;
	public JCheckBoxMenuItem menuViewDuplicates;
	JCheckBoxMenuItem menuViewDistribution;
	JCheckBoxMenuItem menuViewOwner;
	JMenu menuViewGoTo;
	public JMenuItem menuViewGoToBack;
	public JMenuItem menuViewGoToForward;
	JMenuItem menuViewGoToUp;
	JMenuItem menuViewGoToHome;
	JMenuItem menuViewRefresh;
	
	// control items
	JToolBar toolBar;
	/**
	 * Built lazily by getAddressBar and placed under the toolbar, below a horizontal separator.
	 */
	AddressBar addressBar;
	JToolBar toolbarChart;
	JButton btnOpen;
	JButton btnSave;
	JButton btnSaveAs;
	/**
	 * Back and forward start disabled. The hierarchy listener in init also switches navigation
	 * through backForward.setEnabled whenever the tree's showing state changes.
	 */
	public JButton btnBack;
	public JButton btnForward;
	JButton btnUpOneLevel;
	JButton btnHome;
	public JButton btnRefresh;
	/**
	 * Stays disabled until a build starts. buildStartActions enables it, and buildCompleteActions
	 * disables it again once no build remains active.
	 */
	public JButton btnStop;
	JButton btnPrint;
	JButton btnScheduledTask;
	JButton btnDiskMonitor;
	JButton btnCleanupWizard;
	JButton btnFilter;
	JButton btnOptions;
	/**
	 * A toggle rather than a plain button: its selected state means search results are on. The
	 * Tools menu's search item drives it with doClick.
	 */
	public JToggleButton btnSearch;
	JButton btnHelp;
	JLabel labelFilter;
	JLabel labelFilterIcon;
	/**
	 * Holds config Nodes, not Filter objects; the action listener maps the selected Node to a
	 * Filter through App.getFilter. It is disabled while any build runs and while search is on.
	 */
	public JComboBox comboFilter;
	public JTabbedPane chartTabPane;
	
    // status area
	public Status status;
	/**
	 * Filled by displayMemory only when the DisplayMemoryUsage option is on, and otherwise left as
	 * it was. A right-click on it opens the memory popup.
	 */
	private JLabel statusMemory;
	MemoryTimer memoryTimer;

	// tree
	Tree tree;

    // tabs
	public TabSize tabSize;
	TabType tabType;
	TabTop tabTop;
	TabDistribution tabDistribution;
	TabDuplicates tabDuplicates;
	TabOwner tabOwner;

	// split pane
	JSplitPane splitPane;

	/**
	 * Captured by the field initializer, which runs before the constructor body, so App.get() must
	 * already return the application when a Frame is created.
	 */
	App app = App.get();
	
	JTabbedPane	leftTopPane;
	JTabbedPane	leftBotPane;
	JPanel		leftPane;
	JScrollPane	treePane;
	JScrollPane	scanPane;
    /**
     * The Tools menu and its items are created at field initialization rather than in
     * getThisMenuBar. Toolbar handlers and builder listeners can therefore reference menuSearch
     * and menuCleanupWizard whatever order the build steps take.
     */
    JMenu menuTools = new JMenu();
	JMenuItem menuDiskMonitor = new JMenuItem();
	JMenuItem menuScheduledTask = new JMenuItem();
	JMenuItem menuServiceManager = new JMenuItem();
	JMenuItem menuEmailConfig = new JMenuItem();
	JMenuItem menuCleanupWizard = new JMenuItem();
	JMenuItem menuSearch = new JMenuItem();
	JMenuItem menuToolsFilter = new JMenuItem();
	JMenuItem menuToolsOptions = new JMenuItem();
	Filter filter;
	/**
	 * Created in getToolBar. Every tree selection path is passed to its add method, and the
	 * toolbar and the Go To menu call the static back and forward methods.
	 */
	BackForward backForward;
	
	// Construct the application's frame. load window size from config if available
	public Frame(Container container) {
		// Any exception from init is printed and swallowed, so a failed build leaves a partly
		// built Frame that get() still returns. BuilderManager.get() is reached only if init
		// completes.
		try {
			Frame_ = this;				// so that data member functions can access members
			container_ = container;		// so that data member functions can access members
			init(container);			// init container (frame, applet, etc)
			BuilderManager.get();		// static initialization of the builder manager
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	public Container getContainer() {
		return container_;
	}

	// The window size and the tabs chosen in the View menu, read again by init at the next start.
	public void saveWindowState(Config cfg) {
		// Writes the container's current width and height and the six View check states under the
		// same keys that init and getChartTabPane read. It only updates the Config object and does
		// not call saveConfig, unlike checkEmailCfg.
		cfg.setNodeIntContent(container_.getWidth(), "UI", "Size", "Frame", "X");
		cfg.setNodeIntContent(container_.getHeight(), "UI", "Size", "Frame", "Y");
		cfg.setNodeBooleanContent(menuViewSize.getState(), "UI", "Menu", "View", "Size");
		cfg.setNodeBooleanContent(menuViewType.getState(), "UI", "Menu", "View", "Type");
		cfg.setNodeBooleanContent(menuViewTop.getState(), "UI", "Menu", "View", "Top");
		cfg.setNodeBooleanContent(menuViewDuplicates.getState(), "UI", "Menu", "View", "Duplicates");
		cfg.setNodeBooleanContent(menuViewDistribution.getState(), "UI", "Menu", "View", "Distribution");
		cfg.setNodeBooleanContent(menuViewOwner.getState(), "UI", "Menu", "View", "Owner");
	}
	
	// Component initialization
	private void init(Container container) throws Exception {
		// Fetched first because getLeftPane, the toolbar's selection listener and the hierarchy
		// listener below all use this field.
		tree = Tree.get();
		
		// frame setup - menu bar and content pane
		Config cfg = App.get().getConfig();
		// Missing size entries fall back to 1024 by 768.
		int xPref = cfg.getNodeIntContent(1024, "UI", "Size", "Frame", "X");
		int yPref = cfg.getNodeIntContent(768, "UI", "Size", "Frame", "Y");
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// A stored width other than 1024 is used as is; 1024, which is also the default, widens to
		// 1200 when the screen is at least 1200 wide. Example: with no saved size, a 1920-wide
		// screen gives 1200 and a 1100-wide screen keeps 1024, while a saved 1300 stays 1300. The
		// height is taken from config unchanged.
		int x = (xPref != 1024 ? xPref : (screenSize.width >= 1200 ? 1200 : xPref));
		container.setSize(new Dimension(x,yPref));
		container.setMinimumSize(new Dimension(400,300));
		// The menu bar is built before the content pane because getChartTabPane sets the states of
		// View check items that exist only after getThisMenuBar has run. Any container that is not
		// a JApplet is cast to JFrame, so another Container type fails here with a
		// ClassCastException that the constructor prints.
		if(container instanceof JApplet) {
			((JApplet)container).setJMenuBar(getThisMenuBar());
		}
		else {
			((JFrame)container).setJMenuBar(getThisMenuBar());
		}
		contentPane = getThisContentPane(container);
		// Lays out the newly added children before the size is read for centering.
		container.validate();

		//Center the window
		Dimension frameSize = container.getSize();
		// Clamps a copy of the size only for centering; the container keeps its own size. Example:
		// a 1200 by 768 window on a 1920 by 1080 screen lands at (360, 156). On a 1024 by 768
		// screen the width is clamped to 1024 and the window lands at (0, 0).
		if(frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if(frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		container.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

        // show the container
		container.setVisible(true);
		boolean flag = App.get().getConfig().getNodeBooleanContent(true, "Options", "General", "NodeExpandSingleClick");
		// NodeExpandSingleClick, default true, makes one click expand or collapse a node; false
		// needs a double click.
		tree.setToggleClickCount((flag) ? 1 : 2);
		
		// enable navigation buttons only while the tree is showing
		tree.addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
			    // Only the SHOWING_CHANGED bit matters, so parent and displayability changes are
			    // ignored. The tree sits in the Explorer tab, so it stops showing when the Scanned
			    // tab is chosen, and back, forward, home and up stay disabled until it shows
			    // again. The buttons already exist here because the content pane, and with it the
			    // toolbar, was built earlier in init.
			    if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
			    	backForward.setEnabled(tree.isShowing());
					btnHome.setEnabled(tree.isShowing());
					btnUpOneLevel.setEnabled(tree.isShowing());
			    }
		    }
		});
	}
	
	/**
	 * Built once; later calls return the same panel. The content pane of a JFrame or JApplet is
	 * cast to JPanel and given a BorderLayout with the toolbar panel north, the split pane in the
	 * center and the status and progress panel south. The toolbar is built first, which also
	 * registers the builder listeners and the tree selection listener.
	 */
	private JPanel getThisContentPane(Container frame) {
		if (contentPane == null) {
			if(frame instanceof JApplet) {
				contentPane = (JPanel)((JApplet)frame).getContentPane();
			}
			else {
				contentPane = (JPanel)((JFrame)frame).getContentPane();
			}
			contentPane.setLayout(new BorderLayout());
			contentPane.add(getToolBarPanel(), BorderLayout.NORTH);
			contentPane.add(getSplitPane(), BorderLayout.CENTER);
			contentPane.add(getBottomPanel(), BorderLayout.SOUTH);
		}
		return contentPane;
	}
	
	/**
	 * Stacks the toolbar, a separator and the address bar in a BorderLayout, and is built only
	 * once.
	 */
	private JPanel getToolBarPanel() {
		if(panelToolBar == null) {
			panelToolBar = new JPanel();
			panelToolBar.setLayout(new BorderLayout());
			panelToolBar.add(getToolBar(), BorderLayout.NORTH);
			panelToolBar.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.CENTER);
			panelToolBar.add(getAddressBar(), BorderLayout.SOUTH);
		}
		return panelToolBar;
	}
	
	private JToolBar getAddressBar() {
		if(addressBar == null) {
			addressBar = new AddressBar();
		}
		return addressBar;
	}
	
	/**
	 * Holds the status panel as its only child at first; progress bars are added above it at run
	 * time.
	 */
	private JPanel getBottomPanel() {
		if(panelProgStat == null) {
			panelProgStat = new JPanel();
			BoxLayout bl = new BoxLayout(panelProgStat, BoxLayout.Y_AXIS);
			panelProgStat.setLayout(bl);
			panelProgStat.add(getStatusPanel());
		}
		return panelProgStat;
	}
	
	private JPanel getStatusPanel() {
		if(panelStatus == null) {
			panelStatus = new JPanel();
			panelStatus.setLayout(new BorderLayout());
			// The cast holds because getStatusBar returns the Status it stores in the same field.
			status = (Status)getStatusBar();
			statusMemory = getStatusMemoryBar();

			FontMetrics fm = panelStatus.getFontMetrics(panelStatus.getFont());
			
			// Sizes follow the font: the row is the font height plus 6, and the memory label is
			// the width of a sample reading plus 20. Example: a 15-pixel font gives a 21-pixel
			// row. The 1024 preferred width is only nominal, since the south slot of a
			// BorderLayout stretches the panel to the window width.
			int height = fm.getHeight() + 6;
			int widthStatusMemory = fm.stringWidth("Memory 000.00 MB") + 20;
			
			panelStatus.setPreferredSize(new Dimension(1024, height));
			statusMemory.setPreferredSize(new Dimension(widthStatusMemory, height));

			panelStatus.add(status, BorderLayout.CENTER);
			panelStatus.add(statusMemory, BorderLayout.EAST);
		}
		return panelStatus;
	}
	
	/**
	 * All six tab components are created even if hidden, so the View menu only inserts and removes
	 * them later. The tabs are shown in reverse of their display order, and each show method
	 * places its tab after the nearest earlier tab present. As a result they always end up as
	 * Size, File Types, Top Files, Duplicate Files, Distribution, Owner.
	 */
	private JTabbedPane getChartTabPane() {
		if (chartTabPane == null) {
			chartTabPane = new JTabbedPane();
			tabSize = new TabSize();
			tabType = new TabType();
			tabTop = new TabTop();
			tabDistribution = new TabDistribution();
			tabDuplicates = new TabDuplicates();
			tabOwner = new TabOwner();

			Config cfg = App.get().getConfig();
			
			// Owner tab
			boolean f = cfg.getNodeBooleanContent(true, "UI", "Menu", "View", "Owner");
			// Every tab setting defaults to true, so a fresh config shows all six tabs. The check
			// item is set to mirror the stored choice before the tab is inserted.
			menuViewOwner.setState(f);
			if(f) {
				showOwnerTab(true);
			}
			
			// Distribution tab
			f = cfg.getNodeBooleanContent(true, "UI", "Menu", "View", "Distribution");
			menuViewDistribution.setState(f);
			if(f) {
				showDistributionTab(true);
			}

			// Duplicate tab
			f = cfg.getNodeBooleanContent(true, "UI", "Menu", "View", "Duplicates");
			menuViewDuplicates.setState(f);
			if(f) {
				showDuplicatesTab(true);
			}

			// File Type tab
			f = cfg.getNodeBooleanContent(true, "UI", "Menu", "View", "Type");
			menuViewType.setState(f);
			if(f) {
				showTypeTab(true);
			}

		    // Top File tab
			f = cfg.getNodeBooleanContent(true, "UI", "Menu", "View", "Top");
			menuViewTop.setState(f);
			// With all six on, the pane holds File Types, Duplicate Files, Distribution and Owner
			// at this point. Top Files finds File Types at 0 and goes to 1, and Size then goes to
			// 0, giving the final order. Each show call selects its own tab, so Size ends selected
			// whenever it is shown.
			if(f) {
				showTopTab(true);
			}

			// Size tab
			f = cfg.getNodeBooleanContent(true, "UI", "Menu", "View", "Size");
			menuViewSize.setState(f);
			if(f) {
				showSizeTab(f);
				chartTabPane.setSelectedComponent(tabSize);
			}
		}
		return chartTabPane;
	}

	/**
	 * Built once. The Explorer and Scanned trees share a tabbed pane in the center, and the Local
	 * Drives list sits below it, sized from its own preferred size.
	 */
	private JPanel getLeftPane() {
        if (leftPane == null) {
        	leftPane = new JPanel();
    		leftPane.setLayout(new BorderLayout());

    		// tab to hold File Explorer tree and Scanned directories tree
    		JTabbedPane tabTreePane = new JTabbedPane();
    		tabTreePane.setBorder(BorderFactory.createEtchedBorder());
    		JScrollPane treePane = new JScrollPane(tree);
    		treePane.setAutoscrolls(true);
    		treePane.setBorder(BorderFactory.createEtchedBorder());

    		// scroll pane to hold scanned directories tree
    		JScrollPane scanPane = new JScrollPane(Scan.get());
    		// Scan.get() supplies the tree of scanned directories, which is shown in the second
    		// tab.
    		scanPane.setAutoscrolls(true);
    		scanPane.setBorder(BorderFactory.createEtchedBorder());
    		
    		// add File Explorer and Scanned Explorer tabs
    		tabTreePane.addTab("Explorer", treePane);
    		tabTreePane.addTab("Scanned", scanPane);
    		
    		// setup left side panes
    		JTabbedPane tabLocalDiskPane = new JTabbedPane();
    		tabLocalDiskPane.setBorder(BorderFactory.createEtchedBorder());
        	LocalDrives ld = new LocalDrives();
        	JScrollPane ldScroll = new JScrollPane(ld);
        	tabLocalDiskPane.addTab("Local Drives", ldScroll);

        	// The local-drives tab is sized from the list's preferred size plus fixed margins, and
        	// that width also sets the whole left pane's preferred and minimum width. Example: a
        	// list preferring 200 by 120 gives a 234 by 186 tab, a left pane preferring 234 by
        	// 768, and a minimum of 234 by 324.
        	int x = (int)ld.getPreferredSize().getWidth() + 34;
        	int y = ld.getPreferredSize().height + 66;
        	tabLocalDiskPane.setPreferredSize(new Dimension(x, y));
        	
        	leftPane.add(tabTreePane, BorderLayout.CENTER);
    	    leftPane.add(tabLocalDiskPane, BorderLayout.SOUTH);
    	    leftPane.setPreferredSize(new Dimension(x, 768));
    	    leftPane.setMinimumSize(new Dimension(x, 324));
        }
        return leftPane;
	}

	private JSplitPane getSplitPane() {
        if (splitPane == null) {
	        // One-touch expandable, with the left pane on the left and the chart tabs on the
	        // right. The split pane respects the left pane's minimum width when the divider is
	        // dragged.
	        splitPane = new JSplitPane();
	        splitPane.setBorder(BorderFactory.createEtchedBorder());
	        splitPane.setOneTouchExpandable(true);
	        splitPane.setLeftComponent(getLeftPane());
	        splitPane.setRightComponent(getChartTabPane());
		}
		return splitPane;
	}
	
	// status Bar
	private JLabel getStatusBar() {
		// Created once, with a lowered bevel and a starting hint. The field is public, so the text
		// can be set from outside this class.
		if(status == null) {
			status = new Status();
			status.setBorder(BorderFactory.createLoweredBevelBorder());
			status.setText("Click on a drive, folder, or node in the tree view to analyze disk space for that item.");
		}
		return status;
	}

	private JLabel getStatusMemoryBar() {
		// Created once. A right-click on the label opens the memory popup through
		// StatusMemoryListener, and a MemoryTimer is constructed alongside. The label starts
		// empty.
		if(statusMemory == null) {
			statusMemory = new JLabel();
			statusMemory.setBorder(BorderFactory.createLoweredBevelBorder());
			StatusMemoryListener statusMemoryListener = new StatusMemoryListener();
			statusMemory.addMouseListener(statusMemoryListener);
			memoryTimer = new MemoryTimer();
		}
		return statusMemory;
	}
	
	public void displayMemory(String s) {
		// The update is dropped unless Options/General/DisplayMemoryUsage is true, which defaults
		// to false, so with the option off the label stays empty. statusMemory must already exist,
		// which holds only after the status panel has been built.
		if(App.get().getConfig().getNodeBooleanContent(false, "Options", "General", "DisplayMemoryUsage")) {
			statusMemory.setText(s);
		}
	}
	
	class StatusMemoryListener extends MouseInputAdapter {
		/**
		 * Only a right click opens the popup. The event's x and y are relative to the memory
		 * label, and menuMemory uses them as the popup's anchor.
		 */
		public void mouseClicked(MouseEvent e) {
			if(SwingUtilities.isRightMouseButton(e)) {
				menuMemory(e.getX(), e.getY());
			}
		}
	}
	
	private void menuMemory(int x, int y) {
		// A new popup is built on every right click. The action listener is attached after show,
		// which still comes before any selection because the item's click is handled later on the
		// event thread. Choosing the item shows Memory.get().getUsed(1000) formatted by
		// App.FormatSize, but only if displayMemory's option is on.
		JPopupMenu menu = new JPopupMenu();

		JMenuItem menuRunGC = new JMenuItem("Run Garbage Collector");
		menu.add(menuRunGC);
		menu.show(statusMemory, x, y);
		
		menuRunGC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayMemory(" Memory: " + App.FormatSize(Memory.get().getUsed(1000)));
			}
		});
	}
		
	private JToolBar getToolBar() {
		// Built once. Each button gets normal and rollover icons, some a disabled icon, a fixed 30
		// by 30 size, and no focus, so clicking one leaves keyboard focus where it was. Several
		// handlers defer to shared methods such as refresh, ScheduledTaskAction and the Tools
		// action methods, so the toolbar and the menus act the same.
		if(toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			btnOpen = new JButton();
			btnSave = new JButton();
			btnSaveAs = new JButton();
			btnBack = new JButton();
			btnForward = new JButton();
			btnUpOneLevel = new JButton();
			btnHome = new JButton();
			btnRefresh = new JButton();
			btnStop = new JButton();
			btnPrint = new JButton();

			btnScheduledTask = new JButton();
			btnDiskMonitor = new JButton();
			btnCleanupWizard = new JButton();
			btnFilter = new JButton();
			btnSearch = new JToggleButton();
			btnOptions = new JButton();
			btnHelp = new JButton();

			labelFilter = new JLabel("  Filter: ");
			labelFilterIcon = new JLabel();
			comboFilter = new JComboBox();

			// Icons load from the images folder next to this class through the class loader. Names
			// ending in h are passed to setRolloverIcon and names ending in d to setDisabledIcon
			// below.
			ImageIcon iconOpen = new ImageIcon(Frame.class.getResource("images/Open24.png"));
			ImageIcon iconOpenHot = new ImageIcon(Frame.class.getResource("images/Open24h.png"));
			ImageIcon iconOpenDisabled = new ImageIcon(Frame.class.getResource("images/Open24d.png"));
			ImageIcon iconSave = new ImageIcon(Frame.class.getResource("images/Save24.png"));
			ImageIcon iconSaveHot = new ImageIcon(Frame.class.getResource("images/Save24h.png"));
			ImageIcon iconSaveDisabled = new ImageIcon(Frame.class.getResource("images/Save24d.png"));
			ImageIcon iconSaveAs = new ImageIcon(Frame.class.getResource("images/SaveAs24.png"));
			ImageIcon iconSaveAsHot = new ImageIcon(Frame.class.getResource("images/SaveAs24h.png"));
			ImageIcon iconSaveAsDisabled = new ImageIcon(Frame.class.getResource("images/SaveAs24d.png"));
			ImageIcon iconBack = new ImageIcon(Frame.class.getResource("images/Back24.png"));
			ImageIcon iconBackDisabled = new ImageIcon(Frame.class.getResource("images/Back24d.png"));
			ImageIcon iconBackHot = new ImageIcon(Frame.class.getResource("images/Back24h.png"));
			ImageIcon iconForward = new ImageIcon(Frame.class.getResource("images/Forward24.png"));
			ImageIcon iconForwardDisabled = new ImageIcon(Frame.class.getResource("images/Forward24d.png"));
			ImageIcon iconForwardHot = new ImageIcon(Frame.class.getResource("images/Forward24h.png"));
			ImageIcon iconUpOneLevel = new ImageIcon(Frame.class.getResource("images/Up24.png"));
			ImageIcon iconUpOneLevelHot = new ImageIcon(Frame.class.getResource("images/Up24h.png"));
			ImageIcon iconHome = new ImageIcon(Frame.class.getResource("images/Home24.png"));
			ImageIcon iconHomeHot = new ImageIcon(Frame.class.getResource("images/Home24h.png"));
			ImageIcon iconRefresh = new ImageIcon(Frame.class.getResource("images/Refresh24.png"));
			ImageIcon iconRefreshDisabled = new ImageIcon(Frame.class.getResource("images/Refresh24d.png"));
			ImageIcon iconRefreshHot = new ImageIcon(Frame.class.getResource("images/Refresh24h.png"));
			ImageIcon iconStop = new ImageIcon(Frame.class.getResource("images/Stop24.png"));
			ImageIcon iconStopDisabled = new ImageIcon(Frame.class.getResource("images/Stop24d.png"));
			ImageIcon iconStopHot = new ImageIcon(Frame.class.getResource("images/Stop24h.png"));
			ImageIcon iconPrint = new ImageIcon(Frame.class.getResource("images/Print24.png"));
			ImageIcon iconPrintHot = new ImageIcon(Frame.class.getResource("images/Print24h.png"));
			ImageIcon iconScheduledTask = new ImageIcon(Frame.class.getResource("images/Schedule24.png"));
			ImageIcon iconScheduledTaskHot = new ImageIcon(Frame.class.getResource("images/Schedule24h.png"));
			ImageIcon iconDiskMonitor = new ImageIcon(Frame.class.getResource("images/camera-video24.png"));
			ImageIcon iconDiskMonitorHot = new ImageIcon(Frame.class.getResource("images/camera-video24h.png"));
			ImageIcon iconCleanupWizard = new ImageIcon(Frame.class.getResource("images/Wizard24.png"));
			ImageIcon iconCleanupWizardHot = new ImageIcon(Frame.class.getResource("images/Wizard24h.png"));
			ImageIcon iconFilter = new ImageIcon(Frame.class.getResource("images/Filter24.png"));
			ImageIcon iconFilterCfg = new ImageIcon(Frame.class.getResource("images/FilterCfg24.png"));
			ImageIcon iconFilterCfgHot = new ImageIcon(Frame.class.getResource("images/FilterCfg24h.png"));
			ImageIcon iconOptions = new ImageIcon(Frame.class.getResource("images/Options24.png"));
			ImageIcon iconOptionsHot = new ImageIcon(Frame.class.getResource("images/Options24h.png"));
			ImageIcon iconSearch = new ImageIcon(Frame.class.getResource("images/Search24.png"));
			ImageIcon iconSearchHot = new ImageIcon(Frame.class.getResource("images/Search24h.png"));
			ImageIcon iconSearchDisabled = new ImageIcon(Frame.class.getResource("images/Search24d.png"));
			ImageIcon iconHelp = new ImageIcon(Frame.class.getResource("images/Help24.png"));
			ImageIcon iconHelpHot = new ImageIcon(Frame.class.getResource("images/Help24h.png"));

			labelFilterIcon.setIcon(iconFilter);
			
			// Created before the tree selection listener below and before init's hierarchy
			// listener, both of which use it.
			backForward = new BackForward(this);

			// open button
			btnOpen.setIcon(iconOpen);
			btnOpen.setDisabledIcon(iconOpenDisabled);
			btnOpen.setRolloverIcon(iconOpenHot);
			btnOpen.setFocusable(false);
			btnOpen.setEnabled(true);
			btnOpen.setMaximumSize(new Dimension(30, 30));
			btnOpen.setMinimumSize(new Dimension(30, 30));
			btnOpen.setPreferredSize(new Dimension(30, 30));
			btnOpen.setToolTipText("Open");
			btnOpen.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Open, save, save as, print and search share this gate. In an applet, or when
					// App.isHomeFeatureEnabled() is false, a message naming App.productName() is
					// shown and nothing else happens.
					if(App.isApplet() || !App.isHomeFeatureEnabled()) {
						JOptionPane.showMessageDialog(Frame.get().getContainer(), "Saving and opening DiskFerret scan files is not available in " + App.productName() + ".\nTry the full version of DiskFerret if you need to save and reload scan files.");
					}
					else {
						new FileOpen();
					}
				}
			});

			// save button
			btnSave.setIcon(iconSave);
			btnSave.setDisabledIcon(iconSaveDisabled);
			btnSave.setRolloverIcon(iconSaveHot);
			btnSave.setFocusable(false);
			btnSave.setEnabled(true);
			btnSave.setMaximumSize(new Dimension(30, 30));
			btnSave.setMinimumSize(new Dimension(30, 30));
			btnSave.setPreferredSize(new Dimension(30, 30));
			btnSave.setToolTipText("Save");
			btnSave.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(App.isApplet() || !App.isHomeFeatureEnabled()) {
						JOptionPane.showMessageDialog(Frame.get().getContainer(), "Saving and opening DiskFerret scan files is not available in " + App.productName() + ".\nTry the full version of DiskFerret if you need to save and reload scan files.");
					}
					else {
						// FileSave(false) serves Save and FileSave(true) serves Save As, in both
						// the toolbar and the File menu.
						new FileSave(false);
					}
				}
			});

			// save as button
			btnSaveAs.setIcon(iconSaveAs);
			btnSaveAs.setDisabledIcon(iconSaveAsDisabled);
			btnSaveAs.setRolloverIcon(iconSaveAsHot);
			btnSaveAs.setFocusable(false);
			btnSaveAs.setEnabled(true);
			btnSaveAs.setMaximumSize(new Dimension(30, 30));
			btnSaveAs.setMinimumSize(new Dimension(30, 30));
			btnSaveAs.setPreferredSize(new Dimension(30, 30));
			btnSaveAs.setToolTipText("Save As");
			btnSaveAs.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(App.isApplet() || !App.isHomeFeatureEnabled()) {
						JOptionPane.showMessageDialog(Frame.get().getContainer(), "Saving and opening DiskFerret scan files is not available in " + App.productName() + ".\nTry the full version of DiskFerret if you need to save and reload scan files.");
					}
					else {
						new FileSave(true);
					}
				}
			});
			
			// back button
			btnBack.setIcon(iconBack);
			btnBack.setDisabledIcon(iconBackDisabled);
			btnBack.setRolloverIcon(iconBackHot);
			btnBack.setFocusable(false);
			btnBack.setEnabled(false);
			btnBack.setMaximumSize(new Dimension(30, 30));
			btnBack.setMinimumSize(new Dimension(30, 30));
			btnBack.setPreferredSize(new Dimension(30, 30));
			btnBack.setToolTipText("Back");
			btnBack.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					BackForward.back();
				}
			});

			// forward button
			btnForward.setIcon(iconForward);
			btnForward.setDisabledIcon(iconForwardDisabled);
			btnForward.setRolloverIcon(iconForwardHot);
			btnForward.setFocusable(false);
			btnForward.setEnabled(false);
			btnForward.setMaximumSize(new Dimension(30, 30));
			btnForward.setMinimumSize(new Dimension(30, 30));
			btnForward.setPreferredSize(new Dimension(30, 30));
			btnForward.setToolTipText("Forward");
			btnForward.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					BackForward.forward();
				}
			});
			
			// Records every selection change, including programmatic ones such as
			// setSelectionRow(0) from Home and Stop. getSelectionPath returns null when the
			// selection is cleared, and that null is passed on unchanged.
			tree.addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					backForward.add(tree.getSelectionPath());
				}
			});

			// home button
			btnHome.setIcon(iconHome);
			btnHome.setRolloverIcon(iconHomeHot);
			btnHome.setFocusable(false);
			btnHome.setEnabled(true);
			btnHome.setMaximumSize(new Dimension(30, 30));
			btnHome.setMinimumSize(new Dimension(30, 30));
			btnHome.setPreferredSize(new Dimension(30, 30));
			btnHome.setToolTipText("Home");
			btnHome.addActionListener(new ActionListener() {
				// With no selection this does nothing. Otherwise it selects row 0 first, then
				// walks up from the old selection collapsing each path until it reaches row 0's
				// path, so the old path must lie under it. Example: with the old selection at
				// root/C:/Users/a, it collapses root/C:/Users/a, root/C:/Users and root/C:, then
				// stops at root. Unlike Home in the Go To menu, it does not rebuild the node.
				public void actionPerformed(ActionEvent e) {
					TreePath tp = tree.getSelectionPath();
					if(tp == null) {
						return;
					}
					tree.setSelectionRow(0);
					for (; !tp.equals(tree.getPathForRow(0)); tp = tp.getParentPath()) {
					    tree.collapsePath(tp);
					}
				}
			});

			// refresh button
			btnRefresh.setIcon(iconRefresh);
			btnRefresh.setDisabledIcon(iconRefreshDisabled);
			btnRefresh.setRolloverIcon(iconRefreshHot);
			btnRefresh.setFocusable(false);
			btnRefresh.addActionListener(new ActionListener() {
				// Shared with View > Refresh; see refresh for the order of its steps.
				public void actionPerformed(ActionEvent e) {
					refresh();
				}
			});

			// stop button
			btnStop.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The event's source here is this anonymous listener, not the Frame as it is
					// in refresh. setSelected on the search toggle fires no ActionEvent, so the
					// toggle's own off branch does not run and the search filter is cleared
					// directly. Selecting row 0 is then recorded by the selection listener.
					fireEvent(new StopEvent(this));
					btnSearch.setSelected(false);
					App.get().setSearchFilter(null);
					tree.setSelectionRow(0);
				}
			});

			// help button
			btnHelp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// rundll32 with url.dll,FileProtocolHandler hands the target to its
						// Windows file association. In an applet, or when
						// Options/General/HelpDefault/UseWebHelp is true (default false), web help
						// opens. Otherwise a help file named by a relative path is opened, so it
						// is looked up from the working directory. Failures are only printed.
						if(App.isApplet() || App.get().getConfig().getNodeBooleanContent(false, "Options", "General", "HelpDefault", "UseWebHelp")) {
							Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler http://vendor.example/help/TOC.htm");
						}
						else {
							Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + "DiskFerret.chm");
						}
					}
					catch(IOException exc) {
						exc.printStackTrace();
					}
				}
			});

			// refresh button
			btnRefresh.setMaximumSize(new Dimension(30, 30));
			btnRefresh.setMinimumSize(new Dimension(30, 30));
			btnRefresh.setPreferredSize(new Dimension(30, 30));
			btnRefresh.setToolTipText("Refresh");
			
			// stop button
			btnStop.setIcon(iconStop);
			btnStop.setDisabledIcon(iconStopDisabled);
			btnStop.setRolloverIcon(iconStopHot);
			btnStop.setFocusable(false);
			btnStop.setEnabled(false);
			btnStop.setMaximumSize(new Dimension(30, 30));
			btnStop.setMinimumSize(new Dimension(30, 30));
			btnStop.setPreferredSize(new Dimension(30, 30));
			btnStop.setToolTipText("Stop");
			
			// help button
			btnHelp.setIcon(iconHelp);
			btnHelp.setRolloverIcon(iconHelpHot);
			btnHelp.setFocusable(false);
			btnHelp.setMaximumSize(new Dimension(30, 30));
			btnHelp.setMinimumSize(new Dimension(30, 30));
			btnHelp.setPreferredSize(new Dimension(30, 30));
			btnHelp.setToolTipText("DiskFerret Help");
			
			// print button
			btnPrint.setIcon(iconPrint);
			btnPrint.setRolloverIcon(iconPrintHot);
			btnPrint.setFocusable(false);
			btnPrint.setMaximumSize(new Dimension(30, 30));
			btnPrint.setMinimumSize(new Dimension(30, 30));
			btnPrint.setPreferredSize(new Dimension(30, 30));
			btnPrint.setToolTipText("Print current information panel");
			btnPrint.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(App.isApplet() || !App.isHomeFeatureEnabled()) {
						JOptionPane.showMessageDialog(Frame.get().getContainer(), "Printing is not available in " + App.productName() + ".\nTry the full version of DiskFerret if you need to print.");
					}
					else {
						// Every tab placed in chartTabPane must implement AppPrintable, since the
						// selected tab is cast to it, and a tab must be selected. Frame.this
						// reaches the Frame from inside the anonymous listener.
						AppPrintable component = (AppPrintable)Frame.this.chartTabPane.getSelectedComponent();
						component.printComponent();			
					}
				}
			});
			
			// scheduledtask button
			btnScheduledTask.setIcon(iconScheduledTask);
			btnScheduledTask.setRolloverIcon(iconScheduledTaskHot);
			btnScheduledTask.setFocusable(false);
			btnScheduledTask.setMaximumSize(new Dimension(30, 30));
			btnScheduledTask.setMinimumSize(new Dimension(30, 30));
			btnScheduledTask.setPreferredSize(new Dimension(30, 30));
			btnScheduledTask.setToolTipText("Schedule task and view previously run scheduled tasks");
			btnScheduledTask.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ScheduledTaskAction();
				}
			});

			// drive monitor button
			btnDiskMonitor.setIcon(iconDiskMonitor);
			btnDiskMonitor.setRolloverIcon(iconDiskMonitorHot);
			btnDiskMonitor.setFocusable(false);
			btnDiskMonitor.setMaximumSize(new Dimension(30, 30));
			btnDiskMonitor.setMinimumSize(new Dimension(30, 30));
			btnDiskMonitor.setPreferredSize(new Dimension(30, 30));
			btnDiskMonitor.setToolTipText("Configure disk monitors and alerts");
			btnDiskMonitor.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					driveMonitorActionPerformed(e);
				}
			});

			// cleanup wizard button
			btnCleanupWizard.setIcon(iconCleanupWizard);
			btnCleanupWizard.setRolloverIcon(iconCleanupWizardHot);
			btnCleanupWizard.setFocusable(false);
			btnCleanupWizard.setMaximumSize(new Dimension(30, 30));
			btnCleanupWizard.setMinimumSize(new Dimension(30, 30));
			btnCleanupWizard.setPreferredSize(new Dimension(30, 30));
			btnCleanupWizard.setToolTipText("Run system cleanup wizard");
			btnCleanupWizard.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cleanupWizardActionPerformed(e);
				}
			});

			// filter button
			btnFilter.setIcon(iconFilterCfg);
			btnFilter.setRolloverIcon(iconFilterCfgHot);
			btnFilter.setFocusable(false);
			btnFilter.setMaximumSize(new Dimension(30, 30));
			btnFilter.setMinimumSize(new Dimension(30, 30));
			btnFilter.setPreferredSize(new Dimension(30, 30));
			btnFilter.setToolTipText("Create and manage file filters");
			btnFilter.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					menuToolsFilterActionPerformed(e);
				}
			});

			// options button
			btnOptions.setIcon(iconOptions);
			btnOptions.setRolloverIcon(iconOptionsHot);
			btnOptions.setFocusable(false);
			btnOptions.setMaximumSize(new Dimension(30, 30));
			btnOptions.setMinimumSize(new Dimension(30, 30));
			btnOptions.setPreferredSize(new Dimension(30, 30));
			btnOptions.setToolTipText("Application options and preferences");
			btnOptions.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					menuToolsOptionsActionPerformed(e);
				}
			});

			comboFilter.setPreferredSize(new Dimension(150, 22));
			comboFilter.setMaximumSize(new Dimension(175, 22));
	    	comboFilter.setMinimumSize(new Dimension(100, 22));
			// Up to 40 filters show in the open list without scrolling.
			comboFilter.setMaximumRowCount(40);
			
			FilterListRenderer filterListRenderer = new FilterListRenderer();
			comboFilter.setRenderer(filterListRenderer);
			// The model is built from the current config, and setComboFilterModel can replace it
			// later with one built from a changed config.
			setComboFilterModel(app.getConfig());
			comboFilter.setToolTipText("Select a filter to limit files to include");
			comboFilter.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Maps the selected config Node to a Filter, which may be null. Owner filters
					// are refused in an applet or when pro features are off: a message is shown
					// and index 0 is selected, which fires this listener again for that first
					// item.
					Filter selectedFilter = app.getFilter((Node)comboFilter.getSelectedItem());
					if((App.isApplet() || !App.isProFeatureEnabled()) && selectedFilter != null && selectedFilter.isOwnerFilter()) {
						JOptionPane.showMessageDialog(Frame.this.getContainer(), "Filters that include Ownership rules are not allowed in DiskFerret Lite.\nTry the full version of DiskFerret if you need to analyze file ownership.");
						comboFilter.setSelectedIndex(0);
					}
					else {
						// The new filter is applied to the App before anything else. With no
						// selection, or with the root selected, only the filter changes; otherwise
						// the selected node is rebuilt with true as the second argument.
						app.setFilter(selectedFilter);
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
						if(node == null) return;
						if(node.isRoot()) return;
						TreeInfo ti = (TreeInfo)node.getUserObject();
						// remove any search filter stats first
						ti.removeDirInfo(app.getSearchFilter());
						new TreeBuilder().build(node, true);
					}
				}
			});
			
			// search button
			btnSearch.setIcon(iconSearch);
			btnSearch.setRolloverIcon(iconSearchHot);
			btnSearch.setDisabledIcon(iconSearchDisabled);
			btnSearch.setFocusable(false);
			btnSearch.setMaximumSize(new Dimension(30, 30));
			btnSearch.setMinimumSize(new Dimension(30, 30));
			btnSearch.setPreferredSize(new Dimension(30, 30));
			btnSearch.setToolTipText("Search for files");
			btnSearch.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The toggle state has already flipped when this runs. When search is gated,
					// doClick flips it back, which re-enters this listener in the off branch and
					// restores the texts and the combo. Otherwise the tooltip and menu wording
					// switch to a turn-off prompt, the filter combo is disabled, and the modal
					// SearchDialog blocks until it is closed.
					if(btnSearch.getModel().isSelected()) {
						if(App.isApplet() || !App.isHomeFeatureEnabled()) {
							JOptionPane.showMessageDialog(Frame.get().getContainer(), "Search is not available in " + App.productName() + ".\nTry the full version of DiskFerret if you need powerful search capabilities.");
							btnSearch.doClick();
						}
						else {
							btnSearch.setToolTipText("Click to turn off search results");
							menuSearch.setToolTipText("Click to turn off search results");
							menuSearch.setText("Turn Search Off");
							menuSearch.setMnemonic(KeyEvent.VK_S);
							comboFilter.setEnabled(false);
							SearchDialog dlg = new SearchDialog();
							dlg.setModal(true);
							dlg.setLocationRelativeTo(Frame.get().getContainer());
							dlg.setVisible(true);
						}
					}
					else {
						// Turning search off restores the original wording and re-enables the
						// filter combo, whether or not a search filter was set.
						btnSearch.setToolTipText("Search for files");
						menuSearch.setToolTipText("Search for files");
						menuSearch.setText("Search");
						menuSearch.setMnemonic(KeyEvent.VK_S);
						comboFilter.setEnabled(true);
						if(App.get().getSearchFilter() != null) {
							// clear the search filter and rebuild the selected node
							DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
							// With no selection or the root selected, only the search filter is
							// cleared and nothing is rebuilt.
							if(node == null || node.isRoot()) {
								app.setSearchFilter(null);
								return;
							}
							TreeInfo ti = (TreeInfo)node.getUserObject();
							// remove any search filter stats first
							ti.removeDirInfo(app.getSearchFilter());
							// Cleared only after removeDirInfo has used it and before build runs,
							// so the filter is already gone when the rebuild starts.
							app.setSearchFilter(null);
							new TreeBuilder().build(node, true);
						}
					}
				}
			});

			// Adds listeners to the static lists of the four builder classes, once per toolbar
			// build. Each start event increments buildsActive_ and each completion decrements it.
			builderListeners();

			toolBar.setBorder(null);
			toolBar.setActionMap(null);
			btnUpOneLevel.setIcon(iconUpOneLevel);
			btnUpOneLevel.setRolloverIcon(iconUpOneLevelHot);
			btnUpOneLevel.setFocusable(false);
			btnUpOneLevel.setMinimumSize(new Dimension(30, 30));
			btnUpOneLevel.setMaximumSize(new Dimension(30, 30));
			btnUpOneLevel.setPreferredSize(new Dimension(30, 30));
			btnUpOneLevel.setToolTipText("Up One Level");
			btnUpOneLevel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tree.upOneLevel();
				}
			});
			// The toolbar is laid out as file actions, navigation, stop and refresh, tools, the
			// filter label and combo, search, then help, with separators between the groups.
			toolBar.add(btnOpen);
			toolBar.add(btnSave);
			toolBar.add(btnSaveAs);
			toolBar.add(btnPrint);
			toolBar.addSeparator();
			toolBar.add(btnBack);
			toolBar.add(btnForward);
			toolBar.add(btnUpOneLevel, null);
			toolBar.add(btnHome);
			toolBar.addSeparator();
			toolBar.add(btnStop);
			toolBar.add(btnRefresh, null);
			toolBar.addSeparator();
			toolBar.add(btnScheduledTask);
			toolBar.add(btnDiskMonitor);
			toolBar.add(btnCleanupWizard);
			toolBar.add(btnFilter);
			toolBar.add(btnOptions);
			toolBar.addSeparator();
			toolBar.add(labelFilter);
			toolBar.add(labelFilterIcon);
			toolBar.add(comboFilter);
			toolBar.addSeparator();
			toolBar.add(btnSearch);
			toolBar.addSeparator();
			toolBar.add(btnHelp);
		}
		return toolBar;
	}

	/**
	 * Order matters: StopEvent goes out first, then the search filter is cleared and the toggle
	 * unselected, and only then RefreshEvent, so refresh listeners see no search filter.
	 * setSelected fires no ActionEvent, so the toggle's own off branch, which would rebuild the
	 * selected node, is skipped.
	 */
	private void refresh() {
		fireEvent(new StopEvent(this));
		App.get().setSearchFilter(null);
		btnSearch.setSelected(false);
		fireEvent(new RefreshEvent(this));
	}
	
	/**
	 * Count of builds started but not yet completed across the tree, cleaner, duplicate and owner
	 * builders. Each start event must be matched by one completion event. Example: a tree build
	 * and a duplicate build start, giving 2; when the first completes it drops to 1 and the combo
	 * and Stop stay as they were; at 0 both change.
	 */
	int buildsActive_ = 0;
	private void builderListeners() {
		TreeBuilder.addEventListener(new TreeBuilder.BuildEventListener() {
			public void eventOccurred(TreeBuilder.BuildEvent evt) {
				buildStartActions();
			}	
		});
		TreeBuilder.addEventListener(new TreeBuilder.CompleteEventListener() {
			public void eventOccurred(TreeBuilder.CompleteEvent evt) {
				buildCompleteActions();
			}	
		});

		// A cleaner build also locks out search, the cleanup wizard and the tree until its
		// completion event, which re-enables all of them.
		CleanerBuilder.addEventListener(new CleanerBuilder.BuildEventListener() {
			public void eventOccurred(CleanerBuilder.BuildEvent evt) {
				buildStartActions();
				btnSearch.setEnabled(false);
				menuSearch.setEnabled(false);
				btnCleanupWizard.setEnabled(false);
				menuCleanupWizard.setEnabled(false);
				Tree.get().setEnabled(false);
			}	
		});
		CleanerBuilder.addEventListener(new CleanerBuilder.CompleteEventListener() {
			public void eventOccurred(CleanerBuilder.CompleteEvent evt) {
				buildCompleteActions();
				btnSearch.setEnabled(true);
				menuSearch.setEnabled(true);
				btnCleanupWizard.setEnabled(true);
				menuCleanupWizard.setEnabled(true);
				Tree.get().setEnabled(true);
			}	
		});

		DuplicateBuilder.addEventListener(new DuplicateBuilder.BuildEventListener() {
			public void eventOccurred(DuplicateBuilder.BuildEvent evt) {
				buildStartActions();
			}	
		});
		DuplicateBuilder.addEventListener(new DuplicateBuilder.CompleteEventListener() {
			public void eventOccurred(DuplicateBuilder.CompleteEvent evt) {
				buildCompleteActions();
			}	
		});

		OwnerBuilder.addEventListener(new OwnerBuilder.BuildEventListener() {
			public void eventOccurred(OwnerBuilder.BuildEvent evt) {
				buildStartActions();
			}	
		});
		OwnerBuilder.addEventListener(new OwnerBuilder.CompleteEventListener() {
			public void eventOccurred(OwnerBuilder.CompleteEvent evt) {
				buildCompleteActions();
			}	
		});
	}
	
	/**
	 * Runs on each build start from any of the four builders. The combo is disabled at once. Stop
	 * is enabled only when no tree info is selected or the selected tree is not complete, so a
	 * build over a finished tree leaves Stop as it was.
	 */
	private void buildStartActions() {
		buildsActive_++;
		comboFilter.setEnabled(false);
		TreeInfo ti = Tree.get().getSelectedTreeInfo();
		if(ti == null || !ti.isTreeComplete()) {
			btnStop.setEnabled(true);
		}
	}
	
	/**
	 * The combo comes back only when no build remains and search is off, and Stop is disabled only
	 * at zero. Example: going from 2 to 1 leaves the combo disabled and Stop enabled.
	 */
	private void buildCompleteActions() {
		buildsActive_--;
		comboFilter.setEnabled(buildsActive_ == 0 && !btnSearch.isSelected());
		if(buildsActive_ == 0) {
			btnStop.setEnabled(false);
		}
	}
	
	private JMenuBar getThisMenuBar() {
		// Built once, before the content pane. Items are created first, then given text,
		// mnemonics, icons and listeners, and finally assembled into File, Edit, View, Tools and
		// Help. In an applet, Exit and the three license items are left out.
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuFile = new JMenu();
			menuFileExit = new JMenuItem();
			menuFileOpen = new JMenuItem();
			menuFileClose = new JMenuItem();
			menuFileSave = new JMenuItem();
			menuFileSaveAs = new JMenuItem();
			menuFilePrint = new JMenuItem();
			menuFilePageSetup = new JMenuItem();
			menuEdit = new JMenu();
			menuEditDelete = new JMenuItem();
			menuEditSelectAll = new JMenuItem();
			menuEditZipAdd = new JMenuItem();
			menuEditZipMove = new JMenuItem();
			menuHelp = new JMenu();
			menuHelpContents = new JMenuItem();
			menuHelpFeedback = new JMenuItem();
			menuHelpProblemReport = new JMenuItem();
			menuHelpLicense = new JMenuItem();
			menuHelpUpgradeLicense = new JMenuItem();
			menuHelpUnLicense = new JMenuItem();
			menuHelpLog = new JMenu();
			menuHelpLogDiskFerret = new JMenuItem();
			menuHelpLogService = new JMenuItem();
			menuHelpAbout = new JMenuItem();
			menuView = new JMenu();
			menuViewSize = new JCheckBoxMenuItem();
			menuViewType = new JCheckBoxMenuItem();
			menuViewTop = new JCheckBoxMenuItem();
			menuViewDuplicates = new JCheckBoxMenuItem();
			menuViewDistribution = new JCheckBoxMenuItem();
			menuViewOwner = new JCheckBoxMenuItem();
			menuViewGoTo = new JMenu();
			menuViewGoToBack = new JMenuItem();
			menuViewGoToForward = new JMenuItem();
			menuViewGoToUp = new JMenuItem();
			menuViewGoToHome = new JMenuItem();
			menuViewRefresh = new JMenuItem();
			menuFile.setMnemonic(KeyEvent.VK_F);
			menuFile.setText("File");
			
			ImageIcon iconPageSetup = new ImageIcon(Frame.class.getResource("images/PageSetup16.gif"));
			menuFilePageSetup.setIcon(iconPageSetup);
			menuFilePageSetup.setMnemonic(KeyEvent.VK_S);
			menuFilePageSetup.setText("Page Setup...");
			menuFilePageSetup.setToolTipText("Changes paper, headers and footers, orientation, and margins for this page");
			menuFilePageSetup.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Shows the page setup dialog held by the PageSetup singleton.
					PageSetup.get().getPageSetupDialog();
				}
			});

			menuFileOpen.setMnemonic(KeyEvent.VK_O);
			menuFileOpen.setText("Open");
			ImageIcon iconOpen = new ImageIcon(Frame.class.getResource("images/Open16.png"));
			menuFileOpen.setIcon(iconOpen);
			menuFileOpen.setToolTipText("Open scan file");
			menuFileOpen.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(App.isApplet() || !App.isHomeFeatureEnabled()) {
						JOptionPane.showMessageDialog(Frame.get().getContainer(), "Saving and opening DiskFerret scan files is not available in " + App.productName() + ".\nTry the full version of DiskFerret if you need to save and reload scan files.");
					}
					else {
						new FileOpen();
					}
				}
			});

			menuFileClose.setMnemonic(KeyEvent.VK_C);
			menuFileClose.setText("Close");
			menuFileClose.setToolTipText("Close current scan file");
			menuFileClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Acts only when a scan file is loaded, as App.getFile() reports; closing then
					// just refreshes the tree.
					if(App.get().getFile() != null) {
						tree.refresh();
					}
				}
			});

			menuFileSave.setMnemonic(KeyEvent.VK_S);
			menuFileSave.setText("Save");
			ImageIcon iconSave = new ImageIcon(Frame.class.getResource("images/Save16.png"));
			menuFileSave.setIcon(iconSave);
			menuFileSave.setToolTipText("Save current scans");
			menuFileSave.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(App.isApplet() || !App.isHomeFeatureEnabled()) {
						JOptionPane.showMessageDialog(Frame.get().getContainer(), "Saving and opening DiskFerret scan files is not available in " + App.productName() + ".\nTry the full version of DiskFerret if you need to save and reload scan files.");
					}
					else {
						new FileSave(false);
					}
				}
			});

			menuFileSaveAs.setMnemonic(KeyEvent.VK_A);
			menuFileSaveAs.setText("Save As...");
			ImageIcon iconSaveAs = new ImageIcon(Frame.class.getResource("images/SaveAs16.png"));
			menuFileSaveAs.setIcon(iconSaveAs);
			menuFileSaveAs.setToolTipText("Save current scans to new file");
			menuFileSaveAs.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(App.isApplet() || !App.isHomeFeatureEnabled()) {
						JOptionPane.showMessageDialog(Frame.get().getContainer(), "Saving and opening DiskFerret scan files is not available in " + App.productName() + ".\nTry the full version of DiskFerret if you need to save and reload scan files.");
					}
					else {
						new FileSave(true);
					}
				}
			});

			menuFilePrint.setMnemonic(KeyEvent.VK_P);
			menuFilePrint.setText("Print...");
			ImageIcon iconPrint = new ImageIcon(Frame.class.getResource("images/Print16.png"));
			menuFilePrint.setIcon(iconPrint);
			menuFilePrint.setToolTipText("Print current view");
			menuFilePrint.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(App.isApplet() || !App.isHomeFeatureEnabled()) {
						JOptionPane.showMessageDialog(Frame.get().getContainer(), "Printing is not available in " + App.productName() + ".\nTry the full version of DiskFerret if you need to print.");
					}
					else {
						AppPrintable component = (AppPrintable)Frame.this.chartTabPane.getSelectedComponent();
						component.printComponent();			
					}
				}
			});
			
			menuFileExit.setMnemonic(KeyEvent.VK_X);
			menuFileExit.setText("Exit");
			menuFileExit.setToolTipText("Exit program");
			ImageIcon iconExit = new ImageIcon(Frame.class.getResource("images/Exit16.gif"));
			menuFileExit.setIcon(iconExit);
			menuFileExit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					App.get().exit();
				}
			});
			menuEdit.setMnemonic(KeyEvent.VK_E);
			menuEdit.setText("Edit");
			menuEditDelete.setMnemonic(KeyEvent.VK_D);
			menuEditDelete.setText("Delete");
			// All four Edit items start disabled, and nothing in this class enables them.
			menuEditDelete.setEnabled(false);
			menuEditDelete.setToolTipText("Delete selected folders and files");
			ImageIcon iconDelete = new ImageIcon(Frame.class.getResource("images/Delete16.gif"));
			menuEditDelete.setIcon(iconDelete);
			menuEditDelete.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Acts on the detail view on screen; a view in a hidden tab or card is not
					// showing. If none is on screen, nothing happens.
					if(DetailSize.get().isShowing()) {
						DetailSize.get().deleteSelected(e, true);
					}
					else if(DetailTop.get().isShowing()) {
						DetailTop.get().deleteSelected(e, true);
					}
					else if(DetailDuplicates.get().isShowing()) {
						DetailDuplicates.get().deleteSelected(e, true);
					}
					else if(DetailOwner.get().isShowing()) {
						DetailOwner.get().deleteSelected(e, true);
					}
				}
			});
			menuEditSelectAll.setMnemonic(KeyEvent.VK_A);
			menuEditSelectAll.setText("Select All");
			menuEditSelectAll.setEnabled(false);
			menuEditSelectAll.setToolTipText("Select all items in view");
			// Ctrl+A reaches the handler only while the item is enabled, since a disabled menu
			// item ignores its accelerator.
			menuEditSelectAll.setAccelerator(KeyStroke.getKeyStroke('A', KeyEvent.CTRL_DOWN_MASK));
			menuEditSelectAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Checks the same detail views in the same order as Delete and acts on the
					// first one showing; if none is showing, nothing happens.
					if(DetailSize.get().isShowing()) {
						DetailSize.get().selectAll();
					}
					else if(DetailTop.get().isShowing()) {
						DetailTop.get().selectAll();
					}
					else if(DetailDuplicates.get().isShowing()) {
						DetailDuplicates.get().selectAll();
					}
					else if(DetailOwner.get().isShowing()) {
						DetailOwner.get().selectAll();
					}
				}
			});
			menuEditZipAdd.setMnemonic(KeyEvent.VK_A);
			menuEditZipAdd.setText("Add to zip");
			menuEditZipAdd.setEnabled(false);
			menuEditZipAdd.setToolTipText("Add selected folders and files to zip file");
			ImageIcon iconZipAdd = new ImageIcon(Frame.class.getResource("images/ZipAdd16.gif"));
			menuEditZipAdd.setIcon(iconZipAdd);
			// Add and Move share zipSelected: false for Add to zip and true for Move to zip, sent
			// to whichever detail view is showing first.
			menuEditZipAdd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(DetailSize.get().isShowing()) {
						DetailSize.get().zipSelected(e, false);
					}
					else if(DetailTop.get().isShowing()) {
						DetailTop.get().zipSelected(e, false);
					}
					else if(DetailDuplicates.get().isShowing()) {
						DetailDuplicates.get().zipSelected(e, false);
					}
					else if(DetailOwner.get().isShowing()) {
						DetailOwner.get().zipSelected(e, false);
					}
				}
			});
			menuEditZipMove.setMnemonic(KeyEvent.VK_M);
			menuEditZipMove.setText("Move to zip");
			menuEditZipMove.setEnabled(false);
			menuEditZipMove.setToolTipText("Move selected folders and files to zip file");
			ImageIcon iconZipMove = new ImageIcon(Frame.class.getResource("images/ZipMove16.gif"));
			menuEditZipMove.setIcon(iconZipMove);
			menuEditZipMove.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(DetailSize.get().isShowing()) {
						DetailSize.get().zipSelected(e, true);
					}
					else if(DetailTop.get().isShowing()) {
						DetailTop.get().zipSelected(e, true);
					}
					else if(DetailDuplicates.get().isShowing()) {
						DetailDuplicates.get().zipSelected(e, true);
					}
					else if(DetailOwner.get().isShowing()) {
						DetailOwner.get().zipSelected(e, true);
					}
				}
			});
			menuHelp.setMnemonic(KeyEvent.VK_H);
			menuHelp.setText("Help");
			menuHelpContents.setMnemonic(KeyEvent.VK_C);
			menuHelpContents.setText("Contents...");
			menuHelpContents.setToolTipText("Help contents");
			ImageIcon iconContents = new ImageIcon(Frame.class.getResource("images/Help16.png"));
			menuHelpContents.setIcon(iconContents);
			menuHelpContents.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						if(App.isApplet() || App.get().getConfig().getNodeBooleanContent(false, "Options", "General", "HelpDefault", "UseWebHelp")) {
							Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler http://vendor.example/help/TOC.htm");
						}
						else {
							Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + "DiskFerret.chm");
						}
					}
					catch(IOException exc) {
						exc.printStackTrace();
					}
				}
			});
			menuHelpFeedback.setMnemonic(KeyEvent.VK_F);
			menuHelpFeedback.setText("Feedback and Suggestions...");
			menuHelpFeedback.setToolTipText("Give us feedback or suggestions...");
			ImageIcon iconFeedback = new ImageIcon(Frame.class.getResource("images/Suggest16.png"));
			menuHelpFeedback.setIcon(iconFeedback);
			menuHelpFeedback.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Opens a web form through the default handler and passes
						// App.get().getVersion() as a query parameter, so the form receives the
						// running version. Failures are only printed.
						Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + "http://www.vendor.example/forms/FeedbackAndSuggestions.php?version=" + App.get().getVersion());
					}
					catch(IOException exc) {
						exc.printStackTrace();
					}
				}
			});
			menuHelpProblemReport.setMnemonic(KeyEvent.VK_P);
			menuHelpProblemReport.setText("Problem Report...");
			menuHelpProblemReport.setToolTipText("Report a problem...");
			ImageIcon iconProblemReport = new ImageIcon(Frame.class.getResource("images/Bug16.png"));
			menuHelpProblemReport.setIcon(iconProblemReport);
			menuHelpProblemReport.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + "http://www.vendor.example/forms/ProblemReport.php?version=" + App.get().getVersion());
					}
					catch(IOException exc) {
						exc.printStackTrace();
					}
				}
			});
			menuHelpLog.setMnemonic(KeyEvent.VK_L);
			menuHelpLog.setText("Log File...");
			menuHelpLog.setToolTipText("Open DiskFerret log file");
			ImageIcon iconLog = new ImageIcon(Frame.class.getResource("images/Log16.png"));
			menuHelpLog.setIcon(iconLog);
			menuHelpLogDiskFerret.setMnemonic(KeyEvent.VK_D);
			menuHelpLogDiskFerret.setText("DiskFerret...");
			menuHelpLogDiskFerret.setToolTipText("Open DiskFerret log file");
			menuHelpLogDiskFerret.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// The log file is resolved under App.getSettingsDirectory() and opened
						// with the notepad command; failures are only printed.
						Runtime.getRuntime().exec("notepad " + new File(App.getSettingsDirectory(), "DiskFerret.log.0").getPath());
					}
					catch(IOException exc) {
						exc.printStackTrace();
					}
				}
			});
			menuHelpLogService.setMnemonic(KeyEvent.VK_D);
			menuHelpLogService.setText("Service...");
			menuHelpLogService.setToolTipText("Open DiskFerret Service log file");
			menuHelpLogService.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Works like the previous item, but opens the service log in the same
						// directory.
						Runtime.getRuntime().exec("notepad " + new File(App.getSettingsDirectory(), "DiskFerretService.log").getPath());
					}
					catch(IOException exc) {
						exc.printStackTrace();
					}
				}
			});

			menuHelpLicense.setMnemonic(KeyEvent.VK_L);
			menuHelpLicense.setText("Activate License...");
			menuHelpLicense.setToolTipText("Activate License...");
			ImageIcon iconLicense = new ImageIcon(Frame.class.getResource("images/LicenseKey24.png"));
			menuHelpLicense.setIcon(iconLicense);
			menuHelpLicense.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Reads the activation and license keys into 256-byte buffers through the
					// native License.INSTANCE.ReadKeys. Native.toString turns the activation
					// buffer into a String, stopping at the first zero byte, and only that key is
					// passed to the modal LicenseDialog.
					byte[] bufActivation = new byte[256];
					byte[] bufLicense = new byte[256];
					License.INSTANCE.ReadKeys(bufActivation, bufLicense);
					String activationKey = Native.toString(bufActivation);
					LicenseDialog dlg = new LicenseDialog(activationKey, false);
					dlg.setModal(true);
					dlg.setVisible(true);
				}
			});
			menuHelpUpgradeLicense.setMnemonic(KeyEvent.VK_U);
			menuHelpUpgradeLicense.setText("Upgrade License...");
			menuHelpUpgradeLicense.setToolTipText("Upgrade License...");
			menuHelpUpgradeLicense.setIcon(iconLicense);
			menuHelpUpgradeLicense.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					byte[] bufActivation = new byte[256];
					byte[] bufLicense = new byte[256];
					// Reads the keys the same way as Activate License and opens LicenseDialog with
					// the same arguments.
					License.INSTANCE.ReadKeys(bufActivation, bufLicense);
					String activationKey = Native.toString(bufActivation);
					LicenseDialog dlg = new LicenseDialog(activationKey, false);
					dlg.setModal(true);
					dlg.setVisible(true);
				}
			});

			menuHelpUnLicense.setMnemonic(KeyEvent.VK_R);
			menuHelpUnLicense.setText("Release License...");
			menuHelpUnLicense.setToolTipText("Release License...");
			ImageIcon iconUnLicense = new ImageIcon(Frame.class.getResource("images/LicenseRelease16.png"));
			menuHelpUnLicense.setIcon(iconUnLicense);
			menuHelpUnLicense.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					byte[] bufActivation = new byte[256];
					byte[] bufLicense = new byte[256];
					License.INSTANCE.ReadKeys(bufActivation, bufLicense);
					String activationKey = Native.toString(bufActivation);
					// The third argument, true, is the only difference from the activate and
					// upgrade handlers.
					LicenseDialog dlg = new LicenseDialog(activationKey, false, true);
					dlg.setModal(true);
					dlg.setVisible(true);
				}
			});

			menuHelpAbout.setMnemonic(KeyEvent.VK_A);
			menuHelpAbout.setText("About DiskFerret...");
			menuHelpAbout.setToolTipText("Information about this program");
			ImageIcon iconAbout = new ImageIcon(Frame.class.getResource("images/About16.png"));
			menuHelpAbout.setIcon(iconAbout);
			menuHelpAbout.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jMenuHelpAbout_actionPerformed(e);
				}
			});
			menuView.setMnemonic(KeyEvent.VK_V);
			menuView.setText("View");
			menuViewSize.setMnemonic(KeyEvent.VK_S);
			menuViewSize.setText("Size");
			menuViewSize.setToolTipText("Display size tab");
			ImageIcon iconViewSize = new ImageIcon(Frame.class.getResource("images/Size16.gif"));
			menuViewSize.setIcon(iconViewSize);
			menuViewSize.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A JCheckBoxMenuItem has already toggled when its action fires, so isSelected
					// gives the new state, which decides whether the tab is inserted or removed.
					showSizeTab(menuViewSize.isSelected());
				}
			});
			menuViewType.setMnemonic(KeyEvent.VK_F);
			menuViewType.setText("File Types");
			menuViewType.setToolTipText("Display file types tab");
			ImageIcon iconViewType = new ImageIcon(Frame.class.getResource("images/Type16.gif"));
			menuViewType.setIcon(iconViewType);
			// These initial states are overwritten from the config by getChartTabPane as soon as
			// the content pane is built.
			menuViewType.setState(true);
			menuViewType.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showTypeTab(menuViewType.isSelected());
				}
			});
			menuViewTop.setMnemonic(KeyEvent.VK_T);
			menuViewTop.setText("Top Files");
			menuViewTop.setToolTipText("Display top files tab");
			ImageIcon iconViewTop = new ImageIcon(Frame.class.getResource("images/Top16.gif"));
			menuViewTop.setIcon(iconViewTop);
			menuViewTop.setState(true);
			menuViewTop.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showTopTab(menuViewTop.isSelected());
				}
			});
			menuViewDuplicates.setMnemonic(KeyEvent.VK_D);
			menuViewDuplicates.setText("Duplicate Files");
			menuViewDuplicates.setToolTipText("Display duplicate files tab");
			ImageIcon iconViewDuplicate = new ImageIcon(Frame.class.getResource("images/Duplicate16.png"));
			menuViewDuplicates.setIcon(iconViewDuplicate);
			menuViewDuplicates.setState(true);
			menuViewDuplicates.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showDuplicatesTab(menuViewDuplicates.isSelected());
				}
			});
			menuViewDistribution.setMnemonic(KeyEvent.VK_I);
			menuViewDistribution.setText("Distribution");
			menuViewDistribution.setToolTipText("Display distribution tab");
			ImageIcon iconViewDistribution = new ImageIcon(Frame.class.getResource("images/Distribution16.gif"));
			menuViewDistribution.setIcon(iconViewDistribution);
			menuViewDistribution.setState(true);
			menuViewDistribution.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showDistributionTab(menuViewDistribution.isSelected());
				}
			});
			menuViewOwner.setMnemonic(KeyEvent.VK_O);
			menuViewOwner.setText("Owner");
			menuViewOwner.setToolTipText("Display owner tab");
			ImageIcon iconViewOwner = new ImageIcon(Frame.class.getResource("images/Owner16.png"));
			menuViewOwner.setIcon(iconViewOwner);
			menuViewOwner.setState(true);
			menuViewOwner.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showOwnerTab(menuViewOwner.isSelected());
				}
			});
			menuTools.setMnemonic(KeyEvent.VK_T);
			menuTools.setText("Tools");
			menuDiskMonitor.setMnemonic(KeyEvent.VK_D);
			menuDiskMonitor.setText("Disk Monitors...");
			menuDiskMonitor.setToolTipText("Configure disk monitors and alerts");
			ImageIcon iconDiskMonitor = new ImageIcon(Frame.class.getResource("images/camera-video16.png"));
			menuDiskMonitor.setIcon(iconDiskMonitor);
			menuDiskMonitor.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					driveMonitorActionPerformed(e);
				}
			});
			menuScheduledTask.setMnemonic(KeyEvent.VK_T);
			menuScheduledTask.setText("Scheduled Tasks...");
			menuScheduledTask.setToolTipText("Schedule task and view previously run scheduled tasks");
			ImageIcon iconScheduledTask = new ImageIcon(Frame.class.getResource("images/Schedule16.png"));
			menuScheduledTask.setIcon(iconScheduledTask);
			menuScheduledTask.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ScheduledTaskAction();
				}
			});
			menuServiceManager.setMnemonic(KeyEvent.VK_M);
			menuServiceManager.setText("Service Manager...");
			menuServiceManager.setToolTipText("Manage the DiskFerret service");
			ImageIcon iconServiceManager = new ImageIcon(Frame.class.getResource("images/Service16.png"));
			menuServiceManager.setIcon(iconServiceManager);
			menuServiceManager.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Service management and email setup are gated on the pro feature check rather
					// than the home one.
					if(App.isApplet() || !App.isProFeatureEnabled()) {
						JOptionPane.showMessageDialog(Frame.this.getContainer(), "Running as a service is not available in " + App.productName() + ".\nTry DiskFerret Professional if you need to schedule disk scans or monitor drives.");
					}
					else {
						ServiceManager dlg = new ServiceManager();
						dlg.setModal(true);
						dlg.setLocationRelativeTo(Frame.get().getContainer());
						dlg.setVisible(true);
					}
				}
			});
			menuEmailConfig.setMnemonic(KeyEvent.VK_E);
			menuEmailConfig.setText("Email Configuration...");
			menuEmailConfig.setToolTipText("Configure Email and SMTP...");
			ImageIcon iconEmailConfig = new ImageIcon(Frame.class.getResource("images/Email16.png"));
			menuEmailConfig.setIcon(iconEmailConfig);
			menuEmailConfig.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(App.isApplet() || !App.isProFeatureEnabled()) {
						JOptionPane.showMessageDialog(Frame.this.getContainer(), "Sending emails for scheduled tasks and disk monitors is not available in " + App.productName() + ".\nTry DiskFerret Professional if you need to schedule disk scans or monitor drives.");
					}
					else {
						EmailConfig dlg = new EmailConfig();
						dlg.setModal(true);
						dlg.setLocationRelativeTo(Frame.get().getContainer());
						dlg.setVisible(true);
					}
				}
			});

			menuCleanupWizard.setMnemonic(KeyEvent.VK_W);
			menuCleanupWizard.setText("Cleanup Wizard...");
			menuCleanupWizard.setToolTipText("Run system cleanup wizard");
			ImageIcon iconWizard = new ImageIcon(Frame.class.getResource("images/Wizard16.png"));
			menuCleanupWizard.setIcon(iconWizard);
			menuCleanupWizard.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cleanupWizardActionPerformed(e);
				}
			});

			menuSearch.setMnemonic(KeyEvent.VK_S);
			menuSearch.setText("Search...");
			menuSearch.setToolTipText("Search for files");
			ImageIcon iconSearch = new ImageIcon(Frame.class.getResource("images/Search16.png"));
			menuSearch.setIcon(iconSearch);
			menuSearch.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Routes through the toolbar toggle with doClick, so the menu flips the same
					// selected state and runs the same listener, which also changes this item's
					// text.
					btnSearch.doClick();
				}
			});

			menuToolsFilter.setMnemonic(KeyEvent.VK_F);
			menuToolsFilter.setText("Filter Configuration...");
			menuToolsFilter.setToolTipText("Create and manage file filters");
			ImageIcon iconFilter = new ImageIcon(Frame.class.getResource("images/Filter16.png"));
			menuToolsFilter.setIcon(iconFilter);
			menuToolsFilter.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					menuToolsFilterActionPerformed(e);
				}
			});

			menuToolsOptions.setMnemonic(KeyEvent.VK_O);
			menuToolsOptions.setText("Options...");
			menuToolsOptions.setToolTipText("Application options and preferences");
			ImageIcon iconOptions = new ImageIcon(Frame.class.getResource("images/Options16.png"));
			menuToolsOptions.setIcon(iconOptions);
			menuToolsOptions.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					menuToolsOptionsActionPerformed(e);
				}
			});

			menuViewRefresh.setMnemonic(KeyEvent.VK_R);
			menuViewRefresh.setText("Refresh");
			menuViewRefresh.setToolTipText("Refresh all views (aka - Start over)");
			ImageIcon iconRefresh = new ImageIcon(Frame.class.getResource("images/Refresh16.png"));
			menuViewRefresh.setIcon(iconRefresh);
			menuViewRefresh.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					refresh();
				}
			});
			menuViewGoTo.setMnemonic(KeyEvent.VK_G);
			menuViewGoTo.setText("Go To");
			menuViewGoToBack.setMnemonic(KeyEvent.VK_B);
			menuViewGoToBack.setText("Back");
			// Alt with Left, Right, Up and Home mirrors the navigation buttons.
			menuViewGoToBack.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_DOWN_MASK));
			ImageIcon iconBack = new ImageIcon(Frame.class.getResource("images/Back16.png"));
			menuViewGoToBack.setIcon(iconBack);
			menuViewGoToBack.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					BackForward.back();
				}
			});
			menuViewGoToForward.setMnemonic(KeyEvent.VK_F);
			menuViewGoToForward.setText("Forward");
			menuViewGoToForward.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_DOWN_MASK));
			ImageIcon iconForward = new ImageIcon(Frame.class.getResource("images/Forward16.png"));
			menuViewGoToForward.setIcon(iconForward);
			menuViewGoToForward.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					BackForward.forward();
				}
			});
			menuViewGoToUp.setMnemonic(KeyEvent.VK_U);
			menuViewGoToUp.setText("Up One Level");
			menuViewGoToUp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.ALT_DOWN_MASK));
			ImageIcon iconUp = new ImageIcon(Frame.class.getResource("images/Up16.png"));
			menuViewGoToUp.setIcon(iconUp);
			menuViewGoToUp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tree.upOneLevel();
				}
			});
			menuViewGoToHome.setMnemonic(KeyEvent.VK_H);
			menuViewGoToHome.setText("Home");
			menuViewGoToHome.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, KeyEvent.ALT_DOWN_MASK));
			ImageIcon iconHome = new ImageIcon(Frame.class.getResource("images/Home16.png"));
			menuViewGoToHome.setIcon(iconHome);
			menuViewGoToHome.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					TreePath tp = tree.getSelectionPath();
					if(tp == null) {
						return;
					}
					tree.setSelectionRow(0);
					for (; !tp.equals(tree.getPathForRow(0)); tp = tp.getParentPath()) {
					    tree.collapsePath(tp);
					}
					// After setSelectionRow(0), the last selected component is row 0's node, which
					// is then built with false as the second argument. The toolbar's Home omits
					// this step.
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
					new TreeBuilder().build(node, false);
				}
			});
			menuFile.add(menuFileOpen);
			menuFile.addSeparator();
			menuFile.add(menuFileClose);
			menuFile.addSeparator();
			menuFile.add(menuFileSave);
			menuFile.add(menuFileSaveAs);
			menuFile.addSeparator();
			menuFile.add(menuFilePageSetup);
			menuFile.add(menuFilePrint);
			// In an applet, Exit is left out along with the separator before it.
			if(!App.isApplet()) {
				menuFile.addSeparator();
				menuFile.add(menuFileExit);
			}
			menuEdit.add(menuEditDelete);
			menuEdit.add(menuEditSelectAll);
			menuEdit.add(menuEditZipAdd);
			menuEdit.add(menuEditZipMove);
			menuView.add(menuViewSize);
			menuView.add(menuViewType);
			menuView.add(menuViewTop);
			menuView.add(menuViewDuplicates);
			menuView.add(menuViewDistribution);
			menuView.add(menuViewOwner);
			menuView.addSeparator();
			menuView.add(menuViewGoTo);
			menuView.add(menuViewRefresh);
			menuViewGoTo.add(menuViewGoToBack);
			menuViewGoTo.add(menuViewGoToForward);
			menuViewGoTo.add(menuViewGoToUp);
			menuViewGoTo.add(menuViewGoToHome);
			menuHelp.add(menuHelpContents);
			menuHelp.addSeparator();
			menuHelp.add(menuHelpFeedback);
			menuHelp.add(menuHelpProblemReport);
			menuHelp.add(menuHelpLog);
			menuHelpLog.add(menuHelpLogDiskFerret);
			menuHelpLog.add(menuHelpLogService);
			menuHelp.addSeparator();
			// The license items and their trailing separator appear only outside an applet.
			if(!App.isApplet()) {
				menuHelp.add(menuHelpLicense);
				menuHelp.add(menuHelpUpgradeLicense);
				menuHelp.add(menuHelpUnLicense);
				menuHelp.addSeparator();
			}
			menuHelp.add(menuHelpAbout);
			menuTools.add(menuDiskMonitor);
			menuTools.add(menuScheduledTask);
			menuTools.add(menuServiceManager);
			menuTools.add(menuEmailConfig);
			menuTools.add(menuCleanupWizard);
			menuTools.add(menuSearch);
			menuTools.addSeparator();
			menuTools.add(menuToolsFilter);
			menuTools.add(menuToolsOptions);
			menuBar.add(menuFile);
			menuBar.add(menuEdit);
			menuBar.add(menuView);
            menuBar.add(menuTools);
			menuBar.add(menuHelp);
		}
		return menuBar;
	}
	
	/**
	 * Clears the check mark of the View item whose tab title matches exactly, as given in the
	 * insertTab calls; an unknown title changes nothing. setSelected fires no ActionEvent, so this
	 * neither inserts nor removes any tab.
	 */
	public void uncheckViewMenuTabItem(String tabName) {
		if(tabName.compareTo("Size") == 0){
			menuViewSize.setSelected(false);
		}
		if(tabName.compareTo("File Types") == 0) {
			menuViewType.setSelected(false);
		}
		if(tabName.compareTo("Top Files") == 0) {
			menuViewTop.setSelected(false);
		}
		if(tabName.compareTo("Duplicate Files") == 0){
			menuViewDuplicates.setSelected(false);
		}
		if(tabName.compareTo("Distribution") == 0){
			menuViewDistribution.setSelected(false);
		}
		if(tabName.compareTo("Owner") == 0){
			menuViewOwner.setSelected(false);
		}
	}
	
	/**
	 * Size always goes first, at index 0. The tab is inserted with a null icon and then given a
	 * ButtonTabComponent that carries the icon as its header. Removing the tab keeps the component
	 * in its field, so it can be shown again.
	 */
	private void showSizeTab(boolean flag) {
		if(flag) {
			ImageIcon icon = new ImageIcon(Frame.class.getResource("images/Size16.gif"));
			chartTabPane.insertTab("Size", null, tabSize, "Directory and file size information.", 0);
			chartTabPane.setSelectedComponent(tabSize);
			ButtonTabComponent buttonTabComponent = new ButtonTabComponent(chartTabPane, icon);
			chartTabPane.setTabComponentAt(0, buttonTabComponent);
		}
		else {
			chartTabPane.remove(tabSize);
		}
	}
	
	private void showTypeTab(boolean flag) {
		if(flag) {
			ImageIcon icon = new ImageIcon(Frame.class.getResource("images/Type16.gif"));
			// File Types goes right after Size, or first if Size is hidden. Example: with tabs
			// Size and Top Files, indexOfTab gives 0, so File Types goes to 1, ahead of Top Files.
			int pos = chartTabPane.indexOfTab("Size");
			pos = ((pos == -1) ? 0 : pos + 1);
			chartTabPane.insertTab("File Types", null, tabType, "File type and size information", pos);
			chartTabPane.setSelectedComponent(tabType);
			ButtonTabComponent buttonTabComponent = new ButtonTabComponent(chartTabPane, icon);
			chartTabPane.setTabComponentAt(pos, buttonTabComponent);
		}
		else {
			chartTabPane.remove(tabType);
		}
	}
	
	private void showTopTab(boolean flag) {
		if(flag) {
			ImageIcon icon = new ImageIcon(Frame.class.getResource("images/Top16.gif"));
			// Looks back for File Types, then Size. The first one found gives the slot after it,
			// and with neither present the tab goes first.
			int pos = chartTabPane.indexOfTab("File Types");
			if(pos == -1) {
				pos = chartTabPane.indexOfTab("Size");
			}
			pos = ((pos == -1) ? 0 : pos + 1);
			chartTabPane.insertTab("Top Files", null, tabTop, "Top largest, smallest, oldest & newest files", pos);
			chartTabPane.setSelectedComponent(tabTop);
			ButtonTabComponent buttonTabComponent = new ButtonTabComponent(chartTabPane, icon);
			chartTabPane.setTabComponentAt(pos, buttonTabComponent);
		}
		else {
			chartTabPane.remove(tabTop);
		}
	}

	private void showDuplicatesTab(boolean flag) {
		ImageIcon icon = new ImageIcon(Frame.class.getResource("images/Duplicate16.png"));
		if(flag) {
			// Falls back through Top Files, File Types and Size. Example: with Size and
			// Distribution showing, only Size is found, at 0, so Duplicate Files goes to 1, ahead
			// of Distribution.
			int pos = chartTabPane.indexOfTab("Top Files");
			if(pos == -1) {
				pos = chartTabPane.indexOfTab("File Types");
			}
			if(pos == -1) {
				pos = chartTabPane.indexOfTab("Size");
			}
			pos = ((pos == -1) ? 0 : pos + 1);
			chartTabPane.insertTab("Duplicate Files", null, tabDuplicates, "Duplicate files information", pos);
			chartTabPane.setSelectedComponent(tabDuplicates);
			ButtonTabComponent buttonTabComponent = new ButtonTabComponent(chartTabPane, icon);
			chartTabPane.setTabComponentAt(pos, buttonTabComponent);
		}
		else {
			chartTabPane.remove(tabDuplicates);
		}
	}

	private void showDistributionTab(boolean flag) {
		ImageIcon icon = new ImageIcon(Frame.class.getResource("images/Distribution16.gif"));
		if(flag) {
			// Falls back through Duplicate Files, Top Files, File Types and Size, then to index 0.
			int pos = chartTabPane.indexOfTab("Duplicate Files");
			if(pos == -1) {
				pos = chartTabPane.indexOfTab("Top Files");
			}
			if(pos == -1) {
				pos = chartTabPane.indexOfTab("File Types");
			}
			if(pos == -1) {
				pos = chartTabPane.indexOfTab("Size");
			}
			pos = ((pos == -1) ? 0 : pos + 1);
			chartTabPane.insertTab("Distribution", null, tabDistribution, "File distribution by size and date information", pos);
			chartTabPane.setSelectedComponent(tabDistribution);
			ButtonTabComponent buttonTabComponent = new ButtonTabComponent(chartTabPane, icon);
			chartTabPane.setTabComponentAt(pos, buttonTabComponent);
		}
		else {
			chartTabPane.remove(tabDistribution);
		}
	}

	private void showOwnerTab(boolean flag) {
		ImageIcon icon = new ImageIcon(Frame.class.getResource("images/Owner16.png"));
		if(flag) {
			// Owner goes after the last earlier tab present. Example: with Size and Duplicate
			// Files showing, Distribution is missing and Duplicate Files is at 1, so Owner goes to
			// 2.
			int pos = chartTabPane.indexOfTab("Distribution");
			if(pos == -1) {
				pos = chartTabPane.indexOfTab("Duplicate Files");
			}
			if(pos == -1) {
				pos = chartTabPane.indexOfTab("Top Files");
			}
			if(pos == -1) {
				pos = chartTabPane.indexOfTab("File Types");
			}
			if(pos == -1) {
				pos = chartTabPane.indexOfTab("Size");
			}
			pos = ((pos == -1) ? 0 : pos + 1);
			chartTabPane.insertTab("Owner", null, tabOwner, "File distribution by owner information", pos);
			chartTabPane.setSelectedComponent(tabOwner);
			ButtonTabComponent buttonTabComponent = new ButtonTabComponent(chartTabPane, icon);
			chartTabPane.setTabComponentAt(pos, buttonTabComponent);
		}
		else {
			chartTabPane.remove(tabOwner);
		}
	}
	
	/**
	 * Asks only when the config root has no node named Email and the DontAsk flag is not set. Each
	 * time the question is shown, the checkbox choice is stored and the config is saved, and an
	 * answer of 0 opens the modal email dialog.
	 */
	private void checkEmailCfg() {
		// if no email configured, notify user that they may want to configure it
		if(App.get().getConfig().getNodeByName(App.get().getConfig().getRootNode(), "Email") == null) {
			int answer = 0;

			boolean fDontAsk = App.get().getConfig().getNodeBooleanContent(false, "UI", "EmailConfigured", "DontAsk");
			if(fDontAsk) {
				return;
			}
			
			JCheckBox dontAskBox = new JCheckBox("Don't ask this again");
			answer = JOptionPaneWithCheckbox.showConfirmDialogWithCheckBox(
					dontAskBox,
					"Warning:\nNo email server is configured.\n\nDrive monitors and Scheduled Tasks will not be able to send emails until an email server is configured.\nWould you like to configure an email server now?",
					"Email Configuration",
	    		    JOptionPane.YES_NO_OPTION,
	    		    JOptionPane.WARNING_MESSAGE
			);
			App.get().getConfig().setNodeBooleanContent(dontAskBox.isSelected(), "UI", "EmailConfigured", "DontAsk");
			App.get().getConfig().saveConfig();
			if(answer == 0) {
				EmailConfig dlg = new EmailConfig();
				dlg.setModal(true);
				dlg.setLocationRelativeTo(Frame.get().getContainer());
				dlg.setVisible(true);
			}
		}
	}
	
	/**
	 * Follows the same pattern as checkEmailCfg for the service. It runs IsServiceRunning first
	 * and asks only when that is false and the ServiceRunning DontAsk flag is not set; an answer
	 * of 0 opens the service manager.
	 */
	private void checkServiceRunning() {
		// if service is not running, notify user that they may want to start it
		if(!IsServiceRunning()) {
			int answer = 0;
			
			boolean fDontAsk = App.get().getConfig().getNodeBooleanContent(false, "UI", "ServiceRunning", "DontAsk");
			if(fDontAsk) {
				return;
			}

			JCheckBox dontAskBox = new JCheckBox("Don't ask this again");
			answer = JOptionPaneWithCheckbox.showConfirmDialogWithCheckBox(
					dontAskBox,
					  "Warning:\n"
					+ "The DiskFerret service is not running.\n"
					+ "\n"
					+ "Scheduled Tasks and Drive Monitors will not be executed until the DiskFerret service is started.\n"
					+ "Would you like to visit the DiskFerret Service Management dialog to install or start the service?",
					"DiskFerret Service",
	    		    JOptionPane.YES_NO_OPTION,
	    		    JOptionPane.WARNING_MESSAGE
			);
			App.get().getConfig().setNodeBooleanContent(dontAskBox.isSelected(), "UI", "ServiceRunning", "DontAsk");
			App.get().getConfig().saveConfig();
			
			if(answer == 0) {
				ServiceManager dlg = new ServiceManager();
				dlg.setModal(true);
				dlg.setLocationRelativeTo(Frame.get().getContainer());
				dlg.setVisible(true);
			}
		}
	}
	
	/**
	 * After the pro gate, the service check and then the email check run, each possibly showing
	 * its own modal dialog, before the task dialog opens. Both the toolbar button and the Tools
	 * menu use this method.
	 */
	public void ScheduledTaskAction() {
		if(App.isApplet() || !App.isProFeatureEnabled()) {
			JOptionPane.showMessageDialog(Frame.this.getContainer(), "Scheduled tasks are not available in " + App.productName() + ".\nTry DiskFerret Professional if you need to schedule disk scans.");
		}
		else {
			checkServiceRunning();
			checkEmailCfg();
			TaskDialog dlg = new TaskDialog();
			dlg.setModal(true);
			dlg.setLocationRelativeTo(Frame.get().getContainer());
			dlg.setVisible(true);
		}
	}

	/**
	 * Runs the same sequence as ScheduledTaskAction, ending in the drive monitor dialog.
	 */
	private void driveMonitorActionPerformed(ActionEvent e) {
		if(App.isApplet() || !App.isProFeatureEnabled()) {
			JOptionPane.showMessageDialog(Frame.this.getContainer(), "Drive monitors are not available in " + App.productName() + ".\nTry DiskFerret Professional if you need to continuously monitor drives.");
		}
		else {
			checkServiceRunning();
			checkEmailCfg();
			DriveMonitor dlg = new DriveMonitor();
			dlg.setModal(true);
			dlg.setLocationRelativeTo(Frame.get().getContainer());
			dlg.setVisible(true);
		}
	}
	
	/**
	 * Runs the Windows sc query command for the service and looks for the STATE line with its
	 * exact spacing. The single character after the prefix is read as the state number, and 4
	 * counts as running. Example: STATE, spaces, a colon and then 4 RUNNING gives 4 and returns
	 * true. If the prefix is absent, for example when the service is not installed, the result is
	 * false.
	 */
	private boolean IsServiceRunning() {
		boolean isRunning = false;
		String STATE_PREFIX = "STATE              : ";
		DosCmd doscmd = new DosCmd();
		doscmd.runCommand("sc query DiskFerret");
		// parse the output; state 4 means running
		int ix = doscmd.getStdout().indexOf(STATE_PREFIX);
		if(ix >= 0) {
			String stateStr = doscmd.getStdout().substring(ix + STATE_PREFIX.length(), ix + STATE_PREFIX.length() + 1);
			int state = Integer.parseInt(stateStr);
			switch(state) {
				case 4:
					isRunning = true;
					break;
			}
		}
		return isRunning;
	}

	public void jMenuHelpAbout_actionPerformed(ActionEvent e) {
		AboutBox dlg = new AboutBox();
		// Centered on the main window; unlike the other dialogs opened here, this code does not
		// make it modal.
		dlg.setLocationRelativeTo(get().getContainer());
		dlg.setVisible(true);
	}

	// filters
	public void menuToolsFilterActionPerformed(ActionEvent e) {
		// Opens the filter manager modally, centered on the window, with no feature gate.
		FilterDialog dlg = new FilterDialog();
		dlg.setModal(true);
		dlg.setLocationRelativeTo(get().getContainer());
		dlg.setVisible(true);
	}

    // options
	public void menuToolsOptionsActionPerformed(ActionEvent e) {
		// Opens the options dialog modally, centered on the window.
		OptionsDialog dlg = new OptionsDialog();
		dlg.setModal(true);
		dlg.setLocationRelativeTo(get().getContainer());
		dlg.setVisible(true);
	}

    // cleanup wizard
	public void cleanupWizardActionPerformed(ActionEvent e) {
		// Opens the cleanup wizard with no feature gate. While a cleaner build runs,
		// builderListeners disables both wizard entries.
		FenmeVia wiz = new FenmeVia();
		wiz.setModal(true);
		wiz.setLocationRelativeTo(get().getContainer());
		wiz.setVisible(true);
	}

	public void setComboFilterModel(Config cfg) {
		// Replaces the whole model with one built fresh from cfg.
		comboFilter.setModel(new FilterModel(cfg, true));
	}
	
	public void addProgressBar(final ProgressBar bar) {
		// Can be called from any thread: off the event thread, the insertion is deferred with
		// invokeLater. Index 0 puts the bar above any earlier bars and the status panel.
		if(!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					Frame.this.panelProgStat.add(bar, 0);
				}
			});
		}
		else {
			panelProgStat.add(bar, 0);
		}
	}
	
	public void removeProgressBar(final ProgressBar bar) {
		// Uses the same thread handling as addProgressBar; removing a bar that is not in the panel
		// does nothing.
		if(!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					Frame.this.panelProgStat.remove(bar);
				}
			});
		}
		else {
			panelProgStat.remove(bar);
		}
	}

	// stop button clicked
	public class StopEvent extends EventObject {
		public StopEvent(Object source) { super(source); }
	}
	public interface StopEventListener extends EventListener {
		void eventOccurred(StopEvent evt);
	}
	/**
	 * Stop listeners are kept per Frame and keyed by StopEventListener.class, and the same
	 * listener can be added more than once.
	 */
	protected EventListenerList stopListenerList = new EventListenerList();
	public void addEventListener(StopEventListener listener) {
		stopListenerList.add(StopEventListener.class, listener);
	}
	public void removeEventListener(StopEventListener listener) {
		stopListenerList.remove(StopEventListener.class, listener);
	}
	void fireEvent(StopEvent evt) {
		// getListenerList returns alternating class and listener entries, so the loop steps by
		// two. It calls each match in registration order, synchronously on the caller's thread.
		Object[] listeners = stopListenerList.getListenerList();
	    for (int i = 0; i < listeners.length; i+=2) {
	    	if (listeners[i] == StopEventListener.class) {
	    		((StopEventListener)listeners[i+1]).eventOccurred(evt);
	    	}
	    }
	}
	
	// refresh button clicked
	public class RefreshEvent extends EventObject {
		public RefreshEvent(Object source) { super(source); }
	}
	public interface RefreshEventListener extends EventListener {
		void eventOccurred(RefreshEvent evt);
	}
	/**
	 * Follows the same pattern as the stop listeners in a separate list; RefreshEvent is fired
	 * only by refresh.
	 */
	protected EventListenerList refreshListenerList = new EventListenerList();
	public void addEventListener(RefreshEventListener listener) {
		refreshListenerList.add(RefreshEventListener.class, listener);
	}
	public void removeEventListener(RefreshEventListener listener) {
		refreshListenerList.remove(RefreshEventListener.class, listener);
	}
	void fireEvent(RefreshEvent evt) {
		// Walks the entries the same way as the stop fireEvent.
		Object[] listeners = refreshListenerList.getListenerList();
	    for (int i = 0; i < listeners.length; i+=2) {
	    	if (listeners[i] == RefreshEventListener.class) {
	    		((RefreshEventListener)listeners[i+1]).eventOccurred(evt);
	    	}
	    }
	}

}
