/*
 * Maps each order-entry action mode to the set of input fields it uses. The static block fills
 * every constant's set once, at class initialization, and has() answers membership from that set.
 * Each paired mode (offer/bid, sell/buy, clicking, out) shares its partner's set object, so
 * changing one would change both.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels;

import com.norvidor.client.arch.services.config.register.OasisRegistry;

import java.util.EnumSet;
import java.util.Set;

public enum ActionMode {
    SELECTION_MODE,
    BID_MODE,
    OFFER_MODE,
    BUY_MODE,
    SELL_MODE,
    BUY_CLICKING_MODE,
    SELL_CLICKING_MODE,
    BID_OUT_MODE,
    OFFER_OUT_MODE,
    BT_MODE,
    REPLACE_ORDER_MODE,
    RFQ_MODE,
    ;

    /**
     * Null until the static block runs; that block assigns it for every constant, so has() cannot
     * see null.
     */
    private Set<Field> fields;

    enum Field {
        Account,
        BidOfferAccounts,
        Price,
        Rate,
        Quantity,
        Book,
        CancelPrev,
        OrderType,
        Tif,
        Iceberg,
        orders,
        orderCancel
    }

    boolean has(Field f) {
        return fields.contains(f);
    }

    static {
        BID_MODE.fields = EnumSet.of(Field.Account, Field.Price, Field.Rate, Field.Quantity, Field.Book, Field.CancelPrev, Field.OrderType, Field.Tif, Field.Iceberg,
                Field.orders ,Field.orderCancel);
        OFFER_MODE.fields = BID_MODE.fields;
        BUY_MODE.fields = EnumSet.of(Field.Account, Field.Price, Field.Rate, Field.Quantity);
        SELL_MODE.fields = BUY_MODE.fields;
        BUY_CLICKING_MODE.fields = EnumSet.of(Field.Account, Field.Price, Field.Rate, Field.Quantity, Field.Iceberg);
        SELL_CLICKING_MODE.fields = BUY_CLICKING_MODE.fields;
        BID_OUT_MODE.fields = EnumSet.of(Field.orders, Field.orderCancel);
        OFFER_OUT_MODE.fields = BID_OUT_MODE.fields;
        BT_MODE.fields = EnumSet.of(Field.BidOfferAccounts, Field.Price, Field.Quantity);
        // The registry flag is read only once, so a later change does not add or remove Iceberg.
        if(OasisRegistry.instance().getBoolean("icebergReplace", false)) {
            REPLACE_ORDER_MODE.fields = EnumSet.of(Field.Account, Field.Price, Field.Rate, Field.Quantity, Field.Book, Field.CancelPrev, Field.Iceberg);
        } else {
            REPLACE_ORDER_MODE.fields = EnumSet.of(Field.Account, Field.Price, Field.Rate, Field.Quantity, Field.Book, Field.CancelPrev);
        }
        RFQ_MODE.fields = EnumSet.of(Field.Price, Field.Quantity);
        // An empty set, so has() returns false for every field.
        SELECTION_MODE.fields = EnumSet.noneOf(Field.class);
    }
}
