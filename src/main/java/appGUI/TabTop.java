/*
 * Builds the top-files tab, which charts the largest, smallest, oldest or newest files of the
 * selected tree. Four radio buttons in one ButtonGroup pick the list and a combo box picks how
 * many files; each change calls setComponentChartInfo, which asks the selected TreeInfo for the
 * matching chart data and gives it to all four charts and the detail pane. The count lives in the
 * static maxFiles_, read from configuration when the class loads and overwritten by the combo box
 * and, in restricted editions, by paint. File deletions also trigger a reload.
 */
package appGUI;

import app.App;
import app.DirInfo;
import app.TreeInfo;

import chart.ChartInfo;

import edu.umd.cs.treemap.SliceLayout;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import util.CollectionChartInfo;
import util.DeleteFiles;

// -----------------------
/**
* This class encapsulates the top tab in the application.
* The top view shows the largest, smallest, oldest or newest files.
* 
*/
public class TabTop extends TabView {
	
	/**
	 * Static so it can be passed to the super constructor call.
	 */
	private static final DetailTop detail = DetailTop.get();
	/**
	 * Makes the four radio buttons mutually exclusive; getSelection reads it to choose which chart
	 * data to load.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private final JRadioButton radioLargest = new JRadioButton();
	private final JRadioButton radioSmallest = new JRadioButton();
	private final JRadioButton radioOldest = new JRadioButton();
	private final JRadioButton radioNewest = new JRadioButton();
	
	/**
	 * Combo choices; the selected index is mapped back into this array and parsed into maxFiles_,
	 * so every entry must be a plain integer.
	 */
	private static final String[] topList = {"10","25","50","100","250","500","1000","5000","10000"};
	
	/** Maximum number of top files to display. */
	public static int maxFiles_ = App.get().getConfig().getNodeIntContent(50, "Options", "TopFiles", "Size");
	
	/**
	 * Preselected in the constructor to the entry that equals maxFiles_.
	 */
	JComboBox<String> cmbMax = new JComboBox<String>(topList);
	
