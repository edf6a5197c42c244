/*
 * Builds one Market perspective holding a market watch and an order entry once for the whole
 * class, and every test shares it through static fields. All the services the two views need are
 * made ready in marketPerspective, and the event dispatcher registered there records each outgoing
 * event in sent, which sent(type) filters. Tests drive the watch through controller action
 * commands, its table and header listeners, and model inform calls, with each UI step run on the
 * event thread through onEdt. Because the state is shared, tests that add contracts, change the
 * segment or expand a row undo it in finally and clear sent. The Order annotation makes one test
 * run first; the class is skipped when there is no display.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.controller;

import static com.norvidor.client.gui.ui.mainview.model.Workspace.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.norvidor.client.arch.common.AccountType;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.Underlying;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.LimitOrder;
import com.norvidor.client.arch.common.order.OrderType;
import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.order.tifs.DAY_Tif;
import com.norvidor.client.arch.common.position.RealtimePositionData;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.CriteriaProductGroup;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.common.product.Ticks;
import com.norvidor.client.arch.common.tradingsession.TradingSessionProcessing;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.PositionRequestSubscriptionEvent;
import com.norvidor.client.events.external.ProductRequestBySymbolEvent;
import com.norvidor.client.events.external.UnsuscribeSymbolEvent;
import com.norvidor.client.events.internal.MarketStatusEvent;
import com.norvidor.client.events.internal.PositionReportRealTimeInternalEvent;
import com.norvidor.client.events.internal.VisibleDepthChangeEvent;
import com.norvidor.client.gui.lifecycle.OasisApplicationSetup;
import com.norvidor.client.gui.preferences.OrderEntryPreferencesEditor;
import com.norvidor.client.gui.services.gui.preferences.manager.PreferencesAdministrator;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.comp.view.AccountCombo;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;
import com.norvidor.client.gui.ui.mainview.model.Workspace;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.OrderViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.ActionMode;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.OperationSelectionPanel;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.OrderInputPanel;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductsViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.CTHeader;
import com.norvidor.client.gui.util.SwingUtils;
import com.norvidor.client.services.connection.handlers.MarketStatusUpdateEventHandler;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;
import com.norvidor.client.services.connection.manager.MarketSegmentStatusData;
import com.norvidor.client.preferences.DecimalPlacesFactory;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.services.position.manager.PositionManager;
import com.norvidor.client.services.productdepth.manager.DepthManager;
import com.norvidor.client.arch.common.MarketStatus;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.SegmentProcessing;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.OasisFormats;
import com.norvidor.client.util.UserAvailableFunctions;
import com.norvidor.client.util.profiling.Profiler;
import com.norvidor.client.webservices.dto.UserPermissionImpl;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The market watch and the order entry on a perspective holding both,
 * as a layout places them, with the product, order, position and account
 * services ready and the outgoing FIX requests caught at the event dispatcher. Needs a display (CI
 * runs under xvfb-run).
 */
