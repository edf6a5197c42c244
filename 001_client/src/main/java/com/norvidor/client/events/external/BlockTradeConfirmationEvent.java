/*
 * Holds the details of one block trade confirmation, all set once through the constructor; only
 * the give-up flag can change afterwards. The event has GenericEvent's placeholder source and no
 * segment id. Its user is kept in its own field rather than GenericEvent's username, so
 * getUsername returns null unless set separately.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.util.Side;

import java.math.BigDecimal;

public class BlockTradeConfirmationEvent extends GenericEvent {
	private String orderID;
	private String pID;
	private Side side;
	private String accId;

	private boolean confirmed;
	/**
	 * Not a constructor argument: stays false until setGiveup is called.
	 */
	private boolean isGiveup;
	private String trdMatchId;
	private String tradeRptId;
	private String user;
	/**
	 * Size and price are kept as the given BigDecimal references, and nothing rejects null.
	 */
	private BigDecimal size;
	private BigDecimal price;
	private String clientId;

	public BlockTradeConfirmationEvent(String orderID, String pID, String accId, Side side,
			boolean confirmed, String trdMatchId, String tradeRptId, String user, BigDecimal size,
			BigDecimal price, String clientId) {
		super();
		this.orderID = orderID;
		this.confirmed = confirmed;
		this.trdMatchId = trdMatchId;
		this.tradeRptId = tradeRptId;
		this.pID = pID;
		this.side = side;
		this.accId = accId;
		this.user = user;
		this.price = price;
		this.size = size;
		this.clientId = clientId;
	}

	public String getUser() {
		return user;
	}

	public String getOrderID() {
		return orderID;
	}

	public String getPID() {
		return pID;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public String getTrdMatchId() {
		return trdMatchId;
	}

	public String getTradeRptId() {
		return tradeRptId;
	}

	public boolean isGiveup() {
		return isGiveup;
	}

	public void setGiveup(boolean isGiveup) {
		this.isGiveup = isGiveup;
	}

	public String getAccId() {
		return accId;
	}

	public Side getSide() {
		return side;
	}

	public BigDecimal getSize() {
		return size;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public String getClientId() {
		return clientId;
	}
}
