/*
 * Swing view that shows products as rows of a configurable table inside a scroll pane, whose
 * titled border carries a clickable label. The constructor builds the table, its popup menus and
 * key bindings, and registers the view as an observer of the products preferences editor;
 * `setTableVisibleColumns` later adds one column per reference property, each with its own chain
 * of cell renderers. Market data arrives as cell-change collections through `update(...)`, which
 * posts the work to the event thread and hands it to `CTTableModel` only while `processUpdates` is
 * true. `enableComponent` and `disableComponent` start and stop the sorting throttle, the contract
 * blinker and the model's buffer, while `disconnectComponent` and `closeComponent` clear rows,
 * criteria and depth subscriptions. Product rows can be expanded into depth levels through the
 * table's data row manager, with the model subscribing and unsubscribing depth to match.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.Underlying;
import com.norvidor.client.arch.common.contractTypes.ContractTypeHelper;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.CriteriaProductGroup;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.common.product.TableProductProperties;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.exceptions.NoSuchOrderException;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.configuration.ConfigurationConstants;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.custom.SecurityListEnrichment;
import com.norvidor.client.events.internal.ProductPropertiesChangedEvent;
import com.norvidor.client.gui.events.internal.ProductTableChangedEvent;
import com.norvidor.client.gui.preferences.ProductsPreferencesEditor;
import com.norvidor.client.gui.services.gui.preferences.manager.PreferencesAdministrator;
import com.norvidor.client.gui.services.perspectives.interfaces.PerspectiveService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.swing.JScrollPopupMenu;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.comp.view.AbstractView;
import com.norvidor.client.gui.ui.comp.view.BaseViewImpl;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.NoSuchSelectedViewException;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.OrderEnterAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.OrderViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.OperationSelectionPanel;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.controller.ProductsController;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.controller.actions.listeners.DGListener;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.controller.actions.listeners.DSListener;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.interfaces.ProductsView;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.ProductsModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers.PresentationGenerator;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.CTHeader;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.CTTableModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.ContractSelectionDialog;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.InstrumentRow;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.LevelRow;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.ProductCellEditor;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.ProductDataRow;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.ProductTableCellChange;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.ProductTypesSelectionDialog;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.SectionRow;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.TablePropsLocal;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.XTableColumnModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers.BlinkValueRenderer;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers.ColorProvider;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers.FlashBorderRenderer;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers.FontRenderer;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers.NoBorderDefaultRenderer;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers.PIDRenderer;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers.ProductsAlignRenderer;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers.ProductsColorRenderer;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers.TableFlasher;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.gui.util.SwingUtils;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.profiling.ExchangeProfiler;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.services.productdepth.manager.DepthManager;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.ProductPropertiesChangeSet;
import com.norvidor.client.util.CoreServiceUtils;
import com.norvidor.client.util.DebugTools;
import com.norvidor.client.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The `model`, `controller`, `popup` and `title` fields used throughout are assigned or read here
 * but not declared in this class, so they come from `BaseViewImpl`. Implementing `Observer` lets
 * the products preferences editor call `update(Observable, Object)` when its settings change.
 */
public class ProductsViewImpl extends BaseViewImpl<ProductsController, ProductsModel> implements ProductsView, Observer {
    private static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog(ProductsViewImpl.class);

    private static final String INSERT_AFTER_IMG = "insert_table_row_after_16x16.png";

    private static final String INSERT_BEFORE_IMG = "insert_table_row_before_16x16.png";

    private static final String DELETE_IMG = "delete_table_row_16x16.png";

    /**
     * Operation codes that `ColumnKeeper` passes to its checks: `ADD` when a column is ticked
     * visible and `REMOVE` when it is hidden, choosing between subscribing data and blanking the
     * column.
     */
    private static final int ADD = 0;

    private static final int REMOVE = 1;

    /**
     * Shared across all instances, so every view gets a distinct name; the second view built in a
     * session is named "ProductsViewImpl-2". The name is also handed to the contract `Blinker`.
     */
    private static AtomicInteger numInstances = new AtomicInteger(0);

    /**
     * Time to wait before reordering table cells.
     */
    private static final long TABLE_REORDERING_DELAY = 50;

    /**
     * One helper shared by every instance. It supplies tooltip formatting, days-to-settlement
     * values, criteria updates and the focus check used when composing the title.
     */
    private static final InstrumentViewUtils ivu = new InstrumentViewUtils();

    /**
     * Row limit passed to the scrolling popup that lists one check box per table column.
     */
    private final int MAX_ROWS_MENU = 23;

    /**
     * Product selection criteria for this view. `loadWithProducts` fills it from the chosen types,
     * segments and underlyings, and `disconnectComponent` clears it.
     */
    private CriteriaProductGroup criteria;

    /** products table **/
    private JTable prodTable = null;

    /** Models * */
    private CTTableModel prodTableModel = null;

    /** TablePopupMenu */
    private JPopupMenu tablePopup;

    /**
     * Column chooser popup, built lazily by `getColumnsMenu` and filled by
     * `setTableVisibleColumns` with one check box per reference column.
     */
    private JPopupMenu columnsMenuView;

    /**
     * Two flashers share the table: this one feeds `FlashBorderRenderer` on ordinary columns,
     * while `blinkProvider` feeds `BlinkValueRenderer` on the last-price style columns. Both
     * instances are also handed to `CTTableModel`, so the model marks the cells that the renderers
     * then highlight.
     */
    private TableFlasher flashProvider;

    /**
     * Column model that keeps a visible flag per column. `ColumnKeeper` toggles it, and
     * `getColumns(true)` walks only the visible columns in `isTheLastPositionColumn`.
     */
    private XTableColumnModel tcModel = null;

    /** Drag&Drop */
    private DragGestureListener dgListener;

    /**
     * Created after the table because `DSListener` is built around `prodTable`; `DGListener`
     * receives both this view and this source listener.
     */
    private DragSourceListener dsListener;

    /** Aspect */
    private JScrollPane prodTableScrollPane;

    /**
     * Base font, header font and row height are captured once by `setComponentsFont`, right after
     * the table exists. Every later size change adds the current offsets to these originals, so
     * repeated calls never compound.
     */
    private Font tableFont;

    private Font tableHeaderFont;

    private int tableRowHeight;

    private TableFlasher blinkProvider;

    /**
     * Per-column overrides set from the column-properties menu or from stored preferences. A
     * missing entry makes the color and align providers fall back to the values stored in
     * `ProductsPreferencesEditor`.
     */
    private final Map<TableProductProp, Color> bgColorsByColumnMap = new HashMap<>();

    private final Map<TableProductProp, Color> fgColorsByColumnMap = new HashMap<>();

    private final Map<TableProductProp, String> alignByColumnMap = new HashMap<>();

    /**
     * The renderer chains built in `registerPriceRenderer` capture this provider reference, so it
     * has to exist before columns are added. The constructor creates it at its very end.
     */
    private ColumnsAlignProvider alignProvider = null;

    private ProductsColorProvider colorProvider = null;

    /**
     * Gate checked inside `update(...)`. `disconnectComponent` sets it false so incoming cell
     * changes are dropped, and `enableComponent` sets it true again.
     */
    private boolean processUpdates = true;

    /**
     * Built lazily and reused by `showProdTypeSelectionView`; both `disableComponent` and
     * `disconnectComponent` dispose it if it exists.
     */
    private ProductTypesSelectionDialog pTypesSelectionDialog = null;

    private String titleDesc = null;

    /**
     * Label embedded in the table border by `ComponentTitledBorder`; clicking it asks the model to
     * select an account and subscribe.
     */
    private JLabel titleLbl = null;

    /**
     * Created on the first run of `setTitledBorder`'s task; later runs only replace its inner
     * border.
     */
    private ComponentTitledBorder compBorder = null;

    private String lastSelectedProdId = null;

    private Action searchContractAction;

    private ProductSearchDialog productSearchDialog;

    /**
     * Configured in `createTable` with a 50 ms delay and an executor that posts to the event
     * thread. It is started in `enableComponent` and stopped in `disableComponent`.
     */
    private PVIThrottle sortingThrottle;

    /**
     * Each tick schedules `refreshBlinkingContracts`, which repaints product cells.
     * `prepareRenderer` reads `isLightOn()` to choose between gray and the column color, so
     * blinking alternates between ticks.
     */
    private Blinker contractBlinker;

    /**
     * Derived in `updateFonts` from `tableFont`, the font size offset and the bold flag. The
     * product column renderer switches between these two fonts for blinking and non-blinking rows.
     */
    private Font italicFont;

    private Font normalFont;

    /**
     * Converts product property change sets into the cell-change events applied by
     * `generateAndApplyCellChangesNoEventsFired`.
     */
    private PresentationGenerator presentationGenerator = new PresentationGenerator();

    /**
     * Localized buy and sell labels, looked up once per instance and used as the two line prefixes
     * of the last-price tooltip.
     */
    private final String buyOperation = Lang.instance().getLocalString(I18N.buyOperation);

    private final String sellOperation = Lang.instance().getLocalString(I18N.sellOperation);

    /**
     * Kept only through its getter and setter here; the list is replaced as a whole, not copied.
     */
    private List<PidConfig> savedProductPositions = new LinkedList<>();

    private JCheckBoxMenuItem showSectionMenuItem;

    private JMenuItem replaceOrderMenuItem;

    /**
     * The depth check boxes hold the view's depth state. `isDepthActive` and `isAggregatedDepth`
     * read them, and the Ctrl-B and Ctrl-O actions, `DepthOpener` and `PIDRenderer` all depend on
     * them.
     */
    private JCheckBoxMenuItem showDepthMenuItem;

    private JCheckBoxMenuItem aggregatedDepthMenuItem;

    /**
     * Number of depth levels opened per expanded row. It starts from the stored preference, is
     * re-read from `DepthManager` on preference updates and in `reopenDepth`, and is passed to
     * `openDepth`.
     */
    private int visibleLevels = getVisibleDepthPreference();

    public JMenuItem getReplaceOrderMenuItem() {
        return replaceOrderMenuItem;
    }

    /**
     * Reads key "SelectedVisibleDepth" under node "ProdDepthView", falling back to
     * `PVI_DEPTH_DEFAULT` when nothing is stored.
     */
    private int getVisibleDepthPreference() {
        return OasisPreferences.instance().getInt("ProdDepthView", "SelectedVisibleDepth",
                ConfigurationConstants.PVI_DEPTH_DEFAULT);
    }

    @Override
    public boolean isDepthActive() {
        // The menu check box is the only record of whether depth is shown, so toggling it through
        // the menu or `setDepthActive` changes behaviour immediately.
        return showDepthMenuItem.isSelected();
    }

    @Override
    public void setDepthActive(boolean depthActive) {
        showDepthMenuItem.setSelected(depthActive);
    }

    @Override
    protected boolean usesFilterKit() {
        return true;
    }

    public String getLastSelectedProdId() {
        SwingTools.checkEDT(log);
        return lastSelectedProdId;
    }

    public void setLastSelectedProdId(String lastSelectedProdId) {
        SwingTools.checkEDT(log);
        this.lastSelectedProdId = lastSelectedProdId;
    }

    /**
     * Because the table is in single selection mode, the minimum selection index is the selected
     * row. A row with no product code, such as a section or blank row, leaves the previous id in
     * place.
     */
    public void saveLastSelectedProdId() {
        SwingTools.checkEDT(log);

        ListSelectionModel lsm = getProductTable().getSelectionModel();
        if (!lsm.isSelectionEmpty()) {
            int selectedRow = lsm.getMinSelectionIndex();
            String pid = ((CTTableModel) getProductTable().getModel()).getProductCodeAt(selectedRow);
            if (pid != null) {
                lastSelectedProdId = pid;
            }
        }
    }

    public void clearVisualSelection() {
        SwingTools.checkEDT(log);

        getProductTable().getSelectionModel().clearSelection();
    }

    /**
     * Construction order matters: the view name is set before the table because `createBlinker`
     * reads it; the table exists before the drag and drop listeners, which wrap it; and fonts are
     * captured only once the table is built.
     */
    public ProductsViewImpl() {
        super(Collections.singletonMap("boldFontMenu", Boolean.TRUE));
        SwingTools.checkEDT(log);

        String viewName = "ProductsViewImpl-" + numInstances.incrementAndGet();
        setViewName(viewName);
        createFirstComponents();
        createDragAndDropListeners();
        // Registers with the "products_module" preferences editor, so its notifications reach
        // `update(Observable, Object)`. `closeComponent` deregisters the view from the same
        // module.
        PreferencesAdministrator prefAdmin = SingletonRegistry.getSingleton(
                PreferencesAdministrator.class);
        ProductsPreferencesEditor prodPrefEditor = (ProductsPreferencesEditor) prefAdmin
                .getPreferencesEditorModule("products_module");

        prodPrefEditor.addObserver(this);

        addMenusToViewPopup();
        disableComponent();
        setComponentsFont();
        alignProvider = new ColumnsAlignProvider();
        colorProvider = new ProductsColorProvider();

    }

    @Override
    public String getTitleDesc() {
        SwingTools.checkEDT(log);

        return titleDesc;
    }

    @Override
    public void setTitleDesc(String titleDesc) {
        SwingTools.checkEDT(log);

        this.titleDesc = titleDesc;
    }

    public ColumnsAlignProvider getAlignProvider() {
        SwingTools.checkEDT(log);

        return alignProvider;
    }

    public ProductsColorProvider getColorProvider() {
        SwingTools.checkEDT(log);

        return colorProvider;
    }

    @Override
    public Map<TableProductProp, String> getAlignByColumnMap() {
        SwingTools.checkEDT(log);

        return alignByColumnMap;
    }

    @Override
    public Map<TableProductProp, Color> getFgColorsByColumnMap() {
        SwingTools.checkEDT(log);

        return fgColorsByColumnMap;
    }

