/*
 * Builds the FIX 5.0 TradeCaptureReport that answers a trade-cancel request with acceptance or
 * rejection. getFixMessages copies the trade's type, price, quantity, contract, side, account, ID
 * and comment from the event and turns the accepted flag into a report type. buildFixMsg writes
 * these as a cancel-type report stamped with the current time. It has one side group.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.TradeCancelConfirmationEvent;
import com.norvidor.client.util.Side;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quickfix.field.Account;
import quickfix.field.ExecID;
import quickfix.field.LastPx;
import quickfix.field.LastQty;
import quickfix.field.NoSides;
import quickfix.field.RejectText;
import quickfix.field.Symbol;
import quickfix.field.TradeDate;
import quickfix.field.TradeReportTransType;
import quickfix.field.TradeReportType;
import quickfix.field.TransactTime;
import quickfix.field.TrdType;
import quickfix.fix50.Message;
import quickfix.fix50.TradeCaptureReport;

public class TradeCancelConfirmationHandler5_0 extends ClientTranslatorHandler
{
	@Override
	public Message[] getFixMessages( GenericEvent event )
	{
		TradeCancelConfirmationEvent tradeCancelConfirmationEvent = (TradeCancelConfirmationEvent) event;

		Integer tradeType = tradeCancelConfirmationEvent.getTradeType();

		String price = tradeCancelConfirmationEvent.getPrice().toString();

		String quantity = tradeCancelConfirmationEvent.getQuantity().toString();

		String contract = tradeCancelConfirmationEvent.getContract();

		Side side = tradeCancelConfirmationEvent.getSide();

		String account = tradeCancelConfirmationEvent.getAccount();

		// replace removes every 'T' in the ID, not just a leading one. For example, "T1024"
		// becomes "1024".
		String tradeId = tradeCancelConfirmationEvent.getTradeId().replace( "T", "" );

		boolean accepted = tradeCancelConfirmationEvent.isAccepted();

		String comment = tradeCancelConfirmationEvent.getComment();

		Message[] resp = new Message[1];
		// In FIX, TradeReportType 2 is Accept and 3 is Decline, so a true isAccepted flag gives 2
		// and false gives 3.
		resp[0] = buildFixMsg(tradeType,
							  contract,
							  price,
							  quantity,
							  side,
							  account,
							  tradeId,
							  accepted ? 2 : 3,
							  comment);
		return resp;
	}

	private TradeCaptureReport buildFixMsg( Integer tradeType,
											String contract,
								   			String price,
								   			String quantity,
								   			Side side,
								   			String account,
								   			String tradeId,
								   			Integer tradeReportType,
								   			String comment )
	{
		TradeCaptureReport result = new TradeCaptureReport();

		result.set( new TrdType( tradeType.intValue() ) );

		result.set( new TradeReportType( tradeReportType.intValue() ) );

		result.set( new TradeReportTransType( TradeReportTransType.CANCEL ) );

		// Price and quantity travel as strings and are parsed back with the BigDecimal
		// constructor. A string that is not a plain decimal number throws NumberFormatException
		// here.
		result.set( new LastQty( new BigDecimal( quantity ) ) );

		result.set( new LastPx( new BigDecimal( price ) ) );

		result.set( new Symbol( contract ) );

		result.set( new ExecID( tradeId ) );

		result.set( new RejectText( comment ) );

		// tradeDate
		long today = System.currentTimeMillis();
		// TradeDate and TransactTime come from the same millisecond reading, so they agree on the
		// instant. The date uses the JVM's default time zone and locale.
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyyMMdd", Locale.getDefault() );
		String output = formatter.format( today );

		result.set( new TradeDate( output ) );
		result.set( new TransactTime( new Date( today ) ) );

		// The report declares one side, and the single group added below is that side.
		result.set( new NoSides( 1 ) );
		TradeCaptureReport.NoSides group = new TradeCaptureReport.NoSides();

		// Any value other than BUY, including null, is reported as SELL.
		if( Side.BUY.equals( side ) )
		{
			group.set( new quickfix.field.Side( quickfix.field.Side.BUY ) );	
		}
		else
		{
			group.set( new quickfix.field.Side( quickfix.field.Side.SELL ) );
		}

		group.set( new Account( account ) );

		result.addGroup( group );

		return result;
	}
}
