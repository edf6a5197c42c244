/*
 * Builds a Swing order-ticket panel whose inputs change with the panel's ActionMode: entering bid,
 * offer, buy or sell orders, replacing an order, cancelling resting orders, block trades (BT_MODE)
 * and RFQs. The constructor creates and adds every component once, wires the keyboard and button
 * actions, captures baseline fonts and applies colours. Each load then goes through loadPanelFor,
 * which stores the PanelConfigurationForProduct, valid TIFs and valid order types. It calls
 * configurePanelFor to hide every child and reveal the mode's components in order, then fills
 * values through refreshOrderView. Listeners on the order-type combo, TIF combo and CPX checkbox
 * adjust visibility after that. Preference-editor notifications (update) and focus loss on the EQV
 * fields re-run the layout or realign prices using the shared panelConfig and currentActionMode.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Rate;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.IcebergLimitOrder;
import com.norvidor.client.arch.common.order.OrderType;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.SimplePriceOrder;
import com.norvidor.client.arch.common.order.StopPriceOrderInterface;
import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.preferences.OrderEntryPreferencesEditor;
import com.norvidor.client.gui.preferences.PreferencesEditorInterface;
import com.norvidor.client.gui.services.gui.preferences.manager.PreferencesAdministrator;
import com.norvidor.client.gui.ui.banks.MervalControls;
import com.norvidor.client.gui.ui.comp.view.AccountCombo;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;
import com.norvidor.client.gui.ui.comp.view.RTField;
import com.norvidor.client.gui.ui.comp.view.RTPriceField;
import com.norvidor.client.gui.ui.comp.view.RTRateField;
import com.norvidor.client.gui.ui.comp.view.RTSizeField;
import com.norvidor.client.gui.ui.comp.view.RTVisibleSizeField;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.OrderController;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.CancelOrdersByProductAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.ChangeAccountAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.OrderCancelAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.OrderOkAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.OutOkAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.model.PanelConfigurationForProduct;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.TraversalKeysHelper;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.DebugTools;
import com.norvidor.client.util.UserAvailableFunctions;
import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements Observer so the order-entry preferences editor can push changes into update(), and
 * FocusListener so the EQV price fields can trigger price realignment in focusLost when they lose
 * focus.
 */
public class OrderInputPanel extends JPanel implements OrderPanelInterface, ConfigurablePanel, Observer, FocusListener { // NOSONAR

	private static final long serialVersionUID = 1L;
	/**
	 * Logger named after the runtime class, so a subclass would log under its own name.
	 */
	private final Log log = LogFactory.getLog(this.getClass());

	/**
	 * Supplies the accounts, cancellable orders and selected account, and receives mode changes;
	 * every action created in setActionsConfiguration is built around it.
	 */
	private OrderController controller;

	/**
	 * Shared minimum size (and, for the size fields, preferred size) of 70 by 25 pixels used by
	 * buttons and input fields.
	 */
	private final static Dimension dim = new Dimension(70, 25);

	private RTSizeField sizeTxtField; // NOSONAR
	private RTVisibleSizeField icebergSizeField;// NOSONAR
	private JLabel sizeLb; // NOSONAR
	private JLabel accountLb; // NOSONAR
	private JLabel eqvStopPriceLb; // NOSONAR
	private JLabel eqvPriceLb; // NOSONAR
	private JLabel priceLb; // NOSONAR
	private JLabel repoRateLb; // NOSONAR
	private JLabel rateLb; // NOSONAR
	private JLabel stopPriceLb; // NOSONAR
	private JLabel bookLbl; // NOSONAR
	private JLabel prodLb; // NOSONAR
	private JLabel cancelLastOrderLbl; // NOSONAR
	private JLabel bidAccountLbl; // NOSONAR
	private JLabel offerAccountLbl; // NOSONAR
	private JLabel icebergSizeLb; // NOSONAR
	private JLabel cpxLbl;// NOSONAR

	private JComboBox<OrderType> orderType;// NOSONAR
	private JComboBox<TIF> tifCombo; // NOSONAR
	/**
	 * Typed as Object because it holds the localized ordersStr header string alongside TradeOrder
	 * entries when more than one order is listed.
	 */
	private JComboBox<Object> ordersCombo; // NOSONAR

	/**
	 * Equivalent-price fields shown only for regional-currency products; each is kept in step with
	 * its price field by a PriceEQVCoordinator.
	 */
	private RTPriceField eqvStopPriceTxtField;// NOSONAR
	private RTPriceField eqvPriceTxtField; // NOSONAR
	private RTPriceField priceTxtField; // NOSONAR
	private RTPriceField stopPriceTxtField; // NOSONAR

	private RTRateField rateField;// NOSONAR

	private JDateChooser tifDateField; // NOSONAR

	private JCheckBox bookItCheckBox; // NOSONAR
	private JCheckBox cancelLastOrdersCheckBox; // NOSONAR
	private JCheckBox cpxCheckBox; // NOSONAR

	private JButton okButton; // NOSONAR
	private JButton cancelButton; // NOSONAR
	private JButton cancelAllOrdersButton; // NOSONAR
	private JButton outCancelButton; // NOSONAR

	/**
	 * Baseline fonts captured once by setComponentsFont; updateFontAndRowHeight always derives
	 * from these, so offsets are applied to the original sizes and never compound.
	 */
	private Font bookItCheckBoxFont;// NOSONAR
	private Font sizeLbFont;// NOSONAR
	private Font accountLbFont;// NOSONAR
	private Font accountCboFont;// NOSONAR
	private Font priceLbFont;// NOSONAR
	private Font rateLbFont;// NOSONAR
	private Font repoRateLbFont;// NOSONAR
	private Font bookLblFont;// NOSONAR
	private Font prodLbFont;// NOSONAR

	private Font outCancelButtonFont;// NOSONAR
	private Font tifComboFont;// NOSONAR
	private Font okButtonFont;// NOSONAR
	private Font cancelButtonFont; // NOSONAR
	private Font sizeTxtFieldFont;// NOSONAR
	private Font priceTxtFieldFont; // NOSONAR
	private Font rateTxtFieldFont;// NOSONAR

	private Font stopPriceTxtFieldFont;// NOSONAR
	private Font cancelAllOrdersButtonFont; // NOSONAR
	private Font icebergSizeFont; // NOSONAR
	private Font icebergSizeFieldFont;// NOSONAR

	private Font orderTypeFont; // NOSONAR
	private Font ordenesComboFont;// NOSONAR

	private Font bidAccountTxtFldFont; // NOSONAR
	private Font offerAccountTxtFldFont;// NOSONAR
	private Font bidAccountLblFont;// NOSONAR
	private Font offerAccountLblFont;// NOSONAR
	private Font cancelLastOrderLblFont = null;// NOSONAR

	/**
	 * Initial text of the product label until refreshOrderView writes the product code into it.
	 */
	private final String prodName = ""; // NOSONAR

	private AccountCombo accountsCombo; // NOSONAR

	/**
	 * Null until the first loadPanelFor call; most layout and refresh methods dereference it, so
	 * they need a load to have happened first.
	 */
	private PanelConfigurationForProduct panelConfig;

	/**
	 * Created in addCancelAllOrdersAction during construction; configureCancelAllOrdersAction
	 * hands it the current mode each time a cancel view is shown.
	 */
	private CancelOrdersByProductAction cancelAllOrdersAction = null;

	private JTextField bidAccountTxtFld; // NOSONAR
	private JTextField offerAccountTxtFld; // NOSONAR
	/**
	 * Set by the two-argument loadPanelFor and reset to null by the one-argument one; null means a
	 * new order rather than a replace.
	 */
	private TradeOrder orderToReplace = null;
	/**
	 * TIFs allowed for the loaded product; copied and intersected with the selected order type's
	 * allowed TIFs before filling the TIF combo.
	 */
	private Set<TIF> validTifs = null;
	private OrderType[] validOrderTypes;

	private JButton orderCancelOkButton;// NOSONAR

	/**
	 * Snapshots read once at construction: bookOrder and cancelPreviousOrders only seed the
	 * checkboxes' first state, while the two hide flags are refreshed by update().
	 */
	private boolean bookOrder = false;
	private boolean cancelPreviousOrders = false;
	private boolean hideEQVPrice = false;
	private boolean hideEQVStopPrice = false;
	private PreferencesEditorInterface prefEditor;

	/**
	 * Column count applied to the price, rate and stop-price fields; getPriceField overrides it
	 * afterwards with its own setColumns call.
	 */
	private final static int PRICE_COLS = 8;
	/**
	 * Only created for bank traders (see isBankTrader); the methods that touch it first check
	 * isBankTrader.
	 */
	private MervalControls mervalControls;
	/**
	 * Mode of the last configurePanelFor call; account loading, iceberg visibility and update()
	 * read it.
	 */
	private ActionMode currentActionMode; // NOSONAR
	/**
	 * Keeps the price and rate fields consistent; given the current panelConfig on every
	 * configurePanelFor.
	 */
	private PriceRateCoordinator priceRateCoordinator;
	private PriceEQVCoordinator priceEQVCoordinator;

	/**
	 * Same coordination as priceEQVCoordinator but for the stop price and its equivalent field.
	 */
	private PriceEQVCoordinator stopPriceEQVCoordinator;

	// ###########################################
	// locales
	// ###########################################

	private final String ordersStr = Lang.instance().getLocalString(I18N.OrderPanelInterface_orders);

	private final String cancelAllStr = Lang.instance().getLocalString(I18N.OrderPanelInterface_cancelAll);

	private final String acceptStr = Lang.instance().getLocalString(I18N.accept);
	private final String cancelStr = Lang.instance().getLocalString(I18N.cancel);
	private final String quantityStr = Lang.instance().getLocalString(I18N.OrderPanelInterface_quantity);
	private final String bookStr = Lang.instance().getLocalString(I18N.OrderPanelInterface_book);
	private final String cancelPreviousOrdersStr = Lang.instance().getLocalString(I18N.OrderPanelInterface_cancelPrevious);
	private final String tifStr = Lang.instance().getLocalString(I18N.OrderPanelInterface_tif);
	private final String okStr = Lang.instance().getLocalString(I18N.ok);
	private final String buyStr = Lang.instance().getLocalString(I18N.buy);
	private final String sellStr = Lang.instance().getLocalString(I18N.sell);
	private final String buyOpStr = Lang.instance().getLocalString(I18N.buyOperation);
	private final String sellOpStr = Lang.instance().getLocalString(I18N.sellOperation);
	private final String priceStr = Lang.instance().getLocalString(I18N.OrderPanelInterface_price);

	private final String rateStr = Lang.instance().getLocalString(I18N.OrderPanelInterface_rate);
	private final String repoRateStr = Lang.instance().getLocalString(I18N.OrderPanelInterface_repoRate);
	private final String stopPriceStr = Lang.instance().getLocalString(I18N.OrderPanelInterface_stopPrice);
	private final String accountStr = Lang.instance().getLocalString(I18N.OrderPanelInterface_account);
	private final String bidAccountStr = Lang.instance().getLocalString(I18N.OrderPanelInterface_bidAccount);
	private final String offerAccountStr = Lang.instance().getLocalString(I18N.OrderPanelInterface_offerAccount);
	private final String cpxStr = Lang.instance().getLocalString(I18N.OrderPanelInterface_cpxString);
	private final String icebergSizeStr = Lang.instance().getLocalString(I18N.OrderPanelInterface_icebergSizeString);
	private final String eqvPriceStr = Lang.instance().getLocalString(I18N.OrderPanelInterface_eqvPrice);
	private final String eqvStopPriceStr = Lang.instance().getLocalString(I18N.OrderPanelInterface_eqvStopPrice);

	/**
	 * Read from the registry under the iceberg order class's simple name, defaulting to false;
	 * when false the iceberg label and field are never added to the panel and their fonts are not
	 * scaled.
	 */
	public final boolean allowIcebergs = OasisRegistry.instance().getBoolean(IcebergLimitOrder.class.getSimpleName(), false);
	/**
	 * Registry flag, default false, that lets loadPanelFor show the display quantity of an order
	 * being replaced.
	 */
	public final boolean ALLOW_ICEBERG_REPLACE = OasisRegistry.instance().getBoolean("icebergReplace", false);

	/**
	 * Creates the panel for the given controller.
	 */
	public OrderInputPanel(OrderController aController) {
		super();
		controller = aController;
		// initialize must run after controller is set, because setActionsConfiguration builds
		// actions around the controller.
		initialize();
	}

	/**
	 * This method initializes this
	 *
	 */
	private void initialize() {
		// Order matters: preferences load first so the checkboxes created in addComponents start
		// from bookOrder and cancelPreviousOrders. Components are added before actions because
		// addCancelAction and addOkAction use the button fields directly, not the lazy getters.
		// Fonts are captured only once every component exists.
		loadPreferences();
		addComponents();
		setActionsConfiguration();
		setComponentsFont();
		setForeground();
	}

