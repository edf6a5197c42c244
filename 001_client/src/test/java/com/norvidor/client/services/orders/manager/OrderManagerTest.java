/*
 * Drives OrderManager end to end without a network. A substitute EventDispatcher captures each
 * outgoing event, translated into FIX messages by ClientToFix_EventTranslator. Hand-built
 * ExecutionReports that echo those messages are run through ExecutionReportHandler5_0 and
 * published synchronously back to the manager. startServices must run first: it replaces the
 * dispatcher and registers a user, two products and the manager with ServiceManager. All tests
 * share one manager, one order store and the sent list, so each test uses its own server order
 * ids, accounts or contract and checks only the latest sent messages.
 */
package com.norvidor.client.services.orders.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.arch.common.AccountType;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.OrderType;
import com.norvidor.client.arch.common.order.SellAction;
import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.status.Out;
import com.norvidor.client.arch.common.order.status.Replaced;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.Ticks;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.communications.fix.translators.ClientToFix_EventTranslator;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.ExecutionReportHandler5_0;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.UserAccountConfirmedEvent;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.Side;
import com.norvidor.client.util.ordergen.OrderGun;
import com.norvidor.client.util.ordergen.OrderGunListener;
import com.norvidor.client.util.ordergen.Round;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import quickfix.Message;
import quickfix.field.*;
import quickfix.fix50.ExecutionReport;

/**
 * The order jobs through the OrderManager: what it hands the FIX dispatcher is turned into FIX
 * messages by the client's own translator (as the FIX connector does), and the exchange's execution reports are read
 * by ExecutionReportHandler5_0 and published as the FIX layer publishes them.
 */
class OrderManagerTest {

	/** What the dispatcher was handed, as FIX messages built when it was sent (as the FIX connector builds them). */
	private static final List<Message[]> sent = java.util.Collections.synchronizedList(new ArrayList<Message[]>());
	/**
	 * Shared by every test; orders from earlier tests remain in its store.
	 */
	private static OrderManager manager;
	private static Product product;
	private static SimpleAccount account;
	/**
	 * Counter for ExecID values; each report takes the next one, so exec ids stay distinct across
	 * all tests.
	 */
	private static int serverIds;
	/** The FIX connector's translator, keyed by event class. */
	private static final ClientToFix_EventTranslator translator = new ClientToFix_EventTranslator();

