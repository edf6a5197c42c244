/*
 * Logs the steps of the trade cancellation flow. processEvent tests the event separately against
 * four types: answered cancellations, cancellation requests that list trades, confirmation
 * requests, and timeouts. For each match it builds a record with the contract, its segment, the
 * formatted price and size, the account, the trade id and the order id, then hands it to the
 * LogManager. Answered events keep the event's own time, while the other three stamp their records
 * with the current time. An event of none of these types logs nothing.
 */
package com.norvidor.client.services.log.handlers;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.AvailableTrade;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.TradeCancelAnsweredEvent;
import com.norvidor.client.events.external.TradeCancelConfirmationRequestEvent;
import com.norvidor.client.events.external.TradeCancelRequestEvent;
import com.norvidor.client.events.external.TradeCancelTimeoutEvent;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.misc.LoggedOperation;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.TradeCancelCancelledLogRecord;
import com.norvidor.client.services.log.records.TradeCancelRequestToConfirmLogRecord;
import com.norvidor.client.services.log.records.TradeCancelToConfirmLogRecord;
import com.norvidor.client.services.log.records.TradeCancelledLogRecord;
import com.norvidor.client.util.Formatter;
import com.norvidor.client.util.Side;

import java.util.Date;

import org.apache.commons.logging.LogFactory;

public class TradeCancelHandler  extends OrderHandler  {


	public TradeCancelHandler(LogManager manager) {
		lm = manager;
		log = LogFactory.getLog(UpdateOrderLogHandler.class);
	}
	@Override
	public void processEvent(GenericEvent ev) throws Exception {

		if(ev instanceof TradeCancelAnsweredEvent) {
			TradeCancelAnsweredEvent event = (TradeCancelAnsweredEvent) ev;
			String item = event.getContract();
			Segment segment = AbstractLogRecord.getSegment(item);
			String tradeId = event.getTradeId();
			// The order id follows the side: the buy side takes the bid order id, and any other
			// side takes the offer order id.
			String orderId = Side.BUY == event.getSide() ? event.getBidOrderId() : event.getOfferOrderId();
			String price = Formatter.format(event.getPrice());
			String size = Formatter.format(event.getQuantity());
			String account = event.getAccount();
			Date time = event.getTime();
			// Tipo de reporte 2: trade cancelado, 3: cancelacion de trade cancelada
			if(2==event.getTradeReportType()){
				// Cancelled trades are logged as a bid or offer cancellation depending on the
				// side, while every other record in this handler uses TRADE_CANCEL.
				AbstractLogRecord logRecord = new TradeCancelledLogRecord(
					time,
					segment,
					item,
					price,
					size,
					account,
					Side.BUY == event.getSide() ? LoggedOperation.BID_CANCELLED : LoggedOperation.OFFER_CANCELLED,
					tradeId,
					orderId
					);
				logEventFrom(logRecord);
			} else if(3==event.getTradeReportType()){
				AbstractLogRecord logRecord = new TradeCancelCancelledLogRecord(
					time,
					segment,
					item,
					price,
					size,
					account,
					LoggedOperation.TRADE_CANCEL,
					tradeId,
					orderId
					);
				logEventFrom(logRecord);
			}
		}

		// A request produces one record per listed trade, each stamped with the current time; an
		// empty list logs nothing.
		if(ev instanceof TradeCancelRequestEvent) {
			TradeCancelRequestEvent event = (TradeCancelRequestEvent) ev;
			for(AvailableTrade trade : event.getTradeList()) {
				String item = trade.getContract();
				Segment segment = AbstractLogRecord.getSegment( item );
				// Trades in a request are formatted with formatPriceSizeString, while the other
				// branches use Formatter.format.
				String price = Formatter.formatPriceSizeString(trade.getPrice());
				String size = Formatter.formatPriceSizeString(trade.getQuantity());
				String account = trade.getAccount();
				String tradeId = trade.getTradeId();
				String orderId = trade.getOrderId();
				TradeCancelRequestToConfirmLogRecord logRecord = new TradeCancelRequestToConfirmLogRecord(
						new Date(),
						segment,
						item,
						price,
						size,
						account,
						LoggedOperation.TRADE_CANCEL,
						tradeId,
						orderId
						);
				String comment = trade.getComment();
				// A null comment or one without a '|' leaves the record text empty.
				String finalComment = "";
				// El comentario llega como "clave|texto libre": la clave se traduce y el texto se agrega
				if(comment != null && comment.contains("|")) {
					finalComment += Lang.instance().getLocalString(comment.split("\\|")[0]);
					// The free text is everything after the first '|', trimmed. For example, 'K|
					// see desk ' yields the localized text for K followed by ', see desk', and
					// 'K|a|b' appends 'a|b'. 'K|' or 'K|   ' yields only the localized text.
					if(comment.split("\\|").length > 1 && comment.substring(comment.indexOf("|")+1, comment.length()).trim().length() > 0) {
						finalComment += ", " + comment.substring(comment.indexOf("|")+1, comment.length()).trim();
					}
				}
				logRecord.setText(finalComment);
				logEventFrom(logRecord);
			}
		}

		if(ev instanceof TradeCancelConfirmationRequestEvent) {
			TradeCancelConfirmationRequestEvent event = (TradeCancelConfirmationRequestEvent) ev;
			String item = event.getContract();
			Segment segment = AbstractLogRecord.getSegment(item);
			String price = Formatter.format(event.getPrice());
			// Confirmation requests read the size from getSize, whereas answered and timeout
			// events use getQuantity.
			String size = Formatter.format(event.getSize());
			String account = event.getAccount();
			String tradeId = event.getTradeId();
			String orderId = Side.BUY == event.getSide() ? event.getBidOrderId() : event.getOfferOrderId();
			AbstractLogRecord logRecord = new TradeCancelToConfirmLogRecord(
					new Date(),
					segment,
					item,
					price,
					size,
					account,
					LoggedOperation.TRADE_CANCEL,
					tradeId,
					orderId
					);
			logEventFrom(logRecord);
		}

		if(ev instanceof TradeCancelTimeoutEvent) {
			TradeCancelTimeoutEvent event = (TradeCancelTimeoutEvent) ev;
			String item = event.getContract();
			Segment segment = AbstractLogRecord.getSegment(item);
			String price = Formatter.format(event.getPrice());
			String size = Formatter.format(event.getQuantity());
			String account = event.getAccount();
			String tradeId = event.getTradeId();
			String orderId = Side.BUY == event.getSide() ? event.getBidOrderId() : event.getOfferOrderId();
			// A timeout is logged with the same record type as an answered event of report type 3,
			// but it is stamped with the current time.
			AbstractLogRecord logRecord = new TradeCancelCancelledLogRecord(
					new Date(),
					segment,
					item,
					price,
					size,
					account,
					LoggedOperation.TRADE_CANCEL,
					tradeId,
					orderId
					);
			logEventFrom(logRecord);
		}

	}
}
