package appGUI;

import app.App;
import app.TreeInfo;

import builder.TreeBuilder;

import chart.ChartInfo;

import java.awt.Cursor;

import util.CollectionChartInfo;

// -----------------------
/**
* This class encapsulates the type tab in the application.
* 
*/
public class TabType extends TabView {
	
	private static final DetailType detail = DetailType.get();
	
	/** Set up the extension type tab. */
	public TabType() {
		super(detail,	// extension detail view for tab
			"Type",	// name of this view
			false);		// view does not have toolBar
		
		// Every tree build clears the type detail view, so stale type data is not shown while the
		// build runs.
		TreeBuilder.addEventListener(new TreeBuilder.BuildEventListener() {
			public void eventOccurred(TreeBuilder.BuildEvent evt) {
				detail.setChartInfo(null);
			}
		});
		
		// The tab opens on the configured default view, which is 1 when none is set.
		tabToolBar.setSelected(App.get().getConfig().getNodeIntContent(1, "Options", "General", "ViewDefault", "Type"));
	}
	
	// ----------------------------------------------------
	/**
	 * Set the current TreeInfo. and current filter for the charts and detail panes
	 * in this tab.
	 * 
	 */
	@Override
	public void setComponentChartInfo() {
		
		if (!isShowing())
			return;

		CollectionChartInfo.get().removeAll();
		Frame.get().getContainer().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		ChartInfo ci = null;
		// The tree info is read only when the tree is chartable; otherwise null is passed on,
		// which clears the charts and the detail view.
		if (Tree.get().isChartable()) {
			TreeInfo ti = Tree.get().getSelectedTreeInfo();
			ci = ti.getChartInfoType();
		}
		pieChart.setChartInfo(ci);
		barChart.setChartInfo(ci);
		mapChart.setChartInfo(ci);
		ringChart.setChartInfo(ci);
		detail.setChartInfo(ci);
		repaint();
	
		Frame.get().getContainer().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
}
