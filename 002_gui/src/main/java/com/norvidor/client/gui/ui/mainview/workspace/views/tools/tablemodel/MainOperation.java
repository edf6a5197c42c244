/*
 * Top-level row for one order to allocate, which can be split into Item rows. It keeps the
 * original account and price, the item list, and a Total row that exists only while there is at
 * least one item. Items call refreshTotalQuantity on every change, so the total stays current.
 * Quantity checks compare the summed quantity of included items with the order size, or the row's
 * own quantity when there are no items. Once items exist, the row's own cells are read-only.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel;

import com.norvidor.client.arch.common.order.ToAllocateOrder;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.BDWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MainOperation extends ToAllocateTableRow {
	private static final Log log = LogFactory.getLog(MainOperation.class);
	
	
	private final List<Item> items;
	/**
	 * Null while items is empty; addItemAt creates it for the first item and removeItem clears it
	 * when the last item goes.
	 */
	private Total totalRow;
	private final String segmentId;
	/**
	 * Set once by expire and never reset.
	 */
	private boolean alreadyExpired = false;
	
	
	private final String origAccount;
	private final Price origPrice;
	
	private boolean included;
	/**
	 * Keeps the original account and price of the order to allocate.
	 */
	public MainOperation(ToAllocateOrder toAllocate, boolean isAllocation) {
		super( isAllocation, toAllocate );
		items = new ArrayList<>();
		totalRow = null;
		included = false;
		
		// Resolved once through the product lookup so filters can compare against it directly.
		this.segmentId = getSegmentId();
		
		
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
		this.origPrice = toAllocate.getPrice();
		setValue(ToAllocateTableProp.PRICE, price );
		BDWrapper quantity = new BDWrapper(toAllocate.getSize().getQty());
		setValue(ToAllocateTableProp.QUANTITY, quantity);
		
		origAccount = toAllocate.getAccount().getName();
		setValue(ToAllocateTableProp.ACCOUNT, origAccount );
		setValue(ToAllocateTableProp.TARGET_ACCOUNT, "" );
		
		setValue(ToAllocateTableProp.INCLUDE, Boolean.FALSE );
		
	}
	

	public boolean isIncluded() {
		return included;
	}
	
	public void setIncluded(boolean included) {
		this.included = included;
	}

	public String getOrigAccount() {
		return origAccount;
	}
	
	public Price getOrigPrice() {
		return origPrice;
	}
	
	public Iterator<Item> getItems() {
		return items.iterator();
	}

	public boolean fullyItemized() {
		// True once the item count reaches the whole-unit order size: with size 3 it is false for
		// 0 to 2 items and true at 3. A size of 2.5 truncates to 2.
		return 1 + getItemCount() > getToAllocateOrder().getSize().getQty().intValue();
	}

	
	/**
	 * add a new item to the tree and refreshes the total row 
	 */
	public void addItemAt(int position, Item item) {
		// A position equal to size appends; a larger one is rejected here, and a negative one
		// fails in List.add.
		if ( position > items.size() )
			throw new IllegalArgumentException("Trying to insert at position " + position + " but the item list has " + items.size() + " elements." );
		
		
		items.add(position, item);
		
		// The Total row is created after the add, so its first update already sees the new item.
		if ( items.size() == 1 ) {
			totalRow = new Total(this);
		}
		
		refreshTotalQuantity();
	}

	public int indexOf(ToAllocateTableRow item) {
		return items.indexOf(item);
	}

	public boolean isItemized() {
		return ! items.isEmpty();
	}
	
	public void refreshTotalQuantity() {
		// Does nothing while there are no items, since totalRow is then null.
		if ( totalRow != null ) {
			totalRow.updateSizeCell();
		}
	}

	@Override
	public boolean isOverallocated () {
		BigDecimal availableQty = getToAllocateOrder().getSize().getQty();
		BigDecimal requestedQty = getRequestedQty(); 
		// Strictly greater: items of 2 and 3 against size 5 pass, while 2 and 4 are overallocated.
		return requestedQty.compareTo(availableQty) > 0;
	}
	
	public boolean canAddItem() {
		BigDecimal availableQty = getToAllocateOrder().getSize().getQty();
		// The first item can always be added; after that, another fits only while the included
		// total is below the size, so total 4 of size 5 allows one more and total 5 does not.
		return getItemCount() == 0 || getTotalQuantity().compareTo(availableQty) <  0;
	}

	
	private BigDecimal getRequestedQty() {
		// Once items exist, only their included sum counts, and the row's own quantity is ignored.
		return getItemCount() > 0 ? getTotalQuantity() : getSpecifiedQuantity();
	}


	BigDecimal getSpecifiedQuantity() {
		BigDecimal result = BigDecimal.ZERO;
		BDWrapper wrapper = getQuantity().value();
		// An empty cell or an empty wrapper counts as zero.
		if ( wrapper != null && wrapper.getValue() != null ) {
			result = wrapper.getValue();
		}
		return result;
	}

	@Override
	public boolean isValid() {
		return editableValuesAreFilled();
	}
	
	
	public BigDecimal getTotalQuantity() {
		BigDecimal total = BigDecimal.ZERO;
		for (Item item: items) {
			
			// Items whose INCLUDE box is cleared are skipped, and a null quantity adds zero.
			if ( item.getInclude().value() ) {
				BDWrapperCell cell = item.getQuantity();
				BDWrapper wrapper = cell.value() != null ? cell.value() : BDWrapper.ZERO;
				total = total.add(wrapper.getValue());
			}
		}
		
		return total;
	}
	
	public void removeItem(Item item) {
		items.remove(item);
		
		// Removing the last item also drops the total row, mirroring its creation in addItemAt.
		if ( items.isEmpty() ) {
			totalRow = null;
		} else {
			refreshTotalQuantity();
		}
	}
	
	 public int getItemCount() {
		  return items.size();
	 }
	 
	 public int getTotalCount() {
		 return totalRow != null ? 1 : 0;
	 }
	 
	 public Total getTotal() {
		 return totalRow;
	 }
	 
	 public Item getItem(int index) {
		 // Only the upper bound is checked here; a negative index fails in List.get.
		 if ( index >= items.size() ) {
			 throw new IllegalArgumentException("The Item list has length " + items.size());
		 }
		 
		 return items.get(index);
	 }
	 
	 public String getSegmentId() {
		 return getProduct(getToAllocateOrder().getProductCode()).getSegment().getId();
		 
	 }

	private IProduct getProduct(String pid) {
		return ToAllocateTableModel.getProduct(pid);
	}
	 
	 public boolean filters(String accountId, String segmentId) {
		 // A null argument disables that filter, so filters(null, null) matches every row.
		 return (   accountId == null || accountId.equals( getToAllocateOrder().getAccountId() ))
	 		  && ( segmentId == null ||  segmentId.equals( this.segmentId ) );
	 }
	 

	@Override
	public boolean isCellEditable(ToAllocateTableProp prop) {
		 // A row that has been split into items is read-only.
		 if ( ! items.isEmpty() ) {
			 return false;
		 }
		 
		 boolean rowFrozen = isFrozen();
		 return  isEditableColumn(prop) && ! rowFrozen;
	}
	
	/**
	 * Item uses this as well. INCLUDE, TARGET_ACCOUNT and QUANTITY are always editable, TO_SET and
	 * PRICE only when the row is not an allocation, and every other column is never editable.
	 */
	protected boolean isEditableColumn(ToAllocateTableProp prop) {
		switch(prop) {
		case INCLUDE:
		case TARGET_ACCOUNT:
		case QUANTITY:
			return true;
		case TO_SET:
		case PRICE:
			return ! isAllocation();
		default:
			return false;
		}
	}


	/** return true if this is the first call to mark the
	 * item as expired. 
	 */
	public boolean expire() {
		// Reads the old flag before setting it, so the first call returns true and every later
		// call returns false.
		boolean result = ! alreadyExpired;
		alreadyExpired = true;
		return result;
	}
	
	public boolean alreadyExpired() {
		return alreadyExpired;
	}
	
	
}
