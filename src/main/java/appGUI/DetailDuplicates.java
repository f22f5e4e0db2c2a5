/*
 * Shows the duplicate-file tree of the tree entry selected in Tree as a single, lazily built tree
 * table, and lets the user open, delete, zip or pick files from it through keys, mouse and a
 * context menu. resetModel builds a DetailModel rooted at that entry's duplicate node, then
 * applies column visibility and widths from the Config. A column-model listener writes every later
 * column change back to the same Config keys. Delete and Shift+Delete hand the selected leaf files
 * to DeleteFiles, and a DeleteFiles listener then removes rows whose files no longer exist on
 * disk.
 */
package appGUI;

import app.App;
import app.Config;
import app.DuplicateFileTreeNode;
import app.FileInfo;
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

@SuppressWarnings("serial")
public class DetailDuplicates extends JXTreeTable implements AppPrintable {
	/**
	 * The single instance, created on the first call to get and also used by the inner listeners
	 * to reach the table.
	 */
	private static DetailDuplicates detailDups_ = null;
	private DetailModel model_;
	/**
	 * Re-read from App in resetModel and SaveColumnState, so reads and writes go to whichever
	 * Config is current at that moment.
	 */
	private Config cfg_ = App.get().getConfig();
	private DetailTableColumnModelListener tableColumnModelListener_ = null;
	
	/**
	 * Synchronized so that concurrent first calls cannot build two tables. The constructor is
	 * private, so this is the only way to get an instance.
	 */
	public static final synchronized DetailDuplicates get() {
		if( detailDups_ == null ) {
			detailDups_ = new DetailDuplicates();		
		}
	
		return detailDups_;
	}
	
	@Override
	public void printComponent() {
		// Uses JTable's standard print, and a printer failure is only logged.
		try {
			print();
		}
		catch( PrinterException e ) {	
			e.printStackTrace();
		}
	}
		
	private DetailDuplicates() {
		setTreeCellRenderer(new DetailTreeCellRenderer());
		TableCellRenderer renderer = new DetailTableCellRenderer();
		setDefaultRenderer(Object.class, renderer);
		MouseListener myListener = new MouseListener();
		addMouseListener(myListener);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setHorizontalScrollEnabled(true);
		setRowSelectionAllowed(true);
		setEditable(false);
		setColumnControlVisible(true);
		
		 // Rows whose column 1 text matches this pattern are painted magenta by the highlighter
		 // added below.
		 PatternPredicate patternPredicate = new PatternPredicate("\u02c6M", 1); //$NON-NLS-1$
		 addHighlighter(HighlighterFactory.createSimpleStriping());
	     addHighlighter(new ColorHighlighter(patternPredicate, null, Color.MAGENTA, null, Color.MAGENTA));
	     
	     addHighlighter(new ColorHighlighter(HighlightPredicate.ROLLOVER_ROW, null, Color.blue));
	     setRolloverEnabled(true);
		 
		// The renderers and highlighters are in place before the first model and its columns are
		// installed.
		resetModel();
		
		ActionListener deleteKeyListener = new ActionListener() 
		{
            public void actionPerformed(ActionEvent actionEvent) {
            	deleteSelected(actionEvent, true);
            }
		};
		
		ActionListener shiftDeleteKeyListener = new ActionListener() 
		{
            public void actionPerformed(ActionEvent actionEvent) {
            	deleteSelected(actionEvent, false);
            }
		};
		
		this.addKeyListener(new BackForwardKeyAdapter());
		// Plain Delete fires on key press and passes fRecycle true. Shift+Delete, registered below
		// with onKeyRelease true, fires on release and passes false.
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		registerKeyboardAction(deleteKeyListener 
				, stroke 
				, WHEN_IN_FOCUSED_WINDOW);
		stroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK, true);
		registerKeyboardAction(shiftDeleteKeyListener 
				, stroke 
				, WHEN_IN_FOCUSED_WINDOW);	
		
