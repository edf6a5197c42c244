/*
 * Derives, per product, where the user's orders stand against the current best bid and offer, and
 * which way the bid, offer, last and TNA values moved. The result is kept in one FinValueTrends
 * object per product id. computePriceTrends works on prices and the three TNA values, and
 * computeRateTrends on buy, sell and last rates, each with its own map. Each call reads book
 * positions from the product and the order manager and reads trends from the old and new values in
 * the change set. It writes both into the stored object and returns that object, so a caller
 * holding it also sees later updates.
 */
package com.norvidor.client.services.products.helpers;

import com.norvidor.client.arch.common.FinValue;
import com.norvidor.client.arch.common.Rate;
import com.norvidor.client.arch.common.order.OrderProperty;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.services.products.manager.ProductPropertiesChangeSet;
import com.norvidor.client.services.products.manager.ProductPropertyChange;
import com.norvidor.client.util.SegmentStatusHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PriceTrendHelper {
	
	private static final Log log = LogFactory.getLog(PriceTrendHelper.class);
	
	/**
	 * Latest book positions and trends for one product. The fields are volatile so readers on
	 * other threads see each update, and each position keeps its previous value so the changed
	 * methods can tell whether the last update moved it.
	 */
	public static class FinValueTrends {
		
		private volatile PositionInBook bidPosition = PositionInBook.NoOrder;
		private volatile PositionInBook oldBidPosition = PositionInBook.NoOrder;
		
		private volatile PositionInBook offerPosition = PositionInBook.NoOrder;
		private volatile PositionInBook oldOfferPosition = PositionInBook.NoOrder;
		
		private volatile FinValueTrend bidTrend = FinValueTrend.Flat;
		private volatile FinValueTrend  offerTrend = FinValueTrend.Flat;
		private volatile FinValueTrend  lastTrend = FinValueTrend.Flat;
		
		private volatile FinValueTrend  tnaLPTrend = FinValueTrend.Flat;
		private volatile FinValueTrend  tnaBPTrend = FinValueTrend.Flat;
		private volatile FinValueTrend  tnaOPTrend = FinValueTrend.Flat;
		
		
		/**
		 * Shifts the current position into the old slot before storing the new one; calling it
		 * twice with the same value makes bidPositionchanged false.
		 */
		public void updateBidPosition(PositionInBook bidPosition) {
			this.oldBidPosition = this.bidPosition;
			this.bidPosition = bidPosition;
		}
		
		public void updateOfferPosition(PositionInBook offerPosition) {
			this.oldOfferPosition = this.offerPosition;
			this.offerPosition = offerPosition;
		}
		
		/**
		 * Null keeps the current trend, but Flat overwrites it, so a bid that did not change in an
		 * update shows Flat.
		 */
		public void updateBidTrend(FinValueTrend priceTrend) {
			if(priceTrend != null){
				this.bidTrend = priceTrend;
			}
		}
		
		public void updateOfferTrend(FinValueTrend priceTrend) {
			if(priceTrend != null){
				this.offerTrend = priceTrend;
			}
		}
		
		/**
		 * Flat is ignored so the last direction persists: after Up, an update with no price move
		 * keeps Up until a Down arrives.
		 */
		public void updateLastTrend(FinValueTrend priceTrend) {
			// dont change if new trend is flat
			if(priceTrend != null && priceTrend != FinValueTrend.Flat){
				this.lastTrend = priceTrend;
			}
		}
		
		/**
		 * Same rule as updateLastTrend: only Up or Down replaces the stored trend.
		 */
		public void updateTNA_LPTrend(FinValueTrend priceTrend) {
			// dont change if new trend is flat
			if(priceTrend != null && priceTrend != FinValueTrend.Flat){
				this.tnaLPTrend = priceTrend;
			}
		}
		
		public void updateTNA_BPTrend(FinValueTrend priceTrend) {
			// dont change if new trend is flat
			if(priceTrend != null && priceTrend != FinValueTrend.Flat){
				this.tnaBPTrend = priceTrend;
			}
		}
		
		public void updateTNA_OPTrend(FinValueTrend priceTrend) {
			// dont change if new trend is flat
			if(priceTrend != null && priceTrend != FinValueTrend.Flat){
				this.tnaOPTrend = priceTrend;
			}
		}
		
		public PositionInBook getBidPosition() {
			return bidPosition;
		}
		
		public PositionInBook getOfferPosition() {
			return offerPosition;
		}
		
		
		public FinValueTrend getBidTrend() {
			return bidTrend;
		}
		
		public FinValueTrend getOfferTrend() {
			return offerTrend;
		}
		
		public FinValueTrend getLastTrend() {
			return lastTrend;
		}
		
		
		public FinValueTrend getTNA_LPTrend() {
			return tnaLPTrend;
		}
		
		public FinValueTrend getTNA_BPTrend() {
			return tnaBPTrend;
		}
		
		public FinValueTrend getTNA_OPTrend() {
			return tnaOPTrend;
		}
		
		public boolean bidPositionchanged() {
			return bidPosition != oldBidPosition;
		}
		
		public boolean offerPositionChanged() {
			return offerPosition != oldOfferPosition;
		}
	
		@Override
		public String toString() {
			return "Trend [bidPosition=" + bidPosition + ", oldBidPosition="
					+ oldBidPosition + ", offerPosition=" + offerPosition
					+ ", oldOfferPosition=" + oldOfferPosition + ", bidTrend="
					+ bidTrend + ", offerTrend=" + offerTrend + ", lastTrend="
					+ lastTrend + "]";
		}
		
	}
	
	private final Map<String, FinValueTrends> priceTrends = new ConcurrentHashMap<>();
	private final Map<String, FinValueTrends> rateTrends = new ConcurrentHashMap<>();
	
	
	/**
	 * Updates and returns the stored book positions and price trends of the product.
	 * [bid is orders.actionName == 'BUY' ; offer is orders.actionName == 'SELL']
	 */
	public FinValueTrends computePriceTrends(IProduct product, ProductPropertiesChangeSet changeSet) {
		
		// Positions come from the product's current state, not the change set, so they are
		// recomputed on every call even when no price changed.
		PositionInBook bidPosition = calculatePositionInBook(product, ProductProperty.BIDPRICE);
		PositionInBook offerPosition = calculatePositionInBook(product, ProductProperty.OFFERPRICE);
		
		// A property missing from the change set yields Flat, which resets the bid and offer
		// trends but leaves the last and TNA trends as they were.
		FinValueTrend bidPriceTrend = calculateFinValueTrend(changeSet.get(ProductProperty.BIDPRICE));
		FinValueTrend offerPriceTrend = calculateFinValueTrend(changeSet.get(ProductProperty.OFFERPRICE));
		FinValueTrend lastPriceTrend = calculateFinValueTrend(changeSet.get(ProductProperty.LASTPRICE));
		
		FinValueTrend tnaLPTrend = calculateFinValueTrend(changeSet.get(ProductProperty.TNA_LP));
		FinValueTrend tnaBPTrend = calculateFinValueTrend(changeSet.get(ProductProperty.TNA_BP));
		FinValueTrend tnaOPTrend = calculateFinValueTrend(changeSet.get(ProductProperty.TNA_OP));
		
		FinValueTrends trend = getPriceTrends(product);
		
		trend.updateBidPosition(bidPosition);
		trend.updateOfferPosition(offerPosition);
		
		trend.updateBidTrend(bidPriceTrend);
		trend.updateOfferTrend(offerPriceTrend);
		trend.updateLastTrend(lastPriceTrend);
		
		trend.updateTNA_LPTrend(tnaLPTrend);
		trend.updateTNA_BPTrend(tnaBPTrend);
		trend.updateTNA_OPTrend(tnaOPTrend);
		
		return trend;
	}
	
	/**
	 * Same flow as computePriceTrends but for rates, without TNA values and with its own map, so a
	 * product's price trends and rate trends never share an object.
	 */
	public FinValueTrends computeRateTrends(IProduct product, ProductPropertiesChangeSet changeSet) {
		
		PositionInBook bidPosition = calculateRatePositionInBook(product, ProductProperty.BUY_RATE);
		PositionInBook offerPosition = calculateRatePositionInBook(product, ProductProperty.SELL_RATE);

		FinValueTrend bidTrend = calculateFinValueTrend(changeSet.get(ProductProperty.BUY_RATE));
		FinValueTrend offerTrend = calculateFinValueTrend(changeSet.get(ProductProperty.SELL_RATE));
		FinValueTrend lastTrend = calculateFinValueTrend(changeSet.get(ProductProperty.LAST_RATE));
		
		FinValueTrends trends = getRateTrends(product);
		trends.updateBidPosition(bidPosition);
		trends.updateOfferPosition(offerPosition);
		
		trends.updateBidTrend(bidTrend);
		trends.updateOfferTrend(offerTrend);
		trends.updateLastTrend(lastTrend);
		
		return trends;
	}
	
	private FinValueTrends getPriceTrends(IProduct product) {
		// computeIfAbsent creates the entry atomically, so concurrent first updates for one
		// product share a single object.
		return this.priceTrends.computeIfAbsent(product.getId(), id -> new FinValueTrends());
	}
	
	private FinValueTrends getRateTrends(IProduct product) {
		return this.rateTrends.computeIfAbsent(product.getId(), id -> new FinValueTrends());
	}
	
	/**
	 * Checks run in a fixed order. No current price gives NoOrder, even on a halted segment; a
	 * halted segment gives InstrumentHalted; a bid or offer account that is not blank and not "*"
	 * gives BestPos without looking at orders. Otherwise the user's orders on that side, BUY for
	 * bid and SELL for offer, minus those needing a stop price, decide: any order whose price
	 * equals the book price gives BestPos, other orders give NotBestPos, and no orders give
	 * NoOrder.
	 */
	private PositionInBook calculatePositionInBook(IProduct product, ProductProperty propName) {
		
		if(product == null){
			return null;
		}
		Price newPriceObj = propName == ProductProperty.BIDPRICE ? product.getBidPrice() : product.getOfferPrice();
		if(newPriceObj == null){
			return PositionInBook.NoOrder;
		}

		BigDecimal newValue = newPriceObj.getAmount();
		
		String account = propName == ProductProperty.BIDPRICE ? product.getBidAccount() : product.getOfferAccount();
		
		if(SegmentStatusHelper.isSegmentStatusHalted(product)) {
		    return PositionInBook.InstrumentHalted;
		}
		
		if(account != null && account.trim().length() > 0 && !account.trim().equals("*")){
			return PositionInBook.BestPos;
		} 
		
		String actionType = propName == ProductProperty.BIDPRICE ? "BUY" : "SELL";
		List<TradeOrder> allOrders = getOrders(product.getId(), actionType);
		List<TradeOrder> orders = allOrders
				.stream()
				.filter(order -> !order.getOrderType().isStopPriceRequired())
				.collect(Collectors.toList());
		
		if(orders.size() > 0){
			
			for(TradeOrder tradeOrder : orders){
				Price price = (Price) tradeOrder.getProperties().get(OrderProperty.PRICE);
				// compareTo ignores scale, so an order at 10.5 matches a bid of 10.50; with orders
				// at 10.25 and 10.50 against that bid the result is BestPos, and with only 10.25
				// it is NotBestPos.
				if(price != null && price.getAmount().compareTo(newValue) == 0){
					return PositionInBook.BestPos;
				}
			}
			return PositionInBook.NotBestPos;
		}
		
		return PositionInBook.NoOrder;
	}
	
	/**
	 * Same checks as calculatePositionInBook, but on the buy or sell rate; it still uses the bid
	 * or offer account and compares each order's price amount with the rate value.
	 */
	private PositionInBook calculateRatePositionInBook(IProduct product, ProductProperty propName) {
		
		if(product == null){
			return null;
		}
		Rate newRateObj = propName == ProductProperty.BUY_RATE ? product.getBuyRate() : product.getSellRate();
		if(newRateObj == null){
			return PositionInBook.NoOrder;
		}

		String account = propName == ProductProperty.BUY_RATE ? product.getBidAccount() : product.getOfferAccount();
		
		if(SegmentStatusHelper.isSegmentStatusHalted(product)) {
		    return PositionInBook.InstrumentHalted;
		}
		
		if(account != null && account.trim().length() > 0 && !account.trim().equals("*")){
			return PositionInBook.BestPos;
		} 
		
		String actionType = propName == ProductProperty.BUY_RATE ? "BUY" : "SELL";
		List<TradeOrder> allOrders = getOrders(product.getId(), actionType);
		
		List<TradeOrder> orders = allOrders
				.stream()
				.filter(order -> !order.getOrderType().isStopPriceRequired())
				.collect(Collectors.toList());
		
		if(orders.size() > 0){
			
			for(TradeOrder tradeOrder : orders){
				Price price = (Price) tradeOrder.getProperties().get(OrderProperty.PRICE);
				if(price != null && price.getAmount().compareTo(newRateObj.getValue()) == 0){
					return PositionInBook.BestPos;
				}
			}
			return PositionInBook.NotBestPos;
		}
		return PositionInBook.NoOrder;
	}
	
	/**
	 * Looks up the order manager on each call; if the lookup fails, the error is logged and the
	 * empty list makes the position NoOrder.
	 */
	private static List<TradeOrder> getOrders(String prodId, String actionName) {
		try {
			Service service = ServiceManager.getInstance().getService(OrderManager.class);
			return ((OrderManager)service).getOrdersForProduct(prodId, actionName);
		} catch (ServiceException e) {
			log.error("", e);
			return new ArrayList<>();
		}
	}
	
	/**
	 * Compares the new value with the old by sign: old 100.5 and new 101 give Up, and new 99 gives
	 * Down; a missing change or an empty value on either side gives Flat.
	 */
	private FinValueTrend calculateFinValueTrend(ProductPropertyChange change) {
		
		if(change == null){
			return FinValueTrend.Flat;
		}
		FinValue newFinValue = (FinValue) change.getNewValue();
		FinValue oldFinValue = (FinValue) change.getOldValue();
		
		if(FinValue.isEmpty(oldFinValue) || FinValue.isEmpty(newFinValue)){
			return  FinValueTrend.Flat;			
		} 
		
		int trend = newFinValue.getValue().compareTo(oldFinValue.getValue());
		if(trend == 0){
			return FinValueTrend.Flat;
		} 
		return trend < 0 ? FinValueTrend.Down : FinValueTrend.Up;
	}
	
}
