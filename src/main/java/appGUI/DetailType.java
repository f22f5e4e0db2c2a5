/*
 * Shows one row per entry of the current ChartInfo's chart data in a four-column table of name
 * (extension), type, size and file count, and keeps each column's width and visibility in the app
 * Config. setChartInfo builds a fresh DetailModel, restores the saved column state and only then
 * attaches the column-model listener, which writes the state back whenever columns are resized,
 * moved, added or removed. Every cell value is the whole row object, so the one
 * DetailTableCellRenderer and the per-column comparators pick the field to show or sort by.
 * Clicking a header moves a shading highlighter to that column. get() supplies the shared instance
 * that the renderer also reads its columns from.
 */
package appGUI;

import app.App;
import app.Config;

import chart.ChartData;
import chart.ChartDataType;
import chart.ChartInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.io.File;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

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

public class DetailType extends JXTable implements AppPrintable {

	private DetailTableCellRenderer tableRenderer_;
	/**
	 * Created by get() on first use; the cell renderer reads column mappings through this field,
	 * so it must point at the displayed table.
	 */
	private static DetailType detailType_ = null;
	private ChartInfo ci_ = null;
	/**
	 * Index of the shaded column, 2 (Size) at start and replaced on each header click.
	 */
	private int sortColumn_ = 2;
	private ShadingColorHighlighter colHighlighter_;
	private DetailModel model_;
	private Config cfg_ = App.get().getConfig();
	private DetailTableColumnModelListener tableColumnModelListener_ = null;

	/**
	 * Creates the instance on the first call and returns that same one on every later call.
	 */
	public static final DetailType get( ) {
		if( detailType_ == null ) {
			detailType_ = new DetailType( );
		}
		return detailType_ ;
	}

	public DetailType( ) {
		tableRenderer_ = new DetailTableCellRenderer( );
		getSelectionModel().addListSelectionListener(new RowListener() );
		setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
		setHorizontalScrollEnabled( true );
		setRowSelectionAllowed( true );
		setGridColor(Color.lightGray);
		setEditable(false);
		setColumnControlVisible(true);
		// Text turns magenta, whether or not the row is selected, where this pattern matches
		// column 1.
		PatternPredicate patternPredicate = new PatternPredicate("ˆM", 1);
		addHighlighter(HighlighterFactory.createSimpleStriping( ));
		addHighlighter( new ColorHighlighter(patternPredicate, null, Color.MAGENTA, null, Color.MAGENTA ) );
		// Shades the column held in sortColumn_; the header listener swaps it for a new one.
		colHighlighter_ = new ShadingColorHighlighter( new HighlightPredicate.ColumnHighlightPredicate(sortColumn_));
		addHighlighter( colHighlighter_ );
		addHighlighter(new ColorHighlighter(HighlightPredicate.ROLLOVER_ROW, null, Color.blue));
		setRolloverEnabled(true);
        TableHeaderMouseListener headerListener = new TableHeaderMouseListener();
        getTableHeader().addMouseListener(headerListener);
		addKeyListener(new BackForwardKeyAdapter());
	}

    class TableHeaderMouseListener extends MouseInputAdapter {
        public void mouseClicked(MouseEvent e)   {
        	// columnAtPoint gives -1 when the click is not over any column, and nothing changes
        	// then.
        	int column = getTableHeader( ).columnAtPoint( e.getPoint( ) );
            if (column != -1) {
            	// The old highlighter is removed first so that only one column is shaded at a
            	// time.
            	removeHighlighter( DetailType.this.colHighlighter_ ) ;
            	sortColumn_ = column;
            	colHighlighter_ = new ShadingColorHighlighter( new HighlightPredicate.ColumnHighlightPredicate(column));
            	addHighlighter( colHighlighter_ );
            }
	    }
    }

