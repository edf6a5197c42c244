/*
 * Checks that, with automatic product update off, the product manager offers in one
 * NewProductsArrivedEvent just the listed contracts that are neither known nor ignored, once
 * AllProductsFromServerLoadedEvent is published. The setup runs in a fixed order. user.home points
 * at a temporary folder and a connecting username is set. Then three LISTED contracts are added,
 * the manager is reported ready, and one contract is made known and one ignored. Only after that
 * is the load event published. The alert is caught from the internal event bus into a queue that
 * is polled with a timeout, so it need not arrive on the test thread.
 */
package com.norvidor.client.services.products.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.internal.AllProductsFromServerLoadedEvent;
import com.norvidor.client.events.internal.NewProductsArrivedEvent;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Newly listed contracts: with automatic update off, the contracts the user has not seen (nor
 * ignored) are offered in one alert once all products are loaded.
 */
class ProductsForUpdateAdminTest {

	@TempDir
	Path home;

	@Test
	void unseenContractsAreOfferedOnce() throws Exception {
		System.setProperty("user.home", home.toString());
		SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).setConnectingUsername("trader1");
		ProductManager products = new ProductManager();
		products.setAutomaticProductsUpdateSelected(false);
		for (String symbol : new String[] { "SOJ/NOV27", "TRI/DIC27", "MAI/ABR28" }) {
			Product p = new Product(Segment.newSegment("FUT", "DEMO"));
			p.setId(symbol);
			p.setStatus(Status.LISTED);
			products.addProduct(p);
		}
		ServiceManager.getInstance().serviceReady(products);
		ProductsForUpdateAdmin admin = SingletonRegistry.getSingleton(ProductsForUpdateAdmin.class);
		// Of the three contracts, SOJ/NOV27 becomes known and MAI/ABR28 ignored, which leaves
		// TRI/DIC27 as the only one to offer.
		admin.moveToKnown("SOJ/NOV27");
		admin.moveToIgnored("MAI/ABR28");
		BlockingQueue<Collection<String>> alerts = new LinkedBlockingQueue<Collection<String>>();
		// The event's pids are copied into a new list, so later changes to the event's own
		// collection cannot alter what is asserted.
		InternalEventService.getInstance().subscribe(NewProductsArrivedEvent.class,
				e -> alerts.add(new ArrayList<String>(((NewProductsArrivedEvent) e).getPids())));

		InternalEventService.getInstance().publish(new AllProductsFromServerLoadedEvent());

		// poll gives null if no alert came within five seconds, and null fails this equality as
		// well.
		assertEquals(Arrays.asList("TRI/DIC27"), alerts.poll(5, TimeUnit.SECONDS));
	}
}
