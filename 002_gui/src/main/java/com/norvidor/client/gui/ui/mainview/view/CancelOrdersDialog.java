/*
 * Dialog that cancels many orders at once, filtered by segment, account, side and contract type.
 * The constructor builds the Swing layout first and only then fills the four combo boxes, because
 * loadCombos writes into components that initComponents creates. Pressing accept reads the
 * selections and turns the "any" choices into nulls. It refuses a segment that the status helper
 * reports as unavailable, and otherwise hands the criteria to the order service's massive cancel
 * call. The dialog disposes itself only when that call succeeds, and failures at any step are
 * logged and shown to the user as an error box instead of escaping the event handler.
 */
package com.norvidor.client.gui.ui.mainview.view;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.contractTypes.ContractTypeWrapper;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.ui.comp.view.AccountCombo;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.SegmentProcessing;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.SegmentStatusHelper;
import com.norvidor.client.util.Side;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CancelOrdersDialog extends javax.swing.JDialog {

    private static final Log log = LogFactory.getLog(CancelOrdersDialog.class);
    private javax.swing.JButton acceptBtn;
    private javax.swing.JLabel accountLbl;
    private javax.swing.JLabel segmentLbl;
    /**
     * Its first entry is the placeholder SimpleAccount added in loadCombos, which
     * acceptBtnActionPerformed treats as "no account chosen" through isEmptyAccount.
     */
    private AccountCombo accountsCboBx;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JButton cancelBtn;
    /**
     * Holds every Side constant, Side.ALL included; ALL is turned into a null side before the
     * cancel is sent.
     */
    private javax.swing.JComboBox<Side> orderTypeCboBx;
    private javax.swing.JLabel orderTypeLbl;
    private javax.swing.JPanel ppalPanel;
    /**
     * The first item is ContractTypeWrapper.ALL, followed by one wrapped entry for each contract
     * type the product service returns.
     */
    private javax.swing.JComboBox<ContractTypeWrapper> productsCboBx;
    private javax.swing.JComboBox<Segment> segmentCboBx;
    private javax.swing.JLabel productsLbl;
    private javax.swing.JLabel tiltleLbl;
    private javax.swing.JPanel titlePanel;

    /**
     * The order matters: initComponents must run before loadCombos, or the combo fields would
     * still be null when they are filled.
     */
    public CancelOrdersDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        loadCombos();
    }

    /**
     * Looks the order service up through the service manager on every call and rewraps a lookup
     * ServiceException as an ApplicationException that keeps only the message; sendCancel catches
     * it like any other failure.
     */
    private OrderService getOrderService() throws ApplicationException {
        try {
            return ServiceManager.getInstance().getService(OrderManager.class);
        } catch (ServiceException e) {
            throw new ApplicationException(e.getMessage());
        }
    }

    /**
     * Fills the combos by appending. A null account list from getAccounts leaves only the
     * placeholder entry, and a ServiceException while reading contract types is logged and leaves
     * only the ALL entry. The three JComboBox fields are never cleared first, so a second call
     * would duplicate their items.
     */
    private void loadCombos() {
        //accounts
        List<Account> accounts = new ArrayList<>();
        // add an empty account
        accounts.add(new SimpleAccount());
        // Null here means the accounts service was not started or its lookup failed.
        List<Account> availableAccounts = getAccounts();
        if (availableAccounts != null) {
            accounts.addAll(availableAccounts);
        }
        this.accountsCboBx.setAccounts(accounts);

        //buys/sells
        for (Side side : Side.values()) {
            this.orderTypeCboBx.addItem(side);
        }

        //contract types
        //the "All" contract is added first, then the other contracts
        productsCboBx.addItem(ContractTypeWrapper.ALL);
        try {
            ProductsService pSrv = ServiceManager.getInstance().getService(ProductManager.class);
            Set<ContractType> types = pSrv.getAllContractTypes();
            for (ContractType type : types) {
                productsCboBx.addItem(ContractTypeWrapper.wrap(type));
            }
        } catch (ServiceException e) {
            log.error("", e);
        }
        //segments
        List<Segment> segments = SegmentProcessing.instance().getSegments();
        for (Segment segment : segments) {
            segmentCboBx.addItem(segment);
        }
    }

    /**
     * Builds the widget tree: the buttons panel at the bottom, the title panel at the top, and a
     * GroupLayout form in the centre with four label/combo rows. pack() at the end then sizes the
     * dialog from the preferred sizes set here.
     */
    private void initComponents() {

        buttonsPanel = new JPanel();
        cancelBtn = new JButton();
        acceptBtn = new JButton();
        titlePanel = new JPanel();
        tiltleLbl = new JLabel();
        ppalPanel = new JPanel();
        accountLbl = new JLabel();
        segmentLbl = new JLabel();
        orderTypeLbl = new JLabel();
        productsLbl = new JLabel();
        accountsCboBx = new AccountCombo(true);
        segmentCboBx = new JComboBox<>();
        orderTypeCboBx = new JComboBox<>();
        productsCboBx = new JComboBox<>();

        // DISPOSE_ON_CLOSE makes closing the window act like the cancel button: nothing is sent.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Lang.instance().getLocalString(I18N.CancelOrdersDialog_orderCancellation));
        setMinimumSize(new java.awt.Dimension(290, 37));
        setResizable(false);

        buttonsPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        buttonsPanel.setMinimumSize(new java.awt.Dimension(290, 37));
        buttonsPanel.setPreferredSize(new java.awt.Dimension(290, 40));

        acceptBtn.setText(Lang.instance().getLocalString(I18N.accept));
        acceptBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                acceptBtnActionPerformed(evt);
            }
        });
        buttonsPanel.add(acceptBtn);

        cancelBtn.setText(Lang.instance().getLocalString(I18N.cancel));
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });
        buttonsPanel.add(cancelBtn);

        getContentPane().add(buttonsPanel, BorderLayout.PAGE_END);

        titlePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        titlePanel.setMinimumSize(new java.awt.Dimension(290, 40));
        titlePanel.setPreferredSize(new java.awt.Dimension(290, 40));

        tiltleLbl.setText(Lang.instance().getLocalString(I18N.CancelOrdersDialog_selectCancellationCriteria));

        GroupLayout titlePanelLayout = new GroupLayout(titlePanel);
        titlePanel.setLayout(titlePanelLayout);
        titlePanelLayout.setHorizontalGroup(
                titlePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(titlePanelLayout.createSequentialGroup().addContainerGap().addComponent(tiltleLbl, GroupLayout.PREFERRED_SIZE, 230, GroupLayout.PREFERRED_SIZE).addContainerGap(58, Short.MAX_VALUE)));
        titlePanelLayout.setVerticalGroup(
                titlePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(titlePanelLayout.createSequentialGroup().addContainerGap().addComponent(tiltleLbl).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        getContentPane().add(titlePanel, BorderLayout.PAGE_START);

        ppalPanel.setMinimumSize(new java.awt.Dimension(290, 142));

        accountLbl.setText(Lang.instance().getLocalString(I18N.CancelOrdersDialog_account));

        orderTypeLbl.setText(Lang.instance().getLocalString(I18N.CancelOrdersDialog_orderType));

        productsLbl.setText(Lang.instance().getLocalString(I18N.CancelOrdersDialog_contracts));

        segmentLbl.setText(Lang.instance().getLocalString(I18N.CancelOrdersDialog_segment));

        GroupLayout ppalPanelLayout = new GroupLayout(ppalPanel);
        ppalPanel.setLayout(ppalPanelLayout);
        // Two columns: labels start 30 px from the left edge, and the combos start 27 px after the
        // widest label. Each combo is 121 px wide by preference, with a 46 px trailing gap.
        ppalPanelLayout.setHorizontalGroup(
                ppalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(ppalPanelLayout.createSequentialGroup().addGap(30, 30, 30)
                        .addGroup(ppalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(accountLbl).addComponent(orderTypeLbl).addComponent(productsLbl).addComponent(segmentLbl))
                        .addGap(27, 27, 27).addGroup(ppalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(segmentCboBx, 0, 121, Short.MAX_VALUE).addComponent(productsCboBx, 0, 121, Short.MAX_VALUE).addComponent(orderTypeCboBx, 0, 121, Short.MAX_VALUE).addComponent(accountsCboBx, 0, 121, Short.MAX_VALUE)).addGap(46, 46, 46)));
        // Rows run from top to bottom as segment, account, order type and contracts. Each label
        // gets a larger leading gap than its combo (25 against 19, 21 against 18), which places
        // the text lower than the combo's top edge.
        ppalPanelLayout.setVerticalGroup(
                ppalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(ppalPanelLayout.createSequentialGroup().addGroup(

                                        ppalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(ppalPanelLayout.createSequentialGroup().addGap(25, 25, 25).addComponent(segmentLbl)).addGroup(ppalPanelLayout.createSequentialGroup().addGap(19, 19, 19).addComponent(segmentCboBx, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(ppalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)

                                        .addGroup(ppalPanelLayout.createSequentialGroup().addGap(25, 25, 25).addComponent(accountLbl)).addGroup(ppalPanelLayout.createSequentialGroup().addGap(19, 19, 19).addComponent(accountsCboBx, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)

                                .addGroup(ppalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(ppalPanelLayout.createSequentialGroup().addGap(21, 21, 21).addComponent(orderTypeLbl)).addGroup(ppalPanelLayout.createSequentialGroup().addGap(18, 18, 18).addComponent(orderTypeCboBx, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(ppalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(ppalPanelLayout.createSequentialGroup().addGap(21, 21, 21).addComponent(productsLbl)).addGroup(ppalPanelLayout.createSequentialGroup().addGap(18, 18, 18).addComponent(productsCboBx, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addContainerGap(27, Short.MAX_VALUE)));

        // Gives all four combos one shared height, the largest preferred height among them.
        ppalPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[]{segmentCboBx, accountsCboBx, orderTypeCboBx, productsCboBx});

        getContentPane().add(ppalPanel, BorderLayout.CENTER);

        pack();
    }

    /**
     * Returns null, not an empty list, when the user-accounts service is not started or a
     * ServiceException occurs, so callers must check for null. The service is queried only after
     * isStarted reports it running.
     */
    private List<Account> getAccounts() {
        List<Account> accounts = null;
        try {

            boolean isSrvReady = ServiceManager.getInstance().isStarted(UserAccountsManager.class);
            if (isSrvReady) {

                UserAccountsManager accountService = ServiceManager.getInstance().getService(UserAccountsManager.class);
                accounts = accountService.getAllAvailableAccountsList();

            }

        } catch (ServiceException e) {
            log.error(e, e);
        }

        return accounts;
    }

    /**
     * Called with a null accountId when no account or the placeholder account was chosen, and with
     * a null side for Side.ALL. The dialog closes only after the call returns normally; on any
     * exception it stays open with its selections, so the user can try again after the error box.
     */
    private final void sendCancel(Segment segment, String accountId, Side side, ContractType productType) {

        try {
            getOrderService().massiveCancelOrders(segment, accountId, side, productType);
            dispose();
        } catch (Exception e) {
            log.error(e, e);
            JOptionPane.showMessageDialog(this, Lang.instance().getLocalString(I18N.CancelOrdersDialog_cancellationFailed), Lang.instance().getLocalString(I18N.CancelOrdersDialog_cancelling), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Closes without cancelling anything.
     */
    private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    /**
     * Collects the four criteria from the combos and passes them to sendCancel. The segment check
     * runs first and returns early, so no cancel is attempted on a segment reported as
     * unavailable.
     */
    private void acceptBtnActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            Segment segment = null;
            String accountId = null;
            Side side = null;
            ContractType productType = null;
            //segment
            segment = (Segment) segmentCboBx.getSelectedItem();
            // A non-null result is the status text to show, and the message is the localized
            // prefix followed by that text; null lets the cancel go ahead.
            String statusName = SegmentStatusHelper.getSegmentUnavailableMessage(segment);
            if (statusName != null) {
                String msg = Lang.instance().getLocalString(I18N.CancelOrdersDialog_segmentIs) + statusName;
                javax.swing.JOptionPane.showMessageDialog(this, msg, Lang.instance().getLocalString(I18N.CancelOrdersDialog_cancelling), JOptionPane.ERROR_MESSAGE);
                return;
            }

            //account
            Account accSelected = accountsCboBx.getSelectedAccount();
            // A missing selection and the placeholder both leave accountId null; otherwise the
            // selected item is read again and cast to Account to take its ID.
            if (accSelected != null && (!accSelected.isEmptyAccount())) {
                accountId = ((Account) this.accountsCboBx.getSelectedItem()).getID();
            }
            //side
            if (this.orderTypeCboBx.getSelectedItem() != Side.ALL) {
                side = (Side) this.orderTypeCboBx.getSelectedItem();
            } else {
                side = null;
            }
            //product type
            ContractTypeWrapper wrapper = (ContractTypeWrapper) this.productsCboBx.getSelectedItem();

            // Whatever getType returns for the selected wrapper, the ALL entry included, is
            // forwarded unchanged.
            productType = wrapper.getType();
            sendCancel(segment, accountId, side, productType);
        } catch (Exception e) {
            log.error(e, e);
            JOptionPane.showMessageDialog(this, Lang.instance().getLocalString(I18N.CancelOrdersDialog_cancellationFailed), Lang.instance().getLocalString(I18N.CancelOrdersDialog_cancelling), JOptionPane.ERROR_MESSAGE);
        }

    }
}
