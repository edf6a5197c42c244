/*
 * Mutable holder pairing a client event with three FIX routing identifiers: deliver-to, target and
 * sender comp IDs. Each field has a plain getter and setter, and none is validated, so nulls pass
 * through unchanged.
 */
package com.norvidor.client.communications.fix;

import com.norvidor.client.events.GenericEvent;

public class FixMessage {

	private GenericEvent evt;
	private String deliverToCompID;
	private String TargetCompID;
	private String SenderCompID;
	
	/**
	 * Deliver-to comes before target and sender; all three are Strings, so swapped arguments still
	 * compile.
	 */
	public FixMessage(GenericEvent evt, String deliverToCompID,
			String targetCompID, String senderCompID) {
		super();
		this.evt = evt;
		this.deliverToCompID = deliverToCompID;
		TargetCompID = targetCompID;
		SenderCompID = senderCompID;
	}
	
	public String getDeliverToCompID() {
		return deliverToCompID;
	}
	public String getSenderCompID() {
		return SenderCompID;
	}
	public String getTargetCompID() {
		return TargetCompID;
	}
	public void setDeliverToCompID(String deliverToCompID) {
		this.deliverToCompID = deliverToCompID;
	}
	public void setSenderCompID(String senderCompID) {
		SenderCompID = senderCompID;
	}
	public void setTargetCompID(String targetCompID) {
		TargetCompID = targetCompID;
	}
	public GenericEvent getEvt() {
		return evt;
	}
	public void setEvt(GenericEvent evt) {
		this.evt = evt;
	}
	
		
}
