package com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view;

import static com.norvidor.client.gui.ui.mainview.model.Workspace.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvidor.client.arch.common.DepthData;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.events.internal.DepthChangeEvent;
import com.norvidor.client.events.internal.MarketDataRqRejectEvent;
import com.norvidor.client.gui.ui.mainview.model.Workspace;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.model.ProductDepthModel;
import com.norvidor.client.util.DepthChangeUnit;
import com.norvidor.client.util.Formatter;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Order book view (headless): depth of the shown contract, as the product service publishes it,
 * fills the market book ladder; depth of another contract leaves it alone; a rejection empties it.
 */
class ProductDepthViewImplTest {

	@Test
	void depthOfTheShownContractFillsTheMarketBook() throws Exception {
		System.setProperty("java.awt.headless", "true");
		OasisRegistry.instance().setBoolean(Formatter.USE_GROUPING, false);
		Workspace.emptyViewsMenu();
		ProductDepthViewImpl[] view = new ProductDepthViewImpl[1];
		SwingUtilities.invokeAndWait(() -> view[0] = new ProductDepthViewImpl());
		ProductDepthModel model = view[0].getModel();
		model.setCurrentSelectedProduct("DLR/MAR27");

		model.inform(depth("DLR/MAR27", "1050", "1052"));
		model.inform(depth("WTI/JUN27", "70", "71"));
		Workspace.settle();

		List<JTable> tables = find(view[0], JTable.class);
		JTable topBids = tables.get(0);
		JTable topOffers = tables.get(1);
		assertEquals(2, topBids.getRowCount());
		assertEquals("1050", cell(topBids, 0, ColumnId.Price));
		assertEquals("1049", cell(topBids, 1, ColumnId.Price));
		assertEquals("1052", cell(topOffers, 0, ColumnId.Price));
		assertEquals("3", cell(topOffers, 0, ColumnId.Volume));

		// a rejected depth subscription, as the depth subscription helper publishes it, empties the book
		model.inform(new MarketDataRqRejectEvent("Unknown symbol: DLR/MAR27", "0", "DLR/MAR27", true));
		Workspace.settle();
		assertEquals(0, topBids.getRowCount());
		assertEquals("DLR/MAR27 (Error)", find(view[0], JLabel.class).get(0).getText());
	}

	/** A non-aggregated depth update (NAD request id) with two bid levels and one offer. */
	private static DepthChangeEvent depth(String pid, String bid, String offer) {
		BigDecimal b = new BigDecimal(bid);
		List<DepthData> bids = Arrays.asList(new DepthData(new Size(BigDecimal.valueOf(5)), new Price(b)),
				new DepthData(new Size(BigDecimal.valueOf(2)), new Price(b.subtract(BigDecimal.ONE))));
		List<DepthData> offers = Arrays.asList(new DepthData(new Size(BigDecimal.valueOf(3)), new Price(new BigDecimal(offer))));
		return new DepthChangeEvent(new DepthChangeUnit(pid, bids, offers), "NAD1");
	}

	private static String cell(JTable table, int row, ColumnId column) {
		int index = table.getColumnModel().getColumnIndex(column);
		return String.valueOf(table.getValueAt(row, index));
	}
}
