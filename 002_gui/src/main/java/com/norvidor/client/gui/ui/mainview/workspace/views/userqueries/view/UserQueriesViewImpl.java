/*
 * Swing panel where the user picks a query type, account and operation type, sends the query
 * through the controller, and sees the answer in a table that can also be saved as CSV. Helper
 * objects built with this view handle the show calls and use the package-private insert...Table
 * methods. Each of those creates a model, adds the query's columns, sets alignment renderers,
 * reapplies saved column settings and swaps the table into the result panel. Column layouts are
 * kept per query type and captured whenever the shown table is replaced or the settings are
 * requested. The inner filter-data class turns configured segments and contract types into a
 * product criteria. Controls start disabled and are enabled only after a background wait for the
 * products service.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.OperationType;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.contractTypes.ContractTypeHelper;
import com.norvidor.client.arch.common.contractTypes.ContractTypeWrapper;
import com.norvidor.client.arch.common.position.PositionData;
import com.norvidor.client.arch.common.product.CriteriaProductGroup;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.ServiceSync;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.filters.FilterList;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.gui.ui.comp.view.AccountCombo;
import com.norvidor.client.gui.ui.comp.view.BaseViewImpl;
import com.norvidor.client.gui.ui.filters.FilterKit;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.TraversalKeysHelper;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.controller.UserQueriesController;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.interfaces.UserQueriesView;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.model.UserQueriesModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view.filters.UserQueriesMetadata;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.gui.util.TableExporter;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.lifecycle.ClientMainline;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.SegmentProcessing;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.NameWrapper;
import com.norvidor.client.util.TradeReportRequestIdUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Vista de consultas del usuario.
 */
