package com.norvidor.client.arch.common.order;

import com.norvidor.client.util.Side;

/**
 * A trade offered for cancellation in the trade cancel dialog. Values are kept as the texts the
 * dialog shows and the trade cancel request sends; only the comment ("reason|comment") changes.
 */
public class AvailableTrade {

	private final String date;
	private final String status;
	private final String tradeId;
	private final String operation;
	private final String contract;
	private final String account;
	private final String price;
	private final String quantity;
	private final String tradeType;
	private final Side side;
	private final String orderId;
	private String comment;

	/**
	 * @param tradeType FIX TrdType as a decimal string
	 */
	public AvailableTrade(String date, String status, String tradeId, String operation, String contract,
			String account, String price, String quantity, String tradeType, Side side, String orderId,
			String comment) {
		this.date = date;
		this.status = status;
		this.tradeId = tradeId;
		this.operation = operation;
		this.contract = contract;
		this.account = account;
		this.price = price;
		this.quantity = quantity;
		this.tradeType = tradeType;
		this.side = side;
		this.orderId = orderId;
		this.comment = comment;
	}

	public String getDate() {
		return date;
	}

	public String getStatus() {
		return status;
	}

	public String getTradeId() {
		return tradeId;
	}

	public String getOperation() {
		return operation;
	}

	public String getContract() {
		return contract;
	}

	public String getAccount() {
		return account;
	}

	public String getPrice() {
		return price;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getTradeType() {
		return tradeType;
	}

	public Side getSide() {
		return side;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
