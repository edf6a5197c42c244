package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

/**
 * This is the interface for the object holding the table data.
 */
interface ModelData {

    /**
     * Add a new row
     *
     * @param row       TradeOrderRow with all data
     * @param fireEvent whether to notify the table model
     */
    void add(TradeOrderRow row, boolean fireEvent);

    /**
     * Update an existing row
     *
     * @param row The TradeOrderRow with the data
     */
    void update(TradeOrderRow row);

    /**
     * Remove an existing row
     *
     * @param orderId   the order id of the row
     * @param fireEvent whether to notify the table model
     */

    void remove(String orderId, boolean fireEvent);

    /**
     * Get an existing row
     *
     * @param pos the row position
     * @return the row
     */
    TradeOrderRow get(int pos);


    /**
     * Get if the data contains the given element
     *
     * @param id the order id
     * @return true if a row with that id is present
     */
    boolean contains(String id);

    /**
     * Gets the number of rows.
     *
     * @return the number of rows
     */
    int size();

    /**
     * Position among the visible rows; the implementations return -1 when the id is absent.
     */
    int indexOf(String id);

    /**
     * The Full variants cover all stored rows, including those hidden by the filter.
     */
    public TradeOrderRow getFull(int pos);

    public boolean containsFull(String orderId);

    int sizeFull();

    /**
     * Looks up by client order id rather than by the id used in indexOf; returns null when none
     * matches.
     */
    TradeOrderRow getEntryByClOrdID(String clOrdID);

    void clear();
}
