/*
 * Holds a mass cancel request as an event. The constructor fixes the market and the user, and the
 * setters add the optional filters and order id afterwards.
 */
package com.norvidor.client.events.external;

import ar.com.primary.model.enums.ContractType;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.util.Side;

/**
 * Mass cancel request. Segment, account, side and product type are optional filters: each one left
 * null does not narrow the cancel.
 */
public class MassiveOutOrderEvent extends GenericEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Unset unless setOrderId is called; the constructor does not fill it.
	 */
	private String orderId;
	private Segment segment;
	private String accountId;
	private Side side;
	private ContractType productType;

	/**
	 * The market goes into the inherited segment id, not the segment field, so getSegment stays
	 * null until setSegment is called.
	 */
	public MassiveOutOrderEvent(String market, String username) {
		setSegmentId(market);
		setUsername(username);
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Segment getSegment() {
		return segment;
	}

	public void setSegment(Segment segment) {
		this.segment = segment;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public Side getSide() {
		return side;
	}

	public void setSide(Side side) {
		this.side = side;
	}

	public ContractType getProductType() {
		return productType;
	}

	public void setProductType(ContractType productType) {
		this.productType = productType;
	}
}
