/*
 * Builds one FIX 5.0 OrderCancelReplaceRequest from an event that pairs the new order with the
 * order it replaces. Identity fields link the two orders: the server order ID comes from the old
 * order, and the client IDs come from the new one. Price, stop price, expiry, execution
 * instructions, iceberg display and a trading session group are added only when the order type or
 * flags call for them. Product data is fetched through the inherited getProductBy lookup, and
 * through ProductManager for the session group.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.SimplePriceOrder;
import com.norvidor.client.arch.common.order.StopPriceOrderInterface;
import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.tifs.GTD_Tif;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.CancelReplaceOrderEvent;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.FixUtils;

import java.text.SimpleDateFormat;

import quickfix.field.Account;
import quickfix.field.ClOrdID;
import quickfix.field.DisplayMethod;
import quickfix.field.DisplayQty;
import quickfix.field.ExecInst;
import quickfix.field.ExpireDate;
import quickfix.field.OrderID;
import quickfix.field.OrigClOrdID;
import quickfix.field.PartyID;
import quickfix.field.PartyIDSource;
import quickfix.field.PartyRole;
import quickfix.field.SecurityExchange;
import quickfix.field.Side;
import quickfix.field.Symbol;
import quickfix.field.TimeInForce;
import quickfix.field.TradingSessionID;
import quickfix.field.TradingSessionSubID;
import quickfix.field.TransactTime;
import quickfix.fix50.ExecutionReport;
import quickfix.fix50.Message;
import quickfix.fix50.NewOrderSingle;
import quickfix.fix50.OrderCancelReplaceRequest;

public class CancelReplaceOrderHandler5_0 extends ClientTranslatorHandler {


	/**
	 * Each thread gets its own yyyyMMdd formatter, so concurrent handler calls never share one
	 * SimpleDateFormat.
	 */
	ThreadLocal<SimpleDateFormat> tifFormatter = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyyMMdd");
		};
	};

	/**
	 * The new order must be a SimpleOrder and the replaced order must also be a SimpleOrder, or
	 * the casts in this method fail.
	 */
	public Message[] getFixMessages(GenericEvent event) {


		CancelReplaceOrderEvent evt = (CancelReplaceOrderEvent)event;
		OrderCancelReplaceRequest[] requests = new OrderCancelReplaceRequest[1];

		SimpleOrder newOrder = (SimpleOrder)evt.getNewOrder();
		TradeOrder orderToReplace = evt.getOrderToReplace();

		String orderIdN  = newOrder.getClientOrderID();
		String pcode     = newOrder.getProductCode();


		OrderCancelReplaceRequest cancel = new OrderCancelReplaceRequest();

		cancel.set(new Account(newOrder.getAccountId()));
		// The exchange-assigned ID of the old order identifies it, while ClOrdID and OrigClOrdID
		// both come from the new order.
		cancel.set(new OrderID( orderToReplace.getServerOrderID() ));

		cancel.set(new ClOrdID(orderIdN ));
		cancel.set(new OrigClOrdID(newOrder.getClOrdIDReplaceRelated()));

		cancel.set(FixUtils.getSizeField( newOrder ));

		// A price is written only when the order type requires one and the order actually has one,
		// so a missing price leaves the field out rather than failing.
		if (newOrder.getOrderType().isPriceRequired()) {
			if (FixUtils.hasPrice((SimplePriceOrder)newOrder))
				cancel.set(FixUtils.getPrice((SimplePriceOrder)newOrder));
		} 
		if (newOrder.getOrderType().isStopPriceRequired()) {
			cancel.set(FixUtils.getStopPrice((StopPriceOrderInterface)newOrder));
		}

		cancel.set(FixUtils.getOrdType(newOrder));

		cancel.set(new Side( newOrder.getActionType().getActionFixCode() ));

		cancel.set(new TransactTime());

		// The FIX TimeInForce character comes straight from the TIF enum of the new order.
		Character tifChar = newOrder.getOrderTif().getTif().getFixValue();

		cancel.set(new TimeInForce(tifChar));

		// Only good-till-date orders carry an expiry; the date is formatted as yyyyMMdd by the
		// per-thread formatter.
		if (newOrder.getOrderTif().getTif()==TIF.GTD) {

			String expireDate = tifFormatter.get().format(((GTD_Tif)newOrder.getOrderTif()).getExpireDate());	

			cancel.set(new ExpireDate(expireDate));
		}

		cancel.set(new Symbol( pcode ));
		cancel.set(new SecurityExchange(newOrder.getMarket()));

		// The party group is built with the ExecutionReport group class and is added only when the
		// replaced order records an originating user.
		if (orderToReplace.getOriginatingUser() != null) {
			ExecutionReport.NoPartyIDs party = new ExecutionReport.NoPartyIDs();

			party.set(new PartyIDSource(PartyIDSource.PROPRIETARY_CUSTOM_CODE));
			party.set(new PartyRole(11));
			party.set(new PartyID(orderToReplace.getOriginatingUser()));

			cancel.addGroup(party);
		}




		IProduct prod;
		// This may be null, because getProductBy logs lookup failures and returns null; the Z
		// check below guards against that.
		prod = this.getProductBy(pcode);
		StringBuilder execInstSB = new StringBuilder();
		// The flags build the instruction string in a fixed order. For example, cancel-last plus
		// cancel-on-disconnect with Z not applicable gives "xo".
		if (newOrder.haveToCancelLastOrder()) execInstSB.append("x");
		// Z is added only for products offering the book option when the order is neither to be
		// put in the book nor a stop order.
		if (prod!=null && prod.isBookOptionAvailable() && !(newOrder.haveToPutInBook()) && !(newOrder.getOrderType().isStopPriceRequired())) execInstSB.append("Z");
		if (newOrder.haveToCancelOnConnectionLoss()) execInstSB.append("o");
		// The field is omitted entirely when no flag applied.
		if(! execInstSB.toString().trim().isEmpty()) {
			cancel.set(new ExecInst(execInstSB.toString()));
		}

		// An iceberg order sends display method 1 with its visible quantity.
		if (newOrder.isIceberg()) {
			cancel.set(new DisplayMethod('1'));
			cancel.set(new DisplayQty(newOrder.getDisplayQuantity().getQty()));
		}

		// The CPX check looks at the order being replaced, not the new order.
		if(((SimpleOrder)orderToReplace).isCpx()){
			NewOrderSingle.NoTradingSessions tsGroup = new NewOrderSingle.NoTradingSessions();
			try {
				tsGroup.set(new TradingSessionID(ProductManager.instance().getProduct(orderToReplace.getProductCode()).getTradingSession().getId()));

			} catch (NoSuchProductException e) {
				// If the product is unknown, the session ID falls back to "a" so the group is
				// still sent.
				tsGroup.set(new TradingSessionID("a"));
			}
			tsGroup.set(new TradingSessionSubID(TradingSessionPhase.CPX.getIntValue()));
			cancel.addGroup(tsGroup);
		}

		requests[0] = cancel;

		return requests;

	} 

}
