/*
 * Starts an ExcelUpdater and reaches its DDE server with DdeClient objects the way Excel cells
 * would. Each client connects to the updater's server name on topic MyTopic, starts an advise on
 * one item, and every advised value lands in the cells queue as "item=value". The test changes a
 * settlement price and publishes a real-time position through InternalEventService, then expects
 * each change to reach the matching item. Setup registers the account and product those items name
 * before the updater starts, and all clients share one queue, so the expected values are read in
 * the order the changes are made.
 */
package com.norvidor.client.gui.services.excel.outside.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.neva.DdeClient;
import com.neva.DdeClientTransactionEvent;
import com.neva.DdeClientTransactionEventAdaptor;
import com.norvidor.client.arch.common.AccountType;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.common.position.RealtimePositionData;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.internal.PositionReportRealTimeInternalEvent;
import com.norvidor.client.events.internal.ProductPropertiesEvent;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.ProductPropertiesChangeSet;
import com.norvidor.client.services.products.manager.ProductPropertyChange;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.UserAvailableFunctions;
import com.norvidor.client.webservices.dto.ExcelAccessType;
import com.norvidor.client.webservices.dto.UserPermissionImpl;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A cell of Excel (a DdeClient of the stand-in) holding =(SERVICE|MyTopic!item) reads an
 * item of the program's DDE server and is kept up to date as market data and positions change.
 */
class ExcelUpdaterTest {

	/**
	 * Shared by every client the test opens; each poll waits at most five seconds for the next
	 * advised value.
	 */
	private static final BlockingQueue<String> cells = new LinkedBlockingQueue<String>();
	private static ExcelUpdater updater;
	private static Product product;

	@BeforeAll
	static void startUpdater() throws Exception {
		// The market type rofex also begins the key of the port property below.
		System.setProperty("MARKET_TYPE_KEY", "rofex");
		// Binding port 0 makes the OS pick a free port, released when the socket closes so the
		// updater's server can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("com.neva.dde.port.rofex_JavaDdeServer", String.valueOf(free.getLocalPort()));
		}
		UserPermissionImpl permission = new UserPermissionImpl();
		permission.setExcelAccessType(ExcelAccessType.MARKET_DATA);
		SingletonRegistry.getSingleton(UserAvailableFunctions.class).setPermissions(permission);
		UserAccountsManager users = new UserAccountsManager();
		users.setCurrentUser(new User("trader1", "Trader1pass"));
		users.addAccount(new SimpleAccount("1001", "1001", "Trader One", AccountType.REGULAR, "trader1"), false);
		ServiceManager.getInstance().serviceReady(users);
		product = new Product(Segment.newSegment("FUT", "ROFX"));
		product.setId("DLR/MAR27");
		// Settlement 1050 is the value the sttl item must answer before any change.
		product.setSettlementPrice(new Price(new BigDecimal("1050")));
		ProductManager products = new ProductManager();
		products.addProduct(product);
		ServiceManager.getInstance().serviceReady(products);

		updater = new ExcelUpdater();
		updater.start();
	}

	@AfterAll
	static void stopUpdater() {
		updater.stop();
	}

	/**
	 * Each call opens a new client for one item, so later changes of that item arrive through
	 * onAdviseData.
	 */
	private static DdeClient cell(String item) throws Exception {
		DdeClient cell = new DdeClient();
		cell.addDdeClientTransactionEventListener(new DdeClientTransactionEventAdaptor() {
			@Override
			public void onAdviseData(DdeClientTransactionEvent e) {
				// Stores item and value joined by "=", for example sttl?DLR/MAR27=1060.
				cells.add(e.getItem() + "=" + new String(e.getDdeData()));
			}
		});
		cell.connect(updater.getDdeServerName(), "MyTopic");
		cell.startAdvise(item, 1, 5000);
		return cell;
	}

	@Test
	void cellsFollowPricesAndPositions() throws Exception {
		DdeClient price = cell("sttl?DLR/MAR27");
		// A direct request returns the settlement price 1050 held before any change.
		assertEquals("1050", new String(price.request("sttl?DLR/MAR27", 1, 5000)));
		// The product holds 1060 before the change event, carrying old 1050 and new 1060, is
		// published.
		product.setSettlementPrice(new Price(new BigDecimal("1060")));
		InternalEventService.getInstance().publish(new ProductPropertiesEvent(new ProductPropertiesChangeSet("DLR/MAR27",
				new ProductPropertyChange(ProductProperty.SETTLEMENTPRICE, new Price(new BigDecimal("1050")), product.getSettlementPrice()))));
		// With no advise within five seconds poll returns null and the comparison fails.
		assertEquals("sttl?DLR/MAR27=1060", cells.poll(5, TimeUnit.SECONDS));

		// The item names the product and account 1001; the position event for 1001 with open size
		// 7 must show as 7.
		DdeClient position = cell("ta?DLR/MAR27?1001");
		RealtimePositionData data = new RealtimePositionData();
		data.setSymbol("DLR/MAR27");
		data.setOpenPositionSize(new BigDecimal("7"));
		InternalEventService.getInstance().publish(new PositionReportRealTimeInternalEvent("1001", data));
		assertEquals("ta?DLR/MAR27?1001=7", cells.poll(5, TimeUnit.SECONDS));
		price.disconnect();
		position.disconnect();
	}
}
