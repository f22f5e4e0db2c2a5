/*
 * Tab that charts how the selected data is distributed by size, date, attribute or exclusive
 * attribute, chosen with four radio buttons in the tab's toolbar. Each button calls
 * setComponentChartInfo. That method takes the TreeInfo from the Tree when the Tree is showing, or
 * Scan's checked entry otherwise. It then pushes the matching ChartInfo into the pie, bar, map and
 * ring charts and the shared detail view. getSelection maps the group's selected model back to its
 * button.
 */
package appGUI;

import app.App;
import app.TreeInfo;

import chart.ChartInfo;

import edu.umd.cs.treemap.SliceLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import util.CollectionChartInfo;

public class TabDistribution extends TabView {
//------------------------------------------------------------------------------
// STATIC INSTANCE
//------------------------------------------------------------------------------
private static final DetailDistribution detail = DetailDistribution.get();

//------------------------------------------------------------------------------
// FORM COMPONENTS AND VARIABLES
//------------------------------------------------------------------------------
private final ButtonGroup  buttonGroup = new ButtonGroup();
private final JRadioButton radioSize = new JRadioButton();
private final JRadioButton radioDate = new JRadioButton();
private final JRadioButton radioAttributes = new JRadioButton();
private final JRadioButton radioAttributesExclusive = new JRadioButton();

//------------------------------------------------------------------------------
// CONSTRUCTORS
//------------------------------------------------------------------------------
public TabDistribution() {
    super(detail, "Distribution", false);

    // Prepare the components.
    //
    tabToolBar.addSeparator();
    radioSize.setText("By Size");
    radioDate.setText("By Date");
    radioAttributes.setText("By Attribute");
    radioAttributesExclusive.setText("By Attribute (Exclusive)");
    buttonGroup.add(radioSize);
    buttonGroup.add(radioDate);
    buttonGroup.add(radioAttributes);
    buttonGroup.add(radioAttributesExclusive);
    tabToolBar.add(radioSize);
    tabToolBar.add(radioDate);
    tabToolBar.add(radioAttributes);
    tabToolBar.add(radioAttributesExclusive);
    // Size starts selected, so setComponentChartInfo always finds a chosen button before the user
    // clicks any.
    radioSize.setSelected(true);

    // Respond to events.
    //
    radioSize.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            setComponentChartInfo();
        }
    });
    radioDate.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            setComponentChartInfo();
        }
    }); 
    radioAttributes.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            setComponentChartInfo();
        }
    }); 
    radioAttributesExclusive.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            setComponentChartInfo();
        }
    });
    // The initial toolbar selection comes from the Options/General/ViewDefault/Distribution config
    // value, with 1 passed as the default.
    tabToolBar.setSelected(App.get().getConfig().getNodeIntContent(
        1, "Options", "General", "ViewDefault", "Distribution"));
}

//-----------------------------------------------------------------------
// CHART INFO
//-----------------------------------------------------------------------
public void setComponentChartInfo() {
    // Nothing happens while the tab is hidden, so only a visible tab clears the shared chart info
    // collection and rebuilds the charts.
    if (!isShowing()) {
        return;
    }
    CollectionChartInfo.get().removeAll();
    ChartInfo ci = null;
    TreeInfo ti = null;
    // When the Tree is showing but not chartable, ti stays null and every chart receives null.
    if (Tree.get().isShowing()) {
        if (Tree.get().isChartable()) {
            ti = Tree.get().getSelectedTreeInfo();
        }
    }
    else {
        ti = Scan.get().getChecked();
    }
    if (ti != null) {
        if      (getSelection(buttonGroup) == radioSize)
            ci = ti.getChartInfoDistributionSize();
        else if (getSelection(buttonGroup) == radioDate)
            ci = ti.getChartInfoDistributionDate();
        else if (getSelection(buttonGroup) == radioAttributes)
            ci = ti.getChartInfoDistributionAttributes();
        else if (getSelection(buttonGroup) == radioAttributesExclusive)
            ci = ti.getChartInfoDistributionAttributesExclusive();
    }
    // The same ci, possibly null, goes to every chart. The map chart also gets a new SliceLayout
    // on each call.
    pieChart.setChartInfo(ci);
    barChart.setChartInfo(ci);
    mapChart.setChartInfo(ci);
    mapChart.setMapLayout(new SliceLayout());
    ringChart.setChartInfo(ci);
    detail.setChartInfo(ci);
    repaint();
}

//--------------------------------------------------------------------------
// UTILITY FUNCTIONS
//--------------------------------------------------------------------------
public static JRadioButton getSelection(ButtonGroup group) {
    // Button models are compared because ButtonGroup tracks its selection as a ButtonModel, not as
    // a button. The result is null when nothing is selected, and the cast expects the group to
    // hold only JRadioButtons.
    for (Enumeration<AbstractButton> e = group.getElements(); e.hasMoreElements();) {
        JRadioButton b = (JRadioButton)e.nextElement();
        if (b.getModel() == group.getSelection())
            return b;
    }
    return null;
}
}
