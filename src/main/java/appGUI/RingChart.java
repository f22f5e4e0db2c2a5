package appGUI;

import app.App;
import app.TreeInfo;

import chart.ChartClickEvent;
import chart.ChartData;
import chart.ChartInfo;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.tree.DefaultMutableTreeNode;

import util.AppPrintable;

/**
 * Defines how a ring chart is displayed: the chart's items in the innermost ring, and the
 * subfolders of each folder in the next ring out, within their parent's angle, up to the
 * configured number of rings. Implements Printable interface.
 */
@SuppressWarnings("serial")
public class RingChart extends JPanel implements Printable, AppPrintable {
	/** One piece of a ring: an item drawn in ring (0 innermost) from start over arc degrees. */
	static class Segment {
		ChartData cd;
		int ring;
		double start;
		double arc;
	}

	private ChartInfo ci_;						// The data to graph
	private ArrayList<Segment> segments_ = new ArrayList<Segment>();
	private int rings_;							// number of rings drawn
	private Point ctr = new Point(-1, -1);		// center of the rings
	private int hole;							// radius of the empty centre
	private int ringWidth;						// thickness of one ring
	private Segment itemUnderMouse;				// the segment under the mouse pointer
	private Point pnt;							// where the mouse is currently pointing to
	private Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	private Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);

	public RingChart() {
		super(true);
		setBorder(BorderFactory.createEtchedBorder());
		MyListener myListener = new MyListener();
		this.addMouseListener(myListener);
		this.addMouseMotionListener(myListener);
	}

	public void setChartInfo(ChartInfo ci) {
		ci_ = ci;
		itemUnderMouse = null;
		repaint();
	}

	// Print the panel
	public void printComponent() {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(this);
		boolean ok = job.printDialog();
		if (ok) {
			try {
				job.print();
			} catch (PrinterException e) {}
		}
	}

	// Implements Printable interface
	public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
		// Everything prints on one page.
		if (page > 0) return NO_SUCH_PAGE;
		Graphics2D g2d = (Graphics2D)g;
		g2d.translate(pf.getImageableX(), pf.getImageableY());
		Dimension sz = getSize(new Dimension());
		// Scales to fit both page sides, keeping proportions; an 800 by 600 panel on 468 by 648
		// gives 0.585.
		double q = Math.min(pf.getImageableWidth() / sz.getWidth(), pf.getImageableHeight() / sz.getHeight());
		g2d.transform(AffineTransform.getScaleInstance(q, q));
		Color co = getBackground();
		// The background is white for printing only; the screen colour is restored afterwards.
		setBackground(Color.white);
		paintAll(g2d);
		setBackground(co);
		return Printable.PAGE_EXISTS;
	}

	/**
	 * Lays out the rings: the chart's items first, then each folder's subfolders within its span.
	 */
	void buildSegments(int maxRings) {
		// Rebuilt on each paint from the current data and ring limit.
		segments_ = new ArrayList<Segment>();
		rings_ = 0;
		if (ci_ != null) addRing(ci_, 0, 0, 360, maxRings);
	}

	private void addRing(ChartInfo ci, int ring, double parentStart, double parentArc, int maxRings) {
		if (ring >= maxRings) return;
		rings_ = Math.max(rings_, ring + 1);
		for (ChartData cd : ci.getChartData()) {
			Segment s = new Segment();
			s.cd = cd;
			s.ring = ring;
			// Child angles are scaled into the parent's span. A parent at 90 over 180 with a child
			// at 36 over 72 gives 108 over 36.
			s.start = parentStart + cd.getStartAngle() * parentArc / 360;
			s.arc = cd.getArcAngle() * parentArc / 360;
			segments_.add(s);
			DefaultMutableTreeNode node = cd.getNode();
			// Zero-width folders get no outer ring.
			if (node != null && s.arc > 0)
				addRing(((TreeInfo) node.getUserObject()).getChartInfoSize(), ring + 1, s.start, s.arc, maxRings);
		}
	}

	int getRingCount() {
		return rings_;
	}

	public void paint(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics;
		super.paint(g);
		if (!Tree.get().isChartable()) return;
		if (ci_ == null || ci_.getChartData().size() == 0) return;

		// Five rings when Options/RingChart/MaxRings is missing or not a whole number.
		buildSegments(App.get().getConfig().getNodeIntContent(5, "Options", "RingChart", "MaxRings"));
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setComposite(AlphaComposite.SrcAtop);
		Dimension sz = getSize(new Dimension());
		// Example: 800 by 600 with 3 rings gives radius 270, a ring width and hole of 67, and an
		// outermost edge of 268.
		int radius = (int)(Math.min(sz.width, sz.height) * 0.45);
		ctr.x = sz.width / 2;
		ctr.y = sz.height / 2;
		// The centre hole is as wide as one ring
		ringWidth = radius / (rings_ + 1);
		hole = ringWidth;

		for (Segment s : segments_) {
			if (s.arc <= 0 || s.cd.getColor() == null) continue;
			Color c = s.cd.getColor();
			// Matched by ring and angles, not by identity, because every paint builds new Segment
			// objects.
			if (itemUnderMouse != null && s.ring == itemUnderMouse.ring && s.start == itemUnderMouse.start
					&& s.arc == itemUnderMouse.arc) c = c.brighter().brighter();
			int outer = hole + (s.ring + 1) * ringWidth;
			int inner = hole + s.ring * ringWidth;
			Area area = new Area(new Arc2D.Double(ctr.x - outer, ctr.y - outer, outer * 2, outer * 2, s.start, s.arc, Arc2D.PIE));
			// Cutting the inner disc from the pie slice leaves one ring piece. The outline in the
			// background colour separates neighbours.
			area.subtract(new Area(new Ellipse2D.Double(ctr.x - inner, ctr.y - inner, inner * 2, inner * 2)));
			g.setColor(c);
			g.fill(area);
			g.setColor(getBackground());
			g.draw(area);
		}

		if (pnt != null && itemUnderMouse != null) {
			FontMetrics fm = g.getFontMetrics();
			String label = itemUnderMouse.cd.getLabel();
			int width = fm.stringWidth(label);
			int height = fm.getHeight();
			// Offset from the pointer and kept inside the panel.
			int x = Math.min(pnt.x + 11, sz.width - (width + 5));
			int y = Math.min(pnt.y + 23, sz.height - (height + 5));
			g.setColor(Color.black);
			g.drawRect(x, y, width + 3, height + 3);
			g.setColor(Color.white);
			g.fillRect(x + 1, y + 1, width + 2, height + 2);
			g.setColor(Color.black);
			g.drawString(label, x + 2, (y + 2) + (height - fm.getDescent()));
		}
		GuiUtil.paintOverlay(this, g);
	}

	/**
	 * The segment at a point: the ring from the distance to the centre, the item from the angle,
	 * in degrees counter-clockwise from 3 o'clock.
	 */
	Segment getSegmentAt(Point p) {
		// Nothing is hit before the first paint sets the ring width.
		if (ringWidth <= 0) return null;
		double dist = p.distance(ctr);
		// Example: with a hole of 67 and a width of 67, a distance of 150 gives ring 1.
		int ring = (int)((dist - hole) / ringWidth);
		if (dist < hole || ring >= rings_) return null;
		// Screen y grows downward, so it is flipped. The -180 to 180 of atan2 is mapped to 0 to
		// 360 to match the segment angles.
		double ang = Math.toDegrees(Math.atan2(ctr.y - p.y, p.x - ctr.x));
		if (ang < 0) ang += 360;
		for (Segment s : segments_)
			if (s.ring == ring && s.start <= ang && s.start + s.arc >= ang) return s;
		return null;
	}

	/**
	 * Handles the mouse listeners
	 */
	class MyListener extends MouseInputAdapter {
		public void mouseClicked(MouseEvent e) {
			Segment s = getSegmentAt(e.getPoint());
			if (s == null || s.cd.getUserObject() == null) return;
			ChartData cd = s.cd;
			DefaultMutableTreeNode node = cd.getNode();
			if (SwingUtilities.isRightMouseButton(e)) {
				if (!cd.isDeletable()) return;
				ArrayList<Object> list = new ArrayList<Object>();
				// A file slice gives its FileInfo, a folder its DirInfo under the current filter.
				if (node == null) list.add(cd.getFileInfo());
				else list.add(((TreeInfo) node.getUserObject()).getDirInfo(App.get().getCurrentFilter()));
				new ContextMenu(RingChart.this, e.getX(), e.getY(), list);
			} else if (cd.isTraversable() && node != null) {
				ChartClickEvent.fireEvent(node);
			} else if (cd.isLaunchable() && cd.getFileInfo() != null && e.getClickCount() == 2) {
				try {
					// Opens the file with its associated Windows program.
					Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + cd.getFileInfo().getFullName());
				} catch (IOException exc) {
					exc.printStackTrace();
				}
			}
		}

		public void mouseExited(MouseEvent e) {
			pnt = null;
			itemUnderMouse = null;
			repaint();
		}

		public void mouseMoved(MouseEvent e) {
			pnt = e.getPoint();
			itemUnderMouse = getSegmentAt(pnt);
			// The hand cursor marks segments that can be entered.
			setCursor(itemUnderMouse != null && itemUnderMouse.cd.getNode() != null ? handCursor : normalCursor);
			repaint();
		}
	}
}
