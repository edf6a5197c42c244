/*
 * Translates a position subscription event into one FIX 5.0 RequestForPositions for positions on a
 * single symbol, using the event's request id and subscription type. The account, with a fixed
 * account type, is added only when the event names one. The request is stamped with the current
 * time and with a clearing business date built from today's local calendar date.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.PositionRequestSubscriptionEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import quickfix.field.Account;
import quickfix.field.AccountType;
import quickfix.field.ClearingBusinessDate;
import quickfix.field.PosReqID;
import quickfix.field.PosReqType;
import quickfix.field.SubscriptionRequestType;
import quickfix.field.Symbol;
import quickfix.field.TransactTime;
import quickfix.fix50.Message;
import quickfix.fix50.RequestForPositions;
import quickfix.fix50.component.Instrument;

public class PositionRequestSubscriptionHandler5_0 extends ClientTranslatorHandler
{
	
	private static int posRepIdSnapshot = 1;	
	private static int posRepIdSnapshotPlusUpd = 1;
	/**
	 * Formats the clearing date as eight digits: four for the year, then two each for the month
	 * and the day.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	
	@Override
	public Message[] getFixMessages(GenericEvent event)
	{
		PositionRequestSubscriptionEvent evt = (PositionRequestSubscriptionEvent)event;		
		
		// The subscription type char is passed straight into SubscriptionRequestType, so it must
		// already be a valid FIX code.
		char subscriptionType=evt.getSubscriptionType();
		String symbol=evt.getSymbol();
		String account=evt.getAccountId();

		Message[] resp=new Message[1];
		RequestForPositions rfp=new RequestForPositions();
		
		// RequestID
		rfp.set(new PosReqID(evt.getReqId()));
		// PosReqType
		PosReqType type=new PosReqType(PosReqType.POSITIONS);
		rfp.set(type);
		// SubscriptionID
		SubscriptionRequestType subcription=new SubscriptionRequestType(subscriptionType);
		rfp.set(subcription);
		// Account, only set when present
		if(account!=null) {		
			// Account and AccountType are set together, so a request without an account carries
			// neither field.
			Account acc=new Account(account);
			rfp.set(acc);
			AccountType accType=new AccountType(1);
			rfp.set(accType);
		}
		
		// InstrumentGroup
		Instrument inst = new Instrument();
		inst.set(new Symbol(symbol));		
		rfp.set(inst);
		
		// TransactTime
		TransactTime ttime=new TransactTime();
		long today=System.currentTimeMillis();
		ttime.setValue(new Date(today));
		rfp.set(ttime);
		
		// ClearingBusinessDate
		rfp.set(getClearingDate());
		
		resp[0]=rfp;
		return resp;
	}

	/**
	 * Gives today's date in the JVM's default time zone, read at the moment the request is built.
	 */
	private ClearingBusinessDate getClearingDate() {
		return new ClearingBusinessDate(dateFormat.format(Calendar.getInstance().getTime()));
	}
}
