package com.norvidor.client.arch.quotes.service;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.quotes.QuoteContribution;
import com.norvidor.client.arch.quotes.QuoteEntry;
import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.QuoteResult;
import com.norvidor.client.arch.quotes.RFQException;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Indexes quote requests by QuoteReqID and QuoteReqServerID, and maps QuoteIDs and ClOrdIDs back
 * to a QuoteReqID. Plain HashMaps with no locking.
 */
public class QuotesRepo {

    /**
     * All QuoteRequests, in any status (might be expired and still in here)
     * Key is the QuoteReqID; 
     */
    private final Map<String,QuoteRequest> requestByRequestId = new HashMap<>();
    
    /**
     * All QuoteRequests, in any status (might be expired and still in here)
     * Key is the QuoteReqServerID; 
     */
    private final Map<String,QuoteRequest> requestByServerId = new HashMap<>();
    
    // QuoteID to QuoteReqID (for a contribution, retrieve the request)
    private final Map<String,String> quoteIdToRequestId = new HashMap<>();
    
    // ClOrdID to QuoteReqID (for an order, retrieve the request)
    private final Map<String,String> clOrdIdToRequestId = new HashMap<>();
    
    /**
     * The server ID may be unknown when a request is first added. ackRequest maps it later, so
     * server-ID lookups find nothing until then.
     */
    public void addRequest(QuoteRequest request) {
        requestByRequestId.put(request.getQuoteReqID(), request);
        if (request.getQuoteReqServerID() != null) {
            requestByServerId.put(request.getQuoteReqServerID(), request);
        }
    }
    
    public void ackRequest(QuoteRequest request) {
        requestByServerId.put(request.getQuoteReqServerID(), request);
    }

    public QuoteRequest getRequestByServerID(String quoteReqServerID) {
        return requestByServerId.get(quoteReqServerID);
    }
    
    public void addOrder(String clOrdID, String requestId) {
        clOrdIdToRequestId.put(clOrdID, requestId);
    }
    
    public String getRequestIdFromClOrdID(String clOrdID) {
        return clOrdIdToRequestId.get(clOrdID);
    }
    
    /**
     * Remove this QuoteRequest from our maps, including the QuoteID mappings of its QuoteResult contributions.
     */
    public void removeRequest(QuoteRequest request) {
        // HashMap accepts a null key here, so requests never acked are removed the same way.
        requestByServerId.remove(request.getQuoteReqServerID());
        requestByRequestId.remove(request.getQuoteReqID());
        if (request.getQuoteResult() != null) {
            for (QuoteContribution contrib : request.getQuoteResult().getContributions()) {
                quoteIdToRequestId.remove(contrib.getQuoteID());
            }
        }
    }
    
    /**
     * Remove Quote Requests that are expired.
     */
    public void cleanTerminalRequests() {
        // collect first so the map is not modified while iterating over it
        List<QuoteRequest> toRemove = new LinkedList<>();
        for (QuoteRequest request : requestByRequestId.values()) {
            if (request.isExpired()) {
                toRemove.add(request);
            }
        }
        for (QuoteRequest request : toRemove) {
            removeRequest(request);
        }
    }

    public QuoteRequest getRequestById(String id) {
        return requestByRequestId.get(id);
    }
    
    /**
     * This is a view backed by the map, so later adds and removals show through it.
     */
    public Collection<QuoteRequest> getQuoteRequests() {
        return requestByRequestId.values();
    }
    
    /**
     * Add this contribution to the request's QuoteResult, creating one if necessary.
     * Returns the request matching the quote's quote request ID.
     */
    public QuoteRequest addContribution(QuoteContribution quote) throws RFQException {
        // Also thrown once the request has been cleaned out as expired.
        QuoteRequest request = getRequestById(quote.getQuoteReqID());
        if (request == null) {
            throw new RFQException("No request matching contribution QuoteReqID "+quote.getQuoteReqID());
        }
        // get the result or create one if needed
        if (request.getQuoteResult() == null) {
            request.setQuoteResult(new QuoteResult(quote.getQuoteReqID()));
        }
        request.getQuoteResult().addContribution(quote);
        // Each contribution overwrites the stamp, so it always holds the stamp of the last one
        // added.
        request.getQuoteResult().setStamp(new Date(quote.getStamp().longValue()));
        // getRequestFromQuoteID depends on this entry, and removeRequest drops it again.
        quoteIdToRequestId.put(quote.getQuoteID(), quote.getQuoteReqID());
        return request;
    }
    
    public QuoteRequest getRequestFromQuoteID(String quoteID) {
        String quoteReqID = quoteIdToRequestId.get(quoteID);
        // Null when the QuoteID was never mapped or its request is no longer held.
        return (quoteReqID == null) ? null : getRequestById(quoteReqID);
    }
    
    /**
     * False for an unknown ID. True only when the request carries our own quote entry.
     */
    public boolean quotedForThisRequest(String quoteReqID) {
        QuoteRequest request = requestByRequestId.get(quoteReqID);
        if (request != null) {
            return request.getMyQuoteEntry() != null;
        }
        return false;
    }
    
    /**
     * Same test as quotedForThisRequest, keyed by the result's QuoteReqID.
     */
    public boolean contributedThisResult(QuoteResult quoteResult) {
        QuoteRequest request = requestByRequestId.get(quoteResult.getQuoteReqID());
        if (request != null) {
            return request.getMyQuoteEntry() != null;
        }
        return false;
    }
    
    public void addQuoteEntry(QuoteEntry quoteEntry) {
        // Our own entry's QuoteID resolves through the same map as contributions.
        quoteIdToRequestId.put(quoteEntry.getQuoteID(), quoteEntry.getRequest().getQuoteReqID());
    }

    /**
     * Matches products with equals and counts requests whether or not they were sent.
     */
    public boolean requestIsInProgress(IProduct product) {
        for (QuoteRequest request : requestByRequestId.values()) {
            if (request.getProduct().equals(product) && request.isInProgress()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts only requests that were both sent and still in progress.
     */
    public int getRequestInProgressCount() {
        int count = 0;
        for (QuoteRequest request : requestByRequestId.values()) {
            if (request.sent() && request.isInProgress()) {
                    count++;
            }
        }
        return count;
    }

    public int getRequestInProgressCount(IProduct product) {
        int count = 0;
        for (QuoteRequest request : requestByRequestId.values()) {
            // Products are compared with equals here, so an equal but distinct instance is
            // counted.
            if (request.sent() && request.isInProgress() && request.getProduct().equals(product)) {
                    count++;
            }
        }
        return count;
    }
}
