/*
 * Drives the Excel link from the configuration model against a DdeServer registered under the
 * service name "Excel". The server answers requests with a tab-separated list of topics, records
 * each advise start and stop in excelSaw, and answers advise requests with whatever the shared
 * sheet field holds. startServices registers the users, products, orders and context services and
 * starts the server, then starts the model's service. Events handed to the EventDispatcher are
 * captured in the sent queue rather than going out. All tests share the model and the server, so
 * each test links again before relying on a range.
 */
package com.norvidor.client.gui.services.excel.dde.manager;

import static com.norvidor.client.gui.ui.mainview.model.Workspace.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.neva.DdeServer;
import com.neva.DdeServerTransactionEvent;
import com.neva.DdeServerTransactionEventAdaptor;
import com.norvidor.client.arch.common.AccountType;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.common.order.SimplePriceOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.tradingsession.TradingSession;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.configuration.configurators.ContextServiceConfigurator;
import com.norvidor.client.configuration.configurators.XMLClientConfiguratorBase;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.MassiveAddOrderEvent;
import com.norvidor.client.gui.configurators.ExcelAbstractFactory;
import com.norvidor.client.gui.services.excel.dde.manager.helpers.ExchangeConfigurableFactory;
import com.norvidor.client.gui.ui.mainview.workspace.menubar.excelconfig.model.ExcelConfigurationModel;
import com.norvidor.client.gui.ui.mainview.workspace.menubar.excelconfig.view.ExcelConfigurationView;
import com.norvidor.client.gui.util.SwingUtils;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.context.interfaces.ContextService;
import com.norvidor.client.services.context.manager.ContextManager;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.UserAvailableFunctions;
import com.norvidor.client.util.XMLUtils;
import com.norvidor.client.webservices.dto.UserPermissionImpl;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The Excel link end to end over the DDE stand-in: a DdeServer registered as "Excel" plays the
 * spreadsheet; the configuration model lists and links its sheet, the advised range carries order
 * commands, and the orders reach the FIX dispatcher through the OrderManager.
 */
class DdeExcelLinkClientTest {

	/**
	 * Every event given to the replaced EventDispatcher lands here; ordersTypedInTheSheetAreSent
	 * polls it with a ten-second limit rather than reading it at once.
	 */
	private static final BlockingQueue<GenericEvent> sent = new LinkedBlockingQueue<GenericEvent>();
	/** What Excel was told: "ADVSTART topic item" / "ADVSTOP topic item". */
	private static final List<String> excelSaw = new CopyOnWriteArrayList<String>();
	/**
	 * Text the server returns on each advise request; it is volatile because the server's listener
	 * reads it while a test writes it.
	 */
	private static volatile String sheet = "";
	/**
	 * Kept so the order test can push an advise of the linked item with postAdvise.
	 */
	private static DdeServer excel;
	/**
	 * The one model shared by all tests; stoppingEndsTheLink calls startService again at its end
	 * so tests that run after it find the service running.
	 */
	private static ExcelConfigurationModel model;

	@BeforeAll
	static void startServices() throws Exception {
		// Binding port 0 makes the OS pick a free port, and try-with-resources closes the socket
		// so the DDE server can bind that port; the property key ends with the service name Excel.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("com.neva.dde.port.Excel", String.valueOf(free.getLocalPort()));
		}
		System.setProperty("EXCEL_TIME_KEY", "1");
		System.setProperty("EXCEL_MESSAGE_KEY", "5");
		ExcelAbstractFactory.setInstance(new ExchangeConfigurableFactory());

		// Removing before setting replaces whatever dispatcher the registry already holds, so
		// events go to the sent queue.
		SingletonRegistry.remove(EventDispatcher.class);
		SingletonRegistry.set(EventDispatcher.class, new EventDispatcher() {
			@Override
			public void sendEvent(GenericEvent ev) {
				sent.add(ev);
			}
		});
		UserPermissionImpl permission = new UserPermissionImpl();
		permission.setExcelSegmentNames(Collections.singletonList("*"));
		SingletonRegistry.getSingleton(UserAvailableFunctions.class).setPermissions(permission);

		// Each service is filled first and only then announced with serviceReady, so code that
		// looks it up through ServiceManager finds it populated.
		UserAccountsManager users = new UserAccountsManager();
		users.setCurrentUser(new User("trader1", "Trader1pass"));
		// Account 1001 is the account the sheet's order lines name in
		// ordersTypedInTheSheetAreSent.
		users.addAccount(new SimpleAccount("1001", "1001", "Trader One", AccountType.REGULAR, "trader1"), false);
		ServiceManager.getInstance().serviceReady(users);
		ProductManager products = new ProductManager();
		// These two products are the ones the sheet's order lines name.
		products.addProduct(product("DLR/MAR27"));
		products.addProduct(product("DLR/JUN27"));
		ServiceManager.getInstance().serviceReady(products);
		OrderManager orders = new OrderManager();
		orders.subscribeEvents();
		ServiceManager.getInstance().serviceReady(orders);

