/*
 * Draws the ChartInfo's slices as a shaded pie with callout labels, highlights the slice under the
 * mouse with a tooltip box, and prints itself scaled to fit one page. paint recomputes all
 * geometry (sz, pieRect, ctr, pieDiam, labelDiam) from the panel size on every call, then
 * SetLabelPosition stores a label point in each ChartData before DrawLabel reads it back. The
 * inner listener shares itemUnderMouse, pnt, ctr and pieRect with paint: mouse moves find the
 * slice by its angle from the center and ask for a repaint, and clicks open a context menu, fire a
 * ChartClickEvent or launch a file. Hit testing uses the geometry from the last paint, so before
 * the first paint ctr is (-1,-1) and pieRect has zero size.
 */
package appGUI;

import app.App;
import app.TreeInfo;

import chart.ChartClickEvent;
import chart.ChartData;
import chart.ChartInfo;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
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
 * Defines how a pie chart is displayed and implements Printable interface
 */

@SuppressWarnings("serial")
public class PieChart extends JPanel implements Printable, AppPrintable {
	private ChartData itemUnderMouse;				// the arc that is under the mouse pointer
	private Point2D pnt;						// where the mouse is currently pointing to
	private Point ctr = new Point(-1,-1); 		// center of the pie
  private Rectangle pieRect = new Rectangle(0,0);	// bounding rectangle for the pie
	private Dimension sz;				// size of the panel
	private int pieDiam;				// Diameter of the pie
	private int labelDiam;				// Diameter of the circle that contains the labels
	private Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	private Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	private String label_;
	private FontMetrics fm_;			// needed for computing pixel size of text
	private ChartInfo ci_;				// The data to graph

	private PieChart pc_ = this;			// For listeners

  /**
   * Constructor
   */
  public PieChart() {
  	super(true);
		setBorder(BorderFactory.createEtchedBorder());
		MyListener myListener = new MyListener();
		this.addMouseListener(myListener);
		this.addMouseMotionListener(myListener);
	}

	/**
	 * Only stores the data; nothing is repainted here, so the caller has to trigger the repaint.
	 */
	public void setChartInfo(ChartInfo ci) {
		ci_ = ci;
	}
	
  // Print the panel
  public void printComponent() {
  	// Printing goes through print below and runs only if the user confirms the print dialog.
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
		// The whole chart is one page, so any page index above 0 is reported as missing.
		if (page > 0) return NO_SUCH_PAGE;
		Graphics2D g2d = (Graphics2D)g;
		g2d.translate(pf.getImageableX(), pf.getImageableY());
		sz = getSize(new Dimension());
		// The smaller ratio makes both dimensions fit and keeps the aspect ratio; for example, a
		// 468x648 printable area and a 936x600 panel give min(0.5, 1.08) = 0.5.
		double q = Math.min(pf.getImageableWidth() / sz.getWidth(), pf.getImageableHeight() / sz.getHeight());
		AffineTransform t = AffineTransform.getScaleInstance(q, q);
		AffineTransform at = g2d.getTransform();
		at.concatenate(t);
		g2d.transform(t);
		// The background is white only while printing and is restored right after, so the screen
		// colour is unchanged.
		Color co = getBackground();
		setBackground(Color.white);
		paintAll(g2d);
		setBackground(co);
		return Printable.PAGE_EXISTS;
	}

