/*
 * Keeps two views of the orders: the shared OrderList, ordered newest first, with OrderMap
 * indexing its entries, and a private filteredList of at most capacity entries that pass the table
 * model's filter and are the rows shown. Adds, updates and removes keep filteredList in the same
 * newest-first order as the full list, evicting the oldest visible row when full and refilling
 * from older full-list entries when a visible row leaves. Each change in filteredList is reported
 * to the OrderTableModel as insert or delete events at its positions.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.util.SwingTools;

import java.util.LinkedList;

/**
 * The data type created by this table model
 */
public class ClosedListModelData implements ModelData {


    /**
     * The order table model that uses this data
     */
    private OrderTableModel tableModel;

    /**
     * List to keep order in table
     */
    private final OrderList list = SingletonRegistry.getSingleton(OrderList.class);

    /**
     * Rows that pass the table filter and are currently shown
     */
    private LinkedList<RowEntry> filteredList;

    /**
     * The default is replaced by the constructor argument.
     */
    private int capacity = 1000;

    private final OrderMap orderMap = SingletonRegistry.getSingleton(OrderMap.class);

    /**
     * Create a new instance of <code>ClosedListModelData</code>
     *
     * @param model    the table model
     * @param capacity the maximum number of visible rows
     */
    public ClosedListModelData(OrderTableModel model, int capacity) {
        this.tableModel = model;
        filteredList = new LinkedList<RowEntry>();
        this.capacity = capacity;
    }

    @Override
    public TradeOrderRow getEntryByClOrdID(String clOrdID) {
        // Returns null when no entry is stored under that client order id.
        RowEntry r = orderMap.get(clOrdID);
        return r != null ? r.row : null;
    }

    public int indexOf(String id) {
        RowEntry entry = new RowEntry(id);
        return filteredList.indexOf(entry);
    }

    /**
     * Tells whether the row passes the table model filter.
     */
    private boolean filters(TradeOrderRow row) {
        return tableModel.filter(row);
    }


    /**
     * @see ModelData#add(TradeOrderRow, boolean)
     */
    public void add(TradeOrderRow row, boolean fireEvent) {

        // Every row enters the full list and the map even when the filter hides it, so a later
        // update can still find it.
        RowEntry entry = new RowEntry(row);
        list.add(0, entry);
        orderMap.put(row.getTradeOrder().getClientOrderID(), entry);

        if (filters(row)) {
            // The oldest visible row is evicted first so filteredList never exceeds capacity; with
            // capacity 2 and two rows shown, the bottom row goes and the new one takes position 0.
            removeOldestVisible(fireEvent);

            filteredList.add(0, entry);
            if (fireEvent) {
                tableModel.fireTableRowsInserted(0, 0);
            }
        }
    }

    private void removeOldestVisible(boolean fireEvent) {
        if (filteredList.size() == capacity) {
            // After removeLast the size equals the old last index, so the delete event names the
            // row that was at the bottom; with 3 rows it reports row 2.
            filteredList.removeLast();
            if (fireEvent) {
                tableModel.fireTableRowsDeleted(filteredList.size(), filteredList.size());
            }
        }
    }

    public void remove(String orderId, boolean fireEvent) {
        SwingTools.checkEDT();
        RowEntry entry = new RowEntry(orderId);
        // Changes to the shared list are made while holding the OrderList object's lock.
        synchronized (list) {
            list.getList().remove(entry);
            orderMap.remove(orderId);
            // The row is looked up in filteredList before removal so the delete event reports its
            // visible position.
            int filteredIndex = filteredList.indexOf(entry);
            if (filteredIndex != -1) {
                filteredList.remove(filteredIndex);
                if (fireEvent) {
                    tableModel.fireTableRowsDeleted(filteredIndex, filteredIndex);
                }
                // Removing a visible row frees a slot, which is refilled from the next older row
                // that passes the filter.
                addOlderVisibleRow();
            }
        }
    }

    public void update(TradeOrderRow row) {
        synchronized (list) {
            // The stored entry is found through the map by the row's order id string, not from the
            // row object passed in.
            RowEntry entry = orderMap.get(row.getOrderIdString());
            int filteredIndex = filteredList.indexOf(entry);

            // The entry is removed before being added at position 0 because OrderList.add skips
            // entries already present; without the removal the updated order would not move to the
            // top.
            list.getList().remove(entry);
            list.add(0, entry);

            boolean filters = filters(row);
            if (filteredIndex != -1) {
                filteredList.remove(filteredIndex);
                // A visible row is deleted and, if it still passes the filter, put back at the
                // top, matching its new place in the full list.
                tableModel.fireTableRowsDeleted(filteredIndex, filteredIndex);
                if (filters) {
                    filteredList.add(0, entry);
                    tableModel.fireTableRowsInserted(0, 0);
                } else {
                    addOlderVisibleRow();
                }
            } else if (filters) {
                // A row that was hidden and now passes evicts the oldest visible row when the
                // table is full, then appears at the top.
                removeOldestVisible(true);
                filteredList.add(0, entry);
                tableModel.fireTableRowsInserted(0, 0);
            }
        }
    }

    /**
     * Appends the next older row passing the filter, found after the last visible one.
     */
    private void addOlderVisibleRow() {
        RowEntry replacement = null;
        // When nothing is visible there is no last row to search after, so nothing is appended.
        if (filteredList.isEmpty()) {
            return;
        }

        // Rows after the last visible one in the full list are older, because new and updated
        // entries go to position 0.
        int lastVisible = list.getList().indexOf(filteredList.getLast());

        // The scan stops at the first older row that passes the filter, so at most one row is
        // appended per call.
        for (int i = (lastVisible + 1); replacement == null && i < list.getList().size(); i++) {
            RowEntry candidate = list.getList().get(i);
            if (this.filters(candidate.row)) {
                replacement = candidate;
                filteredList.add(replacement);
                tableModel.fireTableRowsInserted(filteredList.size() - 1, filteredList.size() - 1);
            }
        }
    }

    /**
     * Positions here count only visible rows, while getFull counts positions in the whole shared
     * list.
     */
    public TradeOrderRow get(int pos) {
        return filteredList.get(pos).row;
    }

    @Override
    public TradeOrderRow getFull(int pos) {
        return list.getList().get(pos).row;
    }



    /**
     * Only the visible rows are emptied; the shared list and map keep their entries.
     */
    public void clear() {
        this.filteredList.clear();
    }

    public boolean contains(String orderId) {
        return filteredList.contains(new RowEntry(orderId));
    }

    @Override
    public boolean containsFull(String orderId) {
        return list.getList().contains(new RowEntry(orderId));
    }

    public int size() {
        return filteredList.size();
    }

    @Override
    public int sizeFull() {
        return list.getList().size();
    }
}
