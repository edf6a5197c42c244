package com.norvidor.client.gui.ui.comp.view.quotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.QuoteRequestReceivedHandler5_0;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.mainview.model.Workspace;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.UserAvailableFunctions;
import com.norvidor.client.webservices.dto.UserPermissionImpl;

import java.awt.Component;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import quickfix.field.Account;
import quickfix.field.ExpireTime;
import quickfix.field.OrderQty;
import quickfix.field.QuoteReqID;
import quickfix.field.QuoteReqServerID;
import quickfix.field.Symbol;

/**
 * Job 67, the RFQ workspace: a request this user sent and one received from the exchange (through the
 * FIX handler, as the FIX layer hands it) each appear only in their own panel of the dialog.
 * Needs a display (xvfb-run in CI); skipped when headless (Workspace.login).
 */
@Timeout(60)
class QuotesManagementDialogTest {

	@TempDir
	Path home;
	private QuotesManager manager;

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
		Workspace.login(home);
		UserPermissionImpl permission = new UserPermissionImpl();
		permission.setCanSubmitRFQ(true);
		permission.setCanReceiveRFQ(true);
		SingletonRegistry.getSingleton(UserAvailableFunctions.class).setPermissions(permission);
		// no exchange: the outgoing request goes nowhere
		SingletonRegistry.remove(EventDispatcher.class);
		SingletonRegistry.set(EventDispatcher.class, new EventDispatcher() {
			@Override
			public void sendEvent(GenericEvent ev) {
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
		QuoteRequest sent = manager.getQuoteRequests().iterator().next();
		quickfix.fix50.QuoteRequest fix = new quickfix.fix50.QuoteRequest(new QuoteReqID("other-1"));
		fix.set(new QuoteReqServerID("S-1"));
		quickfix.fix50.QuoteRequest.NoRelatedSym sym = new quickfix.fix50.QuoteRequest.NoRelatedSym();
		sym.set(new Symbol("DLR/MAR27"));
		sym.set(new Account("2001"));
		sym.set(new OrderQty(new BigDecimal("5")));
		sym.set(new ExpireTime(new Date(System.currentTimeMillis() + 60000)));
		fix.addGroup(sym);
		for (GenericEvent e : new QuoteRequestReceivedHandler5_0().getClientEvents(fix)) {
			manager.inform(e);
		}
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
}
