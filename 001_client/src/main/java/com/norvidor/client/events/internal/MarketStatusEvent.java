package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.MarketStatus;
import com.norvidor.client.events.GenericEvent;

/**
 * Status of one market segment. Every field has a setter, so values may differ from what the
 * constructor received.
 */
public class MarketStatusEvent extends GenericEvent {

	private String id;
	private String exchangeCode;
	private String segment;
	private MarketStatus status;
	private boolean solicited;
	private boolean external;

	/**
	 * @param id
	 * @param exchangeCode
	 * @param segment
	 * @param status
	 * @param external
	 * @param solicited
	 */
	public MarketStatusEvent(String id, String exchangeCode, String segment, MarketStatus status, boolean external, boolean solicited) {
		// Argument order is external, then solicited. Swapping them still compiles, since both are
		// boolean.
		this.id = id;
		this.exchangeCode = exchangeCode;
		this.segment = segment;
		this.status = status;
		this.solicited = solicited;
		this.external = external;
	}


	/**
	 * @return the external
	 */
	public boolean isExternal() {
		return external;
	}


	/**
	 * @param external the external to set
	 */
	public void setExternal(boolean external) {
		this.external = external;
	}


	/**
	 * @return the segment
	 */
	public String getSegment() {
		return segment;
	}
	
	public void setSegment(String segment) {
		this.segment = segment;
	}


	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the status
	 */
	public MarketStatus getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(MarketStatus status) {
		this.status = status;
	}

	/**
	 * @return the solicited
	 */
	public boolean isSolicited() {
		return solicited;
	}

	/**
	 * @param solicited the solicited to set
	 */
	public void setSolicited(boolean solicited) {
		this.solicited = solicited;
	}

	/**
	 * @return the exchangeCode
	 */
	public String getExchangeCode() {
		return exchangeCode;
	}

	/**
	 * @param market the exchangeCode to set
	 */
	public void setExchangeCode(String market) {
		this.exchangeCode = market;
	}


	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString(){
		// Leaves out id, solicited and external, so two events that differ only in those print the
		// same text.
		return "MarketStatusEvent [exchangeCode=" + exchangeCode + ", segment=" + segment + ", status=" + status + "]";
	}
}
