package appGUI;

import app.App;
import app.Config;
import app.TreeInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.jdesktop.swingx.decorator.PatternPredicate;
import org.jdesktop.swingx.decorator.ShadingColorHighlighter;
import org.jdesktop.swingx.table.TableColumnExt;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import util.BackForwardKeyAdapter;
import util.NativeEnvironment;

import pellalix.Kernel32;

public class LocalDrives extends JXTable
{
  private LocalDrivesTableCellRenderer tableRenderer_;
  private static LocalDrives localDrives_ = null;
  private int sortColumn_ = 1;
  private ShadingColorHighlighter colHighlighter_;
  private static FileSystemView fsv_ = FileSystemView.getFileSystemView();
  private LocalDrivesModel model_;
  private ArrayList<File> drives_ = new ArrayList<File>();
  private boolean fEditionChecked_ = false;

  /**
   * Creates the single shared instance on first call. There is no locking, so this should only be
   * called from the Swing event thread.
   */
  public static final LocalDrives get()
  {
    if (localDrives_ == null)
      localDrives_ = new LocalDrives();
    return localDrives_;
  }

  public LocalDrives()
  {
    super();
    tableRenderer_ = new LocalDrivesTableCellRenderer();
    setGridColor(Color.lightGray); // turn on for join the dots

    // set up mouse handling for table rows
    TableMouseListener tableMouseListener = new TableMouseListener();
    addMouseListener(tableMouseListener);

    // set up row selection handling
    getSelectionModel().addListSelectionListener(new RowListener());
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    setHorizontalScrollEnabled(true);
    setRowSelectionAllowed(true);
    setEditable(false);
    setColumnControlVisible(true);

    // highlighters
    org.jdesktop.swingx.decorator.Highlighter modifiedRowPainter;
    // The pattern is tried against column 1. That column's cell value is a File, not text, so
    // matches depend on how the highlighter turns the File into a string.
    PatternPredicate modifiedPredicate = new PatternPredicate("ˆM", 1);
    modifiedRowPainter = new ColorHighlighter(modifiedPredicate, null, Color.MAGENTA, null, Color.MAGENTA);
    // row striping
    addHighlighter(HighlighterFactory.createSimpleStriping());
    addHighlighter(modifiedRowPainter);

    // shading of the sort column, then rollover row highlighter
    colHighlighter_ = new ShadingColorHighlighter(
        new HighlightPredicate.ColumnHighlightPredicate(new int[] { sortColumn_ }));
    addHighlighter(colHighlighter_);
    addHighlighter(new ColorHighlighter(HighlightPredicate.ROLLOVER_ROW, null, Color.blue));
    setRolloverEnabled(true);
    addKeyListener(new BackForwardKeyAdapter());

    getTableHeader().addMouseListener(new TableHeaderMouseListener());

    File fsvRoot[] = fsv_.getRoots();
    DefaultMutableTreeNode rootNode = null;

    // collect the drives listed under 'My Computer' for each file system root
    for (int n = 0; n < fsvRoot.length; n++)
    {
      TreeInfo ti = new TreeInfo(fsvRoot[n], 0);
      rootNode = new DefaultMutableTreeNode(ti);
      ti.setNode(rootNode);
      ti.getFullDirInfo().setDirComplete(true);
      File fsvChild[] = fsv_.getFiles(fsvRoot[n], false);
      for (int c = 0; c < fsvChild.length; c++)
      {
        // Only the traversable child whose path equals this shell identifier has its own children
        // listed as drives; every other child of the root is skipped.
        if (fsv_.isTraversable(fsvChild[c]) && (fsvChild[c].getPath().compareTo("::{20D04FE0-3AEA-1069-A2D8-08002B30309D}") == 0))
        {
          // get the 'drives' which live in 'My Computer'
          File fsvDrives[] = fsv_.getFiles(fsvChild[c], false);
          for (int i = 0; i < fsvDrives.length; i++)
          {
            // skip drives without a root directory
            int driveType = Kernel32.INSTANCE.GetDriveType(fsvDrives[i].getPath());
            if (driveType != Kernel32.DRIVE_NO_ROOT_DIR)
              drives_.add(fsvDrives[i]);
          }
        }
      }
    }
    // Without a "My Computer" folder, as on Linux, the file system roots are the drives.
    if (drives_.isEmpty() && File.separatorChar == '/')
      drives_.addAll(java.util.Arrays.asList(File.listRoots()));

    model_ = new LocalDrivesModel();
    setModel(model_);

    FontMetrics fm = getFontMetrics(getFont()); // get some FontMetrics
    for (File f : drives_)
    {
      // Each column is made wide enough for its widest value: text width plus padding, with 30
      // extra on the name column to leave room for the icon.
      model_.colWidths[0] = Math.max(model_.colWidths[0], fm.stringWidth(fsv_.getSystemDisplayName(f)) + 30);
      // capacity and free space columns
      model_.colWidths[2] = Math.max(model_.colWidths[2], fm.stringWidth(App.FormatSize(f.getTotalSpace())) + 10);
      model_.colWidths[3] = Math.max(model_.colWidths[3], fm.stringWidth(App.FormatSize(f.getFreeSpace())) + 10);
    }

    // Preferred widths are set by model index. This runs right after setModel, while view order
    // still equals model order.
    for (int i = model_.colIdentifiers.length - 1; i > -1; i--)
      getColumnModel().getColumn(i).setPreferredWidth(model_.colWidths[i]);

    // Each column has its own comparator because every cell holds a File. Sorting by usage
    // compares used bytes, that is total minus free.
    getColumnExt(0).setComparator(nameComparator);
    // special comparator on the usage column
    getColumnExt(1).setComparator(usedComparator);
    getColumnExt(2).setComparator(capacityComparator);
    getColumnExt(3).setComparator(freeComparator);
  }

