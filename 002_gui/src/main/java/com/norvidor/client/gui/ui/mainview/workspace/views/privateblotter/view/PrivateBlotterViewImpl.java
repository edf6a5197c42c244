/*
 * Shows the user's private blotter items in a sortable Swing table, with radio buttons that pick
 * orders, fills or all, plus a filter kit and a CSV export button. Rows reach the table in two
 * ways: enableComponent bulk-loads every item the model already holds, and addNewItem passes live
 * items through a throttle that adds them to the table model in batches. Which rows show is
 * decided by the row sorter's AND of the filter-kit filter and the mode filter, and applyFilters
 * re-sorts so both are evaluated again. The constructor must build the components before it
 * captures base fonts and installs filters, because both steps read the table and its sorter.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.view;

import com.norvidor.client.arch.common.order.status.Confirmed;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.filters.Filter;
import com.norvidor.client.arch.filters.PropertyMetadata;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.ui.comp.view.AbstractView;
import com.norvidor.client.gui.ui.comp.view.BaseViewImpl;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;
import com.norvidor.client.gui.ui.comp.view.TableColumnManager;
import com.norvidor.client.gui.ui.comp.view.quotes.ColorPair;
import com.norvidor.client.gui.ui.filters.FilterKit;
import com.norvidor.client.gui.ui.mainview.model.register.ModelRegistry;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.controller.PrivateBlotterController;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.interfaces.PrivateBlotterView;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.BidOfferPrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.BlockTradePrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.FilledPrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.view.filters.PrivateBlotterMetadata;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.XTableColumnModel;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.gui.util.TableExporter;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.products.manager.ProductManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * View for private blotter
 */
public class PrivateBlotterViewImpl extends BaseViewImpl<PrivateBlotterController, PrivateBlotterModel> implements PrivateBlotterView {

    /**
     * Logging.
     */
    private final static Log log = LogFactory.getLog(PrivateBlotterViewImpl.class);

    /**
     * Mode labels are localized once, when the instance is built, so a later language change does
     * not relabel the radio buttons.
     */
    private final String ORDERS_MODE_STR = Lang.instance().getLocalString(I18N.PrivateBlotterView_orders);

    private final String FILLS_MODE_STR = Lang.instance().getLocalString(I18N.PrivateBlotterView_fills);

    private final String ALL_MODE_STR = Lang.instance().getLocalString(I18N.PrivateBlotterView_all);

    /**
     * Orders radio button.
     */
    private JRadioButton ordersRadio;

    /**
     * Fills radio button.
     */
    private JRadioButton fillsRadio;

    /**
     * All radio button.
     */
    private JRadioButton allRadio;

    /**
     * Select radio mode.
     */
    private PrivateBlotterModel.Mode selectedMode = PrivateBlotterModel.Mode.ALL;

    /**
     * Lets initSelectedMode find the radio button that matches a mode, so the button and
     * selectedMode agree.
     */
    private Map<PrivateBlotterModel.Mode, JRadioButton> modeToButton = new HashMap<>();

    /**
     * Show label.
     */
    private JLabel showLabel;

    /**
     * Mode Panel.
     */
    private JPanel modePanel;

    /**
     * Center panel for view.
     */
    private JPanel centerPanel;

    /**
     * North Panel.
     */
    private JPanel northPanel;

    /**
     * Scroller.
     */
    private JScrollPane jScrollPane;

    /**
     * Table for private blotter items.
     */
    private JTable pblotterTable;

    /**
     * Table column manager
     */
    private TableColumnManager tcm;

    /**
     * Table model.
     */
    private PBTableModel tableModel;

    /**
     * Installed on the table in initComponents; createFilters then puts the combined row filter on
     * it.
     */
    private PBTableRowSorter sorter;

    /**
     * Kept as a single instance that reads selectedMode each time a row is evaluated, so changing
     * the mode and re-sorting is enough to change the visible rows.
     */
    private PBModeFilter modeFilter = new PBModeFilter();


