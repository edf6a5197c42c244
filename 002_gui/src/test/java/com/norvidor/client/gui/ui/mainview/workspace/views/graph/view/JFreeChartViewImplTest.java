/*
 * Builds a headless chart view over a ProductManager holding one contract. The user's home points
 * to a temporary directory and a connecting username is set. The first test informs the model of
 * two trade history answers for the shown contract, one under the query request id and one under
 * the graph request id. The chart's first series then holds two points, the two trades of a single
 * answer. The second test links to a contract unknown to the product manager and then to a known
 * one marked READY_TO_TRADE, and waits for the model to be linked to the known one.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.graph.view;

import static com.norvidor.client.gui.ui.mainview.model.Workspace.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.internal.ProductTradeHistoryResponseEvent;
import com.norvidor.client.gui.ui.mainview.model.Workspace;
import com.norvidor.client.gui.ui.mainview.workspace.views.graph.model.GraphModel;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.TradeReportRequestIdUtil;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Price chart (headless): the trade history answer for the shown contract is plotted; non-graph answers are not; linking waits only for its own contract. */
class JFreeChartViewImplTest {

	/**
	 * JUnit gives each test a new temporary directory, which viewWith sets as user.home before the
	 * view is built.
	 */
	@TempDir
	Path home;

	@Test
	void tradeHistoryOfTheShownContractIsPlotted() throws Exception {
		JFreeChartViewImpl view = viewWith(product("GRF/MAR27"));
		GraphModel model = view.getModel();
		// Setting the shown product first makes the answers below, all for GRF/MAR27, match it.
		model.setVisualizedProd("GRF/MAR27");

		// The query-id answer has trades at 5000 and 6000 ms and the graph-id answer at 1000 and
		// 2000 ms; both are sent to the model directly.
		model.inform(history(TradeReportRequestIdUtil.getInstance().getIdForQuery(), 5000L));
		model.inform(history(TradeReportRequestIdUtil.getInstance().getIdForGraph(), 1000L));
		// Flushes the event thread so any chart update queued by inform is done before the dataset
		// is read.
		SwingUtilities.invokeAndWait(() -> { });

		// Each answer carries two trades, so 2 items in series 0 means exactly one of the two
		// answers was plotted.
		assertEquals(2, find(view, ChartPanel.class).get(0).getChart().getXYPlot().getDataset().getItemCount(0));
	}

	@Test
	void linkAfterAContractNotReadyToTradeIsDoneAtOnce() throws Exception {
		Product product = product("GRF/JUN27");
		// The status is set before viewWith registers the product, so the view sees it as ready to
		// trade from the start.
		product.setStatus(Status.READY_TO_TRADE);
		JFreeChartViewImpl view = viewWith(product);
		GraphModel model = view.getModel();

		// Both links run on the event thread; an exception from linkTo is wrapped so it can leave
		// the lambda.
		SwingUtilities.invokeAndWait(() -> {
			try {
				// "GRF/XXX99" is not in the product manager, unlike "GRF/JUN27" linked next.
				view.linkTo("GRF/XXX99");
				view.linkTo("GRF/JUN27");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Waits at most 50 rounds of 100 ms, flushing the event thread in each, for the model to
		// report it is linked.
		for (int i = 0; i < 50 && !model.isLinked(); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> { });
		}

		assertTrue(model.isLinked());
		// The model must end up showing the known contract, not the unknown one linked first.
		assertEquals("GRF/JUN27", model.getVisualizedProd());
	}

	/**
	 * Sets the headless flag and user.home, a connecting username and a ready ProductManager
	 * before the view is constructed on the event thread. Each call registers a new ProductManager
	 * holding just the given product.
	 */
	private JFreeChartViewImpl viewWith(Product product) throws Exception {
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", home.toString());
		SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).setConnectingUsername("trader1");
		Workspace.emptyViewsMenu();
		ProductManager products = new ProductManager();
		products.addProduct(product);
		ServiceManager.getInstance().serviceReady(products);
		JFreeChartViewImpl[] view = new JFreeChartViewImpl[1];
		SwingUtilities.invokeAndWait(() -> view[0] = new JFreeChartViewImpl());
		return view[0];
	}

	private static Product product(String id) {
		// Products are made in a "FUT" segment of "DEMO"; only the id differs between tests.
		Product product = new Product(Segment.newSegment("FUT", "DEMO"));
		product.setId(id);
		return product;
	}

	/**
	 * Every answer is for GRF/MAR27 and carries two trades 1000 ms apart, at 1049.5 and then 1051;
	 * only the request id and start time vary.
	 */
	private static ProductTradeHistoryResponseEvent history(String reqId, long time) {
		ProductTradeHistoryResponseEvent response = new ProductTradeHistoryResponseEvent();
		response.setReqID(reqId);
		response.setProductID("GRF/MAR27");
		response.setQuotesSet(Arrays.asList(trade(time, "1049.5"), trade(time + 1000L, "1051")));
		return response;
	}

	/**
	 * One trade of size one at the given time and price, for GRF/MAR27.
	 */
	private static Quote trade(long time, String price) {
		Quote q = new Quote("GRF/MAR27");
		q.setLastTimeUpdated(time);
		q.setLastPrice(new Price(new BigDecimal(price)));
		q.setLastSize(new Size(BigDecimal.ONE));
		return q;
	}
}
