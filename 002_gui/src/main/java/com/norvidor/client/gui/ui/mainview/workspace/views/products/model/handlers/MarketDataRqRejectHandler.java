/*
 * Turns a rejected market data subscription request into a status message that names the symbol
 * and says whether depth or top of book was requested.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.MarketDataRqRejectEvent;
import com.norvidor.client.events.internal.StatusMessageEvent;

public class MarketDataRqRejectHandler extends GenericEventHandler {

    @Override
    public void processEvent(GenericEvent ev) throws Exception {
        MarketDataRqRejectEvent evt = (MarketDataRqRejectEvent) ev;
        String typeMD = null;
        // isToDepth picks the words used in the Spanish message text.
        if (evt.isToDepth()) {
            typeMD = "profundidad";
        } else {
            typeMD = "top of book";
        }
        InternalEventService
        .getInstance()
        .publish(
        new StatusMessageEvent("Se produjo un error en la subscripción a MarketData de "
        + typeMD + " para " + evt.getSymbol()));
    }
}
