/*
 * Two tests on the order store table model, each run on the event thread. The first registers the
 * product DLR/MAR27 and adds an active order and an out order. It builds a status filter from the
 * store's metadata with IsIn "ACTIVE" and applies it to each row's status cell text, and only the
 * active order's row may pass. The second adds a StopLimitMervalOrder built with the prices 100
 * and 95 and expects the price column to show "100". The service manager is cleaned up after the
 * first test.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvidor.client.arch.common.AccountType;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.LimitOrder;
import com.norvidor.client.arch.common.order.OrderProperty;
import com.norvidor.client.arch.common.order.StopLimitMervalOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.status.Out;
import com.norvidor.client.arch.common.order.tifs.DAY_Tif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.filters.Arguments;
import com.norvidor.client.arch.filters.Filter;
import com.norvidor.client.arch.filters.rel.IsIn;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.OrderStoreViewImpl;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.Formatter;

import java.math.BigDecimal;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The order store's filters compare a row's cell text with the values the filter dialog
 * offers (OrderStoreMetadata), as the view's row filter does out of real time.
 */
class OrderTableModelTest {

	/**
	 * A buy limit order of size one at 100, DAY, on account 1001 for DLR/MAR27 in ROFX; only the
	 * id varies.
	 */
	private static LimitOrder order(String id) {
		SimpleAccount account = new SimpleAccount("1001", "1001", "Main", AccountType.REGULAR, "trader1");
		return new LimitOrder(new DAY_Tif(), BuyAction.getInstance(), id, new Size(BigDecimal.ONE), "ROFX",
				new Price(new BigDecimal(100)), account, "DLR/MAR27", true, false, false, null, false);
	}

	@Test
	void statusFilterAcceptsOnlyActiveRows() throws Exception {
		// Grouping is switched off so cell texts are compared without thousands separators.
		OasisRegistry.instance().setBoolean(Formatter.USE_GROUPING, false);
		ProductManager products = new ProductManager();
		Product p = new Product(Segment.newSegment("FUT", "ROFX"));
		p.setId("DLR/MAR27");
		products.addProduct(p);
		// The product manager is registered before the model is built.
		ServiceManager.getInstance().serviceReady(products);
		final LimitOrder active = order("a");
		// Order "a" is activated and order "b" marked Out, so they differ only in status.
		active.activate();
		final LimitOrder out = order("b");
		out.setStatus(Out.getInstance());

		SwingUtilities.invokeAndWait(() -> {
			OrderTableModel model = new OrderTableModel(null);
			// The model is switched to its full item set before any order is added.
			model.useFullItemsModel();
			model.addOrders(Arrays.<TradeOrder>asList(active, out));
			assertEquals(2, model.getRowCount());

			// The filter takes the STATUS definition from the same metadata the view's filter
			// dialog uses.
			Filter status = new Filter(OrderStoreViewImpl.getMetadata().getPropertyDef(OrderProperty.STATUS));
			status.setRelation(new IsIn());
			status.setArgs(new Arguments("ACTIVE"));
			// The column is looked up by property rather than by a fixed index.
			int col = model.getColFromProperty(OrderProperty.STATUS);
			// The row order is not assumed: each row is compared with its own order, and the
			// filter must pass it only when that order is the active one.
			for (int row = 0; row < 2; row++) {
				boolean shown = status.apply(model.getValueAt(row, col).toString());
				assertEquals(model.getTradeOrder(row) == active, shown);
			}
		});
		// Unregisters the services so they do not carry over into later tests.
		ServiceManager.getInstance().cleanUp();
	}

	@Test
	void stopLimitMervalRowShowsItsLimitPrice() throws Exception {
		OasisRegistry.instance().setBoolean(Formatter.USE_GROUPING, false);
		SimpleAccount account = new SimpleAccount("1001", "1001", "Main", AccountType.REGULAR, "trader1");
		// Of the two prices passed, 100 comes before 95; the assertion below expects 100 in the
		// price column.
		StopLimitMervalOrder order = new StopLimitMervalOrder(new DAY_Tif(), BuyAction.getInstance(), "m", new Size(BigDecimal.ONE),
				"ROFX", account, "DLR/MAR27", new Price(new BigDecimal(100)), new Price(new BigDecimal(95)), false, null, false);
		order.activate();

		SwingUtilities.invokeAndWait(() -> {
			OrderTableModel model = new OrderTableModel(null);
			model.useFullItemsModel();
			model.addOrders(Arrays.<TradeOrder>asList(order));
			// With grouping off, 100 is rendered as "100".
			assertEquals("100", model.getValueAt(0, model.getColFromProperty(OrderProperty.PRICE)).toString());
		});
	}
}
