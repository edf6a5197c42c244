/*
 * Tests two helpers of the products view, both through process-wide singletons whose state
 * outlives each test. ProductsModel turns a MarketDataRqRejectEvent into a StatusMessageEvent,
 * which is heard through the global InternalEventService. ProductComparator orders symbols by the
 * order of products held by a ProductManager that ServiceManager was told is ready.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.internal.MarketDataRqRejectEvent;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.services.products.manager.ProductManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Market watch: a rejected top-of-book subscription, as the market data helper publishes it, is told on the status bar. */
class ProductsModelTest {

	@Test
	void rejectedMarketDataSubscriptionIsReported() throws Exception {
		// The newInstance argument is null because this test only calls inform.
		ProductsModel model = ProductsModel.newInstance(null);
		// The subscription must come before inform, or the status message could be published
		// before anyone listens. The poll waits up to 5 seconds in case delivery happens on
		// another thread.
		BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
		InternalEventService.getInstance().subscribe(StatusMessageEvent.class,
				event -> messages.add(((StatusMessageEvent) event).getMessage()));

		model.inform(new MarketDataRqRejectEvent("Unknown symbol: XYZ/MAR27", "0", "XYZ/MAR27", false));

		assertEquals("Se produjo un error en la subscripción a MarketData de top of book para XYZ/MAR27",
				messages.poll(5, TimeUnit.SECONDS));
	}

	/** The products' order (the security list's) sorts them, and products listed without one come after them. */
	@Test
	void productsWithAnOrderSortBeforeThoseWithout() throws Exception {
		ProductManager products = new ProductManager();
		products.addProduct(product("WTI/JUN27", 1));
		products.addProduct(product("DLR/MAR27", 2));
		products.addProduct(product("GGAL", null));
		// ProductComparator is given no reference to this manager, so the manager is announced
		// through ServiceManager before sorting.
		ServiceManager.getInstance().serviceReady(products);

		List<String> symbols = new ArrayList<String>(Arrays.asList("DLR/MAR27", "GGAL", "WTI/JUN27"));
		symbols.sort(new ProductComparator());

		// WTI/JUN27 has order 1 and DLR/MAR27 has order 2, so WTI/JUN27 comes first even though
		// the input starts with DLR. GGAL has a null order, so it is last.
		assertEquals(Arrays.asList("WTI/JUN27", "DLR/MAR27", "GGAL"), symbols);
	}

	/**
	 * Builds a product in a FUT segment whose id is the symbol; a null order marks a product
	 * listed without one.
	 */
	private static Product product(String symbol, Integer order) {
		Product p = new Product(Segment.newSegment("FUT", "DEMO"));
		p.setId(symbol);
		p.setOrder(order);
		return p;
	}
}
