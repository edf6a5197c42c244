package com.norvidor.client.arch.quotes;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;

/**
 * 
 * Represents the contribution of a player to the result of a {@link com.norvidor.client.arch.quotes.QuoteRequest}.
 * This is a dumb object and is part of the {@link com.norvidor.client.arch.quotes.QuoteResult}
 *
 */
public class QuoteContribution implements Comparable<QuoteContribution> {
	private final Long stamp;
	private final IProduct product;
	private final Size size;
	private final Price price;
	private final String quoteReqID;
	private final String quoteID;
	private final QuoteContribType contribType;
	private final Long validUntilTime;
	
	public String getQuoteReqID() {
		return quoteReqID;
	}

	
	
	public QuoteContribution(Long stamp, IProduct product, Size size,
			Price price, String quoteReqID, String quoteID, String quoteMsgID, long validUntil) {
		this.stamp = stamp;
		this.product = product;
		this.size = size;
		this.price = price;
		this.quoteReqID = quoteReqID;
		this.quoteID = quoteID;
		// quoteMsgID must equal a constant name exactly (BB, BO, WB or WO). Any other text throws
		// IllegalArgumentException, and null throws NullPointerException.
		this.contribType = QuoteContribType.valueOf(quoteMsgID);
		// validUntil arrives as a primitive and is boxed, so getValidUntilTime never returns null.
		this.validUntilTime = validUntil;
	}


	public Long getValidUntilTime() {
		return validUntilTime;
	}


	public Long getStamp() {
		return stamp;
	}
	public IProduct getProduct() {
		return product;
	}
	public String getQuoteID() {
		return quoteID;
	}
	public Size getSize() {
		return size;
	}
	public Price getPrice() {
		return price;
	}

	@Override
	public int compareTo(QuoteContribution o) {
		// Orders by stamp. A null stamp on either side, or a null argument, is caught and treated
		// as equal.
		try {
			return getStamp().compareTo(o.getStamp());
		} catch (Throwable e) {
			// TODO: back and forth, compare better than this.
			return 0;
		}
	}
	
	public QuoteContribType getContribType() {
		return contribType;
	}
}
