/*
 * Builds a blotter row for a sent quote request, passing the same account as both account
 * arguments and exposing the quote request ID in the server order id column; the description and
 * business id are empty strings rather than null.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

public class QuoteRequestSentPrivateBlotterItem extends PrivateBlotterItem {

    private String quoteReqID = null;

    private final String OPERATION = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_rfqSent);

    public QuoteRequestSentPrivateBlotterItem(String timestamp, Segment segment, String symbol, String size, String account,
            String quoteReqID) {
        super(timestamp, segment, symbol, size, null, null, account, account, null, null, null);
        this.quoteReqID = quoteReqID;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getOperation() {
        return OPERATION;
    }

    @Override
    public String getServerOrderId() {
        return quoteReqID;
    }

    @Override
    public String getBusinessId() {
        return "";
    }

}
