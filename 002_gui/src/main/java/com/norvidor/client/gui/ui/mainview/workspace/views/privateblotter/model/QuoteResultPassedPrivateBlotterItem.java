/*
 * Builds a blotter row for a quote result that was declined. It takes the timestamp from the quote
 * result's stamp and leaves size, prices and accounts unset. The description summarises the
 * result's best and weighted-average contributions, and the server order id column holds the quote
 * request's server ID.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model;

import com.norvidor.client.arch.quotes.QuoteContribution;
import com.norvidor.client.arch.quotes.QuoteResult;
import com.norvidor.client.arch.quotes.events.internal.QuoteResultPassed;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

public class QuoteResultPassedPrivateBlotterItem extends PrivateBlotterItem {

    private final String OPERATION = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_quoteDeclined);

    private final String quoteReqID;

    private final String description;

    public QuoteResultPassedPrivateBlotterItem(QuoteResultPassed event) {
        super(formatDate(event.getRequest().getQuoteResult().getStamp()).toString(),
                event.getRequest().getProduct().getSegment(), event.getRequest().getProduct().getId(), null, null, null,
                null, null, null, null, null);
        quoteReqID = event.getRequest().getQuoteReqServerID();
        description = getItemDetail(event.getRequest().getQuoteResult());
    }

    /**
     * All four contributions must be present, or building the text throws a NullPointerException
     * in the constructor. Best bid and offer appear as size x price, the weighted bid as size x
     * price, and the weighted offer by price only, e.g. "MP: BID 5 x 10.2, OFFER 3 x 10.4 / PPP: 8
     * x 10.25/10.35".
     */
    private String getItemDetail(final QuoteResult quoteResult) {
        StringBuilder sb= new StringBuilder();

        QuoteContribution bb = quoteResult.getBestBid();
        QuoteContribution bo = quoteResult.getBestOffer();
        QuoteContribution wb = quoteResult.getWapBid();
        QuoteContribution wo = quoteResult.getWapOffer();

        return "MP: "+"BID "+bb.getSize()+" x "+bb.getPrice()+", OFFER "+bo.getSize()+" x "+bo.getPrice()+" / PPP: "+
                wb.getSize()+" x "+ wb.getPrice()+"/"+wo.getPrice();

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
        return quoteReqID;
    }

    @Override
    public String getBusinessId() {
        return "";
    }
}