    /**
     * Base fonts and row height are captured once by setComponentsFont; updateFontAndRowHeight
     * always derives from these bases, not from the current fonts, so offsets never add up: with a
     * base of 12 and an offset of 2 every call gives 14, not 14 then 16.
     */
    private Font pblotterTableFont = null;
    private Font tableHeaderFont = null;
    private Font showLabelFont = null;
    private Font ordersRadioFont;
    private Font fillsRadioFont;
    private Font allRadioFont = null;
    private int tableRowHeight = 0;

    /**
     * Collects rows from addNewItem and hands them to the bulk processor built in createThrottle;
     * it is started in enableComponent and stopped in disableComponent.
     */
    private BulkThrottle<PBRow> repaintThrottle;

    /**
     * Read only once, when initComponents calls setDelay during construction; calling the setter
     * afterwards changes only this stored value.
     */
    private long tableRepaintPeriod = 100;

    /**
     * Export button.
     */
    private JButton exportButton;

    /**
     * Created in createTableModel and shared by the cell renderer and buildRow, which takes each
     * new row's colors from it.
     */
    private PBColorsProvider colorsProvider;

    /**
     * Field initializers run before the constructor body, so the kit exists when initComponents
     * calls init on it; getMetadata is static, which is what lets it be called here.
     */
    private FilterKit filterKit = new FilterKit(this, getMetadata());

    @Override
    protected boolean usesFilterKit() {
        return true;
    }

    public TableColumnManager getTcm() {
        return tcm;
    }

    /**
     * Returns the single metadata instance the registry holds for the class, and logs at info
     * level on each call.
     */
    public static PropertyMetadata getMetadata() {
        log.info("getMetadata()");
        return SingletonRegistry.getSingleton(PrivateBlotterMetadata.class);
    }

    private class PBTableRowSorter extends TableRowSorter<PBTableModel> {
        private PBTableRowSorter(PBTableModel model) {
            super(model);
        }

        @Override
        public void toggleSortOrder(int column) {
            super.toggleSortOrder(column);
        }
    }

    /**
     * Filter class.
     */
    private class NewRowFilter extends RowFilter<PBTableModel, Integer> {

        /**
         * Lets every row through when there is no filter list or filtering is switched off;
         * otherwise each filter tests the text of the cell whose model column index equals the
         * ordinal of the filter's name, and the first failing filter rejects the row. An empty
         * filter list passes every row.
         */
        @Override
        public boolean include(Entry<? extends PBTableModel, ? extends Integer> entry) {
            //
            // no filters
            //
            if (filterKit.getFilterList() == null || !filterKit.getFilteringOptions().enabled) {
                return true;
            }

            //
            // Apply filters.
            //
            for (Filter filter : filterKit.getFilterList().getFilters()) {
                // Depends on the filter name's ordinal matching the model column index, which
                // holds because createTableModel sets each column's model index to its property's
                // ordinal.
                String value = entry.getValue(filter.getName().ordinal()).toString();
                if (!filter.apply(value)) {
                    return false;
                }
            }

            return true;
        }
    }

    private class PBModeFilter extends RowFilter<PBTableModel, Integer> {

        @Override
        public boolean include(RowFilter.Entry<? extends PBTableModel, ? extends Integer> entry) {

            // The entry identifier is the model row index, so the lookup works on the unsorted
            // table model rather than on the view order.
            PrivateBlotterItem item = tableModel.getRow(entry.getIdentifier()).getPbItem();

            boolean result = false;
            // ORDERS keeps bid/offer items and block trades whose status is not Confirmed, while
            // FILLS keeps filled items and Confirmed block trades, so a block trade appears under
            // exactly one of the two. Items of any other type appear only under ALL.
            if (selectedMode == PrivateBlotterModel.Mode.ORDERS) {
                result = item instanceof BidOfferPrivateBlotterItem || (item instanceof BlockTradePrivateBlotterItem && !(item.getStatus() instanceof Confirmed));

            } else if (selectedMode == PrivateBlotterModel.Mode.FILLS) {
                result = item instanceof FilledPrivateBlotterItem
                        || (item instanceof BlockTradePrivateBlotterItem && item.getStatus() instanceof Confirmed);

            } else {
                result = true;
            }

            return result;
        }
    }

