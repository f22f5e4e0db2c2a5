/*
 * Builds the duplicate-files tab: a start button on the shared tab toolbar launches a
 * DuplicateBuilder run, and two completion listeners keep the charts and the detail pane in step
 * with it. When any tree build finishes, the tab clears all four charts and the detail model, then
 * either rebuilds a dirty duplicate node or re-enables the start button. When a duplicate build
 * finishes, setComponentChartInfo loads the selected tree's duplicate chart data. The start button
 * is enabled only while no duplicate data exists, outside an applet, with the home feature on;
 * otherwise paint puts a red edition notice in the title.
 */
package appGUI;

import app.App;
import app.Config;
import app.TreeInfo;

import builder.DuplicateBuilder;
import builder.TreeBuilder;

import chart.ChartInfo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import util.CollectionChartInfo;

// -----------------------
/**
* This class encapsulates the duplicate tab in the application.
* 
*/
public class TabDuplicates extends TabView {
	
	/**
	 * Starts disabled and is enabled only by the tree-build listener or setComponentChartInfo, so
	 * no analysis can start until a tree has been built or selected.
	 */
	final JButton btnStart = new JButton();
	/**
	 * Static so it can be passed to the super constructor call, where instance fields cannot yet
	 * be used.
	 */
	private static final DetailDuplicates detail = DetailDuplicates.get();
	
