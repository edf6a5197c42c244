/*
 * One column's way of writing a received string into a table row.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

public interface ValueSetter {

    void setValue(String value, TradeOrderRow row);
}
