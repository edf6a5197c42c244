/*
 * Logs a rejected mass cancel of orders. It has only a time and the fixed operation ORDERS_OUT;
 * optional result detail and a reason are set later.
 */
package com.norvidor.client.services.log.records;

import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.log.misc.LoggedOperation;

import java.util.Date;

public class OrderMassCancelRejectedLogRecord extends AbstractLogRecord {
    private static final long serialVersionUID = 1L;

	String result = "";
	
	private String reason;

	public OrderMassCancelRejectedLogRecord(Date time) {
		// Item and detail are null, so the message text contains the literal word null in their
		// places.
		super(time, null, null, LoggedOperation.ORDERS_OUT, null, null,
				Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_CANCEL_REJECTED), null, null, false);
	}
	
    /**
     * Each non-null call appends, so "A" then "B" give " : A : B"; null clears all earlier detail.
     */
    public void setOperationResult(String operationResult){
    	if (operationResult != null){
    		result = result + " : "+operationResult;
    	}else {
    		result = "";
    	}
    }

	@Override
	public String getOperationResult() {
		return Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_CANCEL_REJECTED) + this.result;
	}

	@Override
	public String getAccounts() {
		return null;
	}

	@Override
	public String getReason() {
		return this.reason!=null?this.reason:"";
	}
	
    public void setReason(String reason){
    	this.reason=reason;
    }

	/**
	 * Returns null rather than the inherited empty string.
	 */
	@Override
	public String getIceberg() {
		return null;
	}

}
