/*
 * Tests the order book view headless by building it on the event thread and reading its bid and
 * offer tables after the model is informed. Depth arrives either through inform with a
 * DepthChangeEvent, as in the first test, or from the per-order book stored on each product once
 * the product and depth services are ready, as in the second. A rejection empties the bids and
 * marks the title label with Error; a focus move to a contract that is not ready to trade empties
 * the bids, and moving back shows the stored book again. Services readied by a test are cleaned up
 * after it, so the next test starts without them.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view;

import static com.norvidor.client.gui.ui.mainview.model.Workspace.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvidor.client.arch.common.DepthData;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.internal.DepthChangeEvent;
import com.norvidor.client.events.internal.MarketDataRqRejectEvent;
import com.norvidor.client.gui.ui.mainview.model.Workspace;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.model.ProductDepthModel;
import com.norvidor.client.services.productdepth.manager.DepthManager;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.DepthChangeUnit;
import com.norvidor.client.util.Formatter;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Order book view (headless): depth of the shown contract, as the product service publishes it,
 * fills the market book ladder; depth of another contract leaves it alone; a rejection empties it.
 * Focus moving to a contract not ready to trade empties it; moving back shows the first book again.
 */
class ProductDepthViewImplTest {

	@TempDir
	Path home;

	@AfterEach
	void dropServices() throws Exception {
		// Drops the services readied by a test so they do not carry into the next one.
		ServiceManager.getInstance().cleanUp();
	}

	@Test
	void depthOfTheShownContractFillsTheMarketBook() throws Exception {
		System.setProperty("java.awt.headless", "true");
		// Without grouping, 1050 shows as 1050 with no group separator, as the assertions expect.
		OasisRegistry.instance().setBoolean(Formatter.USE_GROUPING, false);
		Workspace.emptyViewsMenu();
		ProductDepthViewImpl[] view = new ProductDepthViewImpl[1];
		SwingUtilities.invokeAndWait(() -> view[0] = new ProductDepthViewImpl());
		ProductDepthModel model = view[0].getModel();
		// Sets the shown contract directly on the model, with no product service ready.
		model.setCurrentSelectedProduct("DLR/MAR27");

		model.inform(depth("DLR/MAR27", "1050", "1052"));
		// Depth for another contract; the assertions show it leaves the tables as DLR/MAR27 filled
		// them.
		model.inform(depth("WTI/JUN27", "70", "71"));
		Workspace.settle();

		List<JTable> tables = find(view[0], JTable.class);
		// The bid table comes first and the offer table second in component order.
		JTable topBids = tables.get(0);
		JTable topOffers = tables.get(1);
		// depth(..., "1050", "1052") gives bid levels 1050 (size 5) and 1049 (size 2) and one
		// offer at 1052 (size 3), which are the values checked here.
		assertEquals(2, topBids.getRowCount());
		assertEquals("1050", cell(topBids, 0, ColumnId.Price));
		assertEquals("1049", cell(topBids, 1, ColumnId.Price));
		assertEquals("1052", cell(topOffers, 0, ColumnId.Price));
		assertEquals("3", cell(topOffers, 0, ColumnId.Volume));

		// a rejected depth subscription, as the depth subscription helper publishes it, empties the book
		model.inform(new MarketDataRqRejectEvent("Unknown symbol: DLR/MAR27", "0", "DLR/MAR27", true));
		Workspace.settle();
		assertEquals(0, topBids.getRowCount());
		// The first label in the view is expected to show the contract followed by (Error).
		assertEquals("DLR/MAR27 (Error)", find(view[0], JLabel.class).get(0).getText());
	}

	@Test
	void focusBackFromAContractNotReadyShowsItsBookAgain() throws Exception {
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", home.toString());
		Workspace.emptyViewsMenu();
		ProductDepthViewImpl[] view = new ProductDepthViewImpl[1];
		SwingUtilities.invokeAndWait(() -> view[0] = new ProductDepthViewImpl());
		ProductDepthModel model = view[0].getModel();
		ProductManager products = new ProductManager();
		// Both contracts carry the same per-order book; only their status differs.
		products.addProduct(product("DLR/MAR27", Status.READY_TO_TRADE));
		products.addProduct(product("WTI/JUN27", Status.UNAVAILABLE));
		ServiceManager.getInstance().serviceReady(products);
		ServiceManager.getInstance().serviceReady(new DepthManager());
		Workspace.settle();

		// the perspective's focus moves from contract to contract
		JTable topBids = find(view[0], JTable.class).get(0);
		model.update("DLR/MAR27");
		model.update("WTI/JUN27");
		Workspace.settle();
		// The focus moved to WTI/JUN27, which is UNAVAILABLE, so the bid table is expected to be
		// empty.
		assertEquals(0, topBids.getRowCount());
		model.update("DLR/MAR27");
		Workspace.settle();
		// Back on DLR/MAR27, the two bid levels of its stored book are expected again.
		assertEquals(2, topBids.getRowCount());
	}

	/** A contract of the status with the per-order book of depth(pid, "1050", "1052"). */
	private static Product product(String pid, Status status) {
		Product p = new Product(Segment.newSegment("FUT", "DEMO"));
		p.setId(pid);
		p.setStatus(status);
		// The per-order bid and offer lists come from the DepthChangeUnit that depth builds.
		DepthChangeUnit book = depth(pid, "1050", "1052").getDepthChangeUnit();
		p.setNonaggregatedBids(book.getBestBIDidx());
		p.setNonaggregatedOffers(book.getBestOFFERidx());
		return p;
	}

	/** A non-aggregated depth update (NAD request id) with two bid levels and one offer. */
	private static DepthChangeEvent depth(String pid, String bid, String offer) {
		BigDecimal b = new BigDecimal(bid);
		// The second bid level is one below the first, for example 1050 gives 1049.
		List<DepthData> bids = Arrays.asList(new DepthData(new Size(BigDecimal.valueOf(5)), new Price(b)),
				new DepthData(new Size(BigDecimal.valueOf(2)), new Price(b.subtract(BigDecimal.ONE))));
		List<DepthData> offers = Arrays.asList(new DepthData(new Size(BigDecimal.valueOf(3)), new Price(new BigDecimal(offer))));
		return new DepthChangeEvent(new DepthChangeUnit(pid, bids, offers), "NAD1");
	}

	/**
	 * getColumnIndex finds the column by its identifier whatever its position, and throws
	 * IllegalArgumentException if no column has that identifier.
	 */
	private static String cell(JTable table, int row, ColumnId column) {
		int index = table.getColumnModel().getColumnIndex(column);
		return String.valueOf(table.getValueAt(row, index));
	}
}
