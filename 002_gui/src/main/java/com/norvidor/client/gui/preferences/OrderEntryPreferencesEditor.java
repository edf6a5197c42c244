/*
 * Reads and writes twelve boolean order-entry flags in OasisPreferences, all under one node, each
 * with a string default. getUI lazily creates a single OrderEntryPreferencesPanel and refreshes it
 * from the stored values on every call. savePreferences copies the panel's values back, saves, and
 * then notifies Observable observers. Because the panel only exists after getUI has run, getUI
 * must be called before savePreferences.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.preferences.OasisPreferences;

import java.awt.Dimension;
import java.util.Observable;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class OrderEntryPreferencesEditor extends Observable implements PreferencesEditorInterface {

    /**
     * The view title and the preference node name are the same string; the node groups every key
     * below.
     */
    private static final String fTITLE = "OrderEntryView";
    private static final String fPROD_DEPTH_NODE_NAME = "OrderEntryView";

    private OrderEntryPreferencesPanel prefSettingsPanel;

    private static final String f_BOOK_ORDER_KEY = "bookOrder";
    private static final String f_CANCEL_PREVIOUS_ORDERS_KEY = "cancelPreviousOrders";
    private static final String f_CANCEL_CONFIRMATION_KEY = "cancelConfirmation";
    private static final String f_HIDE_CANCEL_BID_KEY = "hideCancelBid";
    private static final String f_HIDE_BUY_KEY = "hideBuy";
    private static final String f_HIDE_CANCEL_BY_ACC_KEY = "hideCancelByAcc";
    private static final String f_HIDE_SEND_RFQ_KEY = "hideSendRFQ";
    private static final String f_HIDE_CANCEL_OFFER_KEY = "hideCancelOffer";
    private static final String f_HIDE_SELL_KEY = "hideSell";
    private static final String f_HIDE_BLOCK_TRADE_KEY = "hideBlockTrade";
    private static final String f_HIDE_EQV_PRICE_KEY = "hideEQVPrice";
    private static final String f_HIDE_EQV_STOP_PRICE_KEY = "hideEQVStopPrice";



    /**
     * Defaults are kept as strings because they are passed straight to the preferences lookup.
     * Only this one is public; the others are package-private.
     */
    public static final String f_BOOK_ORDER_DEFAULT = "true";
    static final String f_CANCEL_PREVIOUS_ORDERS_DEFAULT = "true";
    static final String f_CANCEL_CONFIRMATION_DEFAULT = "true";
    static final String f_HIDE_CANCEL_BID_DEFAULT = "false";
    static final String f_HIDE_BUY_DEFAULT = "false";
    static final String f_HIDE_CANCEL_BY_ACC_DEFAULT = "false";
    static final String f_HIDE_SEND_RFQ_DEFAULT = "false";
    static final String f_HIDE_CANCEL_OFFER_DEFAULT = "false";
    static final String f_HIDE_SELL_DEFAULT = "false";
    static final String f_HIDE_BLOCK_TRADE_DEFAULT = "false";
    static final String f_HIDE_EQV_PRICE_DEFAULT = "false";
    static final String f_HIDE_EQV_STOP_PRICE_DEFAULT = "false";

    public String getTitle() {
        return fTITLE;
    }

    /**
     * Each getter reads its key from the shared node, passing the matching default string as the
     * third argument, and parses the result with Boolean.valueOf. That parse is true only for
     * "true" in any letter case. For example, "TRUE" gives true, while "yes" or "1" gives false.
     */
    public Boolean getBookOrderValue() throws ConfigurationException {
        return Boolean.valueOf(OasisPreferences.instance().get(fPROD_DEPTH_NODE_NAME, f_BOOK_ORDER_KEY, f_BOOK_ORDER_DEFAULT));
    }

    public Boolean getCancelPreviousOrdersValue() throws ConfigurationException {
        return Boolean.valueOf(OasisPreferences.instance().get(fPROD_DEPTH_NODE_NAME, f_CANCEL_PREVIOUS_ORDERS_KEY, f_CANCEL_PREVIOUS_ORDERS_DEFAULT));
    }

    public Boolean getCancelConfirmationValue() throws ConfigurationException {
        return Boolean.valueOf(OasisPreferences.instance().get(fPROD_DEPTH_NODE_NAME, f_CANCEL_CONFIRMATION_KEY, f_CANCEL_CONFIRMATION_DEFAULT));
    }

    public Boolean getHideCancelBidValue() throws ConfigurationException {
        return Boolean.valueOf(OasisPreferences.instance().get(fPROD_DEPTH_NODE_NAME, f_HIDE_CANCEL_BID_KEY, f_HIDE_CANCEL_BID_DEFAULT));
    }

    public Boolean getHideBuyValue() throws ConfigurationException {
        return Boolean.valueOf(OasisPreferences.instance().get(fPROD_DEPTH_NODE_NAME, f_HIDE_BUY_KEY, f_HIDE_BUY_DEFAULT));
    }

    public Boolean getHideCancelByAccValue() throws ConfigurationException {
        return Boolean.valueOf(OasisPreferences.instance().get(fPROD_DEPTH_NODE_NAME, f_HIDE_CANCEL_BY_ACC_KEY, f_HIDE_CANCEL_BY_ACC_DEFAULT));
    }

    public Boolean getHideSendRFQValue() throws ConfigurationException {
        return Boolean.valueOf(OasisPreferences.instance().get(fPROD_DEPTH_NODE_NAME, f_HIDE_SEND_RFQ_KEY, f_HIDE_SEND_RFQ_DEFAULT));
    }

    public Boolean getHideCancelOfferValue() throws ConfigurationException {
        return Boolean.valueOf(OasisPreferences.instance().get(fPROD_DEPTH_NODE_NAME, f_HIDE_CANCEL_OFFER_KEY, f_HIDE_CANCEL_OFFER_DEFAULT));
    }

    public Boolean getHideSellValue() throws ConfigurationException {
        return Boolean.valueOf(OasisPreferences.instance().get(fPROD_DEPTH_NODE_NAME, f_HIDE_SELL_KEY, f_HIDE_SELL_DEFAULT));
    }

    public Boolean getHideBlockTradeValue() throws ConfigurationException {
        return Boolean.valueOf(OasisPreferences.instance().get(fPROD_DEPTH_NODE_NAME, f_HIDE_BLOCK_TRADE_KEY, f_HIDE_BLOCK_TRADE_DEFAULT));
    }

    public Boolean getHideEQVPriceValue() throws ConfigurationException {
        return Boolean.valueOf(OasisPreferences.instance().get(fPROD_DEPTH_NODE_NAME, f_HIDE_EQV_PRICE_KEY, f_HIDE_EQV_PRICE_DEFAULT));
    }

    public Boolean getHideEQVStopPriceValue() throws ConfigurationException {
        return Boolean.valueOf(OasisPreferences.instance().get(fPROD_DEPTH_NODE_NAME, f_HIDE_EQV_STOP_PRICE_KEY, f_HIDE_EQV_STOP_PRICE_DEFAULT));
    }


    /**
     * The panel is built once and reused, with a fixed preferred size of 200 by 500. Each call
     * reloads it from the stored values, so any unsaved edits in the panel are discarded.
     */
    public JComponent getUI() {
        if (prefSettingsPanel == null) {
            prefSettingsPanel = new OrderEntryPreferencesPanel(this);
            prefSettingsPanel.setPreferredSize(new Dimension(200, 500));
        }

        prefSettingsPanel.matchGuiToStoredPreferences();
        return prefSettingsPanel;
    }

    /**
     * Writes each panel value under its key in the same order as the getters, then calls save.
     * setChanged must come before notifyObservers, because Observable skips notification while its
     * changed flag is clear. Observers receive this editor as the argument, and the method returns
     * true. A ConfigurationException propagates to the caller.
     */
    public boolean savePreferences() throws ConfigurationException {
        try {
            OasisPreferences prefs = OasisPreferences.instance();

            prefs.put(fPROD_DEPTH_NODE_NAME, f_BOOK_ORDER_KEY,
                    prefSettingsPanel.getBookOrder());
            prefs.put(fPROD_DEPTH_NODE_NAME, f_CANCEL_PREVIOUS_ORDERS_KEY,
                    prefSettingsPanel.getCancelPreviousOrders());
            prefs.put(fPROD_DEPTH_NODE_NAME, f_CANCEL_CONFIRMATION_KEY,
                    prefSettingsPanel.getCancelConfirmation());
            prefs.put(fPROD_DEPTH_NODE_NAME, f_HIDE_CANCEL_BID_KEY,
                    prefSettingsPanel.getHideCancelBid());
            prefs.put(fPROD_DEPTH_NODE_NAME, f_HIDE_BUY_KEY,
                    prefSettingsPanel.getHideBuy());
            prefs.put(fPROD_DEPTH_NODE_NAME, f_HIDE_CANCEL_BY_ACC_KEY,
                    prefSettingsPanel.getHideCancelByAcc());
            prefs.put(fPROD_DEPTH_NODE_NAME, f_HIDE_SEND_RFQ_KEY,
                    prefSettingsPanel.getHideSendRFQ());
            prefs.put(fPROD_DEPTH_NODE_NAME, f_HIDE_CANCEL_OFFER_KEY,
                    prefSettingsPanel.getHideCancelOffer());
            prefs.put(fPROD_DEPTH_NODE_NAME, f_HIDE_SELL_KEY,
                    prefSettingsPanel.getHideSell());
            prefs.put(fPROD_DEPTH_NODE_NAME, f_HIDE_BLOCK_TRADE_KEY,
                    prefSettingsPanel.getHideBlockTrade());
            prefs.put(fPROD_DEPTH_NODE_NAME, f_HIDE_EQV_PRICE_KEY,
                    prefSettingsPanel.getHideEQVPrice());
            prefs.put(fPROD_DEPTH_NODE_NAME, f_HIDE_EQV_STOP_PRICE_KEY,
                        prefSettingsPanel.getHideEQVStopPrice());

            prefs.save();
            setChanged();
            notifyObservers(this);
            return true;

        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(prefSettingsPanel,
                    "El valor ingresado para la profundidad a visualizar debe ser numérico",
                    "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }


    }

}
