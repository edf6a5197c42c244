/*
 * Maps string keys to row entries in a ConcurrentHashMap, so single gets and puts from different
 * threads need no outside lock; a null key or value throws NullPointerException.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OrderMap {

    private static final OrderMap instance = new OrderMap();

    private final Map<String, RowEntry> orderMap = new ConcurrentHashMap<String, RowEntry>();

    public RowEntry get(String key) {
        return orderMap.get(key);
    }

    public void put(String key, RowEntry value) {
        orderMap.put(key, value);
    }

    public void clear() {
        orderMap.clear();
    }

    public void remove(String key) {
        orderMap.remove(key);
    }

}