    @Override
    public FilterKit getFilterKit() {
        return filterKit;
    }

    public long getTableRepaintPeriod() {
        return tableRepaintPeriod;
    }

    public void setTableRepaintPeriod(long tableRepaintPeriod) {
        this.tableRepaintPeriod = tableRepaintPeriod;
    }

    /**
     * Combines the two filters with AND, so a row is shown only when it passes both the filter kit
     * and the current mode; the table's row sorter must already be set, which is why the
     * constructor calls this after initComponents.
     */
    private void createFilters() {
        List<RowFilter<PBTableModel, Integer>> rowFilters = new ArrayList<>();

        rowFilters.add(new NewRowFilter());
        rowFilters.add(modeFilter);

        RowFilter<PBTableModel, Integer> andFilter = RowFilter.andFilter(rowFilters);

        TableRowSorter<PBTableModel> tableSorter = (TableRowSorter) pblotterTable.getRowSorter();
        tableSorter.setRowFilter(andFilter);
    }


    /**
     * Constructor.
     */
    public PrivateBlotterViewImpl() {

        // Must run on the Swing event thread. initComponents has to come first, because
        // setComponentsFont reads the fonts of the finished components and createFilters needs the
        // sorter they install.
        SwingTools.checkEDT(log);
        setViewName("PrivateBlotterView");

        initComponents();
        setComponentsFont();
        createFilters();
        filterKit.addFilterKeyBindings(this); // add filter key bindings


    }

    /**
     * Stores the look-and-feel defaults as the bases that updateFontAndRowHeight adds its offsets
     * to; calling it after a resize would make the resized values the new bases.
     */
    private void setComponentsFont() {
        showLabelFont = showLabel.getFont();
        ordersRadioFont = ordersRadio.getFont();
        fillsRadioFont = fillsRadio.getFont();
        allRadioFont = allRadio.getFont();
        pblotterTableFont = pblotterTable.getFont();
        tableHeaderFont = pblotterTable.getTableHeader().getFont();
        tableRowHeight = pblotterTable.getRowHeight();

    }

    /**
     * Each size is the stored base plus the offset from the base class, for example a table font
     * of 12 with an offset of -1 gives 11; the row height uses its own offset.
     */
    @Override
    public void updateFontAndRowHeight() throws ApplicationException {

        SwingTools.checkEDT(log);
        log.debug("updateFontAndRowHeight");

        int tableFontSize = pblotterTableFont.getSize() + getFontSizeOffset();
        Font theDerivedFont = pblotterTableFont.deriveFont(pblotterTableFont.getStyle(), tableFontSize);
        pblotterTable.setFont(theDerivedFont);

        int tableRowHeightSize = tableRowHeight + getTableRowHeightOffset();
        pblotterTable.setRowHeight(tableRowHeightSize);

        int tableHeaderFontSize = tableHeaderFont.getSize() + getFontSizeOffset();
        theDerivedFont = tableHeaderFont.deriveFont(tableHeaderFont.getStyle(), tableHeaderFontSize);
        pblotterTable.getTableHeader().setFont(theDerivedFont);

        int lblFontSize = showLabelFont.getSize() + getFontSizeOffset();
        theDerivedFont = showLabelFont.deriveFont(showLabelFont.getStyle(), lblFontSize);
        showLabel.setFont(theDerivedFont);

        int radiobtnFontSize = ordersRadioFont.getSize() + getFontSizeOffset();
        theDerivedFont = ordersRadioFont.deriveFont(ordersRadioFont.getStyle(), radiobtnFontSize);
        ordersRadio.setFont(theDerivedFont);

        radiobtnFontSize = fillsRadioFont.getSize() + getFontSizeOffset();
        theDerivedFont = fillsRadioFont.deriveFont(fillsRadioFont.getStyle(), radiobtnFontSize);
        fillsRadio.setFont(theDerivedFont);

        radiobtnFontSize = allRadioFont.getSize() + getFontSizeOffset();
        theDerivedFont = allRadioFont.deriveFont(allRadioFont.getStyle(), radiobtnFontSize);
        allRadio.setFont(theDerivedFont);

        // Refreshes the whole component tree so the new fonts and row height are laid out and
        // painted.
        SwingUtilities.updateComponentTreeUI(this);

    }

