package com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel;

import com.norvidor.client.arch.common.AccountType;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.AllocationRequest;
import com.norvidor.client.arch.common.order.ToAllocateOrder;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.BDWrapper;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.ToAllocateTable;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.ToAllocateUtil;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Model del arbol de separacion de ordenes
 */
public class ToAllocateTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory.getLog(ToAllocateTableModel.class);

	/**
	 * flag para seber si es alta o baja
	 */
	private final boolean isAllocation;
	
	/**
	 * producto
	 */
	private static ProductsService productsService;

	/**
	 * allocations y unallocations
	 */
	private final List<MainOperation> mainOperations = new ArrayList<MainOperation>();

	/**
	 * lista plana
	 */
	private final LinkedList<ToAllocateTableRow> flatRows = new LinkedList<ToAllocateTableRow>();

	/**
	 * arbol
	 */
	private ToAllocateTable toAllocateTable;

	/**
	 * nombre de columnas
	 */
	private String[] colNames = getColNames();

	/**
	 * Itera las filas en el arbol
	 */
	private class RowIterator implements Iterator<ToAllocateTableRow> {
		Iterator<MainOperation> moIterator;

		MainOperation currentMo;

		Iterator<Item> itemIterator;

		ToAllocateTableRow currentChild = null;

		/**
		 * main constructor
		 */
		public RowIterator() {
			// Yields rows in the same order as flatRows: each main operation, then, only if it has
			// a total, its items followed by the total row. Calling next() past the end lets
			// moIterator throw.
			moIterator = mainOperations.iterator();
		}

		/**
		 * 
		 * @see Iterator#hasNext()
		 */
		public boolean hasNext() {
			// Stays true after the last main operation while its items and total are still to be
			// visited. Once its total has been returned, only a further main operation can follow.
			return moIterator.hasNext()
					|| (currentMo != null && currentMo.getTotal() != null && !(currentChild instanceof Total));
		}

		/**
		 * @see Iterator#next()
		 */
		public ToAllocateTableRow next() {
			if (currentMo == null) {
				// first we go for a mainOp
				currentMo = moIterator.next();
				currentChild = currentMo;
			} else if (currentChild == currentMo) {
				// second, first item if the mainOp has a total, else next mainOp
				if (currentMo.getTotal() != null) {
					itemIterator = currentMo.getItems();
					currentChild = itemIterator.next();
				} else {
					currentMo = moIterator.next();
					currentChild = currentMo;
				}
			} else {
				// third, we can loop over the items number
				if (itemIterator.hasNext()) {
					currentChild = itemIterator.next();

				} else if (currentChild != currentMo.getTotal()) { // if we
																	// already
																	// saw the
																	// total,
																	// we go
																	// next mo
					currentChild = currentMo.getTotal();
				} else {
					// After the total row, move on to the next main operation and drop the item
					// iterator so it is not read again.
					currentMo = moIterator.next();
					currentChild = currentMo;
					itemIterator = null;
				}
			}
			return currentChild;
		}			

	}

	/**
	 * Obtiene nombre de las collumnas
	 * @return String
	 */
	private String[] getColNames() {
		// Names follow the enum declaration order, so column i is ToAllocateTableProp.values()[i].
		// The same holds in getColumnClass, getValueAt and each row's cells array.
		return Arrays
				.asList(ToAllocateTableProp.values())
				.stream()
				.map(prop -> Lang.instance().getLocalString(
						ToAllocateTableProp.class, prop.name())).toArray(String[]::new);
	}


	public ToAllocateTable getToAllocateTable() {
		return toAllocateTable;
	}

	public void setToAllocateTable(ToAllocateTable toAllocateTable) {
		this.toAllocateTable = toAllocateTable;
	}

	/**
	 * Instancia tabla
	 * @param isAllocation
	 */
	public ToAllocateTableModel(boolean isAllocation) {
		this.isAllocation = isAllocation;
		// productsService is static, so every new model replaces it for all instances. When the
		// service is unavailable, the field keeps whatever value it had before.
		initProductsService();
	}

	/**
	 * Iterador
	 * @return Iterator
	 */
	Iterator<ToAllocateTableRow> iterator() {
		return new RowIterator();
	}

	/**
	 * Consulta para ver si tenia main operations activas
	 * @return boolean
	 */
	public boolean hasActiveRows() {
		for (MainOperation mo : mainOperations) {
			// Any unfrozen main operation counts. An empty table returns false.
			if (!mo.isFrozen())
				return true;
		}
		return false;
	}

	/**
	 * Obtiene allocations de la tabla
	 * @return List de ToAllocateOrder
	 */
	public List<ToAllocateOrder> getToAllocateOrders() {
		return mainOperations.stream().map(mo -> mo.getToAllocateOrder())
				.collect(Collectors.toList());
	}

	public static boolean timeoutDisabled() {
		// When true, no row is ever frozen; see ToAllocateTableRow.isFrozen.
		return ToAllocateUtil.instance().isGiveupAllocTimeoutDisabled();
	}

	/**
	 * Clean Table
	 */
	public void clear() {
		mainOperations.clear();
		flatRows.clear();
		fireTableDataChanged();
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class<?> getColumnClass(int columnIndex) {
		// Returns the cell wrapper classes, not the Boolean or BDWrapper values held inside them.
		ToAllocateTableProp prop = ToAllocateTableProp.values()[columnIndex];
		Class<?> result = null;
		switch (prop) {
		case TO_SET:
		case INCLUDE:
			result = BooleanCell.class;
			break;
		case QUANTITY:
		case PRICE:
			result = BDWrapperCell.class;
			break;
		default:
			result = StringCell.class;
			break;
		}

		return result;
	}

	/**
	 * Seteo valor de la tabla por columna y fila
	 * @param aValue
	 * @param rowIndex
	 * @param columnIndex
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		ToAllocateTableRow row = flatRows.get(rowIndex);
		row.setValue(ToAllocateTableProp.values()[columnIndex], aValue);
		// Notifies every row, not only rowIndex.
		fireTableRowsUpdated(0, getRowCount() - 1);
	}

	/**
	 * Agrega operacion (Agregar renglon)
	 * @param toAllocate
	 */
	private void addMainOperation(ToAllocateOrder toAllocate) {
		MainOperation mainOperation = new MainOperation(toAllocate,
				isAllocation);
		mainOperations.add(mainOperation);

		flatRows.add(mainOperation);

		// A new operation has no items or total yet, so it takes exactly one row at the end of the
		// flat list.
		fireTableRowsInserted(flatRows.size() - 1, flatRows.size() - 1);
	}

	/**
	 * Quita operacion (renglon)
	 * @param mo
	 */
	private void removeMainOperation(MainOperation mo) {
		int pos = flatRows.indexOf(mo);
		if (pos == -1)
			throw new IllegalArgumentException("Main operation " + mo
					+ " not found in flat list");

		// Each remove at pos shifts the next row of this operation into pos, so the operation, its
		// items and its total come off in that order. Example: an operation at 4 with 2 items and
		// a total frees rows 4 to 7.
		flatRows.remove(pos);
		for (int i = 1; i <= mo.getItemCount(); i++)
			flatRows.remove(pos);

		if (mo.getTotal() != null)
			flatRows.remove(pos);

		mainOperations.remove(mo);

		// The range is inclusive; the operation row itself is why no extra one is needed. With 2
		// items and a total it is pos to pos+3.
		fireTableRowsDeleted(pos, pos + mo.getItemCount() + mo.getTotalCount());
	}

	/**
	 * Busca operacion por identificador
	 * @param operationId
	 * @return MainOperation
	 */
	public MainOperation findMainOperationByOperationId(String operationId) {
		// Returns the first match on secondary trade id, or null. operationId must not be null
		// because equals is called on it.
		return mainOperations.stream()
				.filter(mo -> operationId.equals(mo.getToAllocateOrder()
						.getSecondaryTradeId())).findFirst().orElse(null);
	}

	/**
	 * Combina el nuevo estado con las operaciones existentes
	 * @param newState
	 */
	public void merge(List<ToAllocateOrder> newState) {
		// Orders already shown are matched by secondary trade id and updated in place. Unmatched
		// ones are appended at the end.
		for (ToAllocateOrder newTao : newState) {
			MainOperation existingMo = findMainOperationByOperationId(newTao
					.getSecondaryTradeId());

			if (existingMo == null) {
				addMainOperation(newTao);
			} else {
				// The size is rebuilt from the quantity alone.
				Size newSize = new Size(newTao.getSize().getQty());
				updateMainOperationSize(existingMo, newSize);

				updateMainOperationAccount(existingMo, newTao.getAccountId());

				updateMainOperationPrice(existingMo, newTao.getPrice());
			}
		}

		// remove the unknown old TAOs if any
		List<MainOperation> mainOperationsToDelete = new LinkedList<MainOperation>();
		for (MainOperation moToDelete : mainOperations) {
			if (!taoListContainsTradeId(newState, moToDelete
					.getToAllocateOrder().getTradeId())) {
				mainOperationsToDelete.add(moToDelete);
			}
		}
		for (MainOperation moToDelete : mainOperationsToDelete) {
			removeMainOperation(moToDelete);
		}
	}

	/**
	 * Find id operation for TAOs
	 * @param taos
	 * @param tradeId
	 * @return
	 */
	private boolean taoListContainsTradeId(List<ToAllocateOrder> taos,
			String tradeId) {
		for (ToAllocateOrder tao : taos) {
			if (tao.getTradeId().equals(tradeId))
				return true;
		}
		return false;
	}

	/**
	 * Busca operaciones a separar
	 * @param allocationRequests
	 * @param allocateStatus
	 */
	public void getTradesToAllocate(List<AllocationRequest> allocationRequests,
			AllocateStatus allocateStatus) {
		// Builds at most one request per main operation. It holds the operation itself when its
		// include box is ticked, plus each ticked item, and only rows that pass validateRow. Rows
		// that fail are left out and recorded in allocateStatus.
		for (MainOperation mo : mainOperations) {
			AllocationRequest ar = null;
			if (mo.getInclude().value()) {
				RowStatus status = validateRow(mo, allocateStatus);
				if (status == RowStatus.Ok) {
					ar = new AllocationRequest(mo.getToAllocateOrder());
					addAllocation(ar, mo);
				}
			}

			Iterator<Item> it = mo.getItems();
			while (it.hasNext()) {
				Item item = it.next();
				if (item.getInclude().value()
						&& validateRow(item, allocateStatus) == RowStatus.Ok) {
					// The request is created lazily, so an operation with nothing valid to send
					// adds no request.
					if (ar == null)
						ar = new AllocationRequest(mo.getToAllocateOrder());

					addAllocation(ar, item);
				}
			}

			if (ar != null) {
				allocationRequests.add(ar);
			}
		}
	}

	/**
	 * Validacion de fila
	 * @param row
	 * @param allocateStatus
	 * @return
	 */
	private RowStatus validateRow(ToAllocateTableRow row,
			AllocateStatus allocateStatus) {
		// Invalid takes precedence: a row that is both invalid and overallocated only sets
		// invalidRows. Flags are only ever set, so they accumulate over all rows.
		if (!row.isValid()) {
			allocateStatus.setInvalidRows();
			return RowStatus.Invalid;
		} else if (row.isOverallocated()) {
			allocateStatus.setOverallocated();
			return RowStatus.Overallocated;
		}

		return RowStatus.Ok;
	}

	/**
	 * Agrega separacion
	 * @param ar
	 * @param row
	 */
	private void addAllocation(AllocationRequest ar, ToAllocateTableRow row) {
		OrderRoutingConnectionManager orderRoutingConnMgr = SingletonRegistry
				.getSingleton(OrderRoutingConnectionManager.class);
		String originatingUser = orderRoutingConnMgr.getUser();

		// The row's own order is changed in place with the edited quantity, price, target account
		// and to-set flag before it joins the request.
		ToAllocateOrder order = row.getToAllocateOrder();
		order.setRequestedSize(new Size(row.getQuantity().value().getValue()));
		order.setRequestedPrice(new Price(row.getPrice().value().getValue()));
		// getAccount reads the TARGET_ACCOUNT column, not ACCOUNT.
		String acc = row.getAccount().value();
		order.setAccount(new SimpleAccount(acc, acc, null, AccountType.REGULAR,
				""));

		order.setToSet(row.isToSet().value());
		order.setOriginatingUser(originatingUser);
		
		ar.getAllocations().add(row.getToAllocateOrder());
	}

	/**
	 * Status del Allocate
	 */
	static public class AllocateStatus {
		/**
		 * Both flags start false and, once set by validateRow, stay set for the life of the
		 * instance.
		 */
		private boolean overallocated = false;

		private boolean invalidRows = false;

		/**
		 * @return Returns the overallocated.
		 */
		public boolean isOverallocated() {
			return overallocated;
		}

		private void setOverallocated() {
			overallocated = true;
		}

		/**
		 * @return Returns the invalidRows.
		 */
		public boolean isInvalidRows() {
			return invalidRows;
		}

		private void setInvalidRows() {
			invalidRows = true;
		}

	}

	/**
	 * Estado de la fila
	 */
	public enum RowStatus {
		Ok, Invalid, Overallocated;
	}

	/**
	 * Limpia items
	 */
	public void cleanItems() {
		for (MainOperation mo : mainOperations) {
			deleteChildren(mo);
		}
	}

	/**
	 * Elimina hijos
	 * @param mo
	 */
	private void deleteChildren(MainOperation mo) {
		// Takes the first item repeatedly. removeItemAt also drops the total once the last item is
		// gone, which ends the loop.
		while (mo.getItemCount() > 0) {
			Item firstItem = mo.getItem(0);
			removeItemAt(flatRows.indexOf(firstItem));
		}
	}

	/**
	 * Quita Items en una posicion
	 * @param rowIndex
	 */
	public void removeItemAt(int rowIndex) {
		// Only item rows may be removed here. Operation and total rows throw.
		ToAllocateTableRow row = flatRows.get(rowIndex);
		if (!(row instanceof Item)) {
			throw new IllegalArgumentException("Row at " + rowIndex
					+ " is not Item, but a " + row.getClass().getSimpleName());
		}
		Item item = (Item) row;
		MainOperation mo = item.getParent();

		mo.removeItem(item);
		flatRows.remove(rowIndex);

		int firstDelete = rowIndex, lastDelete = rowIndex;
		// if last item is removed, then we also remove the total row of the MO
		if (mo.getItemCount() == 0) {
			// With no items left, the total sits right after the operation. lastDelete++ widens
			// the deleted range to cover both the item and the total.
			int moIndex = flatRows.indexOf(mo);
			flatRows.remove(moIndex + 1);
			lastDelete++;

			// restore the include flag the MO had before its first item was added
			if (mo.isIncluded()) {
				log.info("MO was marked as included, restoring this");
				mo.setValue(ToAllocateTableProp.INCLUDE, Boolean.TRUE);
			} else {
				log.info("MO was NOT marked as included");
			}
		}

		fireTableRowsDeleted(firstDelete, lastDelete);
	}

	/**
	 * Genera un nuevo itemo
	 * @param clickIndex
	 * @return boolean
	 */
	public boolean addItemAfter(int clickIndex) {
		ToAllocateTableRow tableRow = flatRows.get(clickIndex);

		// no addition to closed and disabled operations
		if (tableRow.isFrozen())
			return false;

		MainOperation mo = null;

		if (tableRow instanceof MainOperation) {
			mo = (MainOperation) tableRow;
		} else if (tableRow instanceof Item) {
			mo = ((Item) tableRow).getParent();
		}

		if (mo != null) {
			if (!mo.canAddItem())
				return false;

			Item item = new Item(mo);
			int clickedItemNumber = mo.indexOf(tableRow);
			mo.addItemAt(clickedItemNumber + 1, item);

			// item statuses
			boolean moUpdated = false;

			// The first item takes over inclusion. The operation's include value is saved and its
			// box cleared, so the operation is not also sent on its own by getTradesToAllocate.
			if (mo.getItemCount() == 1) {
				mo.setIncluded(mo.getInclude().value());
				mo.setValue(ToAllocateTableProp.INCLUDE, Boolean.FALSE);
				moUpdated = true;
			}

			int rowIndex = flatRows.indexOf(mo);

			// For the first item the total is not in flatRows yet, so the item and the total go
			// right below the operation. Later items go right below the clicked row.
			if (mo.getItemCount() == 1) {
				flatRows.add(rowIndex + 1, item);
				flatRows.add(rowIndex + 2, mo.getTotal());

				// The inserts are below rowIndex, so this cell event still points at the operation
				// row.
				if (moUpdated)
					fireTableCellUpdated(rowIndex,
							ToAllocateTableProp.INCLUDE.ordinal());

				fireTableRowsInserted(rowIndex + 1, rowIndex + 2);
			} else {
				int insertAt = clickIndex + 1;
				flatRows.add(insertAt, item);
				fireTableRowsInserted(insertAt, insertAt);
			}

		} else {
			log.warn("Cannot add detailed operation on entry type : "
					+ tableRow.getClass().getSimpleName());
		}

		return true;
	}

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return flatRows.size();
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return ToAllocateTableProp.values().length;
	}

	/**
	 * Obtiene valor de la fila
	 * @param rowIndex
	 * @param columnIndex
	 * @return Object (Valor de la fila)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		ToAllocateTableRow row = flatRows.get(rowIndex);
		return row.getCellAt(ToAllocateTableProp.values()[columnIndex]);
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int column) {
		return colNames[column];
	}

	/**
	 * 
	 * @param rowIndex
	 * @return
	 */
	public ToAllocateTableRow getRowAt(int rowIndex) {
		return flatRows.get(rowIndex);
	}

	/**
	 * Busca la fila asociada a un tao
	 * @param tao
	 * @return
	 */
	private ToAllocateTableRow getAssociatedRow(ToAllocateOrder tao) {
		// Matches by reference, not equals, so tao must be the very instance a row holds.
		RowIterator it = new RowIterator();
		while (it.hasNext()) {
			ToAllocateTableRow row = it.next();
			if (row.getToAllocateOrder() == tao)
				return row;
		}
		return null;
	}
	
	/**
	 * Alocacion de un tao
	 * @param tao
	 * @param allocatedSize
	 */
	public void allocateTao(ToAllocateOrder tao, BigDecimal allocatedSize) {
		log.info("allocateTao(" + tao.getTradeId() + "/" + tao.getAllocID()
				+ ")");

		ToAllocateTableRow row = getAssociatedRow(tao);

		if (row == null)
			throw new IllegalArgumentException(
					"Found no existing row associated with order " + tao);

		// The index is read before removeItemAt changes flatRows.
		int index = flatRows.indexOf(row);

		MainOperation mo = null;
		if (row instanceof Item) {
			// Allocating an item removes it; the allocated amount is then taken off its parent
			// operation.
			removeItemAt(index);
			mo = ((Item) row).getParent();
		} else {
			mo = (MainOperation) row;
		}

		mo.getToAllocateOrder().setRequestedSize(Size.ZERO); // FIXME Verificar
																// esto como
																// funciona

		Size newSize = new Size(mo.getToAllocateOrder().getSize().getQty()
				.subtract(allocatedSize));

		if (newSize.getQty().compareTo(BigDecimal.ZERO) == 0) {
			removeMainOperation(mo);
		} else {
			// The quantity is updated; account and price go back to the operation's original
			// values.
			updateMainOperationSize(mo, newSize);

			// Revisar generacion se totales
			updateMainOperationAccount(mo, mo.getOrigAccount());

			// Revisar generacion se totales
			updateMainOperationPrice(mo, mo.getOrigPrice());
		}
	}

	/**
	 * Metodos de setear datos
	 * @param mo
	 * @param newSize
	 */
	private void updateMainOperationSize(MainOperation mo, Size newSize) {
		mo.getToAllocateOrder().setSize(newSize);

		// Updates the order, the quantity cell and the total's size cell, then notifies every row.
		// The account and price updaters below fire no event of their own.
		mo.setValue(ToAllocateTableProp.QUANTITY, new BDWrapper(newSize.getQty()));
		if (mo.getTotal() != null)
			mo.getTotal().updateSizeCell();
		
		fireTableRowsUpdated(0, getRowCount() - 1);
	}
	
	/**
	 * Metodos de setear datos
	 * @param mo
	 * @param acc
	 */
	private void updateMainOperationAccount(MainOperation mo, String acc) {
		mo.getToAllocateOrder().setAccount(
				new SimpleAccount(acc, acc, null, AccountType.REGULAR, ""));

		mo.setValue(ToAllocateTableProp.ACCOUNT, acc);
	}
	
	/**
	 * Metodos de setear datos
	 * @param mo
	 * @param price
	 */
	private void updateMainOperationPrice(MainOperation mo, Price price) {
		mo.getToAllocateOrder().setPrice(price);

		BDWrapper wrapper = new BDWrapper(price.getAmount());
		mo.setValue(ToAllocateTableProp.PRICE, wrapper);
	}

	/**
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		ToAllocateTableRow row = flatRows.get(rowIndex);
		return row.isCellEditable(ToAllocateTableProp.values()[columnIndex]);
	}

	/**
	 * Obtiene producto
	 * @param pid (Identificador)
	 * @return IProduct
	 */
	static IProduct getProduct(String pid) {
		try {
			return productsService.getProduct(pid);
		} catch (NoSuchProductException e) {
			return null;
		}
	}

	/**
	 * Obtiene el servicio de productos
	 */
	private void initProductsService() {
		ServiceManager sm = ServiceManager.getInstance();
		try {
			productsService = sm
					.getService(ProductManager.class);
		} catch (UnAvailableServiceException e) {
			log.info("Service not available : " + e.getMessage());
		}
	}

	/**
	 * Refresca el vencimiento de las operaciones
	 */
	public void refreshExpiries() {
		// Walking by position stays correct while children are deleted. getRowCount is re-read on
		// each pass, and only rows after i are removed.
		for (int i = 0; i < getRowCount(); i++) {
			ToAllocateTableRow row = flatRows.get(i);
			if (row instanceof MainOperation) {
				MainOperation mo = (MainOperation) row;
				if (!mo.alreadyExpired() && mo.reachedTimeout()) {
					log.info("expiring " + mo);
					mo.expire();
					deleteChildren(mo);

					// Include is cleared only when the row is frozen, that is, when the timeout is
					// not disabled.
					if (mo.isFrozen()) {
						log.info("unticking " + mo);
						mo.setValue(ToAllocateTableProp.INCLUDE, false);
					}
					// FIXME replace by a more granular and
					// semantic event generation
					fireTableRowsUpdated(i, i);
				}
			}
		}
	}
}
