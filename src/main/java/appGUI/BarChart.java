/*
 * Draws a horizontal bar chart of the entries in a ChartInfo inside a scroll pane, with a Ruler as
 * the column header that shows the size scale. setChartInfo hands the same ChartInfo to both
 * panels, and each paint recomputes the shared static left and right margins from font metrics, so
 * bars and ruler ticks line up. A mouse listener maps the pointer's y position to a row,
 * highlights that bar, draws a label box near the pointer and acts on clicks: right-click opens a
 * context menu, a click on a traversable entry fires a ChartClickEvent, and a double-click on a
 * launchable entry opens the file. print scales the whole component to fit one page.
 */
package appGUI;

import app.App;
import app.TreeInfo;

import chart.ChartClickEvent;
import chart.ChartData;
import chart.ChartInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.tree.DefaultMutableTreeNode;

import util.AppPrintable;

public class BarChart extends JScrollPane implements Printable, AppPrintable
{
    private Chart chart = new Chart( );
    private Ruler ruler = new Ruler( );
    /**
     * Cap in pixels on the left margin; fitNameToSpace trims names so that they fit under the same
     * cap.
     */
    private static int maxNameWidth_ = 200;
    /**
     * Static margins shared by Chart and Ruler, set by calcLeftEdge and calcRightEdge during each
     * paint so that both panels use the same bar span.
     */
    private static int leftEdge_ = 5;
    private static int rightEdge_ = 0;
    /**
     * Outer reference for the inner mouse listener, which uses it to anchor the context menu.
     */
    private BarChart bc_ = this;
    public BarChart(
    )
    {
        setViewportView(chart);
        setColumnHeaderView(ruler);
        // 26 px of height leaves room for the scale label at height minus 16 and for the ticks
        // along the bottom.
        ruler.setPreferredSize(new Dimension(400,26));
    }
    public void setChartInfo(ChartInfo ci)
    {
        chart.setChartInfo(ci);
        ruler.setChartInfo(ci);
    }
    public void printComponent( )
    {
        PrinterJob job = PrinterJob.getPrinterJob( );
        job.setPrintable(this);
        boolean ok = job.printDialog( );
        // Printing starts only if the user confirms the print dialog; a PrinterException is only
        // printed to the error stream.
        if (ok)
            try {
        job.print();
    } catch (PrinterException ex) {
		ex.printStackTrace();
    }
    }
    /**
     * rightEdge_ is not reset here, so it keeps the widest right-hand label seen in any paint so
     * far plus 10 px; for example, a 50 px "(1.5 MB)" label makes the margin at least 60.
     */
    private void calcRightEdge(ChartInfo ci, FontMetrics fm)
    {
        for (ChartData cd : ci.getChartData())
        {
            String strSize = "(" + App.FormatSize(cd.getDataSize( )) + ")";
            int widthLabel = fm.stringWidth(strSize);
            if (cd.getLabelBarRight( ) != null)
                widthLabel = fm.stringWidth(cd.getLabelBarRight( ));
            rightEdge_ = Math.max(rightEdge_,widthLabel+10);
        }
    }
    private void calcLeftEdge(ChartInfo ci, FontMetrics fm)
    {
        // The left margin restarts at 5, grows to the widest name plus 10 and stops at
        // maxNameWidth_; the loop breaks there because no later name can raise it further.
        leftEdge_ = 5;
        for (ChartData cd : ci.getChartData())
        {
            leftEdge_ = Math.max(leftEdge_,fm.stringWidth(cd.getName( ))+10);
            if (leftEdge_ > maxNameWidth_)
                {leftEdge_ = maxNameWidth_; break;}
        }
    }
	public int print(Graphics g, PageFormat pf, int page) throws PrinterException
    {
        if (page > 0) /* We have only one page, and 'page' is zero-based */
			return NO_SUCH_PAGE;
        /* User (0,0) is typically outside the imageable area, so we must
           translate by the X and Y values in the PageFormat to avoid clipping
         */
        Graphics2D g2d = (Graphics2D)g;
        g2d.translate(pf.getImageableX( ), pf.getImageableY( ));
        /* Now we perform our rendering */
        Dimension sz = getSize(new Dimension( ));
        // One scale factor is used for both axes to keep the aspect ratio; for example, a 936 x
        // 400 component on a 468 x 648 area gives q = min(0.5, 1.62) = 0.5.
        double q = Math.min(pf.getImageableWidth( ) / sz.getWidth( ),pf.getImageableHeight( ) / sz.getHeight( ));
          AffineTransform t = AffineTransform.getScaleInstance(q,q);
          AffineTransform at = g2d.getTransform( );
          at.concatenate(t);
          g2d.transform(t);
        Color co = getBackground( );
        // The background is switched to white only for this rendering and then restored for the
        // screen.
        setBackground(Color.white);
        paintAll(g2d);
        setBackground(co);
        /* tell the caller that this page is part of the printed document */
        return PAGE_EXISTS;
    }
    public void paint(Graphics g)
    {
        super.paint(g);
        // The overlay is painted after the scroll pane and its children so that it appears on top.
        GuiUtil.paintOverlay(this,g);
    }
    private class Chart extends JPanel implements Scrollable
    {
        private ChartData itemUnderMouse_; // most recent item mouse has entered
        private Dimension dim_ = new Dimension( );
        /**
         * Each row is 16 px tall; the 13 px outline and the 12 px fill leave a gap between
         * neighbouring bars.
         */
        private final static int szyBar_ = 16;
        private final static int szyBarRect = 13;
        private final static int szyBarFill = 12;
        private Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        private Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
        private Point2D pnt_; // location on event
        private ChartInfo ci_;
        public Chart( )
        {
            MyListener myListener = new MyListener( );
            addMouseListener(myListener);
            addMouseMotionListener(myListener);
        }
        public void setChartInfo(ChartInfo ci)
        {
            ci_ = ci;
        }
        public void paint(Graphics g)
        {
            super.paint(g);
            // Nothing is drawn when the tree reports the data as not chartable or when there are
            // no entries.
            if (Tree.get( ).isChartable( ) == false)
                return;
            if (ci_ == null || ci_.getChartData( ).size( ) == 0)
                return;
            Dimension sz = getSize(new Dimension( ));
            ((Graphics2D)g).setStroke(new BasicStroke(1));
            int widthBar; // width of data bar, scaled to the largest item
            float pct;
            ArrayList<ChartData> cdList = ci_.getChartData( );
            
            long maxItemSize = ci_.getMaxItemSize( );
            widthBar = 0;
            int posName = 0; // x position of string
            FontMetrics fm = g.getFontMetrics( );
            calcLeftEdge(ci_,fm);
            calcRightEdge(ci_,fm);
            
            for (int n = 0; n < cdList.size( ); n++)
            {
                ChartData cd = cdList.get(n);
                // Bar length is relative to the largest entry; with max 1000, size 250, width 600
                // and margins 100 and 80, the bar is 0.25 * 420 = 105 px.
                pct = (float)cd.getDataSize( ) / (float)maxItemSize;
                widthBar = (int)(pct * (sz.width - rightEdge_ - leftEdge_));
                // Row n spans y from n*16; its text baseline is (n+1)*16 - 5, so the text sits
                // inside the row.
                int yPos = n * szyBar_;
                g.setColor(Color.black);
                g.drawRect(leftEdge_,yPos,widthBar,szyBarRect);
                g.setColor(cd.getColor( ));
                // If this is the item mouse is over the fill in a different color
                if (itemUnderMouse_ != null && cd == itemUnderMouse_)
                    g.setColor(Color.yellow);
                g.fillRect(leftEdge_ + 1,yPos + 1,widthBar - 1,szyBarFill);
                g.setColor(Color.black);
                String strSize = "(" + App.FormatSize(cd.getDataSize( )) + ")";
                if (cd.getLabelBarRight( ) != null)
                    strSize = cd.getLabelBarRight( );
                // The size label is right-aligned so it ends 5 px before the panel's right edge; a
                // label set by getLabelBarRight replaces the formatted size.
                int posSize = sz.width - 5;
                posSize -= fm.stringWidth(strSize);
                // trim the file name and add "..." if needed
                String sName = fitNameToSpace(cd.getName( ),fm);
                // The name is right-aligned so it ends 5 px before the bar starts.
                posName = leftEdge_ - 5 - fm.stringWidth(sName);
                g.drawString(sName,posName,(n+1)*szyBar_ - 5);
                g.setPaintMode( );
                if (leftEdge_ + widthBar < posSize)
                    g.setColor(Color.black);
                g.drawString(strSize,posSize,(n+1)*szyBar_ - 5); // byte count at right
            }
            // The label box sits 11 px right and 23 px below the pointer, then is pulled left and
            // up as needed so that the whole box stays inside the panel.
            if (pnt_ != null)
            {
                int x = (int)pnt_.getX( ) + 11; // offset for cursor size
                int y = (int)pnt_.getY( ) + 23;
                // Keep the label from being clipped
                String label = itemUnderMouse_.getLabel( );
                int width = fm.stringWidth(label);
                int height = fm.getHeight( );
                x = Math.min(x,sz.width - (width + 5));
                y = Math.min(y,sz.height - (height + 5));
                g.setColor(Color.black);
                g.drawRect(x,y,width + 3,height + 3);
                g.setColor(new Color(250,250,175)); // sort of yellow
                g.fillRect(x+1,y+1,width+2,height+2);
                g.setColor(Color.black);
                g.drawString(label,x+2,y+2+height-fm.getDescent( ));
            }
            // Adjust size to account for number of items
            dim_ = getParent( ).getSize(dim_);
            dim_.setSize(Math.max(300,dim_.width),cdList.size( ) * szyBar_);
            setPreferredSize(dim_);
            revalidate( );
            getParent( ).repaint( );
        }
        private String fitNameToSpace(String name, FontMetrics fm)
        {
            // Names narrower than maxNameWidth_ minus 10 are kept as they are.
            if (fm.stringWidth(name) < maxNameWidth_ - 10)
                return name;
            String s = new String(name);
            s += "...";
            while (fm.stringWidth(s) >= maxNameWidth_ - 10)
            {
                // truncate the file name and add '...'
                s = s.substring(0,s.length( )-4);
                s += "...";
            }
            return s;
        }
        public Dimension getPreferredScrollableViewportSize( )
        {
            return getPreferredSize( );
        }
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation,int direction)
        {
            // One unit of scrolling moves exactly one row.
            return szyBar_; // row amount
        }
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation,int direction)
    	{
    		// Page scrolling moves a whole number of rows less one; for a 200 px view,
    		// IEEEremainder(200,16) is 8, so the step is 200 - 16 - 8 = 176 px, which is 11 rows.
    		if (orientation == SwingConstants.VERTICAL)
    		    return visibleRect.height - szyBar_ - (int)Math.IEEEremainder(visibleRect.height,szyBar_);
    		else
    		    return visibleRect.width / 2;
    	}
    	public boolean getScrollableTracksViewportWidth( )
    	{
    		// Not tracking the viewport lets the chart keep its own preferred size, so the scroll
    		// pane scrolls it instead of squeezing it.
    		return false;
    	}
    	public boolean getScrollableTracksViewportHeight( )
    	{
    		return false;
    	}
    	/* Mouse listeners */
        class MyListener extends MouseInputAdapter {
            public void mouseClicked(MouseEvent e) {
                final ChartData cd = getItemUnderMouse(e);
                // Clicks outside any row, or on entries without a user object, do nothing.
                if (cd == null)
                    return;
                final DefaultMutableTreeNode node = cd.getNode( );
                if (cd.getUserObject( ) == null)
                    return;
                if (SwingUtilities.isRightMouseButton(e)) {
                    // The menu opens only for deletable entries; its list holds the file info when
                    // there is no tree node, otherwise the node's directory info under the current
                    // filter.
                    if (cd.isDeletable( ) == false)
                        return;
                    ArrayList<Object> list = new ArrayList<Object>( );
                    if (node == null) {
                        list.add(cd.getFileInfo( ));
                    }
                    else {
                        TreeInfo ti = (TreeInfo)cd.getNode( ).getUserObject( );
                        list.add(ti.getDirInfo(App.get().getCurrentFilter()));
                    }
                    new ContextMenu(bc_,e.getX( ),e.getY( ),list);
                }
                else if (cd.isTraversable( ))
                {
                    // Traversable entries without a tree node ignore the click.
                    if (cd.getNode( ) != null)
                        ChartClickEvent.fireEvent(cd.getNode( ));
                }
                else if (cd.isLaunchable( ) == true && e.getClickCount() == 2) {
                    try {
                        // A double-click on a launchable entry passes the full file name to
                        // Windows' rundll32 URL handler, which opens the file with its associated
                        // program.
                        final String[] cmd = { "rundll32", "url.dll,FileProtocolHandler", cd.getFileInfo( ).getFullName( ) };
                        Runtime.getRuntime( ).exec(cmd);
                    } catch (final IOException ex) {
                    	ex.printStackTrace();
                    }
                }
            }
            public void mouseExited(MouseEvent e) {
                // Clearing both values removes the highlight and the label box on the next
                // repaint.
                pnt_ = null;
                itemUnderMouse_ = null;
                e.getComponent( ).repaint( );
            }
            public void mouseMoved(MouseEvent e) {
                itemUnderMouse_ = getItemUnderMouse(e);
           }
            private ChartData getItemUnderMouse(MouseEvent e) {
                if (ci_ == null)
                    return null;
                pnt_ = e.getPoint( ); // location on event
                // The row is y / 16 + 1; for example, y = 40 gives row 3, which is list index 2.
                int nthBar = (int)pnt_.getY( );
                nthBar /= szyBar_;
                nthBar += 1; // bar numbers start at 1
                e.getComponent( ).repaint( );
                if (nthBar <= ci_.getChartData( ).size( )) {
                    ChartData cd = ci_.getChartData( ).get(nthBar-1);
                    // The hand cursor shows only over entries that have a tree node.
                    setCursor(handCursor);
                    if (cd.getNode( ) == null)
                        setCursor(normalCursor);
                    return cd;
                }
                // Below the last row the stored point is cleared, so no label box is drawn.
                if (nthBar != ci_.getChartData( ).size( ))
                    pnt_ = null; // don't draw string
                setCursor(normalCursor);
                return null;
            }
        }
    }
    private class Ruler extends JPanel
    {
        private long maxItemSize_;
        private ChartInfo ci_;
        public void setChartInfo(ChartInfo ci)
        {
            ci_ = ci;
        }
        public void paint(Graphics g)
        {
            Graphics2D g2 = (Graphics2D)g;
            super.paint(g2);
            if (Tree.get( ).isChartable( ) == false)
                return;
            if (ci_ == null || ci_.getChartData( ).size( ) == 0)
                return;
            calcLeftEdge(ci_,g.getFontMetrics( ));
            calcRightEdge(ci_,g.getFontMetrics( ));
            maxItemSize_ = ci_.getMaxItemSize( );
            Dimension sz = getSize(new Dimension( ));
            g2.setStroke(new BasicStroke(1));
            String sym = new String( );
            int szUnit = 0; // scale units
            // The unit is the largest one that keeps the largest entry at one or more units; for
            // example, 5,000,000 bytes falls in the MB range with a unit of 1048576.
            if (maxItemSize_ < 1024){
                sym = "bytes";
                szUnit = 1;
            }
            else if (maxItemSize_ < 1048576) // 1024 * 1024
            {
                sym = "KB";
                szUnit = 1024;
            }
            else if (maxItemSize_ < 1073741824) // 1024 * 1024 * 1024
            {
                sym = "MB";
                szUnit = 1048576;
            }
            else
            {
                sym = "GB";
                szUnit = 1073741824;
            }
            double numUnits = (double)maxItemSize_ / (double)szUnit; // scale to new units
            // make axis not go over 20 increments
            double inc = 1;
            // The step grows by tens until there are at most 20 steps; 300 MB gives 30 at step 10
            // and then 3 at step 100, shown as "Scale=100 MB".
            while (numUnits / inc > 20)
                inc *= 10.0;
            // At least one tick interval is used, so the spacing is never wider than the span
            // between the margins.
            double numTics = Math.max(numUnits  / inc,1);
            double tic = (sz.width - leftEdge_ - rightEdge_) / numTics; // pixels between tics
            // We have numTics to fit in the width of the window
            NumberFormat nf = NumberFormat.getInstance( );
            String str = new String("Scale=" + nf.format(inc) + " " + sym);
            g2.setColor(Color.black);
            g2.drawString(str,leftEdge_,sz.height - 16); // draw scale label
            // draw the baseline
            g2.drawLine(leftEdge_,sz.height - 2,sz.width - rightEdge_,sz.height - 2); // draw ruler
            // draw the tics
            for (int n = 0; n <= numTics; n++)
            {
                // Tick n stands for n times the scale step, and the loop stops at the last whole
                // tick that fits under numTics.
                g2.drawLine((int)(n*tic+leftEdge_),sz.height - 2,(int)(n*tic+leftEdge_),sz.height - 12); // small tics
                g2.drawString(Integer.toString(n),(int)(n*tic+leftEdge_+3),sz.height - 4); // tic numbers
            }
        }
    }
}
