/*
 * Runs a seven-step cleanup wizard dialog. A CardLayout shows one content panel per step, and Prev
 * and Next move through the steps array. Each panel writes the user's choices into this dialog
 * through its setters. Whenever a step panel becomes visible, a hierarchy listener asks it to
 * validate itself, and setProblem shows any error in the red footer and disables Next and Finish.
 * Finish writes every choice into the application config under the FenmeVia node, hands the dialog
 * to CleanerBuilder, disposes it and switches the main frame to its size tab. The side list and
 * content header repaint from stepIndex, which setStep updates.
 */
package fenmeVia;

import app.App;
import app.Config;

import appGUI.Frame;
import appGUI.JSmartDialog;

import builder.CleanerBuilder;

import filter.Filter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;

public class FenmeVia extends JSmartDialog {

	/**
	 * Holds the dialog itself for the Finish listener, where this refers to the anonymous listener
	 * rather than the dialog.
	 */
	private FenmeVia wiz_ = null;

	// STATIC STRING FOR NAMING STEPS
	public static String FILETYPE = "FileTypes";
	public static String LOCATIONS = "Locations";
	public static String TMPFOLDER = "TmpFolder";
	public static String UPDATES = "Updates";
	public static String METHOD = "Method";
	public static String INTERNETDESKTOP = "IeDesktop";
	public static String NEXTSTEPS = "NextSteps";
	
	public final CardLayout cardLayout = new CardLayout();
	/**
	 * Row order is the navigation order. Column 0 is the card name passed to cardLayout.show, and
	 * column 1 is the caption drawn in the side list and the content header. There are seven rows,
	 * so valid indexes run 0 to 6.
	 */
	private String steps[][] = { 
			{FILETYPE, "Select file types to remove"},
			{LOCATIONS, "Choose locations to clean"},
			{TMPFOLDER,"Temporary folders cleanup options"},
			{UPDATES,"Windows update cleanup options"},
			{METHOD,"Choose cleaning method"},
			{INTERNETDESKTOP,"Temporary IE files & desktop"},
			{NEXTSTEPS,"Next steps"}
		};
	/**
	 * Index of the visible step; the side panel bolds it and the header shows its caption.
	 */
	private int stepIndex = 0;
	/**
	 * Error text for the current step, or null when the step is valid; while it is non-null, Next
	 * and Finish stay disabled.
	 */
	private String problem = null;
	private JButton btnNext = new JButton("Next >");
	private JButton btnPrev = new JButton("< Prev");
	private JButton btnFinish = new JButton("Finish");
	private JLabel labContentFooter = new JLabel();
	private JPanel panelContent = new JPanel();
	private JPanel panelContentHeader = new ContentHeaderPanel();

	/**
	 * Set only by Finish, so it stays false when the dialog is closed with Cancel; read through
	 * getFinished.
	 */
	boolean finished = false;
	
	
	//MEMBERS
	private Filter filter = null;
	private CleanerTree cleanerTree = null;
	
	private boolean internet = false;
	private boolean internetIndex = false;
	private boolean cookies = false;
	private boolean cookiesIndex = false;
	private boolean history = false;
	private boolean historyIndex = false;
	private boolean addBarHistory = false;
	private boolean run = false;
	private boolean recent = false;
	private boolean user = false;
	private boolean windows = false;
	private boolean uninstall = false;
	private boolean download = false;
	/**
	 * Static, so the value is shared by every wizard instance and can be read through getPermanent
	 * without one; Finish saves it as DeleteMethod.
	 */
	private static boolean permanent = false;
	
