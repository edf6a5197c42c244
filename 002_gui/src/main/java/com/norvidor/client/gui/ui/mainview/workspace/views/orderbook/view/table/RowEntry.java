package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

/**
 * List entry for an order row. Entries are equal when their order ids are equal, so an entry built
 * from an id alone finds the row in lists and maps.
 */
class RowEntry {

	final String id;
	final TradeOrderRow row;

	RowEntry(TradeOrderRow row) {
		this.row = row;
		this.id = row.getOrderIdString();
	}

	RowEntry(String id) {
		this.row = null;
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof RowEntry && (id == null ? ((RowEntry) obj).id == null : id.equals(((RowEntry) obj).id));
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
