/*
 * Replaces the EventDispatcher with a recorder and registers an OrderManager holding three active
 * orders: "a" and "c" on account 1001, "b" on 1002. A new OrderModel without a global account must
 * refuse the cancel by account with an ApplicationException. After account 1001 is set as its
 * global account, the last dispatched event must be an OutOrderEvent with two cancels, both for
 * 1001. The manager and dispatcher registrations are removed afterwards.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norvidor.client.arch.common.AccountType;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.CancelTradeOrder;
import com.norvidor.client.arch.common.order.LimitOrder;
import com.norvidor.client.arch.common.order.tifs.DAY_Tif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.OutOrderEvent;
import com.norvidor.client.services.orders.manager.OrderManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The working account chosen for the perspective reaches the order entry as
 * its global account (on SelectedAccountChangedEvent), and the quick cancel by account takes out
 * that account's orders only.
 */
class OrderModelTest {

	/**
	 * Each account uses its id for both its first fields and "Account " plus the id as its name.
	 */
	private static SimpleAccount account(String id) {
		return new SimpleAccount(id, id, "Account " + id, AccountType.REGULAR, "trader1");
	}

	/**
	 * Builds a buy limit order of size one at 100 for the given account, activates it and stores
	 * it in the manager.
	 */
	private static void live(OrderManager manager, String id, String accountId) throws Exception {
		LimitOrder o = new LimitOrder(new DAY_Tif(), BuyAction.getInstance(), id, new Size(BigDecimal.ONE), "ROFX",
				new Price(new BigDecimal(100)), account(accountId), "DLR/MAR27", true, false, false, null, false);
		o.activate();
		manager.putOrder(o);
	}

	@Test
	void cancelByAccountTakesTheWorkingAccountsOrders() throws Exception {
		// Collects every event sent through the recording dispatcher.
		final List<GenericEvent> sent = new ArrayList<GenericEvent>();
		// Any registered dispatcher is removed first, so the recorder set next is the one in the
		// registry.
		SingletonRegistry.remove(EventDispatcher.class);
		SingletonRegistry.set(EventDispatcher.class, new EventDispatcher() {
			@Override
			public void sendEvent(GenericEvent ev) {
				sent.add(ev);
			}
		});
		OrderManager manager = new OrderManager();
		// The order manager is marked ready before orders are stored in it.
		ServiceManager.getInstance().serviceReady(manager);
		live(manager, "a", "1001");
		live(manager, "b", "1002");
		live(manager, "c", "1001");

		OrderModel model = new OrderModel(null);
		// No global account has been set yet, so the cancel by account must throw.
		assertThrows(ApplicationException.class, model::cancelOrdersForSelectedAccount);

		model.setGlobalAccount(account("1001"));
		model.cancelOrdersForSelectedAccount();

		// Only the last sent event is read; it must be an OutOrderEvent or the cast fails.
		List<CancelTradeOrder> cancels = ((OutOrderEvent) sent.get(sent.size() - 1)).getOrders();
		// Account 1001 has two of the three orders, "a" and "c".
		assertEquals(2, cancels.size());
		for (CancelTradeOrder cancel : cancels) {
			assertEquals("1001", cancel.getTradeOrder().getAccountId());
		}
		// The service manager is cleaned and the recorder removed, so neither carries over into
		// later tests.
		ServiceManager.getInstance().cleanUp();
		SingletonRegistry.remove(EventDispatcher.class);
	}
}