	/**
	 * Loads value of Book Order and Cancel Previous Orders preference
	 */
	private void loadPreferences() {
		// The editor module is looked up by key from the preferences administrator and cast to
		// OrderEntryPreferencesEditor in each use below, so that key must map to an editor of that
		// type.
		PreferencesAdministrator prefAdmin = SingletonRegistry.getSingleton(PreferencesAdministrator.class);
		prefEditor = prefAdmin.getPreferencesEditorModule("order_entry_module");
		((OrderEntryPreferencesEditor) prefEditor).addObserver(this);
		try {
			bookOrder = ((OrderEntryPreferencesEditor) prefEditor).getBookOrderValue();
			cancelPreviousOrders = (((OrderEntryPreferencesEditor) prefEditor)).getCancelPreviousOrdersValue();
			hideEQVPrice = (((OrderEntryPreferencesEditor) prefEditor)).getHideEQVPriceValue();
			hideEQVStopPrice = (((OrderEntryPreferencesEditor) prefEditor)).getHideEQVStopPriceValue();
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return panel for Merval controls
	 */
	public MervalControls getMervalControls() {
		// Returns null for users who are not bank traders, since the controls are created only in
		// that case.
		return mervalControls;
	}

	/**
	 * @return the Book Order preference value
	 */
	private boolean getBookOrderValue() {
		// Reads the preference live on every call, unlike the bookOrder snapshot, so each mode
		// configuration picks up the current setting; a configuration error yields false.
		try {
			return ((OrderEntryPreferencesEditor) prefEditor).getBookOrderValue();
		} catch (ConfigurationException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * @return the Cancel Previous Orders preference value
	 */
	private boolean getCancelPreviousOrdersValue() {
		// Live read of the cancel-previous preference, falling back to false on a configuration
		// error.
		try {
			return (((OrderEntryPreferencesEditor) prefEditor)).getCancelPreviousOrdersValue();
		} catch (ConfigurationException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Changes all text colors.
	 */
	private void setForeground() {
		// Product label gets its dedicated colour first, then the panel's own foreground is set
		// through JPanel.setForeground.
		getProdLb().setForeground(ColorSettings.ORDER_VIEW_PROD_NAME_FOREGROUND);
		setForeground(ColorSettings.ORDER_VIEW_FOREGROUND_COLOR);
	}

	/**
	 * Changes all text colors.
	 * 
	 * @param fgColor the new color
	 */
	private void setForegroundTo(Color fgColor) {
		// Variant used by the cancel views to give the product label and the panel a side-specific
		// colour instead of the defaults.
		getProdLb().setForeground(fgColor);
		setForeground(fgColor);
	}

	/**
	 * @return the order to within replace, if null then is not a replace.
	 */
	@Override
	public TradeOrder getOrderToReplace() {
		return orderToReplace;
	}

	/**
	 * Get all the Font of the components.
	 */
	private void setComponentsFont() {
		// Called once from initialize after addComponents; the getters create any component not
		// yet built, so the iceberg fonts are captured even when icebergs are not allowed.
		bookItCheckBoxFont = getBookItCheckBox().getFont();
		sizeLbFont = getSizeLb().getFont();
		accountLbFont = getAccountLb().getFont();
		accountCboFont = getAccountsCombo().getFont();
		ordenesComboFont = getOrdersCombo().getFont();
		priceLbFont = getPriceLb().getFont();
		repoRateLbFont = getRepoRateLb().getFont();
		rateLbFont = getRateLb().getFont();
		bookLblFont = getBookLbl().getFont();
		prodLbFont = getProdLb().getFont();
		tifComboFont = getTIFCombo().getFont();
		okButtonFont = getOkButton().getFont();
		cancelButtonFont = getCancelButton().getFont();
		sizeTxtFieldFont = getSizeTxtField().getFont();
		rateTxtFieldFont = getRateField().getFont();
		priceTxtFieldFont = getPriceField().getFont();
		stopPriceTxtFieldFont = getStopPriceField().getFont();
		bidAccountTxtFldFont = getBidAccountTxtFld().getFont();
		offerAccountTxtFldFont = getOfferAccountTxtFld().getFont();
		bidAccountLblFont = getBidAccountLbl().getFont();
		offerAccountLblFont = getOfferAccountLbl().getFont();
		cancelAllOrdersButtonFont = getCancelAllOrdersButton().getFont();
		cancelLastOrderLblFont = getCancelLastOrderLbl().getFont();
		outCancelButtonFont = getOutCancelButton().getFont();
		orderTypeFont = getOrderTypeCombo().getFont();
		icebergSizeFont = getIcebergSizeLb().getFont();
		icebergSizeFieldFont = getIcebergSizeField().getFont();
	}

	/**
	 * Returns <code>true</code> if the current user has <b>account management</b> permission, <code>false</code> otherwise.
	 */
	public boolean isBankTrader() {
		// Asked afresh each time rather than cached; true routes account handling through
		// mervalControls instead of the plain accounts combo.
		UserAvailableFunctions uaf = SingletonRegistry.getSingleton(UserAvailableFunctions.class);
		return uaf.canCreateAccounts();
	}

	/**
	 * Add panel to Trade Ticket.
	 */
	private void addComponents() {
		// I have to add all the components in order to can add it to my panel and in order to can change his visible property
		addComponent(getProdLb());
		// Bank traders get an extra set of account controls that mervalControls adds to this panel
		// right after the product label.
		if (isBankTrader()) {
			mervalControls = new MervalControls();
			mervalControls.addMervalComponents(this);
		}

		// Every component is added exactly once here; modes only toggle visibility and reorder
		// children, so nothing is added or removed later.
		addComponent(getAccountLb());
		addComponent(getAccountsCombo());
		addComponent(getBidAccountLbl());
		addComponent(getBidAccountTxtFld());
		addComponent(getOfferAccountLbl());
		addComponent(getOfferAccountTxtFld());
		addComponent(getPriceLb());
		addComponent(getPriceField());
		addComponent(getRepoRateLb());
		addComponent(getRateLb());
		addComponent(getRateField());
		// The coordinator needs both the price and rate fields, so it is built only after both
		// have been created.
		priceRateCoordinator = PriceRateCoordinator.newPriceRateCoordinator(getPriceField(), getRateField());
		addComponent(getEqvPriceLb());
		addComponent(getEqvPriceField());
		priceEQVCoordinator = PriceEQVCoordinator.newPriceEQVCoordinator(getPriceField(), getEqvPriceField());
		// panelConfig is still null at construction; configurePanelFor passes the real
		// configuration once a product is loaded.
		priceEQVCoordinator.setPanelConfig(panelConfig);
		addComponent(getStopPriceLb());
		addComponent(getStopPriceField());
		addComponent(getEqvStopPriceLb());
		addComponent(getEqvStopPriceField());
		stopPriceEQVCoordinator = PriceEQVCoordinator.newPriceEQVCoordinator(getStopPriceField(), getEqvStopPriceField());
		addComponent(getSizeLb());
		addComponent(getSizeTxtField());
		addComponent(getOkButton());
		addComponent(getCancelButton());
		addComponent(getBookLbl());
		addComponent(getBookItCheckBox());
		addComponent(getCancelLastOrderLbl());
		addComponent(getCancelLastOrderCheckBox());
		addComponent(getCpxLbl());
		addComponent(getCpxCheckBox());
		addComponent(getOrderTypeCombo());
		addComponent(getTIFCombo());

		// When icebergs are disallowed the iceberg components are never children of this panel, so
		// later visibility calls on them have no effect on what is shown.
		if (allowIcebergs) {
			addComponent(getIcebergSizeLb());
			addComponent(getIcebergSizeField());
		}
		addComponent(getOrdersCombo());
		addComponent(getOrderCancelOkButton());
		addComponent(getCancelAllOrdersButton());
		addComponent(getOutCancelButton());
		addComponent(getTifDateField());
	}

	/**
	 * Add Component to this panel.
	 *
	 * @param component Component to add to panel
	 */
	private void addComponent(JComponent component) {
		// I have to add all the components!
		// in order to can add it to my panel and in order to can change his visible property
		add(component);
	}

	/**
	 * Set to null all Accounts text fields.
	 */
	private void cleanAccountTxtFld() {
		// Clears both block-trade account fields on every new-order load so values typed for one
		// product do not carry to the next.
		getOfferAccountTxtFld().setText(null);
		getBidAccountTxtFld().setText(null);
	}

	/**
	 * Load all available TIFs to the combo that are valid
	 */
	private void loadTifsForSelectedOrdType() {
		// Rebuilds the TIF list for the selected order type. The combo is emptied first, so
		// addItemsToTIFCombo finds no prior selection and callers pick the default TIF afterwards.
		// With no selected type the combo is left empty. Example: validTifs {DAY, IOC, GTD} and a
		// type allowing {IOC, DAY} give DAY, IOC, kept in validTifs order by the LinkedHashSet.
		getTIFCombo().removeAllItems();
		OrderType selectedOrderType = (OrderType) orderType.getSelectedItem();
		if (selectedOrderType == null)
			return;

		Set<TIF> filteredTIFs = new LinkedHashSet<>(validTifs);
		filteredTIFs.retainAll(selectedOrderType.allowedTIFs());
		addItemsToTIFCombo(filteredTIFs);
	}

	/** Enables or disables account selection components */
	private void setAccountComponentsEditable(boolean value) {
		// Locks or unlocks whichever account input this user has: the bank-trader controls or the
		// plain accounts combo.
		if (isBankTrader()) {
			mervalControls.setEnabled(value);
		} else {
			getAccountsCombo().setEnabled(value);
		}
	}

	/**
	 * Places the account inputs starting at z-order index count and returns the next free index.
	 * Bank traders outside RFQ let mervalControls place its components; if it advanced nothing the
	 * plain label and combo are used. Example: count 1 with the combo path returns 3.
	 */
	private int configureAccountComponents(int count) {
		int initialCount = count;
		if (isBankTrader() && currentActionMode != ActionMode.RFQ_MODE) {
			count = mervalControls.configureMervalComps(this, count);
		}
		if (count == initialCount) {
			getAccountLb().setVisible(true);
			setComponentZOrder(getAccountLb(), count++);
			getAccountsCombo().setVisible(true);
			getAccountsCombo().setEnabled(true);
			setComponentZOrder(getAccountsCombo(), count++);
		}
		return count;
	}

	/**
	 * Is rate visible.
	 *
	 * @return <code>true</code> to show rate, <code>false</code> otherwise
	 */
	private boolean isRateVisible() {
		// Rate inputs are shown only when the configuration knows the product's days to maturity.
		return panelConfig.getDaysToMaturity() != null;
	}

	/**
	 * Always takes two z-order slots, even when the rate inputs end up hidden, so indices of later
	 * components do not depend on the product; count 5 returns 7.
	 */
	private int setRateIndicatorFields(int count) {
		getRateLb().setVisible(isRateVisible());
		setComponentZOrder(getRateLb(), count++);
		getRateField().setVisible(isRateVisible());
		getRateField().setEditable(isRateVisible());
		setComponentZOrder(getRateField(), count++);
		return count;
	}

	/**
	 * Checks if product is rate quoted.
	 * 
	 * @return <code>true</code> if rate quoted, <code>false</code> otherwise
	 */
	private boolean isRateQuoted() {
		// Decided from the product currently selected in panelConfig.
		return ProductUtils.isRateQuoted(panelConfig.getSelectedProd());
	}

	/**
	 * Checks if this is a regional currency.
	 * 
	 * @return <code>true</code> if this is a regional currency, <code>false</code> otherwise
	 */
	private boolean isRegionalCurrency() {
		return ProductUtils.isRegionalCurrency(panelConfig.getSelectedProd());
	}

	/**
	 * Unlike the rate fields, these take slots only when shown: the hide preference must be off
	 * and the product a regional currency; otherwise count comes back unchanged.
	 */
	private int setEqvPriceComponents(int count) { // NOSONAR
		if (!hideEQVPrice) {
			boolean regionalCurrency = isRegionalCurrency();
			if (regionalCurrency) {
				JLabel label = getEqvPriceLb();
				RTField field = getEqvPriceField();
				label.setVisible(true);
				setComponentZOrder(label, count++);
				field.setVisible(true);
				field.setEditable(true);
				setComponentZOrder(field, count++);
			}
		}
		return count;
	}

	private int setEqvStopPriceComponents(int count) { // NOSONAR
		if (!hideEQVStopPrice) {
			boolean regionalCurrency = isRegionalCurrency();
			if (regionalCurrency) {
				JLabel label = getEqvStopPriceLb();
				RTField field = getEqvStopPriceField();
				label.setVisible(true);
				setComponentZOrder(label, count++);
				field.setVisible(true);
				field.setEditable(true);
				setComponentZOrder(field, count++);
			}
		}
		return count;
	}

	/**
	 * Rate-quoted products reuse the same price field under the repo-rate label; the unused label
	 * stays hidden from hideAllPanelComponents.
	 */
	private int setPriceComponents(int count) {
		boolean rateQuoted = isRateQuoted();
		JLabel label = rateQuoted ? getRepoRateLb() : getPriceLb();
		RTField field = getPriceField();
		label.setVisible(true);
		setComponentZOrder(label, count++);
		field.setVisible(true);
		field.setEditable(true);
		setComponentZOrder(field, count++);
		return count;
	}

	/**
	 * Iceberg inputs appear only when allowed and the mode is not buy, sell or one of the click
	 * modes; when shown they take two slots at the end of the row.
	 */
	private int setIcebergControls(int count) {
		boolean showIcebergs = allowIcebergs && currentActionMode != ActionMode.BUY_CLICKING_MODE && currentActionMode != ActionMode.SELL_CLICKING_MODE
				&& currentActionMode != ActionMode.BUY_MODE && currentActionMode != ActionMode.SELL_MODE;
		if (showIcebergs) {
			getIcebergSizeLb().setVisible(true);
			setComponentZOrder(getIcebergSizeLb(), count++);
			getIcebergSizeField().setVisible(true);
			setComponentZOrder(getIcebergSizeField(), count++);
		}
		return count;
	}

	/**
	 * Configure Order Panel.
	 *
	 * @param actionMode action to set on Order Panel
	 */
	private void configurePanelFor(ActionMode actionMode) {
		// currentActionMode is set first because configureAccountComponents and setIcebergControls
		// read it. The coordinators get the new configuration, and the OK text and price fields
		// are reset because a previous mode or deshabilitar may have changed them.
		currentActionMode = actionMode;
		priceRateCoordinator.setPanelConfig(panelConfig);
		priceEQVCoordinator.setPanelConfig(panelConfig);
		stopPriceEQVCoordinator.setPanelConfig(panelConfig);
		getOkButton().setText(acceptStr);
		getEqvPriceField().setEnabled(true);
		getPriceField().setEnabled(true);
		getEqvStopPriceField().setEnabled(true);
		getStopPriceField().setEnabled(true);
		
		// The panel keeps JPanel's default FlowLayout, where child index is layout order, so
		// setComponentZOrder with the running count arranges the visible inputs left to right in
		// this sequence.
		if (actionMode == ActionMode.BID_MODE || actionMode == ActionMode.BUY_CLICKING_MODE) {
			hideAllPanelComponents();
			int count = 0;
			getProdLb().setVisible(true);
			setComponentZOrder(getProdLb(), count++);
			count = configureAccountComponents(count);
			count = setEqvPriceComponents(count);
			count = setPriceComponents(count);
			count = setRateIndicatorFields(count);
			count = setEqvStopPriceComponents(count);
			getStopPriceLb().setVisible(true);
			setComponentZOrder(getStopPriceLb(), count++);
			getStopPriceField().setVisible(true);
			getStopPriceField().setEditable(true);
			setComponentZOrder(getStopPriceField(), count++);
			getSizeLb().setVisible(true);
			setComponentZOrder(getSizeLb(), count++);
			getSizeTxtField().setVisible(true);
			setComponentZOrder(getSizeTxtField(), count++);
			getOkButton().setVisible(true);
			getOkButton().setText(buyOpStr);
			setComponentZOrder(getOkButton(), count++);
			getCancelButton().setVisible(true);
			setComponentZOrder(getCancelButton(), count++);
			getBookLbl().setVisible(true);
			setComponentZOrder(getBookLbl(), count++);
			// Preference values are re-read live here, so a changed preference applies on the next
			// bid or buy-click view.
			getBookItCheckBox().setSelected(getBookOrderValue());
			getBookItCheckBox().setVisible(true);
			getBookItCheckBox().setEnabled(true);
			setComponentZOrder(getBookItCheckBox(), count++);
			getCancelLastOrderLbl().setVisible(true);
			setComponentZOrder(getCancelLastOrderLbl(), count++);
			getCancelLastOrderCheckBox().setSelected(getCancelPreviousOrdersValue());
			getCancelLastOrderCheckBox().setVisible(true);
			getCancelLastOrderCheckBox().setEnabled(true);
			setComponentZOrder(getCancelLastOrderCheckBox(), count++);
			// The CPX checkbox starts selected while the product's trading session is in the CPX
			// phase; in that case booking is forced on and cancel-previous forced off, matching
			// the checkbox listener.
			if (isCPXContract()) {
				getCpxLbl().setVisible(true);
				setComponentZOrder(getCpxLbl(), count++);
				getCpxCheckBox().setVisible(true);
				getCpxCheckBox().setSelected(TradingSessionPhase.CPX.equals(panelConfig.getSelectedProd().getTradingSession().getPhase()));
				if (getCpxCheckBox().isSelected()) {
					getBookItCheckBox().setSelected(true);
					getCancelLastOrderCheckBox().setSelected(false);
				}
				setComponentZOrder(getCpxCheckBox(), count++);
			}
			// Rebuilding the combo and selecting LIMIT each fire ChangeOrderTypeAction, so
			// onOrderTypeChanged adjusts price, stop, book and iceberg visibility for the type
			// after the stop-price inputs were made visible above.
			prepareOrderTypeCombo(validOrderTypes);
			getOrderTypeCombo().setVisible(true);
			getOrderTypeCombo().setEnabled(true);
			setComponentZOrder(getOrderTypeCombo(), count++);
			getOrderTypeCombo().setSelectedItem(OrderType.LIMIT);
			getTIFCombo().setVisible(true);
			getTIFCombo().setEnabled(true);
			setComponentZOrder(getTIFCombo(), count++);
			// Reloads TIFs for LIMIT; selecting DAY then fires onTifChanged, which hides the date
			// chooser, and it is hidden explicitly below as well.
			loadTifsForSelectedOrdType();
			getTIFCombo().setSelectedItem(TIF.DAY);
			getTifDateField().setVisible(false);
			getTifDateField().setEnabled(true);
			setComponentZOrder(getTifDateField(), count++);
			count = setIcebergControls(count);
			setForeground();
			setBackground(ColorSettings.ORDER_VIEW_BID_BACKGROUND_COLOR);
			
			// During the CPX phase the ticket is locked to LIMIT and DAY and the price,
			// equivalent, rate and iceberg inputs are hidden, matching refreshOrderView, which
			// writes a null price in that phase.
			if (isCPXContract() && TradingSessionPhase.CPX.equals(panelConfig.getSelectedProd().getTradingSession().getPhase())) {
				getOrderTypeCombo().setSelectedItem(OrderType.LIMIT);
				getOrderTypeCombo().setEnabled(false);
				getTIFCombo().setSelectedItem(TIF.DAY);
				getTIFCombo().setEnabled(false);
				getPriceLb().setVisible(false);
				getPriceField().setVisible(false);
				if (isRegionalCurrency()) {
					getEqvPriceField().setVisible(false);
					getEqvPriceLb().setVisible(false);
				}
				getRateLb().setVisible(false);
				getRateField().setVisible(false);
				getRepoRateLb().setVisible(false);
				getIcebergSizeLb().setVisible(false);
				getIcebergSizeField().setVisible(false);
			}
		} else if (actionMode == ActionMode.BID_OUT_MODE) {
			try {
				// If there is only one cancellable order, it is selected and cancelled right away.
				if (controller.getCancellableItems().size() == 1) {
					getOrdersCombo().removeAllItems();
					getOrdersCombo().addItem(controller.getCancellableItems().iterator().next());
					getOrdersCombo().setSelectedIndex(0);
					// doClick runs OutOkAction on the single order placed in the combo, and the
					// controller is then switched back to selection mode without showing the
					// cancel view.
					getOrderCancelOkButton().doClick();
					controller.changeActiveMode(ActionMode.SELECTION_MODE);
				} else {
					// With zero or several cancellable orders the cancel view is shown; with zero
					// the combo stays empty and both it and the cancel-all button are disabled by
					// setItemsInCombo.
					hideAllPanelComponents();
					int count = 0;
					getProdLb().setVisible(true);
					setComponentZOrder(getProdLb(), count++);
					getOrdersCombo().setVisible(true);
					setComponentZOrder(getOrdersCombo(), count++);
					getOrderCancelOkButton().setVisible(true);
					setComponentZOrder(getOrderCancelOkButton(), count++);
					getCancelAllOrdersButton().setVisible(true);
					setComponentZOrder(getCancelAllOrdersButton(), count++);
					getOutCancelButton().setVisible(true);
					setComponentZOrder(getOutCancelButton(), count++);
					loadOrdersAvailablesToCancel();
					setBackground(ColorSettings.ORDER_VIEW_OUT_BACKGROUND_COLOR);
					setForegroundTo(ColorSettings.ORDER_VIEW_BID_OUT_PROD_NAME_FOREGROUND_COLOR);
					// Passes the current mode to the cancel-all action so the button acts for the
					// view being shown.
					configureCancelAllOrdersAction();
					repaint();
				}
			} catch (ApplicationException e) {
				log.error("Error retrieving orders", e);
			}
		} else if (actionMode == ActionMode.OFFER_OUT_MODE) {
			try {
				// Same flow as the bid-cancel view, differing only in the product-name colour.
				if (controller.getCancellableItems().size() == 1) {
					getOrdersCombo().removeAllItems();
					getOrdersCombo().addItem(controller.getCancellableItems().iterator().next());
					getOrdersCombo().setSelectedIndex(0);
					getOrderCancelOkButton().doClick();
					controller.changeActiveMode(ActionMode.SELECTION_MODE);
				} else {
					hideAllPanelComponents();
					int count = 0;
					getProdLb().setVisible(true);
					setComponentZOrder(getProdLb(), count++);
					getOrdersCombo().setVisible(true);
					setComponentZOrder(getOrdersCombo(), count++);
					getOrderCancelOkButton().setVisible(true);
					setComponentZOrder(getOrderCancelOkButton(), count++);
					getCancelAllOrdersButton().setVisible(true);
					setComponentZOrder(getCancelAllOrdersButton(), count++);
					getOutCancelButton().setVisible(true);
					setComponentZOrder(getOutCancelButton(), count++);
					loadOrdersAvailablesToCancel();
					setBackground(ColorSettings.ORDER_VIEW_OUT_BACKGROUND_COLOR);
					setForegroundTo(ColorSettings.ORDER_VIEW_OFFER_OUT_PROD_NAME_FOREGROUND_COLOR);
					configureCancelAllOrdersAction();
					repaint();
				}
			} catch (ApplicationException e) {
				log.error("Error retrieving orders", e);
			}
		} else if (actionMode == ActionMode.BUY_MODE) {
			hideAllPanelComponents();
			int count = 0;
			getProdLb().setVisible(true);
			setComponentZOrder(getProdLb(), count++);
			count = configureAccountComponents(count);
			count = setEqvPriceComponents(count);
			count = setPriceComponents(count);
			count = setRateIndicatorFields(count);
			getSizeLb().setVisible(true);
			setComponentZOrder(getSizeLb(), count++);
			getSizeTxtField().setVisible(true);
			setComponentZOrder(getSizeTxtField(), count++);
			getOkButton().setVisible(true);
			getOkButton().setText(buyStr);
			setComponentZOrder(getOkButton(), count++);
			getCancelButton().setVisible(true);
			setComponentZOrder(getCancelButton(), count++);
			
			boolean external = panelConfig.isExternalSegment();
			getBookLbl().setVisible(external);
			setComponentZOrder(getBookLbl(), count++);
			
			// Forced off when the segment is not external, so a hidden checkbox cannot carry the
			// booking preference into the order.
			getBookItCheckBox().setSelected(external && getBookOrderValue());
			getBookItCheckBox().setVisible(external);
			getBookItCheckBox().setEnabled(true);
			setComponentZOrder(getBookItCheckBox(), count++);
			
			getCancelLastOrderLbl().setVisible(external);
			setComponentZOrder(getCancelLastOrderLbl(), count++);
			
			getCancelLastOrderCheckBox().setSelected(external && getCancelPreviousOrdersValue());
			getCancelLastOrderCheckBox().setVisible(external);
			getCancelLastOrderCheckBox().setEnabled(true);
			setComponentZOrder(getCancelLastOrderCheckBox(), count++);
			prepareOrderTypeCombo(validOrderTypes);
			getOrderTypeCombo().setVisible(true);
			getOrderTypeCombo().setEnabled(external);
			setComponentZOrder(getOrderTypeCombo(), count++);
			getOrderTypeCombo().setSelectedItem(OrderType.LIMIT);
			getTIFCombo().setVisible(true);
			getTIFCombo().setEnabled(external);
			setComponentZOrder(getTIFCombo(), count++);
			loadTifsForSelectedOrdType();
			// IOC is selected only if the type's filtered TIF list contains it; the non-editable
			// combo ignores an absent item and keeps its first entry.
			getTIFCombo().setSelectedItem(TIF.IOC);
			getTifDateField().setVisible(false);
			getTifDateField().setEnabled(true);
			setComponentZOrder(getTifDateField(), count++);
			setForeground();
			setBackground(ColorSettings.ORDER_VIEW_BUY_BACKGROUND_COLOR);
		} else if (actionMode == ActionMode.OFFER_MODE || actionMode == ActionMode.SELL_CLICKING_MODE) {
			hideAllPanelComponents();
			int count = 0;
			getProdLb().setVisible(true);
			setComponentZOrder(getProdLb(), count++);
			count = configureAccountComponents(count);
			count = setEqvPriceComponents(count);
			count = setPriceComponents(count);
			count = setRateIndicatorFields(count);
			count = setEqvStopPriceComponents(count);
			getStopPriceLb().setVisible(true);
			setComponentZOrder(getStopPriceLb(), count++);
			getStopPriceField().setVisible(true);
			getStopPriceField().setEditable(true);
			setComponentZOrder(getStopPriceField(), count++);
			getSizeLb().setVisible(true);
			setComponentZOrder(getSizeLb(), count++);
			getSizeTxtField().setVisible(true);
			setComponentZOrder(getSizeTxtField(), count++);
			getOkButton().setVisible(true);
			getOkButton().setText(sellOpStr);
			setComponentZOrder(getOkButton(), count++);
			getCancelButton().setVisible(true);
			setComponentZOrder(getCancelButton(), count++);
			getBookLbl().setVisible(true);
			setComponentZOrder(getBookLbl(), count++);
			getBookItCheckBox().setSelected(getBookOrderValue());
			getBookItCheckBox().setVisible(true);
			getBookItCheckBox().setEnabled(true);
			setComponentZOrder(getBookItCheckBox(), count++);
			getCancelLastOrderLbl().setVisible(true);
			setComponentZOrder(getCancelLastOrderLbl(), count++);
			getCancelLastOrderCheckBox().setSelected(getCancelPreviousOrdersValue());
			getCancelLastOrderCheckBox().setVisible(true);
			getCancelLastOrderCheckBox().setEnabled(true);
			setComponentZOrder(getCancelLastOrderCheckBox(), count++);
			if (isCPXContract()) {
				getCpxLbl().setVisible(true);
				setComponentZOrder(getCpxLbl(), count++);
				getCpxCheckBox().setVisible(true);
				getCpxCheckBox().setSelected(TradingSessionPhase.CPX.equals(panelConfig.getSelectedProd().getTradingSession().getPhase()));
				if (getCpxCheckBox().isSelected()) {
					getBookItCheckBox().setSelected(true);
					getCancelLastOrderCheckBox().setSelected(false);
				}
				setComponentZOrder(getCpxCheckBox(), count++);
			}
			prepareOrderTypeCombo(validOrderTypes);
			getOrderTypeCombo().setVisible(true);
			getOrderTypeCombo().setEnabled(true);
			setComponentZOrder(getOrderTypeCombo(), count++);
			getOrderTypeCombo().setSelectedItem(OrderType.LIMIT);
			getTIFCombo().setVisible(true);
			getTIFCombo().setEnabled(true);
			setComponentZOrder(getTIFCombo(), count++);
			loadTifsForSelectedOrdType();
			getTIFCombo().setSelectedItem(TIF.DAY);

			getTifDateField().setVisible(false);
			getTifDateField().setEnabled(true);
			setComponentZOrder(getTifDateField(), count++);
			count = setIcebergControls(count);
			setForeground();
			setBackground(ColorSettings.ORDER_VIEW_OFFER_BACKGROUND_COLOR);

			if (isCPXContract() && TradingSessionPhase.CPX.equals(panelConfig.getSelectedProd().getTradingSession().getPhase())) {
				getOrderTypeCombo().setSelectedItem(OrderType.LIMIT);
				getOrderTypeCombo().setEnabled(false);
				getTIFCombo().setSelectedItem(TIF.DAY);
				getTIFCombo().setEnabled(false);
				getPriceLb().setVisible(false);
				getPriceField().setVisible(false);
				if (isRegionalCurrency()) {
					getEqvPriceField().setVisible(false);
					getEqvPriceLb().setVisible(false);
				}
				getRateLb().setVisible(false);
				getRateField().setVisible(false);
				getRepoRateLb().setVisible(false);
				getIcebergSizeLb().setVisible(false);
				getIcebergSizeField().setVisible(false);
			}
		} else if (actionMode == ActionMode.SELL_MODE) {
			hideAllPanelComponents();
			int count = 0;
			getProdLb().setVisible(true);
			setComponentZOrder(getProdLb(), count++);
			count = configureAccountComponents(count);
			count = setEqvPriceComponents(count);
			count = setPriceComponents(count);
			count = setRateIndicatorFields(count);
			getSizeLb().setVisible(true);
			setComponentZOrder(getSizeLb(), count++);
			getSizeTxtField().setVisible(true);
			setComponentZOrder(getSizeTxtField(), count++);
			getOkButton().setVisible(true);
			getOkButton().setText(sellStr);
			setComponentZOrder(getOkButton(), count++);
			getCancelButton().setVisible(true);
			setComponentZOrder(getCancelButton(), count++);
			boolean external = panelConfig.isExternalSegment();
			getBookLbl().setVisible(external);
			setComponentZOrder(getBookLbl(), count++);
			getBookItCheckBox().setSelected(external && getBookOrderValue());
			getBookItCheckBox().setVisible(external);
			getBookItCheckBox().setEnabled(true);
			setComponentZOrder(getBookItCheckBox(), count++);
			getCancelLastOrderLbl().setVisible(external);
			setComponentZOrder(getCancelLastOrderLbl(), count++);
			getCancelLastOrderCheckBox().setSelected(external && getCancelPreviousOrdersValue());
			getCancelLastOrderCheckBox().setVisible(external);
			getCancelLastOrderCheckBox().setEnabled(true);
			setComponentZOrder(getCancelLastOrderCheckBox(), count++);
			prepareOrderTypeCombo(validOrderTypes);
			getOrderTypeCombo().setVisible(true);
			getOrderTypeCombo().setEnabled(external);
			setComponentZOrder(getOrderTypeCombo(), count++);
			getOrderTypeCombo().setSelectedItem(OrderType.LIMIT);
			getTIFCombo().setVisible(true);
			getTIFCombo().setEnabled(external);
			setComponentZOrder(getTIFCombo(), count++);
			loadTifsForSelectedOrdType();
			getTIFCombo().setSelectedItem(TIF.IOC);
			getTifDateField().setVisible(false);
			getTifDateField().setEnabled(true);
			setComponentZOrder(getTifDateField(), count++);
			setForeground();
			setBackground(ColorSettings.ORDER_VIEW_SELL_BACKGROUND_COLOR);
		} else if (actionMode == ActionMode.REPLACE_ORDER_MODE) {
			hideAllPanelComponents();
			int count = 0;
			getProdLb().setVisible(true);
			setComponentZOrder(getProdLb(), count++);
			count = configureAccountComponents(count);
			setAccountComponentsEditable(false);
			count = setEqvPriceComponents(count);
			count = setPriceComponents(count);
			getPriceField().setEditable(false);
			count = setRateIndicatorFields(count);
			count = setEqvStopPriceComponents(count);
			getStopPriceLb().setVisible(true);
			setComponentZOrder(getStopPriceLb(), count++);
			getStopPriceField().setVisible(true);
			getStopPriceField().setEditable(true);
			setComponentZOrder(getStopPriceField(), count++);
			getSizeLb().setVisible(true);
			setComponentZOrder(getSizeLb(), count++);
			getSizeTxtField().setVisible(true);
			setComponentZOrder(getSizeTxtField(), count++);
			getOkButton().setVisible(true);
			setComponentZOrder(getOkButton(), count++);
			getCancelButton().setVisible(true);
			setComponentZOrder(getCancelButton(), count++);
			getBookLbl().setVisible(true);
			setComponentZOrder(getBookLbl(), count++);
			getBookItCheckBox().setEnabled(true);
			setComponentZOrder(getBookItCheckBox(), count++);
			getCancelLastOrderLbl().setVisible(true);
			setComponentZOrder(getCancelLastOrderLbl(), count++);
			getCancelLastOrderCheckBox().setSelected(true);
			getCancelLastOrderCheckBox().setEnabled(true);
			setComponentZOrder(getCancelLastOrderCheckBox(), count++);
			if (isCPXContract()) {
				getCpxLbl().setVisible(true);
				setComponentZOrder(getCpxLbl(), count++);
				getCpxCheckBox().setVisible(true);
				setComponentZOrder(getCpxCheckBox(), count++);
			}
			prepareOrderTypeCombo(validOrderTypes);
			getOrderTypeCombo().setVisible(true);
			getOrderTypeCombo().setEnabled(false);
			setComponentZOrder(getOrderTypeCombo(), count++);
			getTIFCombo().setVisible(true);
			getTIFCombo().setEnabled(false);
			setComponentZOrder(getTIFCombo(), count++);
			getTifDateField().setVisible(false);
			getTifDateField().setEnabled(false);
			setComponentZOrder(getTifDateField(), count++);
			count = setIcebergControls(count);
			setForeground();
			setBackground(ColorSettings.ORDER_VIEW_REPLACE_BACKGROUND_COLOR);
			if (isCPXContract() && TradingSessionPhase.CPX.equals(panelConfig.getSelectedProd().getTradingSession().getPhase())) {
				getOrderTypeCombo().setSelectedItem(OrderType.LIMIT);
				getOrderTypeCombo().setEnabled(false);
				getTIFCombo().setSelectedItem(TIF.DAY);
				getTIFCombo().setEnabled(false);
				getPriceLb().setVisible(false);
				getPriceField().setVisible(false);
				if (isRegionalCurrency()) {
					getEqvPriceField().setVisible(false);
					getEqvPriceLb().setVisible(false);
				}
				getIcebergSizeLb().setVisible(false);
				getIcebergSizeField().setVisible(false);
			}
		} else if (actionMode == ActionMode.BT_MODE) {
			hideAllPanelComponents();
			getProdLb().setVisible(true);
			setComponentZOrder(getProdLb(), 0);
			getBidAccountLbl().setVisible(true);
			setComponentZOrder(getBidAccountLbl(), 1);
			getBidAccountTxtFld().setVisible(true);
			setComponentZOrder(getBidAccountTxtFld(), 2);
			getOfferAccountLbl().setVisible(true);
			setComponentZOrder(getOfferAccountLbl(), 3);
			getOfferAccountTxtFld().setVisible(true);
			setComponentZOrder(getOfferAccountTxtFld(), 4);
			getPriceLb().setVisible(true);
			setComponentZOrder(getPriceLb(), 5);
			getPriceField().setEditable(true);
			getPriceField().setVisible(true);
			setComponentZOrder(getPriceField(), 6);
			getSizeLb().setVisible(true);
			setComponentZOrder(getSizeLb(), 7);
			getSizeTxtField().setVisible(true);
			setComponentZOrder(getSizeTxtField(), 8);
			getOkButton().setVisible(true);
			setComponentZOrder(getOkButton(), 9);
			getCancelButton().setVisible(true);
			setComponentZOrder(getCancelButton(), 10);
			setForeground();
			setBackground(ColorSettings.ORDER_VIEW_BT_BACKGROUND_COLOR);
		} else if (actionMode == ActionMode.RFQ_MODE) {
			hideAllPanelComponents();
			getProdLb().setVisible(true);
			setComponentZOrder(getProdLb(), 0);
			getAccountLb().setVisible(true);
			setComponentZOrder(getAccountLb(), 1);
			getAccountsCombo().setVisible(true);
			getAccountsCombo().setEnabled(true);
			setComponentZOrder(getAccountsCombo(), 2);
			getSizeLb().setVisible(true);
			setComponentZOrder(getSizeLb(), 3);
			getSizeTxtField().setVisible(true);
			setComponentZOrder(getSizeTxtField(), 4);
			getOkButton().setVisible(true);
			setComponentZOrder(getOkButton(), 5);
			getCancelButton().setVisible(true);
			setComponentZOrder(getCancelButton(), 6);
			getBookLbl().setVisible(false);
			getBookItCheckBox().setVisible(false);
			setForeground();
			setBackground(ColorSettings.ORDER_VIEW_RFQ_BACKGROUND_COLOR);
		}
	}

	/**
	 * Loads order types for the current instrument into combo
	 *
	 * @param ordTypes
	 */
	private void prepareOrderTypeCombo(OrderType[] ordTypes) {
		// removeAllItems and addItem fire the combo's action listener; the first item added
		// becomes selected and triggers onOrderTypeChanged before callers choose LIMIT.
		getOrderTypeCombo().removeAllItems();
		for (OrderType orderType : ordTypes) {
			getOrderTypeCombo().addItem(orderType);
		}
		getOrderTypeCombo().revalidate();
	}

	/**
	 * We have to do this to configure the cancel on cancel all orders button (cancelAllOrdersAction.setSide())
	 */
	private void configureCancelAllOrdersAction() {
		// Hands the configured mode to the cancel-all action; needs panelConfig to be loaded.
		cancelAllOrdersAction.setSide(panelConfig.getActionMode());
	}

	/**
	 * Hides all the panel components
	 *
	 */
	private void hideAllPanelComponents() {
		// Hides every child, including the bank-trader controls, so each mode starts from an empty
		// row and shows only what it places.
		Component[] comps = this.getComponents();
		for (Component comp : comps) {
			comp.setVisible(false);
		}
	}

	/**
	 * Loads the orders available to cancel into the orders combo
	 */
	private void loadOrdersAvailablesToCancel() {
		// Sorts the controller's cancellable orders with orderSorter and fills the combo; on any
		// failure the combo keeps its previous contents and the error is logged.
		try {
			List<TradeOrder> cancellableOrders = controller.getCancellableItems();
			Collections.sort(cancellableOrders, this.orderSorter);
			setItemsInCombo(cancellableOrders);
		} catch (ApplicationException e) {
			log.error("Error sorting orders", e);
		} catch (Exception e) {
			log.error("Error sorting orders", e);
		}
	}

	/**
	 * Orders two priced orders by price, highest first when the first order is a buy and lowest
	 * first otherwise, then by ascending stamp. Example: buys at 10 and 12 list 12 first; sells at
	 * 10 and 12 list 10 first. Any pair with a missing price or a non-price order compares equal,
	 * and Collections.sort is stable, so such orders keep their incoming order.
	 */
	private Comparator<TradeOrder> orderSorter = new Comparator<TradeOrder>() {

		@Override
		public int compare(TradeOrder o1, TradeOrder o2) {
			if (o1 instanceof SimplePriceOrder && o2 instanceof SimplePriceOrder) {
				SimplePriceOrder sp1 = (SimplePriceOrder) o1, sp2 = (SimplePriceOrder) o2;
				Price px1 = sp1.getPrice(), px2 = sp2.getPrice();

				// primary comparator
				if (px1 != null && px2 != null) {
					// compare by price, descending for buy orders
					int pxComp = (sp1.getActionType() == BuyAction.getInstance()) ? px2.compareTo(px1) : px1.compareTo(px2);
					if (pxComp != 0) {
						return pxComp;
					}

					// secondary comparator
					if (sp1.getStamp() < sp2.getStamp()) {
						return -1;
					} else if (sp1.getStamp() > sp2.getStamp()) {
						return 1;
					} else if (sp1.getStamp() == sp2.getStamp()) {
						return 0;
					}
				}
			}
			return 0;
		}
	};

	/**
	 * More than one order puts the header string first and enables both the combo and cancel-all;
	 * one order shows just that order with both disabled. Example: 3 orders give 4 entries with
	 * the header at index 0.
	 */
	public void setItemsInCombo(List<TradeOrder> items) {
		getOrdersCombo().removeAllItems();
		if (items.size() > 1) { // The "orders" string will appear in the combo only if there are more than one order in list.
			getOrdersCombo().addItem(ordersStr);
		}
		getOrdersCombo().setEnabled(items.size() > 1);
		getCancelAllOrdersButton().setEnabled(items.size() > 1);
		for (TradeOrder to : items) {
			getOrdersCombo().addItem(to);
		}
	}

	/**
	 * @param pCode
	 * @param price
	 * @param stopPx
	 * @param size
	 * @param selectedAccount
	 * @param validTifs
	 */
	private void refreshOrderView(String pCode, String price, Price stopPx, Size size, Account selectedAccount, List<Character> validTifs) { // NOSONAR
		// Replace-path refresh from the order's price text. Product context is set before values
		// so the fields interpret them for the right product. The stop price and its equivalent
		// are touched only when a stop price is given. For the CPX check, a selected CPX checkbox
		// or price text equal to "CPX" both yield a null price.
		loadAccountsCombo();
		getProdLb().setText(pCode);
		getSizeTxtField().setProductContext(panelConfig);
		getSizeTxtField().setValue(size);
		getPriceField().setProductContext(panelConfig);
		getStopPriceField().setProductContext(panelConfig);
		if (stopPx != null) {
			getStopPriceField().setValue(stopPx);
			stopPriceEQVCoordinator.alignPriceEQV();
		}
		if (price != null) {
			if (isCPXContract() && (this.getCpxCheckBox().isSelected() || "CPX".equals(price))) {
				getPriceField().setValue(new Price((BigDecimal) null));
			} else {
				getPriceField().setValue(price);
			}
			// Rate is realigned only when the rate field applies: days to maturity known and the
			// mode declares a Rate field.
			if (mustShowRate()) {
				priceRateCoordinator.alignRate();
			}
			priceEQVCoordinator.alignPriceEQV();
		}
		updateAccountComboFor(selectedAccount);
		updateBookOptionVisibility();
		updateCancelPreviousOptionVisibility();
		// The iceberg field is re-bound to the product and cleared on every refresh, so a previous
		// visible size never carries over.
		if (allowIcebergs) {
			getIcebergSizeField().setProductContext(panelConfig);
			getIcebergSizeField().setText("");
		}
	}

	/**
	 * Both conditions are required: a maturity, and the current mode's field set includes Rate.
	 */
	private boolean mustShowRate() {
		return panelConfig.getDaysToMaturity() != null && panelConfig.getActionMode().has(ActionMode.Field.Rate);
	}

	/**
	 * Requires the iceberg registry flag and the mode's field set to include Iceberg;
	 * onOrderTypeChanged additionally hides icebergs for stop types.
	 */
	private boolean mustShowIcebergControls() {
		return allowIcebergs && panelConfig.getActionMode().has(ActionMode.Field.Iceberg);
	}

	/**
	 * @param pCode
	 * @param price
	 * @param rate
	 * @param rateQuoted
	 * @param size
	 * @param selectedAccount
	 * @param validTifs
	 */
	private void refreshOrderView(String pCode, Price price, Rate rate, boolean rateQuoted, Size size, Account selectedAccount, Set<TIF> validTifs) { // NOSONAR
		// New-order refresh. Here the CPX decision uses the session phase, not the checkbox. Stop
		// price and its equivalent are reset to zero on each load. For rate-quoted products the
		// rate is written into the price field last, after the alignment calls, so the field ends
		// up holding the rate value.
		loadAccountsCombo();
		getProdLb().setText(pCode);
		getSizeTxtField().setProductContext(panelConfig);
		getSizeTxtField().setValue(size);
		getPriceField().setProductContext(panelConfig);
		getStopPriceField().setProductContext(panelConfig);
		if (price != null) {
			if (isCPXContract() && TradingSessionPhase.CPX.equals(panelConfig.getSelectedProd().getTradingSession().getPhase())) {
				getPriceField().setValue(new Price((BigDecimal) null));
			} else {
				getPriceField().setValue(price);
			}
			if (mustShowRate()) {
				priceRateCoordinator.alignRate();
			}
			priceEQVCoordinator.alignPriceEQV();
		}
		getStopPriceField().setValue(Price.ZERO);
		getEqvStopPriceField().setValue(Price.ZERO);
		if (rateQuoted && rate != null) {
			getPriceField().setValue(new Price(rate.getRate()));
		}
		updateAccountComboFor(selectedAccount);
		updateBookOptionVisibility();
		updateCancelPreviousOptionVisibility();
		if (allowIcebergs) {
			getIcebergSizeField().setProductContext(panelConfig);
			getIcebergSizeField().setText("");
		}
	}

	/**
	 * @param pCode
	 * @param price
	 * @param stopPx
	 * @param size
	 * @param selectedAccount
	 * @param validTifs
	 * @param cancellasOrders
	 * @param bookIt
	 */
	private void refreshOrderView(String pCode, String price, Price stopPx, Size size, Account selectedAccount, List<Character> validTifs, // NOSONAR
			boolean cancellasOrders, boolean bookIt) {
		// Applies the order's book flag unconditionally, but its cancel-previous flag only when
		// that option is visible, that is when the configuration makes it available.
		refreshOrderView(pCode, price, stopPx, size, selectedAccount, validTifs);
		getBookItCheckBox().setSelected(bookIt);
		if (getCancelLastOrderCheckBox().isVisible()) {
			getCancelLastOrderCheckBox().setSelected(cancellasOrders);
		}
	}

	/**
	 * getPanelMode
	 */
	@Override
	public ActionMode getPanelMode() {
		// Null before the first load because panelConfig is still unset.
		return panelConfig != null ? panelConfig.getActionMode() : null;
	}

	private void loadAccountsCombo() {
		loadAccountsCombo(false);
	}

	/**
	 * Loads accounts combo with accounts available for session user.
	 *
	 * @param force <code>true</code> to force loading, <code>false</code> to do so if necessary
	 */
	public void loadAccountsCombo(boolean force) {
		// Bank traders outside RFQ reload the controls' data on first use or when forced,
		// otherwise only reset their selection. For everyone else the combo is filled only while
		// empty, so force has no effect on it. Lookup failures print a stack trace and leave the
		// inputs as they were.
		try {
			if (isBankTrader() && currentActionMode != ActionMode.RFQ_MODE) {
				if (force || !mervalControls.isLoaded()) {
					mervalControls.loadData(getController().getAccounts());
				} else {
					mervalControls.resetSelection();
				}
			} else if (getAccountsCombo().getItemCount() == 0) {
				getAccountsCombo().setAccounts(getController().getAccounts());
			}
		} catch (ApplicationException e) {
			e.printStackTrace();
		} catch (NoSuchAccountException e) {
			e.printStackTrace();
		} catch (NoSuchProductException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets account to current account in panel
	 *
	 * @param selectedAccount current account in panel
	 */
	private void updateAccountComboFor(Account selectedAccount) {
		// For bank traders a null account leaves the controls untouched; otherwise the controls
		// receive the account's name. The plain combo is preset only when its value count is not
		// 1, so with a single account the combo keeps that one.
		log.debug("updateAccountComboFor() " + selectedAccount);
		if (isBankTrader() && currentActionMode != ActionMode.RFQ_MODE) {
			if (selectedAccount == null) {
				log.debug("selectedAccount is null");
				return;
			}
			DebugTools.stackDump(log);
			log.debug("updating merval controls with account : " + selectedAccount);
			if (selectedAccount != null) {
				mervalControls.setRofexAccount(selectedAccount.getName());
			}
		} else {
			if (getAccountsCombo().getValueCount() != 1) {
				log.info("Presetting selected account : " + selectedAccount);
				getAccountsCombo().setSelectedAccount(selectedAccount);
			}
		}
	}

	/**
	 * Adds TIFs in the set to the TIF combo
	 *
	 * @param validTifs the valid tifs for selected instrument
	 */
	private void addItemsToTIFCombo(Set<TIF> validTifs) {
		// Keeps the previous TIF when the new set still contains it. Example: GTD selected and new
		// set {DAY, IOC}: the first added item, DAY, ends selected. DAY selected and set {DAY,
		// GTD}: DAY is kept. Clearing and adding fire onTifChanged each time.
		TIF selectedTif = (TIF) getTIFCombo().getSelectedItem();
		getTIFCombo().removeAllItems();
		for (TIF tif : validTifs) {
			getTIFCombo().addItem(tif);
		}
		if (selectedTif != null && validTifs.contains(selectedTif)) {
			getTIFCombo().setSelectedItem(selectedTif);
		}
	}

	/**
	 * Book is never offered in the buy and sell views.
	 */
	private boolean bookPossible(ActionMode mode) {
		return mode != ActionMode.BUY_MODE && mode != ActionMode.SELL_MODE;
	}

	/**
	 * show or hide Book option depending on {@link PanelConfigurationForProduct#isBookOptionAvailable()}
	 */
	private void updateBookOptionVisibility() {
		// Visible only when the mode allows booking and the configuration offers the option.
		showBookOption(bookPossible(currentActionMode) && panelConfig.isBookOptionAvailable());
	}

	/**
	 * show or hide Cancel Previous option depending on {@link PanelConfigurationForProduct#isCancelPreviousOptionAvailable()}
	 */
	private void updateCancelPreviousOptionVisibility() {
		showCancelPreviousOption(panelConfig.isCancelPreviousOptionAvailable());
	}

	/**
	 * show or hide Book option
	 *
	 * @param show true=show false=hide
	 */
	private void showBookOption(boolean show) {
		getBookLbl().setVisible(show);
		getBookItCheckBox().setVisible(show);
	}

	/**
	 * show or hide CancelPrevious option
	 *
	 * @param show true=show false=hide
	 */
	private void showCancelPreviousOption(boolean show) {
		getCancelLastOrderLbl().setVisible(show);
		getCancelLastOrderCheckBox().setVisible(show);
	}

	/**
	 * Select Actions Configurations
	 *
	 */
	private void setActionsConfiguration() {
		// Ahora agrego todas las acciones
		// Cancelar
		Action cancelAction = new OrderCancelAction(getController());
		// Escape is bound at panel level for any focused descendant, so it cancels from any input;
		// the same action also backs both cancel buttons.
		this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "CANCEL_OP");
		this.getActionMap().put("CANCEL_OP", cancelAction);
		addCancelAction(cancelAction);

		// Aceptar
		Action okAction = new OrderOkAction(this, controller);
		// okButton must already exist because addOkAction reads the field directly.
		addOkAction(okAction);

		// Account
		Action accountAction = new ChangeAccountAction(getController());
		getAccountsCombo().addActionListener(accountAction);

		// Accept cancel of the selected order
		OutOkAction okCancelAction = new OutOkAction(controller, getOrdersCombo());
		getOrderCancelOkButton().addActionListener(okCancelAction);
		TraversalKeysHelper.ARROWS_NO_ENTER.applyTo(getOrderCancelOkButton());
		getOrderCancelOkButton().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "OK_CANCEL");
		getOrderCancelOkButton().getActionMap().put("OK_CANCEL", okCancelAction);

		// Cancel all orders
		addCancelAllOrdersAction();
	}

	/**
	 * @return the order controller
	 */
	private OrderController getController() {
		return controller;
	}

	/**
	 * Like the other component getters, builds the component on first call and caches it, so every
	 * caller gets the same instance whatever the call order.
	 */
	public JLabel getSizeLb() {
		if (sizeLb == null) {
			sizeLb = new JLabel(quantityStr);
		}
		return sizeLb;
	}

	/** {@inheritDoc} */
	@Override
	public JLabel getProdLb() {
		if (prodLb == null) {
			// Product label is at least 200 pixels wide, bold 12-point derived from the panel's
			// font, and not focusable so keyboard traversal skips it.
			Dimension dime = new Dimension(200, 25);
			prodLb = new JLabel(prodName);
			prodLb.setMinimumSize(dime);
			prodLb.setFont(getFont().deriveFont(Font.BOLD, (float) 12));
			prodLb.setFocusable(false);
		}
		return prodLb;
	}

	@Override
	public JComboBox<OrderType> getOrderTypeCombo() {
		if (orderType == null) {
			orderType = new JComboBox<OrderType>();
			// Every selection, including those made by code, runs onOrderTypeChanged through this
			// listener.
			orderType.addActionListener(new ChangeOrderTypeAction());
		}
		return orderType;
	}

	/** {@inheritDoc} */
	@Override
	public JCheckBox getCpxCheckBox() {
		if (cpxCheckBox == null) {
			cpxCheckBox = new JCheckBox();
			cpxCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Checking CPX locks the ticket to DAY and LIMIT, forces booking on and
					// cancel-previous off, and clears and hides the price, equivalent price, repo
					// label and iceberg inputs.
					if (((JCheckBox) e.getSource()).isSelected()) {
						getTIFCombo().setSelectedItem(TIF.DAY);
						getTIFCombo().setEnabled(false);
						getOrderTypeCombo().setSelectedItem(OrderType.LIMIT);
						getOrderTypeCombo().setEnabled(false);
						getBookItCheckBox().setSelected(true);
						getCancelLastOrderCheckBox().setSelected(false);
						getPriceField().setValue(new Price((BigDecimal) null));
						getPriceField().setVisible(false);
						getPriceLb().setVisible(false);
						if (isRegionalCurrency()) {
							getEqvPriceField().setValue(new Price((BigDecimal) null));
							getEqvPriceField().setVisible(false);
							getEqvPriceLb().setVisible(false);
						}
						getRepoRateLb().setVisible(false);
						getIcebergSizeLb().setVisible(false);
						getIcebergSizeField().setVisible(false);
					} else {
						// Unchecking restores the inputs only outside the CPX phase and outside
						// replace mode; otherwise the box is re-selected and the forced book and
						// cancel-previous values reapplied, so CPX cannot be turned off then.
						if (!TradingSessionPhase.CPX.equals(panelConfig.getSelectedProd().getTradingSession().getPhase()) && panelConfig.getActionMode() != ActionMode.REPLACE_ORDER_MODE) {
							getTIFCombo().setEnabled(true);
							getOrderTypeCombo().setEnabled(true);
							getBookLbl().setVisible(true);
							getBookItCheckBox().setVisible(true);
							getBookItCheckBox().setSelected(getBookOrderValue());
							getCancelLastOrderLbl().setVisible(true);
							getCancelLastOrderCheckBox().setVisible(true);
							getCancelLastOrderCheckBox().setSelected(getCancelPreviousOrdersValue());
							getPriceField().setVisible(true);
							// The price label and repo-rate label swap for rate-quoted products;
							// the equivalent price stays hidden for rate-quoted products or when
							// the preference hides it.
							getPriceLb().setVisible(!isRateQuoted());
							getEqvPriceField().setVisible(!hideEQVPrice && isRegionalCurrency() && !isRateQuoted());
							getEqvPriceLb().setVisible(!hideEQVPrice && isRegionalCurrency() && !isRateQuoted());
							getRepoRateLb().setVisible(isRateQuoted());
							getIcebergSizeLb().setVisible(true);
							getIcebergSizeField().setVisible(true);
						} else {
							((JCheckBox) e.getSource()).setSelected(true);
							getBookItCheckBox().setSelected(true);
							getCancelLastOrderCheckBox().setSelected(false);
						}
					}
				}
			});
			getCpxLbl().setLabelFor(cpxCheckBox);
		}
		return cpxCheckBox;
	}

	/**
	 * @return cpxLbl
	 */
	public JLabel getCpxLbl() {
		if (cpxLbl == null) {
			cpxLbl = new JLabel(cpxStr);
		}
		return cpxLbl;
	}

	/**
	 * @return iceberg Size Field
	 */
	@Override
	public RTVisibleSizeField getIcebergSizeField() {
		if (icebergSizeField == null) {
			// Iceberg size field matches the size field's 70 by 25 size and 10 columns.
			RTVisibleSizeField comp = new RTVisibleSizeField();
			comp.setMinimumSize(dim);
			comp.setPreferredSize(dim);
			comp.setColumns(10);
			getIcebergSizeLb().setLabelFor(comp);
			icebergSizeField = comp;
		}
		return icebergSizeField;
	}

	/**
	 * @return iceberg Size Label
	 */
	public JLabel getIcebergSizeLb() {
		if (icebergSizeLb == null) {
			icebergSizeLb = new JLabel(icebergSizeStr);
		}
		return icebergSizeLb;
	}

	private class ChangeOrderTypeAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent arg0) {
			onOrderTypeChanged();
		}
	}

	private class ChangeTifAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent arg0) {
			onTifChanged();
		}
	}

	/**
	 * A null selection occurs while the combo is being emptied and is ignored. Stop-price inputs
	 * follow the type's stop requirement, and book and cancel-previous are hidden for stop types.
	 * Icebergs need the mode's Iceberg field and a non-stop type. Example: a stop type on a
	 * regional-currency product with the hide preference off shows stop price and its equivalent
	 * and hides book.
	 */
	private void onOrderTypeChanged() {
		OrderType selItem = (OrderType) orderType.getSelectedItem();
		log.info("onOrderTypeChanged() : " + selItem);
		if (selItem == null) {
			return;
		}
		if (log.isDebugEnabled()) {
			log.debug("onOrderTypeChanged(" + selItem + ")");
		}
		refreshPriceComponents(selItem, isRateQuoted());
		getStopPriceLb().setVisible(selItem.isStopPriceRequired());
		getStopPriceField().setVisible(selItem.isStopPriceRequired());
		getEqvStopPriceField().setVisible(!hideEQVStopPrice && isRegionalCurrency() && selItem.isStopPriceRequired());
		getEqvStopPriceLb().setVisible(!hideEQVStopPrice && isRegionalCurrency() && selItem.isStopPriceRequired());

		// The TIF list is refiltered for the new type; addItemsToTIFCombo keeps the current TIF
		// when the new type still allows it.
		LinkedHashSet<TIF> filteredTIFs = new LinkedHashSet<TIF>(validTifs);
		filteredTIFs.retainAll(selItem.allowedTIFs());
		addItemsToTIFCombo(filteredTIFs);

		boolean stop = selItem.isStopPriceRequired();
		getBookLbl().setVisible(!stop);
		getBookItCheckBox().setVisible(!stop);
		getCancelLastOrderLbl().setVisible(!stop);
		getCancelLastOrderCheckBox().setVisible(!stop);

		boolean ice = mustShowIcebergControls();
		getIcebergSizeLb().setVisible(ice && !stop);
		getIcebergSizeField().setVisible(ice && !stop);
	}


	/**
	 * @param type
	 * @param repo
	 */
	private void refreshPriceComponents(OrderType type, boolean repo) {
		// repo selects which label shows; the price field itself shows whenever the type needs a
		// price, and the equivalent fields also need a regional currency and the hide preference
		// off.
		getPriceLb().setVisible(!repo && type.isPriceRequired());
		getRepoRateLb().setVisible(repo && type.isPriceRequired());
		getPriceField().setVisible(type.isPriceRequired());
		getEqvPriceField().setVisible( !hideEQVPrice && isRegionalCurrency() && type.isPriceRequired());
		getEqvPriceLb().setVisible(!hideEQVPrice && isRegionalCurrency() && type.isPriceRequired());
		getEqvStopPriceField().setVisible(!hideEQVStopPrice && isRegionalCurrency() && type.isStopPriceRequired());
		getEqvStopPriceLb().setVisible(!hideEQVStopPrice && isRegionalCurrency() && type.isStopPriceRequired());
	}

	/**
	 * GTD shows the date chooser with today as both minimum and default; any other TIF, or null
	 * while the combo is cleared, hides it. revalidate is needed because the visible set changed.
	 */
	private void onTifChanged() {
		TIF tif = (TIF) tifCombo.getSelectedItem();
		if (tif == TIF.GTD) {
			getTifDateField().setMinSelectableDate(today());
			getTifDateField().setDate(today());
		}
		getTifDateField().setVisible(tif == TIF.GTD);
		revalidate();
	}

	/**
	 * Truncates the current local time to midnight so the minimum and default date fall at the
	 * start of today.
	 */
	private Date today() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * @return accountsCombo
	 */
	@Override
	public AccountCombo getAccountsCombo() {
		if (accountsCombo == null) {
			// Fixed 110 by 25 size; the account label points to this combo for accessibility and
			// mnemonics.
			accountsCombo = new AccountCombo(true);
			accountsCombo.setMinimumSize(new Dimension(110, 25));
			accountsCombo.setPreferredSize(new Dimension(110, 25));
			getAccountLb().setLabelFor(accountsCombo);
		}
		return accountsCombo;
	}

	/**
	 * @return cancelButton
	 */
	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(cancelStr);
			cancelButton.setMinimumSize(dim);
		}
		return cancelButton;
	}

	/**
	 * @return okButton
	 */
	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(acceptStr);
			okButton.setMinimumSize(dim);
		}
		return okButton;
	}

	/**
	 * @return outCancelButton
	 */
	public JButton getOutCancelButton() {
		if (outCancelButton == null) {
			outCancelButton = new JButton(cancelStr);
			outCancelButton.setMinimumSize(dim);
		}
		return outCancelButton;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JCheckBox getBookItCheckBox() {
		if (bookItCheckBox == null) {
			bookItCheckBox = new JCheckBox();
			// Starts from the bookOrder snapshot. If the user unchecks it while CPX is selected,
			// the listener checks it again.
			bookItCheckBox.setSelected(bookOrder);
			bookItCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (!((JCheckBox) e.getSource()).isSelected() && cpxCheckBox.isSelected()) {
						bookItCheckBox.setSelected(true);
					}
				}
			});
			getBookLbl().setLabelFor(bookItCheckBox);
		}
		return bookItCheckBox;
	}

	/**
	 * @return cancelLastOrdersCheckBox
	 */
	@Override
	public JCheckBox getCancelLastOrderCheckBox() {
		if (cancelLastOrdersCheckBox == null) {
			cancelLastOrdersCheckBox = new JCheckBox();
			// Starts from the cancelPreviousOrders snapshot. If the user checks it while CPX is
			// selected, the listener unchecks it again.
			cancelLastOrdersCheckBox.setSelected(cancelPreviousOrders);
			cancelLastOrdersCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (((JCheckBox) e.getSource()).isSelected() && cpxCheckBox.isSelected()) {
						cancelLastOrdersCheckBox.setSelected(false);
					}
				}
			});
			getCancelLastOrderLbl().setLabelFor(cancelLastOrdersCheckBox);
		}
		return cancelLastOrdersCheckBox;
	}

	public JLabel getCancelLastOrderLbl() {
		if (cancelLastOrderLbl == null) {
			cancelLastOrderLbl = new JLabel(cancelPreviousOrdersStr);
		}
		return cancelLastOrderLbl;
	}

	public JLabel getBookLbl() {
		if (bookLbl == null) {
			bookLbl = new JLabel(bookStr);
		}
		return bookLbl;
	}

	public JLabel getEqvPriceLb() {
		if (eqvPriceLb == null) {
			eqvPriceLb = new JLabel(eqvPriceStr);
		}
		return eqvPriceLb;
	}

	public JLabel getEqvStopPriceLb() {
		if (eqvStopPriceLb == null) {
			eqvStopPriceLb = new JLabel(eqvStopPriceStr);
		}
		return eqvStopPriceLb;
	}


	public JLabel getPriceLb() {
		if (priceLb == null) {
			priceLb = new JLabel(priceStr);
		}
		return priceLb;
	}

	/**
	 * @return repo rateLb
	 */
	public JLabel getRepoRateLb() {
		if (repoRateLb == null) {
			repoRateLb = new JLabel(repoRateStr);
		}
		return repoRateLb;
	}

	/**
	 * @return rate Lb
	 */
	public JLabel getRateLb() {
		if (rateLb == null) {
			rateLb = new JLabel(rateStr);
		}
		return rateLb;
	}

	public JLabel getStopPriceLb() {
		if (stopPriceLb == null) {
			stopPriceLb = new JLabel(stopPriceStr);
		}
		return stopPriceLb;
	}

	/**
	 * @return sizeTxtField
	 */
	@Override
	public RTSizeField getSizeTxtField() {
		if (sizeTxtField == null) {
			RTSizeField comp = new RTSizeField();
			comp.setMinimumSize(dim);
			comp.setPreferredSize(dim);
			comp.setColumns(10);
			getSizeLb().setLabelFor(comp);
			sizeTxtField = comp;
		}
		return sizeTxtField;
	}

	/**
	 * @return tifCombo
	 */
	@Override
	public JComboBox<TIF> getTIFCombo() {
		if (tifCombo == null) {
			tifCombo = new JComboBox<TIF>();
			tifCombo.setToolTipText(tifStr);
			tifCombo.setBackground(this.getBackground());
			tifCombo.addActionListener(new ChangeTifAction());
		}
		return tifCombo;
	}

	/**
	 * @return accountLb
	 */
	public JLabel getAccountLb() {
		if (accountLb == null) {
			accountLb = new JLabel(accountStr);
			accountLb.setFocusable(false);
		}
		return accountLb;
	}

	 /**
	 * @return the EQV price text field
	 */
	public RTPriceField getEqvPriceField() {
		if (eqvPriceTxtField == null) {
			// Equivalent prices allow at most 2 decimals; this panel listens for focus loss so
			// both price pairs are realigned after editing.
			RTPriceField comp = new RTPriceField();
			comp.setColumns(PRICE_COLS);
			comp.setMaxDecimals(2);
			comp.setMinimumSize(dim);
			comp.addFocusListener(this);
			comp.requestFocusInWindow();
			getEqvPriceLb().setLabelFor(comp);
			eqvPriceTxtField = comp;
		}
		return eqvPriceTxtField;
	}
	 /**
	 * @return the EQV StopPrice text field
	 */
	public RTPriceField getEqvStopPriceField() {
		if (eqvStopPriceTxtField == null) {
			RTPriceField comp = new RTPriceField();
			comp.setColumns(PRICE_COLS);
			comp.setMaxDecimals(2);
			comp.setMinimumSize(dim);
			comp.addFocusListener(this);
			comp.requestFocusInWindow();
			getEqvStopPriceLb().setLabelFor(comp);
			eqvStopPriceTxtField = comp;
		}
		return eqvStopPriceTxtField;
	}

	/**
	 * @return the price text field
	 */
	@Override
	public RTPriceField getPriceField() {
		if (priceTxtField == null) {
			RTPriceField comp = new RTPriceField();
			comp.setColumns(PRICE_COLS);
			comp.setMinimumSize(dim);
			comp.setColumns(10);
			comp.requestFocusInWindow();
			getPriceLb().setLabelFor(comp);
			priceTxtField = comp;
		}
		return priceTxtField;
	}

	/**
	 * @return the rate field
	 */
	public RTRateField getRateField() {
		if (rateField == null) {
			RTRateField comp = new RTRateField();
			comp.setColumns(PRICE_COLS);
			comp.setMinimumSize(dim);
			comp.requestFocusInWindow();
			getRateLb().setLabelFor(comp);
			rateField = comp;
		}
		return rateField;
	}

	/** {@inheritDoc} */
	@Override
	public RTPriceField getStopPriceField() {
		if (stopPriceTxtField == null) {
			RTPriceField comp = new RTPriceField();
			// The stop-price field carries localized error texts for an invalid stop price and for
			// one that is not a tick multiple.
			String errorTitle = Lang.instance().getLocalString(I18N.OrderPanelInterface_error_invalidStopPrice);
			String errorMessage = Lang.instance().getLocalString(I18N.OrderPanelInterface_error_stopPriceNotTickMultiple);
			comp.setErrorTitle(errorTitle);
			comp.setErrorMessage(errorMessage);
			comp.setColumns(PRICE_COLS);
			comp.setMinimumSize(dim);
			comp.requestFocusInWindow();
			getStopPriceLb().setLabelFor(comp);
			stopPriceTxtField = comp;
		}
		return stopPriceTxtField;
	}

	/**
	 * returns TIF Date field
	 *
	 * @return tifDateFied
	 */
	@Override
	public JDateChooser getTifDateField() {
		if (tifDateField == null) {
			// The chooser uses a day/month/year format with a matching digit mask and underscore
			// placeholder; width is fixed at 110 while keeping the default preferred height.
			String format = "dd/MM/yyyy";
			String mask = "##/##/####";
			char placeholder = '_';
			tifDateField = new JDateChooser(format, mask, placeholder);
			tifDateField.setPreferredSize(new Dimension(110, tifDateField.getPreferredSize().height));
		}
		return tifDateField;
	}

	/**
	 * @return getOrdersCombo
	 */
	private JComboBox<Object> getOrdersCombo() {
		if (ordersCombo == null) {
			ordersCombo = new JComboBox<Object>();
		}
		return ordersCombo;
	}

	/**
	 * @return cancelAllOrdersButton
	 */
	private JButton getCancelAllOrdersButton() {
		if (cancelAllOrdersButton == null) {
			cancelAllOrdersButton = new JButton(cancelAllStr);
			cancelAllOrdersButton.setMinimumSize(dim);
		}
		return cancelAllOrdersButton;
	}

	/**
	 * Gets orderCancelOkButton.
	 *
	 * @return orderCancelOkButton
	 */
	private JButton getOrderCancelOkButton() {
		if (orderCancelOkButton == null) {
			orderCancelOkButton = new JButton(acceptStr);
			orderCancelOkButton.setMinimumSize(dim);
		}
		return orderCancelOkButton;
	}

	/**
	 * Gets the bidAccountLbl.
	 *
	 * @return the bidAccountLbl
	 */
	private JLabel getBidAccountLbl() {
		if (bidAccountLbl == null) {
			bidAccountLbl = new JLabel(bidAccountStr);
		}
		return bidAccountLbl;
	}

	/**
	 * Gets the offerAccountLbl.
	 *
	 * @return the offerAccountLbl
	 */
	private JLabel getOfferAccountLbl() {
		if (offerAccountLbl == null) {
			offerAccountLbl = new JLabel(offerAccountStr);
		}
		return offerAccountLbl;
	}

	/**
	 * Gets the bidAccountTxtFld.
	 *
	 * @return the bidAccountTxtFld
	 */
	@Override
	public JTextField getBidAccountTxtFld() {
		if (bidAccountTxtFld == null) {
			bidAccountTxtFld = new JTextField();
			bidAccountTxtFld.setMinimumSize(new Dimension(60, 25));
			bidAccountTxtFld.setColumns(5);
			getAccountLb().setLabelFor(bidAccountTxtFld);
		}
		return bidAccountTxtFld;
	}

	/**
	 * Gets the offerAccountTxtFld.
	 *
	 * @return the offerAccountTxtFld
	 */
	@Override
	public JTextField getOfferAccountTxtFld() {
		if (offerAccountTxtFld == null) {
			offerAccountTxtFld = new JTextField();
			offerAccountTxtFld.setMinimumSize(new Dimension(60, 25));
			offerAccountTxtFld.setColumns(5);
			getAccountLb().setLabelFor(offerAccountTxtFld);
		}
		return offerAccountTxtFld;
	}

	/**
	 * @param okAction action for the acceptButton!
	 */
	private void addOkAction(Action okAction) {
		// Uses the okButton field, so it is valid only after addComponents has created the button.
		addOkAction(okAction, okButton);
	}

	/**
	 * @param okAction action to perform when button is clicked
	 * @param button button
	 */
	private void addOkAction(Action okAction, JButton button) {
		button.addActionListener(okAction);
		TraversalKeysHelper.ARROWS_NO_ENTER.applyTo(button);
		button.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), okStr);
		button.getActionMap().put(okStr, okAction);
	}

	/**
	 * Add Cancel Action.
	 *
	 * @param cancelAction
	 */
	private void addCancelAction(Action cancelAction) {
		// Agrego acciones para cada uno de los botones.
		cancelButton.addActionListener(cancelAction);
		// The same cancel action backs the entry cancel button and the cancel-view cancel button,
		// each with Enter bound to it after the traversal helper is applied.
		TraversalKeysHelper.ARROWS_NO_ENTER.applyTo(cancelButton);
		cancelButton.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), cancelStr);
		cancelButton.getActionMap().put(cancelStr, cancelAction);
		outCancelButton.addActionListener(cancelAction);
		TraversalKeysHelper.ARROWS_NO_ENTER.applyTo(outCancelButton);
		outCancelButton.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), cancelStr);
		outCancelButton.getActionMap().put(cancelStr, cancelAction);
	}

	/**
	 * Configures cancel all orders button action
	 */
	private void addCancelAllOrdersAction() {
		// The action is kept in a field so configureCancelAllOrdersAction can hand it the mode
		// whenever a cancel view is shown.
		cancelAllOrdersAction = new CancelOrdersByProductAction(controller);
		getCancelAllOrdersButton().addActionListener(cancelAllOrdersAction);
		TraversalKeysHelper.ARROWS_NO_ENTER.applyTo(getCancelAllOrdersButton());
		getCancelAllOrdersButton().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), cancelAllStr);
		getCancelAllOrdersButton().getActionMap().put(cancelAllStr, cancelAllOrdersAction);
	}

	/**
	 * @see OrderPanelInterface#deshabilitar()
	 */
	@Override
	public void deshabilitar() {
		// First switches the controller to selection mode, then disables every entry input, both
		// account text fields and both buttons.
		controller.changeActiveMode(ActionMode.SELECTION_MODE);
		getAccountsCombo().setEnabled(false);
		getPriceField().setEnabled(false);
		getRateField().setEnabled(false);
		getStopPriceField().setEnabled(false);
		getSizeTxtField().setEnabled(false);
		getOkButton().setEnabled(false);
		getCancelButton().setEnabled(false);
		getBookItCheckBox().setEnabled(false);
		getCancelLastOrderCheckBox().setEnabled(false);
		getTIFCombo().setEnabled(false);
		getOrderTypeCombo().setEnabled(false);
		getBidAccountTxtFld().setEnabled(false);
		getOfferAccountTxtFld().setEnabled(false);
	}

	/**
	 * @see OrderPanelInterface#habilitar()
	 */
	@Override
	public void habilitar() {
		// prodLb is used directly; it exists after construction because addComponents creates it.
		prodLb.setEnabled(true);
		if (okButton != null) {
			okButton.setEnabled(true);
		}
		if (cancelButton != null) {
			cancelButton.setEnabled(true);
		}
		getSizeTxtField().setEnabled(true);
		getPriceField().setEnabled(true);
		getRateField().setEnabled(true);
		getBookItCheckBox().setEnabled(true);
		getCancelLastOrderCheckBox().setEnabled(true);
		getTIFCombo().setEnabled(true);
		getAccountsCombo().setEnabled(true);
		getOrderTypeCombo().setEnabled(true);
		getBidAccountTxtFld().setEnabled(true);
		getOfferAccountTxtFld().setEnabled(true);
	}

	// *****************************************************************************************************************************************
	// *****************************************************************************************************************************************
	/**
	 * Actualiza el font inicial de los componentes y el tamaño de las filas
	 *
	 * @param fontSizeOffset offset to apply to the sizes of the fonts
	 */
	@Override
	public void updateFontAndRowHeight(int fontSizeOffset) {
		// Obtengo el valor deseado para la fuente en base al nuevo tamaño deseado
		int haveToBookItCheckBoxFontSize = bookItCheckBoxFont.getSize() + fontSizeOffset;
		// Each size is baseline plus offset, never current plus offset. Example: a 12-point
		// baseline with offset 2 gives 14, and a later call with offset -2 gives 10, not 12.
		getBookItCheckBox().setFont(bookItCheckBoxFont.deriveFont(bookItCheckBoxFont.getStyle(), haveToBookItCheckBoxFontSize));

		int sizeLblFontSize = sizeLbFont.getSize() + fontSizeOffset;
		getSizeLb().setFont(sizeLbFont.deriveFont(sizeLbFont.getStyle(), sizeLblFontSize));

		int accLbFontSize = accountLbFont.getSize() + fontSizeOffset;
		getAccountLb().setFont(accountLbFont.deriveFont(accountLbFont.getStyle(), accLbFontSize));

		int priceLbFontSize = priceLbFont.getSize() + fontSizeOffset;
		getPriceLb().setFont(accountLbFont.deriveFont(accountLbFont.getStyle(), priceLbFontSize));

		int rateLbFontSize = rateLbFont.getSize() + fontSizeOffset;
		getRateLb().setFont(accountLbFont.deriveFont(accountLbFont.getStyle(), rateLbFontSize));

		int repoRateLbFontSize = repoRateLbFont.getSize() + fontSizeOffset;
		getRepoRateLb().setFont(accountLbFont.deriveFont(accountLbFont.getStyle(), repoRateLbFontSize));

		int bookLblFontSize = bookLblFont.getSize() + fontSizeOffset;
		getBookLbl().setFont(bookLblFont.deriveFont(bookLblFont.getStyle(), bookLblFontSize));

		int prodLbFontSize = prodLbFont.getSize() + fontSizeOffset;
		getProdLb().setFont(prodLbFont.deriveFont(prodLbFont.getStyle(), prodLbFontSize));

		int tifComboFontSize = tifComboFont.getSize() + fontSizeOffset;
		getTIFCombo().setFont(tifComboFont.deriveFont(tifComboFont.getStyle(), tifComboFontSize));

		int okButtonFontSize = okButtonFont.getSize() + fontSizeOffset;
		getOkButton().setFont(okButtonFont.deriveFont(okButtonFont.getStyle(), okButtonFontSize));

		int cancelButtonFontSize = cancelButtonFont.getSize() + fontSizeOffset;
		getCancelButton().setFont(cancelButtonFont.deriveFont(cancelButtonFont.getStyle(), cancelButtonFontSize));

		int sizeTxtFieldFontSize = sizeTxtFieldFont.getSize() + fontSizeOffset;
		getSizeTxtField().setFont(sizeTxtFieldFont.deriveFont(sizeTxtFieldFont.getStyle(), sizeTxtFieldFontSize));

		int priceTxtFieldFontSize = priceTxtFieldFont.getSize() + fontSizeOffset;
		getPriceField().setFont(priceTxtFieldFont.deriveFont(priceTxtFieldFont.getStyle(), priceTxtFieldFontSize));

		int rateTxtFieldFontSize = rateTxtFieldFont.getSize() + fontSizeOffset;
		getRateField().setFont(rateTxtFieldFont.deriveFont(rateTxtFieldFont.getStyle(), rateTxtFieldFontSize));

		int stopPriceTxtFieldFontSize = stopPriceTxtFieldFont.getSize() + fontSizeOffset;
		getStopPriceField().setFont(stopPriceTxtFieldFont.deriveFont(stopPriceTxtFieldFont.getStyle(), stopPriceTxtFieldFontSize));

		int accountCboFontSize = accountCboFont.getSize() + fontSizeOffset;
		getAccountsCombo().setFont(accountCboFont.deriveFont(accountCboFont.getStyle(), accountCboFontSize));

		int cancelAllOrdersButtonFontSize = cancelAllOrdersButtonFont.getSize() + fontSizeOffset;
		getCancelAllOrdersButton().setFont(cancelAllOrdersButtonFont.deriveFont(cancelAllOrdersButtonFont.getStyle(), cancelAllOrdersButtonFontSize));

		// The order-cancel OK button is sized from the cancel-all button's baseline font.
		getOrderCancelOkButton().setFont(cancelAllOrdersButtonFont.deriveFont(cancelAllOrdersButtonFont.getStyle(), cancelAllOrdersButtonFontSize));

		int bidAccTxtFldFontSize = bidAccountTxtFldFont.getSize() + fontSizeOffset;
		getBidAccountTxtFld().setFont(bidAccountTxtFldFont.deriveFont(bidAccountTxtFldFont.getStyle(), bidAccTxtFldFontSize));

		int offerAccountTxtFontSize = offerAccountTxtFldFont.getSize() + fontSizeOffset;
		getOfferAccountTxtFld().setFont(offerAccountTxtFldFont.deriveFont(offerAccountTxtFldFont.getStyle(), offerAccountTxtFontSize));

		int bidAccountLblFontSize = bidAccountLblFont.getSize() + fontSizeOffset;
		getBidAccountLbl().setFont(bidAccountLblFont.deriveFont(bidAccountLblFont.getStyle(), bidAccountLblFontSize));

		int offerAccountLblFontSize = offerAccountLblFont.getSize() + fontSizeOffset;
		getOfferAccountLbl().setFont(offerAccountLblFont.deriveFont(offerAccountLblFont.getStyle(), offerAccountLblFontSize));

		int ordenesComboFontSize = ordenesComboFont.getSize() + fontSizeOffset;
		getOrdersCombo().setFont(ordenesComboFont.deriveFont(ordenesComboFont.getStyle(), ordenesComboFontSize));

		int cancelLastOrderLblFontSize = cancelLastOrderLblFont.getSize() + fontSizeOffset;
		getCancelLastOrderLbl().setFont(cancelLastOrderLblFont.deriveFont(cancelLastOrderLblFont.getStyle(), cancelLastOrderLblFontSize));

		int outCancelButtonFontSize = outCancelButtonFont.getSize() + fontSizeOffset;
		getOutCancelButton().setFont(outCancelButtonFont.deriveFont(outCancelButtonFont.getStyle(), outCancelButtonFontSize));

		int orderTypeFontSize = orderTypeFont.getSize() + fontSizeOffset;
		getOrderTypeCombo().setFont(orderTypeFont.deriveFont(orderTypeFont.getStyle(), orderTypeFontSize));

		// Iceberg fonts are scaled only when icebergs are allowed, matching whether those
		// components were added.
		if (allowIcebergs) {
			int icebergFieldLblFontSize = icebergSizeFont.getSize() + fontSizeOffset;
			getIcebergSizeLb().setFont(icebergSizeFont.deriveFont(icebergSizeFont.getStyle(), icebergFieldLblFontSize));

			int icebergFieldFontSize = icebergSizeFieldFont.getSize() + fontSizeOffset;
			getIcebergSizeField().setFont(icebergSizeFieldFont.deriveFont(icebergSizeFieldFont.getStyle(), icebergFieldFontSize));
		}

		// Font changes alter preferred sizes, so the layout is redone.
		revalidate();
	}

	@Override
	public void loadPanelFor(PanelConfigurationForProduct panelConfig, TradeOrder order) { // NOSONAR
		// Replace flow: the order and configuration are stored and the mode laid out first, then
		// the order's values are applied over that layout.
		log.info("loadPanelFor(panel, order)");
		this.orderToReplace = order;
		this.panelConfig = panelConfig;
		validTifs = panelConfig.getValidTifs();
		validOrderTypes = panelConfig.getValidOrders();
		configurePanelFor(panelConfig.getActionMode());
		// Re-enables editing that the replace layout turned off; whether the price can actually
		// change is decided further down by setEnabled.
		getPriceField().setEditable(true);
		// The order must be a SimpleOrder, since the casts here and below throw otherwise.
		Size size = ((SimpleOrder) order).getSize();
		String pCode = ((SimpleOrder) order).getProductCode();
		List<Character> orderTif = new ArrayList<Character>();
		// The TIF combo is reduced to the order's own TIF, so the replace keeps it.
		getTIFCombo().removeAllItems();
		getTIFCombo().addItem(order.getOrderTif().getTif());
		getTIFCombo().setSelectedIndex(0);
		// Selecting the order's type fires onOrderTypeChanged, which sets price, stop, book and
		// iceberg visibility for that type.
		OrderType orderType = order.getOrderType();
		if (orderType != null) {
			getOrderTypeCombo().setSelectedItem(orderType);
		}
		Price stopPx = null;
		if (orderType.isStopPriceRequired()) {
			StopPriceOrderInterface stopOrder = (StopPriceOrderInterface) order;
			stopPx = stopOrder.getStopPrice();
		}
		// Price text is read only for types that require a price; stop price only for stop types,
		// whose order must implement StopPriceOrderInterface.
		String priceAsText = orderType.isPriceRequired() ? ((SimpleOrder) order).getPriceAsText() : null;
		refreshOrderView(pCode, priceAsText, stopPx, size, order.getAccount(), orderTif, order.haveToCancelLastOrder(), order.haveToPutInBook());
		// The price can change only for non-CPX orders whose type allows a price change on
		// replace; the stop price follows the same type rule.
		getPriceField().setEnabled(!((SimpleOrder) order).isCpx() && orderType.replaceAllowsPriceChange());
		getStopPriceField().setEnabled(orderType.replaceAllowsPriceChange());
		getBookLbl().setVisible(!orderType.isStopPriceRequired());
		getBookItCheckBox().setVisible(!orderType.isStopPriceRequired());
		// With the replace flag on, the iceberg field shows the order's display quantity, or the
		// iceberg inputs are hidden when it has none.
		if (ALLOW_ICEBERG_REPLACE) {
			SimpleOrder so = (SimpleOrder) order;
			if (so.getDisplayQuantity() != null) {
				getIcebergSizeField().setValue(so.getDisplayQuantity());
			} else {
				getIcebergSizeLb().setVisible(false);
				getIcebergSizeField().setVisible(false);
			}
		}
		// setSelected does not fire the CPX checkbox's action listener, so the branch below
		// applies the same CPX effects by hand.
		getCpxCheckBox().setSelected(((SimpleOrder) order).isCpx());
		getOrderTypeCombo().setEnabled(false);
		getTIFCombo().setEnabled(false);
		if (getCpxCheckBox().isSelected()) {
			getTIFCombo().setSelectedItem(TIF.DAY);
			getOrderTypeCombo().setSelectedItem(OrderType.LIMIT);
			getBookItCheckBox().setSelected(true);
			getCancelLastOrderCheckBox().setSelected(false);
			getPriceField().setValue(new Price((BigDecimal) null));
			getPriceField().setVisible(false);
			getPriceLb().setVisible(false);
			if (isRegionalCurrency()) {
				getEqvPriceField().setVisible(false);
				getEqvPriceLb().setVisible(false);
			}
			getIcebergSizeLb().setVisible(false);
			getIcebergSizeField().setVisible(false);
		} else {
			getPriceField().setVisible(true);
			getPriceLb().setVisible(true);
			getEqvPriceField().setVisible(!hideEQVPrice && isRegionalCurrency() && !isRateQuoted());
			getEqvPriceLb().setVisible(!hideEQVPrice && isRegionalCurrency() && !isRateQuoted());
			getIcebergSizeLb().setVisible(true);
			getIcebergSizeField().setVisible(true);
		}
	}

	@Override
	public void loadPanelFor(PanelConfigurationForProduct aPanelConfig) {
		log.debug("loadPanelFor(1)");
		orderToReplace = null;
		this.panelConfig = aPanelConfig;
		validTifs = panelConfig.getValidTifs();
		validOrderTypes = panelConfig.getValidOrders();
		cleanAccountTxtFld();
		configurePanelFor(panelConfig.getActionMode());
		Size minSize = panelConfig.getMinSize();
		Price bidPrice = panelConfig.getPrice();
		Rate rate = panelConfig.getRate();
		Price lastPrice = panelConfig.getLastPrice();
		Rate lastRate = panelConfig.getLastRate();

		Account selectedAccount = controller.getSelectedAccount();
		String pCode = panelConfig.getProdCode();

		boolean isRateQuoted = isRateQuoted();
		// Current price or rate counts only when non-zero; the last price counts when zero or
		// above. Example: rate-quoted with rate 0 and bid price 100 still uses the current values
		// through the price.
		boolean hasPriceOrRate = (isRateQuoted && rate != null && !rate.isZero()) || (bidPrice != null && !bidPrice.isZero());
		boolean hasLastPriceOrRate = (isRateQuoted && lastRate != null && !lastRate.isZero()) || (lastPrice != null && lastPrice.isMoreOrEqualsThanZero());

		if (hasPriceOrRate) {
			refreshOrderView(pCode, bidPrice, rate, isRateQuoted, minSize, selectedAccount, validTifs);
		} else if (hasLastPriceOrRate && panelConfig.getActionMode() != ActionMode.BID_MODE && panelConfig.getActionMode() != ActionMode.OFFER_MODE
				&& panelConfig.getActionMode() != ActionMode.BUY_CLICKING_MODE && panelConfig.getActionMode() != ActionMode.SELL_CLICKING_MODE) {
			refreshOrderView(pCode, lastPrice, lastRate, isRateQuoted, minSize, selectedAccount, validTifs);
		} else {
			refreshOrderView(pCode, Price.ZERO, Rate.ZERO, isRateQuoted, minSize, selectedAccount, validTifs);
		}
	}

	@Override
	public void loadPanel() {
	}

	// CPX handling currently applies to every contract
	private boolean isCPXContract() {
		return true;
	}

	@Override
	public void update(Observable o, Object arg) {
		// The notification argument must be the preferences editor. Only the two hide flags are
		// refreshed, then the current mode is laid out again so EQV inputs appear or disappear.
		OrderEntryPreferencesEditor editor = (OrderEntryPreferencesEditor) arg;
		try {
			hideEQVPrice = editor.getHideEQVPriceValue();
			hideEQVStopPrice = editor.getHideEQVStopPriceValue();
			configurePanelFor(currentActionMode);
			repaint();
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Either EQV field losing focus realigns both pairs, the price with its equivalent and the
		// stop price with its equivalent.
		priceEQVCoordinator.alignPriceEQV();
		stopPriceEQVCoordinator.alignPriceEQV();
	}
}
