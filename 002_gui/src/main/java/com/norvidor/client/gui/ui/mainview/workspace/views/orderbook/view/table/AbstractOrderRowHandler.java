/*
 * Base for handlers that write a column's string value into a row.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

public abstract class AbstractOrderRowHandler {

    public abstract void processValue(String value, TradeOrderRow row, int colIndex);
}
