/*
 * Shows ScheduleItem objects in a six-column SwingX table, one row per item in schItems_. The
 * inner DetailModel reads its rows straight from that list and returns the whole item for every
 * column. The single TableCellRenderer turns that item into the text for each model column. Items
 * are added and removed by changing the list and then firing a row event. The fScheduled flag
 * chooses whether the date column shows the scheduled or the completed date, and clicking a header
 * moves a shading highlight to that column.
 */
package Schedule;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.jdesktop.swingx.decorator.PatternPredicate;
import org.jdesktop.swingx.decorator.ShadingColorHighlighter;
import org.jdesktop.swingx.table.TableColumnExt;

public class TaskTable
    extends JXTable {

  private TableCellRenderer tableRenderer_;
  /**
   * Column that carries the shading highlight; it starts on the Status column.
   */
  private int sortColumn_ = 1;
  private ShadingColorHighlighter colHighlighter_;
  private DetailModel model_;
  /**
   * DetailModel reads its row count and values from this list, so the list order is the model row
   * order.
   */
  private ArrayList<ScheduleItem> schItems_ = new ArrayList<ScheduleItem> ();
  private boolean fScheduled_;


  public TaskTable(boolean fScheduled) {

	  fScheduled_ = fScheduled;
	  tableRenderer_ = new TableCellRenderer();
	  setGridColor(Color.lightGray);
	  TableMouseListener tableMouseListener = new TableMouseListener();
	  addMouseListener(tableMouseListener);
	  getSelectionModel().addListSelectionListener(new RowListener());
	  setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	  setHorizontalScrollEnabled(true);
	  setRowSelectionAllowed(true);
	  setEditable(false);
	  setColumnControlVisible(true);
	  // second argument is the column the pattern is tested against
	  PatternPredicate patternPredicate =	new PatternPredicate("^M", 1);
	  // Highlighters in order of adding: alternating row stripes, magenta text where the pattern
	  // matches, shading on sortColumn_, and blue text on the row under the mouse.
	  addHighlighter(HighlighterFactory.createSimpleStriping());

	  addHighlighter(new ColorHighlighter(patternPredicate, null, Color.MAGENTA, null, Color.MAGENTA));

	  // Kept in a field so the header listener can remove this exact highlighter before adding one
	  // for the clicked column.
	  colHighlighter_ = new ShadingColorHighlighter( (new HighlightPredicate.ColumnHighlightPredicate(sortColumn_)));
	  addHighlighter(colHighlighter_);
	  addHighlighter(new ColorHighlighter(HighlightPredicate.ROLLOVER_ROW, null, Color.blue));
	  setRolloverEnabled(true);
	  TableHeaderMouseListener headerListener = new TableHeaderMouseListener();
	  getTableHeader().addMouseListener(headerListener);
	  // Installs the first model and the column widths.
	  resetModel();

  }

  class TableHeaderMouseListener extends MouseInputAdapter {


	    public void mouseClicked(MouseEvent e) {

	      // columnAtPoint returns -1 when the click is not over a column, and in that case the
	      // highlight stays where it is.
	      int column = getTableHeader().columnAtPoint(e.getPoint());
	      if (column != -1) {
	    	// Removing the old highlighter first keeps only one shaded column at a time.
	    	removeHighlighter(colHighlighter_);
	        sortColumn_ = column;
	        colHighlighter_ = new ShadingColorHighlighter( (new HighlightPredicate.ColumnHighlightPredicate(sortColumn_)));

	        addHighlighter(colHighlighter_);
	      }
	    }
  }

	public synchronized void resetModel() {
		tableRenderer_ = new TableCellRenderer();
	    // A fresh model loses no rows, because the rows live in schItems_ and not in the model.
	    model_ = new DetailModel();
	    setModel(model_);
	    // colWidths runs parallel to the model columns, so column i gets colWidths[i];
	    // colIdentifiers is read only for its length, six.
	    for(int i = model_.colIdentifiers.length - 1; i > -1;  --i) {
	    	getColumnModel().getColumn(i).setPreferredWidth(model_.colWidths[i]);
	    }
   }

	/**
	 * The model is replaced before the item is added, so the insert event announces a row the
	 * model had not yet counted.
	 */
	public void addItem(ScheduleItem schItem) {
		
		resetModel();
		schItems_.add(schItem);
		AbstractTableModel tm = (AbstractTableModel)getModel();
		// The new item is last in the list, so its model row is size minus one; with one item
		// already present, row 1 is announced.
		int row = schItems_.size() - 1;
		tm.fireTableRowsInserted(row, row);
	}
	
	public void removeItem(ScheduleItem schItem) {
		
		// Scans view rows and compares by identity. JTable.getValueAt maps each view row to the
		// model, and the match is converted to a model index because schItems_ is in model order.
		// Only the first match is removed; with no match the table is unchanged.
		for(int i = 0; i < getRowCount(); ++i) {
			if(getValueAt(i, 0) == schItem) {
				removeItem(convertRowIndexToModel(i));
				return;
			}
		}
	}

	public void selectItem(ScheduleItem schItem) {
		
		for(int i = 0; i < getRowCount(); ++i) {
			if(getValueAt(i, 0) == schItem) {
				// Selection works in view rows, so i is used without conversion.
				setRowSelectionInterval(i, i);
				return;
			}
		}
	}
	
	public void removeItem(int row) {
		
		// row is a model index into schItems_; an index outside the list throws
		// IndexOutOfBoundsException before any event fires.
		schItems_.remove(row);
		AbstractTableModel tm = (AbstractTableModel)getModel();
		tm.fireTableRowsDeleted(row, row);
	}

  // -------------------------------------------------------------------------------------------
  // Table row selection listener
  // -------------------------------------------------------------------------------------------
  private class RowListener
      implements ListSelectionListener {

    RowListener() {
      super();
    }

    public void valueChanged(ListSelectionEvent event) {
      if (event.getValueIsAdjusting()) {
        return;
      }
    }
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
	  // Every cell uses this one renderer, so all cell text comes from its switch over model
	  // columns.
	  return tableRenderer_;
  }

  // -------------------------------------------------------------------------------------------
  // Table cell renderer
  // -------------------------------------------------------------------------------------------
  public class TableCellRenderer
      extends DefaultTableCellRenderer {
    public TableCellRenderer() {
      super();
    }

    public Component getTableCellRendererComponent
	    (
	     JTable table, Object o, boolean isSelected,
	     boolean hasFocus, int row, int column) {
      // The superclass applies colors, font and focus border and sets text from the item's
      // toString, which each case below then replaces.
      super.getTableCellRendererComponent(table, o, isSelected, hasFocus, row, column);

      TableColumnExt col = TaskTable.this.getColumnExt(column);
      // Every model cell holds its row's ScheduleItem, so the value can be cast directly.
      ScheduleItem si = (ScheduleItem)o;
      DateFormat df =  DateFormat.getDateTimeInstance(DateFormat.SHORT,
    		  DateFormat.SHORT);
      // Switching to the model index keeps each case on the right data after columns are moved or
      // hidden through the column control.
      if (col != null) {
        column = col.getModelIndex();
      }
      switch (column) {
        case 0: // Date

          if (fScheduled_) {
        	  // The long is read as epoch milliseconds and shown in the short date and time style
        	  // of the default locale.
        	  setText(df.format(new Date(si.getDateScheduled())));
          } else {
        	  setText(df.format(new Date(si.getDateCompleted())));
          }
          break;

        case 1: // Status

          setText(si.getStatusText());

          break;

        case 2: // Name

	      setText(si.getName());
	   	  break;
          
        case 3: // How often

    	  // Relies on a frequency of 0 to 3; any other value throws ArrayIndexOutOfBoundsException
    	  // while painting.
    	  setText(ScheduleItem.frequencyName[si.getFrequency()]);
    	  break;

        case 4: // Paths

    	  setText(si.getPaths());
    	  break;
          

        case 5: // Actions

    	  // Each flag is tested by masking: actions 3 gives "Owner,Duplicates", 2 gives
    	  // "Duplicates" and 0 gives an empty cell.
    	  String owner = ((si.getActions() & ScheduleItem.ACTION_OWNER) > 0) ? "Owner" : "";
    	  String dup = ((si.getActions() & ScheduleItem.ACTION_DUPLICATES) > 0) ? "Duplicates" : "";
    	  // The comma is added only when both parts are present.
    	  setText(owner + ((owner.length() > 0) && (dup.length() > 0) ? "," : "") + dup);
          break;

      }
      return this;
    }
  }

  // -------------------------------------------------------------------------------------------
  // Table mouse listener
  // -------------------------------------------------------------------------------------------
  class TableMouseListener
      extends MouseInputAdapter {

 

	public void mouseClicked(final MouseEvent e) {
		
	  }
  }

  // -------------------------------------------------------------------------------------------
  // Task detail table model
  // -------------------------------------------------------------------------------------------
  public class DetailModel
    extends DefaultTableModel {
	  /**
	   * Only the length of this array is read, in resetModel; the visible headers come from
	   * colNames in the constructor.
	   */
	  public String[] colIdentifiers = {"Date" ,"Status" ,"Name", "HowOften", "Paths", "Actions"};
	  /**
	   * Preferred widths for the six model columns, in header order.
	   */
	  public int[] colWidths = {80,80, 100, 60, 200, 50};

	  public DetailModel() {

	    String[] colNames = {"Date" ,"Status" ,"Name", "How Often", "Paths", "Actions"};
	    Vector vCol = new Vector(Arrays.asList(colNames));
	    // Setting the identifiers fixes the column count at six.
	    setColumnIdentifiers(vCol);
	  }

	  public int getRowCount() {
		  // Overridden so the row count always follows schItems_.
		  return schItems_.size();
	  }
	  
	  public Object getValueAt(int rowIndex, int columnIndex) {
		  // Returns the whole item whatever the column, leaving the per-column text to the
		  // renderer.
		  return ((Object)schItems_.get(rowIndex));
	  }

  }

  public void deleteSelected(ActionEvent e, boolean fRecycle) {
	  
  }
  
}
