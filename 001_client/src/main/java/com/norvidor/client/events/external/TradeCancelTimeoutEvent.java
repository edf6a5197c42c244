/*
 * Holds the details of a trade whose cancel request timed out: time, trade and report types,
 * price, quantity, contract, side, account, trade id and both order ids. The constructor sets
 * every field once and there are no setters. The getters return the stored values, except the
 * trade id, which is returned with a leading letter.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.util.Side;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A trade cancel request got no answer in time.
 */
public class TradeCancelTimeoutEvent extends GenericEvent {

	private static final long serialVersionUID = 1L;

	private Date time;
	private Integer tradeType;
	private BigDecimal price;
	private BigDecimal quantity;
	private String contract;
	private Side side;
	private String account;
	private String tradeId;
	private String bidOrderId;
	private String offerOrderId;
	private Integer tradeReportType;

	/**
	 * Stores each argument as given, with no checks, so any field may be null. The trade id is
	 * kept without the prefix that getTradeId adds.
	 */
	public TradeCancelTimeoutEvent(Date time, Integer tradeType, BigDecimal price, BigDecimal quantity, String contract, Side side,
			String account, String tradeId, String bidOrderId, String offerOrderId, Integer tradeReportType) {
		this.time = time;
		this.tradeType = tradeType;
		this.price = price;
		this.quantity = quantity;
		this.contract = contract;
		this.side = side;
		this.account = account;
		this.tradeId = tradeId;
		this.bidOrderId = bidOrderId;
		this.offerOrderId = offerOrderId;
		this.tradeReportType = tradeReportType;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public String getContract() {
		return contract;
	}

	public Side getSide() {
		return side;
	}

	public String getAccount() {
		return account;
	}

	/**
	 * Prefixed like TradeCancelConfirmationRequestEvent, so it matches the id the confirmation
	 * dialogs hold.
	 */
	public String getTradeId() {
		// El id se devuelve precedido por un caracter alfabetico
		return "T" + tradeId;
	}

	/**
	 * The bid and offer order ids come back exactly as stored. Only the trade id gets the leading
	 * "T".
	 */
	public String getBidOrderId() {
		return bidOrderId;
	}

	public String getOfferOrderId() {
		return offerOrderId;
	}
}
