/*
 * Reports a rejected product data request by publishing a status message that names the
 * unavailable symbol.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.ProductDataRqRejectEvent;
import com.norvidor.client.events.internal.StatusMessageEvent;

public class ProductDataRqRejectHandler extends GenericEventHandler {

	@Override
	public void processEvent(final GenericEvent ev) throws Exception {
		ProductDataRqRejectEvent evt = (ProductDataRqRejectEvent) ev;
		String text = evt.getText();
		String symbol = text;
		// For text starting with "Symbol", characters from index 7 up to 11 before the end are
		// kept, e.g. a 30-character text yields characters 7 through 18; such text shorter than 18
		// characters throws StringIndexOutOfBoundsException.
		if (text.startsWith("Symbol")) {
			// strip the fixed prefix and suffix around the symbol
			symbol = text.substring(7,
					text.length() - 11);
		}
		InternalEventService.getInstance().publish(
				new StatusMessageEvent("El instrumento: " + symbol
						+ ", no se encuentra disponible."));
	}
}
