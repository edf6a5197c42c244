/*
 * Forms the base for records of accepted orders, whose detail reads "price x size". After
 * construction a caller may set the replaced order id, price and quantity. Once the id is set, the
 * record reports the replaced id as its server id, a replaced result, and a reason naming its own
 * server id. Without that id, the result depends on the working indicator.
 */
package com.norvidor.client.services.log.records;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.log.misc.LogRecordProp;
import com.norvidor.client.services.log.misc.LoggedOperation;

import java.util.Date;

public abstract class AcceptedLogRecord extends AbstractLogRecord {
	
	/**
	 * Stays null until set; a non-null value switches getServerId, getReason and
	 * getOperationResult to the replaced form.
	 */
	private String replacedServerOrderId;
	private Size replacedQty;
	private Price replacedPrice;
	private String iceberg;
	
	public AcceptedLogRecord(Date time, Segment segment, String item,
			LoggedOperation operation, String price, String stopPrice, String size, String operationResult, 
			String businessId, String serverId, String iceberg, boolean wi) {
		// Joins price and size, so "101.5" and "20" give "101.5 x 20".
		super(time, segment, item, operation, price + " x " + size, stopPrice, operationResult, businessId, serverId, wi);
		this.iceberg = iceberg;
	}
	
	@Override
	public String getServerId() {
		// Returns the replaced id once it is set; the record's own id stays reachable through
		// super.getServerId.
		return getReplacedServerOrderId() != null?getReplacedServerOrderId():super.getServerId();
	}

	public String getReplacedServerOrderId() {
		return replacedServerOrderId;
	}

	public void setReplacedServerOrderId(String replacedServerOrderId) {
		this.replacedServerOrderId = replacedServerOrderId;
	}

	public Price getReplacedPrice() {
		return replacedPrice;
	}

	public void setReplacedPrice(Price replacedPrice) {
		this.replacedPrice = replacedPrice;
	}

	public Size getReplacedQty() {
		return replacedQty;
	}

	public void setReplacedQty(Size replacedQty) {
		this.replacedQty = replacedQty;
	}
	
	/**
	 * Static so that subclass constructors can call it before super; true gives the activated text
	 * and false gives the accepted text.
	 */
	protected static String getResult(boolean wi){
		I18N key = wi ? I18N.AbstractLogRecord_ORDER_ACTIVATED 	// wi = true
				: I18N.AbstractLogRecord_ORDER_ACCEPTED;		// wi = false
		return Lang.instance().getLocalString(key);
	}

    @Override
    public String getReason() {
    	// The text ends with this record's own server id, not the replaced one.
    	if (replacedServerOrderId!=null){
    		return Lang.instance().getLocalString(I18N.LogsView_replacedBy)+Lang.instance().getLocalString(LogRecordProp.class, LogRecordProp.SERVER_ORDER_ID.name())+": "+super.getServerId();
    	}else{
    		return "";
    	}

    }
    
	/**
	 * The replaced text takes priority over the activated or accepted text.
	 */
	@Override
	public String getOperationResult() {
		if (getReplacedServerOrderId() == null){
			return getResult(getWorkingIndicator());
		}else{
			return Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_REPLACED);
		}
	}

	@Override
	public String getIceberg() {
		return iceberg;
	}
	
	public void setIceberg(String iceberg) {
		this.iceberg = iceberg;
	}
	
	
}