	public void paint(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics;
    super.paint(g);
    // When the tree is not chartable or there is no data, only the plain panel from super.paint is
    // shown.
    if (!Tree.get().isChartable()) return;
    if(ci_ == null || ci_.getChartData().size() == 0) return;
				
    // The metrics are cached here because SetLabelPosition and DrawLabel, which run later in this
    // paint, measure text with them.
    fm_ = g.getFontMetrics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setComposite(AlphaComposite.SrcAtop);
		sz = getSize(new Dimension());
		// The pie is half the smaller panel side and the label circle is 1.2 times the pie; an
		// 800x600 panel gives pieDiam 300, labelDiam 360, pieRect at (250,150) and ctr (400,300).
		pieDiam = Math.min(sz.width, sz.height);
		pieDiam = (int)((double)pieDiam * 0.5);
		pieRect.width = pieDiam;
		pieRect.height = pieDiam;
		labelDiam = (int)((double)pieDiam * 1.2);
		pieRect.x = Math.max((sz.width - pieDiam)/2, 0);
		pieRect.y = Math.max((sz.height - pieDiam)/2, 0);
		ctr.x = pieRect.x + pieRect.width/2;
		ctr.y = pieRect.y + pieRect.height/2;
    
		g.setStroke(new BasicStroke(1));
		// Slices are drawn from this running sum of rounded arc angles, not from getStartAngle, so
		// each one starts exactly where the previous drawn slice ended.
		int lastAngle = 0;
		ArrayList<ChartData> cdList = ci_.getChartData();
		
		g.setColor(getBackground().darker());		// "shadow"
		// The full circle is offset 6 pixels down and right and drawn before any slice, so only
		// its rim shows as a shadow.
		g.fillArc(pieRect.x + 6, pieRect.y+6, pieRect.width, pieRect.height, 0, 360);
		
		// Label positions must be set before the loop, because DrawLabel reads them for each
		// slice.
		SetLabelPosition(g, cdList);
		for(ChartData cd : cdList) {
			if(cd.getArcAngle() == 0) continue;

			DrawLabel(g, cd);
			Color c = cd.getColor();
			
			if(itemUnderMouse != null && cd == itemUnderMouse) 	// Highlight it
				c = c.brighter().brighter();
			float[] dist = {0.0f, 1.0f};
			Color[] colors = {c.brighter().brighter(), c.darker().darker()};
			// The gradient is centred on the pie with the pie's radius, so every slice is lightest
			// at the centre and darkest at the rim.
			RadialGradientPaint p = new RadialGradientPaint(ctr, pieDiam/2, dist, colors);
			g.setPaint(p);
			g.fillArc(pieRect.x, pieRect.y, pieRect.width, pieRect.height, lastAngle, (int)Math.round(cd.getArcAngle()));

			lastAngle += Math.round(cd.getArcAngle());
		}
		g.setColor(getBackground().darker());
		g.setStroke(new BasicStroke(1));
		g.drawArc(pieRect.x, pieRect.y, pieRect.width, pieRect.height, 0, 360);

		// The tooltip box sits 11 pixels right of and 23 below the pointer, moved back so it stays
		// at least 5 pixels inside the right and bottom edges.
		if(pnt != null) {
			if(itemUnderMouse != null) {
				int x = (int)pnt.getX() + 11;
				int y = (int)pnt.getY() + 23;
				label_ = itemUnderMouse.getLabel();
				int width = fm_.stringWidth(label_);
				int height = fm_.getHeight();
				x = Math.min(x, sz.width - (width+5));
				y = Math.min(y, sz.height- (height+5));
				g.setColor(Color.black);
				g.drawRect( x, y, width+3, height+3);
				g.setColor(Color.white);
				g.fillRect( x+1, y+1, width+2, height+2);
					
				g.setColor(Color.black);
				g.drawString(label_, x+2, (y+2)+(height-fm_.getDescent()));
			}
		}
		GuiUtil.paintOverlay(this, g);
	}

