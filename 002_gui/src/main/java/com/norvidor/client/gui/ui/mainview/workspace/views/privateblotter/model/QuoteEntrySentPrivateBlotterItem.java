/*
 * Builds a blotter row for a quote entry that was sent: the timestamp comes from the entry's
 * stamp, the size from its bid size, and an account from the entry depending on which sides are
 * priced. The description shows both prices, and the server order id column holds the quote
 * request's server ID.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model;

import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.quotes.QuoteEntry;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.util.Date;

public class QuoteEntrySentPrivateBlotterItem extends PrivateBlotterItem {

    private final String OPERATION = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_quoteSent);

    private final String quoteReqServerID;

    private final String description;

    public QuoteEntrySentPrivateBlotterItem(QuoteEntry qe) {
        // The account is passed as the first account argument only when a bid price exists and as
        // the second only when an offer price exists, so a one-sided quote fills only one of them.
        super(PrivateBlotterItem.formatDate(new Date(qe.getStamp())), qe.getProduct().getSegment(),
                qe.getProduct().getId(), qe.getBidSize().toString(), null, null, qe.getBidPrice() != null ? qe.getAccount() : null,
                qe.getOfferPrice() != null ? qe.getAccount() : null, null, null, null);
        this.quoteReqServerID = qe.getRequest().getQuoteReqServerID();
        // A side with no price is shown with a Price built only from the product's price decimal
        // places.
        final Price bidPrice = qe.getBidPrice() != null ? qe.getBidPrice() : getZeroPrice(qe.getProduct());
        final Price offerPrice = qe.getOfferPrice() != null ? qe.getOfferPrice() : getZeroPrice(qe.getProduct());
        description = "BID " + bidPrice + ", OFFER " + offerPrice;
    }

    Price getZeroPrice(IProduct product) {
        final int decQtyForProd = product.getPriceDecimalPlaces();
        return new Price(decQtyForProd);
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
        // An empty string rather than null, so the CSV column is left blank.
        return "";
    }
}