    @Override
    public Map<TableProductProp, Color> getBgColorsByColumnMap() {
        SwingTools.checkEDT(log);

        return bgColorsByColumnMap;
    }

    @Override
    public String getAlignByColumn(TableProductProp colname) {
        SwingTools.checkEDT(log);

        return alignByColumnMap.get(colname);
    }

    @Override
    public Color getBgColorByColumn(TableProductProp colname) {
        SwingTools.checkEDT(log);

        return bgColorsByColumnMap.get(colname);
    }

    @Override
    public Color getFgColorByColumn(TableProductProp colname) {
        SwingTools.checkEDT(log);

        return fgColorsByColumnMap.get(colname);
    }

    /**
     * Appends to the inherited view popup, in order, a separator, the add-first-row item and the
     * clean-configuration item; each item routes its action to the controller.
     */
    private void addMenusToViewPopup() {
        addSeparatorToPopup();
        addMenuAddProductToPopup();
        addViewConfigurationMenuToPopup();
    }

    /**
     * Snapshot of the table's default metrics, taken before any offset is applied; `updateFonts`,
     * `updateFontAndRowHeight` and `changeRowHeight` all compute from these values.
     */
    private void setComponentsFont() {
        tableFont = prodTable.getFont();
        tableHeaderFont = prodTable.getTableHeader().getFont();
        tableRowHeight = prodTable.getRowHeight();
    }

    /**
     * Rederives the italic and normal fonts for the new bold setting, then fires a row update over
     * the whole table so every cell is repainted. An empty table fires nothing.
     */
    @Override
    public void applyBoldFont() {
        updateFonts();
        int noRows = prodTableModel.getRowCount();
        if (noRows > 0) {
            prodTableModel.fireTableRowsUpdated(0, noRows);
        }
    }

    /**
     * Flips the bold flag kept by the base class. The `FontRenderer` instances read `isBoldFont()`
     * through a supplier on every paint, so they need no re-registration.
     */
    public void switchBoldFont() {
        setBoldFont(!isBoldFont());
    }

    private void addSeparatorToPopup() {
        popup.add(new JSeparator());
    }

    /**
     * The item's text is the controller's command name and the controller is its listener, so the
     * controller decides what the click does.
     */
    private void addMenuAddProductToPopup() {
        JMenuItem prod = new JMenuItem(getController().ADD_FIRST_ROW_NAME);
        prod.addActionListener(controller);
        prod.setEnabled(true);
        popup.add(prod);
    }

    private void addViewConfigurationMenuToPopup() {
        JMenuItem cleanProdTypes = new JMenuItem(getController().CLEAN_CONFIGURATION);
        cleanProdTypes.addActionListener(controller);
        cleanProdTypes.setEnabled(true);
        popup.add(cleanProdTypes);
    }

    @Override
    public CriteriaProductGroup getCriteria() {
        SwingTools.checkEDT(log);

        return criteria;
    }

    /**
     * The model is created first because the controller's constructor takes both this view and the
     * model.
     */
    @Override
    public void createModelAndController() {
        SwingTools.checkEDT(log);

        model = ProductsModel.newInstance(this);
        controller = new ProductsController(this, model);
    }

    /**
     * The icon is loaded from the configured application icons path. The listener consumes every
     * mouse event on the label, but only a click whose source is the label triggers account
     * selection.
     */
    private void createTitleLabel() {
        String imgLocation = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class)
                .getAppIconsPathName();
        titleLbl = new JLabel("", getIcon(imgLocation + "icon03_16x16.png"), JLabel.LEFT);
        titleLbl.setFocusable(false);

