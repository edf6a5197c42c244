/*
 * Stores display state for products: the last bid and offer prices and the last price colour per
 * product id, plus one trend and one bid and offer position shared by the whole instance. The
 * per-id maps are Hashtables, so each call is synchronized and null keys or values throw
 * NullPointerException. The shared fields are volatile so that a set is seen by later reads on
 * other threads.
 */
package com.norvidor.client.services.products.helpers;

import com.norvidor.client.arch.common.price.Price;

import java.awt.Color;
import java.util.Hashtable;

@Deprecated
public class ProductsColorsHelper {
	// default state
	private volatile PriceTrend lastPriceTrend = PriceTrend.Flat; 
	private volatile PositionInBook bidPosition = PositionInBook.NoOrder; 
	private volatile PositionInBook offerPosition = PositionInBook.NoOrder; 
	private final Hashtable<String, Price> lastBidPrices = new Hashtable<String, Price>();
	private final Hashtable<String, Price> lastOfferPrices = new Hashtable<String, Price>();
	private final Hashtable<String, Color> lastPriceColor = new Hashtable<String, Color>();
	
	public ProductsColorsHelper() {
	}

	/**
	 * Returns null when no bid price has been stored for the pid.
	 */
	public Price getLastBidPriceFor(String pid) {
		return lastBidPrices.get(pid);
	}

	public Price getLastOfferPriceFor(String pid) {
		return lastOfferPrices.get(pid);
	}

	public void setLastBidPriceFor(String pid, Price price) {
		lastBidPrices.put(pid, price);
	}

	public void setLastOfferPriceFor(String pid, Price price) {
		lastOfferPrices.put(pid, price);
	}

	public Color getLastPriceColorFor(String pid) {
		return lastPriceColor.get(pid);
	}

	public void setLastPriceColor(String pid,	Color lpColor) {
		lastPriceColor.put(pid, lpColor);
	}

	/**
	 * Only the per-product maps are emptied; trend and positions keep their values.
	 */
	public void clearAll() {
		lastBidPrices.clear();
		lastOfferPrices.clear();
		lastPriceColor.clear();
	}

	public PriceTrend getLastPriceTrend() {
		return lastPriceTrend;
	}


	public void setLastPriceTrend(PriceTrend lastPriceTrend) {
		this.lastPriceTrend = lastPriceTrend;
	}

	public PositionInBook getBidPosition() {
		return bidPosition;
	}

	public void setBidPosition(PositionInBook bidPosition) {
		this.bidPosition = bidPosition;
	}

	public PositionInBook getOfferPosition() {
		return offerPosition;
	}

	public void setOfferPosition(PositionInBook offerPosition) {
		this.offerPosition = offerPosition;
	}

}
