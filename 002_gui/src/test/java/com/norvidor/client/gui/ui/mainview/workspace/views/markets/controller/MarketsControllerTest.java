/*
 * Checks the external-markets view against a stubbed OrderRoutingConnectionManager and one known
 * segment, MERV. Status messages are caught through a StatusMessageEvent subscription, and the
 * view clears the status bar to an empty text when an answer has been shown. The test waits for
 * that empty text after each request. The market list is loaded first, then Get trades is clicked
 * with nothing chosen and must post the required-selection message. Next MERV is chosen and brings
 * its contracts, and Get trades then fills one row for the chosen contract. NYSE, returned by the
 * stub but not a loaded segment, must not be offered.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.markets.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.gui.ui.comp.view.SearchCombo;
import com.norvidor.client.gui.ui.mainview.model.Workspace;
import com.norvidor.client.gui.ui.mainview.workspace.views.markets.view.MarketsViewImpl;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.arch.common.MarketStatus;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.services.connection.manager.MarketSegmentStatusData;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.products.manager.SegmentProcessing;
import com.norvidor.client.util.JsonHelper;
import com.norvidor.client.webservices.dto.TradesDTO;

import java.awt.Component;
import java.awt.Container;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * External-market trades view (headless): the markets the server lists are offered when they are
 * known segments, a market brings its contracts, and "Get trades" fills the table; without a
 * contract it answers with the program's message. The server's REST answers are those of
 * RestExternalMarketsService, in its JSON.
 */
class MarketsControllerTest {

	@Test
	void marketThenContractThenTrades() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Workspace.emptyViewsMenu();
		// Only MERV is loaded as a segment, which is why NYSE from the stub is left out of the
		// market list.
		SegmentProcessing.instance().loadSegmentList(Arrays.asList(
				new MarketSegmentStatusData(Segment.newSegment("MERV", "DEMO", true), MarketStatus.Open)));
		// The stub ignores every date argument; contracts are named "<market> - GGAL" and
		// "<market> - YPF", and each trade request gives one trade of size 20 at 4010.5 for the
		// requested contract.
		SingletonRegistry.set(OrderRoutingConnectionManager.class, new OrderRoutingConnectionManager() {
			@Override
			public List<String> getExternalMarketsFrom(Date since) {
				return Arrays.asList("MERV", "NYSE");
			}

			@Override
			public List<String> getContractsFrom(String market, Date since) {
				return Arrays.asList(market + " - GGAL", market + " - YPF");
			}

			@Override
			public TradesDTO getTradesFrom(String market, String contract, Date since) {
				return JsonHelper.fromJsonString("{\"trades\":[{\"contract\":\"" + contract
						+ "\",\"datetime\":1767268800000,\"price\":4010.5,\"size\":20}]}", TradesDTO.class);
			}
		});
		BlockingQueue<String> status = new LinkedBlockingQueue<String>();
		// Every status message posted from here on is queued, so the test can wait for a given
		// one.
		InternalEventService.getInstance().subscribe(StatusMessageEvent.class,
				e -> status.add(((StatusMessageEvent) e).getMessage()));
		MarketsViewImpl[] view = new MarketsViewImpl[1];
		// The view is built and enabled on the event thread before its model is asked for initial
		// data.
		SwingUtilities.invokeAndWait(() -> {
			view[0] = new MarketsViewImpl();
			view[0].enableComponent();
		});
		view[0].getModel().askForInitialData();
		// Waits for the empty status that follows the market list answer, then flushes the event
		// thread.
		awaitStatus(status, "");

		// Each lookup returns the first match in depth-first order; combo boxes are not searched
		// inside, so the button found is the view's own.
		JComboBox<?> markets = find(view[0], JComboBox.class);
		SearchCombo contracts = find(view[0], SearchCombo.class);
		JButton getTrades = find(view[0], JButton.class);
		SwingUtilities.invokeAndWait(() -> {
			// The list holds an empty first entry, MERV, then the localized update entry.
			assertEquals(Arrays.asList("", "MERV", Lang.instance().getLocalString(I18N.MarketsView_update)), items(markets));
			// Clicking with no market or contract chosen must post the localized error asking for
			// both.
			getTrades.doClick();
		});
		assertEquals(Lang.instance().getLocalString(I18N.MarketsView_error_marketAndcontractRequired),
				status.poll(5, TimeUnit.SECONDS));

		// Choosing MERV leads to the contracts request; the empty status marks its answer.
		SwingUtilities.invokeAndWait(() -> markets.setSelectedItem("MERV"));
		awaitStatus(status, "");
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(Arrays.asList("MERV - GGAL", "MERV - YPF"), items(contracts));
			contracts.setSelectedItem("MERV - YPF");
			// Asks for the trades of the chosen contract, MERV - YPF.
			getTrades.doClick();
		});
		// The empty status marks the trades answer; the flush then lets the table update run
		// before it is read.
		awaitStatus(status, "");
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(1, view[0].getTable().getRowCount());
			assertEquals("MERV - YPF", view[0].getTable().getValueAt(0, 0));
			// compareTo ignores scale, so 4010.5 matches however many decimals the cell's
			// BigDecimal carries, where equals would not.
			assertEquals(0, new BigDecimal("4010.5").compareTo((BigDecimal) view[0].getTable().getValueAt(0, 2)));
		});
	}

	/** The model clears the status bar once an answer is shown; the view shows it on the event thread. */
	private static void awaitStatus(BlockingQueue<String> status, String expected) throws Exception {
		// Drops queued messages until one equals the expected text; a 5 s silence gives null and
		// fails the assertion. The empty invokeAndWait then lets everything queued on the event
		// thread run.
		String message;
		do {
			message = status.poll(5, TimeUnit.SECONDS);
		} while (message != null && !expected.equals(message));
		assertEquals(expected, message);
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * The combo's entries in order, the empty first entry included.
	 */
	private static List<Object> items(JComboBox<?> combo) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < combo.getItemCount(); i++) {
			items.add(combo.getItemAt(i));
		}
		return items;
	}

	/**
	 * Depth-first search for the first component of the given type, or null when there is none. It
	 * does not descend into a JComboBox, so a button inside a combo box is not taken for a view
	 * button.
	 */
	private static <T> T find(Container parent, Class<T> type) {
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			T found = c instanceof Container && !(c instanceof JComboBox) ? find((Container) c, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
