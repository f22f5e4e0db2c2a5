/*
 * Builds the file-ownership tab: a start button on the shared toolbar launches an OwnerBuilder
 * run, and completion listeners keep the charts and detail pane current. After any tree build the
 * four charts and the detail model are cleared and a dirty owner node is rebuilt; after each owner
 * build setComponentChartInfo loads the selected tree's owner chart data. The start button and the
 * title are both gated on the pro feature, and in an applet or without it paint shows a red
 * edition notice instead of the path and size.
 */
package appGUI;

import app.App;
import app.TreeInfo;

import builder.OwnerBuilder;
import builder.TreeBuilder;

import chart.ChartInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import util.CollectionChartInfo;

public class TabOwner extends TabView {
	
	/**
	 * Disabled at start; enabled only after a tree build leaves no owner node, or when
	 * setComponentChartInfo finds no owner chart data, and in both cases only outside an applet
	 * with the pro feature on.
	 */
	final JButton btnStart = new JButton();
	/**
	 * Static so it can be handed to the super constructor call.
	 */
	private static final DetailOwner detail = DetailOwner.get();
	
	/** Set up the owner tab. */
	public TabOwner() {
		super(detail,	// owner detail view for tab
				"Owner",	// name of this view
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
		btnStart.setToolTipText("Start file ownership analysis.  (This can take a long time)");
		btnStart.setEnabled(false);
		
		tabToolBar.add(btnStart);
		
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

		// No criteria check is made here; the button is disabled and the ownership build starts
		// straight away.
		btnStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnStart.setEnabled(false);
				new OwnerBuilder().buildOwners();
			}
		});

		TreeBuilder.addEventListener(new TreeBuilder.CompleteEventListener() {
			public void eventOccurred(TreeBuilder.CompleteEvent evt) {
				if (Tree.get().isChartable()) {
					TreeInfo ti = Tree.get().getSelectedTreeInfo();
					// An existing owner node keeps the button off and is rebuilt only when marked
					// dirty; with none, the button is offered.
					if (ti.getOwnerFileTreeNode() != null) {
						btnStart.setEnabled(false);
						if (ti.isDirtyOwnerFileTreeNode())
							new OwnerBuilder().buildOwners();
					} else {
						btnStart.setEnabled(true);
					}
					
					// Placed after the branch above so it overrides any enabling there: the
					// edition check always has the last word.
					if (App.isApplet() || !App.isProFeatureEnabled()) {
						btnStart.setEnabled(false);
					}
					
					// Emptied here; the OwnerBuilder completion listener below reloads them after
					// a build.
					pieChart.setChartInfo(null);
					barChart.setChartInfo(null);
					mapChart.setChartInfo(null);
					ringChart.setChartInfo(null);
					detail.resetModel();
					repaint();
				}
			}
		});
		
		OwnerBuilder.addEventListener(new OwnerBuilder.CompleteEventListener() {
			public void eventOccurred(OwnerBuilder.CompleteEvent evt) {
				setComponentChartInfo();
			}
		});
		
		// Default chart view comes from the ViewDefault/Owner option, with 4 as the first
		// argument.
		tabToolBar.setSelected(App.get().getConfig().getNodeIntContent(4, "Options", "General", "ViewDefault", "Owner"));	
	}

	// ----------------------------------------------------
	/**
	 * Set the current TreeInfo. and current filter for the charts and detail panes
	 * in this tab.
	 * 
	 */
	@Override
	public void setComponentChartInfo() {
		
		// Hidden tab: nothing is reloaded.
		if (!isShowing())
			return;
		
		CollectionChartInfo.get().removeAll();

		TreeInfo ti = Tree.get().getSelectedTreeInfo();
		if (ti != null) {
			ChartInfo ci = ti.getChartInfoOwner();
			pieChart.setChartInfo(ci);
			barChart.setChartInfo(ci);
			mapChart.setChartInfo(ci);
			ringChart.setChartInfo(ci);
			detail.resetModel();
			repaint();
			// Same rule as after a tree build: enabled only while the tree has no owner chart
			// data.
			btnStart.setEnabled(ci == null && !App.isApplet() && App.isProFeatureEnabled());
		}
		
	}

	@Override
	public void paint(Graphics graphics) {
		super.paint(graphics);
		if (App.isApplet() || !App.isProFeatureEnabled()) {
			this.title.setForeground(Color.red);
			this.title.setText(" This view is not available in " + App.productName() + ". Try the full version of DiskFerret if you need to analyze file ownership.");
		} else {
			// With no chartable tree the title is cleared and the method stops before reading the
			// selected tree.
			if (!Tree.get().isChartable()) {
				this.title.setText(null);
				return;
			}
			String str = "  " + Tree.get().getSelectedTreeInfo().getPath();
			long size = Tree.get().getSelectedTreeInfo().getSize();
			str += "  size:" + App.FormatSize(size);
			this.title.setText(str);
		}
	}
}