	/** Set up the duplicate tab. */
	public TabDuplicates() {
		super(detail,		// duplicate detail view for tab
				"Duplicate",	// name of this view
				true);		// view has toolBar
		
		tabToolBar.addSeparator();

		ImageIcon iconStart = new ImageIcon(Frame.class.getResource("images/Start24.png"));
		ImageIcon iconStartDisabled = new ImageIcon(Frame.class.getResource("images/Start24d.png"));
		ImageIcon iconStartHot = new ImageIcon(Frame.class.getResource("images/Start24h.png"));
		
		btnStart.setRolloverEnabled(true);
		btnStart.setIcon(iconStart);
		btnStart.setDisabledIcon(iconStartDisabled);
		btnStart.setRolloverIcon(iconStartHot);
		
		btnStart.setFocusable(false);
		btnStart.setPreferredSize(new Dimension(28, 28));
		btnStart.setMinimumSize(new Dimension(28, 28));
		btnStart.setMaximumSize(new Dimension(28,28));
		btnStart.setToolTipText("Start duplicate file analysis.  (This can take a long time if there a lot of duplicate files.)");
		btnStart.setEnabled(false);
		
		tabToolBar.add(btnStart);
		
		// Delete, add-to-zip and move-to-zip come from TabView and act on the rows selected in the
		// duplicate detail pane; the flag passed to zipSelected is true only for the move button.
		btnDel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				detail.deleteSelected(e, true);
			}
		});
		
		btnZipAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				detail.zipSelected(e, false);
			}
		});
		
		btnZipMove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				detail.zipSelected(e, true);
			}
		});

		btnStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				Config cfg = App.get().getConfig();
				// Name and Size are queried with true as the first argument and Date and CRC with
				// false. If all four come back false, Name and Size are set to true and a message
				// is shown, and the build below still runs with those restored criteria.
				if (!(cfg.getNodeBooleanContent(true, "Options", "Duplicate", "Name") ||
						cfg.getNodeBooleanContent(true, "Options", "Duplicate", "Size") ||
						cfg.getNodeBooleanContent(false, "Options", "Duplicate", "Date") ||
						cfg.getNodeBooleanContent(false, "Options", "Duplicate", "CRC")))
				{
					cfg.setNodeBooleanContent(true, "Options", "Duplicate", "Name");
					cfg.setNodeBooleanContent(true, "Options", "Duplicate", "Size");
					JOptionPane.showMessageDialog(null,  "At least one criteria (Name, Size, Date, or CRC) must be specified for determining duplicate files.\n"
							+ "The default creteria is Name and Size and the these defaults have been restored.  If you prefer different\n"
							+ "criteria, select Tools, Options on the application menu and set your criteria on the Duplicate File tab.");
				}
				
				// The button is disabled first; setComponentChartInfo, run when the build
				// completes, leaves it off once duplicate chart data exists.
				btnStart.setEnabled(false);
				new DuplicateBuilder().buildDuplicates();
			}
		});

		TreeBuilder.addEventListener(new TreeBuilder.CompleteEventListener() {
			public void eventOccurred(TreeBuilder.CompleteEvent evt) {
				// Any tree build invalidates the duplicate view. If the selected tree already has
				// a duplicate node, that node is rebuilt only when it is marked dirty; otherwise
				// the user must start the analysis by hand, where the edition allows it.
				if (Tree.get().isChartable()) {
					// isChartable is relied on to mean a TreeInfo is selected, since ti is used
					// here without a null check.
					TreeInfo ti = Tree.get().getSelectedTreeInfo();
					if (ti.getDuplicateFileTreeNode() != null) {
						btnStart.setEnabled(false);
						if (ti.isDirtyDuplicateFileTreeNode())
							new DuplicateBuilder().buildDuplicates();
					} else {
						// With no duplicate node yet, the button is offered except in an applet or
						// without the home feature.
						btnStart.setEnabled(!App.isApplet() && App.isHomeFeatureEnabled());
					}
					// Charts and detail are emptied even when a rebuild was just started; the
					// DuplicateBuilder completion listener below refills them.
					pieChart.setChartInfo(null);
					barChart.setChartInfo(null);
					mapChart.setChartInfo(null);
					ringChart.setChartInfo(null);
					detail.resetModel();
					repaint();
				}
			}
		});
		
		// Runs after each duplicate build; setComponentChartInfo itself does nothing while the tab
		// is hidden.
		DuplicateBuilder.addEventListener(new DuplicateBuilder.CompleteEventListener() {
			public void eventOccurred(DuplicateBuilder.CompleteEvent evt) {
				setComponentChartInfo();
			}
		});
		
		// Chooses which chart view the toolbar shows first from the ViewDefault/Duplicate option,
		// with 4 as the first argument.
		tabToolBar.setSelected(App.get().getConfig().getNodeIntContent(4, "Options", "General", "ViewDefault", "Duplicate"));	
		
	}
	
	// ----------------------------------------------------
	/**
	 * Set the current TreeInfo. and current filter for the charts and detail panes
	 * in this tab.
	 * 
	 */
	@Override
	public void setComponentChartInfo() {
		
		// Returns at once while the tab is hidden, so builds finishing in the background leave its
		// charts untouched.
		if (!isShowing())
			return;
		
		// Clears the shared chart-info collection before loading; the wait cursor and status text
		// cover the reload and are reset at the end.
		CollectionChartInfo.get().removeAll();
		Frame.get().getContainer().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		Frame.get().status.setTextImmediately("Building data view...");

		TreeInfo ti = Tree.get().getSelectedTreeInfo();
		if (ti != null) {
			ChartInfo ci = ti.getChartInfoDuplicates();
			pieChart.setChartInfo(ci);
			barChart.setChartInfo(ci);
			mapChart.setChartInfo(ci);
			ringChart.setChartInfo(ci);
			detail.resetModel();
			// Example: a tree already analysed gives a non-null ci, so the button stays off; a
			// fresh tree gives null and, in a full edition, enables it.
			btnStart.setEnabled(ci == null && !App.isApplet() && App.isHomeFeatureEnabled());
		}
	
		repaint();
		Frame.get().getContainer().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		Frame.get().status.setTextImmediately(" ");
		
	}
	
	// ----------------------------------------------------
	@Override
	public void paint(Graphics graphics) {
		super.paint(graphics);
		// Outside the restricted editions the title shows the selected path and size and, once
		// analysed, the number of entries in the duplicate chart data.
		if (App.isApplet() || !App.isHomeFeatureEnabled()) {
			this.title.setForeground(Color.red);
			this.title.setText(" This view is not available in " + App.productName() + ". Try the full version of DiskFerret if you need to analyze duplicate files.");
		} else {
			String str = "";
			if (Tree.get().isChartable()) {
				TreeInfo ti = Tree.get().getSelectedTreeInfo();
				str = "  " + ti.getPath();
				str += "  size:" + App.FormatSize(ti.getSize());
				ChartInfo ci = ti.getChartInfoDuplicates();
				if (ci != null)
					str += "   (" + ci.getChartData().size() + " duplicated files found.)";
			}
			this.title.setText(str);
		}
	}
}