	// This is the critical part, it determines the positioning of all of the labels.
	private void SetLabelPosition(Graphics2D g, ArrayList<ChartData> cdList) {
		int height = fm_.getHeight();
		int nSpacing = height + 5;
		int lastNE = ctr.y;
		int lastNW = (nSpacing * 2);				// Don't start with a 90 angle 
		int lastSW = ctr.y;
		int lastSE = sz.height;

		int rad = labelDiam / 2;
		Point pnt = new Point(-1,-1);
		for(ChartData cd : cdList) {
			// Every slice first gets (-1,-1), which DrawLabel treats as no label to draw.
			cd.setLabelPos(pnt);
		}

		for(ChartData cd : cdList) {
			if(Math.round(cd.getArcAngle()) == 0) continue;
			
			// rot is the middle angle in degrees, counterclockwise from three o'clock and
			// truncated; a slice starting at 30 with a 60 degree arc gives rot 60.
			int rot = (int)(cd.getStartAngle() + cd.getArcAngle()/2.0);	// middle angle of the arc
			// opp is the upward offset and adj the horizontal distance, which is never negative
			// here; with rad 180 and rot 60, opp = 155 and adj = sqrt(32400 - 24025) = 91.
			int opp = (int)(rad * Math.sin(Math.toRadians(rot)));	// a^2 + b^2 = c^2
			int adj = (int)Math.sqrt((rad*rad)-(opp*opp));
			pnt.x = Math.abs(ctr.x + adj);
			pnt.y = Math.abs(ctr.y - opp);
			if(rot <= 90) { 							// NorthEast
				pnt.y = Math.min(lastNE, pnt.y);
				lastNE = (pnt.y-nSpacing);	
			} else if(rot > 90 && rot < 180) { 	// Northwest
				pnt.y = Math.max(lastNW, pnt.y);
				if(lastNW > ctr.x) return;				// ran out of room
				lastNW = (pnt.y+nSpacing);	
			} else if(rot >= 180 && rot <= 270) {// SouthWest
				pnt.y = Math.max(lastSW, pnt.y);
				lastSW = (pnt.y+nSpacing);	
			} else if(rot > 270) { 					// SouthEast
				pnt.y = Math.min(lastSE, pnt.y);
				if(lastSE < ctr.y) return;				// ran out of room
				lastSE = (pnt.y-nSpacing);	
			} 
			
			// After the quadrant clamp moved y, x is worked out again from the new y so the point
			// stays on the label circle.
			opp = Math.abs(ctr.y - pnt.y);		// a^2 + b^2 = c^2
			adj = (int)Math.sqrt((rad*rad)-(opp*opp));
			
			// Slices whose middle angle is above 90 and up to 270 are on the left, so adj is taken
			// to the left of the centre.
			pnt.x = ctr.x + (adj * (rot > 90 && rot <= 270 ? -1 : 1));		// Maintain the arc radians
			// Boxes are drawn downward from the point, so labels in the upper half are raised one
			// spacing to put the box above the point.
			pnt.y -= (rot <= 180 ? nSpacing : 0);		// Position the top of the label at mid point if needed
			opp = (ctr.y - pnt.y);
			adj = (pnt.x - ctr.x);
			// The angle of the final point is compared with rot; once clamping has moved a label
			// more than 45 degrees from its slice, placing stops.
			double tan = Math.toDegrees(Math.atan2(opp, adj));
			tan = (tan < 0) ? 360.0 + tan : tan;
			if(Math.abs(tan - rot) > 45) {
				return;
			} else {
				cd.setLabelPos(pnt);
			}
			// A label point within one text height of the top or bottom edge ends the placing
			// after this label is stored.
			if(pnt.y < height) return;							// Running out of room
			if(pnt.y > sz.height - height) return;				// Running out of room
		}
	}
	
	private void DrawLabel(Graphics2D g, ChartData cd) {
		if(cd.getLabelPos().x == -1) return;
		int width = fm_.stringWidth(cd.getLabel());
		int height = fm_.getHeight();
		Point pnt = (Point)cd.getLabelPos().clone();
		double rot = (cd.getStartAngle() + cd.getArcAngle()/2.0);
		// Left-side labels are moved left by the text width, so the box ends at the label point
		// and grows away from the pie.
		pnt.x = (rot > 90 && rot <= 270) ? pnt.x - width : pnt.x;// Move over right edge if necessary
	
		g.setColor(Color.black);
		g.drawRect( pnt.x, pnt.y, width+3, height+3);
		g.setColor(new Color(250, 250, 175));						// Pale yellow
		g.fillRect( pnt.x+1, pnt.y+1, width+2, height+2);
	
		g.setColor(Color.black);
		g.drawString(cd.getLabel(), pnt.x+2, (pnt.y+2)+(height-fm_.getDescent()));

		Point pntLab = (Point)cd.getLabelPos().clone();
		Point pntPie = new Point();
		int rad = pieRect.width/2;
		int opp = (int)(rad * Math.sin(Math.toRadians(rot)));		// a^2 + b^2 = c^2
		int adj = (int)Math.sqrt((rad*rad)-(opp*opp));
		pntPie.x = Math.abs(ctr.x + adj);
		pntPie.y = Math.abs(ctr.y - opp);
		// Within 2 degrees of 90 or 270 the horizontal offset is zeroed, so the leader line starts
		// at the top or bottom of the pie; otherwise it starts on the right side for rot below 88
		// or above 272 and on the left side for the rest.
		pntPie.x = ctr.x + (adj * ((rot >= 88 && rot <= 92) || (rot >= 268 && rot <= 272) ? 0 : (rot<88||rot>272) ? 1 : -1));
		
		// The line's end is moved to the box edge nearest the pie: 3 pixels right for left-side
		// boxes, and down to the box bottom (height + 3) for upper-half boxes that sit above the
		// point.
		pntLab.x += (rot > 90 && rot <= 270) ? 3 : 0;	// Move over right edge if necessary
		pntLab.y += height * (rot < 180 ? 1 : 0);
		pntLab.y += (rot < 180 ? 3 : 0);	

		g.setStroke(new BasicStroke((float)0.5));
		g.drawLine(pntPie.x, pntPie.y, pntLab.x, pntLab.y);

	}


