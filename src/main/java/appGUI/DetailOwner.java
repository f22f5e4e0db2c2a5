/*
 * Shows the owner file tree of the item selected in Tree as a single shared tree table: owner
 * rows, then folders and files, with size, percent-of-parent and date columns. resetModel builds a
 * new model from Tree.get().getSelectedTreeInfo(), restores column visibility and widths from
 * Config under UI/Owner/Table/Columns, and attaches a listener that writes them back when columns
 * change. The Delete keys, the context menu and zipSelected all take the user objects of the
 * selected rows from getSelected and pass them, with the Tree's selected node, to DeleteFiles,
 * ContextMenu or ZipBuilder. When DeleteFiles reports a deletion, selected file rows whose files
 * are gone are removed from the model.
 */
package appGUI;

import app.App;
import app.Config;
import app.FileInfo;
import app.OwnerFileTreeNode;
import app.TreeInfo;

import builder.ZipBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.jdesktop.swingx.decorator.PatternPredicate;
import org.jdesktop.swingx.table.DefaultTableColumnModelExt;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

import util.AppPrintable;
import util.BackForwardKeyAdapter;
import util.CollectionFile;
import util.DeleteFiles;

public class DetailOwner extends JXTreeTable implements AppPrintable
{
//===============================================================================================
private static DetailOwner detailOwner_ = null; // 1 instance

/**
 * The closed-folder icon of a default tree renderer, used for rows that are neither owners nor
 * leaves.
 */
private Icon iconFolder_ = (new DefaultTreeCellRenderer()).getClosedIcon();
/**
 * Owner icon for rows directly under the root, loaded as a resource relative to Frame.
 */
private ImageIcon iconUser_ = new ImageIcon(Frame.class.getResource("images/Owner16.png"));
/**
 * Stays null until resetModel runs; the delete listener and the column listener both read it.
 */
private DetailModel model_;
/**
 * Cached settings, re-read in resetModel and SaveColumnState.
 */
private Config cfg_ = App.get().getConfig();

