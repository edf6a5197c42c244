package com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.ToAllocateOrder;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.BDWrapper;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.ToAllocateUtil;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract class para manejar la jerarquia del arbol de ordenes de separacion
 * de operaciones.
 */
public abstract class ToAllocateTableRow {

	private static final Log log = LogFactory.getLog(ToAllocateTableRow.class);

	/**
	 * Formato de hora
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat(
			"HH:mm:ss");

	private final boolean isAllocation;

	private final ToAllocateOrder toAllocate;

	/**
	 * una celda por propiedad de la tabla
	 */
	private final Cell[] cells;

	/**
	 * 
	 * @param isAllocation
	 * @param toAllocate
	 */
	public ToAllocateTableRow(boolean isAllocation, ToAllocateOrder toAllocate) {
		// One slot per property, indexed by ordinal. All slots start null until a subclass or
		// setValue fills them.
		this.cells = new Cell[ToAllocateTableProp.values().length];
		this.isAllocation = isAllocation;
		this.toAllocate = toAllocate;
	}

	/**
	 * Obtiene celda de tabla
	 * @param prop
	 * @return Cell (Obtiene celda en funcion de la propiedad)
	 */
	public Cell getCellAt(ToAllocateTableProp prop) {
		return cells[prop.ordinal()];
	}

	/**
	 * Setea valor de la tabla
	 * @param prop
	 * @param value
	 */
	public void setValue(ToAllocateTableProp prop, Object value) {
		// Dispatches on the property's declared class. A value of the wrong type fails with
		// ClassCastException, and null is stored inside a new cell.
		if (prop.getPropertyClass() == String.class)
			setValue(prop, (String) value);
		else if (prop.getPropertyClass() == Boolean.class)
			setValue(prop, (Boolean) value);
		else if (prop.getPropertyClass() == BDWrapper.class)
			setValue(prop, (BDWrapper) value);
		else {
			throw new IllegalArgumentException(
					""
							+ value
							+ "has type "
							+ value.getClass().getName()
							+ " but should have type String, Boolean or BDWrapper.");
		}
	}

	/**
	 * Setea celda
	 * @param prop
	 * @param value
	 */
	public void setValue(ToAllocateTableProp prop, String value) {
		cells[prop.ordinal()] = new StringCell(value);
	}

	/**
	 * Setea celda
	 * @param prop
	 * @param value
	 */
	public void setValue(ToAllocateTableProp prop, Boolean value) {
		cells[prop.ordinal()] = new BooleanCell(value);
	}

	/**
	 * Setea celda
	 * @param prop
	 * @param value
	 */
	public void setValue(ToAllocateTableProp prop, BDWrapper value) {
		cells[prop.ordinal()] = new BDWrapperCell(value);
	}

	/**
	 * Obtiene cuenta de la celda
	 * @return StringCell (Cuentas en procesamiento)
	 */
	public StringCell getAccount() {
		// Returns the TARGET_ACCOUNT cell, not ACCOUNT; this is the account put on an allocation.
		return (StringCell) cells[ToAllocateTableProp.TARGET_ACCOUNT.ordinal()];
	}

	/**
	 * Obtiene incluidos en la celda
	 * @return BooleanCell (Incluidos)
	 */
	public BooleanCell getInclude() {
		return (BooleanCell) cells[ToAllocateTableProp.INCLUDE.ordinal()];
	}

	public BooleanCell isToSet() {
		return (BooleanCell) cells[ToAllocateTableProp.TO_SET.ordinal()];
	}

	public BDWrapperCell getQuantity() {
		return (BDWrapperCell) cells[ToAllocateTableProp.QUANTITY.ordinal()];
	}

	public BDWrapperCell getPrice() {
		return (BDWrapperCell) cells[ToAllocateTableProp.PRICE.ordinal()];
	}

	/**
	 * Validacion de celdas Editables
	 * @param prop
	 * @return boolean
	 */
	public boolean isCellEditable(ToAllocateTableProp prop) {
		// Base rows are read only; subclasses may allow edits per property.
		return false;
	}

	/**
	 * Obtiene operacion/renglon para alocar
	 * @return ToAllocateOrder
	 */
	public ToAllocateOrder getToAllocateOrder() {
		return toAllocate;
	}

	/**
	 * Valida si esta congelado
	 * @return boolean
	 */
	public boolean isFrozen() {
		// A row whose timeout has been reached is frozen unless the timeout is globally disabled.
		return reachedTimeout() && !ToAllocateTableModel.timeoutDisabled();
	}

	/**
	 * Consulta de tiempo a colocar operaciones
	 * @return boolean
	 */
	public boolean reachedTimeout() {
		return ToAllocateUtil.instance().hasReachedTimeout(getToAllocateOrder());
	}

	/**
	 * Obiene valor de separacion
	 * @return boolean (isAllocation)
	 */
	public boolean isAllocation() {
		return isAllocation;
	}

	/**
	 * Validacion de filas
	 * @return boolean
	 */
	public boolean isValid() {
		// Base rows always pass validation and are never overallocated; subclasses override these
		// checks.
		return true;
	}
	
	/**
	 * Consulta de impresion
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "ToAllocateTableRow [isAllocation=" + isAllocation
				+ ", toAllocate=" + toAllocate + ", cells="
				+ Arrays.toString(cells) + "]";
	}

	/**
	 * Obtiene el tipo de la operacion
	 * @param order (Orden a alocar)
	 * @return String (accion)
	 */
	protected String getOrderActionTypeString(ToAllocateOrder order) {
		String actionType = null;
		// Any action other than buy is shown as sell.
		if (BuyAction.getInstance().equals(order.getActionType())) {
			actionType = Lang.instance().getLocalString(
					I18N.PrivateBlotterView_msg_buyExtended);
		} else {
			actionType = Lang.instance().getLocalString(
					I18N.PrivateBlotterView_msg_sellExtended);
		}

		return actionType;
	}

	/**
	 * Obtiene el tipo de contracto de la operacion
	 * @param toAllocate (Orden a alocar)
	 * @return String
	 */
	protected String getProductTypeFor(ToAllocateOrder toAllocate) {
		IProduct p = ToAllocateTableModel.getProduct(toAllocate.getProductCode());
		return Lang.instance().getLocalString(ContractType.class, p.getType().name());
	}

	/**
	 * Obtiene la hora de la operacion
	 * @param order (Orden a alocar)
	 * @return String
	 */
	protected static String getOrderStampString(ToAllocateOrder order) {
		return formatDate(order.getStamp());
	}

	/**
	 * formatea la hora
	 * @param date
	 * @return String
	 */
	private static String formatDate(long date) {
		// The stamp is in epoch milliseconds and is shown in the default time zone as HH:mm:ss,
		// dropping the date. A stamp at 14:05:09 local time reads "14:05:09".
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		return dateFormat.format(c.getTime());
	}
	
	/**
	 * Calcula si fue sobreAlocado
	 * @return boolean
	 */
	public boolean isOverallocated() {
		return false;
	}	
	
	/**
	 * Valida si el valor es provisto
	 * @return boolean
	 */
	public boolean editableValuesAreFilled() {
		log.info("editableValuesAreFilled()");
		
		// True only when the quantity, target account and price cells are all non-empty.
		return !getQuantity().isEmpty()
				&& !getAccount().isEmpty()
				&& !getPrice().isEmpty();
	}
}
