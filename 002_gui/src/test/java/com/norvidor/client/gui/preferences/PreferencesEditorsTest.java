/*
 * Drives each preferences editor as a user would: it builds the editor's panel, changes widgets
 * found by type or localized text, and saves. It then clears the OasisPreferences cache so values
 * are read back from the file, as at a new login. Before each test, user.home points at a fresh
 * temp dir, the connecting user is trader1, and the user's permissions allow a market depth of 5.
 * Several editors also push saved values into running services (depth manager, product manager,
 * order store, root logger), which the tests check right after saving. Widgets are picked by their
 * index in the order find returns them, so a layout change in a panel shifts these picks.
 */
package com.norvidor.client.gui.preferences;

import static com.norvidor.client.gui.ui.mainview.model.Workspace.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jgoodies.looks.plastic.theme.DarkStar;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.ui.login.LookAndFeelManager;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.preferences.LoggingConfigurationProvider;
import com.norvidor.client.preferences.LoggingCustomizer;
import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.services.productdepth.manager.DepthManager;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.ProductsForUpdateAdmin;
import com.norvidor.client.util.OasisFileUtils;
import com.norvidor.client.util.UserAvailableFunctions;
import com.norvidor.client.webservices.dto.UserPermissionImpl;

import java.awt.Color;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Preferences ▸ Edit user preferences: each editor saves what its panel shows into the user's
 * preferences file, and a new login (a fresh OasisPreferences cache) reads it back.
 */
class PreferencesEditorsTest {

	@TempDir
	Path home;

