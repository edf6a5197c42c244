/*
 * Swing table model for a product grid whose rows are held by a DataRowManager and whose cells are
 * addressed by reference column index. ColumnMovementListener keeps the model's column lists
 * aligned with the JTable's column model. updateChangeForProduct applies live changes, storing
 * each ProductTableCellChange itself in its cell and driving two TableFlasher providers. Sorting
 * runs either from header clicks through ColumnListener or through setDefaultOrder. The blink and
 * flash providers start null and must be set before any update or blink that flashes a cell.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.common.product.TableProductProperties;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.PidConfig;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers.TableFlasher;
import com.norvidor.client.util.PriceSizeFormatter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CTTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	static final Log log = LogFactory.getLog(CTTableModel.class);

	/**
	 * Every reference column, with the visible ones first in display order; its size is the
	 * model's column count, and removing a column does not shrink it.
	 */
	private List<TableProductProp> allColumns;
	private Collection<TableColumn> tableColumns;
	/**
	 * Props of the columns currently shown, in the order of the table's column model.
	 */
	private List<TableProductProp> visibleColumns;

	/**
	 * A value of -1 means no header sort is active and the row manager's default order applies.
	 */
	public int m_sortCol = -1;
	public boolean m_sortAsc = true;

	// Provider that will blink changes on rows.
	private TableFlasher fp;
	/**
	 * Flashes cells whose change carries a blink value; fp flashes cells whose change asks for a
	 * flash.
	 */
	private TableFlasher bp;
	private final TablePropsLocal tablePropsLocal = new TablePropsLocal();
	/**
	 * Created in initializeCollections, so it exists before the columns are built and before the
	 * row manager is constructed.
	 */
	TableProductProperties tpp;
	private final JTable instrumentTable;
	private TableProductProp currentSortColumn;

	int noLevels = 3;// TODO make this configurable
	private final DataRowManager dataRowManager;
	
	public DataRowManager getDataRowManager() {
		return dataRowManager;
	}
	
	/**
	 * @return proper visible column count.
	 */
	public int getVisibleColumnCount() {
		// Requires the table to use an XTableColumnModel; any other column model fails this cast.
		XTableColumnModel colModel = (XTableColumnModel) instrumentTable.getColumnModel();
		return colModel.getColumnCount(true);
	}
	
	public List<PidConfig> getOrderedPids() {
		// Walks the rows in their current display order and keeps only instrument rows, pairing
		// each pid with its expanded flag, so level rows are left out.
		return dataRowManager.getData().filter(row -> row instanceof InstrumentRow)
				.map(row -> new PidConfig(row.getPid(), ((InstrumentRow) row).isExpanded()))
				.collect(Collectors.toList());
	}
	
	@Override
	public String getColumnName(int column) {
		XTableColumnModel colModel = (XTableColumnModel) instrumentTable.getColumnModel();
		return colModel.getColumn(column, true).getHeaderValue().toString();
	}

	public TablePropsLocal getTablePropsLocal() {
		return tablePropsLocal;
	}

	/**
	 * The order matters: initializeCollections creates tpp and the column lists, buildTableColumns
	 * reads both, and the row manager is then given this model and tpp.
	 */
	public CTTableModel(JTable table) {
		this.instrumentTable = table;
		initializeCollections();
		buildTableColumns();
		// inicializamos un display vacio
		this.dataRowManager = new DataRowManager(this, tpp);

	}

	/**
	 * Mirrors column model events into visibleColumns and allColumns so that both follow the order
	 * shown on screen.
	 */
	public class ColumnMovementListener implements TableColumnModelListener {

		@Override
		public void columnAdded(TableColumnModelEvent e) {
			int idx = e.getToIndex();
			// The header value must be a CTHeader, whose prop identifies the column.
			CTHeader addedColumnName = (CTHeader) ((TableColumnModel) e.getSource()).getColumn(idx).getHeaderValue();
			visibleColumns.add(idx, addedColumnName.prop);
			// Swapping the prop now at idx with the added prop moves it into the same place in
			// allColumns; for example, C added at 0 turns [A,B,C] into [C,B,A].
			swap(allColumns, allColumns.get(idx), addedColumnName.prop);
		}

		@Override
		public void columnRemoved(TableColumnModelEvent e) {
			// Only visibleColumns shrinks, so getColumnCount stays the same.
			visibleColumns.remove(e.getFromIndex());
		}

		@Override
		public void columnMarginChanged(ChangeEvent e) {

		}

		@Override
		public void columnMoved(TableColumnModelEvent e) {
			int fromIdx = e.getFromIndex();
			int toIdx = e.getToIndex();

			// Dragging reports one step at a time, so a move from 0 to 1 swaps the two neighbours:
			// [A,B,C] becomes [B,A,C] in both lists.
			if (fromIdx != toIdx && fromIdx < visibleColumns.size()) {
				TableProductProp from = visibleColumns.get(fromIdx);
				TableProductProp to = visibleColumns.get(toIdx);
				swap(visibleColumns, from, to);
				swap(allColumns, from, to);
			}
		}

		/**
		 * Finds both props by indexOf, so each must be present in the list; with duplicates, the
		 * first occurrence is swapped.
		 */
		private void swap(List<TableProductProp> list, TableProductProp from, TableProductProp to) {
			int fromIdx = list.indexOf(from);
			int toIdx = list.indexOf(to);
			TableProductProp aux = list.get(fromIdx);
			list.set(fromIdx, list.get(toIdx));
			list.set(toIdx, aux);
		}

		@Override
		public void columnSelectionChanged(ListSelectionEvent e) {

		}
	}

	private void initializeCollections() {
		this.tpp = new TableProductProperties();
		// Capacity is sized from the active props, while the contents come from the reference
		// columns.
		allColumns = new ArrayList<TableProductProp>(TableProductProp.activeValues().size());
		allColumns.addAll(tpp.getReferenceColumns());
		visibleColumns = new ArrayList<TableProductProp>(allColumns.size());
		visibleColumns.addAll(allColumns);
		reorder(visibleColumns, allColumns);
	}

	/**
	 * Builds one TableColumn per reference column, whose header pairs the prop with its short name
	 * and whose model index is the prop's reference index rather than its position in allColumns.
	 */
	private void buildTableColumns() {

		TableColumn col = null;
		CTHeader colname = null;
		TableProductProp tableProp = null;

		tableColumns = new ArrayList<TableColumn>(tpp.getReferenceColumns().size());

		for (int i = 0; i < tpp.getReferenceColumns().size(); i++) {
			col = new TableColumn();
			tableProp = allColumns.get(i);
			colname = new CTHeader(tableProp, tablePropsLocal.getShortName(tableProp));
			col.setHeaderValue(colname);
			col.setModelIndex(tpp.getColumnReferenceIndexFromTableProp(tableProp));
			tableColumns.add(col);
		}
	}

	/**
	 * Moves each visible column to the front of allCols in visible order; with visible [C,A] and
	 * all [A,B,C], the result is [C,A,B].
	 */
	private void reorder(List<TableProductProp> visibleCols, List<TableProductProp> allCols) {
		for (int i = 0; i < visibleCols.size(); i++) {
			allCols.remove(visibleCols.get(i));
			allCols.add(i, visibleCols.get(i));
		}
	}

	/**
	 * A cell is editable only on a non-level row, in the PRODUCT column, while its product code is
	 * still empty, so a newly added blank row can take a code once.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		
		if (getRowAt(rowIndex) instanceof LevelRow) {
			return false;
		}

		if (TableProductProp.PRODUCT != tpp.getColumnNameFromReferenceIndex(columnIndex)) {
			return false;
		}

		Object value = getValueAt(rowIndex, columnIndex);

		// After a live update the cell holds the change object instead of a plain String, so both
		// forms are checked.
		if (value instanceof ProductTableCellChange) {
			ProductTableCellChange pcodeSelected = (ProductTableCellChange) getValueAt(rowIndex, columnIndex);
			return pcodeSelected.getValue().equals("");
		}

		String pcodeSelected = (String) getValueAt(rowIndex, columnIndex);
		return pcodeSelected.equals("");
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return allColumns.get(columnIndex).getClass();
	}

	@Override
	public int getColumnCount() {
		return allColumns.size();
	}

	public Integer updateProductOrder(IProduct p) {
		// Returns null when the product has no row; otherwise it returns whatever the row's
		// setOrder gives back.
		int index = dataRowManager.findRow(p.getId());
		if (index == -1) {
			// TODO:log record not found
			return null;
		}

		ProductDataRow row = dataRowManager.getRowAt(index);
		return row.setOrder(p.getOrder());
	}

	public void setDefaultOrder(boolean fireEvent, boolean resetDefault) {

		// Resetting clears the header sort, so the default sort is used below.
		if (resetDefault) {
			m_sortCol = -1;
			currentSortColumn = null;
		}

		if (m_sortCol >= 0) {
			sort(instrumentTable);
		} else {
			log.info("REORDERING BY DEFAULT");
			dataRowManager.defaultSort();
		}

		// Passing false lets the caller decide when listeners are told.
		if (fireEvent) {
			this.fireTableDataChanged();
		}

	}

	public ProductDataRow getRowAt(int index) {
		return dataRowManager.getRowAt(index);
	}

	public boolean deleteAllRows() {
		// The size is read before clearing because the deleted range 0..size-1 has to be reported;
		// for example, 4 rows fire a deletion of rows 0 to 3.
		int size = dataRowManager.getSize();
		if (size > 0) {
			dataRowManager.clear();
			this.fireTableRowsDeleted(0, size - 1);
			return true;
		}
		return false;
	}

	@Override
	public int getRowCount() {
		return dataRowManager.getSize();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		ProductDataRow row = dataRowManager.getRowAt(rowIndex);
		// The column index selects directly from the row's data list, which is ordered by
		// reference index.
		return row.getData().get(columnIndex);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// -1, the index JTable uses for no row or column, is ignored.
		if (rowIndex == -1 || columnIndex == -1) {
			return;
		}
		
		bareSetValueAt(aValue, rowIndex, columnIndex);
		this.fireTableCellUpdated(rowIndex, columnIndex);
	}

	/**
	 * Auxiliary method. Sets the value without firing a table update.
	 * 
	 * @param aValue
	 *            java.lang.Object
	 * @param rowIndex
	 *            int
	 * @param columnIndex
	 *            int
	 */
	private void setValueAtAndDoNotFireUpdate(Object aValue, int rowIndex, int columnIndex) {
		if (rowIndex == -1 || columnIndex == -1) {
			return;
		}
		bareSetValueAt(aValue, rowIndex, columnIndex);
	}

	/**
	 * Sets the value at rowIndex and columnIndex.
	 * 
	 * @param aValue
	 * @param rowIndex
	 * @param columnIndex
	 */
	private void bareSetValueAt(Object aValue, int rowIndex, int columnIndex) {
		ProductDataRow pRow = dataRowManager.getRowAt(rowIndex);
		pRow.getData().set(columnIndex, aValue);
	}

	/**
	 * Activates the blinking for new added rows.
	 * 
	 * @param blinks
	 */
	public void blink(List<Blink> blinks) {
		for (Blink blink : blinks) {
			int row = dataRowManager.findRow(blink.pid);
			bp.flashCell(row, blink.col);
			this.fireTableCellUpdated(row, blink.col);
		}
	}

	/**
	 * Synchronized so that concurrent update batches do not interleave their cell writes and
	 * flashes.
	 */
	public synchronized List<Blink> updateChangeForProduct(Collection<ProductTableCellChange> changesList,
			boolean fireEvent) {

		Object newValue;
		List<Blink> blinks = new LinkedList<Blink>();

		for (ProductTableCellChange change : changesList) {

			if (!change.getTableProp().isActive()) {
				log.warn("_Inactive table prop, discarding event : " + change.getTableProp());
				continue;
			}

			String pid = change.getProdId();

			// When the top info row is hidden and the product is expanded, depth column changes
			// are dropped here.
			if (!dataRowManager.isShowTop() && dataRowManager.getExpandedPids().contains(pid)) {
				// We should discard any of these events as we will be blinking
				// inside the expanded view and not in the info row..
				if (TableProductProperties.getDepthCols().contains(change.getTableProp())) {
					continue;
				}
			}

			// A row of -1 means the product is not displayed, and a column of -1 means the prop
			// has no reference index; either way the change is skipped.
			int row = dataRowManager.findRow(pid);
			int col = tpp.getColumnReferenceIndexFromTableProp(change.getTableProp());
			newValue = change.getValue();

			/* formats the open size value */
			if (change.getTableProp() == TableProductProp.OPEN_SIZE) {
				newValue = formatNumeric(change.getValue().toString());
				// The formatted open size is written back into the change, because the change
				// object itself is what the cell stores.
				change.setValue(newValue);
			}

			if (row != -1 && col != -1) {
				Object oldvalue = getValueAt(row, col);

				// When the change equals the stored value, only the blink is applied; the flash
				// provider is triggered in the other branch only.
				if (areEqualsToLastValue(change, oldvalue)) {
					setValueAtAndDoNotFireUpdate(change, row, col);
					if (change.getBlinkValue() != null) {
						bp.flashCell(row, col);
					}

					if (fireEvent) {
						fireTableCellUpdated(row, col);
					}
				} else {
					// this modifies the value internally.
					setValueAtAndDoNotFireUpdate(change, row, col);

					if (change.getBlinkValue() != null) {
						bp.flashCell(row, col);
					}

					// Will be false only for determined indexes..
					if (change.isHaveToFlash()) {
						fp.flashCell(row, col);
					}

					// this redraws the table
					if (fireEvent)
						fireTableCellUpdated(row, col);
				}
			}
		}
		return blinks;

	}

	/**
	 * Blank input is returned as is; otherwise the value is parsed and reformatted, and on any
	 * failure the error is logged and the original text is returned.
	 */
	private String formatNumeric(final String value) {
		try {
			if (value.trim().isEmpty()) {
				return value;
			}
			final BigDecimal bd = PriceSizeFormatter.instance().parse(value);
			return ProductUtils.formatBigDecimal(bd);
		} catch (Exception e) {
			log.error("", e);
		}
		return value;
	}

	private boolean areEqualsToLastValue(ProductTableCellChange change, Object lastValue) {
		return change.equals(lastValue);
	}

	public void setBlinkProvider(TableFlasher newBp) {
		bp = newBp;
	}

	public void setFlashProvider(TableFlasher newFp) {
		fp = newFp;
	}

	/**
	 * On a header click it updates the sort column and direction and then re-sorts.
	 */
	public class ColumnListener extends MouseAdapter {

		private JTable m_table;

		public ColumnListener(JTable table) {
			m_table = table;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			updateSortMode(m_table, e);
			sort(m_table);
		}
	}

	private void sort(JTable table) {
		// Sections are sorted with a comparator built from the current column and direction, and
		// the whole table is then told to repaint.
		dataRowManager.sortWithSections(new DataRowComparator(this, m_sortCol, m_sortAsc));
		table.tableChanged(new TableModelEvent(this));
	}

	private void updateSortMode(JTable table, MouseEvent e) {
		log.info("sorting table..");
		TableColumnModel colModel = table.getColumnModel();
		// getColumnIndexAtX returns -1 for a click outside every column, and then nothing changes.
		int columnModelIndex = colModel.getColumnIndexAtX(e.getX());
		if (columnModelIndex == -1)
			return;

		int modelIndex = colModel.getColumn(columnModelIndex).getModelIndex();
		if (modelIndex < 0)
			return;

		// A second click on the same column flips the direction, while a new column keeps the
		// current direction; starting from -1 and ascending, two clicks on model column 3 leave it
		// sorted descending.
		if (m_sortCol == modelIndex)
			m_sortAsc = !m_sortAsc;
		else
			m_sortCol = modelIndex;

		TableColumn col = colModel.getColumn(columnModelIndex);
		CTHeader colname = (CTHeader) col.getHeaderValue();

		log.info("Column selected for ordering : " + colname.prop.name());
		currentSortColumn = colname.prop;
	}

	public TableProductProp getCurrentSortColumn() {
		return currentSortColumn;
	}

	public void setCurrentSortColumn(TableProductProp currentSortColumn) {
		this.currentSortColumn = currentSortColumn;
	}

	/**
	 * Expects a model row index, which is looked up in the row manager.
	 */
	public String getProductCodeAt(int selectedRow) {
		return dataRowManager.getRowAt(selectedRow).getPid();
	}

	public TableProductProperties getTableProductProperties() {
		return tpp;
	}
}
