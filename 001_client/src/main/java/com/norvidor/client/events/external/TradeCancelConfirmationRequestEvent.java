/*
 * Carries the details of a trade for a cancel confirmation request: price, size, trade id,
 * account, contract, side, trade type, bid and offer order ids, time, market member and comment.
 * Each of these can be replaced through its setter. The username goes into GenericEvent's own
 * field, while the segment id is never set here and stays null.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.util.Side;

import java.math.BigDecimal;
import java.util.Date;

public class TradeCancelConfirmationRequestEvent extends GenericEvent {

	private static final long serialVersionUID = 7119383944136239390L;

	private BigDecimal price;
	private BigDecimal size;
	/**
	 * Stored without the prefix that getTradeId adds.
	 */
	private String tradeId;
	private String account;
	private String contract;
	private Side side;
	/**
	 * Boxed Integer, so it may be null; nothing checks its value.
	 */
	private Integer tradeType;
	private String bidOrderId;
	private String offerOrderId;
	/**
	 * The Date is stored as passed, not copied, so changes to the caller's Date object show up
	 * here.
	 */
	private Date time;
	private String marketMember;
	private String comment;

	public TradeCancelConfirmationRequestEvent(BigDecimal price, BigDecimal size, String tradeId, String account,
											   String contract, Side side, Integer tradeType, String bidOrderId, String offerOrderId, String username, Date time,
											   String marketMember, String comment) {
		super();
		this.price = price;
		this.size = size;
		this.tradeId = tradeId;
		this.account = account;
		this.contract = contract;
		this.side = side;
		this.tradeType = tradeType;
		this.bidOrderId = bidOrderId;
		this.offerOrderId = offerOrderId;
		this.time = time;
		this.marketMember = marketMember;
		this.comment = comment;
		setUsername(username);
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getSize() {
		return size;
	}

	public void setSize(BigDecimal size) {
		this.size = size;
	}

	/**
	 * Adds the letter T on every read while setTradeId stores the bare id, so the two do not
	 * round-trip: an id of 42 is returned as T42, and passing T42 back to setTradeId would give
	 * TT42.
	 */
	public String getTradeId() {
		// El id se devuelve precedido por un caracter alfabetico
		return "T" + tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getContract() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public Side getSide() {
		return side;
	}

	public void setSide(Side side) {
		this.side = side;
	}

	public Integer getTradeType() {
		return tradeType;
	}

	public void setTradeType(Integer tradeType) {
		this.tradeType = tradeType;
	}

	public String getBidOrderId() {
		return bidOrderId;
	}

	public void setBidOrderId(String bidOrderId) {
		this.bidOrderId = bidOrderId;
	}

	public String getOfferOrderId() {
		return offerOrderId;
	}

	public void setOfferOrderId(String offerOrderId) {
		this.offerOrderId = offerOrderId;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getMarketMember() {
		return marketMember;
	}

	public void setMarketMember(String marketMember) {
		this.marketMember = marketMember;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
