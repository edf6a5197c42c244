/*
 * Checks that closing an order generation view mid-round stops the round without errors, running
 * headless with the product, order, account and perspective services made ready by hand. The view
 * is built on the event thread for one contract, and its text fields are filled by their position
 * in the component tree. The event dispatcher registered here records each outgoing event and
 * holds the sending thread until the view is closed, so the close always lands while exactly one
 * order is in flight. The test passes when only that one event was sent and no thread ended with
 * an uncaught exception.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.ordergen.model;

import static com.norvidor.client.gui.ui.mainview.model.Workspace.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.arch.common.AccountType;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.Ticks;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.mainview.model.Workspace;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.views.ordergen.view.OrderGenerationViewImpl;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Order generation (headless): a round loaded for the focused contract is fired one order at a time;
 * closing the view while an order is on its way stops the round, and the gun's callbacks that
 * follow, with no view left, throw nothing.
 */
class OrderGenerationModelTest {

	/**
	 * JUnit makes a fresh directory per test; it becomes user.home so nothing the services write
	 * reaches the real home folder.
	 */
	@TempDir
	Path home;

	@Test
	void closingTheViewStopsTheRoundBeingFired() throws Exception {
		// Set before any Swing class touches the toolkit, since the headless flag is read when the
		// toolkit starts.
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", home.toString());
		// Same user as the User and the account owner given to the accounts service below.
		SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).setConnectingUsername("trader1");
		// the server's configuration folder (the views a perspective may hold): the exchange's
		ConnectionLineManager.instance().loadConnectionLineConfig("{\"connectionLines\":{\"local\":{\"config\":\""
				+ Paths.get("../stubs/exchange/src/main/resources/config/").toUri() + "\"}}}");
		Workspace.emptyViewsMenu();
		// the first order stays on its way out until the view is closed
		List<GenericEvent> sent = new CopyOnWriteArrayList<GenericEvent>();
		// Counted down by the first sendEvent, so the test thread knows an order is on its way
		// before it closes the view.
		CountDownLatch sending = new CountDownLatch(1);
		// Holds every sendEvent until the view is closed; once it reaches zero, await returns at
		// once, so any later sends go straight through and would show up in sent.
		CountDownLatch closed = new CountDownLatch(1);
		// Registered before any service or view is created in this test.
		SingletonRegistry.set(EventDispatcher.class, new EventDispatcher() {
			@Override
			public void sendEvent(GenericEvent ev) {
				sent.add(ev);
				sending.countDown();
				try {
					// Blocks the firing thread, not the test thread, so the view's removal runs
					// while that thread is still inside the send.
					closed.await();
				} catch (InterruptedException e) {
					// sendEvent cannot throw checked exceptions, so an interrupt is wrapped
					// unchecked.
					throw new IllegalStateException(e);
				}
			}
		});
		List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
		// The firing callbacks run off the test thread, so an exception there would not fail the
		// test on its own; this JVM-wide handler collects them for the final assertion and is not
		// restored afterwards.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		ProductManager products = new ProductManager();
		products.addProduct(product("DLR/MAR27"));
		// The product must be in the manager before the service is marked ready.
		ServiceManager.getInstance().serviceReady(products);
		ServiceManager.getInstance().serviceReady(new OrderManager());
		UserAccountsManager accounts = new UserAccountsManager();
		accounts.setCurrentUser(new User("trader1", "Trader1pass"));
		accounts.addAccount(new SimpleAccount("1001", "1001", "Account 1001", AccountType.REGULAR, "trader1"), false);
		ServiceManager.getInstance().serviceReady(accounts);
		PerspectiveManager perspectives = new PerspectiveManager();
		ServiceManager.getInstance().serviceReady(perspectives);
		// A one-element array lets the event-thread lambda hand the view back to the test thread.
		OrderGenerationViewImpl[] view = new OrderGenerationViewImpl[1];
		SwingUtilities.invokeAndWait(() -> {
			Perspective market = perspectives.createPerspective("Market");
			view[0] = new OrderGenerationViewImpl();
			market.addView(view[0]);
			// Makes DLR/MAR27 the perspective's selected product, the contract the round is loaded
			// for.
			perspectives.setSelectedProduct("DLR/MAR27", market);
			// Fields are picked by index in component order; index 2 is left as it is, and a
			// change in the view's layout order would put these values in the wrong fields.
			List<JTextField> fields = find(view[0], JTextField.class);
			fields.get(0).setText("3"); // pairs
			fields.get(1).setText("200"); // delay (ms)
			fields.get(3).setText("1001"); // bid account
			fields.get(4).setText("1001"); // offer account
		});
		// Called on the test thread, after the view exists and is placed in the perspective.
		view[0].getModel().askForInitialData();

		// click waits on the event thread, so the load has finished before the fire is clicked.
		click(view[0], OrderGenerationViewImpl.LOAD_ORDERS);
		click(view[0], OrderGenerationViewImpl.FIRE_ORDERS);
		sending.await();
		// Runs while the firing thread is parked inside sendEvent, which is the case under test.
		SwingUtilities.invokeAndWait(view[0]::removalAction); // as the view's Close does
		closed.countDown();
		// With a 200 ms delay between orders, a round that kept running would make more sends
		// within this second.
		Thread.sleep(1000);

		assertEquals(1, sent.size());
		// The message lists any collected throwables if the assertion fails.
		assertTrue(thrown.isEmpty(), thrown.toString());
	}

	/**
	 * Matches the button by its exact text; get() throws NoSuchElementException if no button has
	 * it.
	 */
	private static void click(OrderGenerationViewImpl view, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> find(view, JButton.class).stream()
				.filter(b -> text.equals(b.getText())).findFirst().get().doClick());
	}

	/**
	 * A FUT contract on DEMO with unit price and size ticks, spread bounds 1040 to 1060 and sizes
	 * from 1 to 10.
	 */
	private static Product product(String pid) {
		Product p = new Product(Segment.newSegment("FUT", "DEMO"));
		p.setId(pid);
		p.setPriceTicks(Ticks.createSingleTick(0, BigDecimal.ONE));
		p.setSizeTicks(Ticks.createSingleTick(0, BigDecimal.ONE));
		p.setMinSpread(new BigDecimal("1040"));
		p.setMaxSpread(new BigDecimal("1060"));
		p.setMinSize(new Size(BigDecimal.ONE));
		p.setMaxSize(new Size(BigDecimal.TEN));
		return p;
	}
}
