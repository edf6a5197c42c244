/*
 * Handles the confirm action of the order-entry panel: it reads the panel's fields, validates
 * them, and hands a limit, market, stop, replace, BT_MODE or RFQ request to the OrderController.
 * actionPerformed picks the account from the BT account fields or the accounts combo. For bank
 * traders it instead runs a background account creation or alias step, and that worker's done()
 * callback carries on. createOrder(Account, ...) then runs the CPX, GTD, field and bid/offer price
 * checks, showing a modal dialog and stopping at the first failure. When every check passes, the
 * send is queued with SwingUtilities.invokeLater and the panel is reset to SELECTION_MODE; the
 * queued task dispatches on the mode it captured before that reset.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.IcebergLimitOrder;
import com.norvidor.client.arch.common.order.OrderType;
import com.norvidor.client.arch.common.order.SellAction;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.tifs.GTD_Tif;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.DataValidationException;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.arch.quotes.validation.QuoteSizeValidator;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.gui.ui.banks.MervalControls;
import com.norvidor.client.gui.ui.comp.view.AccountCombo;
import com.norvidor.client.gui.ui.comp.view.RTPriceField;
import com.norvidor.client.gui.ui.comp.view.RTSizeField;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.OrderController;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.ActionMode;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.ConfigurablePanel;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.OrderInputPanel;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.OrderPanelInterface;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.connection.manager.AccountCreationException;
import com.norvidor.client.services.connection.manager.AccountUpdateException;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.useraccounts.interfaces.BankAccountOwnership;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.CoreServiceUtils;
import com.norvidor.client.util.profiling.Profiler;
import com.norvidor.client.webservices.dto.AccountOnDemandDTO;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The view given to the constructor is cast to ConfigurablePanel and OrderInputPanel throughout,
 * so the panel passed in must implement both as well as OrderPanelInterface.
 */
public class OrderOkAction extends AbstractAction
{

    private static final long serialVersionUID = 5240276419298419527L;

    private static final Log log = LogFactory.getLog(OrderOkAction.class);

    private OrderPanelInterface view;

    private OrderController controller;

    /**
     * A single validator serves every RFQ check; its product is set right before each size
     * validation, so it carries no meaningful state between clicks.
     */
    private QuoteSizeValidator quoteSizeValidator = new QuoteSizeValidator();

    /**
     * Read once per instance from the registry under the key "IcebergLimitOrder", defaulting to
     * false. When false, the display quantity sent is null even if the iceberg size field holds
     * text, so the order is sent without a display quantity.
     */
    private final boolean allowIcebergs = OasisRegistry.instance().getBoolean(IcebergLimitOrder.class.getSimpleName(), false);

    public OrderOkAction(OrderPanelInterface panel, OrderController controller)
    {
        this.view = panel;
        this.controller = controller;
    }

    /**
     * True when the product's segment name is exactly "MERV"; both send paths use it to force the
     * cancel-last-order flag to false.
     */
    private boolean isMervalContract(final String pid) throws NoSuchProductException 
    {
        final IProduct prod = ProductUtils.getProductOrNull(pid);
        return prod.getSegmentName().equals("MERV");
    }