	/** Constructor */
	public FenmeVia(){
		wiz_ = this;
		
		setIconImage(Toolkit.getDefaultToolkit().createImage(Frame.class.getResource("images/Wizard24.png")));
		setResizable(false);
		setTitle("Cleanup Wizard");
		
		setSize(700,430);												// main panel size
		
		JPanel panel = new JPanel();
		JPanel panelTop = new JPanel();
		JPanel panelBottom = new JPanel();
		JPanel panelLeft = new StepsPanel();
		JPanel panelRight = new JPanel();
		JPanel panelContentFooter = new JPanel();
		JButton btnCancel = new JButton("Cancel");

		// disable buttons
		btnPrev.setEnabled(false);
		btnFinish.setEnabled(false);

		// shortcuts
		btnPrev.setMnemonic('P');
		btnNext.setMnemonic('N');
		btnFinish.setMnemonic('F');
		btnCancel.setMnemonic('C');

		
		JSeparator topBotSeparator = new JSeparator(JSeparator.HORIZONTAL);
		topBotSeparator.setPreferredSize(new Dimension(650,1));
		topBotSeparator.setMaximumSize(new Dimension(650,1));
		

		panel.setLayout(new BorderLayout());
		panelTop.setLayout(new BorderLayout());
		
		SpringLayout springLayout = new SpringLayout();
		panelBottom.setLayout( springLayout ); 
		panelBottom.setBorder( new EmptyBorder(4,4,4,4) );

		panelLeft.setLayout(new BorderLayout());
		panelRight.setLayout(new BorderLayout());
		panelContentHeader.setLayout(null);
		panelContent.setLayout(cardLayout);
		panelContentFooter.setLayout(new BorderLayout());

		panelContentFooter.setBorder( new EmptyBorder(4,4,0,4) );

		
		panelTop.setPreferredSize(new Dimension(550,396));
		panelBottom.setPreferredSize(new Dimension(550,34));
		panelLeft.setPreferredSize(new Dimension(250,361));
		panelRight.setPreferredSize(new Dimension(450,361));
		panelContentHeader.setPreferredSize(new Dimension(450,30));
		panelContentFooter.setPreferredSize(new Dimension(450,24));

		// align the buttons to the right of the bottom panel
		springLayout.putConstraint( "East", btnCancel, -4, "East", panelBottom );
		springLayout.putConstraint( "East", btnFinish, -4, "West", btnCancel );
		springLayout.putConstraint( "East", btnNext, -4, "West", btnFinish );
		springLayout.putConstraint( "East", btnPrev, -4, "West", btnNext );

		labContentFooter.setPreferredSize(new Dimension(400,16));
		labContentFooter.setForeground(Color.red);

		panel.add(panelTop,BorderLayout.CENTER);
		panel.add(panelBottom,BorderLayout.SOUTH);
		panelTop.add(panelLeft,BorderLayout.WEST);
		panelTop.add(panelRight,BorderLayout.CENTER);
		panelTop.add(topBotSeparator,BorderLayout.PAGE_END);
		panelRight.add(panelContentHeader,BorderLayout.NORTH);
		panelRight.add(panelContent,BorderLayout.CENTER);
		panelRight.add(panelContentFooter,BorderLayout.SOUTH);


		// Each panel receives the dialog so it can load its defaults from the config and push
		// checkbox changes into the setters below while the user works.
		FileTypesPanel fileTypesPanel = new FileTypesPanel(this); 
		LocationsPanel locationsPanel = new LocationsPanel(this); 
		TmpFolderPanel tmpFolderPanel = new TmpFolderPanel(this); 
		UpdatesPanel updatesPanel = new UpdatesPanel(this);
		MethodPanel methodPanel = new MethodPanel(this);
		InternetDesktopPanel internetDesktopPanel = new InternetDesktopPanel(this); 
		NextStepsPanel nextStepsPanel = new NextStepsPanel(this);
		
		panelContent.add(fileTypesPanel,FILETYPE);
		panelContent.add(locationsPanel,LOCATIONS);
		panelContent.add(tmpFolderPanel,TMPFOLDER);
		panelContent.add(updatesPanel,UPDATES);
		panelContent.add(methodPanel,METHOD);
		panelContent.add(internetDesktopPanel,INTERNETDESKTOP);
		panelContent.add(nextStepsPanel,NEXTSTEPS);
		
		// Each panel gets its own listener, which validates that panel every time the CardLayout
		// makes it visible.
		fileTypesPanel.addHierarchyListener(new WizardPanelHierarchyListener());
		locationsPanel.addHierarchyListener(new WizardPanelHierarchyListener());
		tmpFolderPanel.addHierarchyListener(new WizardPanelHierarchyListener());
		updatesPanel.addHierarchyListener(new WizardPanelHierarchyListener());
		methodPanel.addHierarchyListener(new WizardPanelHierarchyListener());
		internetDesktopPanel.addHierarchyListener(new WizardPanelHierarchyListener());
		nextStepsPanel.addHierarchyListener(new WizardPanelHierarchyListener());
		
		panelContentFooter.add(labContentFooter,BorderLayout.CENTER);		

		JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);
		sep.setPreferredSize(new Dimension(600,1));
		sep.setMaximumSize(new Dimension(600,1));
		panelContentFooter.add(sep,BorderLayout.PAGE_START);
		
