/*
 * Holds the flat list of rows behind a Swing product table: section header rows per underlying,
 * instrument rows, and the depth level rows that sit directly under each instrument row. Callers
 * use group operations to insert, move, remove, open and close depth. These keep an instrument row
 * and its levels together and report the affected index range to the table model. Depth rows are
 * filled from the product's book one side at a time through a DepthIterator. Each value is written
 * into the cell whose position the TableProductProperties reference columns give for that
 * property. Sorting works section by section, so each header stays above its own instruments.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import com.norvidor.client.arch.common.BookEntry;
import com.norvidor.client.arch.common.Rate;
import com.norvidor.client.arch.common.Underlying;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.common.product.TableProductProperties;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.preferences.DecimalPlacesFactory;
import com.norvidor.client.preferences.DecimalPlacesProvider;
import com.norvidor.client.services.products.helpers.PositionInBook;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.Side;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataRowManager {
	static final Log log = LogFactory.getLog(DataRowManager.class);
	/**
	 * Row order as displayed; the indices in this list are the ones passed to the table model's
	 * insert, delete and update events.
	 */
	private ArrayList<ProductDataRow> rowData;
	/**
	 * Written into level rows once the book has fewer entries than the row has levels, so deeper
	 * rows are blanked rather than left with stale values.
	 */
	private final BookEntry emptyEntry = new BookEntry(null, "", "", null, "");
	TableProductProperties tpp;
	/**
	 * Tracks whether section rows are currently in rowData; setSections compares against it to
	 * skip needless rebuilds.
	 */
	private boolean showSections = false;
	private AbstractTableModel tableModel;
	private boolean showTop = true;

	public DataRowManager(AbstractTableModel tableModel, TableProductProperties tpp) {
		this.tableModel = tableModel;
		rowData = new ArrayList<ProductDataRow>();
		this.tpp = tpp;
	}

	/**
	 * Inserts one row before or after the group that index belongs to, so a new row never lands
	 * between an instrument and its levels. On an empty list it goes to 0 regardless of index;
	 * otherwise index must be valid.
	 */
	private int addRowNearPosition(int index, boolean up, ProductDataRow row) {
		int targetIndex = -1;
		if (rowData.isEmpty()) {
			targetIndex = 0;
		} else {
			// Normalize index
			int instIndex = getInstrumentRowIndexFor(index);
			if (instIndex == -1) {
				// Section row
				targetIndex = up ? index : index + 1;
			} else {
				// Example: rows [I0, L1, L2, I3], index 2 going down: the owner is I0 with group
				// size 3, so the row goes to 3, just before I3. Going up it goes to 0.
				targetIndex = up ? instIndex : instIndex + getInstrumentRowAt(instIndex).getGroupSize();
			}
		}
		log.debug("Adding row " + row.getPid() + " in pos " + targetIndex);
		rowData.add(targetIndex, row);

		tableModel.fireTableRowsInserted(targetIndex, targetIndex);
		return targetIndex;
	}

	public boolean isShowTop() {
		return showTop;
	}

	public void setShowTop(boolean showTop) {
		this.showTop = showTop;
	}

	public void setSections(boolean sections) {
		setSections(sections, false);
	}

	/**
	 * forced rebuilds even when the state is unchanged, e.g. to re-add headers after rows were
	 * inserted without them.
	 */
	public void setSections(boolean sections, boolean forced) {
		if (sections == showSections && !forced) {
			return;
		}
		if (sections) {
			addSectionRows();
		} else {
			removeSectionRows();
		}
		showSections = sections;
	}

	public int addBlankRowNearPosition(int index, boolean up) {
		ProductDataRow row = new InstrumentRow(createColData(), "", index);
		int targetIndex = addRowNearPosition(index, up, row);
		// The order starts as the requested index and is replaced by where the row actually went.
		row.setOrder(targetIndex);
		return targetIndex;
	}

	/**
	 * Swaps a whole group with the neighbouring instrument group in the same section and returns
	 * its new start, or -1 if index is not an instrument row or no neighbour exists before a
	 * section row or the list end.
	 */
	public int moveGroup(int index, boolean up) {
		log.debug("moveRow " + index + " " + (up ? "up." : "down."));

		InstrumentRow instRow = getInstrumentRowAt(index);
		if (instRow == null)
			return -1;
		int newPos = -1;
		if (up) {
			newPos = calculatePrevInstrumentIndex(index);
			if (newPos != -1) {
				deleteGroup(index, instRow.getGroupSize());
				insertGroup(newPos, instRow);
			}
		} else {
			newPos = calculateNextInstrumentIndex(index);
			if (newPos != -1) {
				deleteGroup(index, instRow.getGroupSize());
				// Recalculate position, as the group was deleted
				InstrumentRow pivot = getInstrumentRowAt(index);
				newPos = index + pivot.getGroupSize();
				insertGroup(newPos, instRow);
			}
		}
		return newPos;
	}

	/**
	 * Each section's instruments are sorted with c and their levels follow them again; rows before
	 * the first section row keep their place.
	 */
	public void sortWithSections(Comparator<ProductDataRow> c) {
		ArrayList<ProductDataRow> result = new ArrayList<>();
		List<List<ProductDataRow>> sections = breakIntoSections(rowData);
		for (List<ProductDataRow> section : sections) {
			sortSection(section, c);
			result.addAll(section);
		}
		// Only the tail covered by the sections is replaced. With no section rows the single
		// section is rowData itself, already sorted in place, so the whole list is swapped for its
		// sorted copy.
		rowData.subList(rowData.size() - result.size(), rowData.size()).clear();
		rowData.addAll(result);
	}

	public Stream<ProductDataRow> getData() {
		return rowData.stream();
	}

	public void setData(ArrayList<ProductDataRow> data) {
		// The manager then works on the caller's list directly, and no table event is sent.
		this.rowData = data;
	}

	/**
	 * index must point at the instrument row itself, not one of its levels; the group is removed
	 * and its pid returned.
	 */
	public String removeGroupAt(int index) {
		InstrumentRow instRow = getInstrumentRowAt(index);
		if (instRow != null) {
			deleteGroup(index, instRow.getGroupSize());
			return instRow.getPid();
		} else {
			throw new IllegalArgumentException("Row at index " + index + " is not an InstrumentRow");
		}

	}

	public void insertGroup(int position, InstrumentRow instRow) {
		insertGroup(position, instRow, false);
	}

	/**
	 * position may equal the size to append, but may not point at a level row, which would split
	 * another group. With createMissingSection a header for the product's underlying is added
	 * first if none exists anywhere in the list.
	 */
	public void insertGroup(int position, InstrumentRow instRow, boolean createMissingSection) {
		if (position < rowData.size()) {
			if (getRowAt(position) instanceof LevelRow) {
				throw new IllegalArgumentException("Row at " + position + " is a Level row");
			}
		} else if (position > rowData.size()) {
			throw new IllegalArgumentException(
					"Trying to insert at position" + position + " but data has size " + rowData.size());
		}

		int firstLineAdded = position;
		if (createMissingSection) {
			String underName = getUnderlyingName(instRow.getPid());
			if (underName != null && findSectionIndex(underName) == -1) {
				SectionRow sectionRow = createSectionRow(underName, instRow.getOrder());
				// The header takes the requested position, pushing the instrument one row down.
				rowData.add(position++, sectionRow);
			}
		}
		rowData.add(position, instRow);
		int currentPos = position;
		for (LevelRow level : instRow.getLevels()) {
			rowData.add(++currentPos, level);
		}
		// One event spans header, instrument and levels. Example: position 4 with a new header and
		// two levels fills 4 to 7.
		tableModel.fireTableRowsInserted(firstLineAdded, currentPos);
	}

	/**
	 * Uses indexOf with a probe row carrying only the pid, so the match depends on the row class's
	 * equals; a null pid gives -1.
	 */
	public int findRow(String pid) {
		ProductDataRow pRow = new InstrumentRow(null, pid, -1);
		int row = -1;
		if (pid != null) {
			row = rowData.indexOf(pRow);
		}
		return row;
	}

	/**
	 * Returns null and changes nothing for a non-instrument, blank or already expanded row.
	 * Otherwise dim level rows are placed directly below and filled from the product's book.
	 */
	public String openDepth(int mainRowIndex, int dim, boolean aggregated) {
		InstrumentRow instRow = getInstrumentRowAt(mainRowIndex);

		if (instRow == null || instRow.isEmpty() || instRow.isExpanded()) {
			return null;
		}
		IProduct prod = getProduct(instRow.getPid());
		for (int i = 1; i <= dim; i++) {
			LevelRow levelRow = createDepthRow(prod, instRow, i);
			instRow.getLevels().add(levelRow);
			// Levels go at mainRowIndex+1 onward; this relies on the row having no levels yet,
			// which the expanded check above ensures.
			rowData.add(mainRowIndex + i, levelRow);
		}
		instRow.setExpanded(true);
		tableModel.fireTableRowsInserted(mainRowIndex + 1, mainRowIndex + instRow.getLevels().size());
		refreshDepth(prod, aggregated);
		return instRow.getPid();
	}

	public Set<String> getExpandedPids() {
		return rowData.stream().filter(row -> row instanceof InstrumentRow && ((InstrumentRow) row).isExpanded())
				.map(row -> row.getPid()).collect(Collectors.toSet());
	}

	/**
	 * Accepts the instrument row or any of its level rows. Returns the instrument row index, or -1
	 * for a section row, a blank row or an empty list.
	 */
	public int closeDepth(int index) {
		int mainRowIndex = getInstrumentRowIndexFor(index);
		if (mainRowIndex == -1) {
			return -1;
		}
		InstrumentRow instrumentRow = (InstrumentRow) getRowAt(mainRowIndex);
		if (instrumentRow.isEmpty()) {
			return -1;
		}

		for (int i = 0; i < instrumentRow.getLevels().size(); i++) {
			// Each removal shifts the next level up into mainRowIndex+1, so the same index is
			// removed levels.size() times.
			rowData.remove(mainRowIndex + 1);
		}
		if (!instrumentRow.getLevels().isEmpty()) {
			tableModel.fireTableRowsDeleted(mainRowIndex + 1, mainRowIndex + instrumentRow.getLevels().size());
		}
		instrumentRow.getLevels().clear();
		instrumentRow.setExpanded(false);
		return mainRowIndex;
	}

	/**
	 * The product's row must be present; each side is written in turn into the level rows, then
	 * one update event covers the instrument row and all of its levels.
	 */
	public void refreshDepth(IProduct prod, boolean aggregated) {
		log.info("refreshDepth(" + prod + ")");

		int instRowIndex = findRow(prod.getId());
		InstrumentRow instRow = (InstrumentRow) getRowAt(instRowIndex);
		if (aggregated) {
			updateSide(instRow, new ADepthIterator(prod, Side.BUY));
			updateSide(instRow, new ADepthIterator(prod, Side.SELL));
		} else {
			updateSide(instRow, new NADepthIterator(prod, Side.BUY));
			updateSide(instRow, new NADepthIterator(prod, Side.SELL));
		}
		tableModel.fireTableRowsUpdated(instRowIndex, instRowIndex + instRow.getLevels().size());
	}

	public ProductDataRow getRowAt(int index) {
		checkValidPosition(index);
		return rowData.get(index);
	}

	public InstrumentRow getInstrumentRowAt(int index) {
		ProductDataRow row = getRowAt(index);
		return row instanceof InstrumentRow ? (InstrumentRow) row : null;
	}

	public void clear() {
		rowData.clear();
	}

	public int getSize() {
		return rowData.size();
	}

	/**
	 * Maps any row of a group to its instrument row by walking up past level rows; section rows
	 * and an empty list give -1.
	 */
	private int getInstrumentRowIndexFor(int index) {
		if (rowData.isEmpty()) {
			return -1;
		}
		checkValidPosition(index);
		if (rowData.get(index) instanceof SectionRow) {
			return -1;
		}
		while (rowData.get(index) instanceof LevelRow) {
			index--;
		}
		return index;
	}

	public int findSectionIndex(String name) {
		for (int i = 0; i < rowData.size(); i++) {
			ProductDataRow row = rowData.get(i);
			if (row instanceof SectionRow && ((SectionRow) row).getSectionId().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Rebuilds the list with a header inserted wherever the underlying changes from the previous
	 * instrument's. Existing headers are dropped first, so calling it twice does not double them.
	 */
	private void addSectionRows() {
		ArrayList<ProductDataRow> result = new ArrayList<>();
		Underlying lastUnder = null;
		for (ProductDataRow row : rowData) {
			if (row instanceof LevelRow) {
				result.add(row);
				continue;
			}
			if (row instanceof SectionRow) {
				continue;
			}
			// Blank rows get no header and do not reset lastUnder, so they stay inside the current
			// section.
			if (!row.getPid().isEmpty()) {
				IProduct prod = getProduct(row.getPid());
				Underlying currentUnder = prod.getUnderlying();
				// The comparison is only with the previous underlying, so two non-adjacent blocks
				// with the same underlying each get a header.
				if (currentUnder != null && !currentUnder.equals(lastUnder)) {
					SectionRow sectionRow = createSectionRow(currentUnder.getSymbol(), prod.getOrder());
					lastUnder = currentUnder;
					result.add(sectionRow);
				}
			}
			result.add(row);
		}
		rowData.clear();
		rowData.addAll(result);
	}
	
	private String getUnderlyingName(String pid) {
		IProduct prod = getProduct(pid);
		Underlying under = prod.getUnderlying();
		return under != null ? under.getSymbol() : null;
	}

	private void removeSectionRows() {
		ArrayList<ProductDataRow> result = new ArrayList<>();
		for (ProductDataRow row : rowData) {
			if (row instanceof SectionRow)
				continue;
			result.add(row);
		}
		rowData.clear();
		rowData.addAll(result);

	}

	/**
	 * Level cells start blank for every reference column; a column without a product property is
	 * only logged. The row shares the owner's pid and order, and depthIndex counts from 1.
	 */
	private LevelRow createDepthRow(IProduct prod, InstrumentRow mainRow, int depthIndex) {
		ArrayList<Object> colData = new ArrayList<>();
		for (TableProductProp tableProp : tpp.getReferenceColumns()) {
			ProductProperty productProp = TableProductProperties.getProductProperty(tableProp);
			if (productProp == null) {
				log.error("No product property found for table property : " + tableProp);
			}
			colData.add("");
		}
		LevelRow pRow = new LevelRow(colData, prod.getId(), mainRow.getOrder());
		pRow.setDepthIndex(depthIndex);
		return pRow;
	}

	/**
	 * Only the PRODUCTKEY column shows the underlying symbol; the row has no pid and is found by
	 * its section id instead.
	 */
	private SectionRow createSectionRow(String underName, int orderIndex) {
		ArrayList<Object> colData = new ArrayList<>();
		for (TableProductProp tableProp : tpp.getReferenceColumns()) {
			ProductProperty productProp = TableProductProperties.getProductProperty(tableProp);
			if (productProp == null) {
				log.error("No product property found for table property : " + tableProp);
			}
			try {
				if (productProp == ProductProperty.PRODUCTKEY) {
					colData.add(underName);
				} else {
					colData.add("");
				}
			} catch (Exception e) {
				log.error("", e);
			}
		}
		SectionRow pRow = new SectionRow(colData, null, orderIndex);
		pRow.setSectionId(underName);
		return pRow;
	}

	private boolean isRateQuoted(IProduct prod) {
		return ProductUtils.isRateQuoted(prod);
	}

	/**
	 * Level i gets the iterator's i-th entry; the row at i == 0 counts as the top of the book for
	 * the own-order marker.
	 */
	private void updateSide(InstrumentRow instRow, DepthIterator it) {

		boolean aggregated = it instanceof ADepthIterator;

		for (int i = 0; i < instRow.getLevels().size(); i++) {
			BookEntry entry = it.hasNext() ? it.next() : emptyEntry;
			try {
				updateRow(i == 0, aggregated, instRow.getLevels().get(i), entry, it.getSide(), isRateQuoted(it.getProduct()), it.getProduct());
			} catch (ApplicationException e) {
				log.error(e);
			}
		}
	}

	private boolean hasOwnAccount(String[] array) {
		if (array == null)
			return false;
		for (int i = 0; i < array.length; i++) {
			if (isOwnAccount(array[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An account counts as own when it is non-null, non-empty and not "*".
	 */
	private boolean isOwnAccount(String val) {
		return val != null && !val.isEmpty() && !val.equals("*");
	}

	/**
	 * Aggregated entries carry one account, non-aggregated ones an array; an own entry marks the
	 * size and price cells BestPos at the top level and NotBestPos deeper, otherwise NoOrder.
	 */
	private void updateRow(boolean topLevel, boolean aggregated, ProductDataRow target, BookEntry source, Side side, boolean rate, IProduct product)
			throws ApplicationException {
		boolean ours = aggregated ? isOwnAccount(source.account) : hasOwnAccount(source.accounts);
		PositionInBook pib = PositionInBook.NoOrder;
		if (side == Side.BUY) {
			// The order id for this side is cleared on every refresh.
			target.setBidOrderId(null);
		} else {
			target.setOfferOrderId(null);
		}
		if (ours) {
			pib = topLevel ? PositionInBook.BestPos : PositionInBook.NotBestPos;
			if (!aggregated) {
				if (side == Side.BUY) {
					// Only non-aggregated own entries record account and price on the row.
					target.setBidAccountId(source.account);
					target.setBidPrice(source.getPrice());
				} else {
					target.setOfferAccountId(source.account);
					target.setOfferPrice(source.getPrice());
				}
			}
		}
		TableProductProp prop = null;
		prop = side == Side.BUY ? TableProductProp.BIDIDENTITY : TableProductProp.OFFERIDENTITY;
		setValue(target, prop, source.getIdentity());
		prop = side == Side.BUY ? TableProductProp.BIDACCOUNT : TableProductProp.OFFERACCOUNT;
		setValue(target, prop, source.getAccount());

		prop = side == Side.BUY ? TableProductProp.BIDSIZE : TableProductProp.OFFERSIZE;
		TrendWrapper cellValue = new TrendWrapper(source.getSize(), pib);
		setValue(target, prop, cellValue);
		cellValue = new TrendWrapper(source.getPrice(), pib);
		// Rate-quoted products write the price into the rate column instead of the price column.
		setValue(target, getColName(side, rate), cellValue);

		// TNA
		//Dates
		if (((Product) product).getSpot() != null) {
			try {
				// Days come from the product when set; otherwise they are the absolute day count
				// between today at midnight (format then parse drops the time) and the last
				// trading day in dd/MM/yyyy. A parse or any other failure skips both cells
				// silently.
				long daysToMaturity = product.getDaysToMaturity() != null ? product.getDaysToMaturity().intValue() : Math.abs(TimeUnit.DAYS.convert(new SimpleDateFormat("dd/MM/yyyy").parse(new SimpleDateFormat("dd/MM/yyyy").format(new Date())).getTime() - new SimpleDateFormat("dd/MM/yyyy").parse(product.getLastTradingDay()).getTime(), TimeUnit.MILLISECONDS));
				if (daysToMaturity > 0) {
					IProduct spot = ServiceManager.getInstance().getService(ProductManager.class).getProduct(((Product) product).getSpot());
					prop = side == Side.BUY ? TableProductProp.TNA_BP : TableProductProp.TNA_OP;
					if (source.getPrice() != null) {
						// (price / spot last price - 1) * (365 / days) * 100. Example: price 105,
						// spot 100, 73 days: 0.05 * 5 * 100 = 25 before the Rate wrapping, shown
						// with a trailing "%".
						Rate tna = new Rate(source.getPrice().getAmount().divide(spot.getLastPrice().getAmount(), 10, RoundingMode.HALF_EVEN).subtract(BigDecimal.ONE).multiply(BigDecimal.valueOf(365).divide(BigDecimal.valueOf(daysToMaturity), 10, RoundingMode.HALF_EVEN)).multiply(new BigDecimal(100)), 2);
						setValue(target, prop, tna.getValue().toString() + "%");
					} else {
						setValue(target, prop, "");
					}
				}
			} catch (Exception e) {
				//bad date!
			}
		}
		
		//BP_EQV/OP_EQV
		if (ProductUtils.isRegionalCurrency(product)) {
			prop = side == Side.BUY ? TableProductProp.BP_EQV : TableProductProp.OP_EQV;
			if (source.getPrice() != null && !source.getPrice().isZero()) {
				DecimalPlacesProvider decimalPlaces = DecimalPlacesFactory.getInstance().getDecimalPlaces();
				// Inverse of the price, to the decimals configured for the column or 2 when none
				// are. Example: price 4 gives 0.25.
				setValue(target, prop, new TrendWrapper(BigDecimal.ONE.divide(source.getPrice().getAmount(), decimalPlaces.getDecimals(prop) != null ? decimalPlaces.getDecimals(prop).intValue() :  2, RoundingMode.HALF_EVEN), pib));
			} else {
				setValue(target, prop, "");
			}
			
			
		}

	}

	private TableProductProp getColName(Side side, boolean rate) {
		if (side == Side.BUY) {
			return rate ? TableProductProp.BUY_RATE : TableProductProp.BIDPRICE;
		} else {
			return rate ? TableProductProp.SELL_RATE : TableProductProp.OFFERPRICE;
		}
	}

	/**
	 * Overwrites the cell at the column's reference index, so the row's data must already hold one
	 * entry per reference column.
	 */
	private void setValue(ProductDataRow target, TableProductProp prop, Object value) {
		int index = tpp.getColumnReferenceIndexFromTableProp(prop);
		target.getData().set(index, value);
	}

	private ArrayList<Object> createColData() {
		ArrayList<Object> colData = new ArrayList<Object>(tpp.getReferenceColumns().size());
		for (TableProductProp prop : tpp.getReferenceColumns()) {
			if (prop == TableProductProp.STATUS) {
				// STATUS starts as the string "false"; every other column is blank.
				colData.add("false");
			} else {
				colData.add("");
			}

		}
		return colData;
	}

	/**
	 * A ServiceException is logged and yields null.
	 */
	private static IProduct getProduct(String pid) {
		try {
			return ProductUtils.getProductById(pid);
		} catch (ServiceException e) {
			log.error("", e);
			return null;
		}
	}

	private void deleteGroup(int startIndex, int groupSize) {
		for (int i = startIndex; i < startIndex + groupSize; i++) {
			// Removing at startIndex each time takes the following row as the list shifts.
			rowData.remove(startIndex);
		}
		tableModel.fireTableRowsDeleted(startIndex, startIndex + groupSize - 1);
	}

	private void checkValidPosition(int index) {
		if (!isValidPosition(index)) {
			throw new IllegalArgumentException("Invalid position " + index);
		}
	}

	private boolean isValidPosition(int index) {
		return index >= 0 && index < rowData.size();

	}

	private int calculatePrevInstrumentIndex(int index) {
		return calculateNearInstrumentIndex(index, true);
	}

	private int calculateNextInstrumentIndex(int index) {
		return calculateNearInstrumentIndex(index, false);
	}

	private ListWalker<ProductDataRow> walkFrom(boolean up, int index) {
		return new ListWalker<ProductDataRow>(rowData, up, index);
	}

	/**
	 * Finds the nearest instrument row above or below index, stopping at a section row.
	 */
	private int calculateNearInstrumentIndex(int index, boolean up) {
		// Level rows are skipped and -1 is returned at the list end; the returned value is the
		// found row's index.
		ListWalker<ProductDataRow> walker = walkFrom(up, index);
		while (walker.hasNext()) {
			ProductDataRow row = walker.next();
			if (row instanceof SectionRow) {
				return -1;
			}
			if (row instanceof InstrumentRow) {
				return walker.getPosition();
			}
		}
		return -1;
	}

	/**
	 * Each section starts at its header row. Rows before the first header belong to no section;
	 * with no headers at all the list itself is returned as the only section.
	 */
	private List<List<ProductDataRow>> breakIntoSections(ArrayList<ProductDataRow> data) {
		List<List<ProductDataRow>> result = new ArrayList<>();
		List<ProductDataRow> currentSection = null;
		for (ProductDataRow row : data) {
			if (row instanceof SectionRow) {
				currentSection = new ArrayList<ProductDataRow>();
				result.add(currentSection);
			}
			if (currentSection != null) {
				currentSection.add(row);
			}
		}
		if (result.isEmpty()) {
			result.add(data);
		}
		return result;
	}

	/**
	 * Sorts a copy in an array and writes it back through the iterator, so the list object stays
	 * the same.
	 */
	private void sort(List<InstrumentRow> list, Comparator<ProductDataRow> c) {
		InstrumentRow a[] = list.toArray(new InstrumentRow[list.size()]);
		Arrays.sort(a, c);
		ListIterator<InstrumentRow> i = list.listIterator();
		for (int j = 0; j < a.length; j++) {
			i.next();
			try {
				i.set(a[j]);
			} catch (ClassCastException e) {
				log.error("", e);
			}
		}
	}

	/**
	 * Removes the header, sorts only the instrument rows, rebuilds levels from each instrument's
	 * own levels list, then restores the header at the top.
	 */
	private void sortSection(List<ProductDataRow> data, Comparator<ProductDataRow> c) {
		ProductDataRow sectionRow = null;
		if (!data.isEmpty() && data.get(0) instanceof SectionRow) {
			sectionRow = data.remove(0);
		}
		List<InstrumentRow> instrumentRows = new ArrayList<InstrumentRow>();
		data.forEach(row -> {
			if (row instanceof InstrumentRow) {
				instrumentRows.add((InstrumentRow) row);
			}
		});
		data.clear();
		sort(instrumentRows, c);
		for (InstrumentRow row : instrumentRows) {
			data.add(row);
			row.getLevels().forEach(level -> data.add(level));
		}
		if (sectionRow != null) {
			data.add(0, sectionRow);
		}
	}

	/**
	 * Sorts the flat list by the rows' natural ordering, without the per-section split used by
	 * sortWithSections.
	 */
	public void defaultSort() {
		Collections.sort(rowData);
		
	}

}