	/** Set up the top files tab. */
	public TabTop() {
		super(detail,		// top files detail view for tab
			"Top",		// name of this view
			true);		// view has toolBar
		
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

		cmbMax.setPreferredSize(new Dimension(68, 20));
		cmbMax.setMaximumSize(new Dimension(64,20));
		cmbMax.setToolTipText("Select the maximum number of top files to display");
		JLabel labMax = new JLabel(" Max. # of Files");
		
		radioLargest.setText("Largest");
		radioSmallest.setText("Smallest");
		radioOldest.setText("Oldest");
		radioNewest.setText("Newest");
		buttonGroup.add(radioLargest);
		buttonGroup.add(radioSmallest);
		buttonGroup.add(radioOldest);
		buttonGroup.add(radioNewest);
		
		tabToolBar.addSeparator();
		tabToolBar.add(radioLargest);
		tabToolBar.add(radioSmallest);
		tabToolBar.add(radioOldest);
		tabToolBar.add(radioNewest);

		tabToolBar.addSeparator();
		tabToolBar.add(cmbMax);
		tabToolBar.add(labMax);
		
		// Preselecting Largest means a button is always selected, so setComponentChartInfo always
		// picks one of the four lists.
		radioLargest.setSelected(true);
		
		radioLargest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setComponentChartInfo();
			}
		});
		
		radioSmallest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setComponentChartInfo();
			}
		});
		
		radioOldest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setComponentChartInfo();
			}
		});

		radioNewest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setComponentChartInfo();
			}
		});
		
		cmbMax.addActionListener(new ActionListener() {
			@SuppressWarnings("unchecked")
			public void actionPerformed(ActionEvent e) {
				// Example: picking the fourth entry gives topList[3], so maxFiles_ becomes 100.
				JComboBox<String> cb = (JComboBox<String>)e.getSource();
				maxFiles_ = Integer.parseInt(topList[cb.getSelectedIndex()]);
				if (Tree.get().isChartable()) {
					TreeInfo ti = Tree.get().getSelectedTreeInfo();
					// Only with a chartable tree and a DirInfo for the current filter is its chart
					// info removed from the shared collection and the view reloaded; otherwise
					// just maxFiles_ changes.
					DirInfo di = ti.getDirInfo(App.get().getCurrentFilter());
					if (di != null) {
						CollectionChartInfo.get().removeChartInfo(di);
						setComponentChartInfo();
					}
				}
			}
		});

		// Reloads after deletions so removed files drop out of the list.
		DeleteFiles.get().addEventListener(new DeleteFiles.DeleteEventListener() {
			public void eventOccurred(DeleteFiles.DeleteEvent evt) {
				setComponentChartInfo();
			}
		});
		
		// Matches by string, so a configured count not in topList, say 30, leaves the combo on its
		// first entry "10" while maxFiles_ stays 30. A match also runs the combo listener above,
		// which parses the same value back.
		for (int i = 0; i < topList.length; ++i)
			if (topList[i].compareTo(maxFiles_+"") == 0)
				cmbMax.setSelectedIndex(i);
		
		// Default chart view comes from ViewDefault/Top, with 0 as the first argument.
		tabToolBar.setSelected(App.get().getConfig().getNodeIntContent(0, "Options", "General", "ViewDefault", "Top"));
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
		ChartInfo ci = null;
		// Detail column to sort on: 1 for Largest and Smallest, 3 for Oldest and Newest.
		int sortColumn = 1;
		
		// Until the tree build is complete ci stays null, so charts and detail are cleared rather
		// than filled.
		if (ti != null && ti.isTreeComplete()) {
			if (getSelection(buttonGroup) == radioLargest) {
				ci = ti.getChartInfoTopLargest();
			} else if (getSelection(buttonGroup) == radioSmallest) {
				ci = ti.getChartInfoTopSmallest();
			} else if (getSelection(buttonGroup) == radioOldest) {
				ci = ti.getChartInfoTopOldest();
				sortColumn = 3;
			} else if (getSelection(buttonGroup) == radioNewest) {
				ci = ti.getChartInfoTopNewest();
				sortColumn = 3;
			}
		}
		pieChart.setChartInfo(ci);
		barChart.setChartInfo(ci);
		mapChart.setChartInfo(ci);
		
		// Only when the Display option reads 1 (also the first argument) is the map switched to a
		// slice layout; other values leave its current layout in place.
		if (App.get().getConfig().getNodeIntContent(1/*slice*/, "Options", "TopFiles", "Display") == 1)
			mapChart.setMapLayout(new SliceLayout());
		
		ringChart.setChartInfo(ci);
		// The detail pane takes the chart data and sort column directly instead of resetting its
		// model.
		detail.setChartInfo(ci, sortColumn);
	}

	// ----------------------------------------------------
	/**
	 * Get the selected radio button in the supplied group
	 * 
	 * @param group ButtonGroup to search for the selected button
	 * @return selected button
	 */
	public static JRadioButton getSelection(ButtonGroup group) {
		
		// ButtonGroup.getSelection returns a ButtonModel, so each button's model is compared with
		// it; null comes back when nothing is selected. The cast requires every button in the
		// group to be a JRadioButton.
		Enumeration<AbstractButton> e = group.getElements();
		while (e.hasMoreElements()) {
			JRadioButton b = (JRadioButton) e.nextElement();
			if (b.getModel() == group.getSelection()) {
				return b;
			}
		}
		return null;
	}

	@Override
	public void paint(Graphics graphics) {
		super.paint(graphics);
		
		// In an applet or without the home feature, each repaint forces maxFiles_ to 25 and
		// disables the combo, overriding the configured count.
		if (App.isApplet() || !App.isHomeFeatureEnabled()) {
			cmbMax.setToolTipText(("" + App.productName()) + " only supports display of the top 25 files");
			maxFiles_ = 25;
			cmbMax.setEnabled(false);
		}

	}
}
