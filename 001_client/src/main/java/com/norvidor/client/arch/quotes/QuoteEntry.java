/*
 * Holds one quote entry on a request: bid and offer prices and sizes, the account, the owning
 * QuoteRequest and the quote IDs. Only the status and error message can change after construction.
 * The status starts as SUBMITTED and is changed through setStatus; QuoteRequest and
 * ReceivedFlowStatus compare it with ACTIVE and REJECTED. getPrice and getSize pick one side for a
 * QuoteContribType, so a contribution of a given type can be matched against the entry's side of
 * the same kind. Ordering follows the stamp.
 */
package com.norvidor.client.arch.quotes;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;

/**
 * 
 * Represents a player's entry for a game
 */
public class QuoteEntry implements Comparable<QuoteEntry> {

    private final Long stamp;
    private final IProduct product;
    private final Size bidSize;
    private final Size offerSize;
    private final Price bidPrice;
    private final Price offerPrice;
    private final String account;
    private final QuoteRequest request;
    private final String quoteID;
    private final String quoteMsgID;
    /**
     * Mutable, unlike the quote data; QuoteRequest.hasActiveQuoteEntry and hasRejectedQuoteEntry
     * read it.
     */
    private EntryStatus status;
    private String errorMessage;

    @Override
    public String toString() {
        // Shows only status and error message, not the prices or sizes.
        return "QuoteEntry [status=" + status + ", errorMessage=" + errorMessage + "]";
    }

    public QuoteEntry(Long stamp, IProduct product, Size bidSize, Size offerSize, Price bidPrice, Price offerPrice,
            String account, QuoteRequest request, String quoteID, String quoteMsgID) {
        super();
        this.stamp = stamp;
        this.product = product;
        this.bidSize = bidSize;
        this.offerSize = offerSize;
        this.bidPrice = bidPrice;
        this.offerPrice = offerPrice;
        this.account = account;
        this.request = request;
        this.quoteID = quoteID;
        this.quoteMsgID = quoteMsgID;
        status = EntryStatus.SUBMITTED;
    }

    /**
     * BB and WB read the bid side, BO and WO the offer side; for example, getPrice(WO) returns
     * offerPrice. The default branch is not reached by the four current constants, and a null type
     * throws NullPointerException at the switch.
     */
    public Price getPrice(QuoteContribType type) {
        Price price = null;
        switch (type) {
        case BB:
        case WB:
            price = bidPrice;
            break;
        case BO:
        case WO:
            price = offerPrice;
            break;
        default:
            break;
        }
        return price;
    }

    /**
     * Uses the same side mapping as getPrice: getSize(BB) returns bidSize and getSize(BO) returns
     * offerSize.
     */
    public Size getSize(QuoteContribType type) {
        Size size = null;

        switch (type) {
        case BB:
        case WB:
            size = bidSize;
            break;
        case BO:
        case WO:
            size = offerSize;
            break;
        default:
            break;
        }
        return size;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public EntryStatus getStatus() {
        return status;
    }

    /**
     * True only for ACTIVE, so a freshly built SUBMITTED entry is not active.
     */
    public boolean isActive() {
        return getStatus() == EntryStatus.ACTIVE;
    }

    public void setStatus(EntryStatus status) {
        this.status = status;
    }

    public Long getStamp() {
        return stamp;
    }

    public IProduct getProduct() {
        return product;
    }

    public String getAccount() {
        return account;
    }

    public String getQuoteID() {
        return quoteID;
    }

    public Price getBidPrice() {
        return bidPrice;
    }

    public Price getOfferPrice() {
        return offerPrice;
    }

    public Size getBidSize() {
        return bidSize;
    }

    public Size getOfferSize() {
        return offerSize;
    }

    /**
     * If either stamp is null, the NullPointerException is caught and the two entries compare as
     * equal.
     */
    @Override
    public int compareTo(QuoteEntry o) {
        try {
            return getStamp().compareTo(o.getStamp());
        } catch (Throwable e) {
            // TODO: back and forth, compare better than this.
            return 0;
        }
    }

    public String getQuoteMsgID() {
        return quoteMsgID;
    }

	public QuoteRequest getRequest() {
		return request;
	}
}