    public JTable getTable() {
        return pblotterTable;
    }

    /**
     * Create the model and controller.
     */
    @Override
    public void createModelAndController() {
        SwingTools.checkEDT(log);
        log.debug("createModelAndController()");

        // The model is shared and looked up by name in the registry; its handlers are initialized
        // before the controller is built around this view and that model.
        model = (PrivateBlotterModel) ModelRegistry.getModel("PrivateBlotterModel");
        model.initHandlers();

        controller = new PrivateBlotterController(this, model);
    }

    /**
     * Disconnect component.
     */
    @Override
    public void disconnectComponent() {
        // Disconnecting does the same work as disabling: it stops the throttle and empties the
        // table.
        SwingTools.checkEDT(log);
        log.debug("disconnectComponent");
        disableComponent();
    }

    /**
     * Disable component.
     */
    @Override
    public void disableComponent() {
        SwingTools.checkEDT(log);
        // The throttle is stopped before the data is cleared, so pending batches are not committed
        // into an emptied table.
        repaintThrottle.stop();
        clean();
    }

    /**
     * Enable component.
     */
    @Override
    public void enableComponent() {

        SwingTools.checkEDT(log);

        log.debug("enableComponent()");

        // loadItems appends to whatever rows exist; disableComponent clears them, so a disable
        // followed by an enable reloads without duplicates. The throttle starts only after the
        // bulk load.
        loadItemsFromModel();
        repaintThrottle.setName(getFullName());
        repaintThrottle.start();

    }

    /**
     * Builds the throttle's name from the owner's name; if getOwner or getName throws, "???" is
     * used instead, giving for example "???-PrivateBlotter".
     */
    private String getFullName() {
        String owner;
        try {
            owner = getOwner().getName();
        } catch (Exception e) {
            owner = "???";
        }
        return owner + "-" + "PrivateBlotter";
    }

    /**
     * The processor adds each row to the table model at once and only counts it; commitBulk then
     * fires a single insert event for the batch and resets the counter, so three processed rows
     * produce fireTableRowsInserted(0, 2).
     */
    private BulkThrottle<PBRow> createThrottle() {
        BulkThrottle<PBRow> throttle = new BulkThrottle<>();

        BulkProcessor<PBRow> bulkProcessor = new BulkProcessor<PBRow>() {
            int newRows = 0;
            @Override
            public void processRow(PBRow row) {
                tableModel.addRow(row);
                newRows++;
            }

            @Override
            public void commitBulk() {
                // An empty batch fires no event, but the counter is still reset.
                if (newRows > 0) {
                    log.debug("commitBulk("+newRows+")");
                    tableModel.fireTableRowsInserted(0, newRows - 1);
                }
                newRows = 0;
            }
        };

        throttle.setBulkProcessor(bulkProcessor);
        return throttle;
    }

    private void loadItemsFromModel() {
        // Takes the items the model holds now; live items that arrive later come in through
        // addNewItem.
        List<PrivateBlotterItem> items = model.getPblotterItems();
        loadItems(items);
    }

