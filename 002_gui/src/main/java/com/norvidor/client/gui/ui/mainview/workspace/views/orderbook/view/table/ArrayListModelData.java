/*
 * Stores rows in an ArrayList in arrival order, without filtering or a capacity limit, and tells
 * the owning OrderTableModel about inserts, deletes and updates by row index. Lookups by order id
 * go through RowEntry equality, and the full-list methods return fixed empty results because this
 * class keeps only one list.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

import java.util.ArrayList;

/**
 * Handles the table data
 */
public class ArrayListModelData implements ModelData {

    /**
     * The <code>ArrayList</code> that holds all data.
     */
    private ArrayList<RowEntry> arrayList;
    /**
     * The order table model that uses this data
     */
    private OrderTableModel tableModel;

    /**
     * A new instance of data
     *
     * @param tableModel      the table model
     * @param initialCapacity the initial capacity of the array list
     */
    public ArrayListModelData(OrderTableModel tableModel, int initialCapacity) {
        this.tableModel = tableModel;
        this.arrayList = new ArrayList<RowEntry>(initialCapacity);
    }

    public void add(TradeOrderRow row, boolean fireEvent) {
        arrayList.add(new RowEntry(row));
        if (fireEvent) {
            // The new row is always last, so the event covers that single index; with 5 rows after
            // the add it reports rows 4 to 4.
            tableModel.fireTableRowsInserted(arrayList.size() - 1, arrayList.size() - 1);
        }
    }

    public void remove(String orderId, boolean fireEvent) {

        // The index is found before removal so the delete event reports the position the row had.
        int i = indexOf(orderId);
        arrayList.remove(i);
        if (fireEvent) {
            tableModel.fireTableRowsDeleted(i, i);
        }
    }

    public boolean contains(String orderId) {
        return indexOf(orderId) != -1;
    }

    public void update(TradeOrderRow row) {
        // The entry keeps its position and is replaced in place; an update event is always fired.
        int i = arrayList.indexOf(new RowEntry(row));
        arrayList.set(i, new RowEntry(row));
        tableModel.fireTableRowsUpdated(i, i);
    }

    public TradeOrderRow get(int pos) {
        return arrayList.get(pos).row;
    }

    public int indexOf(String id) {
        return arrayList.indexOf(new RowEntry(id));
    }

    public void clear() {
        arrayList.clear();

    }

    public int size() {
        return arrayList.size();
    }

    /**
     * No separate full list exists here, so these methods return null, false, 0 and null.
     */
    @Override
    public TradeOrderRow getFull(int pos) {
        return null;
    }

    @Override
    public boolean containsFull(String orderId) {
        return false;
    }

    @Override
    public int sizeFull() {
        return 0;
    }

    @Override
    public TradeOrderRow getEntryByClOrdID(String clOrdID) {
        return null;
    }
}
