/*
 * Builds a blotter row for an allocation. It fills the base fields directly instead of going
 * through the full base constructor, so stop price and status stay unset.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model;

import com.norvidor.client.arch.common.AllocationStatus;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

public class AllocationPrivateBlotterItem extends PrivateBlotterItem {


    private final String tradeId;
    private final String operation;

    public AllocationPrivateBlotterItem(String timestamp, Segment segment, String symbol, String size, String price, String account, ActionType actionType, AllocationStatus status, String orderType, String allocID, String tradeId) {

        super();
        this.timestamp = timestamp;
        this.symbol = symbol;
        this.segment = segment;
        this.size = size;
        this.price = price;
        this.orderType = orderType;
        this.actionType = actionType;
        this.tradeId = tradeId;

        // The account goes to the buy side only when the action is the BuyAction singleton,
        // compared by identity. Any other action, null included, files it as the sell account.
        if (actionType == BuyAction.getInstance()) {
            buyAccount = account;
        } else {
            sellAccount = account;
        }
        // The operation label is resolved once here, so it keeps the language that was active at
        // construction.
        operation = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_allocation);
    }


    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getOperation() {
        return operation;
    }

    @Override
    public String getServerOrderId() {
        return "";
    }

    @Override
    public String getBusinessId() {
        return this.tradeId;
    }
}
