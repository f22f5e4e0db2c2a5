package appGUI;

import app.App;
import app.TreeInfo;

import chart.ChartInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import util.CollectionChartInfo;
import util.DeleteFiles;

/**
* This class encapsulates the size tab in the application.
* 
*/
public class TabSize extends TabView {
	
	private static final DetailSize detail = DetailSize.get();
	
	/** Set up the directory size tab. */
	public TabSize() {
		super(detail,	// file size detail view for tab
			"Size",		// name of this view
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

		// After files are deleted, the size charts are rebuilt from the current tree.
		DeleteFiles.get().addEventListener(new DeleteFiles.DeleteEventListener() {
			public void eventOccurred(DeleteFiles.DeleteEvent evt) {
				setComponentChartInfo();
			}
		});
		
		// The tab opens on the configured default view, which is 0 when none is set.
		tabToolBar.setSelected(App.get().getConfig().getNodeIntContent(0, "Options", "General", "ViewDefault", "Size"));
	}
	
	/**
	 * Set the current TreeInfo. and current filter for the charts and detail panes
	 * in this tab.
	 * 
	 */
	@Override
	public void setComponentChartInfo() {
		if (isShowing()) {
			CollectionChartInfo.get().removeAll();
			// With no selected tree, a null ChartInfo is passed on, which clears every chart and
			// the detail view.
			ChartInfo ci = null;
			TreeInfo ti = Tree.get().getSelectedTreeInfo();
			if (ti != null)
				ci = ti.getChartInfoSize();
			pieChart.setChartInfo(ci);
			barChart.setChartInfo(ci);
			mapChart.setChartInfo(ci);
			ringChart.setChartInfo(ci);
			detail.resetModel();
			repaint();
		}
	}
}
