/*
 * Connects account events and service readiness to an account selection view. The constructor
 * subscribes this model to ServiceReadyEvent and ServiceNotReadyEvent and registers readiness
 * handlers for UserAccountsManager. subscribeEvents and unSubscribeEvents add and remove the four
 * account added and removed subscriptions. inform wraps every delivered event in a runnable for
 * SwingTools.invokeLater, which forwards it to the matching view method or activates or
 * disconnects the view. The model also reads the logged user's accounts from UserAccountsManager
 * and records the selected account with the owning perspective through the focus service.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.accounts.model;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.AccountAddedEvent;
import com.norvidor.client.events.internal.AccountsAddedEvent;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.arch.model.DefaultModel;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.views.accounts.interfaces.AccountSelectionView;
import com.norvidor.client.gui.ui.mainview.workspace.views.accounts.view.AccountSelectionViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceAvailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceUnavailableHandler;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.useraccounts.events.AccountRemovedEvent;
import com.norvidor.client.services.useraccounts.events.AccountsRemovedEvent;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The account selection model interacts with managers and handles subscription
 * to events to react to account selection events from the user, as well as
 * being notified whenever a new account is available to select.
 *
 */
public class AccountSelectionModel extends DefaultModel<AccountSelectionView> {

    private static final Log log = LogFactory.getLog(AccountSelectionModel.class);

    /**
     * inform casts this view to AccountSelectionViewImpl for readiness events, so those branches
     * work only with that implementation.
     */
    private AccountSelectionView view;
    private InternalEventService intEvtService;
    private HandlersManagerClient handlersManagers;
    /**
     * Both handlers are built for UserAccountsManager, are registered with handlersManagers and
     * stay reachable through these fields.
     */
    private ServiceAvailableHandler servAvailHndlr;
    private ServiceUnavailableHandler servUnavailHndlr;

    /**
     * Readiness subscriptions start in the constructor, so they do not depend on subscribeEvents
     * being called.
     */
    public AccountSelectionModel(AccountSelectionView view) {
        this.view = view;
        this.intEvtService = InternalEventService.getInstance();
        this.subscribeManagersEvents();
    }

    @Override
    public void updateLookAndFeel(final PlasticXPLookAndFeel lookAndFeel) {
        try {
            UIManager.setLookAndFeel(lookAndFeel);
            // The look and feel's default cue list is copied into the play list key.
            UIManager.put("AuditoryCues.playList", UIManager.get("AuditoryCues.defaultCueList"));
            // The refresh has to follow setLookAndFeel so that existing components take the new UI
            // delegates.
            SwingUtilities.updateComponentTreeUI(view.getComponent());
        } catch (final UnsupportedLookAndFeelException e) {
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////// Environment
    // /////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void subscribeManagersEvents() {

        // Listen for services ready and non ready
        try {
            // This model is the listener for both readiness events, which reach inform.
            this.intEvtService.subscribe(ServiceReadyEvent.class, this);
            this.intEvtService.subscribe(ServiceNotReadyEvent.class, this);

            handlersManagers = new HandlersManagerClient();

            // Create 1 handler for ServiceReadyEvent
            servAvailHndlr = new ServiceAvailableHandler(view, UserAccountsManager.class);
            // Each handler is tied to exactly one event type: the available handler to
            // ServiceReadyEvent here, and the unavailable handler to ServiceNotReadyEvent below.
            handlersManagers.addHandlerFor(servAvailHndlr, ServiceReadyEvent.class);

            // Create 1 handler for ServiceNotReadyEvent
            servUnavailHndlr = new ServiceUnavailableHandler(view, UserAccountsManager.class);
            handlersManagers.addHandlerFor(servUnavailHndlr, ServiceNotReadyEvent.class);

        } catch (InvalidEventTypeException e) {
            // A failed subscription skips every later step in the try block. For example, if the
            // first subscribe fails, no handlers are created.
            log.error(e, e);
        } // catch
    }// subscribeManagersEvents

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////// GenericListener ///////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void subscribeEvents() {
        // Listen for account added events in order to add them in the combo
        try {
            // These four types match exactly those removed in unSubscribeEvents, so calling the
            // two methods as a pair leaves no account subscriptions behind.
            this.intEvtService.subscribe(AccountAddedEvent.class, this);
            this.intEvtService.subscribe(AccountsAddedEvent.class, this);
            this.intEvtService.subscribe(AccountRemovedEvent.class, this);
            this.intEvtService.subscribe(AccountsRemovedEvent.class, this);
        } catch (InvalidEventTypeException e) {
            log.error(e, e);
        } // catch
    }// subscribeEvents

    @Override
    public void unSubscribeEvents() {
        // Stop listening for account added and removed events
        try {
            // A failure on one type is logged and skips the unsubscriptions after it.
            this.intEvtService.unsubscribe(AccountAddedEvent.class, this);
            this.intEvtService.unsubscribe(AccountsAddedEvent.class, this);
            this.intEvtService.unsubscribe(AccountRemovedEvent.class, this);
            this.intEvtService.unsubscribe(AccountsRemovedEvent.class, this);
        } catch (InvalidEventTypeException e) {
            log.error(e, e);
        } // catch
    }// unSubscribeEvents