  public void paint(Graphics g)
  {
    super.paint(g);
    // if non-Pro and running as an applet, remove all network drives!
    // if app not enabled, remove any network drives.
    if ((!fEditionChecked_) && App.isApplet() || !App.isProFeatureEnabled())
    {
      fEditionChecked_ = true;
      for(int i = drives_.size() -1; i >= 0; i--)
      {
        File f = drives_.get(i);
        int driveType = Kernel32.INSTANCE.GetDriveType(f.getPath());
        if (driveType == Kernel32.DRIVE_REMOTE)
        {
          // Rows are walked from the end so that removing index i leaves the indices still to be
          // visited unchanged. The model reads its rows from drives_, so the row and the list
          // entry go at the same index.
          model_.removeRow(i);
          drives_.remove(i);
        }
      }  
    }
    
    // grey out window if reached end of trial period
    if (App.get().daysUsed() > 365)
      GuiUtil.paintOverlay(this, g);
  }

  public String getToolTipText(MouseEvent e)
  {
    String str = null;
    if (rowAtPoint(e.getPoint()) != -1)
    {
      File f = (File)getValueAt(rowAtPoint(e.getPoint()), 0);
      long tot = f.getTotalSpace();
      long free = f.getFreeSpace();
      long used = tot - free;
      str = "<html>" +
                      "<table>" +
                      "<tr>" + fsv_.getSystemDisplayName(f) + "</tr>" +
                      "<tr><td>Used space:</td>" + "<td>" + App.FormatSize(used) + "</td>" + "</tr>" +
                      "<tr><td>Free space:</td>" + "<td>" + App.FormatSize(free) + "</td>" + "</tr>" +
                      "<tr><td>Usable space:</td>" + "<td>" + App.FormatSize(f.getUsableSpace()) + "</td>" + "</tr>" +
                      "<tr><td>Capacity:</td>" + "<td>" + App.FormatSize(tot) + "</td>" + "</tr>" +
                    "</table>" +
                    "<br/>This drive is" + (isMonitored(f) ? " " : " not ") + "being monitored"
                                         + (!isMonitored(f) ? "." : " and is currently" +
                      (!isAlertActive(f) ? " above the alert threshold." : " in an alert state!")) +
                    "</html>";
    }
    return str;
  }

