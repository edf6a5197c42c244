package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.gui.ui.banks.MervalControls;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.OrderController;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.SegmentStatusHelper;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is an abstract action for Offer, Sell and Bid actions.
 */
public abstract class OrderEnterAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(OrderEnterAction.class);
    protected OrderController controller;
    /**
     * Reset to false at the start of every validate call, so it reflects only the latest
     * validation.
     */
    private boolean canContinue = false;
    /**
     * Looked up on first use and cached. It stays null if the service lookup throws.
     */
    private UserAccountsManager accountService;

    public OrderEnterAction(OrderController controller) {
        this.controller = controller;
    }

    /**
     * Determine is actionPerformed has identified contract and account availability
     * @return true if conditions are met to continue
     */
    public boolean canContinue() {
        return canContinue;
    }

    private void loadAccountService() {
        if (accountService == null) {
            try {
                accountService = ServiceManager.getInstance().getService(UserAccountsManager.class);
            } catch (ServiceException e) {
                log.error(e, e);
            }
        }
    }

    /**
     * Obtains all available accounts of the user.
     * @param pCode product code
     * @return available accounts.
     */
    public List<Account> getAccountsForSelectedProduct(String pCode) {
        loadAccountService();
        if (accountService == null) {
            return Collections.emptyList();
        }
        return accountService.getAllAvailableAccountsList();
    }

    /**
     * Validates if the Action has appropriate data to allow ActionPerformed to continue.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        validate(true);
    }

    /**
     * Validates if this action has all required information prior to sending an
     * order.
     * @param checkAccounts false if you just want to validate if an instrument is selected and its tradable/negotiable.
     * true if you want to check if it is tradable/negotiable and has a valid account to negotiate with.
     */
    public void validate(boolean checkAccounts) {
        // Checks run in this order: selection, non-empty id, segment, status, accounts. Each
        // failure publishes a message and returns with canContinue still false.
        try {
            canContinue = false;
            if (!controller.hasSelectedProduct()) {
                sendMessage(Lang.instance().getLocalString(I18N.orderEnterAction_error_mustSelectContractFromPVI));
                return;
            }
            String pCode = controller.getSelectedProduct().getId();
            if (pCode == null || pCode.length() <= 0) {
                sendMessage(Lang.instance().getLocalString(I18N.orderEnterAction_error_mustSelectContract));
                return;
            }
            // A non-null segment name blocks entry and is formatted into the segmentDisabled
            // message.
            String segment = SegmentStatusHelper.getOutSegmentName(pCode);
            if (segment != null) {
                String message = String.format(Lang.instance().getLocalString(I18N.segmentDisabled), segment);
                sendMessage(message);
                return;
            }
            // Only READY_TO_TRADE passes; every other status blocks entry.
            if (controller.getStatus(pCode) != Status.READY_TO_TRADE) {
                sendMessage(Lang.instance().getLocalString(I18N.orderEnterAction_error_cannotTradeContract));
                return;
            }
            List<Account> accounts = getAccountsForSelectedProduct(pCode);
            // With checkAccounts false an empty list still passes. With it true, an empty list
            // passes only for bank traders, e.g. zero accounts and not a bank trader gives the
            // no-account message.
            if (accounts.isEmpty() && checkAccounts) {
                if (MervalControls.isBankTrader()){
                    canContinue = true;
                }
                else{
                    // warn that account is disabled, there are none associated to the contract/user/customer
                    sendMessage(Lang.instance().getLocalString(I18N.orderEnterAction_error_noAssociatedAccount));
                }
            } else {
                canContinue = true;
            }
        } catch (ApplicationException e1) {
            // canContinue stays false here because it was reset at the top.
            log.error(e1, e1);
        }
    }

    protected void sendMessage(String msg) {
        InternalEventService.getInstance().publish(new StatusMessageEvent(msg));
    }
}
