/*
 * Holds one list of row entries kept in a static field and returned by getInstance. add skips an
 * entry already present by equals, and getList hands out the live LinkedList, so callers change it
 * directly and coordinate through their own locks.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

import java.util.LinkedList;
import java.util.List;

/**
 * List to keep order in table
 */
public class OrderList {

    private static final OrderList instance = new OrderList();

    private final List<RowEntry> list = new LinkedList<RowEntry>();

    public static OrderList getInstance() {
        return instance;
    }

    public List<RowEntry> getList() {
        return list;
    }

    public void add(int index, RowEntry entry) {
        if (!list.contains(entry)) {
            list.add(index, entry);
        }
    }
}
