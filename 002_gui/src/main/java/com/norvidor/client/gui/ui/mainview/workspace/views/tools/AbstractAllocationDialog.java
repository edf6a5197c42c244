/*
 * Builds the shared Swing window for allocation and give-up work: a top table of trades to
 * allocate, a bottom table of allocation acknowledgements, and a row of action buttons. Subclasses
 * supply the titles, the button text and the allocation/give-up flag. The constructor wires an
 * AllocationOperationsModel and controller and then asks the model for initial data. Fresh trade
 * lists arrive through merge and acknowledgements through addAllocAck. Both post their table work
 * to the Swing thread. Acks that cannot touch the top table while auto-refresh is off are queued
 * in differedAcks and replayed on the next merge.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import ar.com.primary.model.enums.ContractType;

import com.jgoodies.looks.plastic.PlasticTheme;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.AccountType;
import com.norvidor.client.arch.common.AllocationStatus;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.AllocationRequest;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.ToAllocateOrder;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.external.AllocationType;
import com.norvidor.client.events.internal.AllocationAckEvent;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.MainOperation;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.ToAllocateTableModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.ToAllocateTableProp;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.services.allocations.interfaces.AllocationsService;
import com.norvidor.client.services.allocations.manager.AllocationsManager;
import com.norvidor.client.util.CoreServiceUtils;
import com.norvidor.client.util.ResettableTimer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractAllocationDialog extends JFrame {

    private static final Log log = LogFactory.getLog(AbstractAllocationDialog.class);
    private static final Dimension DIALOG_SIZE = new Dimension(900, 700);

    protected static final String TOP_ACCOUNTS_FILTER = "Top acc filter";
    protected static final String BOTTOM_ACCOUNTS_FILTER = "Bottom acc filter";
    protected static final String TOP_SEGMENTS_FILTER = "Top seg filter";
    protected static final String INCLUDE_EXPIRED_FILTER = "Include expired filter";
    protected static final String BOTTOM_SEGMENTS_FILTER = "Bottom seg filter";

    private static final String ALLOC_PREFERENCES = "Allocations";
    private static final String GIVEUP_PREFERENCES = "Giveups";
    private static final String TARGET_ACCOUNT_NODE_NAME = "targetAccount";

    /**
     * Column index of the ToAllocateOrder object in a bottom row; createBottomRow stores the order
     * as its ninth element, so the two must stay in step.
     */
    private static final int BOTTOM_ORDER_MODEL_IDX = 8;
    /**
     * Interval in milliseconds for the expiry ticker, so expiries in the top table refresh once
     * per second while the window is shown.
     */
    private static final int TIMER_PERIOD = 1000;

    private TradeSelectionPanel tradeSelectionPanel;

    private JTable bottomTable;
    private ToAllocateTable topTable;

    private JButton assignButton;
    private JButton cleanButton;
    private JButton cancelButton;
    private JButton updateButton;
    private JCheckBox autoRefreshCheck;

    private ToAllocateTableModel topTableModel;
    private DefaultTableModel bottomTableModel;

    private AllocationOperationsModel model;
    private AllocationOperationsController controller;

    /**
     * Empty initial data for bottomTableModel; the rows actually shown come from bottomDataVector
     * through applyFilterInBottomTableForSelectedAccountAndSegment.
     */
    private Vector<Vector<Object>> bottomData = new Vector<Vector<Object>>();
    private Vector<String> bottomColumnNames = new Vector<String>();
    /**
     * Master list of acknowledgement rows, newest first; updateRow edits it, and it is only copied
     * into bottomTableModel when the rows are republished.
     */
    private Vector<Vector<?>> bottomDataVector = new Vector<Vector<?>>();
    /**
     * Formats bottom-table times as hours, minutes and seconds only, e.g. a stamp at 14:05:09
     * shows as "14:05:09" with no date part.
     */
    private DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss"); //$NON-NLS-1$

    private Timer ticker;
    private ResettableTimer cursorTimer;
    /**
     * Acks received while auto-refresh was off, kept in arrival order so processDifferedAllocAcks
     * can apply them to the top table later.
     */
    private LinkedList<AllocationAckEvent> differedAcks = new LinkedList<AllocationAckEvent>();
    /**
     * Window identity built from the concrete subclass's simple name, an underscore and the
     * logged-in user, so each dialog kind gets its own name per user.
     */
    private String oasisName;
    private Consumer<FilterSelection> selectionListener;
    private final AllocationType type;

    protected abstract void addTitle();

    protected abstract String getTopTableTitle();

    protected abstract String getBottomTableTitle();

    protected abstract boolean isAllocation();

    protected abstract String getActionButtonName();

    public String getOasisName() {
        return oasisName;
    }

    /**
     * The order of steps matters: the controller must exist before initComponents registers it on
     * the buttons, and the column names must be loaded before initBottomTable builds the view
     * columns from them. setCentered needs the size set by pack, and data is only requested once
     * the tables exist.
     */
    protected AbstractAllocationDialog(JFrame owner, AllocationType type) {
        log.info("***** Timeout disabled =  " + ToAllocateTableModel.timeoutDisabled());
        this.type = type;
        setIconImage(MainWindow.getApplicationIcon());
        oasisName = getClass().getSimpleName() + "_" + MainWindow.getLoggedUserFromConnectionService();
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        SwingTools.checkEDT(log);
        createModelAndController();
        loadBottomColumnames();
        addTitle();
        initComponents();
        setCentered();
        // The data from this request reaches the top table through the model; the tables built
        // above must already exist.
        model.askForInitialData();
        updateLookAndFeelTheme(GUIConnectionAdmin.getInstance().getMainWindow().getTheme());
    }

    /**
     * A new ticker is created each time the window is shown and stopped when it is hidden. Hiding
     * also clears the trade selection, so reopening starts with no filter selected.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            initTicker();
        } else {
            tradeSelectionPanel.clearSelection();
            stopTicker();
        }
    }

    /**
     * Centres the packed window and clamps its size to the screen. For example, a 900x700 window
     * on a 1920x1080 screen goes to (510, 190). On an 800x600 screen both sides are clamped,
     * giving (0, 0).
     */
    private void setCentered() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = getSize(); // dialog size
        if (size.height > screenSize.height) {
            size.height = screenSize.height;
        }
        if (size.width > screenSize.width) {
            size.width = screenSize.width;
        }
        setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
    }

    /**
     * Each tick asks the top table model to recompute expiries; it runs on the Swing thread
     * because javax.swing.Timer fires there.
     */
    private void initTicker() {
        log.info("initTicker");
        ticker = new Timer(TIMER_PERIOD, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                topTableModel.refreshExpiries();
            }
        });
        ticker.start();
    }

    private void stopTicker() {
        log.info("Stop expiry ticker");
        ticker.stop();
    }

    /**
     * Installs the main window's Plastic theme as the global look and feel. It then repaints this
     * frame's component tree so components already built pick up the theme.
     */
    private void updateLookAndFeelTheme(PlasticTheme aTheme) {
        PlasticXPLookAndFeel.setPlasticTheme(aTheme);
        PlasticXPLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();

        try {
            UIManager.setLookAndFeel(lookAndFeel);

        } catch (UnsupportedLookAndFeelException ex) {
        }

        SwingUtilities.updateComponentTreeUI(this);
    }

    /**
     * Must be called on the Swing thread, as checkEDT asserts, and only after initComponents has
     * created the checkbox.
     */
    protected void setAutoRefresh(boolean value) {
        SwingTools.checkEDT(log);
        autoRefreshCheck.setSelected(value);
    }

    private void createModelAndController() {
        SwingTools.checkEDT(log);
        model = new AllocationOperationsModel(this, isAllocation());
        controller = new AllocationOperationsController(this, model);
    }

    public JCheckBox getAutoRefreshCheck() {
        return autoRefreshCheck;
    }

    /**
     * Builds the bottom model's column names: one localized name per AllocatedTableProp constant,
     * in enum order, then one extra column for the order object.
     */
    private void loadBottomColumnames() {
        for (AllocatedTableProp prop : AllocatedTableProp.values()) {
            bottomColumnNames.add(Lang.instance().getLocalString(AllocatedTableProp.class, prop.name()));
        }

        // This extra column has no view column in setAllocatedTableColumns, so the order stored in
        // each row stays hidden while still being reachable by updateRow.
        bottomColumnNames.add(Object.class.getSimpleName());
    }

    void cleanItems() {
        topTableModel.cleanItems();
    }

    public void refreshViewData() {
        log.info("refreshViewData()");
        SwingTools.checkEDT(log);
        model.askForInitialData();
    }

    /**
     * Collects the values offered by the trade selection panel from the orders in the top table.
     * Only orders on TEMP accounts contribute.
     */
    private TradeSelectionPanel.FilterData generateFilterData() {
        TradeSelectionPanel.FilterData data = new TradeSelectionPanel.FilterData();
        List<ToAllocateOrder> orders = topTableModel.getToAllocateOrders();
        for (ToAllocateOrder order : orders) {
            try {
                Account account = CoreServiceUtils.getAccountById(order.getAccountId());
                // When the account lookup throws, the catch only logs, so that order is still
                // counted as if it were a TEMP account.
                if (!AccountType.TEMP.equals(account.getAccountType())) {
                    continue;
                }
            } catch (NoSuchAccountException | ApplicationException e) {
                log.error("", e);
            }
            data.accounts.add(order.getAccountId());
            data.instruments.add(order.getProductCode());

            // An order whose product code is unknown still adds its account and instrument, but no
            // segment, underlying product or contract type.
            IProduct contract = ProductUtils.getProductOrNull(order.getProductCode());
            if (contract == null) {
                continue;
            }
            data.segments.add(Segment.display(contract.getSegmentName()));
            data.products.add(contract.getUnderlying().getSymbol());

            String type = Lang.instance().getLocalString(ContractType.class, contract.getType()
                    .toString());
            data.types.add(type);
        }
        return data;
    }

    /**
     * Asks the top model for the requests and an AllocateStatus. It shows at most one popup, in
     * this order of precedence: invalid rows, then overallocation, then an empty selection.
     */
    public List<AllocationRequest> getOrdersToBeAllocated() {
        ToAllocateTableModel.AllocateStatus allocateStatus = new ToAllocateTableModel.AllocateStatus();
        List<AllocationRequest> allocationRequests = new LinkedList<AllocationRequest>();
        topTableModel.getTradesToAllocate(allocationRequests, allocateStatus);
        if (allocateStatus.isInvalidRows()) {
            invalidRowsPopup();
        } else if (allocateStatus.isOverallocated()) {
            overallocationPopup();
        } else {
            if (allocationRequests.isEmpty()) {
                noAllocationPopup();
            }
        }
        // The list is returned in every case, so a caller receives the requests even when an error
        // popup was just shown and must check for itself.
        return allocationRequests;
    }

    /**
     * Sets the wait cursor and starts a one-minute timer that puts the default cursor back if
     * displayDefaultCursor is never reached.
     */
    void displayWaitingCursor() {
        getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        cursorTimer = new ResettableTimer(60 * 1000, () -> {
            log.debug("expiring wait cursor");
            getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        });
        cursorTimer.start();
    }

    /**
     * Expects displayWaitingCursor to have run first, because it stops the timer that call created
     * before restoring the default cursor on the Swing thread.
     */
    void displayDefaultCursor() {
        log.info("Displaying default cursor");
        cursorTimer.stop();
        SwingTools.invokeLater(() -> getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)));
    }

    /**
     * Applies the panel's filter to the top table and then resets the INCLUDE column for the
     * filtered rows.
     */
    protected void filterTopTable(FilterSelection filterSelection, boolean includeExpired) {
        SwingTools.checkEDT(log);
        log.info("filterTopTable() with " + filterSelection);
        topTable.setFilter(filterSelection, includeExpired);
        // Of the two consumers, the first ticks INCLUDE only for operations that are not frozen
        // and have an item count of zero; the second clears INCLUDE.
        topTable.updateMainOperations(
                mo -> mo.setValue(ToAllocateTableProp.INCLUDE, !mo.isFrozen() && mo.getItemCount() == 0),
                mo -> mo.setValue(ToAllocateTableProp.INCLUDE, false));
        topTable.getModelImpl().fireTableDataChanged();
    }

    /**
     * Copies every row of bottomDataVector into a new vector on the Swing thread and makes it the
     * bottom model's data. The columns are re-given as bottomColumnNames, and the hidden order
     * column is kept.
     */
    protected void applyFilterInBottomTableForSelectedAccountAndSegment() {
        SwingTools.invokeLater(() -> {
            Vector<Vector<?>> result = new Vector<Vector<?>>();
            Enumeration<Vector<?>> e = bottomDataVector.elements();

            while (e.hasMoreElements()) {

                Vector<?> row = e.nextElement();
                result.add(row);
            }

            bottomTableModel.setDataVector(result, bottomColumnNames);
            bottomTableModel.fireTableDataChanged();

        });
    }

    /**
     * Applies a new trade list. Deferred acks are replayed first, from the calling thread, so
     * their posted tasks are queued before this merge task.
     */
    void merge(List<ToAllocateOrder> newState) {
        log.info("merge()");
        processDifferedAllocAcks();
        SwingTools.invokeLater(() -> {
            topTableModel.merge(newState);
            log.info("topTableModel now has rowcount : " + topTableModel.getRowCount());
            // The filter data is rebuilt from the merged rows, so the panel only offers values
            // present in the new state.
            tradeSelectionPanel.loadData(generateFilterData());
            // Restores the target account last saved for this dialog kind, or the empty string if
            // none was saved.
            tradeSelectionPanel.setTargetAccountValue(getTargetAccountPreference());
            // This resets INCLUDE exactly as filterTopTable does, then copies the panel's target
            // account into every main operation before a single full repaint.
            topTable.updateMainOperations(
                    mo -> mo.setValue(ToAllocateTableProp.INCLUDE, !mo.isFrozen() && mo.getItemCount() == 0),
                    mo -> mo.setValue(ToAllocateTableProp.INCLUDE, false));
            String account = tradeSelectionPanel.getTargetAccountValue();
            topTable.updateMainOperations(
                    mo -> mo.setValue(ToAllocateTableProp.TARGET_ACCOUNT, account),
                    mo -> mo.setValue(ToAllocateTableProp.TARGET_ACCOUNT, account));
            topTable.getModelImpl().fireTableDataChanged();
        });
    }

    void cleanTableModel() {
        SwingTools.invokeLater(() -> topTableModel.clear());
    }

    /**
     * Each replayed ack is forced to update the top table whatever the checkbox says, and it is
     * removed from the queue as it is taken.
     */
    void processDifferedAllocAcks() {
        while (!differedAcks.isEmpty()) {
            AllocationAckEvent event = differedAcks.pop();
            addAllocAck(event, true);
        }
    }

    /**
     * Auto-refresh decides whether the top table is touched now or the ack is deferred.
     */
    void addAllocAck(AllocationAckEvent event) {
        addAllocAck(event, autoRefreshCheck.isSelected());
    }

    /**
     * All work runs on the Swing thread. The ack is matched first against this client's own
     * allocation requests and then, failing that, against a main operation in the top table by
     * operation id. Acks matching neither are dropped.
     */
    private void addAllocAck(AllocationAckEvent event, boolean updateTopTable) {
        SwingTools.invokeLater(() -> {
            if (log.isDebugEnabled()) {
                log.debug("addAllocAck()");
            }
            log.info("addAllocAck()");
            String allocID = event.getAllocID();
            // With no allocation id, the confirmation id is used as the key for both the request
            // lookup and the bottom row.
            if (allocID == null || allocID.isEmpty()) {
                allocID = event.getConfirmID();
            }
            try {
                // If the service is unavailable, getAllocService returns null and this call
                // throws. The catch at the end logs it and drops the ack.
                Map<String, ToAllocateOrder> allReqIdByOrder = getAllocService()
                        .getAllReqIdByOrder();

                boolean ownAlloc = false;
                ToAllocateOrder order = allReqIdByOrder.get(allocID);
                ownAlloc = (order != null);

                // The fallback match by operation id leaves ownAlloc false, so such acks can
                // change the top table but never add a bottom row.
                if (order == null) {
                    String operationId = event.getOperationId();
                    MainOperation mo = topTableModel.findMainOperationByOperationId(operationId);
                    order = mo != null
                            ? mo.getToAllocateOrder()
                            : null;
                }

                if (order != null) {

                    // The bottom row is built from a clone carrying this ack's id, so updateRow
                    // matches rows by allocation id without touching the order held in the request
                    // map.
                    if (ownAlloc) {
                        ToAllocateOrder orderClone = (ToAllocateOrder) order.clone();
                        orderClone.setAllocID(allocID);
                        Vector<Object> row = createBottomRow(orderClone, event.getAllocStatus()
                                .getName(),
                                event.getAllocRejCause(), event.getTextStatus(),
                                event.getTimestamp());
                        updateRow(row, bottomDataVector, bottomTableModel);

                    }

                    // Only CONFIRMED acks change quantities. Acks with other statuses are still
                    // queued while auto-refresh is off and are then ignored when replayed.
                    if (updateTopTable) {
                        log.info("Alloc status : " + event.getAllocStatus());
                        if (event.getAllocStatus() == AllocationStatus.CONFIRMED) {
                            log.info("Updating model with order : " + order);
                            topTableModel.allocateTao(order, event.getSize());
                        }
                    } else {
                        log.info("Will not update topTable as autorefresh is off.");
                        // Deferred acks already wrote their bottom row above; replaying them
                        // rewrites the row with the same id rather than adding a new one.
                        differedAcks.add(event);
                    }
                }
            } catch (Exception e) {
                log.error("", e);
            }
        });
    }

    /**
     * Looks the allocations service up on each call and returns null, after logging, if the
     * service manager reports it unavailable.
     */
    private AllocationsService getAllocService() {
        AllocationsService allocService = null;
        try {
            allocService = ServiceManager.getInstance().getService(AllocationsManager.class);
        } catch (UnAvailableServiceException e) {
            log.error("", e);
        }
        return allocService;
    }

    /**
     * Row layout, in order: product code, buy/sell text, time, requested price, requested size,
     * account name, status name, text status, then the order itself at BOTTOM_ORDER_MODEL_IDX.
     */
    private Vector<Object> createBottomRow(ToAllocateOrder order, String allocStatus,
            String cause, String textStatus, Date newTime) throws ApplicationException {
        Vector<Object> vec = new Vector<Object>();
        vec.add(order.getProductCode());
        vec.add(getOrderActionTypeString(order));

        // Acks without a timestamp fall back to the order's own stamp, so the time column is
        // always filled.
        if (newTime == null) {
            vec.add(getOrderStampString(order));
        } else {
            vec.add(formatDate(newTime.getTime()));
        }

        vec.add(order.getRequestedPrice());
        vec.add(order.getRequestedSize());
        vec.add(order.getAccount().getName());
        vec.add(allocStatus);
        vec.add(textStatus);
        vec.add(order);

        return vec;
    }

    /**
     * Matches rows by the allocation id of the order stored in each row. A match is replaced in
     * place; with no match, the row is inserted at index 0 so the newest acks appear first. This
     * only changes the master vector and is not visible until the rows are republished.
     */
    private void updateRow(Vector<?> rowToUpd, final Vector<Vector<?>> bottomDataVector,
            DefaultTableModel bottomTableModel) {

        if (log.isDebugEnabled()) {
            log.debug("updateRow(");
        }

        // Requires every row to hold a ToAllocateOrder with a non-null allocation id at this
        // index, or the cast or the comparison below throws.
        ToAllocateOrder tao = (ToAllocateOrder) rowToUpd.get(BOTTOM_ORDER_MODEL_IDX);
        Vector<Object> result = new Vector<Object>();

        int dataVectorSize = bottomDataVector.size();

        if (dataVectorSize == 0) {
            result.add(rowToUpd);
        }

        int rowReplaced = -1;

        for (int i = 0; i < dataVectorSize; i++) {

            Vector<?> currentRow = bottomDataVector.get(i);

            ToAllocateOrder currentTao = (ToAllocateOrder) currentRow
                    .get(BOTTOM_ORDER_MODEL_IDX);

            if (tao.getAllocID().equals(currentTao.getAllocID().toString())) {
                result.add(rowToUpd);
                rowReplaced = i;
            } else {
                result.add(currentRow);
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("result size : " + result.size());
        }

        // If several rows share the id, the last one found is the one replaced.
        if (rowReplaced != -1) {
            bottomDataVector.set(rowReplaced, rowToUpd);
        } else {
            bottomDataVector.add(0, rowToUpd);
        }
    }

    /**
     * Any action that is not the BuyAction instance is shown as sell.
     */
    private String getOrderActionTypeString(ToAllocateOrder order) {
        String actionType = null;

        if (BuyAction.getInstance().equals(order.getActionType())) {
            actionType = buyString();
        } else {
            actionType = sellString();
        }
        return actionType;
    }

    private String buyString() {
        return Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_buyExtended);
    }

    private String sellString() {
        return Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_sellExtended);
    }

    private String getOrderStampString(ToAllocateOrder order) {
        return formatDate(order.getStamp());
    }

    /**
     * Converts epoch milliseconds through the local calendar and then to the HH:mm:ss pattern.
     */
    private String formatDate(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        return dateFormat.format(c.getTime());
    }

    /**
     * Returns account IDs sorted in natural String order. If the account service fails, it returns
     * an empty list, which leaves the target-account choice empty.
     */
    private List<String> getAllAccountNames() {
        List<String> result = new LinkedList<String>();
        try {
            result = CoreServiceUtils
                    .getAllAccounts()
                    .stream()
                    .map(acc -> acc.getAccountID())
                    .sorted()
                    .collect(Collectors.toList());
        } catch (ApplicationException e) {
            log.error("", e);
        }
        return result;
    }

    /**
     * Stores the target account under the Allocations or Giveups section, so the two dialog kinds
     * remember their choices separately. Any failure while saving is only logged.
     */
    private void saveTargetAccountPreferences(String account) {
        try {
            OasisPreferences prefs = OasisPreferences.instance();
            String section = isAllocation()
                    ? ALLOC_PREFERENCES
                    : GIVEUP_PREFERENCES;
            prefs.put(section, TARGET_ACCOUNT_NODE_NAME, account);
            prefs.save();
        } catch (Exception e) {
            log.error("", e);
        }
    }

    /**
     * Reads from the same section as saveTargetAccountPreferences, with the empty string as the
     * default.
     */
    private String getTargetAccountPreference() {
        return OasisPreferences.instance().get(
                isAllocation()
                        ? ALLOC_PREFERENCES
                        : GIVEUP_PREFERENCES,
                TARGET_ACCOUNT_NODE_NAME, "");
    }

    private JPanel initSplitTop() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();

        tradeSelectionPanel = new TradeSelectionPanel(isAllocation());

        // Every filter change reapplies the filter with expired trades included.
        tradeSelectionPanel.setSelectionListener(fs -> {
            log.info("Applying filter selection " + fs);
            filterTopTable(fs, true);
        });

        // Only the Allocation type gets the list of target accounts. The LinkedHashSet keeps the
        // sorted order and drops duplicate IDs.
        if (type == AllocationType.Allocation) {
            tradeSelectionPanel.loadTargetAccounts(new LinkedHashSet<>(getAllAccountNames()));
        }

        // Choosing a target account copies it into every main operation through both consumers,
        // repaints the table and saves it as this dialog kind's preference.
        tradeSelectionPanel.setTargetAccountListener(acc -> {
            log.info("Preloading trades with account : " + acc);
            // A cleared selection becomes the empty string, so neither the table nor the
            // preferences receive null.
            String accStr = acc == null
                    ? ""
                    : acc;
            topTable.updateMainOperations(
                    mo -> mo.setValue(ToAllocateTableProp.TARGET_ACCOUNT, accStr),
                    mo -> mo.setValue(ToAllocateTableProp.TARGET_ACCOUNT, accStr));
            topTable.getModelImpl().fireTableDataChanged();
            saveTargetAccountPreferences(accStr);
        });

        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.weighty = 0;
        int gap = 7;
        gc.fill = GridBagConstraints.BOTH;
        panel.add(tradeSelectionPanel, gc);

        gc.gridy++;
        gc.weighty = 1;
        gc.insets = new Insets(gap, 0, 0, 0);
        JScrollPane scrollPane = initTopTable();
        panel.add(scrollPane, gc);

        return panel;
    }

    private JPanel initSplitBottom() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        int gap = 7;

        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.weighty = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(gap, gap, 0, 0);

        JLabel bottomTableTitleLabel = new JLabel(getBottomTableTitle());
        bottomTableTitleLabel.setFont(new Font("Arial", Font.BOLD, 14)); //$NON-NLS-1$
        bottomTableTitleLabel.setForeground(Color.white);
        panel.add(bottomTableTitleLabel, gc);

        gc.gridy++;
        gc.weighty = 1;
        gc.insets = new Insets(gap, 0, 0, 0);
        JScrollPane scrollPane = initBottomTable();
        panel.add(scrollPane, gc);

        return panel;
    }

    /**
     * The divider starts at 350, half of the 700-pixel dialog height, with the trade area above it
     * and the acknowledgement area below.
     */
    private JSplitPane initSplitPane() {
        JSplitPane jSplitPane = new JSplitPane();
        int divPosition = DIALOG_SIZE.height / 2;
        jSplitPane.setDividerLocation(divPosition);
        jSplitPane.setDividerSize(10);
        jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane.setOneTouchExpandable(true);

        JPanel splitTop = initSplitTop();
        jSplitPane.setTopComponent(splitTop);

        JPanel splitBottom = initSplitBottom();
        // In a vertical split the right component is the lower pane.
        jSplitPane.setRightComponent(splitBottom);

        return jSplitPane;
    }

    private JPanel initCenterPanel() {
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout());
        JSplitPane splitPane = initSplitPane();
        centerPanel.add(splitPane, BorderLayout.CENTER);
        return centerPanel;
    }

    private void noAllocationPopup() {
        log.warn("No trades selected for allocation.");
        String title = getErrorPopupTitle();
        String message = Lang.instance().getLocalString(I18N.AbstractAllocationDialog_error_noOperationSelected);
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
    }

    public void overallocationPopup() {
        log.warn("Overallocation detected.");
        String title = getErrorPopupTitle();
        String message = getOverallocationMessage();
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
    }

    private void invalidRowsPopup() {
        log.warn("Invalid rows detected.");
        String title = getErrorPopupTitle();
        String message = Lang.instance().getLocalString(I18N.AbstractAllocationDialog_error_invalidRows);
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
    }

    protected abstract String getErrorPopupTitle();

    /**
     * Chooses the allocation or the give-up wording for the overallocation message from
     * isAllocation.
     */
    public String getOverallocationMessage() {
        I18N key = isAllocation()
                ? I18N.AbstractAllocationDialog_allocation_error_overallocation
                : I18N.AbstractAllocationDialog_giveup_error_overallocation;
        return Lang.instance().getLocalString(key);
    }

    /**
     * All five controls report to the same controller, which the constructor creates before
     * initComponents runs.
     */
    private JPanel initSouthPanel() {
        assignButton = new JButton(getActionButtonName());
        assignButton.setName(assignButton.getText());
        assignButton.addActionListener(controller);

        cleanButton = new JButton(Lang.instance().getLocalString(I18N.AbstractAllocationDialog_clean));
        cleanButton.setName(cleanButton.getText());
        cleanButton.addActionListener(controller);

        updateButton = new JButton(Lang.instance().getLocalString(I18N.AbstractAllocationDialog_update));
        updateButton.setName(updateButton.getText());
        updateButton.addActionListener(controller);

        autoRefreshCheck = new JCheckBox(Lang.instance().getLocalString(I18N.AbstractAllocationDialog_autoRefresh));
        autoRefreshCheck.setName(autoRefreshCheck.getText());
        autoRefreshCheck.addActionListener(controller);

        cancelButton = new JButton(Lang.instance().getLocalString(I18N.cancel));
        cancelButton.setName(cancelButton.getText());
        cancelButton.addActionListener(controller);

        JPanel southPanel = new JPanel();
        southPanel.setPreferredSize(new Dimension(733, 35));

        southPanel.add(assignButton);
        southPanel.add(cleanButton);
        southPanel.add(updateButton);
        southPanel.add(autoRefreshCheck);
        southPanel.add(cancelButton);

        return southPanel;
    }

    /**
     * The preferred and minimum sizes are both 900x700, so pack produces exactly that size and the
     * window cannot be shrunk below it.
     */
    private void initComponents() {
        JPanel centerPanel = initCenterPanel();
        getContentPane().add(centerPanel, java.awt.BorderLayout.CENTER);

        JPanel southPanel = initSouthPanel();
        getContentPane().add(southPanel, java.awt.BorderLayout.PAGE_END);

        toFront();
        requestFocusInWindow();
        setPreferredSize(DIALOG_SIZE);
        setMinimumSize(DIALOG_SIZE);
        pack();
    }

    /**
     * The view columns are added before the model is set, and automatic column creation is off.
     * Only the AllocatedTableProp columns are shown; the extra order column exists only in the
     * model.
     */
    private JScrollPane initBottomTable() {
        JScrollPane bottomScrollPane = new JScrollPane();
        bottomTable = new JTable();
        bottomTable.setRowHeight(OasisRegistry.instance().get(Integer.class, "ROW_HEIGHT"));
        bottomTable.setAutoCreateColumnsFromModel(false);
        setAllocatedTableColumns();

        // Every cell is read-only, so the table only displays acknowledgements.
        bottomTableModel = new DefaultTableModel(bottomData, bottomColumnNames) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        bottomTable.setModel(bottomTableModel);
        bottomScrollPane.setViewportView(bottomTable);

        return bottomScrollPane;
    }

    /**
     * The top table's move action sends keyboard focus to the assign button; the method returns
     * the scroll pane that holds the table.
     */
    private JScrollPane initTopTable() {
        topTableModel = new ToAllocateTableModel(isAllocation());
        topTable = ToAllocateTable.newInstance(topTableModel);
        Action moveToAllocateButtonAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                assignButton.requestFocusInWindow();
            }
        };
        topTable.setMoveToAllocateButtonAction(moveToAllocateButtonAction);
        JPanel topTablePanel = new JPanel();
        topTablePanel.setLayout(new BorderLayout());
        JScrollPane topScrollPane = new JScrollPane();
        topScrollPane.setViewportView(topTable);
        topTablePanel.add(topScrollPane, BorderLayout.CENTER);

        return topScrollPane;
    }

    private void setAllocatedTableColumns() {
        for (AllocatedTableProp prop : AllocatedTableProp.values()) {
            TableColumn column = new TableColumn();
            // Each header is taken from bottomColumnNames at the constant's ordinal, and the model
            // index is that same ordinal. This relies on loadBottomColumnames having added the
            // names in enum order.
            column.setHeaderValue(bottomColumnNames.get(prop.ordinal()));
            column.setModelIndex(prop.ordinal());
            bottomTable.addColumn(column);
        }
    }

    @Override
    public void dispose() {
        log.info("dispose");
        super.dispose();
    }
}
