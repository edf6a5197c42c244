/*
 * Turns a cell update for the order table into a call on one TradeOrderRow setter, chosen by
 * column index. The constructor fills columnHandlers with one ValueSetter per known column.
 * processValue looks up the setter for the given column and hands it the raw string and the row.
 * Most setters pass the string through unchanged, but the segment and order-type setters convert
 * it first. Subclasses add extra columns to the same map in their own constructors, so the columns
 * a handler accepts depend on which subclass was built.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.OrderType;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.OrderStoreViewImpl;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimpleOrderRowHandler extends AbstractOrderRowHandler {

    private static final Log log = LogFactory.getLog(SimpleOrderRowHandler.class);

    /**
     * Keyed by the column constants of OrderStoreViewImpl. Each handler instance gets its own map,
     * so columns a subclass adds apply only to that subclass's instances. A put with a key already
     * present replaces the earlier setter.
     */
    Map<Integer, ValueSetter> columnHandlers = new HashMap<Integer, ValueSetter>();

    class Handler_STAMP_COL implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            row.setStampString(value);
        }
    }

    class Handler_SEGMENT_COL implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            // The raw segment value goes through Segment.display before it is stored, so the row
            // holds the display form rather than the value received.
            row.setSegmentString(Segment.display(value));
        }
    }

    class Handler_SYMBOL_COL implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            row.setPCodeString(value);
        }
    }

    class Handler_ACCOUNT_COL implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            row.setAccountString(value);
        }
    }

    class Handler_ACTION_TYPE_COL implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            row.setActionString(value);
        }
    }

    class Handler_ORDER_TYPE_COL implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            // The incoming value is read as an order type's short name, and the row stores that
            // type's long name instead.
            OrderType ot = OrderType.fromShortName(value);
            row.setOrderTypeString(ot.getLongName());
        }
    }

    class Handler_STATE_COL implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            row.setStatusString(value);
        }
    }

    class Handler_TOTAL_SIZE_COL implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            row.setSizeString(value);
        }
    }

    class Handler_REMAINING_SIZE_COL implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            row.setFilledSizeString(value);
        }
    }

    class Handler_WEIGHT_PRICE_AVERAGE_FILL_COL implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            row.setWeightAverageFillPriceString(value);
        }
    }

    class Handler_PRICE_COL implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            row.setPriceString(value);
        }
    }

    class Handler_CASH_VOLUME_COL implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            row.setCashVolumeString(value);
        }
    }

    class Handler_TIME_IN_FORCE_COL implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            row.setTifString(value);
        }
    }

    class Handler_EXPIRE_DATE_COL implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            row.setExpireDateString(value);
        }
    }

    class Handler_ORDER_ID_COL implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            row.setOrderIdString(value);
        }
    }

    class Handler_SERVER_ORDER_ID_COL implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            row.setServerOrderIdString(value);
        }
    }

    class Handler_USERNAME_ID_COL implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            row.setUsernameString(value);
        }
    }

    class Handler_ICEBERG implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            row.setIceberg(value);
        }
    }

    class Handler_CANCEL_ON_DISCONNECT implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            row.setCancelOnDisconnect(value);
        }
    }

    /**
     * Protected, so outside this package it is reached only through subclass constructors. Java
     * runs it before a subclass constructor body, so the map is already filled when a subclass
     * adds its columns.
     */
    protected SimpleOrderRowHandler() {
        columnHandlers.put(OrderStoreViewImpl.SYMBOL_COL, new Handler_SYMBOL_COL());
        columnHandlers.put(OrderStoreViewImpl.STAMP_COL, new Handler_STAMP_COL());
        columnHandlers.put(OrderStoreViewImpl.SEGMENT_COL, new Handler_SEGMENT_COL());
        columnHandlers.put(OrderStoreViewImpl.ACCOUNT_COL, new Handler_ACCOUNT_COL());
        columnHandlers.put(OrderStoreViewImpl.ACTION_TYPE_COL, new Handler_ACTION_TYPE_COL());
        columnHandlers.put(OrderStoreViewImpl.ORDER_TYPE_COL, new Handler_ORDER_TYPE_COL());
        columnHandlers.put(OrderStoreViewImpl.STATE_COL, new Handler_STATE_COL());
        columnHandlers.put(OrderStoreViewImpl.TOTAL_SIZE_COL, new Handler_TOTAL_SIZE_COL());
        columnHandlers.put(OrderStoreViewImpl.ICEBERG_COL, new Handler_ICEBERG());
        // The filled-size column is served by Handler_REMAINING_SIZE_COL, which writes through
        // setFilledSizeString.
        columnHandlers.put(OrderStoreViewImpl.FILLED_SIZE_COL, new Handler_REMAINING_SIZE_COL());
        columnHandlers.put(OrderStoreViewImpl.WEIGHT_PRICE_AVERAGE_FILL_COL, new Handler_WEIGHT_PRICE_AVERAGE_FILL_COL());
        columnHandlers.put(OrderStoreViewImpl.PRICE_COL, new Handler_PRICE_COL());
        columnHandlers.put(OrderStoreViewImpl.TIME_IN_FORCE_COL, new Handler_TIME_IN_FORCE_COL());
        columnHandlers.put(OrderStoreViewImpl.EXPIRE_DATE_COL, new Handler_EXPIRE_DATE_COL());
        columnHandlers.put(OrderStoreViewImpl.ORDER_ID_COL, new Handler_ORDER_ID_COL());
        columnHandlers.put(OrderStoreViewImpl.SERVER_ORDER_ID_COL, new Handler_SERVER_ORDER_ID_COL());
        columnHandlers.put(OrderStoreViewImpl.USERNAME_ID_COL, new Handler_USERNAME_ID_COL());
        columnHandlers.put(OrderStoreViewImpl.CASH_VOLUME_COL, new Handler_CASH_VOLUME_COL());
        columnHandlers.put(OrderStoreViewImpl.CANCEL_ON_DISCONNECT_COL, new Handler_CANCEL_ON_DISCONNECT());
    }

    /**
     * Returns the live map, not a copy, so entries put through it change what processValue
     * dispatches; the stop handlers use this to register their stop-price column.
     */
    public Map<Integer, ValueSetter> getColumnHandlers() {
        return columnHandlers;
    }

    @Override
    public void processValue(String value, TradeOrderRow row, int col) {
        // A column with no entry makes get return null, and the next line then throws
        // NullPointerException, so every column passed here needs a registered setter. Example:
        // processValue("X", row, OrderStoreViewImpl.SEGMENT_COL) reaches Handler_SEGMENT_COL and
        // stores Segment.display("X").
        ValueSetter handler = columnHandlers.get(col);
        handler.setValue(value, row);
    }
}
