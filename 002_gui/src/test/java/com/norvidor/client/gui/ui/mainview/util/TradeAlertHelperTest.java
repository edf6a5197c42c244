/*
 * Builds a day buy limit order and a fill of it on the same product, account, size and price, asks
 * TradeAlertHelper for the alert text and checks its layout, then plays the alert sound.
 */
package com.norvidor.client.gui.ui.mainview.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.Fill;
import com.norvidor.client.arch.common.order.LimitOrder;
import com.norvidor.client.arch.common.order.tifs.DAY_Tif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.util.Formatter;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** The text of the trade (fill) alert, and its sound, which a machine without audio only logs. */
class TradeAlertHelperTest {

	@Test
	void fillAlertNamesProductSideAccountAndPlaysWithoutThrowing() {
		// With grouping on, the regex accepts a dot or a comma as decimal mark and any trailing
		// digits, whatever the locale.
		OasisRegistry.instance().setBoolean(Formatter.USE_GROUPING, true);
		Size size = new Size(new BigDecimal("10"));
		Price price = new Price(new BigDecimal("99.5"));
		LimitOrder order = new LimitOrder(new DAY_Tif(), BuyAction.getInstance(), "C1", size, "DEMO", price, new SimpleAccount("ACC1", "Account one"),
				"DLR/MAR24", true, false, false, null, false);
		Fill fill = new Fill(1, new Date(), size, price, "C1", "DEMO", "ACC1", size);
		fill.setTradeOrder(order);
		fill.setProduct("DLR/MAR24");

		TradeAlertHelper helper = new TradeAlertHelper();
		String text = helper.generateTradeString(fill);

		// Two spaces, an HH:mm:ss time, the product, one word with no spaces, the account in
		// parentheses, size x price, then three spaces.
		assertTrue(text.matches("  \\d\\d:\\d\\d:\\d\\d  DLR/MAR24 \\S+ \\(ACC1\\) 10[.,]?\\d* x 99[.,]5\\d*   "), text);
		// Passes as long as no exception is thrown.
		helper.playAlert();
	}
}
