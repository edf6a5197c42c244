/*
 * Child row of a MainOperation: it takes its order from the parent's order, starts with quantity
 * one, included and with no target account, and refreshes the parent's total row on every value
 * change. Which columns can be edited and whether it is overallocated are decided by the parent.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.ToAllocateOrder;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.BDWrapper;

import java.math.BigDecimal;

public class Item extends ToAllocateTableRow {

	
	private final MainOperation parent;
	
	public Item (MainOperation parent) {
		super(parent.isAllocation(), ToAllocateOrder.newInstance(parent.getToAllocateOrder()));		
		
		// Must be assigned before any setValue call below, because the overridden setValue calls
		// parent.refreshTotalQuantity.
		this.parent = parent;
		ToAllocateOrder toAllocate = getToAllocateOrder();
		
		String pid = toAllocate.getProductCode();
		setValue(ToAllocateTableProp.CONTRACT, pid );
		setValue(ToAllocateTableProp.TO_SET, Boolean.FALSE );
		String operation = getOrderActionTypeString(toAllocate);
		setValue(ToAllocateTableProp.OPERATION, operation );
		String productType = getProductTypeFor(toAllocate);
		setValue(ToAllocateTableProp.TYPE, productType );
		setValue(ToAllocateTableProp.ORIGIN, ""+toAllocate.getTradeType() );
		setValue(ToAllocateTableProp.TIME, getOrderStampString(toAllocate));
	
		
		BDWrapper price = new BDWrapper(toAllocate.getPrice().getAmount());
		setValue(ToAllocateTableProp.PRICE, price );
		setValue(ToAllocateTableProp.INCLUDE, Boolean.TRUE );
		// Each new item starts at quantity one; the QUANTITY branch of setValue also sets the
		// order size to 1.
		BDWrapper quantity = new BDWrapper(BigDecimal.ONE);
		setValue(ToAllocateTableProp.QUANTITY, quantity);
		setValue(ToAllocateTableProp.ACCOUNT, toAllocate.getAccountId());
		setValue(ToAllocateTableProp.TARGET_ACCOUNT, "");
		
		
		parent.refreshTotalQuantity();
	}
	
	public MainOperation getParent() {
		return parent;
	}
	
	
	
	
	@Override
	public boolean isCellEditable(ToAllocateTableProp prop) {
		
		// Columns follow the parent's isEditableColumn rules, but the item ignores the parent's
		// lock that applies once items exist.
		boolean editableCol = parent.isEditableColumn(prop);
		boolean rowFrozen = isFrozen();
		return  editableCol && ! rowFrozen;
	}
	
	

	
	@Override
	public void setValue(ToAllocateTableProp prop, Object value) {
		super.setValue(prop, value);
		
		if ( prop == ToAllocateTableProp.QUANTITY ) {
			
			BDWrapper wrapper = (BDWrapper) value;
			// A null wrapper sets the order size to zero instead of failing.
			BigDecimal qty = wrapper == null ? BigDecimal.ZERO : wrapper.getValue(); 
			getToAllocateOrder().setSize( new Size(qty) );
			
		}

		// Every change refreshes the total, not only quantity changes, because the INCLUDE flag
		// also decides whether this item's quantity is counted.
		parent.refreshTotalQuantity();		
	}
	

	@Override
	public boolean isValid() {
		return editableValuesAreFilled();
	}
	
	@Override
	public boolean isOverallocated() {
		// An item is overallocated exactly when its parent is, because that check sums all
		// included items against the parent's order size.
		return  getParent().isOverallocated();
	}

	@Override
	public String toString() {
		return "Item [parent=" + parent + "]";
	}

	
}