    /**
     * Runs on the Swing event thread, called from actionPerformed or from the account worker's
     * done(). bidAccount and offerAccount are only filled in BT_MODE; account is null there. Every
     * failed check shows a dialog and returns, so nothing is queued unless all checks pass.
     */
    private void createOrder(Account account, final String bidAccount, final String offerAccount)
    {
        Profiler.getInstance().orderRequested("account " + account, null);
        debug("createOrder()");
        final RTPriceField priceTxtField = view.getPriceField();
        final RTPriceField stopPriceTxtField = view.getStopPriceField();
        final RTSizeField sizeTxtField = view.getSizeTxtField();
        // Not final because a replaced order overrides it further down; the final copy used by the
        // queued task is taken only after that override.
        boolean cpx = view.getCpxCheckBox().isSelected();

        final RTSizeField icebergSizeField = view.getIcebergSizeField();
        // Iceberg mode is inferred purely from the iceberg size field having any text, not from
        // the order type.
        final boolean iceberg = !icebergSizeField.getText().isEmpty();

        final AccountCombo accountsCombo = view.getAccountsCombo();
        final boolean bookOrder = view.getBookItCheckBox().isSelected();
        final boolean cancelPreviousOrder = view.getCancelLastOrderCheckBox().isSelected();
        final ActionMode panelMode = ((ConfigurablePanel) view).getPanelMode();

        OrderTif tif = OrderTif.getOrderTif((TIF) view.getTIFCombo().getSelectedItem());

        final String pName = view.getProdLb().getText();
        OrderType ordType = null;
        // BT_MODE and RFQ_MODE have no order type, so ordType stays null; every later use of
        // ordType is reached only outside these two modes, or goes through helpers that treat null
        // as "no price needed".
        if (panelMode != ActionMode.BT_MODE && panelMode != ActionMode.RFQ_MODE)
        {
            ordType = (OrderType) view.getOrderTypeCombo().getSelectedItem();
        }
        try
        {
            if (cpx)
            {
                // A CPX order may not be STOP, STOP_LIMIT, MARKET or MARKET_TO_LIMIT; the
                // DataValidationException is caught at the bottom of this method and shown as a
                // dialog.
                if (Arrays.asList(OrderType.STOP, OrderType.STOP_LIMIT, OrderType.MARKET, OrderType.MARKET_TO_LIMIT).contains(ordType))
                {
                    debug("Not allowed: Order CPX has " + ordType + " type");
                    throw new DataValidationException(Lang.instance().getLocalString(I18N.OrderPanelInterface_error_CPX_orderType),
                            Lang.instance().getLocalString(I18N.validatingData));
                }
                else
                {
                    try
                    {
                        IProduct product = ProductUtils.getProductById(pName);
                        // Today is formatted as dd/MM/yyyy and parsed back to drop the time of
                        // day, then the product's last trading day, parsed the same way, is
                        // subtracted. Both values are midnights, so the difference is a whole
                        // number of days; 0 means the last trading day is today, and a CPX order
                        // is then refused.
                        if (TimeUnit.DAYS.convert(new SimpleDateFormat("dd/MM/yyyy").parse(
                                new SimpleDateFormat("dd/MM/yyyy").format(new Date())).getTime()
                                - new SimpleDateFormat("dd/MM/yyyy").parse(product.getLastTradingDay()).getTime(),
                                TimeUnit.MILLISECONDS) == 0L)
                        {
                            debug("Not allowed: Order CPX with today UDN");
                            throw new DataValidationException(Lang.instance().getLocalString(I18N.OrderPanelInterface_error_CPX_UDN),
                                    Lang.instance().getLocalString(I18N.validatingData));
                        }
                    }
                    catch (ServiceException | ParseException e)
                    {
                        // A failed product lookup or an unparsable last trading day is reported as
                        // an invalid expiration date, and the order is abandoned.
                        JOptionPane.showMessageDialog(getFrame(sizeTxtField),
                                Lang.instance().getLocalString(I18N.OrderPanelInterface_error_expirationDateInvalid),
                                Lang.instance().getLocalString(I18N.validatingData), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
            }

            // when replacing an order, the CPX flag comes from the order being replaced
            TradeOrder oldOrder = view.getOrderToReplace();
            // This override happens after the CPX type and date checks above, which used the
            // checkbox value; validation and sending below use the replaced order's flag.
            if (oldOrder != null)
            {
                cpx = ((SimpleOrder) oldOrder).isCpx();
            }

            // a replaced GTD order keeps its expiration date;
            // otherwise the entered expiration date is validated
            if (tif instanceof GTD_Tif)
            {
                // When replacing, the new GTD TIF takes the old order's expiry; if the old TIF is
                // not GTD, no date is set here and the date field is not consulted.
                if (oldOrder instanceof SimpleOrder)
                {
                    OrderTif oldTif = oldOrder.getOrderTif();
                    if (oldTif instanceof GTD_Tif)
                    {
                        GTD_Tif oldGtd = (GTD_Tif) oldTif;
                        ((GTD_Tif) tif).setExpireDate(oldGtd.getExpireDate());
                    }
                }
                else
                {
                    // A new GTD order needs a date no earlier than the field's minimum selectable
                    // date; a null date fails.
                    Date date = view.getTifDateField().getDate();
                    debug("Entered expiryDate : " + date);
                    boolean dateOk = false;
                    if (date != null)
                    {
                        Date minDate = view.getTifDateField().getMinSelectableDate();
                        debug("    expiry date : " + date + "/" + date.getTime());
                        debug("Min expiry date : " + minDate + "/" + minDate.getTime());

                        // The comparison is inclusive: a date whose time equals the minimum in
                        // milliseconds passes, and one a millisecond earlier fails.
                        dateOk = minDate.getTime() <= date.getTime();
                    }
                    if (!dateOk)
                    {
                        JOptionPane.showMessageDialog(getFrame(sizeTxtField),
                                Lang.instance().getLocalString(I18N.OrderPanelInterface_error_expirationDateInvalid),
                                Lang.instance().getLocalString(I18N.validatingData), JOptionPane.ERROR_MESSAGE);
                        view.getAccountsCombo().requestFocus();
                        return;
                    }
                    ((GTD_Tif) tif).setExpireDate(date.getTime());
                }
            }

            // dataIsValid shows its own dialog on failure, so a false result just ends this method
            // without queueing anything.
            if (dataIsValid(pName, priceTxtField, stopPriceTxtField, sizeTxtField, account, bidAccount, offerAccount, panelMode, tif,
                            ordType, oldOrder, iceberg, icebergSizeField, cpx))
            {
                // Outside RFQ the fields' own validateData checks run; for RFQ the quote
                // prevalidation below runs instead, and only when its global toggle is on.
                if (!rfq())
                {
                    // Replace and BT modes skip the price checks, so a replacement's price is not
                    // run through validateData here.
                    if (panelMode != ActionMode.REPLACE_ORDER_MODE && panelMode != ActionMode.BT_MODE)
                    {
                        if (ordType.isPriceRequired())
                        {
                            if (!priceTxtField.validateData())
                                {
                                    priceTxtField.requestFocus();
                                    return;
                                }
                        }

                        if (ordType.isStopPriceRequired())
                        {
                            if (!stopPriceTxtField.validateData())
                                {
                                    stopPriceTxtField.requestFocus();
                                    return;
                                }
                        }
                    }
                    // Unlike the price fields, a failing size field does not get focus before
                    // returning.
                    if (!sizeTxtField.validateData())
                        {
                            return;
                        }
                }
                else if (QuotesManager.getPrevalidationToggle())
                {
                    // Checks the request size against the product's rules, then the global cap on
                    // concurrent requests, then the per-product cap; any DataValidationException
                    // goes to the outer catch and appears as a dialog.
                    try
                    {
                        final IProduct product = ProductUtils.getProductById(pName);
                        quoteSizeValidator.setProduct(product);

                        //see if we can create a request (exchange rule filters)
                        quoteSizeValidator.validateRequestSize(sizeTxtField.getValue());
                        if (QuotesManager.instance().reachedMaxRequests())
                        {
                            throw new DataValidationException(
                                    Lang.instance().getLocalString(I18N.OrderPanelInterface_error_maxConcurrentRequestsReached),
                                    Lang.instance().getLocalString(I18N.requestImpossible));
                        }
                        if (QuotesManager.instance().reachedMaxRequests(product))
                        {
                            throw new DataValidationException(
                                    Lang.instance().getLocalString(I18N.OrderPanelInterface_error_requestInProgress) + product,
                                    Lang.instance().getLocalString(I18N.requestImpossibleFor) + product);
                        }
                    }
                    catch (ServiceException e)
                    {
                        // A service failure here only logs and returns, so the user gets no dialog
                        // and no request is sent.
                        log.error("", e);
                        return;
                    }
                }
                // Final copies are needed because the anonymous Runnable below captures them.
                final OrderType orderType = ordType;
                final Price price = priceTxtField.getValue();
                final Price stopPrice = stopPriceTxtField.getValue();

                // Only LIMIT orders are compared against the current bid and offer; all other
                // types go straight to sending.
                if (ordType == OrderType.LIMIT)
                {
                    //check price <=> tob
                    final String warning = validatePriceTOB(price, panelMode, pName, oldOrder, cpx);
                    if (warning != null)
                    {
                        final Object[] options = { Lang.instance().getLocalString(I18N.yes),
                                Lang.instance().getLocalString(I18N.no)
                        };
                        // This sets a look-and-feel default, so from now on Enter activates the
                        // focused button in this and every later dialog.
                        UIManager.put("Button.defaultButtonFollowsFocus",Boolean.TRUE);
                        // options[1] ("no") is the initial selection; closing the dialog returns
                        // CLOSED_OPTION, which is not YES_OPTION, so the order is dropped too.
                        final int answer = JOptionPane.showOptionDialog(getFrame(sizeTxtField), warning,
                                Lang.instance().getLocalString(I18N.OrderPanelInterface_priceValidation), JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                        view.getAccountsCombo().requestFocus();
                        if (answer != JOptionPane.YES_OPTION)
                        {
                            return;
                        }
                    }
                }

                final Size size = sizeTxtField.getValue();
                // BUY_MODE and SELL_MODE orders always go out with cancel-previous and book forced
                // off, whatever the checkboxes say.
                final boolean takeOrHit = panelMode == ActionMode.BUY_MODE || panelMode == ActionMode.SELL_MODE;
                final boolean cancelPrevious = takeOrHit ? false : cancelPreviousOrder;
                final boolean book = takeOrHit ? false : bookOrder;
                final String bidAccountFinal = bidAccount;
                final String offerAccountFinal = offerAccount;
                final Account accountFinal = account;
                final Size displayQuantity = allowIcebergs ? icebergSizeField.getValue() : null;
                final boolean cpxFinal = cpx;
                // Chooses the send path from the captured panelMode: BT, RFQ and replace have
                // their own calls, and every other mode goes through the order-type dispatch.
                Runnable runa = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (panelMode == ActionMode.BT_MODE)
                        {
                            createBTOrder(price, size, bidAccountFinal, offerAccountFinal, panelMode, pName);
                        }
                        else if (panelMode == ActionMode.RFQ_MODE)
                        {
                            createRFQ(size, accountFinal.getID(), pName);
                        }
                        else if (panelMode == ActionMode.REPLACE_ORDER_MODE)
                        {
                            createReplaceOrder(price, stopPrice, size, accountFinal, book, false, panelMode, tif, pName, oldOrder,
                                    iceberg, displayQuantity, cpxFinal);
                        }
                        else
                        {
                            createOrder(price, stopPrice, size, accountFinal, book, cancelPrevious, panelMode, tif, pName, orderType, iceberg,
                                    displayQuantity, cpxFinal);
                        }
                    }
                };

                // invokeLater queues the task behind the current event, so changeActiveMode below
                // runs first; the task still sees the original mode because panelMode was captured
                // as a final local.
                SwingUtilities.invokeLater(runa);
                /*
                 * Once the order has been sent the panel mode is reset to "SELECTION_MODE" so that
                 * the user sees the panel buttons enabled again.
                 */
                controller.changeActiveMode(ActionMode.SELECTION_MODE);
            }
        }
        catch (DataValidationException e)
        {
            // Reached for the CPX rules and the RFQ limits; the message and title come from the
            // exception.
            JOptionPane.showMessageDialog(getFrame(sizeTxtField), e.getMessage(), e.getTitle(), JOptionPane.ERROR_MESSAGE);
            accountsCombo.requestFocus();
            return;
        }
    }

    /**
     * Reads the panel mode afresh on each call rather than using a captured value.
     */
    private boolean rfq()
    {
        return ((ConfigurablePanel) view).getPanelMode() == ActionMode.RFQ_MODE;
    }

    /**
     * Picks the account source by panel mode and then calls createOrder; bank traders outside RFQ
     * take the asynchronous account path and return early.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        Account account;
        String bidAccount;
        String offerAccount;
        final AccountCombo accountsCombo = view.getAccountsCombo();
        final ActionMode panelMode = ((ConfigurablePanel) view).getPanelMode();
        final RTSizeField sizeTxtField = view.getSizeTxtField();
        final OrderInputPanel oip = (OrderInputPanel) view;
        try
        {
            bidAccount = null;
            offerAccount = null;
            account = null;
            // In BT_MODE the two accounts are free text and no Account object is resolved;
            // emptiness is checked later by dataIsValid.
            if (panelMode == ActionMode.BT_MODE)
            {
                bidAccount = view.getBidAccountTxtFld().getText();
                offerAccount = view.getOfferAccountTxtFld().getText();
            }
            else
            {
                // we are a bank trader
                if (oip.isBankTrader() && panelMode != ActionMode.RFQ_MODE)
                {
                    try
                    {
                        // validateAccountData throws AccountFieldsException for bad input, shown
                        // below as a validation dialog.
                        final MervalControls.AccountData data = oip.getMervalControls().validateAccountData();
                        log.info("Data entered will result in : " + data.operation);
                        // disable button and start process in secondary thread
                        createAccountAndSendOrder(data);

                        // The order is not sent here; the worker's done() calls createOrder once
                        // the account step finishes.
                        return;
                    }
                    catch (final MervalControls.AccountFieldsException e1)
                    {
                        JOptionPane.showMessageDialog(getFrame(sizeTxtField), e1.getMessage(),
                                Lang.instance().getLocalString(I18N.validatingData), JOptionPane.ERROR_MESSAGE);
                        view.getAccountsCombo().requestFocus();
                        return;
                    }
                }

                // A String item means the user typed an account id, which is resolved through
                // getAccountById; otherwise the item is already an Account.
                if (accountsCombo.getSelectedItem() instanceof String)
                {
                    String acc = (String) accountsCombo.getSelectedItem();
                    account = getAccountById(acc);
                }
                else
                {
                    account = (Account) accountsCombo.getSelectedItem();
                }
            }
            createOrder(account, bidAccount, offerAccount);
        }
        catch (NoSuchAccountException e1)
        {
            // Shown when a typed account id cannot be resolved, including when the lookup failed
            // with an ApplicationException that getAccountById rewrapped.
            JOptionPane.showMessageDialog(getFrame(sizeTxtField),
                    Lang.instance().getLocalString(I18N.OrderPanelInterface_error_invalidAccount),
                    Lang.instance().getLocalString(I18N.validatingData), JOptionPane.ERROR_MESSAGE);
            accountsCombo.requestFocus();
            return;
        }
    }

    // adds a new account to the account store
    private void addAccountToStore(final Account acc)
    {
        try
        {
            final UserAccountsManager accountService = ServiceManager.getInstance().getService(UserAccountsManager.class);
            accountService.addAccount(acc, true);
        }
        catch (ServiceException e)
        {
            // The failure is only logged; the caller still reloads the combo and sends the order
            // with the new account.
            log.error("", e);
        }
    }

    /**
     * Looks the account up by id and puts the alias under the "MERV" key of its segment-to-alias
     * map; a lookup failure is only logged.
     */
    private void updateAccountInStore(final String rofexAccount, final String mervalAlias)
    {
        try
        {
            final UserAccountsManager accountService = ServiceManager.getInstance().getService(UserAccountsManager.class);
            final Account account = accountService.getAccountByID(rofexAccount);

            account.getSegmentToAlias().put("MERV", mervalAlias);
        }
        catch (ServiceException e)
        {
            log.error("", e);
        }
    }

    /**
     * Returns null when the service lookup fails; createOrder then passes that null to
     * dataIsValid, which rejects it with the empty-account dialog.
     */
    private Account getAccountFromStore(final String rofexAccount)
    {
        Account account = null;
        try
        {
            final UserAccountsManager accountService = ServiceManager.getInstance().getService(UserAccountsManager.class);
            account = accountService.getAccountByID(rofexAccount);
        }
        catch (ServiceException e)
        {
            log.error("", e);
        }
        return account;
    }

    /**
     * Disables OK and Cancel, runs the account call off the event thread, and continues in done()
     * on the event thread. The order is sent only if the result is an account or a Boolean.
     */
    private void createAccountAndSendOrder(final MervalControls.AccountData data)
    {
        debug("createAccountAndSendOrder() entered..");
        final OrderInputPanel oip = (OrderInputPanel) view;
        // Blocking both buttons stops a second submission while the worker runs; done() re-enables
        // them before any other step.
        oip.getOkButton().setEnabled(false);
        oip.getCancelButton().setEnabled(false);

        final SwingWorker<Object, Void> worker = new SwingWorker<Object, Void>()
        {

            @Override
            protected Object doInBackground() throws Exception
            {
                try
                {
                    final OrderRoutingConnectionManager connService = SingletonRegistry
                            .getSingleton(OrderRoutingConnectionManager.class);

                    Object result = null;
                    // The two CREATE operations ask the server for a new account; ADD_MERVAL_ALIAS
                    // attaches an alias to an existing one.
                    if (data.operation == MervalControls.Operation.CREATE_ROFEX_ACC
                            || data.operation == MervalControls.Operation.CREATE_ROFEX_ACC_WITH_ALIAS)
                    {
                        // The last argument is true only for OWN_ACCOUNT ownership.
                        result = connService.createAccount(data.cuit, data.mervalAccount, data.ownership == BankAccountOwnership.OWN_ACCOUNT);
                    }
                    else if (data.operation == MervalControls.Operation.ADD_MERVAL_ALIAS)
                    {
                        result = connService.addAccountAlias(data.rofexAccount, data.mervalAccount);
                    }
                    else
                    {
                        // Any other operation yields FALSE, which done() treats as "send with the
                        // existing account".
                        result = Boolean.FALSE;
                    }
                    return result;
                }
                catch (AccountCreationException | AccountUpdateException e)
                {
                    InternalEventService.getInstance().publish(new StatusMessageEvent("Error : " + e.getMessage()));
                    // The exception is returned rather than thrown, so get() in done() receives it
                    // as a normal result and its message reaches the error dialog.
                    return e;
                }
            }

            @Override
            protected void done()
            {
                // Runs on the event thread after doInBackground ends, whether it returned normally
                // or threw.
                log.info("createAccountAndSendOrder() processing reply..");
                ((OrderInputPanel) view).getOkButton().setEnabled(true);
                ((OrderInputPanel) view).getCancelButton().setEnabled(true);

                Object result = null;
                String errorMessage = null;
                try
                {
                    // Any ExecutionException or InterruptedException from get() leaves result null
                    // and keeps its message for the dialog below.
                    result = get();
                }
                catch (ExecutionException | InterruptedException e1)
                {
                    errorMessage = e1.getMessage();
                }
                if (result instanceof AccountOnDemandDTO)
                {

                    // A new account from the server is turned into a SimpleAccount, stored, loaded
                    // into the combo, and then used for the order.
                    AccountOnDemandDTO accFromServer = (AccountOnDemandDTO) result;
                    log.info("Account obtained from server : " + accFromServer);

                    Account newRofexAccount = new SimpleAccount();
                    newRofexAccount.setName(accFromServer.getAccountId());
                    newRofexAccount.setAccountID(accFromServer.getAccountId());
                    // The CUIT is converted through longValue, so any fractional part is dropped.
                    newRofexAccount.setPersonID(new BigDecimal(accFromServer.getCuit().longValue()));
                    // add MERV number
                    newRofexAccount.getSegmentToAlias().put("MERV", accFromServer.getMervalId());
                    newRofexAccount.setOwnership(accFromServer.getOwnership());
                    // The new account is marked to confirm before it is added to the store.
                    newRofexAccount.setToConfirm(true);
                    // update accounts store
                    addAccountToStore(newRofexAccount);
                    // update GUI
                    oip.loadAccountsCombo(true);
                    // send the order..
                    createOrder(newRofexAccount, null, null);
                }
                else if (result instanceof Boolean)
                {
                    // TRUE means the alias was added on the server; the local account gets the
                    // same alias, and the stored account is then re-read for the order.
                    if ((Boolean) result)
                    {
                        log.info("Account updated by server : " + data.rofexAccount);
                        updateAccountInStore(data.rofexAccount, data.mervalAccount);
                        oip.loadAccountsCombo(true);
                        Account updatedAcc = getAccountFromStore(data.rofexAccount);
                        createOrder(updatedAcc, null, null);
                    }
                    else
                    {
                        // FALSE means neither creating nor updating took place, so the order is
                        // sent with the account looked up by the entered id; a failed lookup is
                        // only logged.
                        try
                        {
                            // no account was created or updated,
                            // so send the order with the existing account
                            Account account = getAccountById(data.rofexAccount);
                            createOrder(account, null, null);
                        }
                        catch (NoSuchAccountException e)
                        {
                            log.error("", e);
                        }
                    }
                }
                else if (result instanceof Exception)
                {
                    // A returned exception sends no order; only its message is shown.
                    errorMessage = ((Exception) result).getMessage();
                }
                // The error dialog appears only for failures of the account step; a failed send
                // shows its own dialog from createOrder instead.
                if (errorMessage != null)
                {
                    JOptionPane.showMessageDialog(getFrame((OrderInputPanel) view), errorMessage,
                            Lang.instance().getLocalString(I18N.OrderPanelInterface_creatingAccount), JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        // execute returns at once, so the "completed" debug line is logged before the worker
        // finishes.
        worker.execute();
        debug("createAccountAndSendOrder() completed.");
    }

    /**
     * Replaces the given order through the controller. The buy/sell side always comes from the
     * original order, and the order type is read from the combo when this queued task runs.
     */
    private void createReplaceOrder(Price price, Price stopPrice, Size size, Account account, boolean bookIt, boolean cancelLastOrder,
            ActionMode panelMode, OrderTif tif, String pName, TradeOrder order, boolean iceberg, Size displayQuantity, boolean cpx)
    {

        try
        {
            // MERVAL does not support parameter 'Cancel last order'
            if (isMervalContract(pName))
            {
                // The MERV check is the same one the new-order path applies.
                cancelLastOrder = false;
            }

            ActionType accion = ((SimpleOrder) order).getActionType();
            String orderIdToReplace = order.getClientOrderID();
            OrderType orderType = (OrderType) view.getOrderTypeCombo().getSelectedItem();
            controller.replacePriceOrder(tif, accion, pName, size, price, stopPrice, account, orderIdToReplace, orderType, null, bookIt,
                    cancelLastOrder, iceberg, displayQuantity, cpx);

        }
        catch (ApplicationException e)
        {
            // Errors in this and the other send methods are only logged; the panel has already
            // been reset to SELECTION_MODE.
            log.error(e, e);
        }
        catch (NumberFormatException ne)
        {
            log.error(ne, ne);
        }
        catch (NoSuchProductException e)
        {
            log.error("", e);
        }
    }

    /**
     * Sends a new order: the side comes from the panel mode and the controller call from the order
     * type. The types are distinct constants, so at most one branch runs, and an unlisted type
     * sends nothing.
     */
    private void createOrder(final Price price, final Price stopPrice, final Size size, final Account account, boolean putInBook,
            boolean cancelLastOrder, final ActionMode panelMode, final OrderTif tif, final String pName, final OrderType orderType,
            final boolean iceberg, final Size displayQuantity, boolean cpx)
    {
        // Null for modes that getActionTypeForPanelMode does not map to buy or sell; the null is
        // passed on to the controller.
        ActionType accion = getActionTypeForPanelMode(panelMode);
        try
        {
            // MERVAL does not support parameter 'Cancel last order'
            if (isMervalContract(pName))
            {
                cancelLastOrder = false;
            }

            if (orderType == OrderType.LIMIT)
            {
                controller.createLimitPriceOrder(tif, accion, pName, size, price, account, putInBook, cancelLastOrder, iceberg,
                        displayQuantity, cpx);
            }
            // MARKET and MARKET_TO_LIMIT pass no price; STOP passes only the stop price; LIMIT
            // passes only the limit price.
            if (orderType == OrderType.MARKET)
            {
                controller.createMarketOrder(tif, accion, pName, size, account, putInBook, cancelLastOrder, iceberg, displayQuantity, cpx);
            }
            if (orderType == OrderType.MARKET_TO_LIMIT)
            {
                controller.createMarketLimitOrder(tif, accion, pName, size, account, putInBook, cancelLastOrder, iceberg, displayQuantity, cpx);
            }
            if (orderType == OrderType.STOP)
            {
                controller.createStopOrder(tif, accion, pName, size, account, stopPrice, putInBook, cancelLastOrder, iceberg, displayQuantity,
                        cpx);
            }
            if (orderType == OrderType.STOP_LIMIT)
            {
                controller.createStopLimitOrder(tif, accion, pName, size, account, price, stopPrice, putInBook, cancelLastOrder, iceberg,
                        displayQuantity, cpx);
            }
            if (orderType == OrderType.STOP_LIMIT_MERVAL)
            {
                controller.createStopLimitMervalOrder(tif, accion, pName, size, account, stopPrice, stopPrice, putInBook, cancelLastOrder,
                        iceberg, displayQuantity, cpx);
            }
        }
        catch (ApplicationException e)
        {
            log.error(e);
        }
        catch (NoSuchProductException e)
        {
            // A missing product is logged as three separate lines.
            log.error("Product:");
            log.error(pName);
            log.error(" not founded!");
        }
        catch (NumberFormatException ne)
        {
            log.error(ne);
        }
    }

    /**
     * Block trades are sent with both account strings and no Account object, TIF or order type.
     */
    private void createBTOrder(final Price price, final Size size, final String bidAccount, final String offerAccount, ActionMode panelMode,
            final String pName)
    {
        try
        {
            controller.createBTOrder(pName, size, price, bidAccount, offerAccount);
        }
        catch (ApplicationException e)
        {
            log.error(e, e);
        }
        catch (NumberFormatException ne)
        {
            log.error(ne, ne);
        }
    }

    /**
     * An RFQ carries only the product, the size and the account id string.
     */
    private void createRFQ(final Size size, final String account, final String pName)
    {
        try
        {
            controller.createRFQ(pName, size, account);
        }
        catch (ApplicationException e)
        {
            log.error(e, e);
        }
        catch (NumberFormatException ne)
        {
            log.error(ne, ne);
        }
    }

    /**
     * BID, BUY and BUY_CLICKING map to the buy singleton; OFFER, SELL and SELL_CLICKING map to the
     * sell singleton; any other mode gives null.
     */
    private ActionType getActionTypeForPanelMode(ActionMode action)
    {
        ActionType actionType = null;
        if (action == ActionMode.BID_MODE || action == ActionMode.BUY_MODE || action == ActionMode.BUY_CLICKING_MODE)
        {
            actionType = BuyAction.getInstance();
        }
        else if (action == ActionMode.OFFER_MODE || action == ActionMode.SELL_MODE || action == ActionMode.SELL_CLICKING_MODE)
        {
            actionType = SellAction.getInstance();
        }

        return actionType;
    }

    /**
     * Null or an empty toString() counts as empty, so it works for text as well as for the TIF
     * object.
     */
    protected boolean isEmpty(Object txt)
    {
        if (txt == null || txt.toString().isEmpty())
        {
            return true;
        }
        return false;
    }

    /**
     * STOP_LIMIT_MERVAL is absent here, so its price field is never required by dataIsValid.
     */
    private boolean isPriceType(final OrderType ordType)
    {
        return (ordType == OrderType.LIMIT || ordType == OrderType.STOP_LIMIT);
    }

    /**
     * STOP_LIMIT_MERVAL is in the stop group, so it needs a stop price.
     */
    private boolean isStopPriceType(final OrderType ordType)
    {
        return (ordType == OrderType.STOP || ordType == OrderType.STOP_LIMIT || ordType == OrderType.STOP_LIMIT_MERVAL);
    }

    /**
     * Checks, in order, TIF, price, stop price, size, iceberg size, account and BT accounts. The
     * first empty field shows a dialog, moves focus to the accounts combo and returns false; true
     * means every required field has text.
     */
    private boolean dataIsValid(final String pName, final RTPriceField priceTxtField, final RTPriceField stopPriceTxtField,
            final RTSizeField sizeTxtField, final Account account, final String bidAccount, final String offerAccount, final ActionMode panelMode,
            final OrderTif tif, final OrderType ordType, final TradeOrder origOrder, final boolean iceberg, final RTSizeField icebergSizeField,
            final boolean cpx)
    {

        boolean ok = true;

        final String priceTxt = priceTxtField.getText();
        final String stopPriceTxt = stopPriceTxtField.getText();
        final String sizeTxt = sizeTxtField.getText();
        final String icebergSizeTxt = icebergSizeField.getText();

        // BT_MODE and RFQ_MODE need no TIF.
        if (isEmpty(tif) && panelMode != ActionMode.BT_MODE && panelMode != ActionMode.RFQ_MODE)
        {
            JOptionPane.showMessageDialog(getFrame(sizeTxtField),
                    Lang.instance().getLocalString(I18N.OrderPanelInterface_error_emptyTifField),
                    Lang.instance().getLocalString(I18N.validatingData), JOptionPane.ERROR_MESSAGE);
            view.getAccountsCombo().requestFocus();
            return false;
        }

        if (tif instanceof GTD_Tif)
        {
            // the expiration date is validated before this call
        }
        // A CPX order may leave the price empty even for LIMIT or STOP_LIMIT.
        if (isEmpty(priceTxt) && isPriceType(ordType) && !cpx)
        {
            JOptionPane.showMessageDialog(getFrame(sizeTxtField), Lang.instance().getLocalString(I18N.OrderPanelInterface_error_emptyPriceField),
                    Lang.instance().getLocalString(I18N.validatingData), JOptionPane.ERROR_MESSAGE);
            view.getAccountsCombo().requestFocus();
            return false;
        }

        if (isEmpty(stopPriceTxt) && isStopPriceType(ordType))
        {
            JOptionPane.showMessageDialog(getFrame(sizeTxtField),
                    Lang.instance().getLocalString(I18N.OrderPanelInterface_error_emptyStopPriceField),
                    Lang.instance().getLocalString(I18N.validatingData), JOptionPane.ERROR_MESSAGE);
            view.getAccountsCombo().requestFocus();
            return false;
        }

        if (isEmpty(sizeTxt))
        {
            JOptionPane.showMessageDialog(getFrame(sizeTxtField), Lang.instance().getLocalString(I18N.OrderPanelInterface_error_emptySizeField),
                    Lang.instance().getLocalString(I18N.validatingData), JOptionPane.ERROR_MESSAGE);
            view.getAccountsCombo().requestFocus();
            return false;
        }
        if (iceberg && isEmpty(icebergSizeTxt))
        {
            JOptionPane.showMessageDialog(getFrame(icebergSizeField), Lang.instance().getLocalString(I18N.OrderPanelInterface_error_emptySizeField),
                    Lang.instance().getLocalString(I18N.validatingData), JOptionPane.ERROR_MESSAGE);
            view.getAccountsCombo().requestFocus();
            return false;
        }

        // Every mode except BT_MODE needs a resolved, non-empty account; a null account from a
        // failed store lookup stops here.
        if (panelMode != ActionMode.BT_MODE && (account == null || account.isEmptyAccount()))
        {
            JOptionPane.showMessageDialog(getFrame(sizeTxtField),
                    Lang.instance().getLocalString(I18N.OrderPanelInterface_error_emptyAccountField),
                    Lang.instance().getLocalString(I18N.OrderPanelInterface_sendingOrder), JOptionPane.ERROR_MESSAGE);
            view.getAccountsCombo().requestFocus();
            return false;
        }

        // Block trades need both the bid and the offer account text.
        if (panelMode == ActionMode.BT_MODE)
        {
            if (isEmpty(bidAccount) || isEmpty(offerAccount))
            {
                JOptionPane.showMessageDialog(getFrame(sizeTxtField),
                        Lang.instance().getLocalString(I18N.OrderPanelInterface_error_emptyBlockTradeAccountFields),
                        Lang.instance().getLocalString(I18N.OrderPanelInterface_sendingOrder), JOptionPane.ERROR_MESSAGE);
                view.getAccountsCombo().requestFocus();
                return false;
            }

        }
        return ok;
    }

    /**
     * Dialogs are parented to the component's top-level window, which is cast to Frame.
     */
    Frame getFrame(JComponent component)
    {
        return (Frame) component.getTopLevelAncestor();
    }

    /**
     * Any ApplicationException from the lookup becomes NoSuchAccountException, which
     * actionPerformed shows as an invalid-account dialog.
     */
    protected Account getAccountById(String acc) throws NoSuchAccountException
    {
        try
        {
            return CoreServiceUtils.getAccountById(acc);
        }
        catch (ApplicationException e)
        {
            throw new NoSuchAccountException();
        }
    }

    private void debug(Object message)
    {
        if (log.isDebugEnabled())
        {
            log.debug(message);
        }
    }

    /**
     * Returns a localized warning when a limit price would cross the opposite side, or null for no
     * warning. CPX orders, products with no size on the opposite side, and service failures all
     * give null.
     */
    protected String validatePriceTOB(Price price, ActionMode mode, final String pid, TradeOrder oldOrder, boolean cpx)
    {
        // if order is CPX then there is no validation against TOB
        if (cpx)
        {
            return null;
        }
        try
        {
            final IProduct prod = ProductUtils.getProductById(pid);
            String warning = null;

            boolean rateQuoted = ProductUtils.isRateQuoted(prod);
            if (rateQuoted)
            {
                debug("This is an order for a Repo.");
            }
            ActionType action = getActionTypeForPanelMode(mode);
            debug("Action : " + action);
            // When replacing, the side comes from the original order instead of the panel mode.
            if (oldOrder != null)
            {
                log.info("current action was : " + action + ", oldAction=" + oldOrder.getActionType());
                action = oldOrder.getActionType();
            }
            if (action == BuyAction.getInstance())
            {
                Size offerSize = prod.getOfferSize();
                if (rateQuoted)
                {
                    BigDecimal tob = prod.getSellRate().getRate();
                    debug("Comparing bid to TOB " + offerSize + "@" + tob);
                    // Rate-quoted products compare in reverse: a buy rate below the sell rate
                    // warns. Example: sell rate 5.0 with offer size 10 and entered rate 4.5 gives
                    // 4.5 < 5.0, so a warning.
                    if (offerSize.getQty().compareTo(BigDecimal.ZERO) > 0 && price.getAmount().compareTo(tob) < 0)
                    {
                        warning = String.format(
                                Lang.instance().getLocalString(I18N.OrderPanelInterface_warning_rateLowerThanOffer), price.toString());
                    }
                }
                else
                {
                    BigDecimal tob = prod.getOfferPrice().getAmount();
                    debug("Comparing bid to TOB " + offerSize + "@" + tob);
                    // Example: offer 100 with offer size 5 and buy price 101 gives 101 > 100, so a
                    // warning; with offer size 0 nothing is compared and no warning results.
                    if (offerSize.getQty().compareTo(BigDecimal.ZERO) > 0 && price.getAmount().compareTo(tob) > 0)
                    {
                        warning = String.format(
                                Lang.instance().getLocalString(I18N.OrderPanelInterface_warning_pricehigherThanOffer), price.toString());
                    }
                }
            }
            else if (action == SellAction.getInstance())
            {
                Size bidSize = prod.getBidSize();
                if (rateQuoted)
                {
                    BigDecimal tob = prod.getBuyRate().getRate();
                    debug("Comparing offer to TOB " + bidSize + "@" + tob);
                    // For a rate-quoted sell, a rate above the buy rate warns while bid size is
                    // positive.
                    if (bidSize.getQty().compareTo(BigDecimal.ZERO) > 0 && price.getAmount().compareTo(tob) > 0)
                    {
                        warning = String.format(
                                Lang.instance().getLocalString(I18N.OrderPanelInterface_warning_rateHigherThanBid), price.toString());
                    }
                }
                else
                {
                    BigDecimal tob = prod.getBidPrice().getAmount();
                    // Example: bid 100 with bid size 3 and sell price 99 gives 99 < 100, so a
                    // warning.
                    if (bidSize.getQty().compareTo(BigDecimal.ZERO) > 0 && price.getAmount().compareTo(tob) < 0)
                    {
                        warning = String.format(Lang.instance().getLocalString(I18N.OrderPanelInterface_warning_priceLowerThanBid),
                                price.toString());
                    }
                }
            }
            return warning;
        }
        catch (ServiceException e)
        {
            // A failed product lookup yields no warning, so the LIMIT order proceeds without the
            // confirmation dialog.
            log.error("", e);
        }
        return null;
    }
}
