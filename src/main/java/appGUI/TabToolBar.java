package appGUI;

import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The view buttons of a data tab: pie, bar, treemap, ring and detail, one selected at a time.
 */
@SuppressWarnings("serial")
public class TabToolBar extends JToolBar
{
	public final JToggleButton	btnPie		= newButton("images/Pie16.png", "Pie chart");
	public final JToggleButton	btnBar		= newButton("images/Bar16.png", "Bar chart");
	public final JToggleButton	btnMap		= newButton("images/Treemap16.png", "Treemap");
	public final JToggleButton	btnRing		= newButton("images/Ring16.png", "Ring chart");
	public final JToggleButton	btnDetail	= newButton("images/Detail16.png", "Details");

	/**
	 * This order gives the view numbers used by setSelected.
	 */
	private final JToggleButton[]	buttons_	= { btnPie, btnBar, btnMap, btnRing, btnDetail };

	public TabToolBar()
	{
		setFloatable(false);
		ButtonGroup group = new ButtonGroup();
		for (JToggleButton btn : buttons_)
		{
			group.add(btn);
			add(btn);
		}
	}

	private static JToggleButton newButton(String image, String tip)
	{
		JToggleButton btn = new JToggleButton(new ImageIcon(Frame.class.getResource(image)));
		btn.setToolTipText(tip);
		btn.setFocusable(false);
		// Fixed at 28 by 28 so the toolbar does not stretch them.
		btn.setPreferredSize(new Dimension(28, 28));
		btn.setMinimumSize(new Dimension(28, 28));
		btn.setMaximumSize(new Dimension(28, 28));
		return btn;
	}

	/**
	 * Clicks the button of a view (0 pie, 1 bar, 2 map, 3 ring, 4 detail), so the tab shows it;
	 * other values give the detail view.
	 */
	public void setSelected(int view)
	{
		// doClick runs the action listeners as a user click would. Values such as -1 or 7 select
		// the detail view.
		buttons_[view >= 0 && view < buttons_.length ? view : 4].doClick();
	}
}