		// The context (thousands separator) from the excel_config.xml a first-time user reads.
		OasisRegistry.instance().set(XMLClientConfiguratorBase.class, new XMLClientConfiguratorBase() {
			{
				// Builds the context configurator from the excel_config.xml resource on the test
				// classpath; it is registered before ContextManager is announced below.
				register(ContextService.class, new ContextServiceConfigurator(XMLUtils.getDocument(
						getClass().getResourceAsStream("/com/norvidor/client/configuration/excel_config.xml"))));
			}

			// No further configurators are needed, so this hook does nothing.
			@Override
			protected void loadSpecificConfigurators() {
			}
		});
		ServiceManager.getInstance().serviceReady(new ContextManager());

		excel = new DdeServer();
		excel.setService("Excel");
		excel.addDdeServerTransactionEventListener(new DdeServerTransactionEventAdaptor() {
			@Override
			public void onRequest(DdeServerTransactionEvent e) {
				// Every request gets three tab-separated names; linksTheChosenSheetAndRange
				// expects the model to derive workbook Book1 with Sheet1 and Sheet2 from the two
				// bracketed names and to leave out System.
				e.setRequestedData("[Book1]Sheet1\t[Book1]Sheet2\tSystem".getBytes());
			}

			@Override
			public void onAdvStart(DdeServerTransactionEvent e) {
				// A link of A1:A2 on Sheet1 of Book1 is recorded as "ADVSTART [Book1]Sheet1
				// R1C1:R2C1", the form the tests compare with the last entry.
				excelSaw.add("ADVSTART " + e.getTopic() + " " + e.getItem());
			}

			@Override
			public void onAdvStop(DdeServerTransactionEvent e) {
				excelSaw.add("ADVSTOP " + e.getTopic() + " " + e.getItem());
			}

			@Override
			public void onAdvReq(DdeServerTransactionEvent e) {
				// Returns the current sheet text, so the order test can set sheet first and then
				// call postAdvise.
				e.setRequestedData(sheet.getBytes());
			}
		});
		// The server is running before the model's service starts and before any test links.
		excel.start();

