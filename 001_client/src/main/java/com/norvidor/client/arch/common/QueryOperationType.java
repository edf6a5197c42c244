/*
 * Query trade categories whose toString is the localized label looked up by constant name through
 * Lang.
 */
package com.norvidor.client.arch.common;

import com.norvidor.client.i18n.Lang;

public enum QueryOperationType {
    ALLOCATION, GIVEUP, BLOCK_TRADE, MARKET_BLOCK_TRADE, FLOOR_BLOCK_TRADE, FLOOR_TRADE, REGULAR_TRADE,
    RFQ_TRADE;

    public String getDisplayValue() {
        return Lang.instance().getLocalString(QueryOperationType.class, name());
    }

    @Override
    public String toString() {
        return getDisplayValue();
    }
}
