/*
 * Builds the FIX 5.0 TradeCaptureReport that asks for a trade to be cancelled. It takes the first
 * trade from the event for the trade-level fields and its side group. When the event holds exactly
 * two trades, it adds the second trade's side and account as a second group.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.arch.common.order.AvailableTrade;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.TradeCancelRequestEvent;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quickfix.field.Account;
import quickfix.field.ExecID;
import quickfix.field.LastPx;
import quickfix.field.LastQty;
import quickfix.field.RejectText;
import quickfix.field.Side;
import quickfix.field.Symbol;
import quickfix.field.TradeDate;
import quickfix.field.TradeReportTransType;
import quickfix.field.TradeReportType;
import quickfix.field.TransactTime;
import quickfix.field.TrdType;
import quickfix.fix50.Message;
import quickfix.fix50.TradeCaptureReport;

public class TradeCancelRequestHandler5_0 extends ClientTranslatorHandler
{
	@Override
	public Message[] getFixMessages( GenericEvent event )
	{
		TradeCaptureReport result = new TradeCaptureReport();

		TradeCancelRequestEvent tradeCancelRequestEvent = (TradeCancelRequestEvent) event;

		// The trade type, price, quantity, contract, ID and comment all come from the first trade
		// only. The second trade adds just its side and account.
		AvailableTrade trade = tradeCancelRequestEvent.getTrades().first();

		String tradeType = trade.getTradeType();

		// The trade type is stored as text and must parse as an int, or Integer.parseInt throws
		// NumberFormatException.
		result.set( new TrdType( Integer.parseInt( tradeType ) ) );

		// In FIX, TradeReportType 0 is Submit and 2 is Accept, so a forced cancel is sent as
		// already accepted rather than as a submission.
		result.set( new TradeReportType( tradeCancelRequestEvent.isForced() ? 2 : 0 ) );

		result.set( new TradeReportTransType( TradeReportTransType.CANCEL ) );

		result.set( new LastQty( new BigDecimal( trade.getQuantity() ) ) );

		result.set( new LastPx( new BigDecimal( trade.getPrice() ) ) );

		result.set( new Symbol( trade.getContract() ) );

		// Every 'T' is stripped, so for example "T77" is sent as ExecID "77".
		String tradeId = trade.getTradeId().replace( "T", "" );

		result.set( new ExecID( tradeId ) );

		result.set( new RejectText( trade.getComment() ) );

		// tradeDate
		long today = System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyyMMdd", Locale.getDefault() );
		String output = formatter.format( today );

		result.set( new TradeDate( output ) );
		result.set( new TransactTime( new Date( today ) ) );

		// The first trade's side is mapped through mapSide, so only BUY becomes a FIX buy and
		// anything else becomes sell.
		TradeCaptureReport.NoSides group = new TradeCaptureReport.NoSides();
		group.set( new Side( mapSide( trade.getSide() ) ) );
		group.set( new Account( trade.getAccount() ) );
		result.addGroup( group );

		// Add the counterpart side when the request carries both trades
		if( tradeCancelRequestEvent.getTrades().getSize() == 2 )
		{
			// With more than two trades this branch is skipped and only the first trade's side is
			// sent.
			AvailableTrade trade2 = tradeCancelRequestEvent.getTrades().second();
			group = new TradeCaptureReport.NoSides();
			group.set( new Side( mapSide( trade2.getSide() ) ) );
			group.set( new Account( trade2.getAccount() ) );
			result.addGroup( group );
		}

		Message[] resp = new Message[1];
		resp[0] = result;
		return resp;
	}

	private char mapSide( com.norvidor.client.util.Side side )
	{
		return side == com.norvidor.client.util.Side.BUY ? Side.BUY : Side.SELL;
	}
}