  /****
   * Mouse Listener for table header
   ****/
  class TableHeaderMouseListener extends MouseInputAdapter
  {
    public void mouseClicked(MouseEvent e)
    {
      int column = getTableHeader().columnAtPoint(e.getPoint());
      if (column != -1)
      {
        // remove current highlighter
        removeHighlighter(colHighlighter_);
        sortColumn_ = column;
        // add new highlighter
        colHighlighter_ = new ShadingColorHighlighter(new HighlightPredicate
                .ColumnHighlightPredicate(new int[] { column }));
        addHighlighter(colHighlighter_);
      }
    }
  }

  /****
   * private class which listens for changes to selections made in
   * the table. Selection changes currently trigger no action.
   ****/
  private class RowListener implements ListSelectionListener
  {
    public void valueChanged(ListSelectionEvent event)
    {
      // Prevent single change from firing twice
      if (event.getValueIsAdjusting())
      {
        return;
      }
    }
  }

  public TableCellRenderer getCellRenderer(int row, int column)
  {
    return tableRenderer_;
  }

  /**
   * Listens for mouse clicks on the table: a single click expands the tree
   * to the selected drive, a right click opens the context menu.
   */
  class TableMouseListener extends MouseInputAdapter
  {
    public void mouseClicked(MouseEvent e)
    {
      if (e.getClickCount() == 1)
      {
        JTable jTbl = (JTable)e.getComponent();
        // The expansion follows the selected row, not the row under the pointer, so with no
        // selection nothing happens.
        int row = jTbl.getSelectedRow();
        if (row != -1)
        {
          File f = (File)jTbl.getValueAt(row, 0);
          // expand to drive
          Tree.get().expandTo(f.getPath(), true);
        }
      }

      // context menu on right click
      if (SwingUtilities.isRightMouseButton(e))
      {
        // determine row and col number of mouse coords
        Point p = e.getPoint();
        int row = rowAtPoint(p);
        int col = columnAtPoint(p);
        // don't do anything if mouse not over table
        if ((col == -1) || (row == -1))
          return;

        // make sure the row the mouse is over is selected
        clearSelection();
        // The row is selected before the menu opens, so the selection matches the row that was
        // right-clicked.
        setRowSelectionInterval(row, row);
        LocalDrivesContextMenu(e);
      }
    }
  }

