/*
 * Swing view for order entry that switches, through a CardLayout, between a selection panel and an
 * order input panel according to the current action mode. The constructor builds both panels from
 * factories and keeps them in the parallel lists panels and panelsNames, so the activePanel name
 * finds the panel to act on. changeToMode stores the mode, switches the card and asks the model to
 * refresh. The refreshOrderView overloads then load the active panel with a
 * PanelConfigurationForProduct built from the product and the mode. Most public methods first
 * check that they run on the Swing event thread.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.comp.view.BaseViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.OrderController;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.interfaces.OrderView;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.model.OrderModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.model.PanelConfigurationForProduct;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.ActionMode;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.ConfigurablePanel;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.OperationSelectionPanel;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.OperationSelectionPanelFactory;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.OrderEntryPanelFactory;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.OrderInputPanelFactory;
import com.norvidor.client.gui.util.SwingTools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderViewImpl extends BaseViewImpl<OrderController, OrderModel> implements OrderView {
	private static final Log log = LogFactory.getLog(OrderViewImpl.class);
	private static final long serialVersionUID = -8194469853232340744L;

	/**
	 * Modes that setActiveMode accepts; a mode outside this list is ignored, and the previous mode
	 * stays active.
	 */
	private final ArrayList<ActionMode> availableModes;
	private ActionMode activeMode = ActionMode.SELECTION_MODE;

	private JPanel centralPanel = null;

	/**
	 * panels and panelsNames are parallel, with index i of one matching index i of the other. A
	 * new panel needs its name added at the same position and a card of that name in centralPanel.
	 */
	private ArrayList<ConfigurablePanel> panels = null;
	private ArrayList<String> panelsNames = null;

	/**
	 * Name of the card on show; it must appear in panelsNames, or indexOf returns -1 and
	 * panels.get throws.
	 */
	private String activePanel = "SELECTION_PANEL";

	private ConfigurablePanel operationSelectionPanel = null;
	private ConfigurablePanel orderInputPanel = null;

	public OrderViewImpl() {
		super();
		SwingTools.checkEDT(log);
		panels = new ArrayList<ConfigurablePanel>();
		this.panelsNames = new ArrayList<String>();

		OrderEntryPanelFactory operationSelectionFactory = new OperationSelectionPanelFactory();
		this.operationSelectionPanel = operationSelectionFactory.buildOrderPanel(this.controller);

		this.panels.add(this.operationSelectionPanel);
		this.panelsNames.add("SELECTION_PANEL");

		OrderEntryPanelFactory genericPanelFactory = new OrderInputPanelFactory();
		this.orderInputPanel = genericPanelFactory.buildOrderPanel(this.controller);

		this.panels.add(this.orderInputPanel);
		this.panelsNames.add("ORDER_INPUT_PANEL");

		setLayout( new BorderLayout() );

		// These card names must match the strings in panelsNames and activePanel, which
		// switchPanelTo hands to CardLayout.show.
		centralPanel = new JPanel(new CardLayout());
		add( centralPanel, BorderLayout.CENTER );
		centralPanel.add((Component)this.operationSelectionPanel, "SELECTION_PANEL");
		centralPanel.add((Component)this.orderInputPanel, "ORDER_INPUT_PANEL");

		availableModes = new ArrayList<ActionMode>();
		availableModes.add(ActionMode.SELECTION_MODE);
		availableModes.add(ActionMode.BID_MODE);
		availableModes.add(ActionMode.OFFER_MODE);
		availableModes.add(ActionMode.BID_OUT_MODE);
		availableModes.add(ActionMode.OFFER_OUT_MODE);
		availableModes.add(ActionMode.BUY_MODE);
		availableModes.add(ActionMode.SELL_MODE);
		availableModes.add(ActionMode.BUY_CLICKING_MODE);
		availableModes.add(ActionMode.SELL_CLICKING_MODE);
		availableModes.add(ActionMode.REPLACE_ORDER_MODE);
		availableModes.add(ActionMode.BT_MODE);
		availableModes.add(ActionMode.RFQ_MODE);

		// Runs after the panels and modes are set up, because setActiveMode checks availableModes
		// and disableComponent reaches the active panel through the lists.
		initialize();
		// This 50x30 minimum replaces the 400x30 one set in initialize, while the preferred and
		// maximum sizes stay 400x30.
		setMinimumSize(new Dimension(50, 30));
		setViewName("OrderView");
		disableComponent();
	}
	

	/**
	 * The model is created before the controller because the controller receives it through
	 * getModel.
	 */
	@Override
	public void createModelAndController() {
		SwingTools.checkEDT(log);
		this.model = new OrderModel(this);
		this.controller = new OrderController(this, getModel());
	}

	private void initialize() {
		CardLayout cl = (CardLayout) centralPanel.getLayout();
		cl.show(centralPanel, "SELECTION_PANEL");

		setActiveMode(ActionMode.SELECTION_MODE);

		repaint();
		revalidate();

		Dimension dim = new Dimension(400, 30);
		setMinimumSize(dim);
		setPreferredSize(dim);
		setMaximumSize(dim);
		TraversalKeysHelper.ARROWS_AND_ENTER.applyTo(this);
	}
	
	private void setActiveMode(ActionMode mode) {
		if (!availableModes.contains(mode))
			return;

		this.activeMode = mode;
	}

	/**
	 * The mode is stored before switchPanelTo, so anything that calls getActiveMode during the
	 * model refresh sees it; the font update follows once activePanel has changed. A mode that
	 * setActiveMode rejects still switches the card, because switchPanelTo uses the argument.
	 */
	@Override
	public void changeToMode(ActionMode mode) {
		SwingTools.checkEDT(log);
		setActiveMode(mode);
	
		switchPanelTo(mode);
		updateFontAndRowHeightForPanel();
	}
	
	private void updateFontAndRowHeightForPanel() {
		int idx = this.panelsNames.indexOf(this.activePanel);
		ConfigurablePanel activePanel = panels.get(idx);
		activePanel.updateFontAndRowHeight(getFontSizeOffset());
	}
	
	/**
	 * Any mode other than SELECTION_MODE shows the input card, after a replace refresh for
	 * REPLACE_ORDER_MODE or a normal refresh for the rest. SELECTION_MODE shows the selection card
	 * and hands focus back to the products view through the model.
	 */
	private void switchPanelTo(ActionMode mode) {
		CardLayout cl = (CardLayout) centralPanel.getLayout();
		if(mode != ActionMode.SELECTION_MODE){
			activePanel = "ORDER_INPUT_PANEL";
			if(mode != ActionMode.REPLACE_ORDER_MODE){
				model.updateView();		
			} else {
				model.updateViewForReplace();		
			}
			cl.show(centralPanel, activePanel);
		} else {
			activePanel = "SELECTION_PANEL";
			cl.show(centralPanel, activePanel);
			model.backFocusToProductsView();
		}
	}	
	
	public OperationSelectionPanel getOperationSelectionPanel(){
		return (OperationSelectionPanel)this.operationSelectionPanel;
	}
	
	
	/**
	 * Installs the look and feel globally, restores the default auditory cue list, then reapplies
	 * UI delegates across this view's component tree.
	 */
	public void changeLookAndFeel(PlasticXPLookAndFeel lookAndFeel) {
		SwingTools.checkEDT(log);
		try {
			UIManager.setLookAndFeel(lookAndFeel);
		} catch (UnsupportedLookAndFeelException e) {

		}

		UIManager.put("AuditoryCues.playList",
				UIManager.get("AuditoryCues.defaultCueList"));
		SwingUtilities.updateComponentTreeUI(this);
	}
	
	
	@Override
	public ActionMode getActiveMode(){
		SwingTools.checkEDT(log);
		return this.activeMode;
	}

	/**
	 * Builds a fresh configuration from the product and the current mode and loads it into
	 * whichever panel is active.
	 */
	public void refreshOrderView(IProduct product){
		SwingTools.checkEDT(log);
		int idx = this.panelsNames.indexOf(this.activePanel);
		
		ConfigurablePanel activePanel = panels.get(idx);
		PanelConfigurationForProduct panelConfig = new PanelConfigurationForProduct(product, this.activeMode);
		
		activePanel.loadPanelFor(panelConfig);
	}

	/**
	 * The order is passed on only in REPLACE_ORDER_MODE; every other mode loads the product
	 * configuration alone.
	 */
	public void refreshOrderView(TradeOrder order, IProduct product){
		SwingTools.checkEDT(log);
		int idx = this.panelsNames.indexOf(this.activePanel);
		
		ConfigurablePanel activePanel = panels.get(idx);
		PanelConfigurationForProduct panelConfig = new PanelConfigurationForProduct(product, this.activeMode);
		if (this.activeMode.equals( ActionMode.REPLACE_ORDER_MODE)){
			activePanel.loadPanelFor(panelConfig, order);
		} else {
			activePanel.loadPanelFor(panelConfig);		
		}
	}


	/**
	 * Reloads the active panel without building a new product configuration.
	 */
	public void refreshOrderView(){
		SwingTools.checkEDT(log);
		int idx = this.panelsNames.indexOf(this.activePanel);
		
		ConfigurablePanel activePanel = panels.get(idx);
		activePanel.loadPanel();
	}

	/**
	 * Enables the base component, then only the active panel; the hidden card is not touched.
	 */
	@Override
    public void enableComponent() {
		SwingTools.checkEDT(log);
		super.enableComponent();
		int idx = this.panelsNames.indexOf(this.activePanel);
		ConfigurablePanel activePanel = panels.get(idx);
		activePanel.habilitar();
	}

	@Override
    public void disableComponent() {
		SwingTools.checkEDT(log);
		super.disableComponent();
		int idx = this.panelsNames.indexOf(this.activePanel);
		ConfigurablePanel activePanel = panels.get(idx);
		activePanel.deshabilitar();
	}

	/**
	 * Returns to selection mode first, which shows the selection card and refocuses the products
	 * view, and only then lets the base class disconnect.
	 */
	@Override
    public void disconnectComponent() {
		SwingTools.checkEDT(log);
		if (!this.activeMode.equals(ActionMode.SELECTION_MODE)){
			changeToMode(ActionMode.SELECTION_MODE);
		}
		super.disconnectComponent();
	}

	/**
	 * Lowers the shared offset by one and applies it to the panel that matches the mode; the other
	 * panel gets the new offset when changeToMode next shows it.
	 */
	@Override
	public void decreaseFontSize() {
		SwingTools.checkEDT(log);
		setFontSizeOffset(getFontSizeOffset() - 1);
		if( activeMode.equals(ActionMode.SELECTION_MODE) ){
			this.operationSelectionPanel.updateFontAndRowHeight(getFontSizeOffset());
		} else {
			this.orderInputPanel.updateFontAndRowHeight(getFontSizeOffset());
		}
	}

	/**
	 * Mirrors decreaseFontSize with a step of +1.
	 */
	@Override
	public void increaseFontSize() {
		SwingTools.checkEDT(log);
		setFontSizeOffset(getFontSizeOffset() + 1);
		if( activeMode.equals(ActionMode.SELECTION_MODE) ){
			this.operationSelectionPanel.updateFontAndRowHeight(getFontSizeOffset());
		} else {
			this.orderInputPanel.updateFontAndRowHeight(getFontSizeOffset());
		}
	}

	@Override
	public void showErrorMsg(final String errorMsg, final String title) {
		SwingTools.checkEDT(log);

		JOptionPane.showMessageDialog(this, errorMsg, title, JOptionPane.ERROR_MESSAGE);
	}

	public void updateFontAndRowHeight(int offset) {
	}
	
	/**
	 * Reapplies the current offset to the active panel only.
	 */
	@Override
	public void updateFontAndRowHeight() throws ApplicationException {
		SwingTools.checkEDT(log);
		updateFontAndRowHeightForPanel();
	}

	@Override
	public boolean hasActiveDependentServices() {
		return model.hasDependingServicesActives();
	}
}
