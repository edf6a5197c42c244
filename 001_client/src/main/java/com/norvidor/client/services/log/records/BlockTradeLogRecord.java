/*
 * Logs block trades, built with no stop price and the working indicator false. The displayed
 * result comes from a status string, and a free-text reason can be attached afterwards with
 * setText.
 */
package com.norvidor.client.services.log.records;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.log.misc.LoggedOperation;

import java.util.Date;

public class BlockTradeLogRecord extends AbstractLogRecord {
    private static final long serialVersionUID = 1L;
    /**
     * Must be non-null before getOperationResult runs, since most of its branches call toString on
     * it.
     */
    private String status;
    private String text;
    private String accounts;
 
	public BlockTradeLogRecord(Date time, Segment segment, String item, String status,
			String price, String size, String account, LoggedOperation type, String businessId, String serverId) {
		super(time, segment, item, type, price+ " x "+size, "", Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_CORRECTED), businessId, serverId, false);
		this.status=status;
		this.accounts=account;
	}
	
	/**
	 * Checks the status in fixed order: OUT gives cancelled, CONFIRMED filled, RECEIVED or A
	 * CONFIRMAR to confirm, REJECTED rejected and ANSWERED confirmed. Any other value falls
	 * through to a fixed unlocalized prefix followed by the raw status. Matching is exact and
	 * case-sensitive.
	 */
	@Override
	public String getOperationResult() {
		if("OUT".equals(status.toString())){
			return Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_CANCELLED);
		}else if ("CONFIRMED".equals(status.toString())){
			return Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_FILLED);
		}else if ("RECEIVED".equals(status.toString())){
			return Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_TO_CONFIRM);
		}else if ("REJECTED".equals(status.toString())){
			return Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_REJECTED);
		}else if ("A CONFIRMAR".equals(status)){
			return Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_TO_CONFIRM);
		}else if ("ANSWERED".equals(status.toString())){
			return Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_CONFIRMED);
		}else{
			return "Estado no reconocido " + status;
		}
	}
	
    public void setText(String text){
    	this.text=text;
    }

	@Override
	public String getAccounts() {
		return this.accounts;
	}
	
	/**
	 * Returns empty until setText stores a non-null text.
	 */
	@Override
	public String getReason() {
		return text!=null?text:"";
	}

	public String getStatus() {
		return status;
	}

}
