package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

/**
 * Representation of all visible columns of the operations table
 */
public enum OperationsTableProp
{
    /**
     * Declaration order fixes each constant's ordinal(), so reordering changes every later value.
     */
    DATE,
    STATUS,
    DETAIL,
    TRADE_ID,
    TRADE,
    CONTRACT,
    ACCOUNT,
    PRICE,
    QUANTITY,
    INCLUDE
}
