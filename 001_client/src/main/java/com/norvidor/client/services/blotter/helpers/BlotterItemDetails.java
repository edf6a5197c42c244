/*
 * A mutable row of the blotter. It is filled through setters and read by the table through
 * getters. The status checks compare the free-text status against fixed strings, and the type
 * checks compare the enum. Sort order and colors are display settings kept next to the trade data.
 * toString joins the fields into one line for logs.
 */
package com.norvidor.client.services.blotter.helpers;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.TradeDetails;
import com.norvidor.client.arch.quotes.QuoteContribType;

import java.awt.Color;
import java.util.Date;

/**
 * One row of the market blotter: a trade, a block trade (with its order status) or an RFQ trade.
 * Status is "" for plain trades, an order status name ("CONFIRMED", "REJECTED", "OUT",
 * "RECEIVED" shown as "A CONFIRMAR") for block trades, "FILLED" for RFQ trades.
 */
public class BlotterItemDetails {

	/**
	 * RFQ is never returned by getTypeFrom, so RFQ rows must have their type set directly.
	 */
	public enum BlotterItemType {
		REGULAR,
		BLOCK_TRADE,
		RFQ;

		public String getName() {
			return name();
		}

		/**
		 * Block trades map to BLOCK_TRADE; any other trade type, or none, to REGULAR.
		 */
		public static BlotterItemType getTypeFrom(TradeDetails.TradeType type) {
			// The == test cannot throw on a null argument, so null falls through to REGULAR.
			return type == TradeDetails.TradeType.BLOCK_TRADE ? BLOCK_TRADE : REGULAR;
		}
	}

	private String id;
	private String productId;
	private Date time;
	private Price price;
	private Size size;
	private BlotterItemType type;
	private String buySide;
	private String sellSide;
	/**
	 * A status outside the listed strings, null included, makes all four status checks return
	 * false.
	 */
	private String status;
	private String originatingUser;
	private String description;
	private String quoteReqServerID;
	private QuoteContribType quoteContribType;
	private int sortOrder;
	/**
	 * Both colors stay null until set.
	 */
	private Color colorBg;
	private Color colorFg;

	/**
	 * The constant is the receiver of equals, so a null status gives false instead of throwing.
	 */
	public boolean isOut() {
		return "OUT".equals(status);
	}

	/**
	 * The raw name and its display text both count as received, so the check holds whichever of
	 * the two was stored.
	 */
	public boolean isReceived() {
		return "RECEIVED".equals(status) || "A CONFIRMAR".equals(status);
	}

	public boolean isRejected() {
		return "REJECTED".equals(status);
	}

	public boolean isConfirmed() {
		return "CONFIRMED".equals(status);
	}

	/**
	 * A null type makes isTrade, isBlockTrade and isRFQ all return false.
	 */
	public boolean isTrade() {
		return type == BlotterItemType.REGULAR;
	}

	public boolean isBlockTrade() {
		return type == BlotterItemType.BLOCK_TRADE;
	}

	public boolean isRFQ() {
		return type == BlotterItemType.RFQ;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Price getPrice() {
		return price;
	}

	public void setPrice(Price price) {
		this.price = price;
	}

	public Size getSize() {
		return size;
	}

	public void setSize(Size size) {
		this.size = size;
	}

	public BlotterItemType getType() {
		return type;
	}

	public void setType(BlotterItemType type) {
		this.type = type;
	}

	public String getBuySide() {
		return buySide;
	}

	public void setBuySide(String buySide) {
		this.buySide = buySide;
	}

	public String getSellSide() {
		return sellSide;
	}

	public void setSellSide(String sellSide) {
		this.sellSide = sellSide;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * These three values are read back only by toString in this class.
	 */
	public void setOriginatingUser(String originatingUser) {
		this.originatingUser = originatingUser;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setQuoteReqServerID(String quoteReqServerID) {
		this.quoteReqServerID = quoteReqServerID;
	}

	public QuoteContribType getQuoteContribType() {
		return quoteContribType;
	}

	public void setQuoteContribType(QuoteContribType quoteContribType) {
		this.quoteContribType = quoteContribType;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public Color getColorBg() {
		return colorBg;
	}

	public void setColorBg(Color colorBg) {
		this.colorBg = colorBg;
	}

	public Color getColorFg() {
		return colorFg;
	}

	public void setColorFg(Color colorFg) {
		this.colorFg = colorFg;
	}

	@Override
	public String toString() {
		// Description, user and request id are added only when non-null. The other parts print
		// "null" when unset, so a plain trade with status "" shows two spaces between the type and
		// the product.
		return "BlotterItemDetails [" + type + " " + status + " " + productId + " " + size + " x " + price + " "
				+ time + (description != null ? " " + description : "") + (originatingUser != null ? " by "
				+ originatingUser : "") + (quoteReqServerID != null ? " req " + quoteReqServerID : "") + "]";
	}
}