	public void printComponent( ) {
		try {
			print();
		} catch (PrinterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Detaches the listener before rebuilding, because restoring widths and hiding columns fires
	 * column-model events that would otherwise save the half-restored state.
	 */
	public synchronized void setChartInfo( ChartInfo ci ) {
		if( tableColumnModelListener_ != null )
			this.columnModel.removeColumnModelListener( tableColumnModelListener_ );
		ci_ = ci;
		this.model_ = new DetailModel( );
		setModel( model_ );
		cfg_ = App.get().getConfig(); // the settings in use now (the settings dialogs install a new Config)
		// Runs from last to first because hiding a column removes it from the view: hiding column
		// 3 leaves columns 0 to 2 at their indexes, while going forward would shift later columns
		// under i.
		for( int i = model_.colIdentifiers.length - 1; i > -1 ; i-- ) {
			getColumnModel().getColumn( i ).setPreferredWidth( model_.colWidths[i] );
			getColumnExt(i).setComparator( model_.colComparators[i] );
			getColumnExt(i).setIdentifier( model_.colIdentifiers[i] );
			// Columns are shown unless the Config says otherwise; a shown column then takes its
			// saved width, or 100 when none is stored, over the default from colWidths.
			boolean fVisible = cfg_.getNodeBooleanContent( true, "UI","Type", "Table" , "Columns", model_.colIdentifiers[i], "Visible") ;
			getColumnExt(i).setVisible( fVisible );
			if( fVisible ) {
				int w = cfg_.getNodeIntContent( 100, "UI","Type", "Table" , "Columns", model_.colIdentifiers[i],"Width") ;
				getColumnModel().getColumn( i ).setPreferredWidth( w );
			}
		}
		// Attached only after the saved state is applied, so later user changes are the ones
		// stored.
		this.tableColumnModelListener_ = new DetailTableColumnModelListener( );
		this.columnModel.addColumnModelListener( tableColumnModelListener_ );
		// With the AutoPack option on (off by default), every column is sized to its content after
		// restoring.
		if( App.get( ).getConfig( ).getNodeBooleanContent( false, "Options","General","AutoPack" ) )
			packAll();
	}
	
	/**
	 * Each width, order or add/remove change rewrites the state of all columns, not just the one
	 * that changed.
	 */
	private class DetailTableColumnModelListener implements TableColumnModelListener {

		@Override
		public void columnAdded(TableColumnModelEvent e) {
			SaveColumnState( (DefaultTableColumnModelExt) e.getSource( ) );	
		}
		
		@Override
		public void columnMarginChanged(ChangeEvent e) {
			SaveColumnState( (DefaultTableColumnModelExt) e.getSource( ));	
		}

		@Override
		public void columnMoved(TableColumnModelEvent e) {
			SaveColumnState( (DefaultTableColumnModelExt) e.getSource( )) ;	
		}

		@Override
		public void columnRemoved(TableColumnModelEvent e) {
			SaveColumnState( (DefaultTableColumnModelExt) e.getSource( )) ;	
		}

		@Override
		public void columnSelectionChanged(ListSelectionEvent e) {
		}
		
		// Stores width and visibility of every column; a hidden column is not found in the model.
		private void SaveColumnState( DefaultTableColumnModelExt dtm ) {
			cfg_ = App.get().getConfig(); // the settings in use now (the settings dialogs install a new Config)
			for( int i = 0; i < model_.colIdentifiers.length; i++ ) {
				int n = -1;
				boolean fVisible = false;
				try {
					// getColumnIndex throws IllegalArgumentException for an identifier not in the
					// column model; a hidden column thus keeps its last saved width and is stored
					// as not visible.
					n = dtm.getColumnIndex( model_.colIdentifiers[i] );
					int w = dtm.getColumnExt( n ).getPreferredWidth( );
					cfg_.setNodeIntContent( w, "UI","Type", "Table" , "Columns", model_.colIdentifiers[i] ,"Width");
					fVisible = true;
				} catch(IllegalArgumentException e) { }
				cfg_.setNodeBooleanContent( fVisible, "UI","Type", "Table" , "Columns", model_.colIdentifiers[i] ,"Visible");
			}
		}
	}
	
	private class RowListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent event) {
			if (event.getValueIsAdjusting()) {
				return;
			}
		}
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		return ( tableRenderer_ );
	}

	public void deleteSelected( ActionEvent e, boolean fRecycle ) {
	}
	
	public void zipSelected( ActionEvent e, boolean fDel ) {
	}

