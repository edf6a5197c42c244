/*
 * Shared base for cancel actions. Subclasses call actionPerformed first, which stores the selected
 * product code in pCode and sets canContinue, then read both to decide what to cancel. The
 * preferences editor for the order entry module is looked up once at construction. It is then
 * queried on each call to getCancelConfirmationValue.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.preferences.OrderEntryPreferencesEditor;
import com.norvidor.client.gui.preferences.PreferencesEditorInterface;
import com.norvidor.client.gui.services.gui.preferences.manager.PreferencesAdministrator;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.OrderController;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * This class is an abstract action for orders cancellations.
 */
public abstract class OrderOutAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    /**
     * Product code from the last actionPerformed call; it keeps its previous value when the lookup
     * fails.
     */
    protected String pCode;
    private boolean canContinue = false;
    protected OrderController controller;
    private PreferencesEditorInterface prefEditor;
    
    public OrderOutAction(OrderController controller) {
        this.controller = controller;
        // Runs in the constructor, so the preferences editor is fixed for the lifetime of the
        // action.
        loadPreferences();
    }

    /**
     * Determine is actionPerformed has identified a contract to out
     * @return true if conditions are met to continue
     */
    protected boolean canContinue() {
        return canContinue;
    }

    /**
     * Validates if the Action has an instrument selected in order to cancel it's orders.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            pCode = controller.getSelectedProduct().getId();
            canContinue = true;
        } catch (ApplicationException e1) {
            showMessage(Lang.instance().getLocalString(I18N.orderCancellation_noContractSelected),
                    Lang.instance().getLocalString(I18N.orderCancellation_title));
            // A failed product lookup shows a modal error dialog and stops subclasses from
            // continuing.
            canContinue = false;
        }
    }

    protected void showMessage(String msg, String title) {
        // The dialog has no parent component, so Swing places it relative to a default frame
        // rather than the order entry view.
        JOptionPane.showMessageDialog(null, msg, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns false when the preference cannot be read, so callers treat a configuration failure
     * the same as confirmation being switched off.
     */
    protected boolean getCancelConfirmationValue() {
    	boolean showMessages = false;
    	try {
    		showMessages = ((OrderEntryPreferencesEditor)prefEditor).getCancelConfirmationValue();
    	} catch (ConfigurationException e) {
    		e.printStackTrace();
    	}
    	return showMessages;
    }
    
    private void loadPreferences() {
        PreferencesAdministrator prefAdmin;
        prefAdmin = SingletonRegistry
                .getSingleton(PreferencesAdministrator.class);
        prefEditor = prefAdmin
                .getPreferencesEditorModule("order_entry_module");
    }
}
