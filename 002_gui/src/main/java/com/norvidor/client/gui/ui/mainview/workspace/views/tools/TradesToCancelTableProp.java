/*
 * Trades-to-cancel table columns in model order; each ordinal is the model column index.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

public enum TradesToCancelTableProp
{
    DATE,
    TRADE_ID,
    TRADE,
    CONTRACT,
    ACCOUNT,
    PRICE,
    QUANTITY,
    REASON,
    COMMENT,
    INCLUDE
}
