package appGUI;

import app.App;
import app.Config;

import chart.ChartData;
import chart.ChartInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.print.PrinterException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.jdesktop.swingx.decorator.PatternPredicate;
import org.jdesktop.swingx.table.DefaultTableColumnModelExt;
import org.jdesktop.swingx.table.TableColumnExt;

import util.AppPrintable;
import util.BackForwardKeyAdapter;

public class DetailDistribution extends JXTable implements AppPrintable {
	
  private DetailTableCellRenderer tableRenderer_;
  private static DetailDistribution detailDistribution_ = null;
  private ChartInfo ci_ = null;
  int nFiles_ = 0;
  private DetailModel model_;
  private Config cfg_ = App.get().getConfig();
  DetailTableColumnModelListener tableColumnModelListener_ = null;

  //----------------------------------------------
  public final static DetailDistribution get() {
	// The lazy singleton is not synchronized, so it should only be called from the Swing event
	// thread.
	if (detailDistribution_ == null)
		detailDistribution_ = new DetailDistribution();
	return detailDistribution_;
  }
 
  //----------------------------------------------
  public DetailDistribution() {
    tableRenderer_ = new DetailTableCellRenderer();
  	
  		setGridColor(Color.lightGray);
  		setRowSelectionAllowed(false);
  		setHorizontalScrollEnabled(true);
  		setEditable(false);
  		setSortable(false);
  		setColumnControlVisible(true);
  	    
 		// Format the table data to display in a striped pattern always, and to highlight
  		// cells of column 1 matching the pattern in magenta
  	    PatternPredicate patternPredicate = new PatternPredicate("ˆM", 1);
        addHighlighter(HighlighterFactory.createSimpleStriping());
        addHighlighter(new ColorHighlighter(patternPredicate, null, Color.MAGENTA, null, Color.MAGENTA));
        addKeyListener(new BackForwardKeyAdapter());
  }
  
  //----------------------------------------------   
  /* (non-Javadoc)
   * @see util.AppPrintable#printComponent()
   */
  public void printComponent(){
	  try {
		  print();
	  } catch (PrinterException e) {
		  e.printStackTrace();
	  }
  }

  //----------------------------------------------
  public synchronized void setChartInfo(ChartInfo ci) {
	  // Remove the TableColumnModelListener while we're adding columns and setting their
	  // visibility - otherwise the TableColumnModelListener would save the intermediate
	  // column state to the config while the columns are being rebuilt
	  if (tableColumnModelListener_ != null)
		 	  columnModel.removeColumnModelListener(tableColumnModelListener_);
	  
		ci_ = ci;
		if (ci_ !=  null) {
			// The file total is only recomputed when ci is non-null; a null ci leaves the previous
			// nFiles_ in place, with zero rows.
			nFiles_ = 0;
			for (ChartData cd:ci.getChartData()) { 
				nFiles_ += cd.getFileCount();
			}
		}
		
		model_ = new DetailModel();
	    setModel(model_);
	    
	    // Load the width of each column and whether or not it should be visible
	    // from the config
	    cfg_ = App.get().getConfig(); // the settings in use now (the settings dialogs install a new Config)
	    for(int i = model_.colIdentifiers.length-1; i > -1; --i) {
	    	// The default width applies to hidden columns; a visible column's width is overridden
	    	// from the config, with a default of 100.
	    	getColumnModel().getColumn(i).setPreferredWidth(model_.colWidths[i]);
	    	// The identifier is used to look the column up when its state is saved
	    	getColumnExt(i).setIdentifier(model_.colIdentifiers[i]);
	    	
	    	boolean fVisible = cfg_.getNodeBooleanContent(true, "UI", "Distribution", "Table", "Columns", model_.colIdentifiers[i], "Visible");
	    	getColumnExt(i).setVisible(fVisible);
	    	if (fVisible) {
	    		int w = cfg_.getNodeIntContent(100, "UI", "Distribution", "Table", "Columns", model_.colIdentifiers[i], "Width");	 
	    		getColumnModel().getColumn(i).setPreferredWidth(w);
	    	}
	    }

	    // Add a listener to the TableColumnModel so that it fires events when columns are
	    // resized or moved (and then we can save the updated sizes and locations)
	    tableColumnModelListener_ = new DetailTableColumnModelListener();
	    columnModel.addColumnModelListener(tableColumnModelListener_);
	    
	    // If the config properties say we should then automatically pack all the columns to their
	    // preferred size each time new results are loaded
	    if (App.get().getConfig().getNodeBooleanContent(false, "Options", "General", "AutoPack"))
	    	packAll();
  }
  
  //----------------------------------------------
  // TableColumnModelListener that listens for changes in the table model that occur when
  // columns are shown, hidden, moved, and when their size is changed, and saves the
  // width and visibility of each column to the config.
  class DetailTableColumnModelListener implements TableColumnModelListener 
  {
  	  public void columnAdded(TableColumnModelEvent e) { 
  		  SaveColumnState((DefaultTableColumnModelExt)e.getSource()); 
  	  }
  	  public void columnMarginChanged(ChangeEvent e) { 
  		  SaveColumnState((DefaultTableColumnModelExt)e.getSource()); 
  	  }
  	  public void columnMoved(TableColumnModelEvent e) { 
  		  SaveColumnState((DefaultTableColumnModelExt)e.getSource()); 
  	  }
  	  public void columnRemoved(TableColumnModelEvent e) { 
  		  SaveColumnState((DefaultTableColumnModelExt)e.getSource()); 
  	  }
  	  public void columnSelectionChanged(ListSelectionEvent e) {
  	  }
  	  
