/*
 * Drives PrivateBlotterModel through inform and checks the rows it keeps after the event thread
 * has run the queued updates. One test sets purge limits of 2 and 1, sends a two-leg and then a
 * one-leg trade cancel request, and expects two rows left and the purged T1 row in a
 * pb-yyyyMMdd.csv file in the user data directory. The others check that a cancel of an
 * Excel-sourced order adds no row while a cancel sent with it does, and that a mass cancel with an
 * account id names that account in its description.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.AvailableTrade;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.CancelTradeOrder;
import com.norvidor.client.arch.common.order.LimitOrder;
import com.norvidor.client.arch.common.order.OrderSource;
import com.norvidor.client.arch.common.order.tifs.DAY_Tif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.events.external.MassiveOutOrderEvent;
import com.norvidor.client.events.external.OutOrderEvent;
import com.norvidor.client.events.external.TradeCancelRequestEvent;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.util.Formatter;
import com.norvidor.client.util.OasisFileUtils;
import com.norvidor.client.util.Pair;
import com.norvidor.client.util.Side;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Private blotter: a trade cancel request adds a row per leg; past the high limit the oldest rows go to pb-yyyyMMdd.csv; sent cancels add rows. */
class PrivateBlotterModelTest {

	/**
	 * Fresh per test; becomes user.home so the daily file lands here.
	 */
	@TempDir
	Path home;

	@Test
	void cancelRequestRowsArePurgedToTheDailyFile() throws Exception {
		System.setProperty("user.home", home.toString());
		SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).setConnectingUsername("trader1");
		// The CSV is written with grouping of formatted numbers turned on.
		OasisRegistry.instance().setBoolean(Formatter.USE_GROUPING, true);
		// The data directory must exist for the purge file to be written.
		new File(OasisFileUtils.getUserDataDir()).mkdirs();
		PrivateBlotterModel model = new PrivateBlotterModel();
		model.setPurgeLimitHigh(2);
		model.setPurgeLimitLow(1);

		// T1 adds one row for each of its two legs, which exactly meets the high limit of 2.
		model.inform(request("T1", "A1", "A2"));
		// An empty task on the event thread returns only after the model's queued updates have
		// run.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(2, model.getPblotterItems().size());
		assertEquals("T1", model.getPblotterItems().get(0).getBusinessId());

		// A one-leg request takes the count past the high limit; the assertions expect two rows
		// kept and T1's row written out.
		model.inform(request("T2", "A1", null));
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(2, model.getPblotterItems().size());

		// Matches pb- followed by eight digits and .csv, the daily file's name.
		File[] files = new File(OasisFileUtils.getUserDataDir()).listFiles((d, n) -> n.matches("pb-\\d{8}\\.csv"));
		// The file is written off the test thread, so this polls up to 50 times 100 ms for it to
		// exist with two lines.
		for (int i = 0; i < 50 && (files.length == 0 || Files.readAllLines(files[0].toPath()).size() < 2); i++) {
			Thread.sleep(100);
			files = new File(OasisFileUtils.getUserDataDir()).listFiles((d, n) -> n.matches("pb-\\d{8}\\.csv"));
		}
		List<String> lines = Files.readAllLines(files[0].toPath());
		assertEquals(2, lines.size());
		// Both lines must split into the same number of comma-separated fields.
		assertEquals(lines.get(0).split(",").length, lines.get(1).split(",").length);
		// T1 must appear as a whole field, with a comma on both sides.
		assertTrue(lines.get(1).contains(",T1,"));
	}

	@Test
	void cancelsSentAfterAnExcelCancelStillGetRows() throws Exception {
		PrivateBlotterModel model = new PrivateBlotterModel();
		LimitOrder excelOrder = order("DOJun");
		// Only this first cancel is Excel-sourced; the assertions expect a row for the DOJul
		// cancel alone.
		excelOrder.setSource(OrderSource.AUTOMATIC_BY_EXCEL);

		model.inform(new OutOrderEvent(Arrays.asList(new CancelTradeOrder(excelOrder), new CancelTradeOrder(order("DOJul"))),
				"DEMO", "trader1"));
		SwingUtilities.invokeAndWait(() -> { });

		assertEquals(1, model.getPblotterItems().size());
		assertEquals("DOJul", model.getPblotterItems().get(0).getSymbol());
	}

	@Test
	void massCancelOfOneAccountNamesTheAccount() throws Exception {
		PrivateBlotterModel model = new PrivateBlotterModel();
		MassiveOutOrderEvent massCancel = new MassiveOutOrderEvent("DEMO", "trader1");
		// The expected description is the localised selected-filters text followed by A1.
		massCancel.setAccountId("A1");

		model.inform(massCancel);
		SwingUtilities.invokeAndWait(() -> { });

		assertEquals(Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_selectedFilters) + "A1",
				model.getPblotterItems().get(0).getDescription());
	}

	/**
	 * The sell leg is added only when sellAccount is not null, so a null gives a one-leg request.
	 */
	private static TradeCancelRequestEvent request(String tradeId, String buyAccount, String sellAccount) {
		Pair<AvailableTrade> legs = new Pair<>(trade(tradeId, buyAccount, Side.BUY));
		if (sellAccount != null) {
			legs.add(trade(tradeId, sellAccount, Side.SELL));
		}
		return new TradeCancelRequestEvent(legs, false);
	}

	private static AvailableTrade trade(String tradeId, String account, Side side) {
		// Every trade is on DOJun at 100.5 for 10 with order O1; only the trade id, account and
		// side vary.
		return new AvailableTrade("10:00:00", "", tradeId, "Buy", "DOJun", account, "100.5", "10", "0", side, "O1", "reason|");
	}

	private static LimitOrder order(String product) {
		// A DAY buy limit order for 10 at 100.5 on account A1, with the client id C- plus the
		// product.
		return new LimitOrder(new DAY_Tif(), BuyAction.getInstance(), "C-" + product, new Size(BigDecimal.TEN), "DEMO",
				new Price(new BigDecimal("100.5")), new SimpleAccount("A1", "Account one"), product, true, false, false, null, false);
	}
}