		DeleteFiles.get().addEventListener(new DeleteFiles.DeleteEventListener()
		{
			public void eventOccurred(DeleteFiles.DeleteEvent evt) {		

				TreeInfo ti = Tree.get().getSelectedTreeInfo();
				// The listener does nothing unless the table is on screen and the selected tree
				// entry has a duplicate root.
				if( !detailDups_.isShowing() ||
					ti.getDuplicateFileTreeNode() == null ) {
					return;
				}
				
				// Leaf nodes whose files are gone are collected first and removed afterwards.
				// Removing them inside the row loop would shift the rows that getSelectedRows
				// returned.
				ArrayList<DuplicateFileTreeNode> list = new ArrayList<DuplicateFileTreeNode>();
				for( int row : detailDups_.getSelectedRows() ) {
					DuplicateFileTreeNode node = (DuplicateFileTreeNode)detailDups_.getValueAt(row, 0);
	
					// Only leaves are checked, and a row is dropped only once its path no longer
					// exists, so files that failed to delete stay listed.
					if( node.isLeaf() && !new File(((FileInfo)node.getUserObject()).getFullName()).exists() ) {
						list.add(node);
					}
				}
				
				for( DuplicateFileTreeNode node: list ) {
					model_.removeNodeFromParent(node);
				}				
		}});
		
	}
	
	/**
	 * Rebuilds the model and columns from the current selection and Config.
	 */
	synchronized public void resetModel() {
		// The old listener is detached first so that the sizing and hiding below do not trigger
		// SaveColumnState and overwrite the stored settings halfway through.
		if( tableColumnModelListener_ != null ) {
			columnModel.removeColumnModelListener(tableColumnModelListener_);
		}
        model_ = new DetailModel();        
        setTreeTableModel(model_);
		
		cfg_ = App.get().getConfig(); // the settings in use now (the settings dialogs install a new Config)
		// Runs from the last column down because setVisible(false) takes a column out of the
		// visible column model. Only higher view indices shift, and those were already handled, so
		// getColumn(i) still finds column i. The preferred width from colWidths is set first, and
		// a stored Width (default 100) replaces it only for visible columns.
		for( int i = model_.colIdentifiers.length - 1; i > -1; i-- ) {
			getColumnModel().getColumn(i).setPreferredWidth(model_.colWidths[i]);
			getColumnExt(i).setIdentifier(model_.colIdentifiers[i]);

			boolean fVisible = cfg_.getNodeBooleanContent(true, "UI", "Duplicates", "Table", "Columns",
					model_.colIdentifiers[i], "Visible");
			getColumnExt(i).setVisible(fVisible);
			
			if( fVisible ) {
		        int w = cfg_.getNodeIntContent(100, "UI", "Duplicates", "Table", "Columns",
		        		model_.colIdentifiers[i], "Width");
			
		        getColumnModel().getColumn(i).setPreferredWidth(w);			
			}
		}
			
		tableColumnModelListener_ = new DetailTableColumnModelListener();
		columnModel.addColumnModelListener(tableColumnModelListener_);
		
		// When AutoPack is on, packAll sizes the columns to their content.
		if( App.get().getConfig().getNodeBooleanContent(false, "Options", "General", "AutoPack") ) {
			packAll();
		}
	}	
	
	private class DetailTableColumnModelListener implements TableColumnModelListener {

		public void columnAdded(TableColumnModelEvent e) {
			// Each column change, including a resize through a margin change, saves the state of
			// every column.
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
			// not used
		}
		
		
		/**
		 * Saves each identifier's state to UI/Duplicates/Table/Columns/<id>. getColumnIndex throws
		 * IllegalArgumentException for a hidden column. For example, if Type is hidden, fVisible
		 * stays false, Visible=false is saved and its stored Width is left unchanged.
		 */
		private void SaveColumnState(DefaultTableColumnModelExt dtm ) {

			cfg_ = App.get().getConfig(); // the settings in use now (the settings dialogs install a new Config)
			for( int i = 0; i < model_.colIdentifiers.length; i++ ) {				
				boolean fVisible = false;
				int n = -1;
				try {
					n = dtm.getColumnIndex(model_.colIdentifiers[i]);

					int w = dtm.getColumnExt(n).getPreferredWidth();
					cfg_.setNodeIntContent(w, "UI", "Duplicates", "Table", "Columns",
		        		model_.colIdentifiers[i], "Width");
					
					fVisible = true;
				} catch (IllegalArgumentException e) {
				}
				
				cfg_.setNodeBooleanContent(fVisible, "UI", "Duplicates", "Table", "Columns",
		        		model_.colIdentifiers[i], "Visible");
			}
		}		
	}

	@Override
	public void paint(Graphics g) {
		// The overlay is drawn after the table so that it appears on top.
		super.paint(g);
		GuiUtil.paintOverlay(this, g);
	}
	
	
	public class DetailModel extends DefaultTreeTableModel {

		/**
		 * This array runs in parallel with colWidths, so index i names the column sized by
		 * colWidths[i]; for example, Name starts at 300.
		 */
		String[] colIdentifiers = new String[] { "Name" //$NON-NLS-1$
				, "Size" //$NON-NLS-1$ // 1
				, "Files" //$NON-NLS-1$ // 2 folder count and file count
				, "Type" //$NON-NLS-1$ // 3
				, "Modified" //$NON-NLS-1$ // 4
				, "Created" //$NON-NLS-1$ // 5
				, "Accessed" //$NON-NLS-1$ // 6
				};
		
		int[] colWidths = new int[] { 300, 100, 60, 90, 100, 100, 100 };
		
		public DetailModel() {
			ArrayList<String> colNames = new ArrayList<String>(Arrays.asList( new String[] { "Name"//$NON-NLS-1$
			, "Size" //$NON-NLS-1$ // 1
			, "Files" //$NON-NLS-1$ // 2 folder count and file count
			, "Type" //$NON-NLS-1$ // 3
			, "Modified" //$NON-NLS-1$ // 4
			, "Created" //$NON-NLS-1$ // 5
			, "Accessed"//$NON-NLS-1$ // 6
			} ));
			
	        // The model's column names match colIdentifiers, which lets resetModel and
	        // SaveColumnState find columns by these strings.
	        setColumnIdentifiers(colNames );
	        TreeInfo ti = Tree.get().getSelectedTreeInfo();
	        // With no tree entry selected, the model has a null root and shows no rows.
	        if( ti == null ) {
	        	setRoot(null);
	        	return;
	        }
	        
			setRoot(ti.getDuplicateFileTreeNode());
		}
		
	}
	
	public class DetailTableCellRenderer extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value, 
				boolean isSelected, boolean hasFocus, 
				int row, int column) {			
			// The base call sets the text and colours. Only the alignment is changed here.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			switch( column ) {			
				// Sizes and counts are right-aligned, while the text and date columns 3 to 6 are
				// left-aligned.
				case 1: // size
				case 2: // folders
					setHorizontalAlignment(SwingConstants.RIGHT);			
					break;
					
				case 3:
				case 4:
				case 5:		
				case 6:
					setHorizontalAlignment(SwingConstants.LEFT);	
					break;
					
				default:
					break;
			}
			
			return this;
		}
	}
	
	public class DetailTreeCellRenderer extends DefaultTreeCellRenderer {

	
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selection, 
				boolean expanded, 
				boolean leaf, int row, 
				boolean hasFocus) {
			
			super.getTreeCellRendererComponent(tree, value, selection, expanded, leaf, row, hasFocus);
			
			DuplicateFileTreeNode node = (DuplicateFileTreeNode)value;
			
			FileInfo fi = (FileInfo)node.getUserObject();

			// A node without a FileInfo keeps the default rendering.
			if( fi == null ) {
				return this;
			}
			
			File file = new File(fi.getFullName());
			
			// If getting the icon throws a NullPointerException, the default icon set by super
			// stays in place.
			try {
				setIcon(CollectionFile.get().getIcon(file));
			}
			catch( NullPointerException e ) {
				
			}
			
			// A leaf is shown with its full path, so files that share a name can be told apart.
			if( leaf) {
				setText(fi.getFullName() );
			}
			
			
			return this;
		}
	}	
	
	class MouseListener extends MouseInputAdapter {
	
		public MouseListener() {
		}
	
		public void mouseClicked(MouseEvent e) {
			// On a double-click, the first selected row's file is passed to rundll32
			// url.dll,FileProtocolHandler to be opened.
			if (e.getClickCount() == 2) {
				JTable jTbl = (JTable) e.getComponent();
				int row = jTbl.getSelectedRow();
				
				DuplicateFileTreeNode dftn = (DuplicateFileTreeNode)jTbl.getValueAt(row, 0);
				FileInfo fi = (FileInfo)dftn.getUserObject();

				try {
					Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", fi.getFullName() }); //$NON-NLS-1$ //$NON-NLS-2$
				}
				catch(IOException ex) {
					ex.printStackTrace();
				}		
			}
					
			if( SwingUtilities.isRightMouseButton(e) ) {
				
				Point p = e.getPoint();
				int row = rowAtPoint(p);
				int col = columnAtPoint(p);
				
				// A click outside any cell gets no menu.
				if( col == -1 || row == -1 ) {
					return;
				}
				
				// keep the current selection if the clicked row is part of it
				boolean fSelected = false;
				for( int selectedRow : getSelectedRows() ) {
					if( selectedRow == row ) {
						fSelected = true;
						break;
					}
				}
					
				// If the clicked row is already selected, the menu acts on the whole selection.
				// Otherwise only the clicked row is selected first.
				if( fSelected ) {
					new ContextMenu(detailDups_, e.getX(), e.getY(), getSelected());
					return;
				}
				else {
					clearSelection();
					setRowSelectionInterval(row, row);
					new ContextMenu(detailDups_, e.getX(), e.getY(), getSelected());
				}
			}							
		}
	}

	/**
	 * Returns the user objects of the selected leaf rows; selected non-leaf rows are deselected.
	 */
	private ArrayList<Object> getSelected() {
		ArrayList<Object> list = new ArrayList<Object>();
		
		for( int row : detailDups_.getSelectedRows() ) {
			DuplicateFileTreeNode node = (DuplicateFileTreeNode)detailDups_.getValueAt(row, 0);

			if( node.isLeaf() ) {
				list.add(node.getUserObject());
			}
			else {
				removeRowSelectionInterval(row, row);
			}
		}
		
		return list;
	}
	
	public void zipSelected(ActionEvent e, boolean fDel) {
		// With no tree entry selected there is no parent node to pass, so nothing is zipped.
		if( Tree.get().getSelectedTreeInfo() == null ) {
			return;
		}
		DefaultMutableTreeNode node = Tree.get().getSelectedTreeInfo().getNode();
		ZipBuilder zip = new ZipBuilder();
		// fDel is passed on to ZipBuilder unchanged, along with the selected tree node and the
		// selected leaf FileInfos.
		zip.zipFiles(node, getSelected(), fDel);
	}
	
	public void deleteSelected(ActionEvent e, boolean fRecycle) {
		TreeInfo ti = Tree.get().getSelectedTreeInfo();
		if( ti == null ) {
			return;
		}
		DefaultMutableTreeNode node = ti.getNode();
		DeleteFiles ndf = DeleteFiles.get();
		// fRecycle comes from the key handler: true for Delete and false for Shift+Delete.
		ndf.Delete(node, getSelected(), true, fRecycle);
	}
	
	public Object clone() throws CloneNotSupportedException {
		// Cloning is refused, so the instance from get stays the only one.
		throw new CloneNotSupportedException();
	}
}