        titleLbl.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getSource().equals(titleLbl)) {
                    e.consume();
                    model.selectAccountAndSubscribe();
                }
            }

            public void mousePressed(MouseEvent e) {
                e.consume();
            }

            public void mouseReleased(MouseEvent e) {
                e.consume();
            }

            public void mouseEntered(MouseEvent e) {
                e.consume();
            }

            public void mouseExited(MouseEvent e) {
                e.consume();
            }
        });
    }

    /**
     * The label has to exist before the border is set, because the border embeds it. The table has
     * to exist too, since the border is installed on the table's scroll pane. At this point the
     * title is still null, so the first border has an empty title.
     */
    private void createFirstComponents() {
        createTitleLabel();
        createTable();
        setTitledBorder(getTitleDesc(), DEFAULT_EMPTY_BORDER);
    }

    /**
     * The work is deferred to the event thread. A null title produces an empty titled border; any
     * other title is prefixed with six spaces. The first run wraps the new border in a
     * `ComponentTitledBorder` on the scroll pane, and later runs only swap its inner border and
     * then revalidate and repaint.
     */
    @Override
    public void setTitledBorder(String aTitle, Border border) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                SwingTools.checkEDT(log);

                title = aTitle;

                Border newBorder = null;

                if (title != null) {
                    newBorder = BorderFactory.createTitledBorder(border, "      " + aTitle,
                            TitledBorder.LEFT, TitledBorder.TOP);
                } else {
                    newBorder = BorderFactory.createTitledBorder(border, "", TitledBorder.LEFT,
                            TitledBorder.TOP);
                }

                if (compBorder == null) {
                    compBorder = new ComponentTitledBorder(titleLbl, prodTableScrollPane, newBorder);
                    prodTableScrollPane.setBorder(compBorder);
                } else {
                    compBorder.setBorder(newBorder);
                    revalidate();
                    repaint();
                }
            }
        };
        SwingTools.invokeLater(r);
    }

    /**
     * Must run after `createTable`, since the source listener is bound to `prodTable`.
     */
    private void createDragAndDropListeners() {
        dsListener = new DSListener(prodTable);
        dgListener = new DGListener(this, dsListener);
    }

    public JTable getProductTable() {
        SwingTools.checkEDT(log);

        return prodTable;
    }

    /**
     * Signals a full data change after a bulk load, so the table rereads every row.
     */
    public void contractsLoaded() {
        prodTableModel.fireTableDataChanged();
    }

    /**
     * Selects the given product in the table and scrolls to it.
     */
    @Override
    public void setSelectedProduct(final String pCode) {

        // Deferred to the event thread. A null or empty code does nothing. Otherwise the table
        // takes focus, and when `findRow` returns a row other than -1 that row becomes the single
        // selection before the table scrolls to it.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                SwingTools.checkEDT(log);

                if ((pCode != null) && (!pCode.isEmpty())) {
                    prodTable.requestFocus();
                    int row = ((CTTableModel) prodTable.getModel()).getDataRowManager().findRow(pCode);
                    if (row != -1) {
                        prodTable.setRowSelectionInterval(row, row);
                    }

                    prodTable.scrollRectToVisible(prodTable.getCellRect(row, 0, true));
                }
            }
        };
        SwingTools.invokeLater(r);
    }

    /**
     * Header text for a property. `registerPriceRenderer` compares it against column headers to
     * pick a renderer chain.
     */
    private String shortName(TableProductProp tableProp) {
        return prodTableModel.getTablePropsLocal().getShortName(tableProp);
    }

    /**
     * Guarded by `prodTableModel == null`, so the table, its listeners, key bindings, popup,
     * throttle and blinker are built only once per view.
     */
    private void createTable() {
        SwingTools.checkEDT(log);

        if (prodTableModel == null) {

            prodTable = new JTable() {

                private static final long serialVersionUID = 1L;

                // A product column cell can hold a `ProductTableCellChange` or a plain value;
                // either way the product id comes back as text.
                private String getPid(Object value) {
                    if (value instanceof ProductTableCellChange) {
                        return ((ProductTableCellChange) value).getProdId();
                    } else {
                        return value.toString();
                    }
                }

                // Tooltips depend on the hovered column. Last price shows last buyer and seller,
                // open interest, settlement and close show their dates, and the product column
                // shows product details. Property indices are looked up on every call because they
                // refer to the reference column order, not the on-screen order.
                @Override
                public String getToolTipText(MouseEvent e) {
                    String tip = null;

                    int prodRealColIdx = -1;
                    int settlementRealColIdx = -1;
                    int oiRealColIdx = -1;
                    int lastPxIdx = -1;
                    int closeRealColIdx = -1;

                    Point p = e.getPoint();

                    int rowIndex = rowAtPoint(p);
                    int colIndex = columnAtPoint(p);

                    // The pointer is below the last row, so there is no tooltip.
                    if (rowIndex == -1) {
                        return null;
                    }

                    IProduct prod = null;

                    try {
                        // The view index is converted to a model index because the user may
                        // reorder columns, and model indices are what the reference property
                        // indices match.
                        int realColumnIndex = this.convertColumnIndexToModel(colIndex);
                        prodRealColIdx = getModelIndexForColumn(TableProductProp.PRODUCT);
                        oiRealColIdx = getModelIndexForColumn(TableProductProp.OPENINTEREST);
                        closeRealColIdx = getModelIndexForColumn(TableProductProp.CLOSEPRICE);
                        settlementRealColIdx = getModelIndexForColumn(TableProductProp.SETTLEMENTPRICE);
                        lastPxIdx = getModelIndexForColumn(TableProductProp.LASTPRICE);
                        // The product id is always read from the product column of the hovered
                        // row, whichever column the pointer is over.
                        Object value = getModel().getValueAt(rowIndex, prodRealColIdx);
                        String prodId = getPid(value);

                        // Blank placeholder rows have an empty id and show no tooltip; neither
                        // does an id with no known product.
                        if (prodId.length() == 0) {
                            return tip;
                        }
                        prod = ProductUtils.getProductOrNull(prodId);
                        if (prod == null) {
                            return tip;
                        }

                        if (lastPxIdx != -1) {
                            if (realColumnIndex == lastPxIdx) {

                                // A last-price tooltip appears only when at least one of last
                                // buyer or last seller is set.
                                tip = prod.getLastBuyer() == null && prod.getLastSeller() == null ? null : getTooltipForLastPx(
                                        prod.getLastBuyer(), prod.getLastSeller());

                            }
                        }

                        // Each date tooltip needs both the column to be present (index other than
                        // -1) and a non-null date. Hovering open interest for a product with no
                        // open interest date therefore gives no tooltip.
                        if (oiRealColIdx != -1 && realColumnIndex == oiRealColIdx
                                && prod.getOpenInterestDate() != null) {
                            tip = prod.getOpenInterestDate();
                        } else if (settlementRealColIdx != -1 && realColumnIndex == settlementRealColIdx
                                && prod.getSettlementDate() != null) {
                            tip = prod.getSettlementDate();
                        } else if (closeRealColIdx != -1 && realColumnIndex == closeRealColIdx
                                && prod.getCloseDate() != null) {
                            tip = prod.getCloseDate();
                        } else if (prodRealColIdx != -1 && realColumnIndex == prodRealColIdx) {
                            tip = getTooltipForProduct(prod);
                        }
                    } catch (Exception e1) {
                        log.error("", e1);
                    }
                    return tip;
                }

                /**
                 * Overriding prepareRenderer in order for the update blink (glimmering) to take place over contracts in
                 * operation.
                 */
                @Override
                public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                    // The cell component comes from the column's renderer chain and is then
                    // adjusted. The `column` argument is a view index, so the product column's
                    // model index is converted to the view before comparing.
                    Component c = super.prepareRenderer(renderer, row, column);
                    JComponent jc = (JComponent) c;

                    int pidCol = getModelIndexForColumn(TableProductProp.PRODUCT);
                    int viewPidCol = this.convertColumnIndexToView(pidCol);

                    // Selected rows get the selection background here, overriding any column color
                    // the renderer chain set.
                    if (isRowSelected(row)) {
                        jc.setBackground(getSelectionBackground());
                    }

                    boolean doit = true;
                    // Only the product column is restyled. Section rows get black text; instrument
                    // rows with a product code are styled according to `productMustBlink`.
                    if (column == viewPidCol && doit) {
                        ProductDataRow dataRow = prodTableModel.getRowAt(row);
                        if (dataRow instanceof SectionRow) {
                            jc.setForeground(Color.BLACK);
                        } else {
                            String pid = prodTableModel.getProductCodeAt(row);
                            if (pid != null && pid.trim().length() != 0) {
                                IProduct product = ProductUtils.getProductOrNull(pid);
                                boolean prodMustBlink = productMustBlink(product);

                                // Two blink styles exist. In the CPX phase with a CPX property,
                                // the background alternates between gray and the column
                                // background. Otherwise the text turns italic and its color
                                // alternates between gray and the column foreground. Renderer
                                // components are reused across cells, so the non-blinking branch
                                // has to reset the font and foreground explicitly.
                                if (prodMustBlink) {
                                    // auction phase: blink the cell background
                                    if (TradingSessionPhase.CPX.equals(product.getTradingSession().getPhase())
                                            && product.getProperty(ProductProperty.CPX) != null) {
                                        if (contractBlinker.isLightOn()) {
                                            jc.setBackground(Color.GRAY);

                                        } else {
                                            Color color = getColorProvider().getBackground(row, column);
                                            jc.setBackground(color);
                                        }

                                    } else {
                                        jc.setFont(italicFont);
                                        if (contractBlinker.isLightOn()) {
                                            jc.setForeground(Color.GRAY);

                                        } else {
                                            // on hold: blink the cell foreground in italics
                                            Color color = getColorProvider().getForeground(row, column);
                                            jc.setForeground(color);
                                        }
                                    }
                                } else {
                                    // not blinking: normal font and column color
                                    jc.setFont(normalFont);
                                    Color color = getColorProvider().getForeground(row, column);
                                    jc.setForeground(color);
                                }
                            }
                        }
                    }
                    return c;
                }
            };

            // Single selection is what lets the rest of the class treat `getMinSelectionIndex()`
            // and `getSelectedRow()` as the one selected row.
            prodTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            prodTable.getSelectionModel().addListSelectionListener(controller);
            prodTable.setFillsViewportHeight(true);
            prodTable.setOpaque(false);

            // The custom column model is installed and automatic column creation is turned off
            // before `setModel`. Otherwise `JTable.setModel` would rebuild default columns from
            // the model; here columns are added only by `setTableVisibleColumns`.
            tcModel = new XTableColumnModel();
            prodTable.setColumnModel(tcModel);
            prodTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            prodTable.setAutoCreateColumnsFromModel(false);

            prodTableModel = new CTTableModel(prodTable);
            prodTable.setModel(prodTableModel);
            // `blinkProvider` is built with arguments 2 and 200, and `flashProvider` with
            // defaults. The same instances go to the model and, later, to the renderers.
            flashProvider = new TableFlasher(prodTable);
            blinkProvider = new TableFlasher(prodTable, 2, 200);
            // set the flasher instance for the data to know what to flash.
            prodTableModel.setFlashProvider(flashProvider);
            prodTableModel.setBlinkProvider(blinkProvider);

            prodTableScrollPane = new JScrollPane(prodTable);
            // When the scroll pane itself gains focus, focus moves on from the table, the
            // perspective records this view as the last focused product view, and the product
            // selection is cleared both globally and in the table.
            prodTableScrollPane.addFocusListener(new FocusListener() {

                @Override
                public void focusLost(FocusEvent arg0) {
                }

                @Override
                public void focusGained(FocusEvent arg0) {
                    prodTable.transferFocus();
                    updateLastProductViewFocused(prodTable.getSelectionModel());
                    notifyUnselectedProduct();
                }
            });
            add(prodTableScrollPane, BorderLayout.CENTER);

            // Two independent mouse listeners: one handles the row popup and double-click trading,
            // the other toggles depth when the row icon area is clicked.
            prodTable.addMouseListener(new PopupListener(controller));
            prodTable.addMouseListener(new DepthOpener());

            JTableHeader header;
            // Custom header whose tooltip shows each column's long name.
            header = new ToolTipHeader(tcModel);
            prodTable.setTableHeader(header);

            // Both listeners are inner classes of `CTTableModel`, bound to that model instance:
            // one reacts to header clicks, the other to column moves.
            prodTable.getTableHeader().addMouseListener(prodTableModel.new ColumnListener(prodTable));
            prodTable.getColumnModel().addColumnModelListener(prodTableModel.new ColumnMovementListener());

            // Tab moves through row cells using JTable's standard action.
            prodTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), "selectNextRowCell");

            // Enter is mapped to an action name with no entry in the action map, which replaces
            // JTable's default Enter binding, so Enter no longer moves the selection.
            prodTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "");

            // Ctrl-I opens the product search dialog through the single shared
            // `SearchContractAction`.
            prodTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK, false), "searchContract");
            prodTable.getActionMap().put("searchContract", getSearchContractAction());

            // Ctrl-B and Ctrl-O act on the bid or offer side of a depth level row.
            prodTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                        KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK, false), "bid");

            prodTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                        KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK, false), "offer");

            // Fires only when the selected row is a `LevelRow` and depth is shown without
            // aggregation. It passes the row's stored bid order id to `controller.replaceOrder`;
            // `updateReplaceOrderMenuItem` is one place that stores that id when the popup is
            // opened over the bid side.
            prodTable.getActionMap().put("bid", new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        ListSelectionModel lsm = getProductTable().getSelectionModel();
                        if (!lsm.isSelectionEmpty()) {
                            int selectedRow = lsm.getMinSelectionIndex();
                            if (((CTTableModel) getProductTable().getModel()).getDataRowManager().getRowAt(selectedRow) instanceof LevelRow) {
                                if (isDepthActive() && !isAggregatedDepth()) {
                                    try {
                                        controller.replaceOrder(((CTTableModel) getProductTable().getModel()).getDataRowManager().getRowAt(selectedRow).getBidOrderId());
                                    } catch (ApplicationException ex) {
                                        log.error(ex);
                                    }
                                }
                            }
                        }
                    }
                });

            // The offer-side twin of the bid action: same conditions, but it uses the row's offer
            // order id.
            prodTable.getActionMap().put("offer", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    ListSelectionModel lsm = getProductTable().getSelectionModel();
                    if (!lsm.isSelectionEmpty()) {
                        int selectedRow = lsm.getMinSelectionIndex();
                        if (((CTTableModel) getProductTable().getModel()).getDataRowManager().getRowAt(selectedRow) instanceof LevelRow) {
                            if (isDepthActive() && !isAggregatedDepth()) {
                                try {
                                    controller.replaceOrder(((CTTableModel) getProductTable().getModel()).getDataRowManager().getRowAt(selectedRow).getOfferOrderId());
                                } catch (ApplicationException ex) {
                                    log.error(ex);
                                }
                            }
                        }
                    }
                }
            });

            addTablePopup();

            // Each command the throttle runs is posted to the event thread, so throttled work can
            // touch Swing components. The delay is `TABLE_REORDERING_DELAY`, 50.
            sortingThrottle = new PVIThrottle();
            sortingThrottle.setDelay(TABLE_REORDERING_DELAY);

            sortingThrottle.setRawExecutor(new Executor() {

                @Override
                public void execute(Runnable command) {
                    SwingTools.invokeLater(command);
                }
            });

            // Created last; its name comes from `getViewName()`, which the constructor sets before
            // calling `createFirstComponents`.
            createBlinker();
        }
    }

    /**
     * Returns a property's position in the reference column list. `setTableVisibleColumns` gives
     * columns model indices in that same order, starting at 0 for an empty table, so the two can
     * be compared directly.
     */
    private int getModelIndexForColumn(TableProductProp tableProp) {
        return getTableProductProperties().getColumnReferenceIndexFromTableProp(tableProp);
    }

    /**
     * The blinker is built with period 500 and the view name. Each tick posts
     * `refreshBlinkingContracts` to the event thread; any exception there is logged so it stays
     * out of the blinker's own thread.
     */
    private void createBlinker() {
        contractBlinker = new Blinker(500, getViewName());
        contractBlinker.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            refreshBlinkingContracts();
                        } catch (Exception e) {
                            log.error("", e);
                        }
                    }
                });
            }
        });
    }

    private Font getItalicFont(boolean italic) {
        return italic ? italicFont : normalFont;
    }

    /**
     * The dialog and its choice listener are created once and reused. Every show reloads all known
     * products sorted alphabetically. On confirm, a product missing from the view triggers a
     * yes/no prompt, and "yes" adds it and reports that it was added. Either way the product is
     * then selected in the table and globally, which finds no row if the user declined.
     */
    public void showProductSearchDialog() {
        // Requires this view to sit inside a `Frame`, because the top-level ancestor is cast to
        // one.
        Frame parent = (Frame) getTopLevelAncestor();
        if (productSearchDialog == null) {
            productSearchDialog = new ProductSearchDialog(parent);

            productSearchDialog.setChoiceListener(new ProductSearchDialog.ProductChoiceListener() {

                @Override
                public void confirmProduct(IProduct product) {
                    if (product != null) {
                        if (!model.isProductInView(product)) {
                            Object[] options = { Lang.instance().getLocalString(I18N.yes),
                                    Lang.instance().getLocalString(I18N.no) };
                            int n = JOptionPane.showOptionDialog(ProductsViewImpl.this, Lang.instance().getLocalString(
                                    I18N.ProductSearchDialog_contractNotInTable), Lang.instance().getLocalString(
                                            I18N.ProductSearchDialog_AddContract), JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

                            if (n == JOptionPane.YES_OPTION) {
                                model.addProduct(product.getId(), true, true);
                                JOptionPane.showMessageDialog(ProductsViewImpl.this, String.format(Lang.instance().getLocalString(
                                        I18N.ProductSearchDialog_contractHasBeenAdded), product.getId()), Lang.instance().getLocalString(
                                                I18N.ProductSearchDialog_AddContract), JOptionPane.INFORMATION_MESSAGE);
                            }
                        }
                        setSelectedProduct(product.getId());
                        try {
                            SwingUtils.setSelectProduct(product.getId(), ProductsViewImpl.this);
                        } catch (ApplicationException e) {
                            log.error("", e);
                        }

                    }
                }
            });
        }

        productSearchDialog.setLocationRelativeTo(this);
        List<IProduct> allProducts = ProductUtils.getProducts();

        ProductUtils.alphabeticSort(allProducts);

        productSearchDialog.load(allProducts);
        productSearchDialog.showDialog();
    }

    private class SearchContractAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            showProductSearchDialog();
        }
    }

    /**
     * Created lazily so the key binding and any other caller share one action instance.
     */
    public Action getSearchContractAction() {
        if (searchContractAction == null) {
            searchContractAction = new SearchContractAction();
        }
        return searchContractAction;
    }

    /**
     * Wraps text in HTML bold tags with a space inside each tag, for tooltip labels.
     */
    private String bold(String str) {
        return "<b> " + str + " </b>";
    }

    /**
     * Builds a two-line HTML tooltip, for example "<buy label> : <buyer>" on the first line and
     * "<sell label> : <seller>" on the second.
     */
    private String getTooltipForLastPx(String buyer, String seller) {
        StringBuilder result = new StringBuilder();
        result.append("<html>");

        result.append(buyOperation).append(" : ").append(buyer).append("<br>");
        result.append(sellOperation).append(" : ").append(seller).append("<br>");

        result.append("</html>");

        return result.toString();
    }

    /**
     * With security list enrichment registered, the enriched format is used instead. Otherwise the
     * tooltip shows name and underlying, then either last trading day or, for `REPURCHASE`,
     * maturity date plus days to settlement. A strike line appears for option types, followed by
     * price tick and size tick tables and both decimal place counts.
     */
    private String getTooltipForProduct(IProduct prod) {
        if (instrumentEnrichmentOn()) {
            return getEnrichedInstrumentInfo(prod);
        }

        StringBuilder result = new StringBuilder();
        boolean isRepo = prod.getType() == ContractType.REPURCHASE;

        result.append("<html>");
        result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_contractName)) +

        ivu.str(prod.getId()) + "<br>");

        if (prod.getUnderlying() != null)
            result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_underlying)) + ivu.str(prod.getUnderlying().getSymbol()) + "<br>");

        if (!isRepo)
            result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_lastTradingDay))

            + (prod.getLastTradingDay() == null ? "" : prod.getLastTradingDay()) + "<br>");

        else {
            result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_maturityDate))

            + (prod.getMaturityDate() == null ? "" : prod.getMaturityDate()) + "<br>");

            result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_daysToSettlementDate))

            + ivu.calcDaysToSettlementDate(prod.getId()) + "<br>");
        }

        if (ContractTypeHelper.isOption(prod.getType()))
            result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_strikePrice)) + ivu.str(prod.getStrikePrice()) + "<br>");

        // The tick tables are rendered as HTML by `toHtmlString`; prefixing "<br>" makes each
        // table start on its own line below its label.
        result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_priceTick)) + ivu.str("<br>" + prod.getPriceTicks().toHtmlString()) + "<br>");

        result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_sizeTick)) + ivu.str("<br>" + prod.getSizeTicks().toHtmlString()) + "<br>");
        result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_priceDecimals))

        + ivu.str(prod.getPriceDecimalPlaces()) + "<br>");

        result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_sizeDecimals))

        + ivu.str(prod.getSizeDecimalPlaces()) + "<br>");

        result.append("</html>");

        return result.toString();
    }

    /**
     * Enrichment counts as on whenever the registry holds a `SecurityListEnrichment` entry.
     */
    private boolean instrumentEnrichmentOn() {
        return OasisRegistry.instance().get(SecurityListEnrichment.class) != null;
    }

    /**
     * Enriched tooltip: type (localized from the `ContractType` name), underlying if any,
     * description, currency, issuer, residual and nominal values, rate followed by " %", issue
     * date, the same repo versus last-trading-day split, and decimals. It has no strike or tick
     * tables.
     */
    private String getEnrichedInstrumentInfo(IProduct prod) {
        StringBuilder result = new StringBuilder();
        result.append("<html>");

        result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_contractName)) +

        prod.getId() + "<br>");

        result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_instrumentType))

        + Lang.instance().getLocalString(ContractType.class, prod.getType().toString()) + "<br>");

        if (prod.getUnderlying() != null)
            result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_underlying)) +

            ivu.str(prod.getUnderlying().getSymbol()) + "<br>");

        result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_description))

        + ivu.str(prod.getDescription()) + "<br>");

        result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_currency))

        + ivu.str(prod.getCurrency()) + "<br>");

        result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_issuer))

        + ivu.str(prod.getIssuer()) + "<br>");

        result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_residualValue))

        + toString(prod.getResidualValue()) + "<br>");

        result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_nominalValue))

        + toString(prod.getNominalValue()) + "<br>");

        result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_rate))

        + toString(prod.getRate()) + " % <br>");

        result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_issueDate))

        + ivu.str(prod.getIssueDate()) + "<br>");

        if (prod.getType() != ContractType.REPURCHASE)
            result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_lastTradingDay))

            + ivu.str(prod.getLastTradingDay()) + "<br>");

        else {
            result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_maturityDate))

            + ivu.str(prod.getMaturityDate()) + "<br>");

            result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_daysToSettlementDate))

            + ivu.calcDaysToSettlementDate(prod.getId()) + "<br>");
        }

        result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_priceDecimals))

        + ivu.str(prod.getPriceDecimalPlaces()) + "<br>");

        result.append(bold(Lang.instance().getLocalString(I18N.ProductsView_tooltip_sizeDecimals))

        + ivu.str(prod.getSizeDecimalPlaces()) + "<br>");

        result.append("</html>");

        return result.toString();
    }

    /**
     * A null value gives an empty string. Plain notation avoids exponents, so `new
     * BigDecimal("1E+3")` prints as "1000".
     */
    private String toString(BigDecimal value) {
        return value == null ? "" : value.toPlainString();
    }

    /**
     * Only the product column gets the product cell editor; all other columns keep the table
     * default.
     */
    private void registerCellEditor(TableColumn column) {
        if (column.getModelIndex() == getTableProductProperties().getColumnReferenceIndexFromTableProp(
                TableProductProp.PRODUCT)) {
            column.setCellEditor(new ProductCellEditor(getModel()));
        }
    }

    /**
     * Columns are matched by header text against each property's short name. `LASTPRICE`,
     * `LAST_RATE`, `LASTSIZE`, `TNA_LP` and `LP_EQV` get the value-blinking chain, and every other
     * column gets the flash-border chain.
     */
    private void registerPriceRenderer(TableColumn column) {
        if (((CTHeader) column.getHeaderValue()).header.equals(shortName(TableProductProp.LASTPRICE))
                || ((CTHeader) column.getHeaderValue()).header.equals(shortName(TableProductProp.LAST_RATE))
                || ((CTHeader) column.getHeaderValue()).header.equals(shortName(TableProductProp.LASTSIZE))
                || ((CTHeader) column.getHeaderValue()).header.equals(shortName(TableProductProp.TNA_LP))
                || ((CTHeader) column.getHeaderValue()).header.equals(shortName(TableProductProp.LP_EQV))) {
            registerLastPriceRendererForColumn(prodTable, column);
        } else {
            registerPriceRendererForColumn(prodTable, column);
        }

    }

    /**
     * Decorators are stacked so the outermost, `FontRenderer`, is called by the table and
     * delegates inward through blink, align and color down to the borderless default renderer. The
     * bold flag is read on every paint through the supplier.
     */
    private void registerLastPriceRendererForColumn(JTable table, TableColumn column) {

        log.debug("registerLastPriceRendererForColumn: " + column.getHeaderValue());

        TableCellRenderer borderRenderer = new NoBorderDefaultRenderer();

        TableCellRenderer colorRenderer = new ProductsColorRenderer(borderRenderer, colorProvider);

        TableCellRenderer alignRenderer = new ProductsAlignRenderer(colorRenderer, alignProvider);

        TableCellRenderer flashColorRenderer = new BlinkValueRenderer(alignRenderer, blinkProvider);

        TableCellRenderer fontRenderer = new FontRenderer(flashColorRenderer, () -> isBoldFont());

        column.setCellRenderer(fontRenderer);
    }

    /**
     * Same stacking as the last-price chain, except that `FlashBorderRenderer` replaces the value
     * blinker. The product column is wrapped once more in `PIDRenderer`, which reads
     * `isDepthActive()` on every paint.
     */
    private void registerPriceRendererForColumn(JTable table, TableColumn column) {
        TableCellRenderer renderer = new NoBorderDefaultRenderer();

        renderer = new ProductsColorRenderer(renderer, colorProvider);

        renderer = new ProductsAlignRenderer(renderer, alignProvider);

        renderer = new FlashBorderRenderer(renderer, flashProvider);
        renderer = new FontRenderer(renderer, () -> isBoldFont());

        if (((CTHeader) column.getHeaderValue()).header.equals(shortName(TableProductProp.PRODUCT))) {
            renderer = new PIDRenderer(renderer,() -> isDepthActive());
        }

        column.setCellRenderer(renderer);
    }

    /**
     * Toggles depth for a product row when the user releases the mouse over the left icon area of
     * the product cell. The icon width defaults to 16 pixels.
     */
    private class DepthOpener extends MouseAdapter {
        private final int iconWidth;

        public DepthOpener() {
            this(16);
        }

        public DepthOpener(int iconWidth) {
            this.iconWidth = iconWidth;
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Does nothing unless depth is shown, and nothing for clicks outside the product
            // column, compared by model index so column moves don't matter.
            if (!isDepthActive()) {
                return;
            }
            JTable table = (JTable) e.getSource();
            int column = table.columnAtPoint(e.getPoint());
            int mcol = table.convertColumnIndexToModel(column);
            if (mcol != getModelIndexForColumn(TableProductProp.PRODUCT)) {
                return;
            }
            int row = table.rowAtPoint(e.getPoint());
            // The clicked row decides whether to collapse (already expanded) or expand; the
            // no-argument `collapseRow` and `expandRow` then act on the table's selected row.
            if (isIconClick(table, row, column, e.getPoint())) {
                CTTableModel tableModel = (CTTableModel) table.getModel();
                InstrumentRow instRow = tableModel.getDataRowManager().getInstrumentRowAt(row);
                if ((instRow != null) && instRow.isExpanded()) {
                    collapseRow();
                } else {
                    expandRow();
                }
            }
        }

        /**
         * Only the left edge is checked. With a cell starting at x = 0 and width 16, a click at x
         * = 10 counts as an icon click and one at x = 20 does not.
         */
        private boolean isIconClick(JTable table, int row, int col, Point click) {
            Rectangle rect = table.getCellRect(row, col, false);

            boolean result = (click.x <= (rect.x + iconWidth));
            if (log.isDebugEnabled()) {
                log.debug("click.x = " + click.x + ", cell.x = " + rect.x + " ==> " + result);
            }
            return result;
        }

    }

    /**
     * Handles the table popup and double-click trading. The popup trigger is checked on both press
     * and release, because Swing platforms differ in which event carries it.
     */
    private class PopupListener extends MouseAdapter {
        private ListSelectionModel lsm = null;

        private ProductsController controller = null;

        private PopupListener(ProductsController controller) {
            this.controller = controller;
        }

        /**
         * A double click with a row selected starts an order entry action. Bid-side columns
         * (`BIDPRICE` or `BP_EQV` for price-quoted products, `BUY_RATE` for rate-quoted ones)
         * trigger the panel's sell clicking action; the matching offer-side columns trigger the
         * buy action. For a rate-quoted product, double-clicking `BIDPRICE` therefore does
         * nothing.
         */
        private void processDoubleClick(MouseEvent mouseEvent) {
            JTable table = (JTable) (mouseEvent.getSource());
            Point point = mouseEvent.getPoint();
            int row = table.rowAtPoint(point);
            int col = table.columnAtPoint(point);

            if ((mouseEvent.getClickCount() == 2) && (table.getSelectedRow() != -1)) {
                log.info("Double-clicked col/row : " + col + "/" + row);

                int mcol = table.convertColumnIndexToModel(col);
                OrderEnterAction action = null;

                int bidPriceIndex = getModelIndexForColumn(TableProductProp.BIDPRICE);
                int bpEqvIndex = getModelIndexForColumn(TableProductProp.BP_EQV);
                int buyRateIndex = getModelIndexForColumn(TableProductProp.BUY_RATE);
                int offerPriceIndex = getModelIndexForColumn(TableProductProp.OFFERPRICE);
                int opEqvIndex = getModelIndexForColumn(TableProductProp.OP_EQV);
                int sellRateIndex = getModelIndexForColumn(TableProductProp.SELL_RATE);

                if (((mcol == bidPriceIndex) || (mcol == bpEqvIndex)) && (!isRateQuoted()) || (mcol == buyRateIndex)
                        && isRateQuoted()) {
                    action = getOperactionSelectionPanel().getSellClickingAction();

                } else if (((mcol == offerPriceIndex) || (mcol == opEqvIndex)) && (!isRateQuoted()) || (mcol == sellRateIndex)
                        && isRateQuoted()) {
                    action = getOperactionSelectionPanel().getBuyClickingAction();

                }
                if (action != null) {
                    action.actionPerformed(new ActionEvent(ProductsViewImpl.this, 1, ""));
                }
            }
        }

        /**
         * Uses the first `OrderViewImpl` in this view's owning perspective.
         */
        OperationSelectionPanel getOperactionSelectionPanel() {
            Perspective perspective = getOwner();
            OrderViewImpl orderView = perspective.getFirstViewOfType(OrderViewImpl.class);
            return orderView.getOperationSelectionPanel();
        }

        @Override
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
            processDoubleClick(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        /**
         * On a popup trigger, the replace-order item is first reset through the controller. For a
         * `LevelRow` in non-aggregated depth, the clicked column then picks the bid or offer side,
         * with size columns included here, before the popup is shown and the click point is handed
         * to the controller. Without a trigger, the selected row's product is published as the
         * global selection and as the last focused product view.
         */
        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                setSelectedLookAndFeel(tablePopup);
                lsm = getProductTable().getSelectionModel();

                // Resetting before every show means a replace-order item from an earlier popup
                // cannot remain for a row where no order is found.
                controller.setReplaceOrderMenuItemVisible(null);
                if (!lsm.isSelectionEmpty()) {
                    int selectedRow = lsm.getMinSelectionIndex();
                    if (((CTTableModel) getProductTable().getModel()).getDataRowManager().getRowAt(selectedRow) instanceof LevelRow) {
                        if (isDepthActive() && !isAggregatedDepth()) {
                            JTable table = (JTable) (e.getSource());
                            Point point = e.getPoint();
                            int row = table.rowAtPoint(point);
                            int col = table.columnAtPoint(point);

                            log.info("Left-clicked col/row : " + col + "/" + row);

                            int mcol = table.convertColumnIndexToModel(col);
                            int bidPriceIndex = getModelIndexForColumn(TableProductProp.BIDPRICE);
                            int bidSizeIndex = getModelIndexForColumn(TableProductProp.BIDSIZE);
                            int bpEqvIndex = getModelIndexForColumn(TableProductProp.BP_EQV);
                            int buyRateIndex = getModelIndexForColumn(TableProductProp.BUY_RATE);
                            int offerPriceIndex = getModelIndexForColumn(TableProductProp.OFFERPRICE);
                            int offerSizeIndex = getModelIndexForColumn(TableProductProp.OFFERSIZE);
                            int opEqvIndex = getModelIndexForColumn(TableProductProp.OP_EQV);
                            int sellRateIndex = getModelIndexForColumn(TableProductProp.SELL_RATE);

                            try {
                                if (((mcol == bidPriceIndex) || (mcol == bidSizeIndex) || (mcol == bpEqvIndex)) && (!isRateQuoted())
                                        || (mcol == buyRateIndex) && isRateQuoted()) {
                                    updateReplaceOrderMenuItem(selectedRow, true);
                                } else if (((mcol == offerPriceIndex) || (mcol == offerSizeIndex) ||
                                            (mcol == opEqvIndex)) && (!isRateQuoted()) ||
                                            (mcol == sellRateIndex) && isRateQuoted()) {
                                    updateReplaceOrderMenuItem(selectedRow, false);
                                }
                                } catch (UnAvailableServiceException | NoSuchProductException e1) {
                                    log.error(e1);
                                }
                            }
                    }
                }
                tablePopup.show(e.getComponent(), e.getX(), e.getY());

                controller.setLastPointPosition(e.getPoint());

            } else {
                lsm = getProductTable().getSelectionModel();
                if (!lsm.isSelectionEmpty()) {
                    int selectedRow = lsm.getMinSelectionIndex();
                    updateSelectedProduct(selectedRow);
                    updateLastProductViewFocused(lsm);
                }
            }
        }
    }

    /**
     * @param selectedRow
     * @throws NoSuchProductException
     * @throws UnAvailableServiceException
     */
    private void updateReplaceOrderMenuItem(int selectedRow, boolean bid) throws UnAvailableServiceException, NoSuchProductException {
        // Refreshes the product's depth, then takes the bid or offer side's account. An account of
        // "*" skips the lookup. Otherwise the active order at that product, account and side price
        // is looked up. When found, the item text gets the matching shortcut hint, the order id is
        // stored on the row for the Ctrl-B or Ctrl-O action, and the controller is told to show
        // the item.
        CTTableModel tableModel = (CTTableModel) getProductTable().getModel();
            String pid = tableModel.getProductCodeAt(selectedRow);
            ProductDataRow pdr = tableModel.getDataRowManager().getRowAt(selectedRow);
            this.refreshDepth(ServiceManager.getInstance().getService(ProductManager.class).getProduct(pid));
            String accountId = bid ? pdr.getBidAccountId() : pdr.getOfferAccountId();
            if (!"*".equals(accountId)) {
                log.info("looking for the order associated with data row");
                String orderId = retrieveOrderId(pid, accountId, bid ? pdr.getBidPrice() : pdr.getOfferPrice());
                String mnemonic = bid ? "      (Ctrl-B)" : "      (Ctrl-O)";
                if (orderId != null) {
                    replaceOrderMenuItem.setText(Lang.instance().getLocalString(I18N.ProductsView_replaceOrder) + mnemonic);
                    if (bid) {
                        pdr.setBidOrderId(orderId);
                    } else {
                        pdr.setOfferOrderId(orderId);
                        }
                    controller.setReplaceOrderMenuItemVisible(orderId);
            }
        }
    }

    /**
     * Returns the client order id of the active order matching product, account and price, or null
     * after logging if the order service fails.
     */
    private String retrieveOrderId(String pid, String accountId, Price price) {
        try {
            return getOrderService().getActiveOrderByProductAccountPrice(pid, accountId, price).getClientOrderID();
        } catch (NoSuchOrderException | ApplicationException e) {
             log.error("", e);
        }
        return null;
    }

    /**
     * Fires a cell update only for the product cells of blinking products. The repaint then runs
     * `prepareRenderer`, which reads the blinker's current light state.
     */
    private void refreshBlinkingContracts() {
        CTTableModel tableModel = (CTTableModel) getProductTable().getModel();
        int pidCol = getTableProductProperties().getColumnReferenceIndexFromTableProp(TableProductProp.PRODUCT);
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            String pid = tableModel.getProductCodeAt(i);
            if ((pid != null) && (pid.trim().length() != 0)) {
                IProduct product = ProductUtils.getProductOrNull(pid);
                if (productMustBlink(product)) {
                    tableModel.fireTableCellUpdated(i, pidCol);
                }
            }
        }
    }

    /**
     * Deferred to the event thread, where every product matching the criteria is re-rendered and
     * open depth is rebuilt.
     */
    public void decimalsChanged() {
        SwingTools.invokeLater(new Runnable() {
            @Override
            public void run() {
                log.info("decimalsChanged()");
                refreshViewAfterPrefChange();
            }
        });
    }

    /**
     * A product blinks when it is on hold, or when its session is in the CPX phase and it carries
     * a CPX property. A null product never blinks.
     */
    private boolean productMustBlink(IProduct product) {
        return product != null && (product.isOnHold() ||
                (TradingSessionPhase.CPX.equals(product.getTradingSession().getPhase()) && product.getProperty(ProductProperty.CPX) != null));
    }

    /**
     * Blank or section rows yield a null code, which is passed on unchanged as the global product
     * selection.
     */
    public void updateSelectedProduct(int selectedRow) {
        SwingTools.checkEDT(log);

        String pid = ((CTTableModel) getProductTable().getModel()).getProductCodeAt(selectedRow);

        try {
            SwingUtils.setSelectProduct(pid, this);

        } catch (ApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records this view and its selection model with its owning perspective as the last focused
     * product view.
     */
    private void updateLastProductViewFocused(ListSelectionModel lsm) {
        SwingTools.checkEDT(log);
        try {
            Perspective perspective = SwingUtils.getPerspectiveOwnerFor(this);
            SwingUtils.setLastProductViewFocused(this, lsm, perspective);
        } catch (ApplicationException e) {
            e.printStackTrace();
        }
    }

    private JPopupMenu getColumnsMenu() {
        if (columnsMenuView == null) {
            columnsMenuView = new JScrollPopupMenu(MAX_ROWS_MENU);
        }
        return columnsMenuView;
    }

    /**
     * One instance per column check box. Ticking or unticking first changes the column's
     * visibility, then adjusts position and product subscriptions for that column.
     */
    private class ColumnKeeper implements ActionListener {
        private TableColumn m_column;

        private ColumnKeeper(TableColumn column) {
            m_column = column;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
            boolean selected = item.isSelected();

            JScrollPopupMenu menu = (JScrollPopupMenu) item.getParent();
            menu.updateEnabledStatus();

            tcModel.setColumnVisible(m_column, selected);
            // Visibility is changed before these checks because `removePositionData` scans the
            // visible columns; if the column being hidden still counted as visible, it could never
            // be the last one.
            checkColumnTypeForPositionColumns(m_column.getHeaderValue(), selected ? ADD : REMOVE);
            checkColumnTypeForProductSubscription(m_column.getHeaderValue(), selected ? ADD : REMOVE);

        }

        /**
         * For a position column, showing it makes sure an account is selected and positions are
         * subscribed. Hiding it clears position data only when no position column remains visible.
         */
        private void checkColumnTypeForPositionColumns(Object columnname, int operation) {

            Set<TableProductProp> positionCols = TableProductProperties.getPositionsCols();

            boolean needsAccount = false;
            if (columnname instanceof CTHeader) {
                CTHeader header = (CTHeader) columnname;
                needsAccount = positionCols.contains(header.prop);
            }

            if (needsAccount) {
                if (operation == ADD) {
                    model.ensureAccountSelectedAndPositionSubscribed();
                } else {
                    removePositionData(true);
                }
            }
        }

        /**
         * For a product subscription column, showing it ensures the position subscription. Hiding
         * it always unsubscribes the per-product position and blanks that column for every
         * product.
         */
        private void checkColumnTypeForProductSubscription(Object columnname, int operation) {

            Set<TableProductProp> productSubscriptionCols = TableProductProperties.getProductSubscriptionCols();

            boolean needsSubscription = false;
            if (columnname instanceof CTHeader) {
                CTHeader header = (CTHeader) columnname;
                needsSubscription = productSubscriptionCols.contains(header.prop);
            }

            if (needsSubscription) {
                if (operation == ADD) {
                    model.ensurePositionSubscribed();
                } else {
                    removePositionPerProductData(true);
                }
            }
        }
    }

    /**
     * With two position columns visible, hiding one changes nothing; hiding the second drops the
     * subscription, blanks the six position cells of every product and recomposes the title.
     */
    private void removePositionData(boolean fireEvent) {
        if (isTheLastPositionColumn()) {

            model.removeSubscriptionToPositionInfo();
            cleanPositionColsFromTableFor(model.getProducts(), fireEvent);
            compoundTitle();

        }
    }

    private void removePositionPerProductData(boolean fireEvent) {
        model.removeSubscriptionToPositionForProduct();
        cleanPositionPerProductColFromTableFor(model.getProducts(), fireEvent);
    }

    /**
     * Collects six blank changes per product (open size, position, buy and sell average price,
     * open and close position) and applies them as one batch.
     */
    public void cleanPositionColsFromTableFor(List<String> prods, boolean fireEvent) {
        SwingTools.checkEDT(log);

        List<ProductTableCellChange> changesList = new ArrayList<>();

        for (String pid : prods) {

            addNumericCellChanges(changesList, TableProductProp.OPEN_SIZE, "", pid);
            addNumericCellChanges(changesList, TableProductProp.POSITION, "", pid);
            addNumericCellChanges(changesList, TableProductProp.BUY_AVG_PX, "", pid);
            addNumericCellChanges(changesList, TableProductProp.SELL_AVG_PX, "", pid);
            addNumericCellChanges(changesList, TableProductProp.OPEN_POSITION, "", pid);
            addNumericCellChanges(changesList, TableProductProp.CLOSE_POSITION, "", pid);

        }
        update(changesList, fireEvent, "");
    }

    public void cleanPositionPerProductColFromTableFor(List<String> prods, boolean fireEvent) {
        SwingTools.checkEDT(log);

        List<ProductTableCellChange> changesList = new ArrayList<>();

        for (String pid : prods) {

            addNumericCellChanges(changesList, TableProductProp.POSITION_PER_PRODUCT, "", pid);

        }
        update(changesList, fireEvent, "");
    }

    /**
     * The currently selected account, when it can be resolved, is passed to the dialog as its
     * starting choice; lookup failures leave it null. The choice is read after `setVisible`
     * returns and the dialog is disposed before returning it.
     */
    public Account selectAccountToGetPositionFor() {
        SwingTools.checkEDT(log);

        String selectedAccountStr = model.getSelectedAccount();

        Account acc = null;
        try {
            acc = CoreServiceUtils.getAccountById(selectedAccountStr);
        } catch (NoSuchAccountException e) {

        } catch (ApplicationException e) {

        }

        Frame parent = (Frame) getTopLevelAncestor();

        AccountSelectionDialog dialog = new AccountSelectionDialog(parent, true, acc);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);

        Account account = dialog.getSelectedAccount();

        dialog.dispose();

        return account;
    }

    /**
     * Returns true when no visible column is a position column, and false as soon as one is found.
     */
    private boolean isTheLastPositionColumn() {

        Iterator<TableColumn> visibleColsIterator = tcModel.getColumns(true);

        Set<TableProductProp> positionCols = TableProductProperties.getPositionsCols();

        while (visibleColsIterator.hasNext()) {
            CTHeader headerValue = (CTHeader) visibleColsIterator.next().getHeaderValue();
            if (positionCols.contains(headerValue.prop)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null and numeric zero values become an empty cell, so "0.00" is shown as blank. A non-empty
     * value that is not a number makes `Double.parseDouble` throw `NumberFormatException` to the
     * caller.
     */
    private void addNumericCellChanges(List<ProductTableCellChange> cellChangesList, TableProductProp tableProp,
            String change, String productID) {

        if (change == null || (!change.equals("") && Double.parseDouble(change) == 0.0)) {
            change = "";
        }

        ProductTableCellChange cellChg = new ProductTableCellChange(productID, tableProp, change);

        cellChangesList.add(cellChg);
    }

    @Override
    public void orderReferenceColumns(List<TableProductProp> columns) {
        log.debug("orderReferenceColumns()");
        SwingTools.checkEDT(log);
        prodTableModel.getTableProductProperties().setOrderToReferenceColumns(columns);
    }

    /**
     * The check box starts in the column's visibility state and is wired to a `ColumnKeeper` for
     * that column.
     */
    private void addItemsToColumnsMenu(TableColumn tColumn, boolean state) {
        CTHeader colname = (CTHeader) tColumn.getHeaderValue();
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(colname.header);
        item.setSelected(state);
        item.addActionListener(new ColumnKeeper(tColumn));
        getColumnsMenu().add(item);
    }

    @Override
    public synchronized void setTableVisibleColumns(List<TableProductProp> columnNames) {
        SwingTools.checkEDT(log);

        // Model indices continue from the current column count. For an empty table `size` becomes
        // -1, so the first column gets model index 0 and the rest follow reference order, which is
        // what `getModelIndexForColumn` expects.
        int size = prodTable.getColumnCount();

        if (size == 0) {
            size = -1;
        }

        for (Iterator<TableProductProp> it = prodTableModel.getTableProductProperties().getReferenceColumns()
                .iterator(); it.hasNext();) {
            TableProductProp tableProp = it.next();

            String colName = prodTableModel.getTablePropsLocal().getShortName(tableProp);

            TableColumn column = new TableColumn();
            column.setHeaderValue(new CTHeader(tableProp, colName));
            size++;
            column.setModelIndex(size);
            registerCellEditor(column);
            registerPriceRenderer(column);
            prodTable.addColumn(column);
            // Every reference column is added; the ones not in `columnNames` are only marked
            // invisible, so the column chooser can show them later.
            tcModel.setColumnVisible(column, columnNames.contains(tableProp));
            addItemsToColumnsMenu(column, columnNames.contains(tableProp));

        }

        final JTableHeader header = prodTable.getTableHeader();

        header.add(getColumnsMenu());
        // The column chooser opens on the platform popup trigger from click, press or release, at
        // the point converted into the header's parent coordinates.
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                log.info("mouseClicked 1");
                if (evt.isPopupTrigger()) {
                    Component parent = header.getParent();
                    Point p = SwingUtilities.convertPoint(header, evt.getPoint(), parent);
                    showPopup(p, getColumnsMenu());
                }
            }

            @Override
            public void mousePressed(MouseEvent evt) {
                log.info("mousePressed 1");
                if (evt.isPopupTrigger()) {
                    Component parent = header.getParent();
                    Point p = SwingUtilities.convertPoint(header, evt.getPoint(), parent);
                    showPopup(p, getColumnsMenu());
                }
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                log.info("mouseReleased 1");
                if (evt.isPopupTrigger()) {
                    Component parent = header.getParent();
                    Point p = SwingUtilities.convertPoint(header, evt.getPoint(), parent);
                    showPopup(p, getColumnsMenu());
                }
            }
        });
    }

    /**
     * Builds the column properties submenu: alignment left, right and center, plus background and
     * foreground color. Each item's command goes to the controller.
     */
    private JMenu getMenuForColumnProp() {
        JMenu chgColPropMenu = new JMenu(getController().CHANGE_COLUMN_PROPERTIES_MENU_ACTION);
        JMenu alignSubMenu = new JMenu(getController().CHANGE_ALIGN_COLUMN_ACTION);

        JMenuItem leftAlignSubMenu = new JMenuItem(getController().LEFT_COLUMN_ALIGN_ACTION);
        leftAlignSubMenu.addActionListener(controller);

        JMenuItem rightAlignSubMenu = new JMenuItem(getController().RIGHT_COLUMN_ALIGN_ACTION);
        rightAlignSubMenu.addActionListener(controller);

        JMenuItem centerAlignSubMenu = new JMenuItem(getController().CENTER_COLUMN_ALIGN_ACTION);
        centerAlignSubMenu.addActionListener(controller);

        JMenuItem bgColorSubMenu = new JMenuItem(getController()
                .CHANGE_BG_COLOR_COLUMN_ACTION);
        bgColorSubMenu.addActionListener(controller);

        JMenuItem fgColorSubMenu = new JMenuItem(getController()
                .CHANGE_FG_COLOR_COLUMN_ACTION);
        fgColorSubMenu.addActionListener(controller);

        alignSubMenu.add(leftAlignSubMenu);
        alignSubMenu.add(rightAlignSubMenu);
        alignSubMenu.add(centerAlignSubMenu);

        chgColPropMenu.add(alignSubMenu);
        chgColPropMenu.add(bgColorSubMenu);
        chgColPropMenu.add(fgColorSubMenu);
        return chgColPropMenu;
    }

    /**
     * Row height submenu with increase and decrease items routed to the controller, which calls
     * `increaseRowHeight` or `decreaseRowHeight`.
     */
    private JMenu getRowPropertiesMenu() {
        JMenu changeRowPropsMenu = new JMenu(getController()
                .CHANGE_ROW_PROPERTIES_MENU_ACTION);
        JMenu changeRowHeightMenu = new JMenu(getController()
                .CHANGE_ROW_HEIGHT_MENU_ACTION);
        JMenuItem increaseRowHeightMenuItem = new JMenuItem(getController()
                .INCREASE_ROW_HEIGHT_MENU_ACTION);
        JMenuItem decreaseRowHeightMenuItem = new JMenuItem(getController()
                .DECREASE_ROW_HEIGHT_MENU_ACTION);

        changeRowPropsMenu.add(changeRowHeightMenu);
        changeRowHeightMenu.add(increaseRowHeightMenuItem);
        changeRowHeightMenu.add(decreaseRowHeightMenuItem);
        increaseRowHeightMenuItem.addActionListener(getController());
        decreaseRowHeightMenuItem.addActionListener(getController());

        return changeRowPropsMenu;
    }

    private void showPopup(Point point, JPopupMenu pop) {
        pop.show(this, point.x, point.y);
    }

    /**
     * Sizes come from the base font plus the offset; with a 12 pt base and offset 2 both fonts are
     * 14 pt. The italic font adds `BOLD` to `ITALIC` when bold is on.
     */
    private void updateFonts() {
        int tableFontSize = tableFont.getSize() + getFontSizeOffset();
        italicFont = tableFont.deriveFont(Font.ITALIC + (isBoldFont() ? Font.BOLD : Font.PLAIN), tableFontSize);

        normalFont = tableFont.deriveFont(isBoldFont() ? Font.BOLD : Font.PLAIN, tableFontSize);
    }

    /**
     * The table and header fonts keep their original style and change size only; the row height is
     * the base height plus the row offset. `updateComponentTreeUI` makes the look and feel pick up
     * the new sizes.
     */
    @Override
    public void updateFontAndRowHeight() throws ApplicationException {
        SwingTools.checkEDT(log);

        log.debug("updateFontAndRowHeight");

        int tableFontSize = tableFont.getSize() + getFontSizeOffset();
        Font theDerivedFont = tableFont.deriveFont(tableFont.getStyle(), tableFontSize);
        updateFonts();
        prodTable.setFont(theDerivedFont);

        int tableRowHeightSize = tableRowHeight + getTableRowHeightOffset();

        prodTable.setRowHeight(tableRowHeightSize);

        int tableHeaderFontSize = tableHeaderFont.getSize() + getFontSizeOffset();
        theDerivedFont = tableHeaderFont.deriveFont(tableHeaderFont.getStyle(), tableHeaderFontSize);
        prodTable.getTableHeader().setFont(theDerivedFont);

        SwingUtilities.updateComponentTreeUI(this);
    }

    /**
     * Change the row height by an increment step
     *
     * @param step
     */
    public void changeRowHeight(int step) {
        // Refuses heights below the current font size. With base height 16 and font 12 at offset
        // 0, steps can reduce the height to 12; a step to 11 only logs a warning and keeps the old
        // offset.
        int newRowHeightOffset = getTableRowHeightOffset() + step;

        if ((tableRowHeight + newRowHeightOffset) < (tableFont.getSize() + getFontSizeOffset())) {
            log.warn("Cannot decrease row height to " + (tableRowHeight + newRowHeightOffset)
                    + " as the font size is " + tableFont.getSize());
            return;
        }

        setTableRowHeightOffset(newRowHeightOffset);
        int tableRowHeightSize = tableRowHeight + getTableRowHeightOffset();
        prodTable.setRowHeight(tableRowHeightSize);

        SwingUtilities.updateComponentTreeUI(this);
    }

    /**
     * Increase the row height by an increment step
     *
     */
    public void increaseRowHeight() {
        log.info("increase row height");
        changeRowHeight(1);
    }

    /**
     * Decrease the row height by an increment step
     *
     */
    public void decreaseRowHeight() {
        log.info("decrease row height");
        changeRowHeight(-1);
    }

    /**
     * Applies the stored column preferences: widths, alignment, colors and sort column.
     */
    @Override
    public void setCustomColumnPreferences(TableProductProp[] colnames, TableProductProp sortCol,
            boolean ascendingOrder, Integer[] columnWidthData, Integer[] columnMaxWith, Color[] preferredColumnsBgColor,
            Color[] preferredColumnsFgColor, String[] preferredColumnsAlign) {
        // `colnames` and the preference arrays are parallel. For each of the first
        // `colnames.length` table columns, the header's property is found in `colnames` and that
        // index selects width, max width, align and colors. If view column 0 shows `LASTPRICE` and
        // `colnames` is [`PRODUCT`, `LASTPRICE`], entry 1 of each array is used.
        SwingTools.checkEDT(log);
        List<TableProductProp> columns = Arrays.asList(colnames);
        for (int i = 0; i < colnames.length; i++) {
            TableColumn column = prodTable.getColumnModel().getColumn(i);
            CTHeader header = (CTHeader) column.getHeaderValue();

            int idx = columns.indexOf(header.prop);
            if (idx == -1) {
                DebugTools.stackDumpWarning(log, "This property is not in the table : " + header.prop);
            } else {

                // sets the new prefs
                column.setPreferredWidth(columnWidthData[idx]);
                column.setMaxWidth(columnMaxWith[idx]);
                getAlignByColumnMap().put(header.prop, preferredColumnsAlign[idx]);

                getBgColorsByColumnMap().put(header.prop, preferredColumnsBgColor[idx]);
                getFgColorsByColumnMap().put(header.prop, preferredColumnsFgColor[idx]);

                if (header.prop == sortCol) {
                    log.info("Setting sorting column to : " + sortCol);
                    prodTableModel.setCurrentSortColumn(sortCol);
                    // The model's sort column is stored as the view position `i`, together with
                    // the sort direction.
                    prodTableModel.m_sortCol = i;
                    prodTableModel.m_sortAsc = ascendingOrder;
                }
            }
        }
    }

    /**
     * Builds the row popup with icons from the configured icons path. The replace-order item
     * starts hidden until a matching order is found, and the section check box starts selected, so
     * section separators are on by default.
     */
    private void addTablePopup() {
        String imgLocation = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class)
                .getAppIconsPathName();

        tablePopup = new JPopupMenu();
        JMenuItem addRowBeforeMenuItem = new JMenuItem(getController().ADD_ROW_BEFORE_ACTION_NAME);
        ImageIcon addBeforeIcon = getIcon(imgLocation + INSERT_BEFORE_IMG);
        addRowBeforeMenuItem.setIcon(addBeforeIcon);
        addRowBeforeMenuItem.addActionListener(controller);

        JMenuItem addRowAfterMenuItem = new JMenuItem(getController().ADD_ROW_AFTER_ACTION_NAME);
        ImageIcon addAfterIcon = getIcon(imgLocation + INSERT_AFTER_IMG);
        addRowAfterMenuItem.setIcon(addAfterIcon);
        addRowAfterMenuItem.addActionListener(controller);

        JMenuItem deleteRowMenuItem = new JMenuItem(getController().DELETE_ROW_ACTION_NAME);
        ImageIcon deleteIcon = getIcon(imgLocation + DELETE_IMG);
        deleteRowMenuItem.setIcon(deleteIcon);
        deleteRowMenuItem.addActionListener(controller);

        JMenuItem showProdSelViewMenuItem = new JMenuItem(getController()
                .SHOW_PRODUCT_SELECTION_VIEW_ACTION_NAME);
        showProdSelViewMenuItem.addActionListener(controller);

        JMenuItem showProdSearchDialogMenuItem = new JMenuItem(getController()
                .SHOW_PRODUCT_SEARCH_DIALOG_ACTION_NAME);
        showProdSearchDialogMenuItem.addActionListener(controller);

        JMenuItem defaultProductsOrderMenuItem = new JMenuItem(getController()
                .ORDER_BY_DEFAULT_ACTION_NAME);
        defaultProductsOrderMenuItem.addActionListener(controller);

        replaceOrderMenuItem = new JMenuItem(getController()
                .REPLACE_ORDER_ACTION_NAME);
        replaceOrderMenuItem.addActionListener(controller);
        replaceOrderMenuItem.setVisible(false);


        showSectionMenuItem = new JCheckBoxMenuItem(getController().SHOW_SECTION_ACTION_NAME);
        showSectionMenuItem.setSelected(true);
        showSectionMenuItem.addActionListener(controller);

        tablePopup.add(addRowBeforeMenuItem);
        tablePopup.add(addRowAfterMenuItem);
        tablePopup.add(deleteRowMenuItem);
        tablePopup.add(showProdSelViewMenuItem);
        tablePopup.add(showProdSearchDialogMenuItem);
        tablePopup.add(defaultProductsOrderMenuItem);
        tablePopup.add(showSectionMenuItem);
        tablePopup.add(createDepthMenu());
        tablePopup.add(getMenuForColumnProp());
        tablePopup.add(getRowPropertiesMenu());
        tablePopup.add(replaceOrderMenuItem);

        prodTable.add(tablePopup);
    }

    /**
     * The check box holds the separator state; `setDefaultOrder` reads and restores it around
     * reordering.
     */
    @Override
    public boolean getSectionSeparators() {
        return showSectionMenuItem.isSelected();
    }

    @Override
    public void setSectionSeparators(boolean sectionSeparators) {
        showSectionMenuItem.setSelected(sectionSeparators);
    }

    @Override
    public List<PidConfig> getSavedProductPositions() {
        return savedProductPositions;
    }

    @Override
    public void setSavedProductPositions(List<PidConfig> savedProductPositions) {
        this.savedProductPositions = savedProductPositions;
    }

    /**
     * Both depth check boxes send their commands to the controller; the view reads their selection
     * state directly.
     */
    private JMenu createDepthMenu() {
        JMenu menu = new JMenu(getController().DEPTH_ACTION_NAME);
        showDepthMenuItem = new JCheckBoxMenuItem(getController()
                .SHOW_DEPTH_ACTION_NAME);
        showDepthMenuItem.addActionListener(controller);
        menu.add(showDepthMenuItem);

        aggregatedDepthMenuItem = new JCheckBoxMenuItem(getController()
                .AGGREGATED_DEPTH_ACTION_NAME);
        aggregatedDepthMenuItem.addActionListener(controller);
        menu.add(aggregatedDepthMenuItem);
        return menu;
    }

    public boolean isAggregatedDepth() {
        return aggregatedDepthMenuItem.isSelected();
    }

    @Override
    public void setAggregatedDepth(boolean aggregatedDepth) {
        aggregatedDepthMenuItem.setSelected(aggregatedDepth);
    }

    /**
     * A new selection dialog is created on every call, placed over this view and kept on top.
     */
    public void showProductSelectionView() {
        SwingTools.checkEDT(log);
        Frame parent = (Frame) getTopLevelAncestor();
        ContractSelectionDialog dialog = new ContractSelectionDialog(parent, model, "");
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        dialog.setAlwaysOnTop(true);
        dialog.requestFocus();
    }

    /**
     * Paths resolve as class-path resources relative to `MainWindow`; a null path yields no icon.
     */
    private ImageIcon getIcon(String filePath) {
        URL imgURL;
        if (filePath != null) {
            imgURL = MainWindow.class.getResource(filePath);
            return new ImageIcon(imgURL);
        } else {
            return null;
        }
    }

    @Override
    public void setCriteria(CriteriaProductGroup criteria) {
        SwingTools.checkEDT(log);
        this.criteria = criteria;
    }

    @Override
    public Enumeration<TableColumn> getTableColumns() {
        SwingTools.checkEDT(log);
        return prodTable.getColumnModel().getColumns();
    }

    /**
     * The viewport height becomes rows × row height, for example 10 rows at 18 px gives 180 px,
     * while the current preferred width is kept.
     */
    @Override
    public void setVisibleRowCount(int rows) {
        SwingTools.checkEDT(log);
        Dimension dim = new Dimension(prodTable.getPreferredScrollableViewportSize().width, (rows * prodTable
                .getRowHeight()));
        prodTable.setPreferredScrollableViewportSize(dim);
        revalidate();
        repaint();
    }

    /**
     * With no selection the blank row goes next to the last row; with an empty table the position
     * becomes 0. For five rows and nothing selected, the index is 4.
     */
    private void addRowNextToSelection(boolean up) {

        SwingTools.checkEDT(log);

        int index = prodTable.getSelectedRow();
        if (index == -1) {
            index = (prodTableModel.getRowCount()) - 1;
        }
        if (index == -1) {
            index = 0;
        }

        prodTableModel.getDataRowManager().addBlankRowNearPosition(index, up);
    }

    /**
     * Add a blank row before the selected row
     */
    @Override
    public void addRowBefore() {
        log.info("addRowBefore()");
        addRowNextToSelection(true);
    }

    /**
     * Add a blank row after the selected row
     */
    @Override
    public void addRowAfter() {
        log.info("addRowAfter()");
        addRowNextToSelection(false);
    }

    public void moveRow(boolean up) {
        int index = prodTable.getSelectedRow();
        if (index == -1) {
            log.info("moveRow exiting as no selection");
            return;
        }

        // `moveGroup` returns the group's new row or -1; only a real move scrolls to that row and
        // reselects it.
        int newPos = prodTableModel.getDataRowManager().moveGroup(index, up);
        if (newPos != -1) {
            prodTable.scrollRectToVisible(prodTable.getCellRect(newPos, 0, true));
            prodTable.setRowSelectionInterval(newPos, newPos);
        }
    }

    /**
     * Expand the selected row by showing the corresponding levels of the product at that row
     */
    public void expandRow() {
        int index = prodTable.getSelectedRow();
        expandRow(index);
    }

    /**
     * Collapse the selected row
     */
    public void collapseRow() {
        int index = prodTable.getSelectedRow();
        collapseRow(index);
    }

    /**
     * Close depth on the specified row
     *
     * @param index
     */
    public void collapseRow(int index) {
        // `closeDepth` returns the product row index, or -1 when nothing was closed. On success
        // the product is reselected, its depth unsubscribed, and its row refilled with current
        // values without firing events.
        log.info("Collapsing row at : " + index);
        int selectedProductIndex = prodTableModel.getDataRowManager().closeDepth(index);
        if (selectedProductIndex != -1) {
            String selectedPid = getProductCodeAt(selectedProductIndex);
            setSelectedProduct(selectedPid);
            model.unsubscribeDepth(selectedPid);
            generateAndApplyCellChangesNoEventsFired(ProductUtils.getProductOrNull(selectedPid));
        }
    }

    /**
     * Re-reads the level count from `DepthManager`, then closes and reopens every expanded product
     * with it. Depth subscriptions are left as they are.
     */
    public void reopenDepth() {
        visibleLevels = getDepthManager().getInstrumentDepthSelected();
        Set<String> openPids = getExpandedProducts();
        openPids.forEach(pid -> {
            int index = prodTableModel.getDataRowManager().findRow(pid);
            prodTableModel.getDataRowManager().closeDepth(index);
            prodTableModel.getDataRowManager().openDepth(index, visibleLevels, isAggregatedDepth());
        });
    }

    /**
     * Collapses every expanded product through `collapseRow`, which also unsubscribes each
     * product's depth.
     */
    public void collapseAllRows() {
        prodTableModel.getDataRowManager().getExpandedPids().forEach(pid -> {
            int index = prodTableModel.getDataRowManager().findRow(pid);
            collapseRow(index);
        });
    }

    public void refreshDepthAllPids() {
        Set<String> openPids = getExpandedProducts();
        openPids.forEach(pid -> {
            IProduct product = ProductUtils.getProductOrNull(pid);
            refreshDepth(product);
        });
    }

    /**
     * Refreshes the depth rows of one product using the current aggregation setting.
     */
    public void refreshDepth(IProduct prod) {
        prodTableModel.getDataRowManager().refreshDepth(prod, isAggregatedDepth());
    }

    public Integer updateProductOrder(IProduct p) {
        SwingTools.checkEDT(log);
        return prodTableModel.updateProductOrder(p);
    }

    @Override
    public void addRowFor(IProduct product, boolean fireEvent) {
        addRowFor(product, fireEvent, false);
    }

    /**
     * A selected blank placeholder row is removed first, so the product takes its place. With
     * `findSection` and separators on, the row goes just after the section named after the
     * underlying symbol, or at the end if there is none, and a missing section may be created.
     * Otherwise it goes at the selected index, or at the end when nothing is selected.
     */
    public void addRowFor(IProduct product, boolean fireEvent, boolean findSection) {
        InstrumentRow colData = createRowDataFor(product);
        int selIndex = prodTable.getSelectedRow();
        if (selIndex != -1) {
            InstrumentRow instRow = prodTableModel.getDataRowManager().getInstrumentRowAt(selIndex);
            if ((instRow != null) && instRow.getPid().isEmpty()) {
                // in the selected row there is an ADD PRODUCT row, so edit in place
                log.info("Editing in place at row : " + selIndex);
                prodTableModel.getDataRowManager().removeGroupAt(selIndex);
            }
        }

        int insertIndex = -1;
        if (findSection && getSectionSeparators()) {
            // Requires the product to have an underlying whenever section placement is used.
            String sectionName = product.getUnderlying().getSymbol();
            int sectionIndex = prodTableModel.getDataRowManager().findSectionIndex(sectionName);
            if (sectionIndex != -1) {
                insertIndex = 1 + sectionIndex;
            }
        } else {
            insertIndex = selIndex;
        }

        if (insertIndex == -1) {
            insertIndex = prodTableModel.getRowCount();
        }

        boolean createMissingSection = findSection && getSectionSeparators();
        prodTableModel.getDataRowManager().insertGroup(insertIndex, colData, createMissingSection);

        // Disabled products keep the blank cells built by `createRowDataFor` and get no initial
        // values.
        if (!model.productDisabled(product)) {
            generateAndApplyCellChangesNoEventsFired(product);
        }
    }

    /**
     * Rebuilds the product's full presentation: regenerates price changes, takes all properties as
     * a change set, converts it to a cell-change event and applies it without firing events, using
     * the product id as the symbol. An unknown product is logged and skipped.
     */
    private void generateAndApplyCellChangesNoEventsFired(IProduct product) {
        log.info("Generating initial presentation for " + product.getId());
        try {
            ProductManager.instance().regeneratePriceChanges(product);
            ProductPropertiesChangeSet changeSet = ProductManager.instance().getPropertiesAsChanges(product);
            ProductPropertiesChangedEvent productPropsChangeEvent = new ProductPropertiesChangedEvent(changeSet);

            ProductTableChangedEvent cellChangesEvent = presentationGenerator.generateLegacyEvent(productPropsChangeEvent);
            update(cellChangesEvent.getCellChanges().values(), false, "", false, product.getId());
        } catch (NoSuchProductException e) {
            log.error("", e);
        }

    }

    /**
     * Produces one cell value per reference column, in reference order, which matches the columns'
     * model indices. Disabled products show only the product key and status and leave other cells
     * blank.
     */
    private InstrumentRow createRowDataFor(IProduct p) {
        ArrayList<Object> colData = new ArrayList<>();

        boolean disabled = model.productDisabled(p);

        for (TableProductProp tableProp : getTableProductProperties().getReferenceColumns()) {
            ProductProperty productProp = TableProductProperties.getProductProperty(tableProp);
            if (productProp == null) {
                log.error("No product property found for table property : " + tableProp);
            }
            try {
                if (disabled && (productProp != ProductProperty.PRODUCTKEY) && (productProp != ProductProperty.STATUS)) {
                    colData.add("");
                } else {
                    String data = cleanZeros(p.getLocalizedPropertyValue(productProp));
                    colData.add(data);
                }
            } catch (Exception e) {
                log.error("", e);
            }
        }

        Integer order = p.getOrder();
        return new InstrumentRow(colData, p.getId(), order);
    }

    /**
     * Zero prices, empty sizes and zero numeric strings display as blank, as does null; everything
     * else uses its `toString`.
     */
    private String cleanZeros(Object value) {
        String formattedValue = null;
        if (value != null) {
            if (value instanceof Price && ((Price) value).isZero()) {
                formattedValue = "";
            } else if (value instanceof Size && ((Size) value).isEmptySize()) {
                formattedValue = "";
            } else if (value instanceof String && Utils.isAZeroNumber((String) value)) {
                formattedValue = "";
            } else {
                formattedValue = value.toString();
            }
        } else {
            formattedValue = "";
        }
        return formattedValue;
    }

    /**
     * Delete the row that is selected
     */
    @Override
    public void deleteRow() {
        // With no selection an error dialog is shown. Otherwise the selected group is removed, and
        // the model drops the product only when the row had a real product id; a section row,
        // which has no instrument row, is left alone.
        SwingTools.checkEDT(log);

        int selIndex = prodTable.getSelectedRow();
        if (selIndex == -1) {
            JOptionPane.showMessageDialog(this, Lang.instance().getLocalString(
                    I18N.ProductsView_error_deletingRow_noSelection), Lang.instance().getLocalString(
                            I18N.ProductsView_deletingRow), JOptionPane.ERROR_MESSAGE);
            return;
        }

        InstrumentRow instRow = prodTableModel.getDataRowManager().getInstrumentRowAt(selIndex);
        if (instRow != null) {
            prodTableModel.getDataRowManager().removeGroupAt(selIndex);
            if ((instRow.getPid() != null) && (!instRow.getPid().isEmpty())) {
                model.removeProduct(instRow.getPid());
            }
        }
    }

    private void removeAllRows() {
        log.debug("removeAllRows()");
        SwingTools.checkEDT(log);
        prodTableModel.deleteAllRows();
    }

    @Override
    public void update(Collection<ProductTableCellChange> cellChanges, boolean fireEvent, String eventId) {
        // Plain market data update: no position report and an empty symbol.
        update(cellChanges, fireEvent, eventId, false, "");
    }

    @Override
    public void update(final Collection<ProductTableCellChange> cellChanges, final boolean fireEvent,
            final String eventId, final boolean positionReport, final String symbol) {

        // Work is posted to the event thread. It is skipped when the table has no rows or updates
        // are disabled. After applying the changes, the profiler is told that a position report or
        // market data event was rendered, tagged with symbol, event id and view title.
        SwingTools.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (prodTableModel.getRowCount() == 0) {
                    return;
                }
                if (processUpdates) {
                    prodTableModel.updateChangeForProduct(cellChanges, fireEvent);
                    // notify that position has been rendered
                    if (positionReport) {
                        ExchangeProfiler.getInstance().positionReportRendered(symbol, eventId, getTitleDesc());
                        log.debug("PVI rendered position report update" + cellChanges);
                    } else {
                        log.debug("view ID : " + getTitleDesc());
                        log.debug("PVI rendered other update" + cellChanges);
                        ExchangeProfiler.getInstance().marketDataRenderedDone(symbol, eventId, getTitleDesc());
                    }
                }
            }
        });

    }

    /**
     * Depends on the selected product; with no selection null is passed to `ProductUtils`.
     */
    private boolean isRateQuoted() {
        return ProductUtils.isRateQuoted(getSelectedProduct());
    }

    /**
     * Return the corresponding product that is selected in the table
     *
     * @return Product.
     */
    private IProduct getSelectedProduct() {
        // Null when no row is selected or the row has no product code.
        String pid = getSelectedProductId();

        return pid == null ? null : ProductUtils.getProductOrNull(pid);
    }

    /**
     * This method return the PID of the product that is selected in the table
     *
     * @return String PID of the product that is selected in the table.
     */
    private String getSelectedProductId() {
        int row = prodTable.getSelectedRow();
        if (row == -1) {
            return null;
        }
        return prodTableModel.getProductCodeAt(row);
    }

    public String getProductCodeAt(int row) {
        return prodTableModel.getProductCodeAt(row);
    }

    /**
     * Product configuration in current table order, as reported by the model.
     */
    public List<PidConfig> getDisplayedProducts() {
        return prodTableModel.getOrderedPids();
    }

    public Set<String> getExpandedProducts() {
        return prodTableModel.getDataRowManager().getExpandedPids();
    }

    public void expandPid(String pid) {
        int index = prodTableModel.getDataRowManager().findRow(pid);
        expandRow(index);
    }

    /**
     * Expand the row for the specified index
     *
     * @param index
     */
    public void expandRow(int index) {
        // `openDepth` returns the product id when depth was opened, and only then is depth
        // subscribed, with the current aggregation setting.
        log.info("Expanding row at : " + index);
        String pid = prodTableModel.getDataRowManager().openDepth(index, visibleLevels, isAggregatedDepth());
        if (pid != null) {
            model.subscribeDepth(pid, isAggregatedDepth());
        }
    }

    /**
     * Turns processing back on before anything else. The view takes focus when it is the selected
     * view of the selected perspective. The throttle and blinker start, and the model's buffer
     * starts last, so anything passed through `update()` from then on gets rendered.
     */
    @Override
    public void enableComponent() {
        log.debug("enableComponent()");
        SwingTools.checkEDT(log);
        if (prodTable != null) {
            prodTable.setEnabled(true);
            prodTableScrollPane.setEnabled(true);
            processUpdates = true;
        }

        super.enableComponent();

        log.info("enabling view " + getViewName() + " with " + visibleLevels + " visible levels.");
        try {
            PerspectiveService pService = ServiceManager.getInstance().getService(
                    PerspectiveManager.class);
            if (pService instanceof PerspectiveManager) {
                PerspectiveManager pm = (PerspectiveManager) pService;
                Perspective perspective = pm.getSelectedPerspective();
                if (null != perspective) {
                    View<?, ?> selectedView = perspective.getSelectedView();
                    log.debug("Selected view : " + selectedView.getViewName() + "/" + selectedView.getDialogTitle());
                    if (selectedView == this) {
                        setFocusOnThisView();
                    }
                }
            }
        } catch (ServiceException e) {
            log.error("", e);
        } catch (NoSuchSelectedViewException e) {
            log.error("", e);
        }

        sortingThrottle.start();
        contractBlinker.start();

        String msg = "Columns for PVI table : ";
        for (int i = 0; i < prodTableModel.getVisibleColumnCount(); i++) {
            msg += prodTableModel.getColumnName(i) + ",";
        }

        log.debug(msg);
        // Start processing market data buffered since the moment it was disabled
        model.startBuffer();
    }

    /**
     * Rendering is asynchronous, so the beep can come before the cells repaint. It sounds only for
     * a non-empty change set, a showing view and an event that asks for sound.
     */
    public void applyTableChangeEvent(ProductTableChangedEvent event) {
        update(event.getCellChanges().values(), true, event.getEventIds(), false, event.getProdId());
        if (!event.getCellChanges().isEmpty() && this.isShowing() && event.isHasToSound()) {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * Stops the throttle only if it was started, stops blinking and stops the model's buffer, so
     * market data is held until `enableComponent` starts it again.
     */
    @Override
    public void disableComponent() {
        log.debug("disableComponent()");
        SwingTools.checkEDT(log);

        if (prodTable != null) {
            prodTable.setEnabled(false);
            if (pTypesSelectionDialog != null) {
                pTypesSelectionDialog.dispose();
            }
        }

        if (sortingThrottle.isStarted()) {
            sortingThrottle.stop();
        }

        contractBlinker.stop();

        model.stopBuffer();

        super.disableComponent();
    }

    @Override
    public void closeComponent() {
        // Deregisters from the preferences editor and unsubscribes depth for the expanded products
        // before `disconnectComponent` removes every row, then cleans the model.
        PreferencesAdministrator prefAdmin = SingletonRegistry.getSingleton(
                PreferencesAdministrator.class);
        ((ProductsPreferencesEditor) prefAdmin.getPreferencesEditorModule("products_module")).deleteObserver(this);
        prodTableModel.getDataRowManager().getExpandedPids().forEach(pid -> model.unsubscribeDepth(pid));
        disconnectComponent();
        model.cleanProductsModel();
    }

    /**
     * Notifies that no product is selected before the rows are removed, clears criteria and
     * disables further updates.
     */
    @Override
    public void disconnectComponent() {
        log.debug("disconnectComponent()");

        SwingTools.checkEDT(log);

        super.disconnectComponent();

        removeTableSelection();

        removeAllRows();
        getCriteria().clear();

        prodTableScrollPane.setEnabled(false);

        processUpdates = false;

        if (pTypesSelectionDialog != null) {
            pTypesSelectionDialog.dispose();
        }

    }

    /**
     * Publishes a null product selection before the table's own selection is removed.
     */
    private void removeTableSelection() {
        int row = prodTable.getSelectedRow();
        if (row != -1) {
            notifyUnselectedProduct();
            prodTable.removeRowSelectionInterval(row, row);
        }
    }

    private void notifyUnselectedProduct() {
        try {
            SwingUtils.setSelectProduct(null, this);
            clearVisualSelection();
            setLastSelectedProdId(null);

        } catch (ApplicationException e) {
            log.error("", e);
        }
    }

    /**
     * Renderers and providers receive model column indices; this maps such an index back to its
     * property in the reference list.
     */
    private TableProductProp getColumnNameFromReferenceIndex(int column) {
        return prodTableModel.getTableProductProperties().getColumnNameFromReferenceIndex(column);
    }

    /**
     * Each header tooltip shows the column's long name; when none is known it falls back to
     * JTable's default header tooltip.
     */
    private class ToolTipHeader extends JTableHeader {

        private static final long serialVersionUID = -1855586398547348664L;

        private ToolTipHeader(XTableColumnModel model) {
            super(model);
        }

        @Override
        public String getToolTipText(MouseEvent e) {
            String retStr = null;
            int col = columnAtPoint(e.getPoint());
            CTHeader colHeader;
            colHeader = ((CTHeader) getColumnModel().getColumn(col).getHeaderValue());
            retStr = TablePropsLocal.getLongName(colHeader.prop);
            if (retStr == null) {
                retStr = "";
            }
            if (retStr.length() < 1) {
                retStr = super.getToolTipText(e);
            }
            return retStr;
        }

    }

    /**
     * Called by the preferences editor. It re-reads the depth level count and repaints, but rows
     * that are already expanded keep their current levels until `reopenDepth`.
     */
    @Override
    public void update(Observable o, Object arg) {
        SwingTools.checkEDT(log);
        visibleLevels = getDepthManager().getInstrumentDepthSelected();
        log.info("update() moved visibleLevels to " + visibleLevels);
        getProductTable().revalidate();
        getProductTable().repaint();
    }

    /**
     * Returns null after logging when the service cannot be obtained.
     */
    private DepthManager getDepthManager() {
        try {
            return ServiceManager.getInstance().getService(DepthManager.class);
        } catch (ServiceException e) {
            log.error("", e);
            return null;
        }
    }

    @Override
    public boolean hasActiveDependentServices() {
        SwingTools.checkEDT(log);
        return model.hasDependingServicesActives();
    }

    /**
     * Reordering would lose the selection and separator state, so both are captured first. After
     * the model reorders, sections are rebuilt, the check box restored and the same product
     * reselected. Failures are logged.
     */
    public void setDefaultOrder(boolean fireEvent, boolean resetDefault) {
        boolean separators = getSectionSeparators();
        log.info("" + getTitleDesc() + ".setDefaultOrder(" + fireEvent + ", " + resetDefault + ", " + separators + ")");
        SwingTools.checkEDT(log);
        try {
            String currentSelection = getSelectedProductId();
            prodTableModel.setDefaultOrder(fireEvent, resetDefault);
            prodTableModel.getDataRowManager().setSections(separators);

            setSectionSeparators(separators);

            setSelectedProduct(currentSelection);
         } catch (Exception e) {
             log.error("", e);
            }
    }

    /**
     * Applies the separator setting to the data rows and reloads the whole table.
     */
    @Override
    public void activateSeparators(boolean value, boolean forced) {
        prodTableModel.getDataRowManager().setSections(value, forced);

        prodTableModel.fireTableDataChanged();
    }

    public void refreshTable() {
        log.info("Refreshing table aspect..");
        prodTableModel.fireTableDataChanged();
    }

    @Override
    public void activateSeparators(boolean value) {
        activateSeparators(value, false);
    }

    /**
     * Class for specifying alignments for columns in table
     *
     */
    public class ColumnsAlignProvider {

        /**
         * Alignment lookup order is the in-memory override, then the stored preference; a
         * configuration error leaves it null, which means false. A column with no override and a
         * stored "RIGHT" is right-aligned and neither centered nor left-aligned. `isRight` and
         * `isLeft` follow the same steps.
         */
        public boolean isCenter(int column) {
            TableProductProp columName = getColumnNameFromReferenceIndex(column);
            String align = getAlignByColumn(columName);
            if (align == null) {
                try {
                    align = SingletonRegistry
                            .getSingleton(ProductsPreferencesEditor.class).getStoredAlignForColumn(columName);
                } catch (ConfigurationException e) {

                }
            }
            return align != null && align.equals("CENTER");
        }

        public boolean isRight(int column) {
            TableProductProp tableProp = getColumnNameFromReferenceIndex(column);
            String align = getAlignByColumn(tableProp);
            if (align == null) {
                try {
                    align = SingletonRegistry
                            .getSingleton(ProductsPreferencesEditor.class).getStoredAlignForColumn(tableProp);
                } catch (ConfigurationException e) {

                }
            }
            return align != null && align.equals("RIGHT");
        }

        public boolean isLeft(int column) {
            TableProductProp tableProp = getColumnNameFromReferenceIndex(column);
            String align = getAlignByColumn(tableProp);
            if (align == null) {
                try {
                    align = SingletonRegistry
                            .getSingleton(ProductsPreferencesEditor.class).getStoredAlignForColumn(tableProp);
                } catch (ConfigurationException e) {

                }
            }
            return align != null && align.equals("LEFT");
        }
    }

    /**
     * Class for specifying colors for columns in table
     *
     */
    private class ProductsColorProvider implements ColorProvider {

        /**
         * Every check maps the model column index to its property, then compares it with a single
         * property or tests membership in a property set from `TableProductProperties`.
         */
        @Override
        public boolean isTheStatusCol(int column) {

            return getColumnNameFromReferenceIndex(column).equals(TableProductProp.STATUS);
        }

        @Override
        public boolean isTheLastPriceCol(int column) {

            return getColumnNameFromReferenceIndex(column).equals(TableProductProp.LASTPRICE);
        }

        @Override
        public boolean isTheLastSizeCol(int column) {

            return getColumnNameFromReferenceIndex(column).equals(TableProductProp.LASTSIZE);
        }

        @Override
        public boolean isACommonPriceCol(int column) {

            TableProductProp columname = getColumnNameFromReferenceIndex(column);

            return TableProductProperties.getCommonPriceCols().contains(columname);

        }

        @Override
        public boolean isASizeCol(int column) {

            TableProductProp columname = getColumnNameFromReferenceIndex(column);

            return TableProductProperties.getSizeCols().contains(columname);

        }

        @Override
        public boolean isAChangePriceCol(int column) {

            TableProductProp columname = getColumnNameFromReferenceIndex(column);

            return TableProductProperties.getChangePriceCols().contains(columname);

        }

        @Override
        public boolean isATNACol(int column) {

            TableProductProp columname = getColumnNameFromReferenceIndex(column);

            return TableProductProperties.getTNACols().contains(columname);

        }

        @Override
        public boolean isAEQVCol(int column) {

            TableProductProp columname = getColumnNameFromReferenceIndex(column);

            return TableProductProperties.getCommonPriceCols().contains(columname);

        }

        /**
         * Override first, then the stored preference. A configuration error is logged and yields
         * null. Synchronized so concurrent renderer calls read the map one at a time.
         */
        @Override
        public synchronized Color getBackground(int row, int column) {
            TableProductProp tableProp = getColumnNameFromReferenceIndex(column);
            Color selectedColor = getBgColorByColumn(tableProp);
            if (selectedColor == null) {
                try {
                    return SingletonRegistry
                            .getSingleton(ProductsPreferencesEditor.class).getStoredBgColorForColumn(tableProp);

                } catch (ConfigurationException e) {
                    log.error("", e);
                    return selectedColor;
                }
            } else {
                return selectedColor;
            }
        }

        /**
         * Same lookup as the background, except that a configuration error silently yields null.
         */
        @Override
        public synchronized Color getForeground(int row, int column) {
            TableProductProp tableProp = getColumnNameFromReferenceIndex(column);
            Color selectedColor = getFgColorByColumn(tableProp);
            if (selectedColor == null) {
                try {
                    return SingletonRegistry
                            .getSingleton(ProductsPreferencesEditor.class).getStoredFgColorForColumn(tableProp);

                } catch (ConfigurationException e) {
                    return selectedColor;
                }
            } else {
                return selectedColor;
            }
        }
    }

    /**
     * Stores the override, then reloads and repaints the table so the align provider is queried
     * again for every cell.
     */
    public void setAlignForColumn(TableProductProp colname, String align) {
        log.debug("setDefaultOrder()");
        SwingTools.checkEDT(log);
        alignByColumnMap.put(colname, align);

        prodTableModel.fireTableDataChanged();

        getProductTable().revalidate();
        getProductTable().repaint();
    }

    /**
     * Background override; it takes precedence over the stored preference in `getBackground`.
     */
    public void setBgForColumn(TableProductProp colname, Color selectedColor) {
        SwingTools.checkEDT(log);

        log.debug("setDefaultOrder()");

        bgColorsByColumnMap.put(colname, selectedColor);

        prodTableModel.fireTableDataChanged();

        getProductTable().revalidate();
        getProductTable().repaint();
    }

    /**
     * Foreground override; it takes precedence over the stored preference in `getForeground`.
     */
    public void setFgForColumn(TableProductProp colname, Color selectedColor) {
        SwingTools.checkEDT(log);

        log.debug("setDefaultOrder()");

        fgColorsByColumnMap.put(colname, selectedColor);

        prodTableModel.fireTableDataChanged();

        getProductTable().revalidate();
        getProductTable().repaint();
    }

    /**
     * The dialog is reused but cleaned and reloaded with the last selection on every show, then
     * brought to the front.
     */
    @Override
    public void showProdTypeSelectionView() {
        log.debug("setDefaultOrder()");

        SwingTools.checkEDT(log);

        Frame parent = (Frame) getTopLevelAncestor();

        if (pTypesSelectionDialog == null) {
            pTypesSelectionDialog = new ProductTypesSelectionDialog(parent, false, this);
        }
        pTypesSelectionDialog.setLocationRelativeTo(parent);
        pTypesSelectionDialog.cleanView();
        pTypesSelectionDialog.loadLastSelection();
        pTypesSelectionDialog.setVisible(true);
        pTypesSelectionDialog.toFront();
    }

    /**
     * Rebuilds the view for new criteria: clears the model, unsubscribes all depth, sets and
     * composes the title, empties the table, updates criteria, fetches matching products, adds
     * them to model and table in default order, then reloads the table. If the products service is
     * unavailable, the error is logged and the table stays empty.
     */
    @Override
    public void loadWithProducts(String title, Set<ContractType> ptypesSelected, Set<Segment> segmentsSelected,
            Set<Underlying> underlyingSelected) {
        try {
            log.debug("loadWithProducts()");
            SwingTools.checkEDT(log);
            model.cleanProductsModel();
            model.unsubscribeDepthAll();
            setTitleDesc(title);

            compoundTitle();

            // Clean the table
            removeAllRows();

            // Set the selected types, segments and underlyings as criteria.
            ivu.updateCriteria(getCriteria(), ptypesSelected, segmentsSelected, underlyingSelected);

            // Add products to both, the view and the model
            Set<IProduct> allProducts = getProductsForCriteria(getCriteria());
            addProductsToView(model, allProducts);
            contractsLoaded();
        } catch (UnAvailableServiceException e) {
            log.error("", e);
        }
    }

    /**
     * Rows are appended without section lookup and in set iteration order; `setDefaultOrder` then
     * sorts them.
     */
    private void addProductsToView(ProductsModel prodsModel, Set<IProduct> allProducts) {
        log.debug("addProductsToView()");
        Iterator<IProduct> it = allProducts.iterator();
        while (it.hasNext()) {
            IProduct p = it.next();
            prodsModel.addProduct(p);
            addRowFor(p, false);
        }
        setDefaultOrder(false, false);
    }

    /**
     * Re-renders every product matching the criteria and rebuilds open depth.
     */
    private void refreshViewAfterPrefChange() {
        try {
            Set<IProduct> allProducts = getProductsForCriteria(getCriteria());
            allProducts.forEach(prod -> generateAndApplyCellChangesNoEventsFired(prod));
            reopenDepth();
        } catch (UnAvailableServiceException e) {
            e.printStackTrace();
        }
    }

    private Set<IProduct> getProductsForCriteria(CriteriaProductGroup criteria) throws UnAvailableServiceException {
        ProductsService pServ = ServiceManager.getInstance().getService(
                ProductManager.class);

        return pServ.getProductsForCriteria(criteria);
    }

    /**
     * With a selected account the title reads "<title>- <account label>#<account>", otherwise just
     * the title. The line border marks the view that owns the focus; other views get the empty
     * border.
     */
    @Override
    public void compoundTitle() {
        log.debug("compoundTitle()");

        String newTitleTxt = null;

        String selectedAcc = model.getSelectedAccount();
        if (selectedAcc == null) {
            newTitleTxt = getTitleDesc();
        } else {
            newTitleTxt = getTitleDesc() + "- " + Lang.instance().getLocalString(I18N.account) + "#"
                    + selectedAcc;
        }
        if (ivu.isTheFocusOwner(this)) {
            setTitledBorder(newTitleTxt, LINE_BORDER);
        } else {
            setTitledBorder(newTitleTxt, DEFAULT_EMPTY_BORDER);
        }
    }

    @Override
    public String getTitleSelectedForPtypesSelectionDialog() {
        SwingTools.checkEDT(log);
        return getTitleDesc();
    }

    @Override
    public Set<ContractType> getPtypesSelectedForPtypesSelectionDialog() {
        SwingTools.checkEDT(log);
        return getCriteria().getProductTypes();
    }

    @Override
    public Set<Segment> getSegmentsSelectedForPtypesSelectionDialog() {
        SwingTools.checkEDT(log);
        return getCriteria().getSegments();
    }

    @Override
    public Set<Underlying> getUnderlyingSelectedForPtypesSelectionDialog() {
        SwingTools.checkEDT(log);
        return getCriteria().getUnderlyings();
    }

    public PresentationGenerator getPresentationGenerator() {
        return presentationGenerator;
    }

    private TableProductProperties getTableProductProperties() {
        return prodTableModel.getTableProductProperties();
    }

    /**
     * Service lookup failures are rethrown as `ApplicationException` carrying only the original
     * message.
     */
    private OrderService getOrderService() throws ApplicationException {
        try {
            return ServiceManager.getInstance().getService(
                    OrderManager.class);
        } catch (ServiceException e) {
            throw new ApplicationException(e.getMessage());
        }
    }
}