	/**
	 * Row count is the chart data size taken when the model is built, or 0 without a ChartInfo; a
	 * new ChartInfo needs a new model.
	 */
	public class DetailModel extends DefaultTableModel {
		public String[ ] colIdentifiers = { 
				"Name", "Type", "Size","Files"
			};
		public int[ ] colWidths = { 
				10, 150, 100,100
			};
		/**
		 * Lined up by index with colIdentifiers, so column i sorts with colComparators[i].
		 */
		public Comparator[ ] colComparators = { 
				extComparator, typeComparator, sizeComparator, filesComparator 
		};
		public DetailModel(  ) {
			super( );
			setColumnCount( 4 ) ;
			setRowCount( ci_ == null ? 0 : ci_.getChartData( ).size( ) );
			String[ ] colNames = {
					"Name", "Type", "Size","Files"
				};
			Vector<String> vCol = new Vector<String>( Arrays.asList( colNames ) );
			setColumnIdentifiers( vCol );
		}
		/**
		 * Every column returns the same row object, which the renderer and the comparators take
		 * apart.
		 */
		@Override
		public Object getValueAt( int rowIndex, int columnIndex ) {
			if( ci_ == null )
				return null;
			else
				return ci_.getChartData( ).get( rowIndex );
		}
				
	}
	
	public class DetailTableCellRenderer extends DefaultTableCellRenderer {
		private NumberFormat nf_ = NumberFormat.getInstance( );
		@Override
		public Component getTableCellRendererComponent( JTable table, 
				Object name, boolean isSelected, boolean hasFocus, int row, int column ) {
			setOpaque( true );
			setBackground( table.getBackground( ));
			setForeground( table.getForeground( ));
			if( isSelected ) {
				setBackground( table.getSelectionBackground( )); 
				setForeground( table.getSelectionForeground( ));
			}
			// Map the view column to the model column, since columns can be moved or hidden
			TableColumnExt col = detailType_.getColumnExt( column );
			if( col != null ) column = col.getModelIndex( );
			// The value is the row object from DetailModel.getValueAt, cast here to read its
			// fields.
			ChartDataType cd = (ChartDataType) name;
			File file = new File( cd.getFileInfo( ).getFullName( ));
			switch( column ) {
			case 0:
				setHorizontalAlignment(LEFT);
				try {
					// A NullPointerException from the icon lookup leaves the cell with no icon
					// instead of failing the paint.
					setIcon( CollectionFile.get( ).getIcon(file)  );
				} catch( NullPointerException e ) {
					setIcon( null );
				}
				setText( cd.getExt( ) );
				break;
			case 1:
				setHorizontalAlignment(LEFT);
				setIcon( null );
				setText( cd.getType( ) );
				break;
			case 2:
				setHorizontalAlignment(RIGHT);
				setIcon( null );
				// Sizes use the default locale's grouping, e.g. 1234567 shows as "1,234,567 " in
				// an English locale, with a trailing space.
				setText( new StringBuilder( ).append( nf_.format( cd.getDataSize( ) ) ).append( " ").toString() );
				break;
			case 3:
				setHorizontalAlignment(RIGHT);
				setIcon( null );
				setText( nf_.format( cd.getFileCount( ) ) );
				break;
			// Any other model index leaves the text and icon from the previous cell drawn by this
			// shared renderer.
			default:
				break;
			}
			return this;
		}
	}
	
	/**
	 * The overlay is drawn after the table itself so that it appears on top of the cells.
	 */
	public void paint( Graphics g ) {
		super.paint( g ) ;
		GuiUtil.paintOverlay(this, g);
	}		

	/**
	 * Orders the Name column by extension, ignoring case.
	 */
	static final Comparator<ChartDataType> extComparator = new Comparator<ChartDataType>( ) {
		public int compare( ChartDataType cd1, ChartDataType cd2 ) {
			return( cd1.getExt().compareToIgnoreCase( cd2.getExt( ) ) );
		}
	};
	
	/**
	 * Ascending by file count.
	 */
	static final Comparator<ChartData> filesComparator = new Comparator<ChartData>( ) {
		public int compare( ChartData cd1, ChartData cd2 ) {
			return( cd1.getFileCount( ) - cd2.getFileCount( ) );
		}
	};
	
	/**
	 * Ascending by data size, using Double.compare.
	 */
	static final Comparator<ChartData> sizeComparator = new Comparator<ChartData>( ) {
		public int compare( ChartData cd1, ChartData cd2 ) {
			return( Double.compare( cd1.getDataSize( ), cd2.getDataSize( ) ) );
		}
	};

	/**
	 * Orders the Type column by type text, ignoring case.
	 */
	static final Comparator<ChartDataType> typeComparator = new Comparator<ChartDataType>( ) {
		public int compare( ChartDataType cd1, ChartDataType cd2 ) {
			return( cd1.getType().compareToIgnoreCase( cd2.getType( ) ) );
		}
	};
	
}
