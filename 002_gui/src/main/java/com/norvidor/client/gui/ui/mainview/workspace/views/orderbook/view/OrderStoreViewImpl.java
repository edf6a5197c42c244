/*
 * Swing view that lists trade orders in a sortable, filterable table and offers buttons to cancel
 * all orders, cancel the selected rows, replace one selected order, and switch between real-time
 * and deferred modes. Construction builds the panel, and the table, its model, renderers and row
 * sorter are created lazily on first access. The view then starts disabled until enableComponent
 * reloads the data. In real-time mode pushed updates reach the table through
 * refreshOrderStoreView, and the row filter lets every row through. In deferred mode model updates
 * are stopped, a refresh button appears, and the FilterKit filters are applied to existing rows
 * whenever the sorter re-sorts.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view;

import com.norvidor.client.arch.common.order.OrderProperty;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.filters.Filter;
import com.norvidor.client.arch.filters.PropertyMetadata;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.ui.comp.view.BaseViewImpl;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;
import com.norvidor.client.gui.ui.comp.view.TableColumnManager;
import com.norvidor.client.gui.ui.filters.FilterKit;
import com.norvidor.client.gui.ui.mainview.view.CancelOrdersDialog;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.controller.OrderStoreController;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.interfaces.OrderStoreView;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.model.OrderStoreModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.filters.OrderStoreMetadata;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table.OrderStoreTableColorRenderer;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table.OrderTableModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table.TOCell;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.TraversalKeysHelper;
import com.norvidor.client.gui.util.OrderUpdateRunnableWrapper;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.orders.manager.OrderManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderStoreViewImpl extends BaseViewImpl<OrderStoreController, OrderStoreModel> implements OrderStoreView {

    
    private final static Log log = LogFactory.getLog(OrderStoreViewImpl.class);
    private JTable table;
    private TableColumnManager tcm;

    private JScrollPane scrollpane;

    private OrderTableModel tableModel;
    // TODO: Hacer un Wrapper para esto (IsRealTime).
    private final JButton refreshbutton = new JButton(Lang.instance().getLocalString(I18N.OrderStoreView_refresh));

    private JButton cancelAllButton;
    private JButton cancelSelectionButton;
    private JButton replaceOrderButton;
    private JCheckBox realTimeCheck;

    /**
     * Base fonts and row height captured once at construction; updateFontAndRowHeight always
     * derives from these, so repeated offset changes never accumulate.
     */
    private Font tableFont;
    private Font tableHeaderFont;
    private Font cancelAllBtnFont;
    private Font checkFont;
    private Font cancelSelectionBtnFont;
    private Font clearFiltersBtnFont;
    private Font replaceOrderBtnFont = null;
    private int tableRowHeight;
    /**
     * Set by the first real-time checkbox event, which is raised by setSelected(true) during
     * createGUI, so that programmatic selection does not trigger a mode switch.
     */
    private boolean isTheInitialState = true;
    /**
     * Runs after the earlier field initializers and before the constructor body, so createGUI can
     * call init on it; getMetadata logs and fetches the shared metadata singleton.
     */
    private FilterKit filterKit = new FilterKit(this, getMetadata());

    @Override
    protected boolean usesFilterKit() {
        return true;
    }

    public TableColumnManager getTcm() {
        return this.tcm;
    }

    @Override
    public FilterKit getFilterKit() {
        return this.filterKit;
    }

    public void setFilterKit(FilterKit filterKit) {
        this.filterKit = filterKit;
    }

    public static PropertyMetadata getMetadata() {
        log.info("getMetadata()");
        return SingletonRegistry.getSingleton(OrderStoreMetadata.class);
    }

    /**
     * Order matters: createGUI must build every control first, because disableComponent and
     * setComponentsFont both read the table, buttons and checkbox it creates.
     */
    public OrderStoreViewImpl() {

        SwingTools.checkEDT(log);

        setViewName("OrderStoreView");
        createGUI();

        setMinimumSize(new Dimension(50, 50));
        disableComponent();
        setComponentsFont();
    }

    /**
     * Captures the untouched fonts, so it must run before any call to updateFontAndRowHeight, or
     * that method would dereference null base fonts.
     */
    private void setComponentsFont() {
        tableFont = table.getFont();
        tableRowHeight = table.getRowHeight();

        tableHeaderFont = table.getTableHeader().getFont();

        cancelAllBtnFont = cancelAllButton.getFont();

        checkFont = realTimeCheck.getFont();

        cancelSelectionBtnFont = cancelSelectionButton.getFont();

        clearFiltersBtnFont = filterKit.
                getEnableFilteringButton().getFont();
        replaceOrderBtnFont = replaceOrderButton.getFont();
    }

    @Override
    public void createModelAndController() {
        SwingTools.checkEDT(log);

        // The model is built before the controller because the controller receives it as an
        // argument.
        this.model = new OrderStoreModel(this);
        this.controller = new OrderStoreController(this, this.model);
    }

    private void createGUI() {

        // Control strip placed at the bottom of the view; createGUI also reaches getTable through
        // getScrollpane, which creates the table lazily.
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

        // Inicializar el filterkit
        filterKit.init();
        filterKit.addFilterKeyBindings(this);

        cancelAllButton = new JButton(Lang.instance().getLocalString(I18N.OrderStoreView_cancelAll));
        cancelAllButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // The top-level ancestor is cast to Frame, so this handler assumes the view sits
                // inside a Frame when the button is pressed.
                Frame parent = (Frame) getTopLevelAncestor();
                CancelOrdersDialog dialog = new CancelOrdersDialog(parent, true);

                dialog.setLocationRelativeTo(parent);
                dialog.setVisible(true);
            }
        });

        cancelSelectionButton = new JButton(Lang.instance().getLocalString(I18N.OrderStoreView_cancelSelection));
        cancelSelectionButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // The handler already runs on the event thread; invokeLater defers the cancel
                // until the current event has finished processing.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        cancelSelectedOrders();
                    }
                });
            }
        });

        replaceOrderButton = new JButton(Lang.instance().getLocalString(I18N.OrderStoreView_replaceSelection));
        replaceOrderButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        replaceSelectedOrder();
                    }
                });
            }
        });

        refreshbutton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                });
            }
        });

        realTimeCheck = new JCheckBox("RealTime");
        realTimeCheck.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // El primer cambio (la seleccion inicial) se ignora
                        if (isTheInitialState) {
                            isTheInitialState = false;
                        } else {
                            if (e.getStateChange() == ItemEvent.SELECTED) {
                                turnRealTimeModeOn();
                            } else {
                                turnDeferredModeOn();
                            }
                            repaint();
                        }
                    }
                });
            }
        });
        // Starts the view checked; the listener treats this first SELECTED event as the initial
        // state and does not call turnRealTimeModeOn.
        realTimeCheck.setSelected(true);
        
        
        // Se agregan todos los items al panel 
        filterPanel.add(filterKit.getFiltersButton());
        filterPanel.add(filterKit.getEnableFilteringButton());
        filterPanel.add(cancelAllButton);
        filterPanel.add(cancelSelectionButton);
        filterPanel.add(replaceOrderButton);
        filterPanel.add(realTimeCheck);
        filterPanel.add(refreshbutton);

        // Real-time is the starting mode, so the manual refresh button stays hidden until deferred
        // mode is chosen.
        refreshbutton.setVisible(false);

        /** scrollpane **/
        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(getScrollpane(), BorderLayout.CENTER);
        /** layout principal **/
        this.add(tablePanel, BorderLayout.CENTER);

        this.add(filterPanel, BorderLayout.SOUTH);
        // Wraps the header's existing renderer so headers can be tinted when a filter on their
        // column is active.
        this.getTable()
                .getTableHeader()
                .setDefaultRenderer(new ColorCustomRenderer(table.getTableHeader().getDefaultRenderer()));

        TraversalKeysHelper.ARROWS_AND_ENTER.applyTo(this);
    }

    /**
     * setRealtime(false) must come before loadData, because loadData checks isRealtime to decide
     * whether to re-run the sorter filter, and OrderStoreRowFilter only applies filters when
     * real-time is off.
     */
    private void turnDeferredModeOn() {
        // Se mandan a ignorar las futuras actualizaciones.
        model.stopUpdates();
        model.setRealtime(false);
        tableModel.useFullItemsModel();
        loadData();
        refreshbutton.setVisible(true);
    }

    /**
     * Real-time is set before loadData so the reload skips the sorter filter and the row filter
     * passes every row; updates restart only after the table has been rebuilt.
     */
    private void turnRealTimeModeOn() {
        tableModel.useLastItemsModel();
        model.setRealtime(true);
        refreshbutton.setVisible(false);
        loadData();
        // Se vuelven a activar las actualizaciones.
        model.restartUpdates();
    }

    private void replaceSelectedOrder() {

        /** validate if there is just one order selected **/
        int q = getTable().getSelectedRowCount();
        // Replacing works on a single order: more than one selected row shows an information
        // message and stops; zero rows are handled by the check below.
        if (q > 1) {
            JOptionPane.showMessageDialog(
                    (Frame) getTopLevelAncestor(),
                    Lang.instance().getLocalString(I18N.OrderStoreView_error_canOnlyReplaceOneOrder),
                    Lang.instance().getLocalString(I18N.OrderStoreView_replacingOrder),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        int idx = getTable().getSelectedRow();
        if (idx == -1) {
            JOptionPane
                    .showMessageDialog(
                            (Frame) getTopLevelAncestor(),
                            Lang.instance().getLocalString(I18N.OrderStoreView_error_noOrderSelected),
                            Lang.instance().getLocalString(I18N.OrderStoreView_replacingOrder),
                            JOptionPane.INFORMATION_MESSAGE);

            return;
        }
        // The selected index is a view row, and the sorter may reorder or hide rows, so it is
        // converted to a model row before the order is looked up.
        int index = table.convertRowIndexToModel(idx);
        String orderId = getTableModel().getOrder(index).getOrderIdString();
        try {
            // Failures are only logged; the user sees no message if the replace request fails.
            this.model.replaceOrder(orderId);
        } catch (ApplicationException e) {
            log.error(e, e);
        }

    }

    /**
     * Recibe el nuevo model de la tabla
     *
     * @param model Modelo de la tabla
     */
    private void setTableModel(OrderTableModel model) {
        // Keeps the field and the JTable pointing at the same model, since other methods read it
        // through getTableModel.
        this.tableModel = model;
        getTable().setModel(model);
    }

    private JScrollPane getScrollpane() {
        if (scrollpane == null) {
            scrollpane = new JScrollPane(getTable());
        }
        return scrollpane;
    }

    /**
     * JTable subclass whose tooltip shows the description of the order under the mouse.
     */
    private class OrderTable extends JTable {

        @Override
        public String getToolTipText(MouseEvent evt) {
            if (!((Component) evt.getSource()).isVisible()) {
                return null;
            }
            // rowAtPoint yields -1 when the pointer is below the last row, in which case no
            // tooltip is shown.
            int row = rowAtPoint(evt.getPoint());
            if (row != -1) {
                // Converted from the view row to the model row for the same reason as in the
                // replace action: sorting and filtering change row positions.
                int index = table.convertRowIndexToModel(row);
                String orderId = getTableModel().getOrder(index).getOrderIdString();
                return getTableModel().getOrderDescription(orderId);
            }
            return null;
        }
    }

    /**
     * Retorna la tabla
     *
     * @return tabla
     */
    public JTable getTable() {
        // Lazily builds the table on first call; the renderers, column manager and sorter are all
        // installed inside this single creation step, so they exist exactly once.
        SwingTools.checkEDT(log);
        if (table == null) {
            table = new OrderTable();
            // The table model is created from whatever the model field holds at this moment.
            setTableModel(new OrderTableModel(this.model));
            table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            table.setMinimumSize(new Dimension(675, 700));
            table.setPreferredScrollableViewportSize(new Dimension(375, 700));

            /** Establece el tipo de seleccion en la tabla **/
            DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
            table.setSelectionModel(selectionModel);
            /** seleccion multiple **/
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

            // Object.class is the fallback renderer type, so every column without its own renderer
            // gets left-aligned text with the colour wrapper.
            registerRendererForClass(table, Object.class);

            // Runs right after creation, while view column order still matches model order, which
            // is what lets the column constants be used as indices here.
            registerRendererForOtherCols();
            tcm = new TableColumnManager(table);

            TableRowSorter<OrderTableModel> sorter = new TableRowSorter<OrderTableModel>(tableModel);
            // With sortsOnUpdates on, row changes trigger a re-sort, which also re-runs the row
            // filter.
            sorter.setSortsOnUpdates(true);
            installColumnComparators(sorter);
            table.setRowSorter(sorter);
            // The row filter is installed last, after comparators, so the first sort uses both.
            sorter.setRowFilter(new OrderStoreRowFilter());
        }
        return table;
    }

    /**
     * Sorter comparator indices are model indices; the loop assumes view column i equals model
     * column i, which holds only while columns have not been reordered.
     */
    private void installColumnComparators(TableRowSorter<OrderTableModel> sorter) {
        for (int i = 0; i < this.table.getColumnModel().getColumnCount(); i++) {
            OrderProperty prop = this.tableModel.getPropertyFromCol(i);
            Comparator<TOCell> comparator = this.tableModel.getColComparator(prop);
            sorter.setComparator(i, comparator);
        }
    }

    // TODO: Tengo que armar un to mapa con todas las propiedades, que tenga la propiedad y
    // closure que a partir de la orden te me lo retorne en forma de string.
    private class OrderStoreRowFilter extends RowFilter<OrderTableModel, Integer> {
        /**
         * Filters are combined with AND: with two filters, a row whose first value passes but
         * second fails is excluded; the row is kept only if every filter passes or throws.
         */
        @Override
        public boolean include(Entry<? extends OrderTableModel, ? extends Integer> entry) {
            // Cuando la vista está en modo RealTime no se deben filtrar las ordenes.
            if (model.isRealtime()) {
                return true;
            } else {
                if (filterKit.getFilterList() != null) {
                    if (filterKit.getFilteringOptions().enabled) {
                        for (Filter filter : filterKit.getFilterList().getFilters()) {
                            // Each filter's name is cast to OrderProperty to find its column, and
                            // that cell's value is compared as a string.
                            int col = tableModel.getColFromProperty((OrderProperty) filter.getName());
                            String value = entry.getValue(col).toString();
                            /**
                             * Si ocurre una excepción no se descarta la fila; se registra el error
                             * y se sigue con el siguiente filtro.
                             */
                            try {
                                if (!filter.apply(value)) {
                                    return false;
                                }
                            } catch (RuntimeException e) {
                                log.error("", e);
                            }
                        }
                        return true;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Numeric columns (prices and sizes) are right-aligned; time-in-force, state and action type
     * are centered; the rest keep the left-aligned default.
     */
    private void registerRendererForOtherCols() {
        // Data column with numbers, right-aligned.
        TableColumn col = table.getColumnModel().getColumn(PRICE_COL);
        col.setCellRenderer(getNewRendererForRightTextAlignment());

        col = table.getColumnModel().getColumn(STWL_PRICE_COL);
        col.setCellRenderer(getNewRendererForRightTextAlignment());

        col = table.getColumnModel().getColumn(WEIGHT_PRICE_AVERAGE_FILL_COL);
        col.setCellRenderer(getNewRendererForRightTextAlignment());

        col = table.getColumnModel().getColumn(TOTAL_SIZE_COL);
        col.setCellRenderer(getNewRendererForRightTextAlignment());

        col = table.getColumnModel().getColumn(FILLED_SIZE_COL);
        col.setCellRenderer(getNewRendererForRightTextAlignment());

        col = table.getColumnModel().getColumn(TIME_IN_FORCE_COL);
        col.setCellRenderer(getNewRendererForCenterTextAlignment());

        col = table.getColumnModel().getColumn(STATE_COL);
        col.setCellRenderer(getNewRendererForCenterTextAlignment());

        col = table.getColumnModel().getColumn(ACTION_TYPE_COL);
        col.setCellRenderer(getNewRendererForCenterTextAlignment());

    }

    /**
     * Every renderer is a plain aligned DefaultTableCellRenderer wrapped by
     * OrderStoreTableColorRenderer, so alignment and colouring are combined.
     */
    private OrderStoreTableColorRenderer getNewRendererForTextAlignment(int alignment) {
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(alignment);
        return new OrderStoreTableColorRenderer(renderer);
    }

    private OrderStoreTableColorRenderer getNewRendererForRightTextAlignment() {
        return getNewRendererForTextAlignment(SwingConstants.RIGHT);
    }

    private OrderStoreTableColorRenderer getNewRendererForCenterTextAlignment() {
        return getNewRendererForTextAlignment(SwingConstants.CENTER);
    }

    /**
     * Registra un renderer alineado a la izquierda para la clase indicada.
     *
     * @param table
     * @param klass
     */
    private void registerRendererForClass(JTable table, Class<?> klass) {
        // Both this default renderer and the per-column ones are wrapped the same way, so
        // colouring applies to every column.
        OrderStoreTableColorRenderer colorRenderer = getNewRendererForTextAlignment(SwingConstants.LEFT);
        table.setDefaultRenderer(klass, colorRenderer);
    }

    /**
     * Agrega o actualiza un TradeOrder en la tabla.
     */
    @Override
    public synchronized void refreshOrderStoreView(final TradeOrder order) {
        // Synchronized and possibly called from outside the event thread; the table change is
        // posted through SwingTools.invokeLater, tagged with the order's client id and this view's
        // id.
        String id = order.getClientOrderID();
        String viewId = getId();
        OrderUpdateRunnableWrapper rw = new OrderUpdateRunnableWrapper(id, viewId, () -> getTableModel().addOrUpdate(order));
        SwingTools.invokeLater(rw);
    }

    // Cancela las ordenes seleccionadas
    private void cancelSelectedOrders() {
        // With nothing selected an information message is shown and no request is sent.
        int cant = this.table.getSelectedRowCount();
        if (cant == 0) {
            JOptionPane.showMessageDialog(
                    this.getTopLevelAncestor(),
                    Lang.instance().getLocalString(I18N.OrderStoreView_error_noOrdersSelected),
                    Lang.instance().getLocalString(I18N.OrderStoreView_cancellingOrder),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // All order ids are read before any cancel is sent, so the selection is read once before a
        // cancel can change the table's rows.
        int[] idx = table.getSelectedRows();
        String[] orderids = new String[idx.length];
        for (int i = 0; i < idx.length; i++) {
            int index = table.convertRowIndexToModel(idx[i]);
            String orderId = getTableModel().getOrder(index).getOrderIdString();
            orderids[i] = orderId;
        }
        // A failed cancel is logged and the loop continues with the next id, so one failure does
        // not stop the others.
        for (int i = 0; i < orderids.length; i++) {
            String orderId = orderids[i];
            try {
                this.model.cancelOrder(orderId);
            } catch (ApplicationException e) {
                log.error("", e);
            }
        }

    }

    /**
     * Habilita todos los componentes de la Vista
     */
    @Override
    public void enableComponent() {

        // Posted to the event thread; the base class is enabled first, then either the refresh
        // button (deferred mode) or a full reload (real-time mode).
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                OrderStoreViewImpl.super.enableComponent();
                if (!OrderStoreViewImpl.this.realTimeCheck.isSelected()) {
                    OrderStoreViewImpl.this.refreshbutton.setEnabled(true);
                } else {
                    loadData();
                }
                setGuiComponentsEnabled(true);
            }
        });
    }

    /**
     * The refresh button is left out here; enableComponent and disableComponent handle it
     * separately depending on the mode.
     */
    private void setGuiComponentsEnabled(boolean value) {
        getTable().setEnabled(value);
        cancelAllButton.setEnabled(value);
        filterKit.setEnabled(value);
        replaceOrderButton.setEnabled(value);
        cancelSelectionButton.setEnabled(value);

        realTimeCheck.setEnabled(value);
    }

    /**
     * Se encarga de cargar todos los TradeOrders que aprecen en el {@link OrderManager}.
     */
    private void loadOrders() {
        // Loads nothing while the OrderManager service is not ready, leaving the table as it was,
        // which is empty after cleanTable in loadData.
        try {
            if (ServiceManager.getInstance().isReady(OrderManager.class)) {
                // Copied into a new list so sorting does not reorder the collection returned by
                // the model.
                List<TradeOrder> orders = new LinkedList<TradeOrder>(this.model.getAllOrders());
                // Se ordenan las Ordenes segun Stamp
                Collections.sort(orders, DEFAULT_ORDERING);
                // Orders are added oldest first: stamps 30, 10 and 20 are added in the order 10,
                // 20, 30.
                getTableModel().addOrders(orders);
            }
        } catch (ApplicationException e) {
            OrderStoreViewImpl.log.error("", e);
        }
    }

    /**
     * Ascending by stamp, comparing the long values as boxed Longs.
     */
    private static final Comparator<TradeOrder> DEFAULT_ORDERING = new Comparator<TradeOrder>() {

        @Override
        public int compare(TradeOrder o1, TradeOrder o2) {
            return Long.valueOf(o1.getStamp()).compareTo(o2.getStamp());
        }
    };

    /**
     * Se deshabilitan los componetes de la vista
     */
    @Override
    public void disableComponent() {
        // The refresh button is disabled only in deferred mode; in real-time mode it is hidden.
        SwingTools.checkEDT(log);
        setGuiComponentsEnabled(false);
        if (!realTimeCheck.isSelected()) {
            refreshbutton.setEnabled(false);
        }
        // The selection is cleared so no stale rows stay selected while the view is disabled.
        clearTableSelection();
        super.disableComponent();
    }

    @Override
    public void disconnectComponent() {
        SwingTools.checkEDT(log);
        // After the base disconnect, all rows are removed so no orders remain in the table.
        super.disconnectComponent();
        cleanTable();
    }

    @Override
    public void updateFontAndRowHeight() throws ApplicationException {
        SwingTools.checkEDT(log);
        // Size is base size plus offset: a base of 12 with an offset of 2 gives 14, and calling
        // again with the same offset still gives 14.
        int tableFontSize = tableFont.getSize() + getFontSizeOffset();
        Font theDerivedFont = tableFont.deriveFont(tableFont.getStyle(), tableFontSize);
        table.setFont(theDerivedFont);

        int tableRowHeightSize = tableRowHeight + getTableRowHeightOffset();
        table.setRowHeight(tableRowHeightSize);

        int tableHeaderFontSize = tableHeaderFont.getSize() + getFontSizeOffset();
        theDerivedFont = tableHeaderFont.deriveFont(tableHeaderFont.getStyle(), tableHeaderFontSize);
        table.getTableHeader().setFont(theDerivedFont);

        int btnFontSize = cancelAllBtnFont.getSize() + getFontSizeOffset();
        theDerivedFont = cancelAllBtnFont.deriveFont(cancelAllBtnFont.getStyle(), btnFontSize);
        cancelAllButton.setFont(theDerivedFont);

        int checkFontSize = checkFont.getSize() + getFontSizeOffset();
        theDerivedFont = checkFont.deriveFont(checkFont.getStyle(), checkFontSize);
        realTimeCheck.setFont(theDerivedFont);

        btnFontSize = cancelSelectionBtnFont.getSize() + getFontSizeOffset();
        theDerivedFont = cancelSelectionBtnFont
                .deriveFont(cancelSelectionBtnFont.getStyle(), btnFontSize);
        cancelSelectionButton.setFont(theDerivedFont);

        btnFontSize = clearFiltersBtnFont.getSize() + getFontSizeOffset();
        theDerivedFont = clearFiltersBtnFont
                .deriveFont(clearFiltersBtnFont.getStyle(), btnFontSize);
        // The FilterKit receives the font derived from its enable-filtering button's base font,
        // and applies it itself.
        filterKit.setFont(theDerivedFont);

        btnFontSize = replaceOrderBtnFont.getSize() + getFontSizeOffset();
        theDerivedFont = replaceOrderBtnFont
                .deriveFont(replaceOrderBtnFont.getStyle(), btnFontSize);
        replaceOrderButton.setFont(theDerivedFont);

        // Refreshes the UI of the whole component tree so the new fonts and row height are shown.
        SwingUtilities.updateComponentTreeUI(this);
    }

    private void clearTableSelection() {
        // getSelectedRow returns -1 when nothing is selected, and clearing is skipped in that
        // case.
        int idx = table.getSelectedRow();
        try {
            if (idx != -1) {
                table.clearSelection();
            }
        } catch (IllegalArgumentException iaEx) {
            log.error("Error in index: ");
            log.error(idx);
            log.error(iaEx);
        }
    }

    private void cleanTable() {
        // Clears the model; the view rows disappear through the model's own change notifications.
        getTableModel().removeAllRows();
    }

    /**
     * Decorates the header renderer: it keeps the original look and only changes the background of
     * columns that have an active filter.
     */
    private class ColorCustomRenderer implements TableCellRenderer {
        private final TableCellRenderer headerRenderer;

        private ColorCustomRenderer(TableCellRenderer renderer) {
            this.headerRenderer = renderer;
        }

        @Override
        public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {

            Component c = this.headerRenderer
                    .getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // Colouring is applied only when the wrapped renderer returns a JLabel and a table is
            // present; otherwise the component is returned as is.
            if (c instanceof JLabel && table != null) {
                JLabel lbl = (JLabel) c;
                // Color
                Color bgColor = table.getTableHeader().getBackground();

                // The column index is converted to the model column because the user can drag
                // header columns into a new order.
                int modelColIndex = table.convertColumnIndexToModel(column);
                OrderProperty prop = OrderStoreViewImpl.this.getTableModel().getPropertyFromCol(modelColIndex);

                try {
                    // A header is highlighted only when a filter list exists, filtering is enabled
                    // and that list has a filter for this column's property; anything thrown here
                    // is logged and the header keeps its default colour.
                    boolean activeFilter = filterKit.getFilterList() != null && filterKit.getFilteringOptions().enabled && filterKit.getFilterList().hasFilter(prop);

                    lbl.setBackground(activeFilter ? ColorSettings.ORDER_STORE_VIEW_FILTER_ACTIVATED_COLOR : bgColor);

                } catch (Exception e) {
                    OrderStoreViewImpl.log.error("", e);
                }

            }
            return c;
        }
    }

    @Override
    public void applyFilters() {
        log.info("applyFilters");
        if (model.isRealtime()) {
            // Toma los filtros y todas las ordenes, genera nuevamente la tabla.
            cleanTable();
            loadOrders();
            // The headers are repainted so ColorCustomRenderer updates which columns are shown as
            // filtered.
            refreshTableHeaders();
        } else {
            // Realtime -> FALSE - > Se deben aplicar los filtros en las ordenes ya existentes.
            runTableSorterFilter();
        }
    }

    private void refreshTableHeaders() {
        getTable().getTableHeader().repaint();
    }

    public OrderTableModel getTableModel() {
        // Lazily creates the table model; the thread check runs only on this creation path.
        if (this.tableModel == null) {
            SwingTools.checkEDT(log);
            setTableModel(new OrderTableModel(this.model));
        }
        return tableModel;
    }

    @Override
    public void loadData() {
        SwingTools.checkEDT(log);
        // Every reload starts from an empty table and re-adds all orders, so rows never duplicate
        // across reloads.
        cleanTable();
        loadOrders();
        if (!model.isRealtime()) {
            // Si el realTime = false , se deben filtrar las ordenes que ya estan.
            runTableSorterFilter();
        }
    }

    private void runTableSorterFilter() {
        // Posted to the event thread; sort() re-runs OrderStoreRowFilter over all rows, and the
        // header repaint refreshes the filter highlighting.
        SwingTools
                .invokeLater(() -> {
                    @SuppressWarnings("unchecked")
                    TableRowSorter<OrderTableModel> tableSorter = (TableRowSorter<OrderTableModel>) table.getRowSorter();
                    tableSorter.sort();
                    getTable().getTableHeader().repaint();
                });
    }

    @Override
    public void removeOrder(final TradeOrder order) {
        // Removal is posted to the event thread so it can be called from any thread; revalidate
        // and repaint refresh the table afterwards.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                getTableModel().removeTradeOrder(order.getClientOrderID());
                getTable().revalidate();
                getTable().repaint();
            }
        };
        SwingTools.invokeLater(r);
    }

    /**
     * Elimina de la tabla las ordenes indicadas.
     *
     * @param orders
     */
    @Override
    public void removeOrders(final Object[] orders) {
        // Same pattern as removeOrder, applied to a batch of orders at once.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                getTableModel().removeTradeOrders(orders);
                getTable().revalidate();
                getTable().repaint();
            }
        };
        SwingTools.invokeLater(r);
    }

    @Override
    public boolean hasActiveDependentServices() {
        // Passes the question through to the model; it must be asked on the event thread.
        SwingTools.checkEDT(log);
        return model.hasDependingServicesActives();
    }

    @Override
    public void closeComponent() {
        // Rows are removed before the base class closes the component.
        tableModel.removeAllRows();
        super.closeComponent();
    }

    /**
     * Model column indices, each one greater than the previous, from 0 for STAMP_COL to 20 for
     * CANCEL_ON_DISCONNECT_COL (PRICE_COL is 12); the renderer setup indexes columns with them, so
     * they must match the table model's column order, and inserting one shifts every later index.
     */
    public static final int STAMP_COL = 0;
    public static final int SEGMENT_COL = STAMP_COL + 1;
    public static final int SYMBOL_COL = SEGMENT_COL + 1;
    public static final int ACCOUNT_COL = SYMBOL_COL + 1;
    public static final int ACTION_TYPE_COL = ACCOUNT_COL + 1;
    public static final int ORDER_TYPE_COL = ACTION_TYPE_COL + 1;
    public static final int STATE_COL = ORDER_TYPE_COL + 1;
    public static final int TOTAL_SIZE_COL = STATE_COL + 1;
    public static final int FILLED_SIZE_COL = TOTAL_SIZE_COL + 1;
    public static final int ICEBERG_COL = FILLED_SIZE_COL + 1;
    public static final int CPX_COL = ICEBERG_COL + 1;
    public static final int WEIGHT_PRICE_AVERAGE_FILL_COL = CPX_COL + 1;
    public static final int PRICE_COL = WEIGHT_PRICE_AVERAGE_FILL_COL + 1;
    public static final int STWL_PRICE_COL = PRICE_COL + 1;
    public static final int TIME_IN_FORCE_COL = STWL_PRICE_COL + 1;
    public static final int EXPIRE_DATE_COL = TIME_IN_FORCE_COL + 1;
    public static final int ORDER_ID_COL = EXPIRE_DATE_COL + 1;
    public static final int SERVER_ORDER_ID_COL = ORDER_ID_COL + 1;
    public static final int USERNAME_ID_COL = SERVER_ORDER_ID_COL + 1;
    public static final int CASH_VOLUME_COL = USERNAME_ID_COL + 1;
    public static final int CANCEL_ON_DISCONNECT_COL = CASH_VOLUME_COL + 1;

}