  	  private void SaveColumnState(DefaultTableColumnModelExt dtm) {
  		  // Every identifier is written on each event, so the config always holds a complete
  		  // picture of the columns.
  		  cfg_ = App.get().getConfig(); // the settings in use now (the settings dialogs install a new Config)
  		  for(int i = 0; i < model_.colIdentifiers.length; i++) {
  		    	boolean fVisible = false;
  		    	// A hidden column is not found by getColumnIndex, which throws
  		    	// IllegalArgumentException; the Width write is skipped and Visible is stored as
  		    	// false.
  		    	int n = -1;
  		    	try {
  			    	int w;
  		    		n = dtm.getColumnIndex(model_.colIdentifiers[i]);
  		    		// If this column is hidden then getColumnIndex throws an
  		    		// IllegalArgumentException and the column is saved as not visible.
  			    	w = dtm.getColumnExt(n).getPreferredWidth();
  			    	cfg_.setNodeIntContent(w, "UI", "Distribution", "Table", "Columns", model_.colIdentifiers[i], "Width");
  			    	fVisible = true;
  		    	} catch (IllegalArgumentException e) {	
  		    	}
  		    	cfg_.setNodeBooleanContent(fVisible, "UI", "Distribution", "Table", "Columns", model_.colIdentifiers[i], "Visible");
  		    }
  	  }
  }

  //----------------------------------------------
  public TableCellRenderer getCellRenderer(int row, int column)
  {
  	// A single renderer serves every cell; it works out which field to show from the model column.
  	return tableRenderer_;
  }
  
  //----------------------------------------------
  public void paint(Graphics g) { 
  	super.paint(g); 
  	GuiUtil.paintOverlay(this, g); 
  } 

  
  //---------------------------------------------------------
  //---------------------------------------------------------
  public class DetailModel extends DefaultTableModel {
 
    // Names used to "key" the width and visibility of each column in the config
	// (these are not localized)
    public String[] colIdentifiers = { "SizeRange", "Size", "PercentOfParent", "NumberOfFiles", "PercentOfFiles" };

    /**
     * The widths match colIdentifiers position for position, and both arrays must stay the same
     * length as colNames.
     */
    public int[] colWidths = 	 { 200, 100, 80, 100, 80 };
  
    //---------------------------------------------------------
    public DetailModel() {
      setRowCount((ci_ == null ? 0 : ci_.getChartData().size()));
      String[] colNames = { "", "Size", "% of Parent", "# of Files", "% of Files" };
	  Vector<String> vCol = new Vector<String>(Arrays.asList(colNames));
      setColumnIdentifiers(vCol);
    }

    //---------------------------------------------------------
    public Object getValueAt(int rowIndex, int columnIndex) {
      // With no chart loaded there are zero rows, so this branch is only a guard.
      if (ci_ == null)
    	  return null;
      return ci_.getChartData().get(rowIndex);
    }
  }
  
  
  //---------------------------------------------------------
  //---------------------------------------------------------
  public class DetailTableCellRenderer extends DefaultTableCellRenderer {
    private NumberFormat nf_;

    public DetailTableCellRenderer() {
      super();
      nf_ = NumberFormat.getInstance();
    }

    /**
     * The cell value is always the whole ChartData of the row; each column picks its own field
     * from it.
     */
    public Component getTableCellRendererComponent(JTable table, Object name,
	boolean isSelected, boolean hasFocus, int row, int column) {
    	// The view column index differs from the model index once columns are moved or hidden, and
    	// the switch below is keyed by model index.
    	TableColumnExt col = detailDistribution_.getColumnExt(column);
    	if (col != null)
    		column = col.getModelIndex();
    	
		ChartData cd = (ChartData)name;
		switch (column) {
			case 0:
			  setHorizontalAlignment(SwingConstants.LEFT);
			  setText(cd.getName());
			  break;
			case 1:
			  setHorizontalAlignment(SwingConstants.RIGHT);
			  setText(nf_.format(cd.getDataSize()) + " ");
			  break;
			case 2:
			  {
				  setHorizontalAlignment(SwingConstants.RIGHT);
				  // The exclusive attributes distribution shows no percentage, because its rows
				  // are not parts of a single total.
				  if (((ci_.id.compareTo("ChartInfoDistributionAttributesExclusive") == 0))) {
					  setText("--- ");
					  break;
				  }
				  // For example, a row of 250 bytes out of a chart size of 1000 gives 25%. A chart
				  // size of 0 yields NaN or Infinity rather than an exception.
				  double pctSize = (double)cd.getDataSize() / ci_.getSize();
				  pctSize = pctSize * 100.0;
				  setText(nf_.format(pctSize) + "% ");
			  }
			  break;
			case 3:
			  setHorizontalAlignment(SwingConstants.RIGHT);
			  setText(nf_.format(cd.getFileCount()) + " ");
			  break;
			case 4:
			  {
				  setHorizontalAlignment(SwingConstants.RIGHT);
				  if (((ci_.id.compareTo("ChartInfoDistributionAttributesExclusive") == 0))) {
					  setText("--- ");
					  break;
				  }
				  // nFiles_ is the sum of getFileCount over every row, so the column totals 100%.
				  // With zero files the result is NaN.
				  double pctFiles = (double)cd.getFileCount() / nFiles_;
				  pctFiles = pctFiles * 100.0;
				  setText(nf_.format(pctFiles) + "% ");
			  }
			  break;
		}
		return this;
      }
    }
  
  //---------------------------------------------------------
  //---------------------------------------------------------
}
