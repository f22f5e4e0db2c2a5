/*
 * Shows the files of one chart as a sortable, highlighted table whose every cell holds the row's
 * whole ChartData. A custom renderer and per-column comparators pick one field each: name, size,
 * type, three dates or path. setChartInfo rebuilds the model from a ChartInfo and restores column
 * visibility and widths from Config. A column-model listener, attached only after that restore,
 * writes later column changes back to Config. Mouse and keyboard handlers open files, show a
 * context menu, or delete, recycle or zip the selected files through the instance held by get().
 */
package appGUI;

import app.App;
import app.Config;
import app.FileInfo;

import builder.ZipBuilder;

import chart.ChartData;
import chart.ChartDataTop;
import chart.ChartInfo;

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
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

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
import org.jdesktop.swingx.table.DefaultTableColumnModelExt;
import org.jdesktop.swingx.table.TableColumnExt;

import util.AppPrintable;
import util.BackForwardKeyAdapter;
import util.CollectionFile;
import util.DeleteFiles;

/**
 * One table instance is meant to be shared through get(); getSelected, the context menu and the
 * renderer all read detailTop_, so they work only once get() has created the table.
 */
@SuppressWarnings("serial")
public class DetailTop extends JXTable implements AppPrintable {
	/**
	 * Single renderer returned for every cell by getCellRenderer.
	 */
	private DetailTableCellRenderer tableRenderer_;
	private static DetailTop detailTop_ = null;
	/**
	 * Source of all rows; null gives an empty model and null cell values.
	 */
	private ChartInfo ci_ = null;
	/**
	 * View column currently shaded; starts at 1, the Size column in the default order.
	 */
	private int sortColumn_ = 1;
	/**
	 * Kept so the shading can be removed before a new column is shaded.
	 */
	private ShadingColorHighlighter colHighlighter_;
	private DetailModel model_;
	/**
	 * Re-read before each load and save because the settings dialogs install a new Config object.
	 */
	private Config cfg_ = App.get().getConfig();
	/**
	 * Null until the first setChartInfo; held so it can be detached before the next model swap.
	 */
	private DetailTableColumnModelListener tableColumnModelListener_ = null;

	/**
	 * Lazily creates the shared instance, which the handlers below depend on.
	 */
	public final static DetailTop get() {
		if (detailTop_ == null) {
			detailTop_ = new DetailTop();
		}
		return detailTop_;
	}

