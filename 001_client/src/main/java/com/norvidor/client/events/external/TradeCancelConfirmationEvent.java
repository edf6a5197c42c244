/*
 * Bundles the user's reply to a trade cancel request with the trade it concerns. Each field is set
 * once in the constructor and only read through the getters.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.util.Side;

import java.math.BigDecimal;

/**
 * The user's answer to a trade cancel request: accepted or declined, with an optional comment.
 */
public class TradeCancelConfirmationEvent extends GenericEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed and not checked, so it may be null.
	 */
	private Integer tradeType;
	private BigDecimal price;
	private BigDecimal quantity;
	private String contract;
	private Side side;
	private String account;
	/**
	 * Holds the prefixed form, for example "T42", unlike TradeCancelAnsweredEvent, which stores
	 * the bare id and adds the prefix when read.
	 */
	private String tradeId;
	private String orderId;
	/**
	 * A primitive, so unlike the boxed fields it is never null: true means accepted and false
	 * means declined.
	 */
	private boolean accepted;
	private String comment;

	/**
	 * The trade id is kept as given, with the "T" prefix the confirmation request added.
	 */
	public TradeCancelConfirmationEvent(Integer tradeType, BigDecimal price, BigDecimal quantity, String contract,
			Side side, String account, String tradeId, String orderId, boolean accepted, String comment) {
		this.tradeType = tradeType;
		this.price = price;
		this.quantity = quantity;
		this.contract = contract;
		this.side = side;
		this.account = account;
		this.tradeId = tradeId;
		this.orderId = orderId;
		this.accepted = accepted;
		this.comment = comment;
	}

	public Integer getTradeType() {
		return tradeType;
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

	public String getTradeId() {
		return tradeId;
	}

	public String getOrderId() {
		return orderId;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public String getComment() {
		return comment;
	}
}
