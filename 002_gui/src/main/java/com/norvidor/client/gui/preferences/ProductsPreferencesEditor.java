package com.norvidor.client.gui.preferences;

import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.configurators.ConfigurationFileManager;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.ColorUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Collection;
import java.util.List;
import java.util.Observable;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Permite editar las preferencias de la Solapa Productos
 */
public class ProductsPreferencesEditor extends Observable implements PreferencesEditorInterface {

    /**
     * Identifier for this editor; unlike fTITLE it is not written into the saved XML.
     */
    public static final String NAME = "ProductsPreferencesEditor";
    private static final Log log = LogFactory.getLog(ProductsPreferencesEditor.class);

    private static final String fTITLE = "ProductsView";
    private ProductPreferencesPanel prefSettingsPanel;

    private static final String BETTER_PRICE_COLOR_KEY = "BetterPriceColor";
    private static final String WORSE_PRICE_COLOR_KEY = "WorsePriceColor";
    private static final String PRODUCT_COLOR_KEY = "ProductColor";
    private static final String BG_TABLE_COLOR_ODD_KEY = "BgTableColorOdd";
    private static final String BG_TABLE_COLOR_EVEN_KEY = "BgTableColorEven";

    private static final String ENABLE_SOUNDS_ALERTS_BY_PRODUCTS_DEFAULT_VALUE_KEY = "EnableSoundAlertsByProductDefaultValue";
    public static final String ENABLE_GRAL_SOUNDS_ALERTS_DEFAULT_VALUE_KEY = "EnableGralSoundsAlertsDefaultValue";
    public static final String ENABLE_SOUND_ALERT_FOR_TRADE_KEY = "EnableSoundAlertForTradeDefaultValue";

    /**
     * Node under which most values here are stored. It differs from fTITLE, which names the view
     * inside the saved XML.
     */
    private static final String PREFS_NODE_NAME = "ProdsView";

    ///Aca estan todos los Key-Value de las preferencias de esta solapa: colores, columnas, alineacion, etc 
    public static final String BETTER_PRICE_COLOR_DEFAULT = "117, 255, 117";
    public static final String WORSE_PRICE_COLOR_DEFAULT = "255, 0, 0";
    public static final String PRODUCT_COLOR_DEFAULT = "163, 194, 194";
    public static final String BG_TABLE_COLOR_ODD_DEFAULT = "0, 0, 0";
    public static final String BG_TABLE_COLOR_EVEN_DEFAULT = "64, 64, 64";
    public static final String FG_TABLE_COLUMN_COLOR_DEFAULT = "255, 255, 255";
    public static final String BG_TABLE_COLUMN_COLOR_DEFAULT = "64, 64, 64";
    public static final String TABLE_COLUMN_ALIGN_DEFAULT = "DEFAULT";
    public static final String ENABLE_AUTOMATIC_PRODUCT_UPDATE_DEFAULT = "true";
    public static final String ENABLE_SOUNDS_ALERTS_BY_PRODUCTS_DEFAULT = "false";
    public static final String ENABLE_TRADE_SOUND_ALERTS_DEFAULT = "false";
    public static final String ENABLE_GRAL_SOUNDS_ALERTS_DEFAULT = "false";

    /**
     * The helper is built during field initialisation and is handed this editor before the
     * constructor body runs.
     */
    private ColumnPreferencesStoreHelper columnshelper = new ColumnPreferencesStoreHelper(this);

    /**
     * Delegates column preference reloading to the helper.
     */
    public void reloadColumnPreferences() {
        columnshelper.reload();
    }

    public String getTitle() {
        return fTITLE;
    }

    /**
     * Booleano para el checkbox si se habilita o no alertas sonoras para productos
     * @return
     * @throws ConfigurationException
     */
    public Boolean getDefaultValueForSoundsAlerts() throws ConfigurationException {
        // new Boolean(String) is true only for "true" in any case. Any other stored text,
        // including an empty one, reads as false.
        return new Boolean(getPreferences().get(PREFS_NODE_NAME, ENABLE_SOUNDS_ALERTS_BY_PRODUCTS_DEFAULT_VALUE_KEY, ENABLE_SOUNDS_ALERTS_BY_PRODUCTS_DEFAULT));
    }

