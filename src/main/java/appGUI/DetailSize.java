/*
 * Lists the subfolders and files of the folder selected in Tree as a sortable, striped table, one
 * row per entry. DetailModel reads its rows live from the selected TreeInfo,
 * DetailTableCellRenderer formats each cell by entry type and model column, and the static
 * comparators sort each column. resetModel installs a fresh model and restores column widths and
 * visibility from the Config, and a column listener writes later changes back to it. Mouse clicks
 * and the Delete keys act on the selected rows through Tree, ChartClickEvent, ContextMenu,
 * DeleteFiles and ZipBuilder. The shared instance in detailSize_ is used by the renderer and by
 * getSelected.
 */
package appGUI;

import app.App;
import app.Config;
import app.DirInfo;
import app.FileInfo;
import app.TreeInfo;

import builder.ZipBuilder;

import chart.ChartClickEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;

import galtefen.DfNative;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.jdesktop.swingx.decorator.PatternPredicate;
import org.jdesktop.swingx.decorator.ShadingColorHighlighter;
import org.jdesktop.swingx.table.DefaultTableColumnModelExt;
import org.jdesktop.swingx.table.TableColumnExt;

import util.AppPrintable;
import util.BackForwardKeyAdapter;
import util.CollectionFile;
import util.DeleteFiles;

@SuppressWarnings(value = { "serial" })
public class DetailSize extends JXTable implements AppPrintable {
  private DetailTableCellRenderer tableRenderer_;
  // Shared instance, set by get(); the renderer, the context menu and getSelected all reach the
  // table through it.
  private static DetailSize detailSize_ = null;
  // View index of the column that gets the shading highlighter; it starts at 1, the Size column,
  // and the header listener changes it.
  private int sortColumn_ = 1;// size
  private ShadingColorHighlighter colHighlighter_;
  private FileSystemView fsv_ = FileSystemView.getFileSystemView();
  private DetailModel model_;
  private Config cfg_ = App.get().getConfig();
  // Kept so resetModel can detach the old listener before it rebuilds the columns and attach a new
  // one afterwards.
  private DetailTableColumnModelListener tableColumnModelListener_ = null;
  
  // Creates the table on first call and returns the same instance on every later call.
  public static final DetailSize get() {
    if (detailSize_ == null)
      detailSize_ = new DetailSize();
    return detailSize_;
  }

