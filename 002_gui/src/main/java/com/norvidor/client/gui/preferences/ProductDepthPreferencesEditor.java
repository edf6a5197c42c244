/*
 * Reads and writes the product depth view preferences, all stored under one preferences node: the
 * market depth, the visible instrument depth and whether the book is aggregated. The getters fall
 * back to defaults when nothing is stored, and the market depth default is the user's maximum
 * available depth. getUI builds the settings panel once and refreshes it from stored values on
 * every call. savePreferences validates the panel's entries, writes them, saves them and tells the
 * DepthManager service that they changed.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.configuration.ConfigurationConstants;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.services.productdepth.manager.DepthManager;
import com.norvidor.client.util.UserAvailableFunctions;

import java.awt.Dimension;
import java.util.Observable;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProductDepthPreferencesEditor extends Observable implements PreferencesEditorInterface {

    private final Log log;

    // Editor name
    public static final String NAME = "ProductDepthPreferencesEditor";

    private static final String TITLE = "ProductDepthView";

    private ProductDepthPreferencesPanel prefSettingsPanel;

    static public final String PROD_DEPTH_NODE_NAME = "ProdDepthView";

    // Pref keys under the product depth node
    private static final String MARKET_DEPTH_KEY = "SelectedMarketDepth";
    private static final String VISIBLE_DEPTH_KEY = "SelectedVisibleDepth";
    private static final String AGGREGATED_BOOK_KEY = "AggregatedBook";
    public static final boolean AGGREGATED_BOOK_DEFAULT = true;

    public ProductDepthPreferencesEditor() {
        this.log = LogFactory.getLog(ProductDepthPreferencesEditor.class);
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    public boolean getAggregatedBookDefault() throws ConfigurationException {
        return AGGREGATED_BOOK_DEFAULT;
    }

    /**
     * The user's maximum available depth, which getMarketDepth gives when nothing is stored.
     */
    public int getMarketDepthDefault() {
        return SingletonRegistry.getSingleton(UserAvailableFunctions.class).getMaxMarketDataDepth();
    }

   /**
     * Devuelve profundidad configurada
     */
    public Integer getMarketDepth() throws ConfigurationException {
        String defaultValue = String.valueOf(getMarketDepthDefault());

        // new Integer parses the stored text, so a stored value that is not numeric throws
        // NumberFormatException here.
        return new Integer(getPrefs().get(PROD_DEPTH_NODE_NAME,
        								MARKET_DEPTH_KEY,
                                        defaultValue));
    }

    public Integer getInstrumentDepth() throws ConfigurationException {
        return new Integer(getPrefs().get(PROD_DEPTH_NODE_NAME,
        								VISIBLE_DEPTH_KEY,
                                        ConfigurationConstants.PVI_DEPTH_DEFAULT.toString()));
    }

    public boolean getAggregatedBook() throws ConfigurationException {
        return new Boolean(getPrefs().getBoolean(PROD_DEPTH_NODE_NAME,
                AGGREGATED_BOOK_KEY,
                AGGREGATED_BOOK_DEFAULT));
    }

    @Override
    public JComponent getUI() {
        // The panel is created only here, so savePreferences can run only after getUI has been
        // called; later calls reuse the same panel.
        if (prefSettingsPanel == null) {
            prefSettingsPanel = new ProductDepthPreferencesPanel(this);
            prefSettingsPanel.setPreferredSize(new Dimension(200, 500));
        }
        // Runs on every call, so reopening the editor drops edits that were not saved and shows
        // the stored values.
        prefSettingsPanel.matchGuiToStoredPreferences();
        return prefSettingsPanel;
    }

    /**
     * Cuando cambian la prof de los precios o visibles notifica a los observadores, el objeto que está interesado en los precios o volumenes es el DepthManager
     */
    private void notifySettingsObservers() {
        try {
            // DepthManager is looked up from ServiceManager on each call; if the lookup fails, the
            // error is only logged and the save still returns true.
            DepthManager dm = ServiceManager.getInstance().getService(DepthManager.class);
            dm.notifyChange();
        } catch (ServiceException e) {
            log.error("", e);
        }
    }

    @Override
    public boolean savePreferences() throws ConfigurationException {
        try {
            // Both entries are parsed first: text such as "abc" or an empty field throws
            // NumberFormatException, and the catch turns that into a format-error dialog and a
            // false result.
            int marketDepth = Integer.parseInt(prefSettingsPanel.getSelectedMarketDepth());
            int instrumentDepth = Integer.parseInt(prefSettingsPanel.getSelectedInstrumentDepth());
            // The upper bound is the same value getMarketDepthDefault returns. For example, with a
            // bound of 10, the entries 5 and 12 are rejected below because 12 > 10, while 0 and 10
            // both pass.
            int maxMarketDepth = SingletonRegistry.getSingleton(UserAvailableFunctions.class).getMaxMarketDataDepth();

            // Validación de que ninguno sea negativo
            if (marketDepth < 0 || instrumentDepth < 0) {
                JOptionPane.showMessageDialog(prefSettingsPanel,
                        Lang.instance().getLocalString(
                                I18N.GlobalPrefsEditor_contractDepth_error_negativeDepth),
                        Lang.instance().getLocalString(I18N.error), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Validación de que ambos sean menores o iguales a la profundidad máxima disponible
            if (marketDepth > maxMarketDepth || instrumentDepth > maxMarketDepth) {
                JOptionPane.showMessageDialog(prefSettingsPanel,
                        String.format(
                                Lang.instance().getLocalString(
                                        I18N.GlobalPrefsEditor_contractDepth_error_DepthTooGreat), maxMarketDepth),
                        Lang.instance().getLocalString(I18N.error), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Writing starts only after every check has passed, so a rejected entry leaves all
            // three stored values unchanged.
            OasisPreferences prefs = OasisPreferences.instance();
            // The panel's strings are stored as the user entered them, not the parsed ints.
            prefs.put(PROD_DEPTH_NODE_NAME,
                    MARKET_DEPTH_KEY,
                    prefSettingsPanel.getSelectedMarketDepth());
            prefs.put(PROD_DEPTH_NODE_NAME,
                    VISIBLE_DEPTH_KEY,
                    prefSettingsPanel.getSelectedInstrumentDepth());
            prefs.put(PROD_DEPTH_NODE_NAME,
                    AGGREGATED_BOOK_KEY,
                    prefSettingsPanel.getAggregatedBookSelectedValue());
            prefs.save();

            setChanged();
            // The change is reported only after prefs.save() has run, so the new values are
            // already saved when DepthManager hears of it.
            notifySettingsObservers();

            return true;
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(prefSettingsPanel,
                    Lang.instance().getLocalString(
                            I18N.GlobalPrefsEditor_contractDepth_error_DepthFormatIncorrect),
                    Lang.instance().getLocalString(I18N.error), JOptionPane.ERROR_MESSAGE);
        }
        // Reached only after a format error, because the range checks return false earlier.
        return false;
    }

    private OasisPreferences getPrefs() {
        return OasisPreferences.instance();
    }
}