    /**
     * valor para el checkbox Enabble GralSound
     * @return
     * @throws ConfigurationException
     */
    public Boolean getEnabledGralSoundsAlertsValue() throws ConfigurationException {
        return new Boolean(getPreferences().get(PREFS_NODE_NAME, ENABLE_GRAL_SOUNDS_ALERTS_DEFAULT_VALUE_KEY, ENABLE_GRAL_SOUNDS_ALERTS_DEFAULT));
    }

    /**
     * Valor para el checkbox enablePlayTrade
     * @return
     * @throws ConfigurationException
     */
    public Boolean getEnabledTradeSoundAlertValue() throws ConfigurationException {
        return new Boolean(getPreferences().get(PREFS_NODE_NAME, ENABLE_SOUND_ALERT_FOR_TRADE_KEY, ENABLE_TRADE_SOUND_ALERTS_DEFAULT));
    }

    /**
     * Boolean, si tengo que arrancar con la configuracion de actualizar sola
     * O NO, la lista de product.
     * @return
     * @throws ConfigurationException
     */
    public Boolean isEnabledAutomaticProductUpdate() throws ConfigurationException {
        // The key literal must match the one written in savePreferences, or the stored choice is
        // never read back.
        return new Boolean(getPreferences().get(PREFS_NODE_NAME, "EnableAutoProdUpdate", ENABLE_AUTOMATIC_PRODUCT_UPDATE_DEFAULT));
    }

    public Color getStoredBetterPriceColor() throws ConfigurationException {
        return ColorUtils.convertStringToColor(getPreferences().get(PREFS_NODE_NAME, BETTER_PRICE_COLOR_KEY, BETTER_PRICE_COLOR_DEFAULT));
    }

    public Color getStoredWorsePriceColor() throws ConfigurationException {
        return ColorUtils.convertStringToColor(getPreferences().get(PREFS_NODE_NAME, WORSE_PRICE_COLOR_KEY, WORSE_PRICE_COLOR_DEFAULT));
    }

    public Color getStoredProductColor() throws ConfigurationException {
        return ColorUtils.convertStringToColor(getPreferences().get(PREFS_NODE_NAME, PRODUCT_COLOR_KEY, PRODUCT_COLOR_DEFAULT));
    }

    public Color getStoredBgColorForColumn(TableProductProp tableProp) throws ConfigurationException {
        return columnshelper.getBgColorForColumn(tableProp);
    }

    public Color getStoredFgColorForColumn(TableProductProp tableProp) throws ConfigurationException {
        return columnshelper.getFgColorForColumn(tableProp);
    }

    public String getStoredAlignForColumn(TableProductProp tableProp) throws ConfigurationException {
        return columnshelper.getAlignForColumn(tableProp);
    }

    public Integer getStoredDecimalsForColumn(TableProductProp tableProp) throws ConfigurationException {
        return columnshelper.getDecimalsForColumn(tableProp);
    }

    public Integer getStoredPreferredWidthForColumn(TableProductProp tableProp) throws ConfigurationException {
        return columnshelper.getPreferredWithForColumn(tableProp);
    }

    public Integer getStoredMaxWithForColumn(TableProductProp tableProp) throws ConfigurationException {
        return columnshelper.getMaxWidthForColumn(tableProp);
    }

    public Color getStoredBgColorForOddRow() throws ConfigurationException {
        // Read by key alone, without PREFS_NODE_NAME. The defaults "0, 0, 0" and "64, 64, 64" make
        // odd and even rows differ.
        return ColorUtils.convertStringToColor(getPreferences().get(BG_TABLE_COLOR_ODD_KEY, BG_TABLE_COLOR_ODD_DEFAULT));
    }

    public Color getStoredBgColorForEvenRow() throws ConfigurationException {
        return ColorUtils.convertStringToColor(getPreferences().get(BG_TABLE_COLOR_EVEN_KEY, BG_TABLE_COLOR_EVEN_DEFAULT));
    }

