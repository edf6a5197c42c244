package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model;

import com.norvidor.client.arch.quotes.QuoteContribType;
import com.norvidor.client.arch.quotes.events.internal.QuoteResultActioned;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

/**
 * Builds a blotter row for a quote that was accepted. The timestamp, description prefix and
 * account side all depend on the request and the accepted contribution type, and the server order
 * id column holds the quote request's server ID.
 */
public class QuoteResultActionedPrivateBlotterItem extends PrivateBlotterItem {

    private final String OPERATION = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_quoteAccepted);

    private final String quoteReqServerID;

    private final String description;

    public QuoteResultActionedPrivateBlotterItem(QuoteResultActioned event) {
        // The stamp of this client's own accept is used when the request reports one; otherwise
        // QuotesManager supplies the server date.
        super(formatDate(event.getRequest().isMyAccept() ? event.getRequest().getMyQuoteAccept().getStamp() : QuotesManager.getServerDate()),
                event.getRequest().getProduct().getSegment(), event.getRequest().getProduct().getId(), event
                        .getOrderQty().toString(), null, null, null, null, null, null, null);
        quoteReqServerID = event.getRequest().getQuoteReqServerID();
        QuoteContribType ct =event.getQuoteType();
        // BB and BO get the "MP: " prefix and every other type gets "PPP: ", followed by that
        // contribution's price from the quote result; for WB, the text is "PPP: " and the WB
        // price.
        String pxType = ((ct==QuoteContribType.BB)||(ct==QuoteContribType.BO))?"MP: ":"PPP: ";
        description = pxType + event.getRequest().getQuoteResult().getContribution(ct).getPrice();

        // For a BB or WB acceptance the request account is placed on the sell side; for any other
        // type, such as BO, it is placed on the buy side.
        boolean acceptedBuy = ((ct==QuoteContribType.BB)||(ct==QuoteContribType.WB));
        if (acceptedBuy) {
            setSellAccount(event.getRequest().getAccount());
        } else {
            setBuyAccount(event.getRequest().getAccount());
        }
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getOperation() {
        return OPERATION;
    }

    @Override
    public String getServerOrderId() {
        return quoteReqServerID;
    }

    @Override
    public String getBusinessId() {
        return "";
    }
}