		panelBottom.add(btnPrev);
		panelBottom.add(btnNext);
		panelBottom.add(btnFinish);
		panelBottom.add(btnCancel);

		// Moves back one step; setStep keeps the range by disabling Prev once the index reaches 0.
		btnPrev.addActionListener(new ActionListener() { 
			public void actionPerformed( ActionEvent e ) {
				setStep(stepIndex-1);
			}
		});

		btnNext.addActionListener(new ActionListener() { 
			public void actionPerformed( ActionEvent e ) {
				setStep(stepIndex+1);
			}
		});

		// Closes without writing anything to the config or building a cleaner, leaving finished
		// false.
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		
		// Saves all fourteen choices first, so panels that read these keys start from them next
		// time, and then builds. The keys must match the ones the panels read; for example,
		// TmpFolderPanel reads UserTempDirectory and WindowsTempDirectory with a default of true.
		btnFinish.addActionListener(new ActionListener() { 
			public void actionPerformed( ActionEvent e ) {
				finished = true;
				
				// Save Config
				Config cfg = App.get().getConfig();
				
				cfg.setNodeBooleanContent(internet, "FenmeVia", "IECache");
				cfg.setNodeBooleanContent(internetIndex, "FenmeVia", "IECacheIndex");
				cfg.setNodeBooleanContent(cookies, "FenmeVia", "IECookies");
				cfg.setNodeBooleanContent(cookiesIndex, "FenmeVia", "IECookiesIndex");
				cfg.setNodeBooleanContent(history, "FenmeVia", "IEHistory");
				cfg.setNodeBooleanContent(historyIndex, "FenmeVia", "IEHistoryIndex");				
				cfg.setNodeBooleanContent(addBarHistory, "FenmeVia", "IEAddressBarHistory");
				cfg.setNodeBooleanContent(run, "FenmeVia", "DesktopRunHistory");
				cfg.setNodeBooleanContent(recent, "FenmeVia", "DesktopRrecentDocsHistory");
				
				cfg.setNodeBooleanContent(user, "FenmeVia", "UserTempDirectory");
				cfg.setNodeBooleanContent(windows, "FenmeVia", "WindowsTempDirectory");
				
				cfg.setNodeBooleanContent(uninstall, "FenmeVia", "WindowsUpdateUninstall");
				cfg.setNodeBooleanContent(download, "FenmeVia", "WindowsUpdateDownload");

				cfg.setNodeBooleanContent(permanent, "FenmeVia", "DeleteMethod");

				// The builder is given the dialog itself, whose getters expose every choice, the
				// filter and the cleaner tree.
				CleanerBuilder builder = new CleanerBuilder();
				builder.build(wiz_);
				
				wiz_.dispose();
				
				// After closing, brings the main frame's size tab to the front and presses its
				// detail button programmatically, which fires that button's action listeners.
				Frame.get().chartTabPane.setSelectedComponent(Frame.get().tabSize);
				Frame.get().tabSize.tabToolBar.btnDetail.doClick();
			}
		});
		
		// Enter presses Next, so the keyboard can advance through the steps.
		getRootPane().setDefaultButton(btnNext);		
		
