/*
 * Holds one order book table row as a map from every OrderProperty to its own TOCell, together
 * with the TradeOrder the row was built from. Each typed setter writes a string into the cell of
 * one property through setValue, and setPresentation restyles all cells at once. Equality and hash
 * code depend only on the value in the ORDER_ID cell, so two rows of the same concrete class with
 * the same order id compare equal whatever their other cells hold.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.order.OrderProperty;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.gui.ui.comp.view.quotes.ColorPair;

import java.awt.Font;
import java.util.EnumMap;

/**
 * Abstract implementation of interface <code>TradeOrderRow</code>
 */
public abstract class AbstractTradeOrderRow implements TradeOrderRow {

    /**
     * The associated trade order
     **/
    private TradeOrder tradeOrder;

    /**
     * The data map
     **/
    private EnumMap<OrderProperty, TOCell> data = new EnumMap<OrderProperty, TOCell>(OrderProperty.class);


    /**
     * Create a new instance of <code>AbstractTradeOrderRow</code>
     *
     * @param to the trade order to handle
     **/
    AbstractTradeOrderRow(TradeOrder to) {
        // A cell is created for every property up front, so getValue never returns null and
        // setValue never meets a missing key; without this the first set on a property would fail.
        for (OrderProperty prop : OrderProperty.values()) {
            TOCell cell = new TOCell();
            data.put(prop, cell);
        }
        tradeOrder = to;
    }

    /**
     * @see TradeOrderRow#getValue(com.norvidor.client.arch.common.order.OrderProperty)
     */
    public TOCell getValue(OrderProperty prop) {
        return data.get(prop);
    }

    /**
     * @see TradeOrderRow#setValue(com.norvidor.client.arch.common.order.OrderProperty,
     * String)
     */
    public void setValue(OrderProperty prop, String value) {
        // The cell object is kept and only its value changes, so anything holding the TOCell sees
        // the new text.
        TOCell cell = data.get(prop);
        cell.setValue(value);
    }

    /**
     * @see TradeOrderRow#getTradeOrder()
     */
    public TradeOrder getTradeOrder() {
        return this.tradeOrder;
    }

    /**
     * @see TradeOrderRow#setTradeOrder(com.norvidor.client.arch.common.order.TradeOrder)
     */
    public void setTradeOrder(TradeOrder tradeOrder) {
        this.tradeOrder = tradeOrder;
    }

    /**
     * @see TradeOrderRow#setPresentation(ColorPair, Font)
     */
    public void setPresentation(ColorPair colors, Font font) {
        // The same ColorPair and Font instances are shared by every cell of the row.
        for (OrderProperty prop : OrderProperty.values()) {
            TOCell cell = data.get(prop);
            cell.setColors(colors);
            cell.setFont(font);
        }
    }

    /**
     * @see TradeOrderRow#setPCodeString(String)
     */
    public void setPCodeString(String value) {
        // The product code string is shown in the SYMBOL column.
        this.setValue(OrderProperty.SYMBOL, value);
    }


    /**
     * @see TradeOrderRow#setStatusString(String)
     */
    public void setStatusString(String value) {
        setValue(OrderProperty.STATUS, value);
    }


    /**
     * @see TradeOrderRow#setSegmentString(String)
     */
    public void setSegmentString(String value) {
        setValue(OrderProperty.SEGMENT, value);

    }

    /**
     * @see TradeOrderRow#setOrderIdString(String)
     */
    public void setOrderIdString(String value) {
        setValue(OrderProperty.ORDER_ID, value);
    }


    /**
     * @see TradeOrderRow#setFilledSizeString(String)
     */
    public void setFilledSizeString(String value) {
        this.setValue(OrderProperty.FILLED_SIZE, value);
    }


    /**
     * @see TradeOrderRow#setSizeString(String)
     */
    public void setSizeString(String value) {
        this.setValue(OrderProperty.TOTAL_SIZE, value);
    }


    /**
     * @see TradeOrderRow#setActionString(String)
     */
    public void setActionString(String value) {
        this.setValue(OrderProperty.ACTION_TYPE, value);
    }