	/**
	 * Handles the mouse listeners
	 */
	class MyListener extends MouseInputAdapter {
		public void mouseClicked(MouseEvent e) {
			ChartData cd = getItemUnderMouse(e);
			if(cd == null) return;
		  	
			DefaultMutableTreeNode node = cd.getNode();
			// Slices without a user object ignore all clicks.
			if(cd.getUserObject() == null) return;
			if(SwingUtilities.isRightMouseButton(e)) {
				if(!cd.isDeletable()) return;
				ArrayList<Object> list = new ArrayList<Object>();
				// Without a tree node the menu gets the slice's file info; with one it gets the
				// node's directory info for the app's current filter.
				if(node == null) list.add(cd.getFileInfo());
				else {
					TreeInfo ti = (TreeInfo)cd.getNode().getUserObject();
					list.add(ti.getDirInfo(App.get().getCurrentFilter()));
				}
				new ContextMenu(pc_, e.getX(), e.getY(), list);
			} else {												// Left or middle button
				if(cd.isTraversable()) {
					if(cd.getNode() != null) ChartClickEvent.fireEvent(cd.getNode());
				} else if(cd.isLaunchable()) {
					// Launching happens only on a double click, through the Windows rundll32
					// url.dll FileProtocolHandler command with the file's full name.
					if(e.getClickCount() == 2) 
					try {
						Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + cd.getFileInfo().getFullName());
					} catch(IOException exc) {
					  exc.printStackTrace();
					}
				}
			}
		}

		public void mouseExited(MouseEvent e) {
			// Clearing the pointer and the highlight and then repainting removes the tooltip and
			// the brighter slice once the mouse leaves.
			PieChart.this.pnt = null;
			itemUnderMouse = null;
			e.getComponent().repaint();
		}

		public void mouseMoved(MouseEvent e) {
			// The repaint that shows the new highlight is requested inside getItemUnderMouse.
			itemUnderMouse = getItemUnderMouse(e);
		}

	  /**
	   * Also stores the pointer in pnt for paint's tooltip, and sets the cursor: the hand cursor
	   * only for a slice that has a node. Outside the pie pnt is cleared and a repaint happens
	   * only if a slice was highlighted.
	   */
	  private ChartData getItemUnderMouse(MouseEvent e) {
	  	if(ci_ == null) return null;
	  	
	  	PieChart.this.pnt = e.getPoint();
		if(pnt.distance(ctr) > pieRect.width / 2) {	// Outside the pie
    		if(itemUnderMouse != null)   e.getComponent().repaint();
    		setCursor(normalCursor);
    		pnt = null;
    		return null;
    	}
    	// Use trig to see where the angle is
		double a = pnt.distance(ctr);
    	double b = pnt.getX() - ctr.getX();
    	// acos gives 0 to 180 degrees, so points below the centre are mirrored to 360 - ang to
    	// match the counterclockwise slice angles; a point straight below the centre gives 90,
    	// then 270. At the exact centre a is 0, the angle is NaN and no slice matches.
    	double ang = Math.toDegrees(Math.acos(b / a));
    	if(pnt.getY() > ctr.getY()) ang = 360.0 - ang;
		e.getComponent().repaint();
    	for(ChartData cd : ci_.getChartData()) {
    		double start = cd.getStartAngle();
    		double end = cd.getArcAngle() + start;
    		// Both ends count, so a point on a shared edge goes to the earlier slice in the list.
    		if(start <= ang && end >= ang) {
    			setCursor(handCursor);
        		if(cd.getNode() == null) setCursor(normalCursor);
    			return cd;
    		}
    	}
		setCursor(normalCursor);
		pnt = null;
		return null;
	  }
	}

}