		getContentPane().add(panel);
	}
	

	/**
	 * Validation runs on the SHOWING_CHANGED event rather than when the panel is built, so a step
	 * is rechecked each time it is entered, including when returning to it with Prev.
	 */
	class WizardPanelHierarchyListener implements HierarchyListener {
		public WizardPanelHierarchyListener() {
		}

		public void hierarchyChanged(HierarchyEvent e) {
			if ((HierarchyEvent.SHOWING_CHANGED & e.getChangeFlags())!=0) {
				// Only the wizard's step panels are given this listener, so the source is cast to
				// WizardPanel.
				WizardPanel wp = (WizardPanel) e.getSource();
				if (wp.isShowing()) {
					// Clears the message for this step first. A failed validation that did not
					// report its own text through setProblem still blocks the step, with a generic
					// message.
					setProblem(null, steps[stepIndex][0]);
					if (!wp.validateWizardPanel() && problem==null) {
						setProblem("Unknown problem", steps[stepIndex][0]);
					}
				}
			}
		}
	}
	
	public boolean getFinished() {
		return finished;
	}
	
	/**
	 * stepIndex is updated before cardLayout.show so that when the new panel's hierarchy listener
	 * runs, it reads the new step. The button states below then use problem as it stands after
	 * show returns. With seven steps, i=6 disables Next and enables Finish only if problem is
	 * null, and i=0 disables Prev.
	 */
	public void setStep(int i) {
		stepIndex = i;
		cardLayout.show(panelContent, steps[i][0]);
		btnPrev.setEnabled(i>0);
		btnNext.setEnabled(problem==null && i<steps.length-1);
		btnFinish.setEnabled(problem==null && i==steps.length-1);
		panelContentHeader.repaint();
		repaint();
	}

	/**
	 * Linear search by exact match of the card name (compareTo returns 0 for equal strings). An
	 * unknown name returns -1, which setProblem then treats as not the current step.
	 */
	public int getStepIndex(String step) {
		for (int i=0; i<steps.length; i++) {
			if (step.compareTo( steps[i][0]) == 0)
				return i;
		}
		return -1;
	}
	
	public void setProblem(String problem, String step) {
		// Ignores reports for any step other than the visible one, so a panel that is not showing
		// cannot change the footer or the buttons; an unknown name gives -1 and is ignored too.
		if (getStepIndex(step) != stepIndex)
			return;
		
		this.problem = problem;
		// Clearing re-enables Next, and also Finish on the last step; a message disables both
		// until it is cleared.
		if (problem==null) {
			labContentFooter.setText("");
			btnNext.setEnabled(true);
			if (stepIndex == steps.length-1) {
				btnFinish.setEnabled(true);
			}
		} else {
			labContentFooter.setText(problem);
			btnNext.setEnabled(false);
			btnFinish.setEnabled(false);
		}
	}
	
	/**
	 * Side panel listing all steps over a background image, with the current one in bold.
	 */
	class StepsPanel extends JPanel {
		public StepsPanel() { 
		}
		public void paint(Graphics graphics) {
			Graphics2D g = (Graphics2D)graphics;
			// Paints the children first, then draws over them.
			super.paint(g);

			BufferedImage img = null;

			try {
				// The image is loaded on each repaint; if reading fails, the message is printed
				// and nothing else is drawn.
				img = ImageIO.read(Frame.class.getResource("images/Wizard.jpg"));
			} catch (IOException e) {
				System.out.println("Could not read images\\Wizard.png: "+e.getMessage());
				return;
			}

			Dimension sz = getSize(new Dimension());

			// Scaled to fill the whole panel.
			g.drawImage(img, 0, 0, sz.width, sz.height, null);
			g.setColor(Color.black);
			Font font = g.getFont();
			String fontName = font.getName();
			
			Font fontBold = new Font(fontName, Font.BOLD, font.getSize());
			g.setFont(fontBold);
			
			FontMetrics fm = g.getFontMetrics();
			
			int h = fm.getHeight();
			// Vertical layout from the font height h: the title baseline is at h+4, the rule at
			// h+8, and step row i at h+40+2*h*i. With h=16, step 1 sits at 56, step 2 at 88 and
			// step 7 at 248.
			g.drawString("Steps", 4, h+4);
			g.drawLine(4, h+8, sz.width-8, h+8);
			for (int i=0; i<steps.length; i++) {
				// The font is reset on every iteration so only the row at stepIndex is bold;
				// labels are numbered from 1.
				g.setFont(font);
				String str = new String((i+1)+". "+steps[i][1]);
				if (i==stepIndex)
					g.setFont(fontBold);
				g.drawString(str, 4, h+40+i*h*2);
			}
		}
	}
	
	/**
	 * Draws the current step's caption in bold above the content cards, with a rule under it;
	 * setStep repaints it after each step change.
	 */
	class ContentHeaderPanel extends JPanel {
		public ContentHeaderPanel() {
		}
		
		public void paint(Graphics graphics) {
			Graphics2D g = (Graphics2D)graphics;
			super.paint(g);

			Dimension sz = getSize(new Dimension());
			g.setColor(Color.black);
			g.setFont(new Font(g.getFont().getName(),Font.BOLD,g.getFont().getSize()));
			int h = g.getFontMetrics().getHeight();
			g.drawString(steps[stepIndex][1],4,h+4);
			g.drawLine(4, h+8, sz.width-8, h+8);
		}
	
	}

	/**
	 * Holder for the filter; the dialog itself only stores and returns it.
	 */
	public void setFilter(Filter filter) {		
		this.filter = filter;
	}

	public Filter getFilter() {		
		return filter;
	}

	/**
	 * The boolean setters and getters below are how step panels record choices; Finish reads the
	 * fields directly and saves each under its own config key.
	 */
	public void setInternet(boolean f) {
		internet = f;
	}
	
	public boolean getInternet() {
		return internet;
	}
	
	public void setInternetIndex(boolean f) {
		internetIndex = f;
	}
	
	public boolean getInternetIndex() {
		return internetIndex;
	}

	public void setCookies(boolean f) {
		cookies = f;
	}
	
	public boolean getCookies() {
		return cookies;
	}
	
	public void setCookiesIndex(boolean f) {
		cookiesIndex = f;
	}
	
	public boolean getCookiesIndex() {
		return cookiesIndex;
	}
	
	public void setHistory(boolean f) {
		history = f;
	}
	
	public boolean getHistory() {
		return history;
	}
	
	public void setHistoryIndex(boolean f) {
		historyIndex = f;
	}
	
	public boolean getHistoryIndex() {
		return historyIndex;
	}
	
	public void setAddBarHistory(boolean f) {
		addBarHistory = f;
	}
	
	public boolean getAddBarHistory() {
		return addBarHistory;
	}

	public void setRun(boolean f) {
		run = f;
	}
	
	public boolean getRun() {
		return run;
	}
	
	public void setRecent(boolean f) {
		recent = f;
	}
	
	public boolean getRecent() {
		return recent;
	}

	/**
	 * User and Windows temporary-folder flags, set by TmpFolderPanel and saved as
	 * UserTempDirectory and WindowsTempDirectory.
	 */
	public void setUserTmp(boolean f) {
		user = f;
	}
	
	public boolean getUserTmp() {
		return user;
	}

	public void setWindowsTmp(boolean f) {
		windows = f;
	}
	
	public boolean getWindowsTmp() {
		return windows;
	}

	/**
	 * Set by UpdatesPanel, which also forces this flag to false unless the Windows version is 5.1
	 * or a later 5.x.
	 */
	public void setUninstall(boolean f) {
		uninstall = f;
	}
	
	public boolean getUninstall() {
		return uninstall;
	}
	
	public void setDownload(boolean f) {
		download = f;
	}
	
	public boolean getDownload() {
		return download;
	}
	
	public void setPermanent(boolean f) {
		permanent = f;
	}
	
	/**
	 * Static, unlike the other getters, because permanent is a static field.
	 */
	public static boolean getPermanent() {
		return permanent;
	}

	/**
	 * Holds the cleaner tree for other code to read through getTree; the dialog itself only stores
	 * and returns it.
	 */
	public void setTree(CleanerTree t) {
		cleanerTree = t;
	}
	
	public CleanerTree getTree() {
		return cleanerTree;
	}

}
