package com.norvidor.client.gui.ui.comp.view.quotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.arch.common.MarketStatus;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.Fill;
import com.norvidor.client.arch.common.order.LimitOrder;
import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.events.external.QuoteDeclineGeneratedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteGeneratedEvent;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.QuoteGeneratedHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.QuoteReceivedHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.QuoteRequestReceivedHandler5_0;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.FillEvent;
import com.norvidor.client.gui.ui.mainview.model.Workspace;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.connection.manager.MarketSegmentStatusData;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.SegmentProcessing;
import com.norvidor.client.util.UserAvailableFunctions;
import com.norvidor.client.webservices.dto.UserPermissionImpl;

import java.awt.Component;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import quickfix.field.Account;
import quickfix.field.BidPx;
import quickfix.field.BidSize;
import quickfix.field.ExpireTime;
import quickfix.field.OfferPx;
import quickfix.field.OfferSize;
import quickfix.field.OrderQty;
import quickfix.field.QuoteID;
import quickfix.field.QuoteMsgID;
import quickfix.field.QuoteReqID;
import quickfix.field.QuoteReqServerID;
import quickfix.field.SendingTime;
import quickfix.field.Symbol;
import quickfix.field.ValidUntilTime;

/**
 * The RFQ workspace: a request this user sent and one received from the exchange (through the
 * FIX handler, as the FIX layer hands it) each appear only in their own panel of the dialog.
 * Needs a display (xvfb-run in CI); skipped when headless (Workspace.login).
 */
@Timeout(60)
class QuotesManagementDialogTest {

	@TempDir
	Path home;
	private QuotesManager manager;
	/** What the quotes service sent to the exchange (loginAndSendRequest). */
	private final List<GenericEvent> sentOut = new ArrayList<GenericEvent>();

	@AfterEach
	void logout() throws Exception {
		if (manager != null) {
			SwingUtilities.invokeAndWait(QuotesManagementDialog::resetInstance);
			manager.stop();
		}
		Workspace.logout();
	}