    @Override
    public synchronized void inform(final GenericEvent event) {
        // The event is captured in a runnable instead of being handled inline, and synchronized
        // covers only building it and handing it to SwingTools.invokeLater, not the view updates
        // inside it.
        Runnable runner = new Runnable() {
            public void run() {
                // Each event goes to at most one branch, and an event of any type not listed here
                // is dropped without effect.
                if (event instanceof AccountAddedEvent) {
                    AccountAddedEvent evt = (AccountAddedEvent) event;
                    // Add the account to the view
                    Account account = evt.getAccount();
                    view.addAccount(account);
                } else if (event instanceof AccountRemovedEvent) {
                    AccountRemovedEvent evt = (AccountRemovedEvent) event;
                    // Remove the account from the view
                    Account account = evt.getAccount();
                    view.removeAccount(account);
                } else if (event instanceof AccountsAddedEvent) {
                    AccountsAddedEvent evt = (AccountsAddedEvent) event;
                    // Load the accounts on the view
                    List<Account> accounts = evt.getAccounts();
                    view.loadAccounts(accounts);
                } else if (event instanceof AccountsRemovedEvent) {
                    AccountsRemovedEvent evt = (AccountsRemovedEvent) event;
                    // Remove the accounts from the view
                    List<Account> accounts = evt.getAccounts();
                    view.removeAccounts(accounts);
                } else if (event instanceof ServiceReadyEvent) {
                    // A ServiceReadyEvent for UserAccountsManager activates the view.
                    ServiceReadyEvent serviceReadyEvent = (ServiceReadyEvent) event;
                    // Only UserAccountsManager readiness activates the view here. Readiness of any
                    // other service is ignored.
                    if (serviceReadyEvent.getServiceClass().equals(com.norvidor.client.services.useraccounts.manager.UserAccountsManager.class)) {
                        ((AccountSelectionViewImpl) view).activate();
                    }
                } else if (event instanceof ServiceNotReadyEvent) {
                    ServiceNotReadyEvent serviceNotReadyEvent = (ServiceNotReadyEvent) event;
                    // Class equality is identity, so only the UserAccountsManager class itself
                    // disconnects the view; not-ready events for other services are ignored.
                    if (serviceNotReadyEvent.getServiceClass().equals(com.norvidor.client.services.useraccounts.manager.UserAccountsManager.class)) {
                        ((AccountSelectionViewImpl) view).disconnect();
                    }
                }
            }
        };
        // After this call the view is updated only when the runnable runs, not before inform
        // returns.
        SwingTools.invokeLater(runner);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////// DataLoader
    // //////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void askForInitialData() {
        // Load existing accounts from service in order to populate the Combo
        view.loadExistingAccounts();
        // Means, ask for the initial selected account...
        view.setInitialAccount();
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////// Model Methods
    // //////////////////////////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the accounts from the Service.
     * 
     * @return <b>List</b><code><Account></code> with the accounts for the
     *         currently logged user
     */
    public List<Account> getAccountsForLoggedUser() {
        // Null, not an empty list, is returned when the service is not ready or cannot be
        // obtained, so callers must check for null.
        List<Account> accounts = null;
        try {
            // Readiness is checked first, so getService is called only when UserAccountsManager
            // reports ready.
            boolean isSrvReady = ServiceManager.getInstance().isReady(UserAccountsManager.class);
            if (isSrvReady) {
                UserAccountsManager accSrv =
                        ServiceManager.getInstance().getService(UserAccountsManager.class);
                accounts = accSrv.getAllAvailableAccountsList();
            }
        } catch (UnAvailableServiceException e) {
            // The failure is logged with an empty message, and accounts stays null.
            log.error("", e);
        }
        return accounts;
    }// getAccountsForLoggedUser

    /**
     * Set the selected account for the owner perspective of this view.
     * 
     * @param account
     */
    public void setSelectedAccount(Account account) {
        // A null account, as the controller passes when its combo is missing, is forwarded
        // unchanged.
        try {
            FocusService focusService =
                    ServiceManager.getInstance().getService(PerspectiveManager.class);
            // The selection applies only to the perspective that owns this view.
            Perspective perspective = focusService.getOwner(view);
            focusService.setSelectedAccount(account, perspective);
        } catch (ServiceException e) {
            // When the service lookup fails, the selection is not recorded anywhere and is only
            // logged.
            log.error(e, e);
        }// catch
    }// setSelectedAccount

    /**
     * Checks whether the services this model depends on are ready.
     * 
     * @return True if the user accounts service is ready.
     */
    public boolean hasDependingServicesActives() {
        // This uses the same readiness test that guards getAccountsForLoggedUser.
        return ServiceManager.getInstance().isReady(UserAccountsManager.class);
    }// hasDependingServicesActives

}// AccountSelectionModel