  /**
   * Synchronized so that two first calls cannot create two tables.
   */
  public static final synchronized DetailOwner get()
  {
    if(detailOwner_ == null)
      detailOwner_ =  new DetailOwner();
    return detailOwner_;
  }
//===============================================================================================
private DetailOwner()
{
  setTreeCellRenderer(new DetailTreeCellRenderer());
  TableCellRenderer renderer = new DetailTableCellRenderer();

  // Every non-tree column is drawn by this one renderer, which fixes each column's alignment.
  setDefaultRenderer(Object.class, renderer);

  // This is the inner MouseListener class below, not the java.awt.event interface.
  MouseListener myListener = new MouseListener();
  addMouseListener(myListener);

  setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
  setHorizontalScrollEnabled(true);
  setRowSelectionAllowed(true);
  setRolloverEnabled(true);
  setEditable(false);

  setColumnControlVisible(true);

  // highlight rows whose column 1 matches the pattern
  PatternPredicate patternPredicate = new PatternPredicate("\u02c6M", 1);

  addHighlighter(HighlighterFactory.createSimpleStriping());
  // Arguments are background, foreground, selected background, selected foreground, so matching
  // rows get magenta text whether selected or not.
  addHighlighter(new ColorHighlighter(patternPredicate, null, Color.MAGENTA, null, Color.MAGENTA));
  // The row under the mouse gets blue text; this needs rollover enabled.
  addHighlighter(new ColorHighlighter(HighlightPredicate.ROLLOVER_ROW, null, Color.blue));
  setRolloverEnabled(true);

  // Plain Delete passes fRecycle true, Shift+Delete passes false.
  ActionListener deleteKeyListener = new ActionListener(){public void actionPerformed(ActionEvent actionEvent){deleteSelected(actionEvent, true);}};
  ActionListener shiftDeleteKeyListener = new ActionListener(){public void actionPerformed(ActionEvent actionEvent){deleteSelected(actionEvent, false);}};
  addKeyListener(new BackForwardKeyAdapter());

  KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
  // WHEN_IN_FOCUSED_WINDOW makes the key fire while any component in the table's window has focus,
  // not only the table.
  registerKeyboardAction(deleteKeyListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
  // The last argument true binds Shift+Delete to key release, while plain Delete fires on key
  // press.
  stroke = KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK, true);
  registerKeyboardAction(shiftDeleteKeyListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

  DeleteFiles.get().addEventListener(new DeleteFiles.DeleteEventListener(){
    public void eventOccurred(DeleteFiles.DeleteEvent evt)
    {
      TreeInfo ti = Tree.get().getSelectedTreeInfo();
      // Nothing to update when the table is hidden or the selected tree has no owner tree.
      if(!detailOwner_.isShowing() || ti.getOwnerFileTreeNode() == null)
        return;
      // Collects the file rows whose files are gone first and removes them afterwards. Removing
      // while iterating getSelectedRows() would shift later row indices onto the wrong nodes,
      // and an owner or folder row removed before its own rows would leave them detached.
      ArrayList<OwnerFileTreeNode> list = new ArrayList<OwnerFileTreeNode>();
      for(int c: detailOwner_.getSelectedRows())
      {
        OwnerFileTreeNode node = (OwnerFileTreeNode)detailOwner_.getValueAt(c, 0);
        // Only leaf rows are checked; owner and folder rows stay even when all their files are
        // deleted.
        if (node.isLeaf() && !new File(((FileInfo)node.getUserObject()).getFullName()).exists())
          list.add(node);
      }

      for (OwnerFileTreeNode node : list)
      {
        model_.removeNodeFromParent(node);
      }
    }
  });
}
//===============================================================================================
public void printComponent()
{
  try
  {
    // JTable.print() opens the print dialog; a PrinterException is only printed, not passed on.
    this.print();
  }
  catch (PrinterException ex)
  {
    ex.printStackTrace();
  }
}
//===============================================================================================
public synchronized void resetModel()
{
  // Detaches the old listener first, because setTreeTableModel rebuilds the columns and the
  // resulting column events would otherwise save the default widths over the stored ones.
  if(tableColumnModelListener_!=null)
    columnModel.removeColumnModelListener(tableColumnModelListener_);
  model_ = new DetailModel();
  setTreeTableModel(model_);
  cfg_ = App.get().getConfig(); // the settings in use now (the settings dialogs install a new Config)
  // Runs from the last column down because hiding a column removes it from the visible list and
  // shifts the indices above it. For example, hiding index 5 leaves indices 0 to 4 still pointing
  // at their own columns.
  for (int i=model_.colIdentifiers.length-1; i>-1; i--)
  {
    // Default width from the model, replaced below by the stored width when the column is visible.
    getColumnModel().getColumn(i).setPreferredWidth(model_.colWidths[i]);
    getColumnExt(i).setIdentifier(model_.colIdentifiers[i]);
    boolean fVisible = cfg_.getNodeBooleanContent(true, "UI", "Owner", "Table", "Columns", model_.colIdentifiers[i], "Visible");
    getColumnExt(i).setVisible(fVisible);
    if(fVisible)
    {
      int w = cfg_.getNodeIntContent(100, "UI", "Owner", "Table", "Columns", model_.colIdentifiers[i], "Width");
      getColumnModel().getColumn(i).setPreferredWidth(w);
    }
  }
  // Attached only after the restore, so the restore is not written back; from here on every column
  // change is saved.
  tableColumnModelListener_ = new DetailTableColumnModelListener();
  columnModel.addColumnModelListener(tableColumnModelListener_);

  // packAll resizes columns to their content, and the listener is already attached, so the packed
  // widths are saved to Config.
  if(App.get().getConfig().getNodeBooleanContent(false, "Options", "General", "AutoPack"))
    packAll();
}
//===============================================================================================
private DetailTableColumnModelListener tableColumnModelListener_ = null;
/**
 * Any add, move, remove or margin change rewrites the stored state of all columns; selection
 * changes are ignored.
 */
private class DetailTableColumnModelListener implements TableColumnModelListener
{
  public void columnAdded(TableColumnModelEvent e){SaveColumnState((DefaultTableColumnModelExt)e.getSource());}
  public void columnMarginChanged(ChangeEvent e){SaveColumnState((DefaultTableColumnModelExt)e.getSource());}
  public void columnMoved(TableColumnModelEvent e){SaveColumnState((DefaultTableColumnModelExt)e.getSource());}
  public void columnRemoved(TableColumnModelEvent e){SaveColumnState((DefaultTableColumnModelExt)e.getSource());}
  public void columnSelectionChanged(ListSelectionEvent e){}

  /**
   * getColumnIndex throws IllegalArgumentException for an identifier that is not among the visible
   * columns. That column is then stored as not visible and its Width entry is left unchanged. For
   * example, hiding "Created" saves Visible=false and keeps its last width.
   */
  private void SaveColumnState(DefaultTableColumnModelExt dtm)
  {
    cfg_ = App.get().getConfig(); // the settings in use now (the settings dialogs install a new Config)
    for (int i=0; i<model_.colIdentifiers.length; i++)
    {
      boolean fVisible = false;
      int n = -1;
      try
      {
        n =  dtm.getColumnIndex(model_.colIdentifiers[i]);
        int w = dtm.getColumnExt(n).getPreferredWidth();
        cfg_.setNodeIntContent(w, "UI", "Owner", "Table", "Columns", model_.colIdentifiers[i], "Width");
        fVisible = true;
      }
      catch (IllegalArgumentException ex)
      {
      }
      cfg_.setNodeBooleanContent(fVisible, "UI", "Owner", "Table", "Columns", model_.colIdentifiers[i], "Visible");
    }
  }
}
//===============================================================================================
public void paint(Graphics g)
{
  super.paint(g);
  // Drawn after the table so the overlay appears above the rows.
  GuiUtil.paintOverlay(this, g);
}
//===============================================================================================
public class DetailModel extends DefaultTreeTableModel
{
  /**
   * Config keys and column identifiers; index i matches index i of colWidths and of the display
   * names below.
   */
  String colIdentifiers[] = {"Owner", "Size", "PercentOfParent", "Type", "Modified", "Created", "Accessed"};
  int colWidths[] = {300, 100, 70, 90, 100, 100, 100};


  public DetailModel()
  {
    ArrayList<String> colNames = new ArrayList<String>(Arrays.asList(new String[]{"Owner", "Size", "% of Parent", "Type", "Modified", "Created", "Accessed"}));
    setColumnIdentifiers(colNames);

    // With no selection in Tree the root is null and the table shows no rows.
    TreeInfo ti = Tree.get().getSelectedTreeInfo();
    if (ti == null)
    {
      setRoot(null);
      return;
    }
    setRoot(ti.getOwnerFileTreeNode());
  }
}
//===============================================================================================
public class DetailTableCellRenderer extends DefaultTableCellRenderer
{
  //-------------------------------------------------------------------------------------------------------------------------
  public DetailTableCellRenderer()
  {
    super();
  }

  //-------------------------------------------------------------------------------------------------------------------------
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    // The same label is reused for every cell, so the alignment must be set on each call; columns
    // 1 and 2 are right-aligned and the rest left-aligned.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    switch(column)
    {
      case 0: //owner
        setHorizontalAlignment(SwingConstants.LEFT);
        break;
      case 1: //size
        setHorizontalAlignment(SwingConstants.RIGHT);
        break;
      case 2: //Percent of Parent
        setHorizontalAlignment(SwingConstants.RIGHT);
        break;
      case 3: //type
        setHorizontalAlignment(SwingConstants.LEFT);
        break;
      case 4: //modified
        setHorizontalAlignment(SwingConstants.LEFT);
        break;
      case 5: //created
        setHorizontalAlignment(SwingConstants.LEFT);
        break;
      case 6: //accessed
        setHorizontalAlignment(SwingConstants.LEFT);
        break;
    }
    return this;
  }
}
//=======================================================================================================
public class DetailTreeCellRenderer extends DefaultTreeCellRenderer
{
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selection, boolean expanded, boolean leaf, int row, boolean hasFocus)
  {
    super.getTreeCellRendererComponent(tree, value, selection, expanded, leaf, row, hasFocus);
    OwnerFileTreeNode node = (OwnerFileTreeNode)value;
    FileInfo fi = (FileInfo)node.getUserObject();
    // A node without a FileInfo keeps the default icon from the super call.
    if(fi == null)
      return this;
    File file = new File(fi.getFullName());
    OwnerFileTreeNode nodeParent = (OwnerFileTreeNode)node.getParent();
    // A node whose parent is the root is an owner row. Other leaves get the icon for their file
    // from CollectionFile, and inner nodes get the folder icon.
    if(nodeParent.getParent() == null)
      setIcon(iconUser_);
    else if (leaf)
    {
      // If CollectionFile throws NullPointerException, the leaf keeps the default icon set by
      // super.
      try{setIcon(CollectionFile.get().getIcon(file));}catch(NullPointerException e){}
    }
    else
      setIcon(iconFolder_);

    return this;
  }
}
//=======================================================================================================
class MouseListener extends MouseInputAdapter
{
  public void mouseClicked(MouseEvent e)
  {
    // A double click on a row without children opens its file by passing the full path to the
    // Windows rundll32 FileProtocolHandler. The row comes from the selection, which the first
    // click has already set.
    if(e.getClickCount() == 2)
    {
      JTable jTbl = (JTable)e.getComponent();
      int row = jTbl.getSelectedRow();
      OwnerFileTreeNode oftn  = (OwnerFileTreeNode)jTbl.getValueAt(row, 0);
      if(oftn.getChildCount() == 0)
      {
        FileInfo fi = (FileInfo)oftn.getUserObject();
        try{Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + fi.getFullName());}
        catch(IOException ex){ex.printStackTrace();}
      }
    }
    // Right-clicking a row that is already selected opens the menu for the whole selection.
    // Otherwise the selection is first replaced by the clicked row.
    if(SwingUtilities.isRightMouseButton(e))
    {
      Point p = e.getPoint();
      int row = rowAtPoint(p);
      int col = columnAtPoint(p);
      if(col!= -1 && row != -1)
      {
        for(int i:getSelectedRows())
          if(i == row)
          {
            new ContextMenu(detailOwner_, e.getX(), e.getY(), getSelected());
            return;
          }
        clearSelection();
        setRowSelectionInterval(row,row);
        new ContextMenu(detailOwner_, e.getX(), e.getY(), getSelected());
      }
      return;
    }
  }
}
//=======================================================================================================
private ArrayList<Object> getSelected() {
	// Collects the user object of each selected row in view order; these lists are what the menu,
	// zip and delete actions receive.
	ArrayList<Object> list = new ArrayList<Object>();
	for (int c : detailOwner_.getSelectedRows()) {
		OwnerFileTreeNode node = (OwnerFileTreeNode) detailOwner_.getValueAt(c,
				0);
		list.add(node.getUserObject());
	}
	return list;
}
//=======================================================================================================
public void zipSelected(ActionEvent e, boolean fDel)
{
  // Does nothing without a Tree selection; fDel is passed through to ZipBuilder unchanged.
  if (Tree.get().getSelectedTreeInfo() == null) return;
  DefaultMutableTreeNode node = Tree.get().getSelectedTreeInfo().getNode();
  new ZipBuilder().zipFiles(node, getSelected(), fDel);
}
//=======================================================================================================
public void deleteSelected(ActionEvent e, boolean fRecycle)
{
  DeleteFiles delFiles = DeleteFiles.get();
  if (Tree.get().getSelectedTreeInfo() == null) return;
  DefaultMutableTreeNode node = Tree.get().getSelectedTreeInfo().getNode();
  // The recycle flag comes from the key binding: Delete passes true and Shift+Delete passes false.
  delFiles.Delete(node, getSelected(), true, fRecycle);
}
//=======================================================================================================
public Object clone()throws CloneNotSupportedException{throw new CloneNotSupportedException();}
}
