/*
 * Reports changed table cells for one product, keyed by property. It also carries a flag for
 * whether the change should sound, and an optional ids string.
 */
package com.norvidor.client.gui.events.internal;

import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.ProductTableCellChange;

import java.util.LinkedHashMap;

public class ProductTableChangedEvent extends GenericEvent {

	private boolean hasToSound;

	/**
	 * The LinkedHashMap keeps the insertion order of the properties. The reference is stored as
	 * given, so later changes by the caller show through to listeners.
	 */
	private LinkedHashMap<TableProductProp, ProductTableCellChange> cellChanges;

	private String prodId;

	/**
	 * Not set by the constructor; it stays null until setEventIds is called.
	 */
	private String eventIds;

	public String getEventIds() {
		return eventIds;
	}

	public void setEventIds(String eventIds) {
		this.eventIds = eventIds;
	}

	public ProductTableChangedEvent(String prodId, LinkedHashMap<TableProductProp, ProductTableCellChange> cellChanges,
			boolean hasToSound) {
		this.prodId = prodId;
		this.cellChanges = cellChanges;
		this.hasToSound = hasToSound;
	}

	public boolean isHasToSound() {
		return hasToSound;
	}

	public LinkedHashMap<TableProductProp, ProductTableCellChange> getCellChanges() {
		return cellChanges;
	}

	public String getProdId() {
		return prodId;
	}
}