		model = ExcelConfigurationModel.getInstance(null);
		model.startService();
	}

	@AfterAll
	static void stopService() {
		// Ends the model's service once, after all tests.
		model.stopService();
	}

	/**
	 * Builds a product in the FUT segment of ROFX whose FUT trading session is in the Trading
	 * phase.
	 */
	private static Product product(String id) {
		Product p = new Product(Segment.newSegment("FUT", "ROFX"));
		p.setId(id);
		p.setTradingSession(new TradingSession("FUT", TradingSessionPhase.Trading));
		return p;
	}

	/** The workbook and sheet lists come from Excel, and the linked range is advised. */
	@Test
	void linksTheChosenSheetAndRange() throws Exception {
		// Book1 appears once even though two topic names carry it.
		assertEquals(Collections.singletonList("Book1"), model.getAvailableWorkBooks());
		assertEquals(Arrays.asList("Sheet1", "Sheet2"), model.getAvailableSheetsFor("Book1"));
		model.link("Sheet1", "Book1");
		// Columns A to A and rows 1 to 2 become the DDE item R1C1:R2C1, row 1 column 1 to row 2
		// column 1, advised on topic [Book1]Sheet1.
		model.startNewRange("A", "A", "1", "2", "Inglés", "2010", ".", ",");
		assertEquals("ADVSTART [Book1]Sheet1 R1C1:R2C1", excelSaw.get(excelSaw.size() - 1));
	}

	/** Link in the configuration window takes a range whose rows go from 9 to 10. */
	@Test
	@Timeout(60) // a modal message left open would block the event thread
	void linkWindowTakesRowsNineToTen() throws Exception {
		// The view is a real Swing window, so the test is skipped without a display.
		assumeFalse(GraphicsEnvironment.isHeadless(), "the window needs a display");
		ExcelConfigurationView view = new ExcelConfigurationView();
		view.setRange("9,1:10,3"); // A9:C10
		// The clicks run on the event thread through invokeLater so this thread stays free to find
		// and close the message they raise; waiting with invokeAndWait would block behind that
		// modal message.
		SwingUtilities.invokeLater(() -> {
			// the language, version and separators the window opened without: their first choices
			find(view.getContentPane(), JComboBox.class).stream().filter(c -> c.getSelectedItem() == null)
					.forEach(c -> c.setSelectedIndex(0));
			button(view, I18N.ExcelConfiguration_findSpreadsheet).doClick();
			button(view, I18N.ExcelConfiguration_contribute).doClick();
		});
		// The closed message must be the started-listening text, showing the contribution began.
		assertEquals(Lang.instance().getLocalString(I18N.ExcelConfiguration_contributionServiceStartedListening), closeMessage());
		// The selection rows 9 to 10 and columns 1 to 3 arrive at Excel as item R9C1:R10C3.
		assertEquals("ADVSTART [Book1]Sheet1 R9C1:R10C3", excelSaw.get(excelSaw.size() - 1));
		view.dispose();
	}

	/**
	 * Buttons are matched by their localized text; get throws if no button carries that text.
	 */
	private static JButton button(ExcelConfigurationView view, I18N text) {
		return find(view.getContentPane(), JButton.class).stream()
				.filter(b -> b.getText().equals(Lang.instance().getLocalString(text))).findFirst().get();
	}

	/** Closes the next message the window shows and gives its text. */
	private static Object closeMessage() throws Exception {
		// Tries up to 100 times, 100 ms apart, about ten seconds in all; if no message shows it
		// returns null, which then fails the caller's assertEquals.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				// Only showing windows are searched, so windows getWindows still lists but that no
				// longer show are passed over; the first option pane found is taken.
				for (JOptionPane pane : w.isShowing() ? find(w, JOptionPane.class) : Collections.<JOptionPane>emptyList()) {
					// Clicking its first button on the event thread closes the modal message and
					// frees the event thread the clicks ran on.
					SwingUtilities.invokeAndWait(() -> find(pane, JButton.class).get(0).doClick());
					// The pane still holds its message after it is closed, so it is read here.
					return pane.getMessage();
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** The order commands of the linked range are validated and sent as one massive add. */
	@Test
	void ordersTypedInTheSheetAreSent() throws Exception {
		// Links again because the tests share the model and may run in any order.
		model.link("Sheet1", "Book1");
		model.startNewRange("A", "A", "1", "2", "Inglés", "2010", ".", ",");
		// Two order lines, each ending with ";" and CRLF, with name<>value pairs split by "?". The
		// first price 1,050.5 uses the "," given to startNewRange as the last separator and is
		// expected as 1050.5.
		sheet = "product<>DLR/MAR27?account<>1001?accion<>SLOBID?price<>1,050.5?size<>2?autorefill<>n;\r\n"
				+ "product<>DLR/JUN27?account<>1001?accion<>SLOOFFER?price<>1120?size<>1?autorefill<>n;\r\n";
		// Pushes an advise of the linked item; the server answers with the sheet text through
		// onAdvReq.
		excel.postAdvise("[Book1]Sheet1", "R1C1:R2C1");

		// Both lines arrive as one event, a single massive add.
		GenericEvent event = sent.poll(10, TimeUnit.SECONDS);
		assertNotNull(event);
		List<TradeOrder> orders = ((MassiveAddOrderEvent) event).getTradeOrders();
		assertEquals(2, orders.size());
		for (TradeOrder order : orders) {
			SimplePriceOrder o = (SimplePriceOrder) order;
			assertEquals("1001", o.getAccountId());
			// The MAR27 line is SLOBID and the JUN27 line SLOOFFER, so the product tells which
			// side and which price to expect.
			boolean bid = o.getProductCode().equals("DLR/MAR27");
			assertEquals(bid, o.getActionType().toBoolean());
			// compareTo rather than equals, so values of different scale such as 1120 and 1120.0
			// still match.
			assertEquals(0, o.getPrice().getValue().compareTo(new BigDecimal(bid ? "1050.5" : "1120")));
		}
	}

	/** English of the preferences' language combo is saved as the lang section a drag reads its formula word from. */
	@Test
	void savedEnglishNamesItsLangSection() throws Exception {
		// Points user.home at a new temporary folder before the save below.
		System.setProperty("user.home", Files.createTempDirectory("excel-link").toString());
		SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).setConnectingUsername("trader1");
		// the first save starts from the server's copy: the exchange's configuration folder
		ConnectionLineManager.instance().loadConnectionLineConfig("{\"connectionLines\":{\"local\":{\"config\":\""
				+ Paths.get("../stubs/exchange/src/main/resources/config/").toUri() + "\"}}}");
		// The English entry is passed as its localized text, the form the preferences' language
		// combo holds.
		model.saveRange("A", "A", "1", "2", Lang.instance().getLocalString("lang_en"), "2010", ".", ",");
		// The saved language picks the lang section whose Formula/value-word must read VALUE.
		String lang = ServiceManager.getInstance().getService(ContextManager.class).getApplicationRelatedLang("MS-Excel");
		assertEquals("VALUE", SwingUtils.getExcelValueWordForDefaultLanguage("Application/MS-Excel/lang/" + lang + "/Formula/value-word"));
	}

	/** Stopping the contribution ends the advise of the linked range and the service. */
	@Test
	void stoppingEndsTheLink() throws Exception {
		model.link("Sheet1", "Book1");
		// Columns B to B and rows 3 to 4 give the item R3C2:R4C2 that the stop must name.
		model.startNewRange("B", "B", "3", "4", "Inglés", "2010", ".", ",");
		model.stopService();
		assertEquals("ADVSTOP [Book1]Sheet1 R3C2:R4C2", excelSaw.get(excelSaw.size() - 1));
		assertFalse(model.isContribServiceAlive());
		// Restarts the shared model's service for the tests that run after this one.
		model.startService();
	}
}
