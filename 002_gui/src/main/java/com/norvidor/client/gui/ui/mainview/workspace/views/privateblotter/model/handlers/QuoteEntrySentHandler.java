/*
 * Adds one blotter row for each quote entry sent, built from the sent request's own quote entry,
 * with no ownership or duplicate check.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.handlers;

import com.norvidor.client.arch.quotes.events.internal.QuoteEntrySent;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.QuoteEntrySentPrivateBlotterItem;

public class QuoteEntrySentHandler extends PrivateBlotterHandler {

	public QuoteEntrySentHandler(PrivateBlotterModel model) {
		this.model = model;
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		// Any event that is not a QuoteEntrySent throws ClassCastException here.
		QuoteEntrySent event = (QuoteEntrySent)ev;
		
		QuoteEntrySentPrivateBlotterItem item = new QuoteEntrySentPrivateBlotterItem(event.getRequest().getMyQuoteEntry());
		model.addNewItem(item);
	}
}