	public DetailTop() {
		tableRenderer_ = new DetailTableCellRenderer();

		setGridColor(Color.lightGray);

		TableMouseListener tableListener = new TableMouseListener();
		addMouseListener(tableListener);
		getSelectionModel().addListSelectionListener(new RowListener());
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setHorizontalScrollEnabled(true);
		setRowSelectionAllowed(true);
		setEditable(false);

		setColumnControlVisible(true);
		// highlight cells of column 1 matching the pattern
		PatternPredicate patternPredicate = new PatternPredicate("ˆM", 1);
		addHighlighter(HighlighterFactory.createSimpleStriping());
		// Draws matching cells in magenta, both normally and when selected.
		addHighlighter(new ColorHighlighter(patternPredicate, null,
				Color.MAGENTA, null, Color.MAGENTA));
		// Shades the sort column; setSortColumnShading replaces it when a header is clicked.
		colHighlighter_ = new ShadingColorHighlighter(
				new HighlightPredicate.ColumnHighlightPredicate(new int[] { sortColumn_ }));
		addHighlighter(colHighlighter_);
		addHighlighter(new ColorHighlighter(HighlightPredicate.ROLLOVER_ROW, null, Color.blue));
		setRolloverEnabled(true);

		TableHeaderMouseListener headerListener = new TableHeaderMouseListener();
		this.getTableHeader().addMouseListener(headerListener);

		ActionListener deleteKeyListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// Plain Delete passes fRecycle true, sending the files to the recycle bin.
				deleteSelected(actionEvent, true);
			}
		};

		ActionListener shiftDeleteKeyListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// Shift+Delete passes fRecycle false, deleting without recycling.
				deleteSelected(actionEvent, false);
			}
		};

		this.addKeyListener(new BackForwardKeyAdapter());

		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		this.registerKeyboardAction(deleteKeyListener, stroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		// The trailing true binds the key release rather than the press.
		stroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,
				InputEvent.SHIFT_MASK, true);
		this.registerKeyboardAction(shiftDeleteKeyListener, stroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);

	}

	class TableHeaderMouseListener extends MouseInputAdapter {
		public void mouseClicked(MouseEvent e) {
			int column = getTableHeader().columnAtPoint(e.getPoint());
			// A click outside any header column gives -1, which setSortColumnShading ignores.
			setSortColumnShading(column);
		}
	}

	private void setSortColumnShading(int column) {
		if (column != -1) {
			// Removing the old highlighter first keeps exactly one column shaded.
			this.removeHighlighter(colHighlighter_);
			sortColumn_ = column;
			colHighlighter_ = new ShadingColorHighlighter(
					new HighlightPredicate.ColumnHighlightPredicate(new int[] { column }));
			this.addHighlighter(colHighlighter_);
		}
	}

	public void printComponent() {
		try {
			this.print();
		} catch (PrinterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the model and restores column layout; the old column listener is removed first so
	 * the columns rebuilt by setModel are not saved over the stored settings.
	 */
	public synchronized void setChartInfo(ChartInfo ci, int sortColumn) {
		if (this.tableColumnModelListener_ != null) {
			this.columnModel.removeColumnModelListener(this.tableColumnModelListener_);
		}
		ci_ = ci;

		model_ = new DetailModel();
		setModel(model_);
		setSortColumnShading(sortColumn);

		cfg_ = App.get().getConfig(); // the settings in use now (the settings dialogs install a new Config)
		// Walks from last to first because hiding a column removes it from the visible column
		// model, which would shift the view indices of later columns; going backwards leaves lower
		// indices unchanged.
		for (int i = model_.colIdentifiers.length - 1; i > -1; i--) {
			this.getColumnModel().getColumn(i).setPreferredWidth(model_.colWidths[i]);
			this.getColumnExt(i).setComparator(model_.colComparators[i]);
			this.getColumnExt(i).setIdentifier(model_.colIdentifiers[i]);
			// Reads UI/Top/Table/Columns/<id>/Visible, defaulting to shown.
			boolean fVisible = cfg_.getNodeBooleanContent(true, "UI", "Top", "Table", "Columns", model_.colIdentifiers[i], "Visible");
			this.getColumnExt(i).setVisible(fVisible);
			if ( fVisible ) {
				// Stored width overrides colWidths only for visible columns; a missing entry gives
				// 100.
				int w = cfg_.getNodeIntContent(100, "UI", "Top", "Table", "Columns", model_.colIdentifiers[i], "Width" );
				this.getColumnModel().getColumn(i).setPreferredWidth( w);
			}
		}
		// Attached only after the restore loop, so setting widths and visibility above does not
		// write them back.
		tableColumnModelListener_ = new DetailTableColumnModelListener();
		this.columnModel.addColumnModelListener( tableColumnModelListener_ );

		// AutoPack sizes columns to their content, replacing the widths just restored.
		if (App.get().getConfig().getNodeBooleanContent(false, "Options", "General", "AutoPack")) {
			packAll();
		}

		repaint();
	}

	/**
	 * Every add, remove, move or resize, including each step of a drag, rewrites the whole column
	 * state to Config.
	 */
	private class DetailTableColumnModelListener implements TableColumnModelListener {
		public void columnAdded(TableColumnModelEvent e) {
			SaveColumnState( (DefaultTableColumnModelExt) e.getSource());
		}
		public void columnMarginChanged(ChangeEvent e) {
			SaveColumnState( (DefaultTableColumnModelExt) e.getSource());
		}
		public void columnMoved(TableColumnModelEvent e) {
			SaveColumnState( (DefaultTableColumnModelExt) e.getSource());
		}
		public void columnRemoved(TableColumnModelEvent e) {
			SaveColumnState( (DefaultTableColumnModelExt) e.getSource());
		}
		public void columnSelectionChanged(ListSelectionEvent e) {
		}

		// a column missing from the model counts as hidden
		private void SaveColumnState(DefaultTableColumnModelExt dtm) {
			cfg_ = App.get().getConfig(); // the settings in use now (the settings dialogs install a new Config)
			for (int i = 0; i < model_.colIdentifiers.length; i++) {
				boolean fVisible = false;
				int n = -1;
				try {
					// getColumnIndex throws IllegalArgumentException for an identifier not in the
					// visible columns, so a hidden column skips the width write and keeps its last
					// stored width.
					n = dtm.getColumnIndex(model_.colIdentifiers[i]);
					int w = dtm.getColumnExt(n).getPreferredWidth();
					cfg_.setNodeIntContent( w, "UI", "Top", "Table", "Columns", model_.colIdentifiers[i], "Width" );
					fVisible = true;
				} catch (IllegalArgumentException e) {}
				cfg_.setNodeBooleanContent( fVisible, "UI", "Top", "Table", "Columns", model_.colIdentifiers[i], "Visible");
			}
		}
	}

	private class RowListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent event) {
			// Ignores intermediate events while a selection is still being dragged.
			if (event.getValueIsAdjusting()) {
				return;
			}
		}
	}

	/**
	 * Overrides the type-based renderers so every cell goes through DetailTableCellRenderer.
	 */
	public TableCellRenderer getCellRenderer(int row, int column) {
		return this.tableRenderer_;
	}

	class TableMouseListener extends MouseInputAdapter {
		public void mouseClicked(MouseEvent e) {
			// A double-click asks the Windows shell (rundll32 with url.dll's FileProtocolHandler)
			// to open the first selected row's file with its associated program.
			if (e.getClickCount() == 2) {
				JTable jTbl = (JTable) e.getComponent();
				int row = jTbl.getSelectedRow();
				ChartDataTop cdt = ((ChartDataTop) jTbl.getValueAt(row, 0));
				try {
					Runtime.getRuntime().exec(new String[] {
							"rundll32", "url.dll,FileProtocolHandler",
							cdt.getFileInfo().getFullName() });
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (SwingUtilities.isRightMouseButton(e)) {
				Point p = e.getPoint();
				int row = rowAtPoint(p);
				int col = columnAtPoint(p);

				if (col == -1 || row == -1) {
					return;
				}
				// A right-click on a row that is already selected keeps the multi-row selection;
				// otherwise only the clicked row becomes selected before the menu opens.
				boolean fIsSelected = false;
				for (int selectedRow : getSelectedRows()) {
					if (selectedRow == row) {
						fIsSelected = true;
					}
				}
				if (!fIsSelected) {
					clearSelection();
					setRowSelectionInterval(row, row);
				}
				new ContextMenu(detailTop_, e.getX(), e.getY(), getSelected());
			}
		}
	}

	/**
	 * Collects the FileInfo of each selected row in view order; column 0 is used only because
	 * every column holds the same ChartData.
	 */
	private ArrayList<Object> getSelected() {
		ArrayList<Object> list = new ArrayList<Object>();
		for (int row : detailTop_.getSelectedRows()) {
			ChartData cd = ((ChartData) detailTop_.getValueAt(row, 0));
			FileInfo fi = cd.getFileInfo();
			list.add(fi);
		}
		return list;
	}

	public void zipSelected(ActionEvent e, boolean fDel) {
		// Zips the selected files in the context of the node selected in the tree; fDel is passed
		// to ZipBuilder unchanged.
		DefaultMutableTreeNode node = Tree.get().getSelectedTreeInfo()
				.getNode();
		ZipBuilder zb = new ZipBuilder();
		zb.zipFiles(node, getSelected(), fDel);
	}

	public void deleteSelected(ActionEvent e, boolean fRecycle) {
		DefaultMutableTreeNode node = Tree.get().getSelectedTreeInfo()
				.getNode();

		DeleteFiles.get().Delete(node, getSelected(), true, fRecycle);
	}

	/**
	 * Cells are not stored: getValueAt returns the row's ChartData for every column, and the
	 * renderer and comparators pick the field.
	 */
	public class DetailModel extends DefaultTableModel {

		public String[] colIdentifiers = { "Name", "Size", "Type",
				"Modified", "Created", "Accessed", "Path" };
		public int colWidths[] = {200, 90, 100, 100, 100, 100, 200};
		/**
		 * Indexed by model column, so the order must match colIdentifiers.
		 */
		public Comparator[] colComparators = { nameComparator, sizeComparator,
				typeComparator, modifyComparator, createComparator, accessComparator, pathComparator };

		public DetailModel() {
			// create the model
			setColumnCount(4);
			setRowCount(ci_ == null ? 0 : ci_.getChartData().size());

			String[] colNames = {"Name", "Size", "Type", "Modified", "Created", "Accessed", "Path"};
			Vector<String> vCol = new Vector<String>(Arrays.asList(colNames));
			// setColumnIdentifiers makes the column count the length of colNames, seven.
			setColumnIdentifiers(vCol);
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			if (ci_ == null) {
				return null;
			}
			return ci_.getChartData().get(rowIndex);
		}
	}

	public class DetailTableCellRenderer extends DefaultTableCellRenderer {
		/**
		 * Locale number format used for the size column, e.g. 1234567 shows as "1,234,567 " in an
		 * English locale.
		 */
		private NumberFormat nf_ = NumberFormat.getInstance();

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			setOpaque(true); // MUST do this for background to show up.
			// The component is reused for every cell, so colours, alignment and icon are reset on
			// each call.
			setBackground(table.getBackground());
			setForeground(table.getForeground());
			if (isSelected) {
				setBackground(table.getSelectionBackground());
				setForeground(table.getSelectionForeground());
			}

			// map the view column to its model column
			TableColumnExt col = detailTop_.getColumnExt(column);
			if (col != null) {
				column = col.getModelIndex();
			}

			ChartData cd = ((ChartData) value);
			// Icon and type are looked up from the file's full name.
			File file = new File(cd.getFileInfo().getFullName());
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
			switch (column) {
			case 0:
				setHorizontalAlignment(SwingConstants.LEFT);
				try {
					setIcon(CollectionFile.get().getIcon(file));
				} catch (NullPointerException e) {
					setIcon(null);
				}
				setText(cd.getName());
				break;
			case 1:
				setHorizontalAlignment(SwingConstants.RIGHT);
				setIcon(null);
				// The trailing space keeps right-aligned sizes off the cell border.
				setText(nf_.format(cd.getDataSize()) + " ");
				break;
			case 2:
				setHorizontalAlignment(SwingConstants.LEFT);
				setIcon(null);
				setText(CollectionFile.get().getType(file));
				break;
			case 3:
				setHorizontalAlignment(SwingConstants.LEFT);
				setIcon(null);
				setText(df.format(new Date(cd.getFileInfo().getLastModifyDate())));
				break;
			case 4:
				setHorizontalAlignment(SwingConstants.LEFT);
				setIcon(null);
				setText(df.format(new Date(cd.getFileInfo().getCreateDate())));
				break;
			case 5:
				setHorizontalAlignment(SwingConstants.LEFT);
				setIcon(null);
				setText(df.format(new Date(cd.getFileInfo().getLastAccessDate())));
				break;
			case 6:
				setHorizontalAlignment(SwingConstants.LEFT);
				setIcon(null);
				setText(cd.getFileInfo().getPath());
				break;
			}

			return this;
		}
	}

	/**
	 * GuiUtil.paintOverlay draws after the table itself is painted, so its output lies on top.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		GuiUtil.paintOverlay( this, g );
	}

	/**
	 * Comparators take whole ChartData values because that is what every cell holds.
	 */
	final static Comparator<ChartData> nameComparator = new Comparator<ChartData>() {
		public int compare(final ChartData cd1, final ChartData cd2) {
			return cd1.getName().compareToIgnoreCase(cd2.getName());
		}
	};

	final static Comparator<ChartData> pathComparator = new Comparator<ChartData>() {
		public int compare(final ChartData cd1, final ChartData cd2) {
			return cd1.getFileInfo().getPath().compareToIgnoreCase(cd2.getFileInfo().getPath());
		}
	};

	final static Comparator<ChartData> modifyComparator = new Comparator<ChartData>() {
		public int compare(final ChartData cd1, final ChartData cd2) {
			long d1 = cd1.getFileInfo().getLastModifyDate();
			long d2 = cd2.getFileInfo().getLastModifyDate();
			// Compares explicitly instead of subtracting: casting d1 - d2 to int would be wrong
			// for large gaps, e.g. 0 and 4294967296 would give 0.
			return (d1 < d2 ? -1 : (d1 > d2 ? 1 : 0));
		}
	};

	final static Comparator<ChartData> createComparator = new Comparator<ChartData>() {
		public int compare(final ChartData cd1, final ChartData cd2) {
			long d1 = cd1.getFileInfo().getCreateDate();
			long d2 = cd2.getFileInfo().getCreateDate();
			return (d1 < d2 ? -1 : (d1 > d2 ? 1 : 0));
		}
	};

	final static Comparator<ChartData> accessComparator = new Comparator<ChartData>() {
		public int compare(final ChartData cd1, final ChartData cd2) {
			long d1 = cd1.getFileInfo().getLastAccessDate();
			long d2 = cd2.getFileInfo().getLastAccessDate();
			return (d1 < d2 ? -1 : (d1 > d2 ? 1 : 0));
		}
	};

	final static Comparator<ChartData> sizeComparator = new Comparator<ChartData>() {
		public int compare(final ChartData cd1, final ChartData cd2) {
			long s1 = cd1.getDataSize();
			long s2 = cd2.getDataSize();
			return (s1 < s2 ? -1 : (s1 > s2 ? 1 : 0));
		}
	};

	final static Comparator<ChartData> typeComparator = new Comparator<ChartData>() {
		public int compare(final ChartData cd1, final ChartData cd2) {
			String s1;
			String s2;
			// If either lookup throws, both sides become "unknown" and the pair compares as equal.
			try {
				File file = new File(cd1.getFileInfo().getFullName());
				s1 = CollectionFile.get().getType(file);
				file = new File(cd2.getFileInfo().getFullName());
				s2 = CollectionFile.get().getType(file);
			} catch (Exception e) {
				s1 = "unknown";
				s2 = "unknown";
			}
			return (s1.compareToIgnoreCase(s2));
		}
	};
}