	@BeforeEach
	void loggedIn() {
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", home.toString());
		OasisPreferences.clearInstances();
		SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).setConnectingUsername("trader1");
		UserPermissionImpl permission = new UserPermissionImpl();
		// A maximum depth of 5 is what the depth editor later shows as its default market depth
		// when defaults are restored.
		permission.setMaxMarketDataDepth(5);
		SingletonRegistry.getSingleton(UserAvailableFunctions.class).setPermissions(permission);
	}

	/** A new login: the cached preferences are dropped and the file is read again. */
	private static void newLogin() {
		OasisPreferences.clearInstances();
	}

	/**
	 * Looks up a button by its localized label; get() fails the test when no button carries that
	 * text.
	 */
	private static AbstractButton button(Container root, I18N label) {
		String text = Lang.instance().getLocalString(label);
		return find(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	@Test
	void themeAndLanguageAreSavedAndBackAfterLogin() throws Exception {
		GeneralLookPreferencesEditor look = new GeneralLookPreferencesEditor();
		List<Object> notified = new ArrayList<>();
		look.addObserver((o, arg) -> notified.add(arg));
		JComponent ui = look.getUI();
		// Picks the theme by its shown name and ticks the first check box of the panel, which the
		// read-back below finds as the wheel-price flag.
		find(ui, JComboBox.class).get(0).setSelectedItem("Dark Star");
		find(ui, JCheckBox.class).get(0).setSelected(true);
		assertTrue(look.savePreferences());
		// MainWindow.update receives the editor and applies the theme it stores.
		assertSame(look, notified.get(0));

		LangPreferencesEditor lang = new LangPreferencesEditor();
		JComboBox<?> languages = find(lang.getUI(), JComboBox.class).get(0);
		// Index 1 of the language list is read back as en after login, while the default restored
		// in another test is es.
		languages.setSelectedIndex(1);
		assertTrue(lang.savePreferences());

		newLogin();
		GeneralLookPreferencesEditor again = new GeneralLookPreferencesEditor();
		assertTrue(LookAndFeelManager.instance().getThemeFromStoredPref(again) instanceof DarkStar);
		assertTrue(again.getWheelPrice());
		assertEquals("en", Lang.instance().loadLanguageOption());
	}

	@Test
	void orderEntryFlagsAndOrderStoreSizeAreSavedAndApplied() throws Exception {
		OrderEntryPreferencesEditor entry = new OrderEntryPreferencesEditor();
		List<JCheckBox> boxes = find(entry.getUI(), JCheckBox.class);
		// Flips every box that is shown, whatever it started as, so each key changes from what the
		// panel first showed.
		boxes.forEach(b -> b.setSelected(!b.isSelected()));
		assertTrue(entry.savePreferences());

		// The order manager hands itself to the orders provider, which reloads its store limit on save.
		new OrderManager();
		OrdersPreferencesEditor orders = new OrdersPreferencesEditor();
		// The first text field holds the order store size, and 250 is read back as an int after
		// login.
		find(orders.getUI(), JTextField.class).get(0).setText("250");
		assertTrue(orders.savePreferences());

		newLogin();
		OrderEntryPreferencesEditor again = new OrderEntryPreferencesEditor();
		// Every shown box was flipped, so each key is read back under the name it was saved with
		// (block trade and RFQ rows show only with those permissions).
		assertFalse(again.getBookOrderValue());
		assertFalse(again.getCancelPreviousOrdersValue());
		assertFalse(again.getCancelConfirmationValue());
		assertTrue(again.getHideBuyValue() && again.getHideSellValue() && again.getHideCancelBidValue()
				&& again.getHideCancelOfferValue() && again.getHideCancelByAccValue()
				&& again.getHideEQVPriceValue() && again.getHideEQVStopPriceValue());
		assertEquals(250, new OrdersPreferencesEditor().getMaxOutOrdersQuantity());
	}

	@Test
	void depthAutoUpdateAndSoundsAreSavedAndApplied() throws Exception {
		// The depth manager is started before the save so the new depths can be checked on it at
		// once; it is stopped as soon as that check is done.
		DepthManager depthManager = new DepthManager();
		depthManager.start();
		ProductDepthPreferencesEditor depth = new ProductDepthPreferencesEditor();
		JComponent ui = depth.getUI();
		List<JTextField> fields = find(ui, JTextField.class);
		// The first field is the market depth and the second the instrument depth, as the
		// manager's two getters below confirm.
		fields.get(0).setText("3");
		fields.get(1).setText("2");
		assertTrue(depth.savePreferences());
		assertEquals(3, depthManager.getMarketDepthSelected());
		assertEquals(2, depthManager.getInstrumentDepthSelected());
		depthManager.stop();

		// The market-watch column settings the program downloaded at login.
		Path userConfig = Files.createDirectories(Paths.get(OasisFileUtils.getUserConfigDir()));
		// Minimal view-config files for the ProductManager to read once it is marked ready.
		Files.write(userConfig.resolve("user_pref_view_config.xml"), "<config><DefaultViewConfig/></config>".getBytes("UTF-8"));
		Files.write(userConfig.resolve("default_view_config.xml"), "<config/>".getBytes("UTF-8"));
		ProductManager productManager = new ProductManager();
		ServiceManager.getInstance().serviceReady(productManager);
		ProductsPreferencesEditor products = new ProductsPreferencesEditor();
		ProductPreferencesPanel panel = (ProductPreferencesPanel) products.getUI();
		// Unticking the first box of the product-list panel turns automatic product updates off,
		// both in the running manager and in the file.
		find(panel.getProdListPanel(), JCheckBox.class).get(0).setSelected(false);
		// Ticking every sound box enables sound alerts, checked through ProductAlertFileManager
		// and through the general and trade sound getters.
		find(panel.getSoundsPanel(), JCheckBox.class).forEach(b -> b.setSelected(true));
		assertTrue(products.savePreferences());
		assertFalse(productManager.isAutomaticProductsUpdateSelected());
		assertTrue(ProductAlertFileManager.isSoundEnabled());

		newLogin();
		assertEquals(3, new ProductDepthPreferencesEditor().getMarketDepth());
		ProductsPreferencesEditor again = new ProductsPreferencesEditor();
		assertFalse(again.isEnabledAutomaticProductUpdate());
		assertTrue(again.getEnabledGralSoundsAlertsValue() && again.getEnabledTradeSoundAlertValue());
	}

	@Test
	void restoringDefaultsShowsTheDefaultLanguageAndDepth() throws Exception {
		LangPreferencesEditor lang = new LangPreferencesEditor();
		LangPreferencesPanel langPanel = (LangPreferencesPanel) lang.getUI();
		find(langPanel, JComboBox.class).get(0).setSelectedIndex(1);
		langPanel.matchGuiToDefaultPreferences();
		// es is the default language, and restoring shows it even though index 1 was picked.
		assertEquals("es", langPanel.getAppLanguageValue());

		ProductDepthPreferencesEditor depth = new ProductDepthPreferencesEditor();
		ProductDepthPreferencesPanel depthPanel = (ProductDepthPreferencesPanel) depth.getUI();
		find(depthPanel, JTextField.class).get(0).setText("3");
		find(depthPanel, JTextField.class).get(1).setText("2");
		// The second check box is grouping by price; it is unticked here so the restore can be
		// seen to set it back to true.
		find(depthPanel, JCheckBox.class).get(1).setSelected(false);
		assertTrue(depth.savePreferences());
		// The restore changes only the panel, after the save, so it shows market depth 5 from the
		// permissions set in loggedIn, not the saved 3.
		depthPanel.matchGuiToDefaultPreferences();
		// the user's maximum depth and grouping by price
		assertEquals("5", depthPanel.getSelectedMarketDepth());
		assertEquals("true", depthPanel.getAggregatedBookSelectedValue());
	}

	@Test
	void aContractsSoundIsSwitchedOffInTheReopenedEditor() throws Exception {
		Path userConfig = Files.createDirectories(Paths.get(OasisFileUtils.getUserConfigDir()));
		Files.write(userConfig.resolve("user_pref_view_config.xml"), "<config><DefaultViewConfig/></config>".getBytes("UTF-8"));
		Files.write(userConfig.resolve("default_view_config.xml"), "<config/>".getBytes("UTF-8"));
		ServiceManager.getInstance().serviceReady(new ProductManager());
		// the contracts the market watch shows
		List<String> inScreen = Arrays.asList("DLR/MAR27", "WTI/JUN27");
		// Each contract added to the products in screen becomes one row of the sounds table; they
		// are removed at the end so later tests do not see them.
		inScreen.forEach(SingletonRegistry.getSingleton(ProductsForUpdateAdmin.class)::addOneToProductsInScreen);
		ProductsPreferencesEditor products = new ProductsPreferencesEditor();
		ProductPreferencesPanel panel = (ProductPreferencesPanel) products.getUI();
		find(panel.getSoundsPanel(), JCheckBox.class).get(0).setSelected(true);
		JTable sounds = find(panel.getSoundsPanel(), JTable.class).get(0);
		// Column 1 holds each row's sound flag, and row 0 is DLR/MAR27, as the mustSound checks
		// below confirm.
		sounds.setValueAt(true, 0, 1);
		sounds.setValueAt(true, 1, 1);
		assertTrue(products.savePreferences());

		// the editor is kept: opening it again shows each contract once, with its saved value
		products.getUI();
		assertEquals(2, sounds.getRowCount());
		assertEquals(true, sounds.getValueAt(0, 1));
		sounds.setValueAt(false, 0, 1);
		assertTrue(products.savePreferences());
		// Only the contract switched off stops sounding; the other keeps its saved true.
		assertFalse(ProductAlertFileManager.mustSound("DLR/MAR27"));
		assertTrue(ProductAlertFileManager.mustSound("WTI/JUN27"));
		SingletonRegistry.getSingleton(ProductsForUpdateAdmin.class).cleanProductsInScreen(inScreen);
	}

	@Test
	void aColumnSavedByAnOlderVersionIsSkipped() throws Exception {
		// a column this version no longer has, next to one it still shows
		Path userConfig = Files.createDirectories(Paths.get(OasisFileUtils.getUserConfigDir()));
		// OLDCOLUMN is not a column of this version; colours are written as red, green and blue
		// parts separated by commas.
		Files.write(userConfig.resolve("user_pref_view_config.xml"), ("<config><DefaultViewConfig><View name=\"ProductsView\">"
				+ "<ColumnsPropertiesUserPreferences>"
				+ "<column name=\"OLDCOLUMN\" preferredWidth=\"80\" maxWidth=\"400\" colorBg=\"0,0,255\" colorFg=\"0,0,0\" align=\"LEFT\"/>"
				+ "<column name=\"PRODUCT\" preferredWidth=\"120\" maxWidth=\"400\" colorBg=\"255,255,255\" colorFg=\"0,0,0\" align=\"LEFT\"/>"
				+ "</ColumnsPropertiesUserPreferences></View></DefaultViewConfig></config>").getBytes("UTF-8"));
		Files.write(userConfig.resolve("default_view_config.xml"), "<config/>".getBytes("UTF-8"));
		ServiceManager.getInstance().serviceReady(new ProductManager());
		ProductsPreferencesEditor products = new ProductsPreferencesEditor();
		// The PRODUCT background 255,255,255 equals Color.WHITE, so the known column is read even
		// with the unknown one before it.
		assertEquals(Color.WHITE, products.getStoredBgColorForColumn(TableProductProp.PRODUCT));
		products.getUI();
		// The save must still succeed with the skipped column in the file.
		assertTrue(products.savePreferences());
	}

	@Test
	void alertFiltersAndNewsSoundAreSavedAndBackAfterLogin() throws Exception {
		AlertPreferencesEditor alerts = new AlertPreferencesEditor();
		JComponent ui = alerts.getUI();
		// doClick fires the buttons' action listeners as a user's click would, unlike the
		// setSelected used for the my-trades box.
		button(ui, I18N.GlobalPrefsEditor_alerts_allAccounts).doClick();
		button(ui, I18N.GlobalPrefsEditor_alerts_allSegments).doClick();
		button(ui, I18N.GlobalPrefsEditor_alerts_tradesGeneratedByMe).setSelected(true);
		assertTrue(alerts.savePreferences());

		NewsPreferencesEditor news = new NewsPreferencesEditor();
		find(news.getUI(), JCheckBox.class).get(0).setSelected(true);
		assertTrue(news.savePreferences());

		newLogin();
		assertTrue(new AlertPreferencesEditor().getMyTrades());
		assertTrue(new NewsPreferencesEditor().getEnableSound());
	}

	@Test
	void alertsForChosenAccountsNeedAtLeastOneAccount() {
		AlertPreferencesEditor alerts = new AlertPreferencesEditor();
		JComponent ui = alerts.getUI();
		// Choosing trades for chosen accounts without picking any account makes the save throw a
		// ConfigurationException that carries MISSING_ACCOUNTS.
		button(ui, I18N.GlobalPrefsEditor_alerts_tradesWithAccounts).doClick();
		button(ui, I18N.GlobalPrefsEditor_alerts_allSegments).doClick();
		ConfigurationException e = assertThrows(ConfigurationException.class, alerts::savePreferences);
		// GlobalPreferencesEditor shows the edition text to the user.
		assertEquals(alerts.MISSING_ACCOUNTS, e.getEdition());
	}

	@Test
	void logLevelIsSavedAndAppliedToTheRootLogger() throws Exception {
		// The customizer singleton is requested up front so it exists before the save, and the
		// root-logger check relies on that.
		SingletonRegistry.getSingleton(LoggingCustomizer.class);
		LogsPreferencesEditor logs = new LogsPreferencesEditor();
		JComponent ui = logs.getUI();
		// The level combo is told apart from the panel's other combos by having exactly seven
		// items.
		find(ui, JComboBox.class).stream().filter(c -> c.getItemCount() == 7).findFirst().get().setSelectedItem("WARN");
		assertTrue(logs.savePreferences());
		assertEquals(Level.WARN, Logger.getRootLogger().getLevel());

		newLogin();
		// After a new login, the logging provider reads WARN back from the file.
		assertEquals(Level.WARN, SingletonRegistry.getSingleton(LoggingConfigurationProvider.class).getAppLogLevelValue());
	}
}