  public DetailSize() {
    super();
    tableRenderer_ = new DetailTableCellRenderer();
    setGridColor(Color.lightGray);
    TableMouseListener tableMouseListener = new TableMouseListener();
    addMouseListener(tableMouseListener);
    getSelectionModel().addListSelectionListener(new RowListener());
    setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    setHorizontalScrollEnabled(true);
    setRowSelectionAllowed(true);
    setEditable(false);
    setColumnControlVisible(true);

    // Together with the next highlighter, this tints the cells of column 1 whose text matches this
    // pattern magenta.
    PatternPredicate patternPredicate = new PatternPredicate("\u02c6M", 1);
    addHighlighter(HighlighterFactory.createSimpleStriping());
    addHighlighter(new ColorHighlighter(patternPredicate, null, Color.MAGENTA, null, Color.MAGENTA));
    // Shades the column at sortColumn_; the header listener swaps this highlighter out when
    // another column is clicked.
    colHighlighter_ = new ShadingColorHighlighter(
        new HighlightPredicate.ColumnHighlightPredicate(new int[] { sortColumn_ }));
    addHighlighter(colHighlighter_);
    addHighlighter(new ColorHighlighter(HighlightPredicate.ROLLOVER_ROW, null, Color.blue));
    setRolloverEnabled(true);
    TableHeaderMouseListener headerListener = new TableHeaderMouseListener();
    getTableHeader().addMouseListener(headerListener);
    // Delete passes true as the fourth argument to DeleteFiles, the flag that deleteSelected names
    // fRecycle.
    ActionListener deleteKeyListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent actionEvent) {
        DefaultMutableTreeNode node = Tree.get().getSelectedTreeInfo().getNode();
        DeleteFiles.get().Delete(node, getSelected(), true, true);
      }
    };
    // Shift+Delete passes false for that same flag.
    ActionListener shiftDeleteKeyListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent actionEvent) {
        DefaultMutableTreeNode node = Tree.get().getSelectedTreeInfo().getNode();
        DeleteFiles.get().Delete(node, getSelected(), true, false);
      }
    };
    addKeyListener(new BackForwardKeyAdapter());

    /* register the bound action */
    KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
    // WHEN_IN_FOCUSED_WINDOW fires the action whenever the window has focus, even when the table
    // itself does not.
    registerKeyboardAction(deleteKeyListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

    // The trailing true binds Shift+Delete to the key release, while plain Delete fires on the
    // press.
    stroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.SHIFT_MASK, true);
    registerKeyboardAction(shiftDeleteKeyListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  // Saves the width and visibility of every column to the Config after any add, remove, move or
  // margin change; selection changes are ignored.
  private class DetailTableColumnModelListener implements TableColumnModelListener {
    @Override
    public void columnAdded(TableColumnModelEvent e) {
      SaveColumnState((DefaultTableColumnModelExt) e.getSource());
    }
    @Override
    public void columnMarginChanged(ChangeEvent e) {
      SaveColumnState((DefaultTableColumnModelExt) e.getSource());
    }
    @Override
    public void columnMoved(TableColumnModelEvent e) {
      SaveColumnState((DefaultTableColumnModelExt) e.getSource());
    }
    @Override
    public void columnRemoved(TableColumnModelEvent e) {
      SaveColumnState((DefaultTableColumnModelExt) e.getSource());
    }
    @Override
    public void columnSelectionChanged(ListSelectionEvent e) { }

    /**
     * Keys are built from the column identifiers, not the header names, so for the percentage
     * column the key is "Parent". A hidden column makes getColumnIndex throw, so its Visible flag
     * is saved as false and its stored Width is left as it was.
     */
    private void SaveColumnState(DefaultTableColumnModelExt dtm) {
      cfg_ = App.get().getConfig(); // the settings in use now (the settings dialogs install a new Config)
      for (int i = 0; i < model_.colIdentifiers.length; i++) {
        boolean fVisible = false;
        int n = -1;
        try {
          n = dtm.getColumnIndex(model_.colIdentifiers[i]);
          int w = dtm.getColumnExt(n).getPreferredWidth();
          cfg_.setNodeIntContent(w, "UI", "Size", "Table", "Columns", model_.colIdentifiers[i], "Width");
          fVisible = true;
        } catch (java.lang.IllegalArgumentException e) {
          // column is hidden
        }
        cfg_.setNodeBooleanContent(fVisible, "UI", "Size", "Table", "Columns", model_.colIdentifiers[i], "Visible");
      }
    }
  }

  // A header click moves the column shading to the clicked view column; the sorting itself is left
  // to JXTable.
  class TableHeaderMouseListener extends MouseInputAdapter {
    @Override
    public void mouseClicked(MouseEvent e) {
      int column = getTableHeader().columnAtPoint(e.getPoint());
      // columnAtPoint gives -1 when the click is outside every column, and the highlight then
      // stays where it was.
      if (column != -1) {
        removeHighlighter(colHighlighter_);
        sortColumn_ = column;
        colHighlighter_ = new ShadingColorHighlighter(
            new HighlightPredicate.ColumnHighlightPredicate(new int[] { column }));
        addHighlighter(colHighlighter_);
      }
    }
  }

  @Override
  public void printComponent() {
    // A printing failure is only logged, so the caller learns nothing of it.
    try {
      print();
    } catch (PrinterException e) {
      e.printStackTrace();
    }
  }

  // Replaces the model and renderer, then sets each column's comparator, identifier, visibility
  // and width from the Config. Width falls back to 100 when none is stored, and a column counts as
  // visible when no flag is stored.
  public synchronized void resetModel() {
    // The listener is detached first so that the columns setModel rebuilds are not saved back as
    // defaults over the stored state.
    if (tableColumnModelListener_ != null)
      columnModel.removeColumnModelListener(tableColumnModelListener_);
    tableRenderer_ = new DetailTableCellRenderer();
    model_ = new DetailModel();
    this.setModel(model_);
    cfg_ = App.get().getConfig(); // the settings in use now (the settings dialogs install a new Config)
    // Each column first gets its default width from colWidths, and a visible one then gets the
    // stored width on top of it.
    for (int i = model_.colIdentifiers.length - 1; i > -1; i--) {
      getColumnModel().getColumn(i).setPreferredWidth(model_.colWidths[i]);
      getColumnExt(i).setComparator(model_.colComparators[i]);
      getColumnExt(i).setIdentifier(model_.colIdentifiers[i]);

      boolean fVisible = cfg_.getNodeBooleanContent(true, 
          "UI", "Size", "Table", "Columns", model_.colIdentifiers[i], "Visible");
      getColumnExt(i).setVisible(fVisible);
      if (fVisible) {
        int w = cfg_.getNodeIntContent(100, "UI", "Size", "Table", "Columns", model_.colIdentifiers[i], "Width");
        getColumnModel().getColumn(i).setPreferredWidth(w);
      }
    }
    // The listener is attached only after the stored state has been applied, so only later user
    // changes are saved.
    tableColumnModelListener_ = new DetailTableColumnModelListener();
    columnModel.addColumnModelListener(tableColumnModelListener_);
    // AutoPack, which defaults to false, sizes every column to its content and overrides the
    // widths restored above.
    if (App.get().getConfig().getNodeBooleanContent(false, "Options", "General", "AutoPack"))
      packAll();
  }

  private class RowListener implements ListSelectionListener {
    @Override
    public void valueChanged(ListSelectionEvent event) {
      if (event.getValueIsAdjusting())
        return;
    }
  }
  
  // Every cell shares one renderer, which chooses the format by the row's entry type and the
  // column's model index.
  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    return tableRenderer_;
  }

  // A double click acts on the selected row, not on the row under the pointer, and a right click
  // opens the context menu.
  class TableMouseListener extends MouseInputAdapter {
    @Override
    public void mouseClicked(MouseEvent e) {
      if (e.getClickCount() == 2) {
        JTable jTbl = (JTable) e.getComponent();
        // row of the current selection
        int row = jTbl.getSelectedRow();
        // A folder row fires a chart click for its tree node, and a file row is opened.
        if (jTbl.getValueAt(row, 0) instanceof DirInfo) {
          DirInfo di = (DirInfo) jTbl.getValueAt(row, 0);
          ChartClickEvent.fireEvent(di.getNode());
        } else {
          FileInfo fi = (FileInfo) jTbl.getValueAt(row, 0);
          // A .lnk shortcut whose target is a directory expands the tree to that directory instead
          // of opening the shortcut.
          if (fi.getFullName().toLowerCase().endsWith(".lnk")) {
            String path = DfNative.INSTANCE.GetShortcutTarget(fi.getFullName());
            if (path != null) {
              File f = new File(path);
              if (f.isDirectory()) {
                Tree.get().expandTo(path, true);
                return;
              }
            }
          }
          try {
            // The file is opened through the Windows shell's FileProtocolHandler, and a failure to
            // start it is only logged.
            Runtime.getRuntime().exec(
                "rundll32 url.dll,FileProtocolHandler " + fi.getFullName());
          } catch (IOException ex) {
            ex.printStackTrace();
          }
        }
      }
      if (SwingUtilities.isRightMouseButton(e)) {
        Point p = e.getPoint();
        // get the row index that contains that coordinate
        int row = rowAtPoint(p);
        // Get the column index
        int col = columnAtPoint(p);
        if (col == -1 || row == -1)
          return;
        // A right click on a row that is already selected keeps the whole selection for the menu;
        // on any other row the selection is replaced by that row alone.
        int[] selRows = getSelectedRows();
        for (int sel : selRows) {
          if (sel == row) {
            new ContextMenu(detailSize_, e.getX(),
                e.getY(), getSelected());
            return;
          }
        }
        clearSelection();
        setRowSelectionInterval(row, row);
        new ContextMenu(detailSize_, e.getX(),
            e.getY(), getSelected());
      }
    }
  }

  // Returns the entry object of each selected row in selection order. The model ignores the column
  // index, so column 0 gives the row's DirInfo or FileInfo even after the columns are moved.
  private ArrayList<Object> getSelected() {
    ArrayList<Object> list = new ArrayList<Object>();
    for (int row : detailSize_.getSelectedRows())
      list.add(detailSize_.getValueAt(row, 0));
    return list;
  }

  // Zips the selected entries relative to the selected tree node; fDel is passed on to ZipBuilder.
  // The event is not used.
  public void zipSelected(ActionEvent e, boolean fDel) {
    DefaultMutableTreeNode node = Tree.get().getSelectedTreeInfo().getNode();
    new ZipBuilder().zipFiles(node, getSelected(), fDel);
  }

  // Deletes the selected entries under the selected tree node; fRecycle is passed through to
  // DeleteFiles.
  public void deleteSelected(ActionEvent e, boolean fRecycle) {
    DefaultMutableTreeNode node = Tree.get().getSelectedTreeInfo().getNode();
    DeleteFiles.get().Delete(node, getSelected(), true, fRecycle);
  }

  // Holds no data of its own: the row count and values are read from Tree's selected TreeInfo each
  // time they are needed, so the table follows the tree selection without any copying.
  public class DetailModel extends DefaultTableModel {
    /**
     * The three arrays run in parallel and are indexed by model column; the identifiers double as
     * Config keys and differ from the header text for the percentage column.
     */
    public String[] colIdentifiers = new String[] {"Name", "Size", 
        "Folders", "Files", "Parent", "Type", "Modified", "Created", "Accessed", "Owner"};
    public int[] colWidths = new int[] { 200, 100, 60, 60, 90, 100, 100, 100, 100, 100};
    /**
     * The percentage column sorts with sizeComparator.
     */
    public Comparator<?>[] colComparators = new Comparator<?>[] { nameComparator, sizeComparator, 
        foldersComparator, filesComparator, sizeComparator, typeComparator, modifyComparator, createComparator, 
        accessComparator, ownerComparator };

    public DetailModel() {
      String[] colNames = new String[] {"Name", "Size", "Folders", "Files", "% of Parent", "Type", "Modified", "Created", "Accessed", "Owner"};
      Vector<String> vCol = new Vector<String>(Arrays.asList(colNames));
      setColumnIdentifiers(vCol);
    }
    /**
     * Returns zero when the Tree is missing, not chartable or has no selection; otherwise folders
     * plus files, for example 3 folders and 2 files give 5 rows.
     */
    @Override
    public int getRowCount() {
      if (Tree.get() == null)
        return 0;
      if (!Tree.get().isChartable())
        return 0;
      TreeInfo ti = Tree.get().getSelectedTreeInfo();
      if (ti == null)
        return 0;
      return ti.getDirs().size() + ti.getFiles().size();
    }

    // folders come first, each list is shown in reverse order
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      if (!Tree.get().isChartable())
        return null;
      TreeInfo ti = Tree.get().getSelectedTreeInfo();
      // With 3 folders and 2 files, row 0 gives dirs[2] and row 2 gives dirs[0]; row 3 becomes
      // file index 2-0-1=1, and row 4 becomes file index 0.
      if (rowIndex < ti.getDirs().size()) {
        rowIndex = ti.getDirs().size() - rowIndex - 1;
        return ti.getDirs().get(rowIndex);
      }
      rowIndex -= ti.getDirs().size();
      ArrayList<FileInfo> fileList = ti.getFiles();
      rowIndex = fileList.size() - rowIndex - 1;
      FileInfo fi = null;
      // A row outside the list, such as one of a filtered folder while it repaints, gives null.
      try {
        fi = fileList.get(rowIndex);
      } catch (IndexOutOfBoundsException e) {
        System.out.println(e.getMessage());
      }
      return fi;
    }
  }
  
  // Formats a cell by the entry type and the model index of its column, so moved or hidden columns
  // still get the right format.
  public class DetailTableCellRenderer extends DefaultTableCellRenderer {
    /**
     * Filled from the first folder rendered and then reused for every folder, so all folder rows
     * show the same icon.
     */
    private Icon iconDir_ = null;
    private NumberFormat nf_ = NumberFormat.getInstance();
    private DirInfo di;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object name,
        boolean isSelected, boolean hasFocus, int row, int column) {
      super.getTableCellRendererComponent(table, name, isSelected, hasFocus, row,
          column);
      // The incoming column is a view index; the model index keeps the switch cases tied to fixed
      // columns.
      TableColumnExt col = detailSize_.getColumnExt(column);
      if (col != null)
        column = col.getModelIndex();

      // Dates use the default locale's short date and time style and are formatted from the long
      // millisecond values the entries return.
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
          DateFormat.SHORT);
      // Any other value, such as a null row, leaves the text and icon the base renderer set.
      if (name instanceof DirInfo) {
        di = (DirInfo) name;
        switch (column) {
        case 0: // name
          setHorizontalAlignment(SwingConstants.LEFT);
          if (iconDir_ == null)
            iconDir_ = (fsv_.getSystemIcon(new File(di.getPath())));
          setIcon(iconDir_);
          setText(name.toString());
          break;
        case 1: // size
          setHorizontalAlignment(SwingConstants.RIGHT);
          setIcon(null);
          setText(nf_.format(di.getSize()));
          break;
        case 2: // '# dirs'
          setHorizontalAlignment(SwingConstants.RIGHT);
          setIcon(null);
          setText(nf_.format(di.getFolderCount()));
          break;
        case 3: // '# files'
          setHorizontalAlignment(SwingConstants.RIGHT);
          setIcon(null);
          // The folder count and the percentage are padded with a trailing space.
          setText(nf_.format(di.getFileCount()) + " ");
          break;
        case 4: // %
          setHorizontalAlignment(SwingConstants.RIGHT);
          setIcon(null);
          setText(String.format(
              "%.2f", di.getPctOfParent()) + "% ");
          break;
        case 5: // type
          setHorizontalAlignment(SwingConstants.LEFT);
          setIcon(null);
          setText("File Folder");
          break;
        case 6: // last modified
          setHorizontalAlignment(SwingConstants.LEFT);
          setIcon(null);
          setText(df.format(new Date(di.getLastModifyDate())));
          break;
        case 7: // created
          setHorizontalAlignment(SwingConstants.LEFT);
          setIcon(null);
          setText(df.format(new Date(di.getCreateDate())));
          break;
        case 8: // last accessed
          setHorizontalAlignment(SwingConstants.LEFT);
          setIcon(null);
          setText(df.format(new Date(di.getLastAccessDate())));
          break;
        case 9: // owner
          setHorizontalAlignment(SwingConstants.LEFT);
          setIcon(null);
          setText(di.getOwner());
          break;
        }
      }  else if (name instanceof FileInfo) {
        FileInfo fi = (FileInfo) name;
        TreeInfo ti = Tree.get().getSelectedTreeInfo();
        // The file path is rebuilt from the selected tree entry.
        File file = new File(ti.getPath(), fi.getName());
        switch (column) {
        case 0: // name
          setHorizontalAlignment(SwingConstants.LEFT);
          try {
            // Any failure to get the file's icon leaves the cell without one rather than stopping
            // the paint.
            setIcon(CollectionFile.get().getIcon(file));
          } catch (Exception e) {
            setIcon(null);
          }
          setText(name.toString());
          break;
        case 1: // size
          setHorizontalAlignment(SwingConstants.RIGHT);
          setIcon(null);
          setText(nf_.format(fi.getSize()));
          break;
        // File rows leave the folder and file count columns blank.
        case 2: // '# dirs'
          setHorizontalAlignment(SwingConstants.RIGHT);
          setIcon(null);
          setText("");
          break;
        case 3: // '# files'
          setHorizontalAlignment(SwingConstants.RIGHT);
          setIcon(null);
          setText("");
          break;
        case 4: // %
          setHorizontalAlignment(SwingConstants.RIGHT);
          setIcon(null);
          setText(String.format("%.2f", fi.getPctOfParent()) + "% ");
          break;
        case 5: // type
          setHorizontalAlignment(SwingConstants.LEFT);
          setIcon(null);
          setText(CollectionFile.get().getType(file));
          break;
        case 6: // last modified
          setHorizontalAlignment(SwingConstants.LEFT);
          setIcon(null);
          setText(df.format(new Date(fi.getLastModifyDate())));
          break;
        case 7: // created
          setHorizontalAlignment(SwingConstants.LEFT);
          setIcon(null);
          setText(df.format(new Date(fi.getCreateDate())));
          break;
        case 8: // last accessed
          setHorizontalAlignment(SwingConstants.LEFT);
          setIcon(null);
          setText(df.format(new Date(fi.getLastAccessDate())));
          break;
        case 9: // owner
          setHorizontalAlignment(SwingConstants.LEFT);
          setIcon(null);
          setText(fi.getOwner());
          break;
        }
      }

      return this;
    }
  }
  @Override
  public void paint(Graphics g) {
    // The overlay is drawn after the table so that it appears above the rows.
    super.paint(g);
    GuiUtil.paintOverlay(this, g);
  }

  // In a mixed pair the DirInfo compares lower, so folders come before files in ascending order.
  // The comparators for type, the three dates and owner follow the same rule.
  final static Comparator<Object> nameComparator = new Comparator<Object>() {
    @Override
    public int compare(Object o1, Object o2) {
      if ((o1 instanceof DirInfo) && (o2 instanceof DirInfo)) {
        DirInfo dir1 = (DirInfo) o1;
        DirInfo dir2 = (DirInfo) o2;
        return dir1.getName().compareToIgnoreCase(dir2.getName());
      } else if ((o1 instanceof FileInfo) && (o2 instanceof FileInfo)) {
        FileInfo file1 = (FileInfo) o1;
        FileInfo file2 = (FileInfo) o2;
        return file1.getName().compareToIgnoreCase(file2.getName());
      } else if (o1 instanceof DirInfo)
        return -1;
      else
        return 1;
    }
  };
  final static Comparator<Object> modifyComparator = new Comparator<Object>() {
    @Override
    public int compare(Object o1, Object o2) {
      if ((o1 instanceof DirInfo) && (o2 instanceof DirInfo)) {
        long d1 = ((DirInfo) o1).getLastModifyDate();
        long d2 = ((DirInfo) o2).getLastModifyDate();
        return d1 < d2 ? -1 : d1 > d2 ? 1 : 0;
      } else if ((o1 instanceof FileInfo) && (o2 instanceof FileInfo)) {
        long d1 = ((FileInfo) o1).getLastModifyDate();
        long d2 = ((FileInfo) o2).getLastModifyDate();
        return d1 < d2 ? -1 : d1 > d2 ? 1 : 0;
      }
      else if (o1 instanceof DirInfo)
        return -1;
      else
        return 1;
    }
  };
  final static Comparator<Object> createComparator = new Comparator<Object>() {
    @Override
    public int compare(Object o1, Object o2) {
      if ((o1 instanceof DirInfo) && (o2 instanceof DirInfo)) {
        long d1 = ((DirInfo) o1).getCreateDate();
        long d2 = ((DirInfo) o2).getCreateDate();
        return d1 < d2 ? -1 : d1 > d2 ? 1 : 0;
      } else if ((o1 instanceof FileInfo) && (o2 instanceof FileInfo)) {
        long d1 = ((FileInfo) o1).getCreateDate();
        long d2 = ((FileInfo) o2).getCreateDate();
        return d1 < d2 ? -1 : d1 > d2 ? 1 : 0;
      }
      else if (o1 instanceof DirInfo)
        return -1;
      else
        return 1;
    }
  };
  final static Comparator<Object> accessComparator = new Comparator<Object>() {
    @Override
    public int compare(Object o1, Object o2) {
      if ((o1 instanceof DirInfo) && (o2 instanceof DirInfo)) {
        long d1 = ((DirInfo) o1).getLastAccessDate();
        long d2 = ((DirInfo) o2).getLastAccessDate();
        return d1 < d2 ? -1 : d1 > d2 ? 1 : 0;
      } else if ((o1 instanceof FileInfo) && (o2 instanceof FileInfo)) {
        long d1 = ((FileInfo) o1).getLastAccessDate();
        long d2 = ((FileInfo) o2).getLastAccessDate();
        return d1 < d2 ? -1 : d1 > d2 ? 1 : 0;
      }
      else if (o1 instanceof DirInfo)
        return -1;
      else
        return 1;
    }
  };
  // Unlike the other comparators, a DirInfo compares higher than a FileInfo here, so in an
  // ascending size sort the files come before the folders.
  final static Comparator<Object> sizeComparator = new Comparator<Object>() {
    @Override
    public int compare(Object o1, Object o2) {
      if ((o1 instanceof DirInfo) && (o2 instanceof DirInfo)) {
        DirInfo dir1 = (DirInfo) o1;
        DirInfo dir2 = (DirInfo) o2;
        if (dir1.getSize() == dir2.getSize())
          return 0;
        return dir1.getSize() < dir2.getSize() ? -1 : 1;
      } else if ((o1 instanceof FileInfo) && (o2 instanceof FileInfo)) {
        FileInfo file1 = (FileInfo) o1;
        FileInfo file2 = (FileInfo) o2;
        if (file1.getSize() == file2.getSize())
          return 0;
        return file1.getSize() < file2.getSize() ? -1 : 1;
      } else if (o1 instanceof DirInfo)
        return 1;
      else
        return -1;
    }
  };
  final static Comparator<Object> typeComparator = new Comparator<Object>() {
    @Override
    public int compare(Object o1, Object o2) {
      // Folders all share the type "File Folder", so two folders are ordered by name.
      if ((o1 instanceof DirInfo) && (o2 instanceof DirInfo)) {
        DirInfo dir1 = (DirInfo) o1;
        DirInfo dir2 = (DirInfo) o2;
        return dir1.getName().compareToIgnoreCase(dir2.getName());
      } else if ((o1 instanceof FileInfo) && (o2 instanceof FileInfo)) {
        FileInfo fi = (FileInfo) o1;
        FileInfo fi2 = (FileInfo) o2;
        String s1, f2;
        // File types are looked up from paths under the selected tree entry; if either lookup
        // throws, both become empty and the pair compares equal.
        TreeInfo ti = Tree.get().getSelectedTreeInfo();
        try {
          File file = new File(ti.getPath(), fi.getName());
          s1 = CollectionFile.get().getType(file);
          file = new File(ti.getPath(), fi2.getName());
          f2 = CollectionFile.get().getType(file);
        } catch (Exception e) {
          s1 = "";
          f2 = "";
        }
        return s1.compareToIgnoreCase(f2);
      } else if (o1 instanceof DirInfo)
        return -1;
      else
        return 1;
    }
  };
  // Folders count one more than their subfolders, so a folder with none, counted as 1, still sorts
  // after every file, which counts as 0. For example, 4 subfolders give 5.
  final static Comparator<Object> foldersComparator = new Comparator<Object>() {
    @Override
    public int compare(Object o1, Object o2) {
      int f1 = o1 instanceof DirInfo ? ((DirInfo) o1).getFolderCount() + 1 : 0;
      int f2 = o2 instanceof DirInfo ? ((DirInfo) o2).getFolderCount() + 1 : 0 ;
      return f1 - f2;
    }
  };
  // Files count as 0 here, so they tie with any folder that holds no files.
  final static Comparator<Object> filesComparator = new Comparator<Object>() {
    @Override
    public int compare(Object o1, Object o2) {
      int f1 = o1 instanceof DirInfo ? ((DirInfo) o1).getFileCount() : 0;
      int f2 = o2 instanceof DirInfo ? ((DirInfo) o2).getFileCount() : 0 ;
      return f1 - f2;
    }
  };
  final static Comparator<Object> ownerComparator = new Comparator<Object>() {
    @Override
    public int compare(Object o1, Object o2) {
      if ((o1 instanceof DirInfo) && (o2 instanceof DirInfo)) {
        DirInfo dir1 = (DirInfo) o1;
        DirInfo dir2 = (DirInfo) o2;
        // If either folder has no owner, the pair compares equal.
        if (dir1.getOwner() == null || dir2.getOwner() == null)
          return 0;
        return dir1.getOwner().compareToIgnoreCase(dir2.getOwner());
      } else if ((o1 instanceof FileInfo) && (o2 instanceof FileInfo)) {
        FileInfo file1 = (FileInfo) o1;
        FileInfo file2 = (FileInfo) o2;
        // File owners are compared without a null check.
        return file1.getOwner().compareToIgnoreCase(file2.getOwner());
      } else if (o1 instanceof DirInfo)
        return -1;
      else
        return 1;
    }
  };
}