    /**
     * devuelve las propiedades por defecto que esta en el mapa interno key tabla prop.
     * 
     * @param tableProp
     * @return ColumnPropiertes
     */
    public ColumnProperties getDefaultProdTablePropertiesByColumn(TableProductProp tableProp) {
        // The cast assumes the helper's default entries are ColumnProperties.
        return columnshelper.getDefaultProdTablePropertiesByColumn().get(tableProp);
    }

    /**
     * The panel is created once and reused. matchGuiToStoredPreferences runs on every call, not
     * only the first.
     */
    public JComponent getUI() throws ConfigurationException {
        if (prefSettingsPanel == null) {
            prefSettingsPanel = new ProductPreferencesPanel(this);
            // Fixed preferred size of 200 by 500 pixels.
            prefSettingsPanel.setPreferredSize(new Dimension(200, 500));
        }

        prefSettingsPanel.matchGuiToStoredPreferences();
        return prefSettingsPanel;
    }

    /**
     * Cuando pase por aca, vamos a parsear lo de la GUI.
     * 
     * Le voy a pedir la panel de seleccion de colores y me traigo lo que este mal
     * 
     * @return boolean
     */
    public boolean savePreferences() throws ConfigurationException {

        // getUI must have been called first, since prefSettingsPanel is only created there. This
        // check is outside the try, so a rejected cell edit reaches the caller as a
        // ConfigurationException instead of a false return.
        if (!prefSettingsPanel.getTablePanel().stopTableEdition())
            throw new ConfigurationException("", "Valor incorrecto");

        try {
            OasisPreferences prefs = OasisPreferences.instance();

            prefs.put(PREFS_NODE_NAME, BETTER_PRICE_COLOR_KEY, ColorUtils.convertColorToString(prefSettingsPanel.getTablePanel().getSelectedBetterPriceColor()));

            prefs.put(PREFS_NODE_NAME, WORSE_PRICE_COLOR_KEY, ColorUtils.convertColorToString(prefSettingsPanel.getTablePanel().getSelectedWorsePriceColor()));
            prefs.put(PREFS_NODE_NAME, PRODUCT_COLOR_KEY, ColorUtils.convertColorToString(prefSettingsPanel.getTablePanel().getSelectedProductColor()));

            // Only active columns are written. saveToXMLfile logs its own ConfigurationException
            // and rethrows it unchecked, so a failed file write stops the save and returns false.
            saveToXMLfile(getValuesInXMLFormat(TableProductProp.activeValues()));

            // Runs after the XML file is written.
            columnshelper.updateStoredData();

            prefs.put(PREFS_NODE_NAME, "EnableAutoProdUpdate", Boolean.toString(prefSettingsPanel.getProdListPanel().isAutomaticProductsUpdateSelected()));

            //el tema es que si por ahi apago general sounds pero mantengo el trade enabled ? Toda medio confuso.
            prefs.put(PREFS_NODE_NAME, ENABLE_GRAL_SOUNDS_ALERTS_DEFAULT_VALUE_KEY, prefSettingsPanel.getSoundsPanel().isAllProdUpdWithSoundSelected());

            prefs.put(PREFS_NODE_NAME, ENABLE_SOUND_ALERT_FOR_TRADE_KEY, prefSettingsPanel.getSoundsPanel().isTradeSoundEnabled());

            // The per-product alert list goes to its own file, not to the preferences.
            ProductAlertFileManager.saveIntoFile(prefSettingsPanel.getSoundsPanel().getProductsToEnableAlertsListFromView());

            // Preferences are saved only after all puts. setChanged must come before
            // notifyObservers, or Observable sends nothing. ProductManager is told before the
            // observers.
            prefs.save();
            setChanged();
            notifyProductManager();
            notifyObservers(this);
            return true;
        } catch (Exception e) {
            log.error("", e);
            return false;
        }

    }

    private void notifyProductManager() {
        // Reads the checkbox again from the panel rather than from stored preferences.
        ProductManager.instance().setAutomaticProductsUpdateSelected(prefSettingsPanel.getProdListPanel().isAutomaticProductsUpdateSelected());
    }