	@Test
	void sentAndReceivedRequestsGoToTheirOwnPanels() throws Exception {
		// the dialog belongs to the main window of the logged-in user
		QuoteRequest sent = loginAndSendRequest();
		receiveRequest(new Date(System.currentTimeMillis() + 60000));
		assertEquals(2, manager.getQuoteRequests().size());

		QuotesManagementDialog[] dialog = new QuotesManagementDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = QuotesManagementDialog.instance());
		SentRequestsPanel sentPanel = null;
		ReceivedRequestsPanel receivedPanel = null;
		for (Component c : dialog[0].getContentPane().getComponents()) {
			sentPanel = c instanceof SentRequestsPanel ? (SentRequestsPanel) c : sentPanel;
			receivedPanel = c instanceof ReceivedRequestsPanel ? (ReceivedRequestsPanel) c : receivedPanel;
		}
		assertEquals(1, sentPanel.getTableModel().getRowCount());
		assertSame(sent, sentPanel.getTableModel().getQuoteRequestRecord(0).getQuoteRequest());
		assertEquals(1, receivedPanel.getTableModel().getRowCount());
		assertEquals("other-1", receivedPanel.getTableModel().getQuoteRequestRecord(0).getQuoteRequest().getQuoteReqID());
	}

	@Test
	void bestBidQuotedWithSizeZeroPointZeroZeroShowsADashInTheSentTable() throws Exception {
		// the exchange's FIX quote carries the quantity as "0.00": there is no best bid
		QuoteRequest sent = loginAndSendRequest();
		receiveResult(sent, "0.00");

		SentRequestsPanel[] sentPanel = new SentRequestsPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : QuotesManagementDialog.instance().getContentPane().getComponents()) {
				sentPanel[0] = c instanceof SentRequestsPanel ? (SentRequestsPanel) c : sentPanel[0];
			}
		});
		assertEquals("-", sentPanel[0].getTableModel().getValueAt(0, SentRequestsColumn.BB.ordinal()));
	}

	@Test
	void declineOnAResultWithABlankBestBidSlotSendsTheDecline() throws Exception {
		// the market is open; no best bid: its slot, the one Decline takes when none is selected,
		// shows a blank size
		QuoteRequest sent = loginAndSendRequest();
		SegmentProcessing.instance().loadSegmentList(Collections.singletonList(
				new MarketSegmentStatusData(sent.getProduct().getSegment(), MarketStatus.Open)));
		receiveResult(sent, "0");

		SwingUtilities.invokeAndWait(() -> {
			QuoteResultDialog result = new QuoteResultDialog(QuotesManagementDialog.instance(), sent);
			String decline = Lang.instance().getLocalString(I18N.decline);
			Workspace.find(result, JButton.class).stream().filter(b -> decline.equals(b.getText())).findFirst().get().doClick();
		});
		assertEquals(1, sentOut.stream().filter(e -> e instanceof QuoteDeclineGeneratedEvent).count());
	}

	@Test
	void ourQuoteIsValidUntilTheRequestExpires() throws Exception {
		// the quote this user sends on a received request, as the FIX connector sends it
		loginAndSendRequest();
		Date expires = new Date(System.currentTimeMillis() + 60000);
		manager.sendQuote(receiveRequest(expires), new Size(new BigDecimal("5")), new Price(new BigDecimal("5.9")), null, "1001");

		QuoteGeneratedEvent quote = (QuoteGeneratedEvent) sentOut.stream().filter(e -> e instanceof QuoteGeneratedEvent).findFirst().get();
		assertEquals(expires, ((quickfix.fix50.Quote) new QuoteGeneratedHandler5_0().getFixMessages(quote)[0]).getValidUntilTime().getValue());
	}

	@Test
	void fillOfOurQuoteShowsAsTheReceivedRequestsResult() throws Exception {
		// our bid on a received request is hit: the fill, on our quote's account, carries the request's server id
		loginAndSendRequest();
		QuoteRequest received = receiveRequest(new Date(System.currentTimeMillis() + 60000));
		manager.sendQuote(received, new Size(new BigDecimal("5")), new Price(new BigDecimal("5.9")), null, "1001");
		LimitOrder order = new LimitOrder(OrderTif.getOrderTif(TIF.DAY), BuyAction.getInstance(), "q-1", new Size(new BigDecimal("5")),
				"DEMO", new Price(new BigDecimal("5.9")), null, "DLR/MAR27", false, false, false, null, false);
		order.setSecondaryOrderId("S-1");
		Fill fill = new Fill(0, new Date(), new Size(new BigDecimal("5")), new Price(new BigDecimal("5.9")), "q-1", "DEMO", "1001", Size.ZERO);
		fill.setTradeOrder(order);
		manager.inform(new FillEvent(fill, false));

		String[] result = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : QuotesManagementDialog.instance().getContentPane().getComponents()) {
				if (c instanceof ReceivedRequestsPanel) {
					result[0] = (String) ((ReceivedRequestsPanel) c).getTableModel().getValueAt(0, ReceivedRequestsColumn.RESULT_OPERATION.ordinal());
				}
			}
		});
		assertTrue(result[0].endsWith(": " + fill.getPrice() + " x " + fill.getSize()), result[0]);
	}

	/**
	 * The exchange passes on another user's request for 5 DLR/MAR27 (server id S-1), through the
	 * FIX handler; returns it as the quotes service holds it.
	 */
	private QuoteRequest receiveRequest(Date expires) {
		quickfix.fix50.QuoteRequest fix = new quickfix.fix50.QuoteRequest(new QuoteReqID("other-1"));
		fix.set(new QuoteReqServerID("S-1"));
		quickfix.fix50.QuoteRequest.NoRelatedSym sym = new quickfix.fix50.QuoteRequest.NoRelatedSym();
		sym.set(new Symbol("DLR/MAR27"));
		sym.set(new Account("2001"));
		sym.set(new OrderQty(new BigDecimal("5")));
		sym.set(new ExpireTime(expires));
		fix.addGroup(sym);
		for (GenericEvent e : new QuoteRequestReceivedHandler5_0().getClientEvents(fix)) {
			manager.inform(e);
		}
		return manager.getQuoteRequests().stream().filter(r -> r.getQuoteReqID().equals("other-1")).findFirst().get();
	}

	/**
	 * Logs in a user who may send and receive RFQs, starts the quotes service (with no exchange:
	 * what it sends goes to sentOut) and sends a request for 10 DLR/MAR27.
	 */
	private QuoteRequest loginAndSendRequest() throws Exception {
		Workspace.login(home);
		UserPermissionImpl permission = new UserPermissionImpl();
		permission.setCanSubmitRFQ(true);
		permission.setCanReceiveRFQ(true);
		SingletonRegistry.getSingleton(UserAvailableFunctions.class).setPermissions(permission);
		SingletonRegistry.remove(EventDispatcher.class);
		SingletonRegistry.set(EventDispatcher.class, new EventDispatcher() {
			@Override
			public void sendEvent(GenericEvent ev) {
				sentOut.add(ev);
			}
		});
		Product product = new Product(Segment.newSegment("FUT", "DEMO"));
		product.setId("DLR/MAR27");
		ProductManager products = new ProductManager();
		products.addProduct(product);
		ServiceManager.getInstance().serviceReady(products);
		manager = new QuotesManager();
		manager.start();
		manager.sendQuoteRequest(product, new Size(BigDecimal.TEN), "1001");
		return manager.getQuoteRequests().iterator().next();
	}

	/**
	 * The exchange's four FIX quotes (BB, BO, WB, WO) for the request, through the FIX handler; the
	 * best bid with the given size, the others for 10.
	 */
	private void receiveResult(QuoteRequest request, String bestBidSize) {
		for (String slot : new String[] {"BB", "BO", "WB", "WO"}) {
			quickfix.fix50.Quote fix = new quickfix.fix50.Quote(new QuoteID("Q-" + slot));
			fix.getHeader().setField(new SendingTime(new Date()));
			fix.set(new QuoteReqID(request.getQuoteReqID()));
			fix.set(new QuoteMsgID(slot));
			fix.set(new Symbol("DLR/MAR27"));
			BigDecimal size = new BigDecimal(slot.equals("BB") ? bestBidSize : "10");
			if (slot.endsWith("B")) {
				fix.set(new BidPx(new BigDecimal("5.9")));
				fix.set(new BidSize(size));
			} else {
				fix.set(new OfferPx(new BigDecimal("6.1")));
				fix.set(new OfferSize(size));
			}
			fix.set(new ValidUntilTime(new Date(System.currentTimeMillis() + 60000)));
			for (GenericEvent e : new QuoteReceivedHandler5_0().getClientEvents(fix)) {
				manager.inform(e);
			}
		}
	}

}
