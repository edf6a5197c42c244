/*
 * Routes trade-cancellation events to the view of a TradeCancelModel. The four checks are
 * independent instanceof tests rather than an else-if chain. Each event type found leads to one
 * view callback: a cancellation request, an answer, a timeout or a confirmation. For a request,
 * the side is turned into a localized buy or sell label. The handler passes the order ID for that
 * side: the bid order for a buy, otherwise the offer order.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.TradeCancelAnsweredEvent;
import com.norvidor.client.events.external.TradeCancelConfirmationEvent;
import com.norvidor.client.events.external.TradeCancelConfirmationRequestEvent;
import com.norvidor.client.events.external.TradeCancelTimeoutEvent;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.Side;

public class DisableHandler extends GenericEventHandler {

	private TradeCancelModel model;
	private final String BUY_OP = Lang.instance().getLocalString(I18N.buyOperation);
	private final String SELL_OP = Lang.instance().getLocalString(I18N.sellOperation);

	public DisableHandler(final TradeCancelModel model) {
		this.model = model;
	}

	public void processEvent(final GenericEvent ev) throws Exception {
		if (ev instanceof TradeCancelConfirmationRequestEvent) {
			final TradeCancelConfirmationRequestEvent event = (TradeCancelConfirmationRequestEvent) ev;
			// Price, size and trade type are passed to the view as their toString text, not as
			// values.
			model.getView().onCancellationRequest(event.getTradeId(),
					getOperation(event.getSide()),
					event.getContract(),
					event.getAccount(),
					event.getPrice().toString(),
					event.getSize().toString(),
					event.getTradeType().toString(),
					event.getSide(),
					getOrderId(event),
					event.getComment());
		}

		if (ev instanceof TradeCancelAnsweredEvent) {
			final TradeCancelAnsweredEvent event = (TradeCancelAnsweredEvent) ev;
			// The accepted flag is true only when the trade report type's int value equals 2.
			model.getView().onCancellation(event.getTradeId(), 2 == event.getTradeReportType().intValue());
		}

		if (ev instanceof TradeCancelTimeoutEvent) {
			final TradeCancelTimeoutEvent event = (TradeCancelTimeoutEvent) ev;
			model.getView().onResponseTimeout(event.getTradeId());
		}
		if (ev instanceof TradeCancelConfirmationEvent) {
			final TradeCancelConfirmationEvent event = (TradeCancelConfirmationEvent) ev;
			// An explicit confirmation carries its own accepted flag, so no report-type check is
			// needed here.
			model.getView().onCancellation(event.getTradeId(), event.isAccepted());
		}

	}

	private String getOperation(final Side side) {
		// Any side other than BUY, including null, gets the sell label.
		String result = SELL_OP;
		if (Side.BUY.equals(side)) {
			result = BUY_OP;
		}
		return result;
	}

	private String getOrderId(final TradeCancelConfirmationRequestEvent event) {
		// As with the label, any side other than BUY selects the offer order ID.
		String result = event.getOfferOrderId();
		if (Side.BUY.equals(event.getSide())) {
			result = event.getBidOrderId();
		}
		return result;
	}

}
