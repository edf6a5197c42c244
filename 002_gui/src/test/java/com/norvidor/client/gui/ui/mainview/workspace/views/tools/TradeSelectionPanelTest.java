package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import static com.norvidor.client.gui.ui.mainview.model.Workspace.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.norvidor.client.arch.common.price.Price;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The trade filter of the trade cancel dialog (headless): the trades' data reloads its lists whatever
 * the price field holds, and a price in the field stays in the filter applied during the reload.
 */
class TradeSelectionPanelTest {

	@Test
	void tradeDataReloadsTheListsWhateverThePriceFieldHolds() throws Exception {
		System.setProperty("java.awt.headless", "true");
		List<FilterSelection> pushed = new CopyOnWriteArrayList<FilterSelection>();
		SwingUtilities.invokeAndWait(() -> {
			TradeSelectionPanel panel = new TradeSelectionPanel(false);
			panel.setSelectionListener(pushed::add);
			JTextField price = find(panel, JTextField.class).stream()
					.filter(f -> SwingUtilities.getAncestorOfClass(JComboBox.class, f) == null).findFirst().get();
			JComboBox<?> accounts = find(panel, JComboBox.class).get(0);

			price.setText("abc");
			panel.loadData(data("1001", "1002"));
			assertEquals(2, accounts.getItemCount());

			// the account chosen is put back after the reload, which filters the table again
			price.setText("12.50");
			accounts.setSelectedItem("1002");
			pushed.clear();
			panel.loadData(data("1001", "1002", "1003"));
			assertEquals(3, accounts.getItemCount());
			assertFalse(pushed.isEmpty());
			pushed.forEach(fs -> assertEquals(new Price(new BigDecimal("12.50")), fs.price));
		});
	}

	private static TradeSelectionPanel.FilterData data(String... accounts) {
		TradeSelectionPanel.FilterData data = new TradeSelectionPanel.FilterData();
		data.accounts = new HashSet<>(Arrays.asList(accounts));
		return data;
	}
}
