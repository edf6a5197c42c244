/*
 * Logs a cancelled order, keeping the account and iceberg; extra result detail can be appended
 * after construction.
 */
package com.norvidor.client.services.log.records;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.log.misc.LoggedOperation;

import java.util.Date;

public class OrderOutLogRecord extends AbstractLogRecord {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts empty and is appended to the cancelled text in getOperationResult.
	 */
	String result = "";
	private String accounts;
	private String iceberg;

	public OrderOutLogRecord(Date time, Segment segment, String pCode, String price, String stopPrice,
			String size, LoggedOperation type, String account,  String businessId, String serverId, String iceberg, boolean wi) {
		super(time, segment, pCode, type, price + " x " + size, stopPrice, Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_CANCELLED), businessId, serverId, wi);
		this.accounts=account;
		this.iceberg=iceberg;
	}

    /**
     * Accumulates, so "A" then "B" yield " : A : B" after the cancelled text; passing null drops
     * all earlier detail.
     */
    public void setOperationResult(String operationResult){
    	if (operationResult != null){
    		result = result + " : "+operationResult;
    	}else {
    		result = "";
    	}
    }

	/**
	 * The message built in the constructor holds only the cancelled text, without any detail
	 * appended later.
	 */
	@Override
	public String getOperationResult() {
		return Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_CANCELLED) + this.result;
	}

	@Override
	public String getAccounts() {
		return this.accounts;
	}

	@Override
	public String getReason() {
		return "";
	}


	/**
	 * @return the iceberg
	 */
	@Override
	public String getIceberg() {
		return iceberg;
	}

	/**
	 * @param iceberg the iceberg to set
	 */
	public void setIceberg(String iceberg) {
		this.iceberg = iceberg;
	}
}
