/*
 * TabView is a Swing panel for one result tab. It holds a toolbar, a header row showing the
 * selected folder's path, size, folder count and file count, and a CardLayout area that switches
 * between pie, bar, map and ring charts, a detail table, a working card and a start card. Toolbar
 * buttons call showCard, which remembers the chosen card and can save it to the config under the
 * tab name. Scan and builder events, and changes in whether the tree is visible, call
 * showCurrentCard. That method shows the remembered card again unless work is running, then acts
 * on an incomplete selected tree. Each paint refreshes the header labels from the tree's
 * selection.
 */
package appGUI;

import app.App;
import app.Config;
import app.TreeInfo;

import builder.BuilderManager;
import builder.CleanerBuilder;
import builder.TreeBuilder;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.File;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileSystemView;

import util.AppPrintable;

import working.Working;
import working.WorkingCommon;

/**
 * Panel for one tab; printing is passed on to whichever card was last picked through showCard.
 */
public	class		TabView
								extends	JPanel
								implements	AppPrintable
{
	// Visual components
	public	JLabel						title					= new JLabel();
	/**
	 * Header labels; their text is rewritten on every paint, and their sizes are set in
	 * getHeaderPanel.
	 */
	public	JLabel						size					= new JLabel();
	public	JLabel						files					= new JLabel();
	public	JLabel						folders					= new JLabel();
	public	final	PieChart			pieChart				= new PieChart();
	public	final	RingChart			ringChart				= new RingChart();
	public	final	BarChart			barChart				= new BarChart();
	public	final	MapChart			mapChart				= new MapChart();
	public	final	Start				start					= new Start();
	/**
	 * Table supplied by the caller; it is shown on the "Detail" card and cast to AppPrintable when
	 * that card is picked, so the table passed in must implement AppPrintable.
	 */
	public	JTable						detail_					;

	public	final	CardLayout			cardLayout				= new CardLayout();
	public	final	JPanel				cardPanel				= new JPanel();
	public	TabToolBar					tabToolBar				= new TabToolBar();
	public	JScrollPane					detailScroll			;
	public	final	JButton				btnDel					= new JButton();
	public	final	JButton				btnZipAdd				= new JButton();
	public	final	JButton				btnZipMove				= new JButton();

	// Members
	private	final	WorkingCommon		working					= new WorkingCommon(this, "Scanning");

	// Helpers
	private	AppPrintable	currentCard			= pieChart;
	/**
	 * Used as the config key that stores this tab's default view.
	 */
	private	String			tabName_			;
	/**
	 * Built lazily by getHeaderPanel.
	 */
	private	JPanel			panelHeader_		= null;



	/**
	 * When fDel is true, delete and zip buttons are added, together with listeners that keep them
	 * and the matching Frame menu items in step with the table selection.
	 */
	public		TabView(JTable detailView, String tabName, boolean fDel)
	{
        tabName_ = tabName;
        detail_ = detailView;

        setPreferredSize(new Dimension(700, 768));
		setMinimumSize(new Dimension(300, 300));
		setLayout(new BorderLayout());

		JPanel contentPanel = new JPanel();
		JPanel toolBarPanel = new JPanel();
		toolBarPanel.setLayout(new BorderLayout());

		// Buttons start disabled and are enabled only once the table has a selected row.
		if (fDel)
		{
			tabToolBar.addSeparator();
			ImageIcon iconDel = new ImageIcon(Frame.class.getResource("images/Delete24.png"));
			ImageIcon iconDelDisabled = new ImageIcon(Frame.class.getResource("images/Delete24d.png"));
			ImageIcon iconDelHot = new ImageIcon(Frame.class.getResource("images/Delete24h.png"));
			ImageIcon iconZipAdd = new ImageIcon(Frame.class.getResource("images/ZipAdd24.png"));
			ImageIcon iconZipAddDisabled = new ImageIcon(Frame.class.getResource("images/ZipAdd24d.png"));
			ImageIcon iconZipAddHot = new ImageIcon(Frame.class.getResource("images/ZipAdd24h.png"));
			ImageIcon iconZipMove = new ImageIcon(Frame.class.getResource("images/ZipMove24.png"));
			ImageIcon iconZipMoveDisabled = new ImageIcon(Frame.class.getResource("images/ZipMove24d.png"));
			ImageIcon iconZipMoveHot = new ImageIcon(Frame.class.getResource("images/ZipMove24h.png"));

			btnDel.setRolloverEnabled(true);
			btnDel.setIcon(iconDel);
			btnDel.setDisabledIcon(iconDelDisabled);
			btnDel.setRolloverIcon(iconDelHot);
			btnDel.setFocusable(false);
			btnDel.setPreferredSize(new Dimension(28, 28));
			btnDel.setMinimumSize(new Dimension(28, 28));
			btnDel.setMaximumSize(new Dimension(28, 28));
			btnDel.setToolTipText("Delete selected folders and files");
			btnDel.setEnabled(false);
			tabToolBar.add(btnDel);

			btnZipAdd.setRolloverEnabled(true);
			btnZipAdd.setIcon(iconZipAdd);
			btnZipAdd.setDisabledIcon(iconZipAddDisabled);
			btnZipAdd.setRolloverIcon(iconZipAddHot);
			btnZipAdd.setFocusable(false);
			btnZipAdd.setPreferredSize(new Dimension(28, 28));
			btnZipAdd.setMinimumSize(new Dimension(28, 28));
			btnZipAdd.setMaximumSize(new Dimension(28, 28));
			btnZipAdd.setToolTipText("Add files to zip");
			btnZipAdd.setEnabled(false);
			tabToolBar.add(btnZipAdd);

			btnZipMove.setRolloverEnabled(true);
			btnZipMove.setIcon(iconZipMove);
			btnZipMove.setDisabledIcon(iconZipMoveDisabled);
			btnZipMove.setRolloverIcon(iconZipMoveHot);
			btnZipMove.setFocusable(false);
			btnZipMove.setPreferredSize(new Dimension(28, 28));
			btnZipMove.setMinimumSize(new Dimension(28, 28));
			btnZipMove.setMaximumSize(new Dimension(28, 28));
			btnZipMove.setToolTipText("Move files to zip");
			btnZipMove.setEnabled(false);
			tabToolBar.add(btnZipMove);

			// The flag is true only when this event reports a showing change and the table is now
			// showing; any other hierarchy event gives false. With rows selected, hiding the tab
			// therefore disables the buttons and the shared Frame menu items. Select All is
			// touched only when the table has rows.
			detail_.addHierarchyListener(new HierarchyListener()
			{
				@Override 				public void hierarchyChanged(HierarchyEvent e)
				{
					boolean flag = ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) && (detail_.isShowing());
					if (detail_.getSelectedRowCount() != 0)
					{
						btnDel.setEnabled(flag);
						btnZipAdd.setEnabled(flag);
						btnZipMove.setEnabled(flag);
						Frame.get().menuEditDelete.setEnabled(flag);
						Frame.get().menuEditZipAdd.setEnabled(flag);
						Frame.get().menuEditZipMove.setEnabled(flag);
					}
					if (detail_.getRowCount() > 0)
						Frame.get().menuEditSelectAll.setEnabled(flag);
				}
			});

			// Any non-empty selection enables the three buttons and their menu items; clearing the
			// selection disables them all.
			detail_.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				@Override 				public void valueChanged(ListSelectionEvent e)
				{
					ListSelectionModel lsm = (ListSelectionModel)e.getSource();
					boolean				flag = !(lsm.isSelectionEmpty());
					btnDel.setEnabled(flag);
					btnZipAdd.setEnabled(flag);
					btnZipMove.setEnabled(flag);
					Frame.get().menuEditDelete.setEnabled(flag);
					Frame.get().menuEditZipAdd.setEnabled(flag);
					Frame.get().menuEditZipMove.setEnabled(flag);
				}
			});

		}

		// Local scroll pane that wraps the table for the "Detail" card.
		JScrollPane detailScroll = new JScrollPane(detail_);

		contentPanel.setLayout(new BorderLayout());
		cardPanel.setLayout(cardLayout);

		// Label height is the font's line height plus 4 pixels of padding; the widths given here
		// for size, folders and files are replaced in getHeaderPanel.
		int	height	= title.getFontMetrics(title.getFont()).getHeight() + 4;
		title.setPreferredSize(new Dimension(400, height));
		size.setPreferredSize(new Dimension(100, height));
		folders.setPreferredSize(new Dimension(100, height));
		files.setPreferredSize(new Dimension(100, height));
		contentPanel.setPreferredSize(new Dimension(400, 400));
		pieChart.setPreferredSize(new Dimension(400, 400));

		title.setBorder(BorderFactory.createLoweredBevelBorder());
		size.setBorder(BorderFactory.createLoweredBevelBorder());
		folders.setBorder(BorderFactory.createLoweredBevelBorder());
		files.setBorder(BorderFactory.createLoweredBevelBorder());
		cardPanel.setBorder(BorderFactory.createEtchedBorder());

		// The toolbar sits above the header inside the north panel, and the card area fills the
		// rest.
		add(toolBarPanel, BorderLayout.NORTH);
		toolBarPanel.add(tabToolBar, BorderLayout.NORTH);
		toolBarPanel.add(getHeaderPanel(), BorderLayout.CENTER);

		add(contentPanel, BorderLayout.CENTER);
		contentPanel.add(cardPanel, BorderLayout.CENTER);

		// These card names must match the strings used by showCard, showCurrentCard and the
		// working listener.
		cardPanel.add(pieChart, "Pie");
		cardPanel.add(barChart, "Bar");
		cardPanel.add(mapChart, "Map");
		cardPanel.add(ringChart, "Ring");
		cardPanel.add(detailScroll, "Detail");
		cardPanel.add(working, "working");
		cardPanel.add(start, "Start");

		tabToolBar.btnPie.addActionListener(new ActionListener()
		{
			@Override 		public void actionPerformed(ActionEvent e)
			{
				showCard("Pie");
			}
		});

		tabToolBar.btnBar.addActionListener(new ActionListener()
		{
			@Override 		public void actionPerformed(ActionEvent e)
			{
				showCard("Bar");
			}
		});

		tabToolBar.btnMap.addActionListener(new ActionListener()
		{
			@Override 		public void actionPerformed(ActionEvent e)
			{
				showCard("Map");
			}
		});

		tabToolBar.btnRing.addActionListener(new ActionListener()
		{
			@Override 		public void actionPerformed(ActionEvent e)
			{
				showCard("Ring");
			}
		});

		tabToolBar.btnDetail.addActionListener(new ActionListener()
		{
			@Override 		public void actionPerformed(ActionEvent e)
			{
				showCard("Detail");
			}
		});

		// The working card is shown directly, without changing currentCard, so completion can
		// return to the card that was shown before.
		working.addEventListener(new Working.StartEventListener()
		{
			@Override 		public void startEventOccurred(Working.StartEvent evt)
			{
				cardLayout.show(cardPanel, "working");
			}
		});

		working.addEventListener(new Working.CompleteEventListener()
		{
			@Override 		public void completeEventOccurred(Working.CompleteEvent evt)
			{
				showCurrentCard();
			}
		});

		// Listeners are registered through the class, so every TabView instance reacts to every
		// completion.
		CleanerBuilder.addEventListener(new CleanerBuilder.CompleteEventListener()
		{
			@Override 		public void eventOccurred(CleanerBuilder.CompleteEvent evt)
			{
				setComponentChartInfo();
			}
		});

		TreeBuilder.addEventListener(new TreeBuilder.CompleteEventListener()
		{
			@Override 		public void eventOccurred(TreeBuilder.CompleteEvent evt)
			{
				showCurrentCard();
				setComponentChartInfo();
			}
		});

		Scan.addEventListener(new Scan.NodeCheckedEventListener()
		{
			@Override 		public void nodeCheckedEventOccurred(Scan.NodeChecked evt)
			{
				showCurrentCard();
				setComponentChartInfo();
			}
		});


		// When the shared tree becomes visible, the card and the chart info are refreshed for the
		// current selection.
		Tree.get().addHierarchyListener(new HierarchyListener()
		{
			@Override 		public void hierarchyChanged(HierarchyEvent e)
			{
				if (((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) && (Tree.get().isShowing()))
				{
					showCurrentCard();
					setComponentChartInfo();
				}

			}
		});

		// Reacts only to showing changes of this tab itself.
		addHierarchyListener(new HierarchyListener()
		{
			@Override 		public void hierarchyChanged(HierarchyEvent e)
			{
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0)
					setComponentChartInfo();
			}
		});


	}

	/**
	 * Set Component Graph Info to current Tree Info
	 * Do nothing for TabView
	 */
	public	void	setComponentChartInfo()
	{
	}


	/**
	 * Shows the working card while work runs. Otherwise it restores the remembered card and checks
	 * whether the selected tree still needs scanning.
	 */
	private	void	showCurrentCard()
	{
		// Returning here skips the tree check, so no Start card or new work is triggered while
		// work is running.
		if (working.isWorking())
		{
			cardLayout.show(cardPanel, "working");
			return;
		}
		else
		{
			// Maps the remembered component back to its card name; the detail table, or any other
			// component, falls through to "Detail".
			showCard((currentCard == pieChart) ? "Pie" : (currentCard == barChart) ? "Bar" : (currentCard == mapChart) ? "Map" :
					(currentCard == ringChart) ? "Ring" : "Detail");
		}

		// An incomplete tree either leaves the chart card in place, swaps to the Start card, or
		// starts working, depending on BuilderManager and the AutoScan option.
		TreeInfo	ti = Tree.get().getSelectedTreeInfo();
		if ((ti != null) && !(ti.isTreeComplete()) )
		{
			if  (BuilderManager.get().isOkToStart(ti))
			{
				if (!App.get().getConfig().getNodeBooleanContent(false, "Options", "General", "AutoScan"))
				{

					FileSystemView fsv = FileSystemView.getFileSystemView();
					// Offer a manual scan start only for real file system folders
                    File rootFile = ti.getFile();

					// A Start card is offered only for folders whose display name is not
					// "Desktop", that are on the file system, and whose path does not begin with
					// "::". In any other case the chart card stays.
					if	( (fsv.getSystemDisplayName(rootFile).compareTo("Desktop") != 0) && fsv.isFileSystem(rootFile) &&
						  !(rootFile.getPath().startsWith("::")))
										cardLayout.show(cardPanel, "Start");
				}
			}
			else
			{
				// When BuilderManager refuses a start, the working card is shown and working.go()
				// is called.
				cardLayout.show(cardPanel, "working");
				working.go();
			}
		}
	}



	/**
	 * Switches the card area by name and records the pick as currentCard.
	 */
	private	void	showCard(String name)
	{
		final Config cfg = App.get().getConfig();
		
		// Names other than Pie, Bar, Map and Ring resolve to the detail table.
		currentCard =	(AppPrintable) ((name.compareTo("Pie") == 0) ? pieChart :
						(name.compareTo("Bar") == 0) ? barChart :
						(name.compareTo("Map") == 0) ? mapChart :
						(name.compareTo("Ring") == 0) ? ringChart :
						detail_);
		cardLayout.show(cardPanel, name);

		// Index saved for the view, for example "Map" gives 2 and "Detail" or any unknown name
		// gives 4. It is written under tabName_ only when the UseLastSession option is true.
		int view = (name.compareTo("Pie") == 0) ? 0 :
				   (name.compareTo("Bar") == 0) ? 1 :
				   (name.compareTo("Map") == 0) ? 2 :
				   (name.compareTo("Ring") == 0) ? 3 : 4;
		if (cfg.getNodeBooleanContent(false, "Options", "General", "ViewDefault", "UseLastSession"))
			App.get().getConfig().setNodeIntContent(view, "Options", "General", "ViewDefault", tabName_);
	}

	/**
	 * Built once on the first call, which the constructor makes; later calls return the same
	 * panel.
	 */
	private	JPanel getHeaderPanel()
	{
		if (panelHeader_ == null)
		{
			JPanel panelLeft;
			JPanel panelRight;


			panelHeader_ = new JPanel();
			panelHeader_.setLayout(new BorderLayout());


			final FontMetrics	fm = title.getFontMetrics(title.getFont());
			final int			height = fm.getHeight() + 4;
			// Each label's width comes from a sample string plus 20 pixels, sized for the largest
			// expected numbers. It replaces the 100-pixel widths set in the constructor.
			final int			widthFolders = fm.stringWidth("Folders: 000,000") + 20;
			final int			widthFiles = fm.stringWidth("Files: 0,000,000") + 20;
			final int			widthSize = fm.stringWidth("Size: 000,000,00 GB") + 20;


			folders.setPreferredSize(new Dimension(widthFolders, height));
			files.setPreferredSize(new Dimension(widthFiles, height));
			size.setPreferredSize(new Dimension(widthSize, height));

			panelLeft = new JPanel();
			panelLeft.setLayout(new BorderLayout());
			panelRight = new JPanel();
			panelRight.setLayout(new BorderLayout());

			// Title and size share the stretching left side; the folder and file counts sit on the
			// right.
			panelHeader_.add(panelLeft, BorderLayout.CENTER);
			panelHeader_.add(panelRight, BorderLayout.EAST);
			panelLeft.add(title, BorderLayout.CENTER);
			panelLeft.add(size, BorderLayout.EAST);
			panelRight.add(files, BorderLayout.EAST);
			panelRight.add(folders, BorderLayout.CENTER);

		}
		return panelHeader_;
	}

	/**
	 * Prints whichever card showCard last recorded, which is the pie chart until another card is
	 * picked.
	 */
	@Override public void printComponent()
	{
		currentCard.printComponent();
	}

	/**
	 * Paints normally, then rewrites the header labels from the selected TreeInfo.
	 */
	@Override public	void	paint(Graphics graphics)
	{
		super.paint(graphics);

		TreeInfo ti = Tree.get().getSelectedTreeInfo();
		// Without a selection, or when the tree is not chartable, the labels keep only their
		// captions.
		if ((ti == null) || !Tree.get().isChartable())
		{
			title.setText(null);
			size.setText(" Size: ");
			folders.setText(" Folders: ");
			files.setText(" Files: ");
		}
		else
		{
			title.setText(" " + ti.getPath());
			size.setText(" Size: " + App.FormatSize(ti.getSize()));
			// Counts use the default locale's number grouping; in a US locale, 12345 shows as
			// "12,345".
			folders.setText(" Folders: " + NumberFormat.getInstance().format(ti.getFolderCount()));
			files.setText(" Files: " + NumberFormat.getInstance().format(ti.getFileCount()));
		}
	}

}