    /**
     * @see TradeOrderRow#setStampString(String)
     */
    public void setStampString(String value) {
        this.setValue(OrderProperty.STAMP, value);
    }

    /**
     * @see TradeOrderRow#setAccountString(String)
     */
    public void setAccountString(String value) {
        this.setValue(OrderProperty.ACCOUNT, value);
    }

    /**
     * @see TradeOrderRow#setWeightAverageFillPriceString(String)
     */
    public void setWeightAverageFillPriceString(String value) {
        this.setValue(OrderProperty.WEIGHT_AVERAGE_FILL_PRICE, value);
    }

    /**
     * @see TradeOrderRow#setTifString(String)
     */
    public void setTifString(String value) {
        this.setValue(OrderProperty.TIF, value);
    }

    /**
     * @see TradeOrderRow#setExpireDateString(String)
     */
    @Override
    public void setExpireDateString(String value) {
        this.setValue(OrderProperty.EXPIRE_DATE, value);
    }

    /**
     * @see TradeOrderRow#setOrderTypeString(String)
     */
    public void setOrderTypeString(String value) {
        this.setValue(OrderProperty.ORDER_TYPE, value);
    }

    /**
     * @see TradeOrderRow#setStopPrice(String)
     */
    public void setStopPrice(String value) {
        // The stop price is stored in the STWL_PRICE column.
        this.setValue(OrderProperty.STWL_PRICE, value);

    }

    /**
     * @see TradeOrderRow#setServerOrderIdString(String)
     */
    public void setServerOrderIdString(String value) {
        this.setValue(OrderProperty.SERVER_ORDER_ID, value);

    }

    /**
     * @see TradeOrderRow#setUsernameString(String)
     */
    public void setUsernameString(String value) {
        this.setValue(OrderProperty.USERNAME, value);

    }

    /**
     * @see TradeOrderRow#setCashVolumeString(String)
     */
    @Override
    public void setCashVolumeString(String cashVolumeString) {
        // Requires the trade order to be set, since its product code is read here; an unknown
        // product code gives null and the given string is kept.
        IProduct product = ProductUtils.getProductOrNull(tradeOrder.getProductCode());
        ContractType noCashVol = ContractType.REPURCHASE;

        // Repurchase products show "-" instead of a cash volume; for example a REPURCHASE product
        // passed "1500.00" ends up showing "-".
        if (product != null && product.getType() == noCashVol) {
            cashVolumeString = "-";
        }

        setValue(OrderProperty.CASH_VOLUME, cashVolumeString);
    }

    public void setCancelOnDisconnect(String value) {
        setValue(OrderProperty.CANCEL_ON_DISCONNECT, value);
    }

    /**
     * @see TradeOrderRow#setCpx(String)
     */
    public void setCpx(String value) {
        this.setValue(OrderProperty.CPX, value);
    }

    @Override
    public String getOrderIdString() {
        // Returns the current text of the ORDER_ID cell, which is null until an order id has been
        // set.
        return this.data.get(OrderProperty.ORDER_ID).getValue();
    }

    @Override
    public int hashCode() {
        // The hash depends only on the order id, so it changes when the ORDER_ID cell changes; set
        // the id before putting the row in a hashed collection.
        final String orderIdString = this.getOrderIdString();
        final int prime = 31;
        int result = 1;
        // Worked example: a null id gives 31 * 1 + 0 = 31, and the id "A" gives 31 + 65 = 96.
        result = prime * result + ((orderIdString == null) ? 0 : orderIdString.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Using getClass means a LimitTradeOrderRow and a MarketOrderRow with the same order id
        // are not equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AbstractTradeOrderRow other = (AbstractTradeOrderRow) obj;
        final String orderIdString = this.getOrderIdString();
        final String otherOrderIdString = other.getOrderIdString();
        // Two rows that both have no order id count as equal.
        if (orderIdString == null) {
            if (otherOrderIdString != null) {
                return false;
            }
        } else if (!orderIdString.equals(otherOrderIdString)) {
            return false;
        }
        return true;
    }

}
