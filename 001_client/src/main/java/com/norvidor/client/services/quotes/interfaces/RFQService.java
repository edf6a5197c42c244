/*
 * Declares the request-for-quote operations: sending a quote request for a product and size,
 * answering a request with bid and offer prices, accepting or declining a received quote
 * contribution, and checking whether a product's request is pending or a request limit is reached.
 */
package com.norvidor.client.services.quotes.interfaces;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.quotes.PriceType;
import com.norvidor.client.arch.quotes.QuoteContribution;
import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.services.interfaces.Service;

public interface RFQService extends Service {

	String SERVICE_NAME = "RFQService";
	
	void sendQuoteRequest(IProduct product, Size sz, String account) throws ApplicationException;
	void sendQuote(QuoteRequest request, Size sz, Price bid, Price offer, String account) throws ApplicationException;
	void sendAcceptQuote(QuoteContribution response, PriceType priceType, Size occShares) throws ApplicationException;
	void sendDeclineQuoteResults(QuoteContribution response, Size occShares) throws ApplicationException;

	/**
	 * Both checks return a boolean and, unlike the senders, declare no exception.
	 */
	boolean requestInProgress(IProduct product);
	boolean reachedMaxRequests();
}
