/*
 * Collects the contributions received for one quote request, keyed by QuoteContribType, and
 * reports itself available once all four types are present. The owning QuoteRequest becomes its
 * parent through QuoteRequest.setQuoteResult. acceptContribution stores the accept it creates on
 * that parent, not here.
 */
package com.norvidor.client.arch.quotes;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.quotes.service.QuotesManager;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This class contains the result of a {@link com.norvidor.client.arch.quotes.QuoteRequest}.
 * It also retains all {@link com.norvidor.client.arch.quotes.QuoteContribution} that the players do, 
 * and when actioned, there is an {@link com.norvidor.client.arch.quotes.QuoteAccept} that is generated
 *
 */
public class QuoteResult {

    /**
     * The type key allows at most one contribution per type, so four in total.
     */
    private final Map<QuoteContribType, QuoteContribution> contributions = new HashMap<QuoteContribType, QuoteContribution>();
    private Date stamp;
    private final String quoteReqID;
    /**
     * acceptContribution depends on this being set first; otherwise it throws
     * NullPointerException.
     */
    private QuoteRequest parent;

    public QuoteResult(String quoteReqID) {
        this.quoteReqID = quoteReqID;
    }

    public String getQuoteReqID() {
        return quoteReqID;
    }

    public void acceptContribution(QuoteContribution myAcceptedContribution, Size size) {
        // The new accept starts as SUBMITTED and takes only the chosen contribution's type plus
        // the caller's size. It overwrites any earlier own accept on the parent.
        QuoteAccept quoteAccept = new QuoteAccept(QuotesManager.getServerDate(), myAcceptedContribution.getContribType(), size);
        parent.setMyQuoteAccept(quoteAccept);
    }

    public Collection<QuoteContribution> getContributions() {
        // Returns the map's live values view, in no fixed order.
        return contributions.values();
    }

    public void addContribution(QuoteContribution contrib) {
        // A second contribution of the same type replaces the first.
        this.contributions.put(contrib.getContribType(), contrib);
    }

    public QuoteContribution getContribution(QuoteContribType type) {
        return contributions.get(type);
    }

    public QuoteContribution getBestBid() {
        return contributions.get(QuoteContribType.BB);
    }

    public QuoteContribution getBestOffer() {
        return contributions.get(QuoteContribType.BO);
    }

    public QuoteContribution getWapBid() {
        return contributions.get(QuoteContribType.WB);
    }

    public QuoteContribution getWapOffer() {
        return contributions.get(QuoteContribType.WO);
    }

    public boolean isAvailable() {
        // Four entries means every type is present, because the keys are the four QuoteContribType
        // values.
        return contributions.size() == 4;
    }

    public Date getStamp() {
        return stamp;
    }

    public void setStamp(Date stamp) {
        this.stamp = stamp;
    }

	public QuoteRequest getParent() {
		return parent;
	}

	public void setParent(QuoteRequest parent) {
		this.parent = parent;
	}

	
}
