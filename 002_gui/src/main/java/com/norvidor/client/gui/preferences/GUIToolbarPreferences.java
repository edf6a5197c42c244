/*
 * Keeps seven toolbar and confirmation flags in the Toolbar preferences node as "true" or "false"
 * strings. One shared instance caches each value: a getter reads the stored value, or its default,
 * only on the first call and afterwards returns the cached string. savePreferences reads the
 * current menu item states from the MainWindow given to setPreferencesPanelInterface, refreshes
 * the caches, stores and saves them, then notifies observers. getUI returns null, because the
 * flags are edited through the main window's menu items, not through a panel.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.preferences.OasisPreferences;

import java.util.Observable;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GUIToolbarPreferences extends Observable implements PreferencesEditorInterface {
	private final Log log = LogFactory.getLog(GUIToolbarPreferences.class);
	private static final String fTITLE = "GUIToolbarPrefs";
	private static final String fBT_AND_GIVEUPS_NODE_NAME = "Toolbar";
	private MainWindow mainGuiPanel;
	/**
	 * Shared instance, created on the first getInstance call; the private constructor means every
	 * caller shares the same cache.
	 */
	private static GUIToolbarPreferences singleton = null;

	// toolbar
	private static final String f_ENABLE_GIVE_UP_CONFIRMATION_KEY                          = "EnableGiveUpsConfirmation";
	private static final String f_ENABLE_BT_CONFIRMATION_KEY                               = "EnableBTConfirmation";
	private static final String f_ENABLE_TRADE_CANCEL_CONFIRMATION_KEY                     = "EnableTradeCancelConfirmation";
	private static final String f_ENABLE_TRADE_ALERT_DIALOG_KEY                            = "EnableTradeAlertDialog";
	private static final String f_ENABLE_QUOTE_REQUESTS_KEY                                = "EnableQuoteRequests";
	private static final String f_ENABLE_QUOTES_KEY                                        = "EnableQuotes";
	private static final String f_SHOW_TOOLBAR_KEY                                         = "ShowToolbar";
	private static final String f_ENABLE_GIVE_UP_CONFIRMATION_DEFAULT                      = "true";
	private static final String f_ENABLE_BT_CONFIRMATION_DEFAULT                           = "true";
	private static final String f_ENABLE_TRADE_CANCEL_CONFIRMATION_DEFAULT                 = "true";
	private static final String f_ENABLE_TRADE_ALERT_DIALOG_DEFAULT                        = "false";
	private static final String f_ENABLE_QUOTE_REQUESTS_DEFAULT                            = "true";
	private static final String f_ENABLE_QUOTES_DEFAULT                                    = "true";
	private static final String f_SHOW_TOOLBAR_DEFAULT                                     = "true";

	/**
	 * Caches of the stored strings, where null means not yet read. Once set, by a getter or by
	 * savePreferences, a cache is never read again from the store, so later changes made to the
	 * store elsewhere are not seen here.
	 */
	private String enableGiveUp = null;
	private String enableBlockTrade = null;
	private String enableTradeCancel = null;
	private String enableTradeAlertDialog = null;
	private String enableQuoteRequests = null;
	private String enableQuotes = null;
	private String enableShowToolBar = null;
	@Override
	public String getTitle() {
		return fTITLE;
	}
	private GUIToolbarPreferences() {
	}

	public static GUIToolbarPreferences getInstance() {
		if (singleton == null) {
			singleton = new GUIToolbarPreferences();
		}
		return singleton;
	}

	@Override
	public JComponent getUI() throws ConfigurationException {
		// Null, since no panel exists for these settings.
		return null;
	}

	/**
	 * Must be called before savePreferences, which reads every value from this window; without it
	 * the save fails on the null window and returns false.
	 */
	public void setPreferencesPanelInterface(MainWindow panel) {
		mainGuiPanel = panel;
	}

	/**
	 * Example: with nothing stored, the first call caches and returns "true", and later calls
	 * return that cached string without querying OasisPreferences.
	 */
	public String getEnableGiveUpConfirmationValue() throws ConfigurationException {
		if (enableGiveUp == null) {
			enableGiveUp = OasisPreferences.instance().get(fBT_AND_GIVEUPS_NODE_NAME, f_ENABLE_GIVE_UP_CONFIRMATION_KEY, f_ENABLE_GIVE_UP_CONFIRMATION_DEFAULT);
		}
		return enableGiveUp; // true to enable pop-up
	}

	public String getEnableQuoteRequestsValue() throws ConfigurationException {
		if (enableQuoteRequests == null) {
			enableQuoteRequests = OasisPreferences.instance().get(fBT_AND_GIVEUPS_NODE_NAME, f_ENABLE_QUOTE_REQUESTS_KEY, f_ENABLE_QUOTE_REQUESTS_DEFAULT);
		}
		return enableQuoteRequests;
	}

	public String getEnableQuotesValue() throws ConfigurationException {
		if (enableQuotes == null) {
			enableQuotes = OasisPreferences.instance().get(fBT_AND_GIVEUPS_NODE_NAME, f_ENABLE_QUOTES_KEY, f_ENABLE_QUOTES_DEFAULT);
		}
		return enableQuotes;
	}

	public String getEnableBTConfirmationValue() throws ConfigurationException {
		if (enableBlockTrade == null) {
			enableBlockTrade = OasisPreferences.instance().get(fBT_AND_GIVEUPS_NODE_NAME, f_ENABLE_BT_CONFIRMATION_KEY, f_ENABLE_BT_CONFIRMATION_DEFAULT);// default to enable pop-up
		}
		return enableBlockTrade;
	}

	public String getEnableTradeCancelConfirmationValue() throws ConfigurationException {
		if (enableTradeCancel == null) {
			enableTradeCancel = OasisPreferences.instance().get(fBT_AND_GIVEUPS_NODE_NAME, f_ENABLE_TRADE_CANCEL_CONFIRMATION_KEY, f_ENABLE_TRADE_CANCEL_CONFIRMATION_DEFAULT);
		}
		return enableTradeCancel; // true to enable pop-up
	}
	/**
	 * The only flag in this class whose default is "false".
	 */
	public String getEnableTradeAlertDialogValue() throws ConfigurationException {
		if (enableTradeAlertDialog == null) {
			enableTradeAlertDialog = OasisPreferences.instance().get(fBT_AND_GIVEUPS_NODE_NAME, f_ENABLE_TRADE_ALERT_DIALOG_KEY, f_ENABLE_TRADE_ALERT_DIALOG_DEFAULT);
		}
		return enableTradeAlertDialog;// true to enable pop-up
	}

	public String getShowToolbarValue() throws ConfigurationException {
		if (enableShowToolBar == null) {
			enableShowToolBar = OasisPreferences.instance().get(fBT_AND_GIVEUPS_NODE_NAME, f_SHOW_TOOLBAR_KEY, f_SHOW_TOOLBAR_DEFAULT);
		}

		return enableShowToolBar; // true to show it
	}

	@Override
	public boolean savePreferences() throws ConfigurationException {
		try {
			OasisPreferences prefs = OasisPreferences.instance();
			// Each cache is updated before its put, so if a later step throws, the getters already
			// return the new values even though save never ran.
			this.enableGiveUp = Boolean.toString(mainGuiPanel.getConfirmGiveUpMenuItemValue());
			prefs.put(fBT_AND_GIVEUPS_NODE_NAME, f_ENABLE_GIVE_UP_CONFIRMATION_KEY, enableGiveUp);
			this.enableBlockTrade = Boolean.toString(mainGuiPanel.getConfirmBTMenuItemValue());
			prefs.put(fBT_AND_GIVEUPS_NODE_NAME, f_ENABLE_BT_CONFIRMATION_KEY, enableBlockTrade);
			this.enableTradeCancel = Boolean.toString(mainGuiPanel.getConfirmCancellationMenuItemValue());
			prefs.put(fBT_AND_GIVEUPS_NODE_NAME, f_ENABLE_TRADE_CANCEL_CONFIRMATION_KEY, enableTradeCancel);

			this.enableTradeAlertDialog = Boolean.toString(mainGuiPanel.getTradeAlertMenuItemValue());
			prefs.put(fBT_AND_GIVEUPS_NODE_NAME, f_ENABLE_TRADE_ALERT_DIALOG_KEY, enableTradeAlertDialog);

			this.enableQuoteRequests = Boolean.toString(mainGuiPanel.getQuoteRequestsMenuItemValue());
			prefs.put(fBT_AND_GIVEUPS_NODE_NAME, f_ENABLE_QUOTE_REQUESTS_KEY, enableQuoteRequests);
			this.enableQuotes = Boolean.toString(mainGuiPanel.getQuotesMenuItemValue());
			prefs.put(fBT_AND_GIVEUPS_NODE_NAME, f_ENABLE_QUOTES_KEY, enableQuotes);
			
			this.enableShowToolBar = Boolean.toString(mainGuiPanel.isSelectedShowToolbar());
			prefs.put(fBT_AND_GIVEUPS_NODE_NAME, f_SHOW_TOOLBAR_KEY, enableShowToolBar);
			
			// Nothing reaches the store until this save; setChanged must come before
			// notifyObservers or Observable sends nothing.
			prefs.save();
			setChanged();
			notifyObservers(this);
			return true;
		} catch (Exception e) {
			log.error(e, e);
			return false;
		}
	}

}
