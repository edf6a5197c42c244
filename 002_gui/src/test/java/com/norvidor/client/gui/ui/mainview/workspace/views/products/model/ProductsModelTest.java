package com.norvidor.client.gui.ui.mainview.workspace.views.products.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.events.internal.MarketDataRqRejectEvent;
import com.norvidor.client.events.internal.StatusMessageEvent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Market watch: a rejected top-of-book subscription, as the market data helper publishes it, is told on the status bar. */
class ProductsModelTest {

	@Test
	void rejectedMarketDataSubscriptionIsReported() throws Exception {
		ProductsModel model = ProductsModel.newInstance(null);
		BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
		InternalEventService.getInstance().subscribe(StatusMessageEvent.class,
				event -> messages.add(((StatusMessageEvent) event).getMessage()));

		model.inform(new MarketDataRqRejectEvent("Unknown symbol: XYZ/MAR27", "0", "XYZ/MAR27", false));

		assertEquals("Se produjo un error en la subscripción a MarketData de top of book para XYZ/MAR27",
				messages.poll(5, TimeUnit.SECONDS));
	}
}