    /**
     * Aca toma los elementos que vienen en formato XML
     * y los guarda en el archivo user_pref_view_config.xml
     * 
     * @param valuesInXMLFormat
     */
    private void saveToXMLfile(Element valuesInXMLFormat) {
        // Errors are logged and rethrown unchecked, so the caller does not continue as if saved.
        try {
            SingletonRegistry.getSingleton(ConfigurationFileManager.class).saveConfiguration(
                    "user_pref_view_config.xml", valuesInXMLFormat);
        } catch (ConfigurationException e) {
            log.error("no se pudo salvar la configuracion " + e.getLocalizedMessage(), e);
            throw new IllegalStateException(e);
        }

    }

    /**
     * <br>Here we build the xml element that will be stored with the configuraciones.
     * 
     * <br>So what we need it:
     * <br >For each menu we have to put the same attribute: <b>name</b>
     * with fTITLE OF THIS CLASS as a value.
     * 
     * <br>This should be only called from the Save Preferences.
     * 
     * <br>For the properties not editable in the panel the same fixed values are always written.
     * 
     * <br>For each column that we have and active to update we have to put a
     * <column></column> inside the <ColumnsPropertiesUserPreferences></ColumnsPropertiesUserPreferences>
     * to configure the dinamic column properties.
     * 
     * @param tableProps de las propietis que quiere.
     * @return Element xml con las properties de configuracion.
     */
    @SuppressWarnings("unchecked")
    public Element getValuesInXMLFormat(Collection<TableProductProp> tableProps) {
        //Here we have the format for all 
        Element defaultViewConfigElement = DocumentHelper.createElement("DefaultViewConfig");

        Element viewElement = DocumentHelper.createElement("View");
        viewElement.addAttribute("name", fTITLE);

        Element columsPropUserPrefElement = DocumentHelper.createElement("ColumnsPropertiesUserPreferences");

        // Commits any cell still being edited so the values read below include it. savePreferences
        // already checked this call's result.
        prefSettingsPanel.getTablePanel().stopTableEdition();
        for (TableProductProp colProp : tableProps) {
            Element column = DocumentHelper.createElement("column");
            String bgColor = prefSettingsPanel.getTablePanel().getSelectedTableColumnBgColorFor(colProp);
            String fgColor = prefSettingsPanel.getTablePanel().getSelectedTableColumnFgColorFor(colProp);
            String align = prefSettingsPanel.getTablePanel().getSelectedTableColumnAlignFor(colProp);
            String decimals = prefSettingsPanel.getTablePanel().getSelectedTableColumnDecimalsFor(colProp);
            column.addAttribute("name", colProp.name());
            column.addAttribute("colorBg", bgColor);
            column.addAttribute("colorFg", fgColor);
            column.addAttribute("align", align);
            column.addAttribute("decimals", decimals);
            // Widths are not editable in the panel. 2147483647 is Integer.MAX_VALUE, so the
            // maximum width is effectively unlimited.
            column.addAttribute("preferredWidth", "55");
            column.addAttribute("maxWidth", "2147483647");
            columsPropUserPrefElement.add(column);
        }

        viewElement.add(columsPropUserPrefElement);

        // ProductTypes, Instruments, PlusPIds and MinusPIds are always written empty.
        Element pTypes = DocumentHelper.createElement("ProductTypes");
        viewElement.add(pTypes);

        Element availableMarkets = DocumentHelper.createElement("AvailableMarkets");
        Element marketElement = DocumentHelper.createElement("market");
        marketElement.setText("PBRO_MDATA_CLN");//TODO sacar esto en un futuro.
        availableMarkets.add(marketElement);
        viewElement.add(availableMarkets);

        Element instruments = DocumentHelper.createElement("Instruments");
        viewElement.add(instruments);

        //Tema que es para matchear los iconos, en un futuro no se si se usara para esto
        Element plusIds = DocumentHelper.createElement("PlusPIds");
        viewElement.add(plusIds);

        Element minusIds = DocumentHelper.createElement("MinusPIds");
        viewElement.add(minusIds);

        //All available columns
        //TODO: esto tengo que modificar cuando cambie la config de las columnas.
        Element columnGroup = DocumentHelper.createElement("columnGroup");
        columnGroup.addComment("Toma las propiedades de las columnas de las guardadas " +
                "en las preferences del usuario, si no las tiene entonces toma las default.");

        Element column0 = DocumentHelper.createElement("column");
        column0.addAttribute("name", TableProductProp.PRODUCT.name());
        columnGroup.add(column0);

        Element column1 = DocumentHelper.createElement("column");
        column1.addAttribute("name", TableProductProp.STATUS.name());
        columnGroup.add(column1);

        Element column2 = DocumentHelper.createElement("column");
        column2.addAttribute("name", TableProductProp.BIDSIZE.name());
        columnGroup.add(column2);

        Element column3 = DocumentHelper.createElement("column");
        column3.addAttribute("name", TableProductProp.BIDPRICE.name());
        columnGroup.add(column3);

        Element column4 = DocumentHelper.createElement("column");
        column4.addAttribute("name", TableProductProp.LASTPRICE.name());
        columnGroup.add(column4);

        Element column5 = DocumentHelper.createElement("column");
        column5.addAttribute("name", TableProductProp.OFFERPRICE.name());
        columnGroup.add(column5);

        Element column6 = DocumentHelper.createElement("column");
        column6.addAttribute("name", TableProductProp.OFFERSIZE.name());
        columnGroup.add(column6);

        viewElement.add(columnGroup);
        defaultViewConfigElement.add(viewElement);

        return defaultViewConfigElement;
    }