public class UserQueriesViewImpl
    extends BaseViewImpl<UserQueriesController, UserQueriesModel>
    implements UserQueriesView {
    private static final Log log = LogFactory.getLog(UserQueriesViewImpl.class);

    private AccountCombo accountsCombo;
    private JComboBox<OperationType> operationTypeCbo;
    /**
     * Each item wraps a QueryType and shows the query's own text; getSelectedQuery unwraps the
     * selection.
     */
    private JComboBox<NameWrapper<QueryType>> queryTypeCombo;
    private JButton sendButton;
    private JCheckBox exportToCsv;

    /**
     * Table now shown in the result panel; it is a blank table after resetDisplay and null after
     * cleanView, so callers must check it.
     */
    private JTable currentTable;
    /**
     * Key under which the column layout of currentTable is saved; it is null when the shown table
     * must not be saved.
     */
    private QueryType displayedQuery;

    /**
     * Holds one scroll pane at a time; addResultToDisplay empties it before adding the next one.
     */
    private JPanel resultPanel = new JPanel(new BorderLayout());

    private JLabel queryTitle = null;
    /**
     * Unscaled fonts and row height of the last created table; offsets are always added to these
     * base values, so repeated rescaling never compounds.
     */
    private Font tableFont;
    private Font tableHeaderFont;

    /**
     * Base fonts of the controls, captured once in the constructor before any size offset is
     * applied.
     */
    private Font accountsCboFont;
    private Font operationTypeFont;
    private Font queryTypeFont;
    private Font sendFont;
    private Font exportToCsvFnt;

    private int tableRowHeight;
    private UserQueriesFilterDialog filterDialog;

    // config data
    private UserQueriesFilterData filterData;

    // services
    private ProductsService productService;

    /**
     * Column layout per query type; an entry is replaced each time a table of that query is saved.
     */
    private Map<QueryType, TableColumnSettings> tableSettings =
        new HashMap<>();

    /**
     * Built lazily by initActiveExternalSegments and then reused for the life of the view.
     */
    private Set<Segment> activeExternalSegments;

    /**
     * Created during field initialization with this view and the registry metadata; it drives the
     * trade-report filter dialog and supplies its filter list.
     */
    private FilterKit filterKit = new FilterKit(this, getMetadata());

    /**
     * Leaves the accounts and operation type combos as they are; only the query controls, filter
     * button and export box follow the state.
     */
    public void setControlsEnabled(boolean state) {
        sendButton.setEnabled(state);
        queryTypeCombo.setEnabled(state);
        filterButton.setEnabled(state);

        exportToCsv.setEnabled(state);
    }

    /**
     * @param segment
     *            segmento a consultar
     * @return si es un segmento de mercado externo activo
     */
    public boolean isExternalSegmentActive(Segment segment) {
        // The set is built on the first call only, so later changes to the segment list are not
        // seen here.
        if (activeExternalSegments == null) {
            initActiveExternalSegments();
        }
        return activeExternalSegments.contains(segment);
    }

    /**
     * @return filter kit
     */
    @Override
    public FilterKit getFilterKit() {
        return filterKit;
    }

    /**
     * Creo lista de mercados externos activos.
     */
    private void initActiveExternalSegments() {
        // A segment is active only if its id equals one of the two ids checked below; every other
        // segment gives false in isExternalSegmentActive.
        activeExternalSegments = new HashSet<Segment>();

        // Obtengo todos los segmentos del sistema
        final List<Segment> allSegments =
            SegmentProcessing.instance().getSegments();

        // segmentos que me interesan
        for (Segment segment : allSegments) {
            if (segment.getId().equals("MERV")) {
                activeExternalSegments.add(segment);
            }
            if (segment.getId().equals("MATBA")) {
                activeExternalSegments.add(segment);
            }
        }
    }

    private void saveCurrentTableSettings() {
        // Nothing is stored when no table is shown, or after cleanView has nulled both fields, so
        // a blank table never overwrites a saved layout.
        if (currentTable != null && displayedQuery != null) {
            TableColumnSettings colSettings = new TableColumnSettings();
            colSettings.captureSettingsFrom(currentTable);
            tableSettings.put(displayedQuery, colSettings);
            log.debug("Saved settings for query : " + displayedQuery);
        }
        log.debug("..Saved settings.");
    }

    private void applySettingsToTable(JTable table, QueryType query) {
        // With no saved entry the table keeps the minimum widths set by insertTableCols.
        TableColumnSettings newColSettings = tableSettings.get(query);
        if (newColSettings != null) {
            newColSettings.applySettingsTo(table);
            log.debug("Applied [" + query + "] settings."); //$NON-NLS-1$
        } else {
            log.debug("Applied no settings."); //$NON-NLS-1$
        }
    }

    public Map<QueryType, TableColumnSettings> getTableSettings() {
        // Captures the live layout first, so the returned map matches the columns as they are on
        // screen now.
        saveCurrentTableSettings();
        return tableSettings;
    }

    public void setTableSettings(Map<QueryType, TableColumnSettings> tableSettings) {
        // Replaces the whole map; it takes effect for tables built afterwards, not for the one
        // already shown.
        this.tableSettings = tableSettings;
    }

    public UserQueriesViewImpl() {
        super();

        SwingTools.checkEDT(log);

        // initialize must run first because disableComponent and setComponentsFont use the combos,
        // button and check box it creates.
        initialize();

        setViewName("UserQueriesView");
        disableComponent();

        // Base fonts are read while the controls still have their default sizes, before any user
        // offset is applied.
        setComponentsFont();

        // Overrides the smaller minimum size set inside initialize.
        setMinimumSize(new Dimension(520, 50));

        filterData = new UserQueriesFilterData();
    }

    @Override
    public UserQueriesFilterData getFilterData() {
        return filterData;
    }

    private void setComponentsFont() {
        // currentTable is still null during construction, so this does nothing; createTable
        // captures the table fonts later.
        getDefaultTableFont();
        accountsCboFont = accountsCombo.getFont();
        operationTypeFont = operationTypeCbo.getFont();
        queryTypeFont = queryTypeCombo.getFont();
        sendFont = sendButton.getFont();

        exportToCsvFnt = exportToCsv.getFont();

    }

    private void getDefaultTableFont() {
        getDefaultTableFont(currentTable);
    }

    private void getDefaultTableFont(JTable table) {

        // A null table leaves the previously captured base values unchanged.
        if (table != null) {
            tableFont = table.getFont();
            tableHeaderFont = table.getTableHeader().getFont();
            tableRowHeight = table.getRowHeight();
        }

    }

    @Override
    public boolean isEmptyAccount() {
        SwingTools.checkEDT(log);
        return this.accountsCombo.isEmpty();
    }

    @Override
    public boolean hasActiveDependentServices() {
        return model.hasDependingServicesActives();
    }

    @Override
    public QueryType getSelectedQuery() {
        // The cast is unchecked; every item added to this combo is a NameWrapper of QueryType.
        NameWrapper<QueryType> selection =
            (NameWrapper<QueryType>) queryTypeCombo.getSelectedItem();
        return selection.getT();

    }

    /**
     * Called during field initialization for the filter kit, so it must not depend on instance
     * state.
     */
    public static UserQueriesMetadata getMetadata() {
        log.info("getMetadata()");
        return SingletonRegistry.getSingleton(UserQueriesMetadata.class);
    }

    private boolean tradeReportSelected() {
        return getSelectedQuery() == QueryType.QUERY_TRADE_REPORT;
    }

    private void updateButtonVisibility() {
        // For example, account details shows both combos, positions-and-results shows only the
        // accounts combo, and every other query shows neither.
        getAccountsCombo()
                .setVisible(
                        Arrays.asList(QueryType.QUERY_POSITIONS_RES,
                                QueryType.QUERY_ACCOUNT_DETAILS)
                                .contains(getSelectedQuery()));
        getOperationTypeCombo().setVisible(
                QueryType.QUERY_ACCOUNT_DETAILS == getSelectedQuery());
    }

    private JButton filterButton;

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        // The kit is labelled with the trade-report query's localized name because the filter
        // button opens it only for that query.
        filterKit.setTitle(
                Lang.instance().getLocalString(QueryType.class,
                        QueryType.QUERY_TRADE_REPORT.name()));
        filterKit.init();

        filterButton = FilterKit.newFilterButton();
        // Trade report uses the filter kit's dialog; every other query opens the segment and
        // contract-type configuration dialog.
        filterButton.addActionListener((e) -> {
            if (tradeReportSelected()) {
                filterKit.getOpenFilterDialogAction().actionPerformed(e);
            } else {
                showConfigDialog();
            }
        });
        buttonPanel.add(filterButton);

        buttonPanel.add(getAccountsCombo());

        buttonPanel.add(getOperationTypeCombo());

        queryTypeCombo = new JComboBox<>();

        queryTypeCombo.addItem(new NameWrapper<QueryType>(
                QueryType.QUERY_POSITIONS_RES, (t) -> t.getText()));
        queryTypeCombo.addItem(new NameWrapper<QueryType>(
                QueryType.QUERY_ACCOUNT_DETAILS, (t) -> t.getText()));
        // Trade report is offered only when the static flag is true; otherwise the combo holds
        // five queries.
        if (tradeReportQuery) {
            queryTypeCombo.addItem(new NameWrapper<QueryType>(
                    QueryType.QUERY_TRADE_REPORT, (t) -> t.getText()));
        }
        queryTypeCombo.addItem(new NameWrapper<QueryType>(
                QueryType.QUERY_DAILY_SUMMARY, (t) -> t.getText()));
        queryTypeCombo.addItem(new NameWrapper<QueryType>(
                QueryType.QUERY_CONTRACT_DETAILS, (t) -> t.getText()));
        queryTypeCombo.addItem(new NameWrapper<QueryType>(
                QueryType.QUERY_CONTRACTS_DESCRIPTION, (t) -> t.getText()));

        buttonPanel.add(queryTypeCombo);

        // The listener is added after the items, so the automatic selection of the first item by
        // addItem does not reach it; the explicit call at the end sets the initial visibility.
        queryTypeCombo.addActionListener((e) -> {
            updateButtonVisibility();
        });

        sendButton = new JButton(Lang.instance().getLocalString(I18N.query));
        // The controller handles the send action and reads the selections back through this view.
        sendButton.addActionListener(controller);
        buttonPanel.add(sendButton);

        exportToCsv = new JCheckBox(
            Lang.instance().getLocalString(I18N.export), false);
        exportToCsv.setToolTipText(Lang.instance().getLocalString(I18N.exportToCsv));
        buttonPanel.add(exportToCsv);

        updateButtonVisibility();
        return buttonPanel;
    }

    /**
     * This method initializes this
     */
    private void initialize() {

        // The constructor later replaces this minimum with a larger one.
        setMinimumSize(new java.awt.Dimension(200, 60));

        JPanel botonera = createButtonPanel();
        add(botonera, BorderLayout.NORTH);

        queryTitle = new JLabel();

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout());

        centerPanel.add(resultPanel, BorderLayout.CENTER);

        add(centerPanel, java.awt.BorderLayout.CENTER);

        // Loads again after the panel is built; the first load happened when getAccountsCombo
        // created the combo.
        loadAccountsCombo();

        TraversalKeysHelper.ARROWS_NO_ENTER.applyTo(this);
    }

    /**
     * This method initializes the operation type combo
     *
     * @return the operation type combo
     */
    private JComboBox<OperationType> getOperationTypeCombo() {
        // Created on the first call only; later calls reuse the same combo.
        if (operationTypeCbo == null) {
            operationTypeCbo = new JComboBox<OperationType>();
            operationTypeCbo.setMinimumSize(new java.awt.Dimension(120, 25));
        }

        // disableComponent empties this combo, so the next call after re-enabling reloads the
        // types from the registry.
        if (operationTypeCbo != null && operationTypeCbo.getItemCount() == 0) {
            loadOperationTypeCbo();
        }

        // A new renderer is installed on every call; it only shows each item's text and sets the
        // long name as tooltip for the highlighted row.
        BasicComboBoxRenderer renderer = new BasicComboBoxRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {

                if (isSelected) {

                    setBackground(list.getSelectionBackground());
                    setForeground(list.getSelectionForeground());

                    // Index -1 is the closed display area of the combo, so the tooltip is only set
                    // for rows of the open popup list.
                    if (-1 < index) {
                        final OperationType ot =
                            operationTypeCbo.getItemAt(index);
                        list.setToolTipText(ot.getLongName());
                    }

                } else {

                    setBackground(list.getBackground());
                    setForeground(list.getForeground());

                }

                setFont(list.getFont());
                setText((value == null)
                    ? ""
                    : value.toString());

                return this;
            }
        };

        operationTypeCbo.setRenderer(renderer);

        return operationTypeCbo;
    }

    /**
     * Registry key made of the two simple class names, for example "UserQueriesViewImpl" followed
     * by "OperationType".
     */
    public static final String userQueriesOperationTypes() {

        return UserQueriesViewImpl.class.getSimpleName() +
            OperationType.class.getSimpleName();
    }

    /**
     * Leo del registro.
     */
    private OperationType[] getOperationTypes() {

        // The registry entry under this key must be an OperationType array, otherwise this cast
        // throws.
        return (OperationType[]) OasisRegistry.instance()

                .get(
                    Object.class,
                    userQueriesOperationTypes());
    }

    private void loadOperationTypeCbo() {

        OperationType[] operationTypes = getOperationTypes();

        operationTypeCbo
            .setModel(new DefaultComboBoxModel<OperationType>(
                operationTypes));

    }

    @Override
    public OperationType getOperationTypeSelected() {
        SwingTools.checkEDT(log);
        // Returns null when the combo is empty, as it is while the view is disabled.
        return (OperationType) operationTypeCbo.getSelectedItem();
    }

    @Override
    public void cleanView() {
        SwingTools.checkEDT(log);
        queryTitle.setText(""); //$NON-NLS-1$
        // The layout is saved before resetDisplay, because resetDisplay replaces currentTable with
        // a blank table.
        saveCurrentTableSettings();
        resetDisplay();
        // Nulling both stops the blank table from being saved and makes insertAccountDetailsTable
        // build a fresh table next time.
        displayedQuery = null; // implicitly not saved
        currentTable = null;
    }

    /**
     * @see com.norvidor.client.gui.ui.comp.view.BaseViewImpl#createModelAndController()
     */
    @Override
    public void createModelAndController() {
        SwingTools.checkEDT(log);
        model = new UserQueriesModel(this);
        controller = new UserQueriesController(this, model);
    }

    @Override
    public void showDaySummary() {
        daySummaryHelper.showDaySummary();
    }

    @Override
    public void showTradeReport() {
        Map<String, String> criteria = new HashMap<>();
        criteria.put("user", "jdoe");
        // The trade report is driven only by the filter list held by the filter kit.
        FilterList filterList = filterKit.getFilterList();
        tradeReportHelper.showTradeReport(filterList);
    }
    
    /**
     * invoca al servicio para cargar el combo de cuentas
     *
     */
    private void loadAccountsCombo() {
        // Null when the accounts service is not ready or fails; the combo is then left untouched.
        List<Account> accounts = getSelectedAccounts();

        if ((accounts != null) && !accounts.isEmpty()) {

            // The prototype is set only on the first fill; for names "A1" and "ACC-003" the second
            // (7 characters) sizes the combo.
            if (getAccountsCombo().getItemCount() == 0) {
                // The prototype value is the account with the longest name
                Account longestAcc = accounts.stream().max(
                        (acc1, acc2) -> Integer.compare(acc1.getName().length(),
                                acc2.getName().length()))
                        .orElse(null);

                log.info("UQVI : longest account detected is '" +
                        longestAcc + "'");
                accountsCombo.setPrototypeDisplayValue(longestAcc);
            }

            // Old items are removed so a reload never duplicates accounts.
            if (getAccountsCombo().getItemCount() > 0) {
                getAccountsCombo().removeAllItems();
            }

            getAccountsCombo().setAccounts(buildAccountArray(accounts));

            // Selects the first entry, which is the virtual account whenever more than one account
            // exists.
            if (getAccountsCombo().getItemAt(0) != null) {
                getAccountsCombo().setSelectedIndex(0);
            }
        }
    }

    /**
     * With three accounts the result holds four entries, a new SimpleAccount first; with one
     * account it holds only that account.
     */
    private Collection<Account> buildAccountArray(List<Account> accounts) {
        Collection<Account> result = new ArrayList<>();

        // si hay solo una cuenta, no incluyo la cuenta virtual.

        if (accounts.size() > 1) {

            result.add(new SimpleAccount());
        }

        result.addAll(accounts);

        return result;
    }

    /**
     * Return all available accounts
     *
     * @return List<Account>
     */
    private List<Account> getSelectedAccounts() {
        List<Account> accounts = null;
        try {

            // Checking readiness first avoids asking for a service that is not started; in that
            // case null is returned without an error.
            if (ServiceManager.getInstance().isReady(
                UserAccountsManager.class)) {
                UserAccountsManager accountService =
                    ServiceManager
                        .getInstance()
                        .getService(UserAccountsManager.class);
                accounts = accountService.getAllAvailableAccountsList();
            }
        } catch (ServiceException e) {
            log.error("", e); //$NON-NLS-1$
        }

        return accounts;
    }

    @Override
    public void enableComponent() {
        SwingTools.checkEDT(log);
        super.enableComponent();
        enableComp();
    }

    private void enableComp() {
        // doInBackground blocks a worker thread, not the event thread; done runs on the event
        // thread once the products service is available.
        SwingWorker<Void, Void> enabler = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                log.debug("Waiting for service " + ProductManager.class);
                ServiceSync.awaitService(ProductManager.class);
                log.debug("Acquired service : " + ProductManager.class);
                return null;
            }

            @Override
            protected void done() {

                // Remembered because loadAccountsCombo removes all items and selects index 0.
                Account actualCuenta =
                    (Account) accountsCombo.getSelectedItem();

                loadAccountsCombo();
                getAccountsCombo().setEnabled(true);
                queryTypeCombo.setEnabled(true);
                sendButton.setEnabled(true);

                exportToCsv.setEnabled(true);

                // The earlier choice is restored only if one existed; otherwise the first entry
                // stays selected.
                if (actualCuenta != null) {
                    getAccountsCombo().setSelectedItem(actualCuenta);
                }

                getOperationTypeCombo().setEnabled(true);

                // The filter criteria are built only after the products service exists, because
                // building them reads all contract types from it.
                setupFilterData();
                initProductsService();
                // Starts the enabled view with a blank result area and no remembered query.
                cleanView();

                super.done();
            }
        };
        enabler.execute();
    }

    /**
     * On failure the error is logged and productService keeps its previous value.
     */
    private void initProductsService() {
        try {
            productService =
                ServiceManager.getInstance()
                    .getService(ProductManager.class);
        } catch (ServiceException e) {
            log.error("", e); //$NON-NLS-1$
        }
    }

    @Override
    public void disableComponent() {
        SwingTools.checkEDT(log);
        super.disableComponent();
        // Emptying the operation type combo forces getOperationTypeCombo to reload it when the
        // view is enabled again.
        getAccountsCombo().setEnabled(false);
        queryTypeCombo.setEnabled(false);
        sendButton.setEnabled(false);
        exportToCsv.setEnabled(false);
        operationTypeCbo.removeAllItems();
        operationTypeCbo.setEnabled(false);
    }

    @Override
    public void disconnectComponent() {
        SwingTools.checkEDT(log);
        super.disconnectComponent();
        queryTitle.setText(""); //$NON-NLS-1$
        cleanView();
    }

    @Override
    public void updateView() {
        SwingTools.checkEDT(log);
        loadAccountsCombo();
    }

    /**
     * This method initializes the accounts combo
     *
     * @return the accounts combo
     */
    private AccountCombo getAccountsCombo() {
        SwingTools.checkEDT(log);
        if (accountsCombo == null) {
            // loadAccountsCombo calls back into this method; the field is already set, so that
            // nested call returns it instead of creating a second combo.
            accountsCombo = new AccountCombo(false);
            accountsCombo.setMinimumSize(new java.awt.Dimension(120, 25));

            loadAccountsCombo();
        }

        return accountsCombo;
    }

    @Override
    public Account getSelectedAccount() {
        SwingTools.checkEDT(log);
        // Returns null when nothing is selected or when the selected item is not a SimpleAccount.
        SimpleAccount acc = null;
        try {

            acc = (SimpleAccount) this.accountsCombo.getSelectedItem();
        } catch (ClassCastException e) {
        }

        return acc;
    }

    /**
     * Implementation of method called to update the components font depending
     * on user modificator parameter
     *
     * @throws ApplicationException
     */
    @Override
    public void updateFontAndRowHeight() throws ApplicationException {
        SwingTools.checkEDT(log);

        JTable table = currentTable;

        if (table != null) {
            // Recomputed from the stored base font each time: base 12 with offset 2 gives 14, and
            // a second call still gives 14.
            int tableFontSize = tableFont.getSize() + getFontSizeOffset();
            Font theDerivedFont =
                tableFont.deriveFont(tableFont.getStyle(), tableFontSize);

            table.setFont(theDerivedFont);

            // Row height follows the same rule, for example base 16 with offset 4 gives 20.
            int tableRowHeightSize =
                tableRowHeight + getTableRowHeightOffset();

            table.setRowHeight(tableRowHeightSize);

            int tableHeaderFontSize =
                tableHeaderFont.getSize() + getFontSizeOffset();

            theDerivedFont = tableHeaderFont.deriveFont(

                tableHeaderFont.getStyle(),
                tableHeaderFontSize);

            table.getTableHeader().setFont(theDerivedFont);

            // revalidate
            table.revalidate();
        }

        // The controls use the base fonts captured in the constructor plus the same offset.
        int accFontSize = accountsCboFont.getSize() + getFontSizeOffset();

        Font theDerivedFont = accountsCboFont.deriveFont(

            accountsCboFont.getStyle(), accFontSize);

        accountsCombo.setFont(theDerivedFont);
        accountsCombo.revalidate();

        int opTypeSize = operationTypeFont.getSize() + getFontSizeOffset();

        theDerivedFont = operationTypeFont.deriveFont(

            operationTypeFont.getStyle(), opTypeSize);

        operationTypeCbo.setFont(theDerivedFont);
        operationTypeCbo.revalidate();

        int queryTypeSize = queryTypeFont.getSize() + getFontSizeOffset();

        theDerivedFont = queryTypeFont.deriveFont(

            queryTypeFont.getStyle(), queryTypeSize);

        queryTypeCombo.setFont(theDerivedFont);
        queryTypeCombo.revalidate();

        int sendSize = sendFont.getSize() + getFontSizeOffset();

        theDerivedFont = sendFont.deriveFont(

            sendFont.getStyle(), sendSize);

        sendButton.setFont(theDerivedFont);
        sendButton.revalidate();

        int exportToCsvFntSize =
            exportToCsvFnt.getSize() + getFontSizeOffset();

        theDerivedFont = exportToCsvFnt.deriveFont(

            exportToCsvFnt.getStyle(), exportToCsvFntSize);

        exportToCsv.setFont(theDerivedFont);
        exportToCsv.revalidate();

        // Refreshes the look of the whole panel after the fonts change.
        SwingUtilities.updateComponentTreeUI(this);

    }

    @Override
    public void showNoDataFound(String accId, String cause) {
        SwingTools.checkEDT(log);
        queryTitle.setText(Lang.instance().getLocalString(
            I18N.UserQueriesView_requestedQuery)
            + QueryType.QUERY_POSITIONS_RES.getText());
        // The file name is the localized CSV name for positions with the account id appended.
        String filename = localFilename(QueryType.QUERY_POSITIONS_RES) + accId;
        // Builds an empty positions table; it is still exported when the box is checked.
        JTable table = insertPositionAndResultForAccountTable();

        try {
            boolean saveToFile = exportToCsv.isSelected();

            if (saveToFile) {
                TableExporter exporter = new TableExporter(
                        table, QueryType.QUERY_POSITIONS_RES.getColTypes(),
                        filename);
                exporter.export();
            }

            // The cause text is appended to the localized "query executed" status message.
            messageDone(cause);

        } catch (Exception e) {
            // Any failure in the block, not only in the export, is reported as a failed export of
            // this file.
            TableExporter.displayExportStatus(filename, false);
        }

    }

    /**
     * Instance helper fields are initialized before the constructor body runs, so they exist when
     * initialize is called.
     */
    private final PositionsAndResultsHelper positionsHelper =
        new PositionsAndResultsHelper(this);

    @Override
    public void showDataForPosition(String accId, List<PositionData> positions) {
        positionsHelper.showDataForPosition(accId, positions);
    }

    /**
     * Crea la tabla
     *
     */
    JTable insertPositionAndResultForAccountTable() {

        QueryType query = QueryType.QUERY_POSITIONS_RES;

        JTable table = createTable(query);

        insertTableCols(table, query);

        // This changes the table's own default String renderer, so every String column is right
        // aligned unless it gets its own renderer.
        JLabel colLabel = (JLabel) table.getDefaultRenderer(String.class);
        colLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        // alineaciones por columna
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        // Lookup by header name works because insertTableCols uses the column name as the
        // identifier.
        table.getColumn(query.cols.get(0).getName()).setCellRenderer(renderer);

        // Saved settings are applied after columns and renderers exist, so they can resize and
        // reorder the real columns.
        applySettingsToTable(table, query);

        addResultToDisplay(table);

        // Set last so that saving the layout later stores it under this query.
        this.displayedQuery = query;

        return table;
    }

    private final ContractOperationsHelper contractOperationsHelper =
        new ContractOperationsHelper(this);

    @Override
    public void showContractOperationsData(IProduct prod,
            List<Quote> history,
            String msg) {
        contractOperationsHelper.showContractOperationsData(prod, history, msg);
    }

    public void messageDone() {
        messageDone("");
    }

    /**
     * Publishes a status event instead of changing the view directly.
     */
    public void messagePartiallyDone() {
        InternalEventService
            .getInstance()
            .publish(
                new StatusMessageEvent(Lang.instance().getLocalString(
                    I18N.UserQueriesView_queryPartiallyExecuted)));
    }

    public void messageDone(String msg) {
        InternalEventService
            .getInstance()
            .publish(
                new StatusMessageEvent(
                    Lang.instance().getLocalString(
                        I18N.UserQueriesView_queryExecuted)
                        + msg));
    }

    /**
     * Crea la tabla
     *
     */
    JTable insertProductOperationsTable(IProduct product) {

        // I have the detail of products as an additional parameter, since
        // the headers are dynamic when executing this query.
        QueryType query = QueryType.QUERY_CONTRACT_DETAILS;

        JTable table = createTable(query);

        // The product is passed so columns with a name supplier can build headers from it.
        insertTableCols(table, query, product);

        JLabel colLabel = (JLabel) table.getDefaultRenderer(String.class);
        colLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        // alineaciones por columna
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        table.getColumn(query.cols.get(1).getName()).setCellRenderer(renderer);
        // The first two columns share one left-aligned renderer; the rest follow the right-aligned
        // default.
        table.getColumn(query.cols.get(0).getName()).setCellRenderer(renderer);

        applySettingsToTable(table, query);

        addResultToDisplay(table);

        this.displayedQuery = query;

        return table;
    }

    private void insertTableCols(JTable table, QueryType queryType) {
        insertTableCols(table, queryType, null);
    }

    private void insertTableCols(JTable table, QueryType queryType,
            IProduct product) {

        // Model indexes follow the order of the query's column list, starting at 0.
        int c = 0;
        TableColumnModel colModel = table.getColumnModel();

        for (QueryType.Col col : queryType.cols) {
            TableColumn tc = new TableColumn();

            // A name supplier receives the product, which is null for queries built through the
            // two-argument variant.
            String name =
                col.getProp().hasNameSupplier()
                    ? col.getProp().getNameSupplier().apply(product)
                    : col.getName();

            tc.setHeaderValue(name);
            // The identifier equals the header text, which lets the insert methods find columns
            // with table.getColumn(name).
            tc.setIdentifier(name);

            tc.setModelIndex(c++);
            tc.setMinWidth(col.minWidth);

            colModel.addColumn(tc);
        }

        String msg = "Columns[" + queryType + "] : ";
        // Lists the model's column names, not those of the column model just filled.
        for (int i = 0; i < table.getModel().getColumnCount(); i++) {
            msg +=
                table.getModel().getColumnName(i) + ", ";
        }

        log.debug(msg);
    }

    private JTable createTable(QueryType query) {
        JTable table = new JTable();
        // Automatic column creation is off so only the columns added by insertTableCols appear.
        table.setAutoCreateColumnsFromModel(false);
        UQTableModel model = new UQTableModel(query);
        table.setModel(model);

        // Gives the model a reference back to its table.
        model.setTable(table);

        TableRowSorter<TableModel> sorter =
            new TableRowSorter<TableModel>(table.getModel());
        table.setRowSorter(sorter);

        // The base font is read before the scaled font is set, so base 12 with offset 2 stores 12
        // and displays 14.
        tableFont = table.getFont();
        // Creation of the derived font type, to work with with all the
        // components
        // that uses the initial value from the metadata
        int tableFontSize = tableFont.getSize() + getFontSizeOffset();
        Font theDerivedFont =
            tableFont.deriveFont(tableFont.getStyle(), tableFontSize);

        table.setFont(theDerivedFont);

        tableRowHeight = table.getRowHeight();

        int tableRowHeightSize =
            tableRowHeight + getTableRowHeightOffset();
        table.setRowHeight(tableRowHeightSize);

        tableHeaderFont = table.getTableHeader().getFont();

        int tableHeaderFontSize =
            tableHeaderFont.getSize() + getFontSizeOffset();

        theDerivedFont = tableHeaderFont.deriveFont(

            tableHeaderFont.getStyle(), tableHeaderFontSize);

        table.getTableHeader().setFont(theDerivedFont);

        return table;
    }

    /**
     * Crea la tabla
     *
     */
    JTable insertProductDescriptionTable() {

        QueryType query =
            QueryType.QUERY_CONTRACTS_DESCRIPTION;

        JTable table = createTable(query);

        insertTableCols(table, query);

        JLabel colLabel = (JLabel) table.getDefaultRenderer(String.class);
        colLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        // alineaciones por columna
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.LEFT);

        // The first column is left aligned; columns 5 and 6 below share one centered renderer.
        table.getColumn(query.cols.get(0).getName()).setCellRenderer(renderer);

        renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);

        table.getColumn(query.cols.get(6).getName()).setCellRenderer(renderer);
        table.getColumn(query.cols.get(5).getName()).setCellRenderer(renderer);

        applySettingsToTable(table, query);

        addResultToDisplay(table);

        this.displayedQuery = query;

        return table;
    }

    private final ProductsDescriptionHelper productsDescriptionHelper =
        new ProductsDescriptionHelper(this);

    @Override
    public void showProductsDescription() {
        this.productsDescriptionHelper.showProductsDescription();
    }

    private String localFilename(QueryType q) {
        // Localization key built from "csv_", the simple class name, "_" and the query's string
        // form.
        return Lang.instance().getLocalString("csv_" +
            getClass().getSimpleName() + "_" + q);
    }

    public Set<String> getProductsForFilter() {
        // Uses the criteria last built by commitChanges and the service obtained in the enable
        // step.
        Set<IProduct> products =
                this.productService
                        .getProductsForCriteria(filterData.getCriteria());

        Set<String> productIds = new HashSet<>();

        // Each product contributes its id once; duplicates collapse in the set.
        for (IProduct prod : products) {
            productIds.add(prod.getId());
        }

        return productIds;
    }

    void setQueryTitle(String str) {
        queryTitle.setText(str);
    }

    public boolean exportToCSV() {
        return exportToCsv.isSelected();
    }

    @Override
    public void showAccountDetails(List<Quote> history,
            String msg,
            String rqID) {

        accountDetailsHelper
                .showAccountDetails(history, msg, rqID);
    }

    public void add(JTable table, List<String> row) {
        // The table must have been built by createTable, since only its model is a UQTableModel.
        UQTableModel model = (UQTableModel) table.getModel();
        model.addRow(row);
    }

    /**
     * Crea la tabla
     *
     */
    JTable insertTradeReportTable() {

        QueryType query = QueryType.QUERY_TRADE_REPORT;

        JTable table = createTable(query);
        insertTableCols(table, query);

        JLabel colLabel = (JLabel) table.getDefaultRenderer(String.class);
        colLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        // alineaciones por columna
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        // Unlike most queries, the first column is right aligned, matching the other String
        // columns.
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        table.getColumn(query.cols.get(0).getName()).setCellRenderer(renderer);

        applySettingsToTable(table, query);

        addResultToDisplay(table);

        this.displayedQuery = query;

        return table;
    }

    /**
     * Crea la tabla
     *
     */
    JTable insertDaySummaryTable() {

        QueryType query = QueryType.QUERY_DAILY_SUMMARY;

        JTable table = createTable(query);
        insertTableCols(table, query);

        JLabel colLabel = (JLabel) table.getDefaultRenderer(String.class);
        colLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        // alineaciones por columna
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();

        // Only the first column is left aligned; the rest stay right aligned.
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        table.getColumn(query.cols.get(0).getName()).setCellRenderer(renderer);

        applySettingsToTable(table, query);

        addResultToDisplay(table);

        this.displayedQuery = query;

        return table;
    }

    JTable insertAccountDetailsTable(String rqID) {
        // Any shown table is reused with its rows cleared; a new one is built only when
        // currentTable is null, for example after cleanView.
        if (currentTable != null) {
            UQTableModel model = (UQTableModel) currentTable.getModel();
            model.clear();
            return currentTable; // reuse the current table, cleared
        }

        // The request id decides between the trades-by-user layout and the normal account-details
        // layout.
        QueryType query =
            TradeReportRequestIdUtil.getInstance().isIdForTradesByUser(rqID)
                ? QueryType.QUERY_ACCOUNT_DETAILS_TRADES_BY_USER
                : QueryType.QUERY_ACCOUNT_DETAILS;

        JTable table = createTable(query);
        insertTableCols(table, query);

        JLabel colLabel = (JLabel) table.getDefaultRenderer(String.class);
        colLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        // alineaciones por columna
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();

        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        // Only column 1 is left aligned in this layout.
        table.getColumn(query.cols.get(1).getName()).setCellRenderer(renderer);

        applySettingsToTable(table, query);

        addResultToDisplay(table);

        this.displayedQuery = query;

        return table;
    }

    private void addResultToDisplay(JTable table) {
        JScrollPane scrollpane = new JScrollPane();

        // Removing everything first keeps a single scroll pane; adding without a constraint places
        // it in the panel's center.
        resultPanel.removeAll();
        resultPanel.add(scrollpane);
        scrollpane.setViewportView(table);

        scrollpane.repaint();
        // currentTable always points at what is shown, so later saves and font changes affect this
        // table.
        currentTable = table;
    }

    private void resetDisplay() {
        // Shows an empty, non-editable table in place of the last result.
        JTable table = createBlankTable();
        addResultToDisplay(table);
    }

    private JTable createBlankTable() {
        JTable table = new JTable();
        table.setModel(new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            };
        });
        return table;
    }

    @Override
    public void showConfigDialog() {
        log.debug("showConfigDialog()");
        SwingTools.checkEDT(log);

        // The cast requires the panel to sit inside a Frame.
        Frame parent = (Frame) this.getTopLevelAncestor();

        // The dialog is built once and reused; it keeps the same filterData object.
        if (filterDialog == null) {
            filterDialog = new UserQueriesFilterDialog(parent, false, filterData);
        }
        // Each opening clears the dialog and reloads the last saved configuration before showing
        // it.
        filterDialog.cleanView();
        filterDialog.loadLastConfiguration();
        filterDialog.setLocationRelativeTo(parent);
        filterDialog.setVisible(true);
        filterDialog.toFront();
    }

    /**
     * Llamada para carga de valores del filtro
     */
    private void setupFilterData() {
        // Rebuilds the product criteria from the configured segments and contract types.
        filterData.commitChanges();
    }

    public boolean isCurrentQueryReplied() {
        return model.isCurrentQueryReplied();
    }
    
    /**
     * Inner class, so it can reach the outer view's logger.
     */
    public class UserQueriesFilterData extends DefaultViewFilterData {

        private CriteriaProductGroup criteria;

        /**
         * Default
         */
        public UserQueriesFilterData() {
            // Starts with the "all" markers, meaning no restriction on segments or contract types.
            setConfiguredSegments(Arrays.asList(Segment.ALL_SEGMENTS));
            setConfiguredContractTypes(
                    Arrays.asList(ContractTypeWrapper.ALL));
        }

        @Override
        public List<Segment> getAllSegments() {

            List<Segment> allSegments =
                    SegmentProcessing.instance().getSegments();

            // The "all" marker is placed first so it is the first choice offered.
            allSegments.add(0, Segment.ALL_SEGMENTS);

            return allSegments;
        }

        @Override
        public List<ContractTypeWrapper> getAllContractTypes() {
            return retrieveContractTypes();
        }

        /**
         * Tipos de contrato para segmentos
         */
        private List<ContractTypeWrapper> retrieveContractTypes() {

            // If the service fails, an empty list without the "all" marker is returned.
            List<ContractTypeWrapper> allContractTypes = new ArrayList<>();

            try {
                ProductsService pSrv = ServiceManager
                        .getInstance().getService(ProductManager.class);

                Set<ContractType> types = pSrv.getAllContractTypes();

                allContractTypes.add(ContractTypeWrapper.ALL);
                for (ContractType type : types) {
                    allContractTypes.add(ContractTypeWrapper.wrap(type));
                }

            } catch (ServiceException e) {
                log.error("", e);
            }
            return allContractTypes;
        }

        @Override
        public void commitChanges() {
            updateCriteria();
        }

        public CriteriaProductGroup getCriteria() {

            // Returns an empty criteria when commitChanges has not run yet.
            if (criteria == null) {
                criteria = new CriteriaProductGroup();
            }
            return criteria;
        }

        private void updateCriteria() {

            criteria = new CriteriaProductGroup();

            Set<Segment> segments = new HashSet<>(getConfiguredSegments());

            // Only a list holding just the "all" marker expands to every known segment; the marker
            // itself stays in the set.
            if (getConfiguredSegments().size() == 1 &&
                getConfiguredSegments()
                    .get(0)
                    .equals(Segment.ALL_SEGMENTS)) {
                segments.addAll(SegmentProcessing.instance().getSegments());
            }

            criteria.addSegments(segments);

            Set<ContractTypeWrapper> contractTypes =
                    new HashSet<>(getConfiguredContractTypes());

            // Same rule for contract types: only a list holding just the "all" marker is expanded
            // with every type from the service.
            if (getConfiguredContractTypes().size() == 1 &&
                getConfiguredContractTypes().get(0).equals(
                    ContractTypeWrapper.ALL)) {
                contractTypes.addAll(getAllContractTypes());
            }

            // The wrapper set is converted to plain contract types before being added to the
            // criteria.
            Set<ContractType> typeSet =
                    ContractTypeHelper.newContractTypeSet(contractTypes);

            criteria.addProductTypes(typeSet);
        }
    }

    /**
     * Static, so it is set when the class loads and is ready for createButtonPanel during
     * construction, despite being declared last.
     */
    private static final boolean tradeReportQuery =
            !ClientMainline.oms();

    /**
     * These helpers are initialized before the constructor body, so the show methods can use them
     * as soon as the view exists.
     */
    private final AccountDetailsHelper accountDetailsHelper =
            new AccountDetailsHelper(this);

    private final DaySummaryHelper daySummaryHelper =
            new DaySummaryHelper(this);

    private final TradeReportHelper tradeReportHelper =
            new TradeReportHelper(this);

}
