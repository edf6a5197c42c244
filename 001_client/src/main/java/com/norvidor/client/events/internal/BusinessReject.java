/*
 * Describes a rejected message by its type, sequence number, rejected field, reason and free text,
 * all set through setters after the no-argument constructor.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.RejectReason;
import com.norvidor.client.events.GenericEvent;

public class BusinessReject extends GenericEvent {

	private static final long serialVersionUID = 5578886397244386758L;

	private String messageType;
	/**
	 * Integer rather than int, so an unknown sequence number stays null and is left out of
	 * toString.
	 */
	private Integer messageSeqNumber;
	private String fieldReject;
	private RejectReason reason;
	private String text;

	public BusinessReject() {
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public Integer getMessageSeqNumber() {
		return messageSeqNumber;
	}

	public void setMessageSeqNumber(Integer messageSeqNumber) {
		this.messageSeqNumber = messageSeqNumber;
	}

	public String getFieldReject() {
		return fieldReject;
	}

	public void setFieldReject(String fieldReject) {
		this.fieldReject = fieldReject;
	}

	public RejectReason getReason() {
		return reason;
	}

	public void setReason(RejectReason reason) {
		this.reason = reason;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString(){
		// Builds a Spanish summary, appending each optional part only when it is non-null, and
		// never including reason. For example, messageType D, seqNum 5, no field and text X give
		// "El mensaje D (seqNum 5) (X)".
		String value = "El mensaje " + messageType;
		if(messageSeqNumber != null)
			value += " (seqNum " + messageSeqNumber +")";
		if(this.fieldReject != null)
			value += " en el campo " + fieldReject;
		if(text!= null){
			value += " (" + text + ")"; 
		}
		return value;
	}

}