	@BeforeAll
	static void startServices() throws Exception {
		// Removing first drops any dispatcher registered earlier in the JVM before this capturing
		// one is installed.
		SingletonRegistry.remove(EventDispatcher.class);
		SingletonRegistry.set(EventDispatcher.class, new EventDispatcher() {
			@Override
			public void sendEvent(GenericEvent ev) {
				try {
					// Translation happens at send time and the resulting array is kept whole, so a
					// send that yields several messages, such as the side cancel or the order gun
					// round, is one entry of the list; a translator failure is rethrown unchecked
					// rather than swallowed.
					sent.add(translator.getTranslatedEvent(ev));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		// The current user is trader1, which matches the DeliverToSubID set on every report and
		// the owner of every test account.
		UserAccountsManager users = new UserAccountsManager();
		users.setCurrentUser(new User("trader1", "Trader1pass"));
		ServiceManager.getInstance().serviceReady(users);

		// Both contracts share one segment; DOFeb27 is left for the side cancel test only, so
		// orders from the other tests never join its cancels.
		product = product("DOEne27");
		ProductManager products = new ProductManager();
		products.addProduct(product);
		products.addProduct(product("DOFeb27"));
		ServiceManager.getInstance().serviceReady(products);

		// The manager is wired by hand: its handlers and event subscriptions are set up before it
		// is marked ready, and the users and products services are already ready by then.
		manager = new OrderManager();
		manager.initHandlers();
		manager.subscribeEvents();
		ServiceManager.getInstance().serviceReady(manager);
		account = new SimpleAccount("200", "200", "Fund", AccountType.REGULAR, "trader1");
	}

	@AfterAll
	static void stopServices() throws Exception {
		// cleanUp releases the services registered above, and the dispatcher is removed so the
		// capturing substitute does not outlive this class.
		ServiceManager.getInstance().cleanUp();
		SingletonRegistry.remove(EventDispatcher.class);
	}

	/**
	 * Every conversion factor and multiplier is one, so prices and sizes reach FIX unchanged, e.g.
	 * 101.5 goes out as 101.5; the order gun test checks generated prices against the same 90 to
	 * 110 range set here as min and max spread.
	 */
	private static Product product(String id) {
		Product p = new Product(Segment.newSegment("DDF", "ROFX"));
		p.setId(id);
		p.setPriceConversionFactor(BigDecimal.ONE);
		p.setPointValueMultiplier(BigDecimal.ONE);
		p.setMultiplier(BigDecimal.ONE);
		p.setMinSize(new Size(BigDecimal.ONE));
		p.setMaxSize(new Size(new BigDecimal(1000)));
		p.setMinSpread(new BigDecimal(90));
		p.setMaxSpread(new BigDecimal(110));
		p.setPriceTicks(Ticks.getDefault());
		p.setSizeTicks(Ticks.getDefault());
		return p;
	}

	/**
	 * Returns only the latest entry, so each test reads what its own last call produced; it throws
	 * if nothing has been sent yet.
	 */
	private static Message[] lastSent() {
		return sent.get(sent.size() - 1);
	}

	/** The exchange's answer to a request the client sent (the request's ids, sides and size echoed). */
	private static void report(Message request, char execType, char ordStatus, String orderId, int leaves, int cum) throws Exception {
		report(request, execType, ordStatus, orderId, leaves, cum, null);
	}

	/** The same, with the exchange's Text when text is not null. */
	private static void report(Message request, char execType, char ordStatus, String orderId, int leaves, int cum, String text)
			throws Exception {
		// Order id, exec type, status, leaves and cum quantities come from the caller, and the
		// side is echoed from the request; ExecID takes the next counter value, e.g. E1 then E2,
		// so no two reports share one.
		ExecutionReport er = new ExecutionReport(new OrderID(orderId), new ExecID("E" + (++serverIds)), new ExecType(execType),
				new OrdStatus(ordStatus), new quickfix.field.Side(request.getChar(quickfix.field.Side.FIELD)),
				new LeavesQty(new BigDecimal(leaves)), new CumQty(new BigDecimal(cum)));
		// DeliverToSubID names trader1, the user logged in during setup.
		er.getHeader().setField(new DeliverToSubID("trader1"));
		er.set(new ClOrdID(request.getString(ClOrdID.FIELD)));
		// Replace and cancel requests carry OrigClOrdID and new orders do not, so the echo is
		// conditional; the report then names both the new and the original client ids.
		if (request.isSetField(OrigClOrdID.FIELD)) {
			er.set(new OrigClOrdID(request.getString(OrigClOrdID.FIELD)));
		}
		er.set(new Symbol(request.getString(Symbol.FIELD)));
		er.set(new Account(request.getString(quickfix.field.Account.FIELD)));
		er.set(new OrderQty(request.getDecimal(OrderQty.FIELD)));
		// Copied only when present: a market order has no Price, and QuickFIX/J getChar or
		// getDecimal on an absent field throws FieldNotFound.
		if (request.isSetField(quickfix.field.OrdType.FIELD)) {
			er.set(new OrdType(request.getChar(OrdType.FIELD)));
		}
		if (request.isSetField(quickfix.field.Price.FIELD)) {
			er.set(new quickfix.field.Price(request.getDecimal(quickfix.field.Price.FIELD)));
		}
		// AvgPx is zero and TransactTime the current time; SecurityExchange is fixed to ROFX, the
		// exchange every order here goes to.
		er.set(new AvgPx(BigDecimal.ZERO));
		er.set(new TransactTime());
		er.set(new SecurityExchange("ROFX"));
		if (text != null) {
			er.set(new Text(text));
		}
		// The handler turns the report into client events, which are published with
		// publishEventsSync; the assertions right after each report rely on that to see the
		// updated store without waiting.
		List<GenericEvent> events = new ExecutionReportHandler5_0().getClientEvents(er);
		EventService.getInstance().publishEventsSync(events);
	}

	private static Size size(int qty) {
		return new Size(new BigDecimal(qty));
	}

	private static Price price(String px) {
		return new Price(new BigDecimal(px));
	}

	/**
	 * Day time in force, used by most orders here.
	 */
	private static OrderTif day() {
		return OrderTif.getOrderTif(TIF.DAY);
	}

	/** A limit bid goes out as a NewOrderSingle and the exchange's New report confirms it in the store. */
	@Test
	void limitOrderIsSentAndConfirmed() throws Exception {
		// The trailing flags are passed the same way in every call; only the time in force, side,
		// size, price, account and contract vary between tests.
		String id = manager.sendLimitPriceOrder(day(), BuyAction.getInstance(), "ROFX", size(5), price("101.5"), account, "DOEne27", true,
				false, false, null, false);
		// A single order yields one message, index 0 of the latest send.
		Message nos = lastSent()[0];
		assertEquals(id, nos.getString(ClOrdID.FIELD));
		assertEquals(OrdType.LIMIT, nos.getChar(OrdType.FIELD));
		assertEquals(quickfix.field.Side.BUY, nos.getChar(quickfix.field.Side.FIELD));
		// compareTo is used rather than equals because BigDecimal equals also compares scale, so
		// 101.5 and 101.50 count as the same price here.
		assertEquals(0, new BigDecimal("101.5").compareTo(nos.getDecimal(quickfix.field.Price.FIELD)));
		assertEquals("ROFX", nos.getString(SecurityExchange.FIELD));
		assertEquals("200", nos.getString(quickfix.field.Account.FIELD));
		// Before any report the stored order is unconfirmed; the New report below is expected to
		// make it active and index it by server id S-new as the same object.
		assertTrue(manager.getOrderByClOrdId(id).getStatus().isUnconfirmed());

		report(nos, ExecType.NEW, OrdStatus.NEW, "S-new", 5, 0);

		TradeOrder order = manager.getSrvOrderById("S-new");
		assertSame(manager.getOrderByClOrdId(id), order);
		assertTrue(order.getStatus().isActive());
	}

	/** Stop-limit iceberg and market orders carry their own order type, stop price, display size and time in force. */
	@Test
	void otherOrderTypesCarryTheirFields() throws Exception {
		// The arguments give 99 before 100; the assertions show 100 going out as StopPx and 99 as
		// the limit Price, with display size 2 for the iceberg and GTC time in force.
		manager.sendStopLimitOrder(OrderTif.getOrderTif(TIF.GTC), SellAction.getInstance(), "ROFX", size(10), account, "DOEne27",
				price("99"), price("100"), true, false, true, size(2), false);
		Message stopLimit = lastSent()[0];
		assertEquals(OrdType.STOP_LIMIT, stopLimit.getChar(OrdType.FIELD));
		assertEquals(0, new BigDecimal(100).compareTo(stopLimit.getDecimal(StopPx.FIELD)));
		assertEquals(0, new BigDecimal(99).compareTo(stopLimit.getDecimal(quickfix.field.Price.FIELD)));
		assertEquals(0, new BigDecimal(2).compareTo(stopLimit.getDecimal(DisplayQty.FIELD)));
		assertEquals(TimeInForce.GOOD_TILL_CANCEL, stopLimit.getChar(TimeInForce.FIELD));

		manager.sendMarketOrder(OrderTif.getOrderTif(TIF.IOC), BuyAction.getInstance(), "ROFX", size(3), account, "DOEne27", true, false,
				false, null, false);
		Message market = lastSent()[0];
		assertEquals(OrdType.MARKET, market.getChar(OrdType.FIELD));
		// A market order carries no Price field at all.
		assertFalse(market.isSetField(quickfix.field.Price.FIELD));
		assertEquals(TimeInForce.IMMEDIATE_OR_CANCEL, market.getChar(TimeInForce.FIELD));
	}

	/** The market watch finds my active order at a price although the account also has a market order there. */
	@Test
	void activeOrderAtPriceIsFoundBesideAMarketOrder() throws Exception {
		// A second account keeps this lookup clear of orders left on account 200 by other tests.
		SimpleAccount other = new SimpleAccount("201", "201", "Fund 2", AccountType.REGULAR, "trader1");
		// The market order is sent first and never reported, so it sits in the store for the same
		// product and account when the lookup runs, and the limit order at 98 must still be the
		// one found.
		manager.sendMarketOrder(OrderTif.getOrderTif(TIF.IOC), SellAction.getInstance(), "ROFX", size(1), other, "DOEne27", true, false,
				false, null, false);
		String id = manager.sendLimitPriceOrder(day(), BuyAction.getInstance(), "ROFX", size(1), price("98"), other, "DOEne27", true,
				false, false, null, false);
		report(lastSent()[0], ExecType.NEW, OrdStatus.NEW, "S-watch", 1, 0);

		assertEquals(id, manager.getActiveOrderByProductAccountPrice("DOEne27", "201", price("98")).getClientOrderID());
	}

	/** A stop-limit Merval order this user entered elsewhere, first seen in its New report, is stored with its type. */
	@Test
	void unknownStopLimitMervalOrderIsStoredFromItsReport() throws Exception {
		// A bare Message stands in for a request the client never sent, so no order with this
		// client id is in the store when the report arrives.
		Message nos = new Message();
		nos.setString(ClOrdID.FIELD, "elsewhere-1");
		nos.setChar(quickfix.field.Side.FIELD, quickfix.field.Side.SELL);
		nos.setString(Symbol.FIELD, "DOEne27");
		nos.setString(quickfix.field.Account.FIELD, "200");
		nos.setDecimal(OrderQty.FIELD, new BigDecimal(3));
		// This order type character is echoed into the report, and the assertion below expects the
		// stored order to come out as STOP_LIMIT_MERVAL.
		nos.setChar(OrdType.FIELD, 'z');
		nos.setDecimal(quickfix.field.Price.FIELD, new BigDecimal(99));
		report(nos, ExecType.NEW, OrdStatus.NEW, "S-merval", 3, 0);

		assertEquals(OrderType.STOP_LIMIT_MERVAL, manager.getSrvOrderById("S-merval").getOrderType());
	}

	/** A reject whose text is the exchange's too-late-or-can't-find leaves the order as it was. */
	@Test
	void tooLateRejectLeavesTheOrderActive() throws Exception {
		String id = manager.sendLimitPriceOrder(day(), BuyAction.getInstance(), "ROFX", size(2), price("100"), account, "DOEne27", true,
				false, false, null, false);
		Message nos = lastSent()[0];
		report(nos, ExecType.NEW, OrdStatus.NEW, "S-late", 2, 0);
		// Same server id and leaves as the New report but with a REJECTED exec type; only the text
		// marks it as a too-late answer, and the order is expected to stay active.
		report(nos, ExecType.REJECTED, OrdStatus.REJECTED, "S-late", 2, 0, "Too late or can't find the order");

		assertTrue(manager.getOrderByClOrdId(id).getStatus().isActive());
	}

	/** A replace goes out as OrderCancelReplaceRequest; the Replaced report retires the old order. */
	@Test
	void replaceRetiresTheOldOrder() throws Exception {
		String oldId = manager.sendLimitPriceOrder(day(), BuyAction.getInstance(), "ROFX", size(4), price("100"), account, "DOEne27",
				true, false, false, null, false);
		report(lastSent()[0], ExecType.NEW, OrdStatus.NEW, "S-old", 4, 0);

		// The replace names the old client id; the assertions show the request carrying it as
		// OrigClOrdID, the server id S-old from the New report as OrderID, and a fresh ClOrdID
		// that the replacing order takes.
		manager.replacePriceOrder(day(), BuyAction.getInstance(), "DOEne27", size(6), price("100.5"), null, account, oldId,
				OrderType.LIMIT, null, true, false, false, null, false);
		Message replace = lastSent()[0];
		assertEquals(oldId, replace.getString(OrigClOrdID.FIELD));
		assertEquals("S-old", replace.getString(OrderID.FIELD));
		// The Replaced report comes under a new server id; the old order becomes Replaced, and the
		// new one is found by S-repl and is active.
		report(replace, ExecType.REPLACE, OrdStatus.NEW, "S-repl", 6, 0);

		assertSame(Replaced.getInstance(), manager.getOrderByClOrdId(oldId).getStatus());
		TradeOrder newOrder = manager.getSrvOrderById("S-repl");
		assertEquals(replace.getString(ClOrdID.FIELD), newOrder.getClientOrderID());
		assertTrue(newOrder.getStatus().isActive());
	}

	/** Cancelling one order sends an OrderCancelRequest with a new id; the Canceled report puts it Out. */
	@Test
	void cancelPutsTheOrderOut() throws Exception {
		String id = manager.sendLimitPriceOrder(day(), SellAction.getInstance(), "ROFX", size(2), price("105"), account, "DOEne27", true,
				false, false, null, false);
		report(lastSent()[0], ExecType.NEW, OrdStatus.NEW, "S-cxl", 2, 0);

		// cancelOrder takes only the client id; the server id S-cxl in the request comes from the
		// earlier New report.
		manager.cancelOrder(id);
		Message cancel = lastSent()[0];
		assertEquals(id, cancel.getString(OrigClOrdID.FIELD));
		assertEquals("S-cxl", cancel.getString(OrderID.FIELD));
		assertFalse(id.equals(cancel.getString(ClOrdID.FIELD)));
		// Leaves and cum are both zero because the order leaves the book without fills.
		report(cancel, ExecType.CANCELED, OrdStatus.CANCELED, "S-cxl", 0, 0);

		assertSame(Out.getInstance(), manager.getOrderByClOrdId(id).getStatus());
	}

	/** A bid-out cancels only the live buy orders of the contract. */
	@Test
	void sideCancelTakesOnlyThatSide() throws Exception {
		// DOFeb27 is used only in this test, so the buy at 95 is the only live bid on the
		// contract.
		String bid = manager.sendLimitPriceOrder(day(), BuyAction.getInstance(), "ROFX", size(1), price("95"), account, "DOFeb27", true,
				false, false, null, false);
		report(lastSent()[0], ExecType.NEW, OrdStatus.NEW, "S-bid", 1, 0);
		manager.sendLimitPriceOrder(day(), SellAction.getInstance(), "ROFX", size(1), price("97"), account, "DOFeb27", true, false, false,
				null, false);
		report(lastSent()[0], ExecType.NEW, OrdStatus.NEW, "S-offer", 1, 0);

		// The side is given as the string BUY; the result is expected to be one cancel request for
		// the bid and none for the offer at 97.
		manager.cancelOrdersByProduct("DOFeb27", "BUY");
		Message[] cancels = lastSent();
		assertEquals(1, cancels.length);
		assertEquals(bid, cancels[0].getString(OrigClOrdID.FIELD));
	}

	/** The mass cancel carries the chosen account, side and segment. */
	@Test
	void massCancelCarriesTheCriteria() throws Exception {
		// Side.BUY here is the client's own enum, not quickfix.field.Side, which the message is
		// checked against below.
		manager.massiveCancelOrders(Segment.getSegment("DDF", "ROFX"), "200", Side.BUY, null);
		Message q = lastSent()[0];
		assertEquals(MassCancelRequestType.CANCEL_ALL_ORDERS, q.getChar(MassCancelRequestType.FIELD));
		assertEquals(quickfix.field.Side.BUY, q.getChar(quickfix.field.Side.FIELD));
		assertEquals("DDF", q.getString(MarketSegmentID.FIELD));
		// The account goes in the first NoPartyIDs group entry; QuickFIX/J group indexes start at
		// 1.
		quickfix.Group party = q.getGroup(1, NoPartyIDs.FIELD);
		assertEquals("200", party.getString(PartyID.FIELD));
		assertEquals(24, party.getInt(PartyRole.FIELD));
	}

	/** A block trade goes out as a two-sided TradeCaptureReport. */
	@Test
	void blockTradeHasBothAccounts() throws Exception {
		// The arguments are exchange, size, price, the two accounts and then the contract; the
		// accounts end up in side groups 1 and 2 in that order, and the size as LastQty.
		manager.sendBTOrder("ROFX", size(50), price("100"), "200", "300", "DOEne27");
		Message ae = lastSent()[0];
		// AE is the FIX MsgType of TradeCaptureReport, read from the header rather than the body.
		assertEquals("AE", ae.getHeader().getString(MsgType.FIELD));
		assertEquals(2, ae.getInt(NoSides.FIELD));
		assertEquals("200", ae.getGroup(1, NoSides.FIELD).getString(quickfix.field.Account.FIELD));
		assertEquals("300", ae.getGroup(2, NoSides.FIELD).getString(quickfix.field.Account.FIELD));
		assertEquals(0, new BigDecimal(50).compareTo(ae.getDecimal(LastQty.FIELD)));
	}

	/** An order for an account opened on demand is held until the exchange confirms the account. */
	@Test
	void onDemandAccountOrderWaitsForConfirmation() throws Exception {
		// setToConfirm marks the account as pending, so the send is expected to be parked instead
		// of reaching the dispatcher.
		SimpleAccount opened = new SimpleAccount("A9", "A9", "New client", AccountType.REGULAR, "trader1");
		opened.setToConfirm(true);
		int before = sent.size();
		manager.sendLimitPriceOrder(day(), BuyAction.getInstance(), "ROFX", size(1), price("99"), opened, "DOEne27", true, false, false,
				null, false);
		// A fixed pause gives any send on another thread time to show up; the count must not move.
		Thread.sleep(300);
		assertEquals(before, sent.size());

		// The confirmation is a UserAccountConfirmedEvent for the same account object and user
		// trader1.
		EventService.getInstance().publishEventsSync(
				java.util.Collections.<GenericEvent>singletonList(new UserAccountConfirmedEvent(opened, null, "trader1")));
		// Polls at most 100 times 50 ms, i.e. 5 seconds, because the held order is released
		// asynchronously; the loop ends as soon as one more message is captured.
		for (int i = 0; i < 100 && sent.size() == before; i++) {
			Thread.sleep(50);
		}
		assertEquals("A9", lastSent()[0].getString(quickfix.field.Account.FIELD));
	}

	/** An order for an account that is never confirmed does not hold back one for an account that is. */
	@Test
	void unconfirmedAccountDoesNotHoldBackAnother() throws Exception {
		// Two pending accounts, of which only A11 is confirmed, so exactly one new send, for A11,
		// is expected while A10's order stays held.
		SimpleAccount pending = new SimpleAccount("A10", "A10", "Pending client", AccountType.REGULAR, "trader1");
		pending.setToConfirm(true);
		SimpleAccount opened = new SimpleAccount("A11", "A11", "New client", AccountType.REGULAR, "trader1");
		opened.setToConfirm(true);
		int before = sent.size();
		manager.sendLimitPriceOrder(day(), BuyAction.getInstance(), "ROFX", size(1), price("99"), pending, "DOEne27", true, false, false,
				null, false);
		manager.sendLimitPriceOrder(day(), BuyAction.getInstance(), "ROFX", size(1), price("99"), opened, "DOEne27", true, false, false,
				null, false);

		EventService.getInstance().publishEventsSync(
				java.util.Collections.<GenericEvent>singletonList(new UserAccountConfirmedEvent(opened, null, "trader1")));
		for (int i = 0; i < 100 && sent.size() == before; i++) {
			Thread.sleep(50);
		}
		// before + 1 shows that A10's order neither went out with A11's nor blocked it.
		assertEquals(before + 1, sent.size());
		assertEquals("A11", lastSent()[0].getString(quickfix.field.Account.FIELD));
	}

	/** A primed round fired by the order gun goes out as one NewOrderSingle per generated order. */
	@Test
	void orderGunFiresTheRound() throws Exception {
		// Three pairs with the same account on both sides; the gun is expected to produce six
		// orders, two per pair.
		Round round = new Round();
		round.setProduct(product);
		round.setBuyAccount(account);
		round.setSellAccount(account);
		round.setNoPairs(3);
		round.setMaxQty(10);
		final CountDownLatch empty = new CountDownLatch(1);
		// gunEmpty releases the latch once the round is spent; updateStats is ignored.
		OrderGun gun = new OrderGun(new OrderGunListener() {
			@Override
			public void gunEmpty() {
				empty.countDown();
			}

			@Override
			public void updateStats(int processed) {
			}
		});
		gun.load(round);
		gun.fire();
		// The latch, not the return of fire, marks the end of the round, with up to 10 seconds
		// allowed.
		assertTrue(empty.await(10, TimeUnit.SECONDS));
		// The whole round is captured as a single send of six messages, so the latest entry holds
		// all of them.
		Message[] orders = lastSent();
		assertEquals(6, orders.length);
		for (Message nos : orders) {
			assertEquals("DOEne27", nos.getString(Symbol.FIELD));
			BigDecimal px = nos.getDecimal(quickfix.field.Price.FIELD);
			// Each price must lie within 90 to 110 inclusive, the min and max spread set on the
			// product.
			assertTrue(px.compareTo(new BigDecimal(90)) >= 0 && px.compareTo(new BigDecimal(110)) <= 0, px.toString());
		}
	}
}