@Timeout(60) // a modal dialog left open would block the event thread
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MarketWatchJobsTest {

	@TempDir
	static Path home;
	/**
	 * Filled from whatever thread sends and read by the tests, so a copy-on-write list is used.
	 */
	static final List<GenericEvent> sent = new CopyOnWriteArrayList<GenericEvent>();
	static Perspective market;
	static ProductsViewImpl watch;
	static OrderViewImpl entry;
	/**
	 * Each product built takes the next number as its order, so DLR/MAR27 gets 0, WTI/JUN27 gets
	 * 1, and later contracts follow.
	 */
	static int listed;
	/**
	 * Kept so the replace test can put its order into the same manager the views use.
	 */
	static OrderManager orders;

	@BeforeAll
	static void marketPerspective() throws Exception {
		// assumeFalse aborts the setup and so skips every test in the class when there is no
		// display.
		assumeFalse(GraphicsEnvironment.isHeadless(), "the market watch's drag source needs a display");
		System.setProperty("user.home", home.toString());
		new OasisApplicationSetup().apply();
		// as InitGoal and UserConfigureGoal do
		DecimalPlacesFactory.setInstance(OasisRegistry.instance().get(DecimalPlacesFactory.class));
		Profiler.setInstance(OasisRegistry.instance().get(Profiler.class));
		SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).setConnectingUsername("trader1");
		// A permissions object with nothing set; the depth test later replaces it with one that
		// sets a market data depth.
		SingletonRegistry.getSingleton(UserAvailableFunctions.class).setPermissions(new UserPermissionImpl());
		// the server's configuration folder: the exchange's
		ConnectionLineManager.instance().loadConnectionLineConfig("{\"connectionLines\":{\"local\":{\"config\":\""
				+ Paths.get("../stubs/exchange/src/main/resources/config/").toUri() + "\"}}}");
		Workspace.emptyViewsMenu();
		// Records every event without blocking, so the tests can look up the requests sent.
		SingletonRegistry.set(EventDispatcher.class, new EventDispatcher() {
			@Override
			public void sendEvent(GenericEvent ev) {
				sent.add(ev);
			}
		});
		Segment segment = Segment.newSegment("FUT", "DEMO");
		// FUT on DEMO starts Open; the halted test sets it back to Open when it is done.
		SegmentProcessing.instance().loadSegmentList(Arrays.asList(new MarketSegmentStatusData(segment, MarketStatus.Open)));
		ProductManager products = new ProductManager();
		products.addProduct(product(segment, "DLR/MAR27", "1050", "1052"));
		products.addProduct(product(segment, "WTI/JUN27", "70", "71"));
		ServiceManager.getInstance().serviceReady(products);
		orders = new OrderManager();
		ServiceManager.getInstance().serviceReady(orders);
		ServiceManager.getInstance().serviceReady(new PositionManager());
		UserAccountsManager accounts = new UserAccountsManager();
		// Two accounts for trader1, so the account tests have one to switch to.
		accounts.addAccount(new SimpleAccount("1001", "1001", "Account 1001", AccountType.REGULAR, "trader1"), false);
		accounts.addAccount(new SimpleAccount("1002", "1002", "Account 1002", AccountType.REGULAR, "trader1"), false);
		ServiceManager.getInstance().serviceReady(accounts);
		PerspectiveManager perspectives = new PerspectiveManager();
		ServiceManager.getInstance().serviceReady(perspectives);
		SwingUtilities.invokeAndWait(() -> {
			market = perspectives.createPerspective("Market");
			watch = new ProductsViewImpl();
			entry = new OrderViewImpl();
			market.addView(watch);
			market.addView(entry);
			CriteriaProductGroup criteria = new CriteriaProductGroup();
			criteria.addInstrument("DLR/MAR27");
			criteria.addInstrument("WTI/JUN27");
			watch.setCriteria(criteria);
			// OPEN_SIZE and POSITION are among the shown columns so the position and tooltip tests
			// can find them.
			watch.setTableVisibleColumns(Arrays.asList(TableProductProp.PRODUCT, TableProductProp.BIDSIZE,
					TableProductProp.BIDPRICE, TableProductProp.OFFERPRICE, TableProductProp.OFFERSIZE,
					TableProductProp.OPEN_SIZE, TableProductProp.POSITION));
			// Activated after both views are added and the watch's contracts and columns are set.
			market.activate();
		});
		watch.getModel().askForInitialData();
		Workspace.settle();
	}

	/**
	 * Runs the task on the event thread and rethrows any Exception it threw on the test thread; an
	 * AssertionError is not an Exception, so it reaches the test through invokeAndWait as the
	 * cause of an InvocationTargetException.
	 */
	private static void onEdt(ThrowingRunnable r) throws Exception {
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	private static void menu(String command) throws Exception {
		// Calls the controller with the command string as if its menu item had fired; the string
		// must match the command exactly.
		onEdt(() -> watch.getController().actionPerformed(new ActionEvent(watch, ActionEvent.ACTION_PERFORMED, command)));
	}

	private static void select(String pid) throws Exception {
		// row returns -1 for a contract not in the table, and setRowSelectionInterval then throws.
		onEdt(() -> watch.getProductTable().setRowSelectionInterval(row(pid), row(pid)));
	}

	/**
	 * A linear scan of the product codes; -1 when the contract is absent, which the delete test
	 * checks.
	 */
	private static int row(String pid) {
		for (int r = 0; r < watch.getProductTable().getRowCount(); r++) {
			if (pid.equals(watch.getProductCodeAt(r))) {
				return r;
			}
		}
		return -1;
	}

	/**
	 * Looks the column up by its CTHeader property, so it still finds it after a column move;
	 * every header value is cast to CTHeader.
	 */
	private static int column(TableProductProp prop) {
		JTable table = watch.getProductTable();
		for (int c = 0; c < table.getColumnCount(); c++) {
			if (((CTHeader) table.getColumnModel().getColumn(c).getHeaderValue()).prop == prop) {
				return c;
			}
		}
		return -1;
	}

	/**
	 * String.valueOf turns an empty cell into the text null.
	 */
	private static String cell(String pid, TableProductProp prop) {
		return String.valueOf(watch.getProductTable().getValueAt(row(pid), column(prop)));
	}

	/**
	 * A fresh list of the sent events of that type, in the order they were sent.
	 */
	private static <T extends GenericEvent> List<T> sent(Class<T> type) {
		List<T> result = new ArrayList<T>();
		sent.stream().filter(type::isInstance).forEach(e -> result.add(type.cast(e)));
		return result;
	}

	private static Product product(Segment segment, String symbol, String bid, String offer) {
		Product p = new Product(segment);
		p.setId(symbol);
		p.setStatus(Status.READY_TO_TRADE);
		p.setOrder(listed++); // the security list's order
		// LIMIT and MARKET orders with DAY and IOC are the only ones allowed.
		p.setValidOrders(new OrderType[] { OrderType.LIMIT, OrderType.MARKET });
		p.setValidTifs(EnumSet.of(TIF.DAY, TIF.IOC));
		p.setPriceTicks(Ticks.createSingleTick(0, BigDecimal.ONE));
		p.setSizeTicks(Ticks.createSingleTick(0, BigDecimal.ONE));
		p.setMinSize(new Size(BigDecimal.ONE));
		p.setTradingSession(TradingSessionProcessing.instance().getTradingSession(null));
		// Bid size 5 and offer size 3 with the given prices; the double-click test expects the
		// bid's 1050 and 5.
		p.setBidPrice(new Price(new BigDecimal(bid)));
		p.setOfferPrice(new Price(new BigDecimal(offer)));
		p.setBidSize(new Size(BigDecimal.valueOf(5)));
		p.setOfferSize(new Size(BigDecimal.valueOf(3)));
		return p;
	}

	@Test
	void rowsAreAddedMovedAndDeletedAndTheDeletedContractUnsubscribed() throws Exception {
		ProductsController controller = watch.getController();
		select("WTI/JUN27");
		// With WTI/JUN27 selected, the empty row goes above it: DLR/MAR27, blank, WTI/JUN27.
		menu(controller.ADD_ROW_BEFORE_ACTION_NAME);
		onEdt(() -> {
			assertEquals(3, watch.getProductTable().getRowCount());
			assertEquals("", watch.getProductCodeAt(row("WTI/JUN27") - 1));
			// Alt+Up (ProductMoveAction) on the selected contract
			watch.getProductTable().setRowSelectionInterval(row("WTI/JUN27"), row("WTI/JUN27"));
			// Moving WTI/JUN27 up one gives DLR/MAR27, WTI/JUN27, blank, as the next assertion
			// checks.
			watch.moveRow(true);
			assertEquals(Arrays.asList("DLR/MAR27", "WTI/JUN27", ""), Arrays.asList(watch.getProductCodeAt(0),
					watch.getProductCodeAt(1), watch.getProductCodeAt(2)));
		});
		select("WTI/JUN27");
		// Deleting WTI/JUN27 leaves it out of the table and the model, and it sends an
		// unsubscribe; the blank row stays in the shared watch.
		menu(controller.DELETE_ROW_ACTION_NAME);
		onEdt(() -> assertEquals(-1, row("WTI/JUN27")));
		assertEquals(Arrays.asList("DLR/MAR27"), watch.getModel().getProducts());
		// get(0) relies on other tests clearing sent after their own unsubscriptions.
		UnsuscribeSymbolEvent unsubscribe = sent(UnsuscribeSymbolEvent.class).get(0);
		assertEquals(Arrays.asList("WTI/JUN27"), new ArrayList<String>(unsubscribe.getSymbols()));
	}

	/** A second market watch closed before it loaded its contracts: a contract added to the first is still requested. */
	@Test
	void aWatchClosedBeforeItLoaded_theOthersContractsAreStillRequested() throws Exception {
		ProductManager.instance().addProduct(product(Segment.newSegment("FUT", "DEMO"), "ORO/AGO27", "2400", "2401"));
		onEdt(() -> {
			// A second watch removed before it loads anything, the case under test.
			ProductsViewImpl closed = new ProductsViewImpl();
			closed.getModel().removeView(closed);
		});
		try {
			onEdt(() -> watch.getModel().addProduct("ORO/AGO27", true));
			// The new contract must still be requested for the first watch.
			assertTrue(sent(ProductRequestBySymbolEvent.class).stream().anyMatch(r -> r.getSymbols().contains("ORO/AGO27")));
		} finally {
			// Removes the contract from the shared watch and drops the requests this test caused.
			select("ORO/AGO27");
			menu(watch.getController().DELETE_ROW_ACTION_NAME);
			sent.clear(); // its requests are not the other tests'
		}
	}

	/** The exchange halts the contract's segment: its bid is drawn in the halted colour. */
	@Test
	void segmentHalted_theBidIsDrawnInTheHaltedColour() throws Exception {
		// Set back to Open in finally so the other tests see an open segment.
		segmentStatus(MarketStatus.Halted);
		try {
			Color[] bid = new Color[1];
			// the watch redraws its rows on its refresh period (pviRefresh)
			for (int i = 0; i < 30 && !ColorSettings.HALTED_FG.equals(bid[0]); i++) {
				Thread.sleep(100);
				onEdt(() -> {
					JTable table = watch.getProductTable();
					int r = row("DLR/MAR27");
					int c = column(TableProductProp.BIDPRICE);
					bid[0] = table.prepareRenderer(table.getCellRenderer(r, c), r, c).getForeground();
				});
			}
			assertEquals(ColorSettings.HALTED_FG, bid[0]);
		} finally {
			segmentStatus(MarketStatus.Open);
		}
	}

	/** A MarketStatusEvent for FUT, stored as OrderRoutingConnectionManager does and told to the market watch. */
	private static void segmentStatus(MarketStatus status) throws Exception {
		MarketStatusEvent event = new MarketStatusEvent("1", "DEMO", "FUT", status, true, false);
		// The status is stored through the handler first, then the watch is informed.
		new MarketStatusUpdateEventHandler().processEvent(event);
		watch.getModel().inform(event);
		Workspace.settle();
	}

	@Test
	void positionColumnsFollowTheChosenAccount() throws Exception {
		onEdt(() -> watch.getModel().changeSelectedAccount("1001"));
		// get(0) relies on no earlier position request still being in sent.
		PositionRequestSubscriptionEvent request = sent(PositionRequestSubscriptionEvent.class).get(0);
		assertEquals("1001", request.getAccountId());
		assertEquals(PositionRequestSubscriptionEvent.SNAPSHOT_PLUS_UPDATES, request.getSubscriptionType());

		watch.getModel().inform(new PositionReportRealTimeInternalEvent("1001", position("7")));
		// A report for 1002 arrives while 1001 is chosen; only 1001's 7 is expected in the table.
		watch.getModel().inform(new PositionReportRealTimeInternalEvent("1002", position("9")));
		Workspace.settle();
		onEdt(() -> assertEquals("7", cell("DLR/MAR27", TableProductProp.OPEN_SIZE)));

		// another account: the old one is unsubscribed and its figures leave the table
		onEdt(() -> watch.getModel().changeSelectedAccount("1002"));
		Workspace.settle();
		List<PositionRequestSubscriptionEvent> requests = sent(PositionRequestSubscriptionEvent.class);
		assertTrue(requests.stream().anyMatch(r -> "1001".equals(r.getAccountId())
				&& r.getSubscriptionType() == PositionRequestSubscriptionEvent.DISABLE_PREVIOUS_SNAPSHOT_PLUS_UPDATE_REQUEST));
		onEdt(() -> assertEquals("", cell("DLR/MAR27", TableProductProp.OPEN_SIZE)));
	}

	private static RealtimePositionData position(String size) {
		RealtimePositionData data = new RealtimePositionData();
		// A position of the given open size on DLR/MAR27 with a buy average of 1049.
		data.setSymbol("DLR/MAR27");
		data.setOpenPositionSize(new BigDecimal(size));
		data.setBuyAvgPrice(new BigDecimal("1049"));
		return data;
	}

	@Test
	void columnAlignAndRowHeightFromTheMenu() throws Exception {
		ProductsController controller = watch.getController();
		// The last point is set on the bid cell, so the align action applies to the BIDPRICE
		// column.
		onEdt(() -> controller.setLastPointPosition(watch.getProductTable().getCellRect(0, column(TableProductProp.BIDPRICE), true).getLocation()));
		menu(controller.CENTER_COLUMN_ALIGN_ACTION);
		// Read before the increase; one action is expected to add exactly one to the row height.
		int height = watch.getProductTable().getRowHeight();
		// Neither the centred alignment nor the taller rows is undone after this test.
		menu(controller.INCREASE_ROW_HEIGHT_MENU_ACTION);
		onEdt(() -> {
			assertEquals("CENTER", watch.getAlignByColumn(TableProductProp.BIDPRICE));
			assertEquals(height + 1, watch.getProductTable().getRowHeight());
		});
	}

	/** The table's mouse listener on a double-click, as the hit-the-bid path starts. */
	@Test
	void doubleClickOnTheBidPrefillsASell() throws Exception {
		onEdt(() -> {
			JTable table = watch.getProductTable();
			table.setRowSelectionInterval(row("DLR/MAR27"), row("DLR/MAR27"));
			Point bid = table.getCellRect(row("DLR/MAR27"), column(TableProductProp.BIDPRICE), true).getLocation();
			// The press, with a click count of 2, goes to each of the table's mouse listeners at 2
			// px inside the bid cell.
			for (MouseListener l : table.getMouseListeners()) {
				l.mousePressed(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0L, 0, bid.x + 2, bid.y + 2, 2, false));
			}
		});
		Workspace.settle();
		onEdt(() -> {
			assertEquals(ActionMode.SELL_CLICKING_MODE, entry.getActiveMode());
			OrderInputPanel panel = find(entry, OrderInputPanel.class).get(0);
			assertEquals(ActionMode.SELL_CLICKING_MODE, panel.getPanelMode());
			// a sell at the bid, for the bid's size
			assertEquals(0, new BigDecimal("1050").compareTo(panel.getPriceField().getBDValue()));
			assertEquals(0, BigDecimal.valueOf(5).compareTo(panel.getSizeTxtField().getBDValue()));
		});
	}

	/** The down arrow on a typed 1.2 of a contract quoted in quarters goes to the tick 1.00, not off the grid to 0.95. */
	@Test
	void priceField_theDownArrowOnATypedPriceStaysOnTheTicks() throws Exception {
		Product quarters = product(Segment.newSegment("FUT", "DEMO"), "SOJ/MAY27", "300", "301");
		// Ticks of 0.25, so 1.2 lies between the ticks 1.00 and 1.25.
		quarters.setPriceTicks(Ticks.createSingleTick(2, new BigDecimal("0.25")));
		ProductManager.instance().addProduct(quarters);
		onEdt(() -> SwingUtils.setSelectProduct("SOJ/MAY27", watch));
		onEdt(() -> entry.getController().changeActiveMode(ActionMode.BUY_MODE));
		OrderInputPanel panel = find(entry, OrderInputPanel.class).get(0);
		onEdt(() -> {
			// Built with the configured decimal separator so the field parses it as 1.2.
			panel.getPriceField().setText("1" + OasisFormats.getDecimalSeparator() + "2");
			for (KeyListener l : panel.getPriceField().getKeyListeners()) {
				l.keyPressed(new KeyEvent(panel.getPriceField(), KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
			}
		});
		Workspace.settle();
		onEdt(() -> {
			// The down arrow must land on the tick 1.00 below 1.2, not on 1.2 minus 0.25, which is
			// 0.95.
			assertEquals(0, new BigDecimal("1.00").compareTo(panel.getPriceField().getBDValue()));
			// Cancelled so the order entry is not left in buy mode for the other tests.
			panel.getCancelButton().doClick();
		});
	}

	/** The popup's Replace order item, shown for my order at a depth level (Ctrl-B). */
	@Test
	void replaceMyOrderFromTheMarketWatch() throws Exception {
		LimitOrder order = new LimitOrder(new DAY_Tif(), BuyAction.getInstance(), "r1", new Size(BigDecimal.ONE), "ROFX",
				new Price(new BigDecimal("1049")), new SimpleAccount("1001", "1001", "Account 1001", AccountType.REGULAR, "trader1"),
				"DLR/MAR27", true, false, false, null, false);
		// An active buy of 1 at 1049 on account 1001, put into the shared order manager so the
		// watch can offer to replace it.
		order.activate();
		orders.putOrder(order);
		onEdt(() -> ServiceManager.getInstance().getService(PerspectiveManager.class).setSelectedPerspective("Market"));
		onEdt(() -> watch.getController().setReplaceOrderMenuItemVisible("r1"));
		// The command must include the spaced shortcut label exactly, as the controller's action
		// string does.
		menu(watch.getController().REPLACE_ORDER_ACTION_NAME + "      (Ctrl-B)");
		Workspace.settle();
		onEdt(() -> {
			assertEquals(ActionMode.REPLACE_ORDER_MODE, entry.getActiveMode());
			OrderInputPanel panel = find(entry, OrderInputPanel.class).get(0);
			// The panel must be replacing r1 and start from its price of 1049.
			assertEquals(order, panel.getOrderToReplace());
			assertEquals(0, new BigDecimal("1049").compareTo(panel.getPriceField().getBDValue()));
		});
	}

	/** The account chosen in the order entry's combo is the one its next order comes with. */
	@Test
	@Order(1) // after replaceMyOrderFromTheMarketWatch the next order comes back with account 1001
	void theAccountChosenInTheOrderEntryComesWithItsNextOrder() throws Exception {
		// The Order annotation runs this before every test without one, so no replace has yet set
		// the account.
		onEdt(() -> SwingUtils.setSelectProduct("DLR/MAR27", watch));
		onEdt(() -> entry.getController().changeActiveMode(ActionMode.BUY_MODE));
		OrderInputPanel panel = find(entry, OrderInputPanel.class).get(0);
		onEdt(() -> {
			AccountCombo combo = panel.getAccountsCombo();
			for (int i = 0; i < combo.getItemCount(); i++) {
				if ("1002".equals(combo.getItemAt(i).getID())) {
					// Selects 1002 by its id, then cancels with that account still chosen.
					combo.setSelectedIndex(i);
				}
			}
			panel.getCancelButton().doClick();
		});
		// the next order
		onEdt(() -> {
			entry.getController().changeActiveMode(ActionMode.BUY_MODE);
			// A new buy must start with 1002, the account chosen before the cancel.
			assertEquals("1002", String.valueOf(panel.getAccountsCombo().getSelectedAccount()));
		});
	}

	/** With sections shown, a click on the Product header sorts the contracts within their underlying's section. */
	@Test
	void sortByProduct_theContractsOfASectionAreSorted() throws Exception {
		for (String symbol : Arrays.asList("MAI/JUL27", "MAI/SEP27")) {
			Product p = product(Segment.newSegment("FUT", "DEMO"), symbol, "200", "201");
			// Both share the MAI underlying, so they fall under one MAI section.
			p.setUnderlying(new Underlying("MAI", "DEMO"));
			ProductManager.instance().addProduct(p);
		}
		ProductsController controller = watch.getController();
		try {
			onEdt(() -> {
				watch.getProductTable().clearSelection();
				// as the product search dialog adds them: each goes right below the (new) MAI section row
				watch.getModel().addProduct("MAI/JUL27", true, true);
				watch.getModel().addProduct("MAI/SEP27", true, true);
				assertEquals(row("MAI/SEP27") + 1, row("MAI/JUL27"));
				JTableHeader header = watch.getProductTable().getTableHeader();
				Point product = header.getHeaderRect(column(TableProductProp.PRODUCT)).getLocation();
				for (MouseListener l : header.getMouseListeners()) {
					// A single click on the Product header is expected to sort JUL above SEP
					// within the section.
					l.mouseClicked(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0L, 0, product.x + 2, product.y + 2, 1, false));
				}
				assertEquals(row("MAI/JUL27") + 1, row("MAI/SEP27"));
			});
		} finally {
			// sections off and on drops the MAI section row; the default order undoes the sort
			onEdt(() -> watch.setSectionSeparators(false));
			menu(controller.SHOW_SECTION_ACTION_NAME);
			for (String symbol : Arrays.asList("MAI/JUL27", "MAI/SEP27")) {
				select(symbol);
				menu(controller.DELETE_ROW_ACTION_NAME);
			}
			onEdt(() -> watch.setSectionSeparators(true));
			menu(controller.SHOW_SECTION_ACTION_NAME);
			menu(controller.ORDER_BY_DEFAULT_ACTION_NAME);
			sent.clear(); // their unsubscriptions are not the other tests' requests
		}
	}

	/** The visible depth changes while an expanded contract is selected: its levels are reopened and it stays selected. */
	@Test
	void visibleDepthChanged_theExpandedContractStaysSelected() throws Exception {
		// the depth service reads the user's market data depth
		UserPermissionImpl permission = new UserPermissionImpl();
		// Set before the depth service starts, since that service reads the user's market data
		// depth.
		permission.setMaxMarketDataDepth(5);
		SingletonRegistry.getSingleton(UserAvailableFunctions.class).setPermissions(permission);
		ServiceManager.getInstance().startService(DepthManager.class);
		select("DLR/MAR27");
		onEdt(() -> watch.expandRow());
		try {
			// A visible depth of 3, below the permitted 5; DLR/MAR27 must still be the selected
			// row afterwards.
			watch.getModel().inform(new VisibleDepthChangeEvent(3));
			Workspace.settle();
			onEdt(() -> assertEquals(row("DLR/MAR27"), watch.getProductTable().getSelectedRow()));
		} finally {
			// Collapsed and sent cleared so the expanded levels and depth requests do not reach
			// the other tests.
			onEdt(() -> watch.collapseRow(row("DLR/MAR27")));
			sent.clear(); // the depth subscription's requests are not the other tests'
		}
	}

	/** With the Position column dragged to the first place, hovering a contract's cell still tips that contract. */
	@Test
	void columnMoved_theContractsTooltipStillNamesIt() throws Exception {
		onEdt(() -> {
			JTable table = watch.getProductTable();
			int position = column(TableProductProp.POSITION);
			// column finds each column by its property, so PRODUCT is located at its new index
			// after the move.
			table.moveColumn(position, 0);
			try {
				Rectangle cell = table.getCellRect(row("DLR/MAR27"), column(TableProductProp.PRODUCT), true);
				String tip = table.getToolTipText(new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0L, 0, cell.x + 2, cell.y + 2, 0, false));
				// The tip for the product cell must still name DLR/MAR27 after POSITION has moved
				// ahead of it.
				assertTrue(tip != null && tip.contains("DLR/MAR27"), tip);
			} finally {
				// Moves POSITION back so the other tests see the original column order.
				table.moveColumn(0, position);
			}
		});
	}

	/** The order entry after its preferences are saved (its buttons are rebuilt): typing b still reaches the bid. */
	@Test
	void orderEntryPreferencesSaved_theShortcutsStillHaveTheirActions() throws Exception {
		onEdt(() -> {
			OrderEntryPreferencesEditor editor = (OrderEntryPreferencesEditor) SingletonRegistry
					.getSingleton(PreferencesAdministrator.class).getPreferencesEditorModule(PreferencesAdministrator.ORDER_ENTRY_MODULE);
			// getUI builds the editor before savePreferences is called, as when the preferences
			// dialog is shown.
			editor.getUI();
			editor.savePreferences();
			OperationSelectionPanel panel = entry.getOperationSelectionPanel();
			InputMap keys = panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
			// The typed b stroke in the focused-window input map must still lead to an action
			// after the buttons are rebuilt.
			assertNotNull(panel.getActionMap().get(keys.get(KeyStroke.getKeyStroke("typed b"))));
		});
	}
}
