/*
 * Holds the fields shared by every private blotter row and leaves each subclass to supply its
 * description, operation, server order id and business id. Subclasses either pass everything
 * through the full constructor or call the empty one and assign the protected fields directly.
 * Status is private, so it changes only through setStatus. Side labels and an order type code are
 * derived from the action type and the order type string, and a per-thread formatter turns dates
 * into time-of-day strings.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.arch.common.product.TradeDetails;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.blotter.helpers.BlotterItemDetails;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class PrivateBlotterItem {

	protected String timestamp;
	protected Segment segment;
	protected String symbol;
	protected String size;
	protected String price;
	protected String stopPrice;
	protected String buyAccount;
	protected String sellAccount;
	protected String orderType;
	private Status status;
	protected ActionType actionType;

	/**
	 * Static local thread variable with the dateformat.
	 */
	private static ThreadLocal<SimpleDateFormat> dateFormatHolder = new ThreadLocal<SimpleDateFormat>() {
		@Override
		public SimpleDateFormat initialValue() {
			// Each thread gets its own formatter because SimpleDateFormat keeps mutable state. The
			// fixed locale keeps the output the same whatever the user's locale is.
			return new SimpleDateFormat("HH:mm:ss", new Locale("en", "US"));
		}
	};

	/**
	 * @return date format
	 */
	public static SimpleDateFormat getDateFormat() {
		return dateFormatHolder.get();
	}

	public static String formatDate(Date date) {
		// Only the time of day is kept, so a date at 14:05:09 formats as 14:05:09 with the day
		// dropped.
		return getDateFormat().format(date);
	}

	/**
	 * Leaves every field null, so subclasses using it must assign what they need themselves.
	 */
	public PrivateBlotterItem() {
	}

	public PrivateBlotterItem(String timestamp, Segment segment, String symbol, String size, String price,
			String stopPrice, String buyers, String sellers, ActionType actionType, Status status, String orderType) {
		this.timestamp = timestamp;
		this.segment = segment;
		this.symbol = symbol;
		this.size = size;
		this.price = price;
		this.stopPrice = stopPrice;
		this.buyAccount = buyers;
		this.sellAccount = sellers;
		this.setStatus(status);
		this.orderType = orderType;
		this.actionType = actionType;
	}

	public abstract String getDescription();

	public abstract String getOperation();

	public abstract String getServerOrderId();

	public abstract String getBusinessId();

	public String getTimestamp() {
		return timestamp;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;

	}
	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStopPrice() {
		return stopPrice;
	}

	public void setStopPrice(String stopPrice) {
		this.stopPrice = stopPrice;
	}

	public String getBuyAccount() {
		return buyAccount;
	}

	public void setBuyAccount(String buyers) {
		this.buyAccount = buyers;
	}

	public String getSellAccount() {
		return sellAccount;
	}

	public void setSellAccount(String sellers) {
		this.sellAccount = sellers;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public int getOrderType(){
		// orderType must be non-null here, because the lookup calls equals on it.
		return getOrderTypeFor(orderType);
	}

	/**
	 * @return Status
	 */
	public Status getStatus(){
		 return this.status;
	}

	/**
	 * @return ActionType
	 */
	public ActionType getActionType(){
		return this.actionType;
	}

	/**
	 * @param orderType
	 * @return ordinal of the matching order type, or -1 if none matches
	 */
	private int getOrderTypeFor(String orderType) {
		// The name is tried against the trade type constants first and then the blotter item type
		// constants. The first match returns that constant's ordinal, and an unmatched name gives
		// -1.
		int orderTypeInt = -1;
		if (orderType.equals(TradeDetails.TradeType.REGULAR.getName())){
			orderTypeInt = TradeDetails.TradeType.REGULAR.ordinal();
		}else if (orderType.equals(TradeDetails.TradeType.BLOCK_TRADE.getName())){
			orderTypeInt = TradeDetails.TradeType.BLOCK_TRADE.ordinal();
		}else if(orderType.equals(BlotterItemDetails.BlotterItemType.REGULAR.getName())){
			orderTypeInt = BlotterItemDetails.BlotterItemType.REGULAR.ordinal();
		} else if(orderType.equals(BlotterItemDetails.BlotterItemType.BLOCK_TRADE.getName())){
			orderTypeInt = BlotterItemDetails.BlotterItemType.BLOCK_TRADE.ordinal();
		}
		return orderTypeInt;
	}

	/**
	 * @return sideString
	 */
	public String getSideString() {
		// Requires a non-null action type; names other than BUY or SELL get the unknown label.
		if ("BUY".equals(actionType.getActionName())) {
			return Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_buy);
		} else if ("SELL".equals(actionType.getActionName())) {
			return Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_sell);
		} else {
			return Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_unknown);
		}
	}

	/**
	 * @return side extended String
	 */
	public String getSideExtendedString() {
		// Uses the same matching as getSideString but returns the extended labels.
		if ("BUY".equals(actionType.getActionName())) {
			return Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_buyExtended);
		} else if ("SELL".equals(actionType.getActionName())) {
			return Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_sellExtended);
		} else {
			return Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_unknown);
		}
	}

	/**
	 * @param status
	 */
	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * Default for rows without a contra broker; the fill row overrides it.
	 */
	public String getContraBroker() {
		return "";
	}

	/**
	 * Default for rows without iceberg data; the bid and offer row overrides it.
	 */
	public String getIceberg() {
		return "";
	}

	public Segment getSegment() {
		return segment;
	}

	public void setSegment(Segment segment) {
		this.segment = segment;
	}
}