    /**
     * Init the view components.
     */
    private void initComponents() {
        log.debug("initComponents()");

        setLayout(new BorderLayout());

        // An empty title, so the view shows no heading in its border.
        setTitledBorder("", AbstractView.DEFAULT_EMPTY_BORDER);

        //
        // Mode Panel
        //
        northPanel = new JPanel(new BorderLayout());
        northPanel.setBorder(BorderFactory.createLoweredBevelBorder());

        modePanel = new JPanel();
        modePanel.setMinimumSize(new Dimension(25, 25));

        modePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        northPanel.add(modePanel, BorderLayout.CENTER);

        add(northPanel, BorderLayout.NORTH);

        //
        // Mode Label
        //
        showLabel = new JLabel(Lang.instance().getLocalString(I18N.PrivateBlotterView_title));

        //
        // Mode Radio Buttons
        //
        ordersRadio = new JRadioButton(ORDERS_MODE_STR);
        // The controller receives the clicks of all three mode buttons.
        ordersRadio.addActionListener(controller);
        modeToButton.put(PrivateBlotterModel.Mode.ORDERS, ordersRadio);

        fillsRadio = new JRadioButton(FILLS_MODE_STR);
        fillsRadio.addActionListener(controller);
        modeToButton.put(PrivateBlotterModel.Mode.FILLS, fillsRadio);

        allRadio = new JRadioButton(ALL_MODE_STR);
        allRadio.addActionListener(controller);
        modeToButton.put(PrivateBlotterModel.Mode.ALL, allRadio);

        // Matches the default selectedMode of ALL, so the button and the filter start out in
        // agreement.
        allRadio.setSelected(true);

        // Create a ButtonGroup
        ButtonGroup bGroup = new ButtonGroup();
        // The group keeps the three buttons mutually exclusive.
        bGroup.add(ordersRadio);
        bGroup.add(fillsRadio);
        bGroup.add(allRadio);

        //
        // Add Mode Show Label and mode Radio buttons
        //
        modePanel.add(showLabel);

        // The kit is initialized before its filter and enable buttons are fetched and added to the
        // panel.
        filterKit.init();

        modePanel.add(filterKit.getFiltersButton());
        modePanel.add(filterKit.getEnableFilteringButton());

        modePanel.add(ordersRadio);
        modePanel.add(fillsRadio);
        modePanel.add(allRadio);

        exportButton = new JButton(Lang.instance().getLocalString(I18N.PrivateBlotterView_export));

        exportButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Exports from the JTable together with the column types, using a localized name
                // looked up under the key "csv_" plus this class's simple name.
                TableExporter exporter = new TableExporter(pblotterTable, PrivateBlotterTableProp.getColTypes(),
                        Lang.instance().getLocalString("csv_" + PrivateBlotterViewImpl.class.getSimpleName()));
                exporter.export();
            }
        });

        modePanel.add(exportButton);

        //
        // Center panel
        //
        centerPanel = new JPanel();
        jScrollPane = new JScrollPane();

        //
        // Create table
        //
        pblotterTable = new JTable();
        // Columns and table model are created first, because the column manager and the row sorter
        // both work on them.
        createTableModel(pblotterTable);
        tcm = new TableColumnManager(pblotterTable);

        //
        // Setup row sorter
        //
        sorter = new PBTableRowSorter(tableModel);
        pblotterTable.setRowSorter(sorter);

        // Wraps the existing header renderer so that columns with an active filter can be
        // highlighted.
        pblotterTable.getTableHeader().setDefaultRenderer(new HeaderCellRenderer(pblotterTable.getTableHeader().getDefaultRenderer()));

        centerPanel.setMinimumSize(new Dimension(25, 25));

        centerPanel.setLayout(new BorderLayout());
        jScrollPane.setViewportView(pblotterTable);
        centerPanel.add(jScrollPane, BorderLayout.CENTER);

        add(centerPanel, BorderLayout.CENTER);

        // The throttle is created here but does not start until enableComponent.
        repaintThrottle = createThrottle();
        repaintThrottle.setDelay(tableRepaintPeriod);

    }

    /**
     * Process mode change to initial value - uses on project load
     */
    public void initSelectedMode(PrivateBlotterModel.Mode mode) {
        // Selects the matching button programmatically and then updates the filter;
        // setSelectedMode skips the re-filter when the mode is already the current one.
        modeToButton.get(mode).setSelected(true);
        setSelectedMode(mode);
    }


    /**
     * Process mode change.
     */
    public void setSelectedMode(PrivateBlotterModel.Mode mode) {
        // Filters are applied again only when the mode actually changes, so repeated clicks on the
        // same button cost no re-sort.
        if (selectedMode != mode) {
            selectedMode = mode;
            applyFilters();
        }
    }

    public PrivateBlotterModel.Mode getSelectedMode() {
        return selectedMode;
    }

    private void createTableModel(JTable pblotterTable) {

        TableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
        colorsProvider = new PBColorsProvider(pblotterTable);

        TableCellRenderer colorRenderer = new PBTableCellRenderer(defaultRenderer, colorsProvider);

        // Turning this off keeps setModel from replacing the hand-built columns below with ones
        // generated from the model.
        pblotterTable.setAutoCreateColumnsFromModel(false);

        // All fourteen columns are added in the order shown, each with its model index set to the
        // ordinal of its property and its header localized by the property's name, and each marked
        // visible in the column model.
        XTableColumnModel tColumnModel = new XTableColumnModel();
        pblotterTable.setColumnModel(tColumnModel);

        // 1st column
        TableColumn column = new TableColumn();
        column.setHeaderValue(Lang.instance().getLocalString(PrivateBlotterTableProp.class, PrivateBlotterTableProp.TIME.name()));
        column.setModelIndex(PrivateBlotterTableProp.TIME.ordinal());
        column.setPreferredWidth(100);
        column.setMinWidth(50);
        pblotterTable.addColumn(column);
        tColumnModel.setColumnVisible(column, true);

        // 2nd column
        column = new TableColumn();
        column.setHeaderValue(Lang.instance().getLocalString(PrivateBlotterTableProp.class, PrivateBlotterTableProp.SEGMENT.name()));
        column.setModelIndex(PrivateBlotterTableProp.SEGMENT.ordinal());
        column.setPreferredWidth(100);
        column.setMinWidth(50);
        pblotterTable.addColumn(column);
        tColumnModel.setColumnVisible(column, true);

        // 3rd column
        column = new TableColumn();
        column.setHeaderValue(Lang.instance().getLocalString(PrivateBlotterTableProp.class, PrivateBlotterTableProp.CONTRACT.name()));
        column.setModelIndex(PrivateBlotterTableProp.CONTRACT.ordinal());
        column.setPreferredWidth(100);
        column.setMinWidth(50);
        pblotterTable.addColumn(column);
        tColumnModel.setColumnVisible(column, true);

        // 4th column
        column = new TableColumn();
        column.setHeaderValue(Lang.instance().getLocalString(PrivateBlotterTableProp.class, PrivateBlotterTableProp.OPERATION_TYPE.name()));
        column.setModelIndex(PrivateBlotterTableProp.OPERATION_TYPE.ordinal());
        column.setPreferredWidth(100);
        column.setMinWidth(50);
        pblotterTable.addColumn(column);
        tColumnModel.setColumnVisible(column, true);

        // 5th column
        column = new TableColumn();
        column.setHeaderValue(Lang.instance().getLocalString(PrivateBlotterTableProp.class, PrivateBlotterTableProp.QUANTITY.name()));
        column.setModelIndex(PrivateBlotterTableProp.QUANTITY.ordinal());
        column.setPreferredWidth(100);
        column.setMinWidth(50);
        pblotterTable.addColumn(column);
        tColumnModel.setColumnVisible(column, true);

        // 6th column
        column = new TableColumn();
        column.setHeaderValue(Lang.instance().getLocalString(PrivateBlotterTableProp.class, PrivateBlotterTableProp.PRICE.name()));
        column.setModelIndex(PrivateBlotterTableProp.PRICE.ordinal());
        column.setPreferredWidth(100);
        column.setMinWidth(50);
        pblotterTable.addColumn(column);
        tColumnModel.setColumnVisible(column, true);

        // 7th column
        column = new TableColumn();
        column.setHeaderValue(Lang.instance().getLocalString(PrivateBlotterTableProp.class, PrivateBlotterTableProp.STOP_PRICE.name()));
        column.setModelIndex(PrivateBlotterTableProp.STOP_PRICE.ordinal());
        column.setPreferredWidth(100);
        column.setMinWidth(50);
        pblotterTable.addColumn(column);
        tColumnModel.setColumnVisible(column, true);

        // 8th column
        column = new TableColumn();
        column.setHeaderValue(Lang.instance().getLocalString(PrivateBlotterTableProp.class, PrivateBlotterTableProp.ICEBERG.name()));
        column.setModelIndex(PrivateBlotterTableProp.ICEBERG.ordinal());
        column.setPreferredWidth(100);
        column.setMinWidth(50);
        pblotterTable.addColumn(column);
        tColumnModel.setColumnVisible(column, true);

        // 9th column
        column = new TableColumn();
        column.setHeaderValue(Lang.instance().getLocalString(PrivateBlotterTableProp.class, PrivateBlotterTableProp.BUY_ACCOUNT.name()));
        column.setModelIndex(PrivateBlotterTableProp.BUY_ACCOUNT.ordinal());
        column.setPreferredWidth(100);
        column.setMinWidth(50);
        pblotterTable.addColumn(column);
        tColumnModel.setColumnVisible(column, true);

        // 10th column
        column = new TableColumn();
        column.setHeaderValue(Lang.instance().getLocalString(PrivateBlotterTableProp.class, PrivateBlotterTableProp.SELL_ACCOUNT.name()));
        column.setModelIndex(PrivateBlotterTableProp.SELL_ACCOUNT.ordinal());
        column.setPreferredWidth(100);
        column.setMinWidth(50);
        pblotterTable.addColumn(column);
        tColumnModel.setColumnVisible(column, true);

        // 11th column
        column = new TableColumn();
        column.setHeaderValue(Lang.instance().getLocalString(PrivateBlotterTableProp.class, PrivateBlotterTableProp.SERVER_ORDER_ID.name()));
        column.setModelIndex(PrivateBlotterTableProp.SERVER_ORDER_ID.ordinal());
        column.setPreferredWidth(100);
        column.setMinWidth(50);
        pblotterTable.addColumn(column);
        tColumnModel.setColumnVisible(column, true);

        // 12th column
        column = new TableColumn();
        column.setHeaderValue(Lang.instance().getLocalString(PrivateBlotterTableProp.class, PrivateBlotterTableProp.BUSINESS_ID.name()));
        column.setModelIndex(PrivateBlotterTableProp.BUSINESS_ID.ordinal());
        column.setPreferredWidth(100);
        column.setMinWidth(50);
        pblotterTable.addColumn(column);
        tColumnModel.setColumnVisible(column, true);

        // 13th column
        column = new TableColumn();
        column.setHeaderValue(Lang.instance().getLocalString(PrivateBlotterTableProp.class, PrivateBlotterTableProp.CONTRA_BROKER.name()));
        column.setModelIndex(PrivateBlotterTableProp.CONTRA_BROKER.ordinal());
        column.setPreferredWidth(100);
        column.setMinWidth(50);
        pblotterTable.addColumn(column);
        tColumnModel.setColumnVisible(column, true);

        // 14th column
        column = new TableColumn();
        column.setHeaderValue(Lang.instance().getLocalString(PrivateBlotterTableProp.class, PrivateBlotterTableProp.ITEM_DETAIL.name()));
        column.setModelIndex(PrivateBlotterTableProp.ITEM_DETAIL.ordinal());
        column.setPreferredWidth(100);
        column.setMinWidth(50);
        pblotterTable.addColumn(column);
        tColumnModel.setColumnVisible(column, true);

        //
        // Create table data model.
        //
        tableModel = new PBTableModel(pblotterTable);

        //
        // Set auto resize mode to all columns.
        //
        pblotterTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        //
        // Sets the new model to the table.
        //
        pblotterTable.setModel(tableModel);

        //
        // Sets the default cell renderer.
        //
        pblotterTable.setDefaultRenderer(Object.class, colorRenderer);

        // Logs the model's column names once the model is in place.
        printTableHeaders();

    }

    /**
     * Appends every name followed by ", ", so the logged message ends with a trailing separator,
     * for example "PBVI table headers : A, B, ".
     */
    private void printTableHeaders() {
        String message = "PBVI table headers : ";
        for (int j = 0; j < tableModel.getColumnCount(); j++) {
            message += tableModel.getColumnName(j) + ", ";
        }
        log.info(message);
    }

    private PBRow buildRow(PrivateBlotterItem pbItem) {

        // Colors are chosen once, when the row is built, and are stored in the row together with
        // the item.
        ColorPair colors = colorsProvider.getColorPair(pbItem);

        PBRow row = new PBRow(pbItem, colors);

        log.debug("New row : " + row);

        return row;
    }


    @Override
    public void addNewItem(PrivateBlotterItem pbItem) {
        // The row goes through the throttle, so it appears in the table only when the current
        // batch is committed, not immediately.
        PBRow row = buildRow(pbItem);
        repaintThrottle.process(row);
    }

    /**
     * Adds rows straight to the model, bypassing the throttle, and fires one data-changed event
     * for the whole list rather than one event per row.
     */
    private void loadItems(List<PrivateBlotterItem> items) {
        for (PrivateBlotterItem item : items) {
            PBRow row = buildRow(item);
            tableModel.addRow(row);
        }
        tableModel.fireTableDataChanged();
    }

    @Override
    public void applyFilters() {
        log.info("applyFilters()");
        // Sorting again makes the sorter run the combined row filter, so changes to the mode or
        // the filters take effect; the header is repainted so the highlighted columns match the
        // filters now active.
        TableRowSorter<PBTableModel> tableSorter = (TableRowSorter) pblotterTable.getRowSorter();
        tableSorter.sort(); // sort
        getTable().getTableHeader().repaint();
    }

    /**
     * Clean all data.
     */
    @Override
    public void clean() {
        SwingTools.checkEDT(log);
        log.debug("clean()");
        // Clears the model's backing list directly, and then fires data-changed so the table and
        // the sorter drop every row.
        PBTableModel tModel = (PBTableModel) pblotterTable.getModel();
        tModel.getData().clear();
        tModel.fireTableDataChanged();
    }

    /**
     * Registers this view with the model once the model is ready.
     */
    @Override
    public void setReady() {
        SwingTools.checkEDT(log);
        log.debug("setReady()");
        try {
            // If registration fails the error is logged and the view stays unregistered with the
            // model.
            getModel().addView(this);
        } catch (ApplicationException e) {
            log.error("setReady(): could not register view with model", e);
        }
    }

    @Override
    public boolean hasActiveDependentServices() {
        // The view counts as having active dependent services only once the product manager
        // service is ready.
        return ServiceManager.getInstance().isReady(ProductManager.class);
    }

    /**
     * Decorates the header renderer: for a label component it sets the background to the filter
     * color when filtering is on and a filter exists for that column, and otherwise back to the
     * header's own color, because the same component is reused for every column.
     */
    private class HeaderCellRenderer implements TableCellRenderer {
        private final TableCellRenderer headerRenderer;

        private HeaderCellRenderer(final TableCellRenderer renderer) {
            headerRenderer = renderer;
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {

            final Component c = headerRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (c instanceof JLabel) {
                // With no table there is no header or column to inspect, so the component is
                // returned as the wrapped renderer built it.
                if(table == null){
                    return c;
                }
                final JLabel lbl = (JLabel) c;
                final Color bgColor = table.getTableHeader().getBackground();
                // The view index is converted to the model index, so the correct property is found
                // even after the user moves columns.
                final int mcol = table.convertColumnIndexToModel(column);
                final PrivateBlotterTableProp columnName = PrivateBlotterTableProp.values()[mcol];

                final boolean activeFilter = filterKit.getFilterList() != null && filterKit.getFilteringOptions().enabled &&
                        filterKit.getFilterList().hasFilter(columnName);
                if (activeFilter) {
                    lbl.setBackground(ColorSettings.ORDER_STORE_VIEW_FILTER_ACTIVATED_COLOR);
                } else {
                    lbl.setBackground(bgColor);
                }

            }
            return c;
        }
    }
}