  private void LocalDrivesContextMenu(MouseEvent e)
  {
    JPopupMenu menu = new JPopupMenu();
    JMenuItem menuMonitor = new JMenuItem("Disk Monitors...");
    menu.add(menuMonitor);
    menu.show(this, e.getX(), e.getY());

    menuMonitor.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // When running as an applet or without the pro feature, a message is shown in place of the
        // monitor dialog.
        if (App.isApplet() || !App.isProFeatureEnabled())
          JOptionPane.showMessageDialog(Frame.get().getContainer(),
              "Drive monitors are not available in  " + App.productName() + ".\n" +
                  "Try DiskFerret Professional if you need to continuously monitor drives.");
        else
        {
          DriveMonitor dlg = new DriveMonitor();
          dlg.setModal(true);
          dlg.setLocationRelativeTo(Frame.get().getContainer());
          dlg.setVisible(true);
        }
      }
    });
  }

  //---------------------------------------------------------------------------------------------------------
  public class LocalDrivesModel extends DefaultTableModel
  {
    public String[] colIdentifiers = { "Drive", "Usage", "Capacity", "Free", "Alert" };
    public int[] colWidths = { 20, 60, 20, 20, 20 };

    public LocalDrivesModel()
    {
      Vector<String> vCol = new Vector<String>(Arrays.asList(colIdentifiers));
      this.setColumnIdentifiers(vCol);
    }

    public int getRowCount()
    {
      return drives_.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
      // Every column returns the same File for its row; the renderer and the column comparators
      // take what to show or sort on from that File, not from the cell value.
      return drives_.get(rowIndex);
    }
  }

  // -------------------------------------------------------------------------------------------------------------
  public class LocalDrivesTableCellRenderer extends DefaultTableCellRenderer
  {
    private final JProgressBar pb = new JProgressBar(0, 100);    // scale for most instances

    public LocalDrivesTableCellRenderer()
    {
      pb.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    public Component getTableCellRendererComponent(JTable table, Object name, boolean isSelected, boolean hasFocus,
                                                   int row, int column)
    {
      super.getTableCellRendererComponent(table, name, isSelected, hasFocus, row, column);
      File f = (File)name;

      //  set up properties for the cell based on the specified column
      TableColumnExt col = LocalDrives.this.getColumnExt(column);
      // The view column index is mapped to the model index, so the switch still picks the right
      // content after the user reorders or hides columns.
      if (col != null)
        column = col.getModelIndex();
      switch (column)
      {
        case 0 :  // name
          setHorizontalAlignment(LEFT);
          setIcon(fsv_.getSystemIcon(f));
          String s = fsv_.getSystemDisplayName(f);
          setText(s);
          break;

        case 1 :     // draw the usage bar
          double pct = 0.;
          // A drive reporting zero capacity shows an empty bar instead of dividing by zero.
          // Example: 100 GB total with 25 GB free gives 0.75, which sets the bar to 75.
          if (f.getTotalSpace() != 0)
            pct = (double)(f.getTotalSpace() - f.getFreeSpace()) / f.getTotalSpace();
          pb.setValue((int)Math.round(pct * 100));
          // Column 1 returns the shared progress bar instead of this label, so the text and icon
          // set on the label do not apply to that cell.
          return pb;

        case 2 :         // capacity
          // The icon is cleared because this one renderer instance is reused for every cell, and
          // the Drive column sets an icon on it.
          setIcon(null);
          setText(App.FormatSize(f.getTotalSpace()));
          break;

        case 3 :     // free space
          setIcon(null);
          setText(App.FormatSize(f.getFreeSpace()));
          break;

        case 4 : // alert status
          setText("");
          String sIcon;
          if (!LocalDrives.this.isMonitored(f))
            sIcon = "images/camera-video16d.png";
          else
            sIcon = (LocalDrives.this.isAlertActive(f) ? "images/camera-video16red.png" : "images/camera-video16.png");
          setIcon(new ImageIcon(Frame.class.getResource(sIcon)));
          break;
      }

      return this;
    }
  }

  /**
   * Returns the Drive element for f under the DriveMonitors Host entry for this computer, or null
   * if there is none.
   */
  private Node getMonitorCfg(File f)
  {
    Config cfg = App.get().getConfig();
    Node node = cfg.getNodeByName(cfg.getRootNode(), "DriveMonitors");
    if (node != null)
    {
      NodeList nlHosts = node.getChildNodes();
      for (int i = 0; i < nlHosts.getLength(); i++)
      {
        // Node names are compared with ==, so a match relies on the two strings being the same
        // object, not just holding equal text.
        if (nlHosts.item(i).getNodeType() == Node.ELEMENT_NODE && nlHosts.item(i).getNodeName() == "Host")
        {
          String hostName = cfg.getNodeTextContent(nlHosts.item(i), "Name");
          // A Host entry counts only when its Name equals the COMPUTERNAME environment value,
          // ignoring case, so entries for other machines never apply.
          if (hostName.compareToIgnoreCase(NativeEnvironment.getEnvVal("COMPUTERNAME")) == 0)
          {
            // get monitored drives
            NodeList nlDrives = nlHosts.item(i).getChildNodes();
            for (int n = 0; n < nlDrives.getLength(); n++)
            {
              if (nlDrives.item(n).getNodeType() == Node.ELEMENT_NODE && nlDrives.item(n).getNodeName() == "Drive")
              {
                String driveName = cfg.getNodeTextContent(nlDrives.item(n), "Name");
                // Only the first two characters of the path are compared with the configured name,
                // so "C:\" matches a Drive entry named "c:" in any case; a shorter path, such as
                // "/", is compared whole.
                if (driveName.compareToIgnoreCase(f.getPath().length() >= 2 ? f.getPath().substring(0, 2) : f.getPath()) == 0)
                  return nlDrives.item(n);
              }
            }
          }
        }
      }
    }
    else
      return null;

    return null;
  }

  private boolean isMonitored(File f)
  {
    Node n = getMonitorCfg(f);
    // threshold type 3 corresponds to 'unmonitored'
    if (n != null && App.get().getConfig().getNodeIntContent(0, n, "ThresholdType") != 3)
      return true;
    else
      return false;
  }

  /**
   * Returns true when free space is at or under the configured Threshold in the unit given by
   * ThresholdType: 0 means percent, 1 means MB and 2 means GB. Any other type, or a drive with no
   * config entry, is never in alert.
   */
  private boolean isAlertActive(File f)
  {
    double ratio;
    Node n = getMonitorCfg(f);
    if (n != null)
    {
      // get the threshold
      int threshold = App.get().getConfig().getNodeIntContent(0, n, "Threshold");
      int thresholdType = App.get().getConfig().getNodeIntContent(0, n, "ThresholdType");
      switch (thresholdType) {
          case 0:  // PCT
            // For a drive reporting a total of zero this divides by zero, giving NaN or infinity,
            // and the free percentage then never counts as at or under the threshold. Example: 20
            // GB free of 100 GB gives 20.0, which is an alert when Threshold is 20 or more.
            ratio = (double)f.getFreeSpace() / f.getTotalSpace() * 100.;
            if (ratio <= threshold)
              return true;
            break;
          case 1:  // MB
            // get the number of megs free
            ratio = (double)f.getFreeSpace() / 1024. / 1024.;
            if (ratio <= (double)threshold)
              return true;
            break;
          case 2:  // GB
            // get the number of gigs free
            ratio = f.getFreeSpace() / 1024. / 1024. / 1024.;
            if (ratio <= (double)threshold)
              return true;
            break;
      }
    }
    return false;
  }

  // The following static variables represent cell comparators which know how
  // to compare values of specific columns (Comparator takes in a pair of
  // objects and returns -1, 0, or 1 if the first object is less than,
  // equal to, or greater than the second object respectively).
  static final Comparator<Object> nameComparator = new Comparator<Object>()
  {
    public int compare(Object o1, Object o2)
    {
      File f1 = (File)o1;
      File f2 = (File)o2;
      return f1.getPath().compareToIgnoreCase(f2.getPath());
    }
  };

  // Capacity
  static final Comparator<Object> capacityComparator = new Comparator<Object>()
  {
    public int compare(Object o1, Object o2)
    {
      File f1 = (File)o1;
      File f2 = (File)o2;
      return (f1.getTotalSpace() < f2.getTotalSpace() ? -1
        : (f1.getTotalSpace() == f2.getTotalSpace() ? 0 : 1));
    }
  };

  // Free Space
  static final Comparator<Object> freeComparator = new Comparator<Object>()
  {
    public int compare(Object o1, Object o2)
    {
      File f1 = (File)o1;
      File f2 = (File)o2;
      return (f1.getFreeSpace() < f2.getFreeSpace() ? -1
        : (f1.getFreeSpace() == f2.getFreeSpace() ? 0 : 1));
    }
  };

  // Used Space
  static final Comparator<Object> usedComparator = new Comparator<Object>()
  {
    public int compare(Object o1, Object o2)
    {
      File f1 = (File)o1;
      File f2 = (File)o2;
      long used1 = f1.getTotalSpace() - f1.getFreeSpace();
      long used2 = f2.getTotalSpace() - f2.getFreeSpace();
      return (used1 < used2 ? -1
        : (used1 == used2 ? 0 : 1));
    }
  };
}