    /**
     * Devuelve el color para el header column
     * @param tableProp
     * @return
     */
    public Color getSelectedBgColorFor(TableProductProp tableProp) {
        // The getSelected methods return null until getUI has built the panel.
        if (prefSettingsPanel != null)
            return ColorUtils.convertStringToColor(prefSettingsPanel.getTablePanel().getSelectedTableColumnBgColorFor(tableProp));
        return null;
    }

    /**
     * Devuelve el font Color para la columna de header
     * @param tableProp
     * @return
     */
    public Color getSelectedFgColorFor(TableProductProp tableProp) {
        if (prefSettingsPanel != null)
            return ColorUtils.convertStringToColor(prefSettingsPanel.getTablePanel().getSelectedTableColumnFgColorFor(tableProp));
        return null;
    }

    /**
     * Devuelve el string align para header column Test
     * @param tableProp
     * @return
     */
    public String getSelectedAlignFor(TableProductProp tableProp) {
        if (prefSettingsPanel != null)
            return prefSettingsPanel.getTablePanel().getSelectedTableColumnAlignFor(tableProp);
        return null;
    }

    /**
     * Color para BetterPrice
     * @return
     */
    public Color getSelectedBetterPriceColor() {
        if (prefSettingsPanel != null)
            return prefSettingsPanel.getTablePanel().getSelectedBetterPriceColor();
        return null;
    }

    /**
     * Get the decimals for a column
     * @param tableProp the column
     * @return El nro o null si no esta seteado
     */
    public Integer getSelectedDecimalsFor(TableProductProp tableProp) {
        if (prefSettingsPanel != null) {
            String decimalsStr = prefSettingsPanel.getTablePanel().getSelectedTableColumnDecimalsFor(tableProp);
            // Null when the cell is unset. Text that is not a number makes Integer.valueOf throw
            // NumberFormatException.
            return decimalsStr == null ? null : Integer.valueOf(decimalsStr);
        }

        return null;
    }

    /**
     * Color para la Worse Price
     * @return
     */
    public Color getSelectedWorsePriceColor() {
        if (prefSettingsPanel != null)
            return prefSettingsPanel.getTablePanel().getSelectedWorsePriceColor();
        return null;
    }

    /**
     * ret List<String> con los IDs de los productos que deberian notificar con sonido
     */
    public List<String> getProductsToEnableAlertsListFromStoredPref() {
        return ProductAlertFileManager.getEnableSoundProductsListFromFile();
    }

    /**
     * Package-private; every stored read goes through this single instance.
     */
    OasisPreferences getPreferences() {
        return OasisPreferences.instance();
    }
}
