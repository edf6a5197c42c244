/*
 * Routes menu commands from the products table to the view, the model and the order services.
 * actionPerformed compares each event's action command with localized label strings held in
 * fields, so menu item commands must carry the same text as these labels in the current language.
 * Column alignment and colour commands act on the column under lastPointPosition, and the replace
 * command acts on orderIdToReplace, so callers must set both before the matching action fires.
 * Replacing an order looks the order up, refuses during the CPX phase, and then either publishes a
 * ReplaceOrderEvent or shows an error dialog.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.controller;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Underlying;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchOrderException;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.events.internal.ReplaceOrderEvent;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.gui.preferences.ProductsPreferencesEditor;
import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.ProductsModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductsViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.CTHeader;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.SegmentStatusHelper;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Controller of Products View.
 */
public class ProductsController extends DefaultViewController implements	ListSelectionListener {
    private static final Log log = LogFactory.getLog(ProductsController.class);

    /**
     * Same object that was passed to the superclass constructor, kept with its concrete type so
     * model-specific calls such as resubscribeDepth need no cast.
     */
    private final ProductsModel model;

    /**
     * Concrete view reference used by every command handler; the constructor's cast throws
     * ClassCastException if another View implementation is supplied.
     */
    private final ProductsViewImpl view;

    /**
     * Each label below is also the action command that actionPerformed matches with equals, so the
     * text shown in a menu and the dispatch key are the same localized string.
     */
    public final String ADD_ROW_AFTER_ACTION_NAME = Lang.instance().getLocalString(I18N.ProductsView_addRowAfter);

    public final String ADD_FIRST_ROW_NAME = Lang.instance().getLocalString(I18N.ProductsView_addFirstRow);

    public final String ADD_ROW_BEFORE_ACTION_NAME = Lang.instance().getLocalString(I18N.ProductsView_addRowBefore);

    public final String DELETE_ROW_ACTION_NAME = Lang.instance().getLocalString(I18N.ProductsView_deleteRow);

    public final String ORDER_BY_DEFAULT_ACTION_NAME = Lang.instance().getLocalString(I18N.ProductsView_orderRows);

    public final String SHOW_SECTION_ACTION_NAME = Lang.instance().getLocalString(I18N.ProductsView_orderBySection);

    public final String AGGREGATED_DEPTH_ACTION_NAME = Lang.instance().getLocalString(
            I18N.ProductsView_aggregatedDepth);

    public final String SHOW_DEPTH_ACTION_NAME = Lang.instance().getLocalString(I18N.ProductsView_showDepth);

    public final String DEPTH_ACTION_NAME = Lang.instance().getLocalString(I18N.ProductsView_depth);

    public final String SHOW_PRODUCT_SELECTION_VIEW_ACTION_NAME = Lang.instance().getLocalString(
            I18N.ProductsView_showProductSelectionView);

    public final String SHOW_PRODUCT_SEARCH_DIALOG_ACTION_NAME = Lang.instance().getLocalString(
            I18N.ProductsView_showProductSearchDialog);

    public final String CHANGE_COLUMN_PROPERTIES_MENU_ACTION = Lang.instance().getLocalString(
            I18N.ProductsView_changecolumnProperties);

    public final String CHANGE_ROW_PROPERTIES_MENU_ACTION = Lang.instance().getLocalString(I18N.ProductsView_changeRowProperties);

    public final String CHANGE_ROW_HEIGHT_MENU_ACTION = Lang.instance().getLocalString(I18N.ProductsView_changeRowHeight);

    public final String INCREASE_ROW_HEIGHT_MENU_ACTION = Lang.instance().getLocalString(I18N.ProductsView_increaseRowHeight);

    public final String DECREASE_ROW_HEIGHT_MENU_ACTION = Lang.instance().getLocalString(I18N.ProductsView_decreaseRowHeight);

    public final String CHANGE_ALIGN_COLUMN_ACTION = Lang.instance().getLocalString(I18N.ProductsView_changeAligncolumn);

    public final String CHANGE_BG_COLOR_COLUMN_ACTION = Lang.instance().getLocalString(I18N.ProductsView_changeBgColorColumn);

    public final String CHANGE_FG_COLOR_COLUMN_ACTION = Lang.instance().getLocalString(I18N.ProductsView_changeFgColorColumn);

    public final String LEFT_COLUMN_ALIGN_ACTION = Lang.instance().getLocalString(I18N.ProductsView_leftColumnAlign);

    public final String RIGHT_COLUMN_ALIGN_ACTION = Lang.instance().getLocalString(I18N.ProductsView_rightColumnAlign);

    public final String CENTER_COLUMN_ALIGN_ACTION = Lang.instance().getLocalString(I18N.ProductsView_centerColumnAlign);

    /**
     * Private but still dispatched on in actionPerformed; it opens the product type selection
     * view.
     */
    private final String VIEW_CONFIGURATION = Lang.instance().getLocalString(I18N.viewConfiguration);

    public final String CLEAN_CONFIGURATION = Lang.instance().getLocalString(I18N.ProductsView_cleanConfiguration);
    /**
     * Matched with startsWith rather than equals, so any command whose text begins with this label
     * triggers the replace branch.
     */
    public final String REPLACE_ORDER_ACTION_NAME = Lang.instance().getLocalString(I18N.ProductsView_replaceOrder);

    /**
     * Generic error text shown when the order is not cancellable and no out segment name was
     * found.
     */
    private final String ORDER_CANNOT_BE_REPLACED = Lang.instance().getLocalString(I18N.OrderStoreView_error_selectedOrderCannotBeReplaced);
    /**
     * Used as a format string: the out segment name fills its placeholder through String.format.
     */
    private final String SEGMENT_DISABLED = Lang.instance().getLocalString(I18N.segmentDisabled);
    /**
     * Title of the error dialog shown when a replace is refused.
     */
    private final String REPLACING_ORDER = Lang.instance().getLocalString(I18N.OrderStoreView_replacingOrder);

    /**
     * Point in table coordinates that column commands resolve with columnAtPoint; it stays null
     * until setLastPointPosition is called.
     */
    private Point lastPointPosition = null;
    /**
     * Client order id used by the replace command; setReplaceOrderMenuItemVisible sets it together
     * with the menu item's visibility.
     */
    private String orderIdToReplace;

    public ProductsController(View view, ManageableModel model) {
        super(view, model);

        this.view = (ProductsViewImpl) view;
        this.model = (ProductsModel) model;
    }

    public void setOrderIdToReplace(String orderIdToReplace) {
        this.orderIdToReplace = orderIdToReplace;
    }

    public View getView() {
        return view;
    }

    /**
     * Dispatches on the command text: the first matching branch runs, and a command that matches
     * no label does nothing.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(ADD_ROW_AFTER_ACTION_NAME)) {
            view.addRowAfter();
        } else if (e.getActionCommand().equals(ADD_ROW_BEFORE_ACTION_NAME)) {
            view.addRowBefore();
        } else if (e.getActionCommand().equals(DELETE_ROW_ACTION_NAME)) {
            view.deleteRow();
        } else if (e.getActionCommand().equals(SHOW_PRODUCT_SELECTION_VIEW_ACTION_NAME)) {
            view.showProductSelectionView();
        } else if (e.getActionCommand().equals(SHOW_PRODUCT_SEARCH_DIALOG_ACTION_NAME)) {
            view.showProductSearchDialog();
        } else if (e.getActionCommand().equals(ORDER_BY_DEFAULT_ACTION_NAME)) {
            view.setDefaultOrder(true, true);
        } else if (e.getActionCommand().equals(SHOW_SECTION_ACTION_NAME)) {
            boolean separators = view.getSectionSeparators();
            log.info("Clicked on Show Section, state = " + separators);
            if (separators) {
                view.activateSeparators(view.getSectionSeparators());
            } else {
                view.activateSeparators(view.getSectionSeparators());
            }
        } else if (e.getActionCommand().equals(SHOW_DEPTH_ACTION_NAME)) {
            // When depth is now off, rows are collapsed before the refresh so no expanded depth
            // rows remain on screen.
            if (!view.isDepthActive()) {
                view.collapseAllRows();
            }
            view.refreshTable();
        } else if (e.getActionCommand().equals(AGGREGATED_DEPTH_ACTION_NAME)) {
            log.info("Activated agregation : " + view.isAggregatedDepth());
            // The model's depth subscription is redone using the view's current aggregation flag,
            // then depth is redrawn for every product.
            model.resubscribeDepth(view.isAggregatedDepth());
            view.refreshDepthAllPids();
        } else if (e.getActionCommand().equals(LEFT_COLUMN_ALIGN_ACTION)) {
            // columnAtPoint returns -1 when the point lies outside every column, and the command
            // is then ignored; the header value must be a CTHeader, whose prop identifies the
            // column property to style.
            JTable pTable = view.getProductTable();
            int idx = pTable.columnAtPoint(lastPointPosition);
            if (idx != -1) {
                CTHeader header = (CTHeader) pTable.getColumnModel().getColumn(idx).getHeaderValue();
                view.setAlignForColumn(header.prop, "LEFT");
            }
        } else if (e.getActionCommand().equals(RIGHT_COLUMN_ALIGN_ACTION)) {
            JTable pTable = view.getProductTable();
            int idx = pTable.columnAtPoint(lastPointPosition);
            if (idx != -1) {
                CTHeader header = (CTHeader) pTable.getColumnModel().getColumn(idx).getHeaderValue();
                view.setAlignForColumn(header.prop, "RIGHT");
            }
        } else if (e.getActionCommand().equals(CENTER_COLUMN_ALIGN_ACTION)) {
            JTable pTable = view.getProductTable();
            int idx = pTable.columnAtPoint(lastPointPosition);
            if (idx != -1) {
                CTHeader header = (CTHeader) pTable.getColumnModel().getColumn(idx).getHeaderValue();
                view.setAlignForColumn(header.prop, "CENTER");
            }
        } else if (e.getActionCommand().equals(CHANGE_BG_COLOR_COLUMN_ACTION)) {
            // The chooser starts from the column's current view colour, or from the stored
            // preference when the view has none (possibly null). Nothing is applied when the user
            // cancels (null) or picks the starting colour; for example, with no view colour and a
            // stored blue, picking blue changes nothing.
            JTable pTable = view.getProductTable();
            int idx = pTable.columnAtPoint(lastPointPosition);
            if (idx != -1) {
                Color selectedColor = null;
                CTHeader header = (CTHeader) pTable.getColumnModel().getColumn(idx).getHeaderValue();
                Color bgColor = view.getBgColorByColumn(header.prop);
                Color storedBgColor = getStoredBgColorFor(header.prop);
                Color origColor = (bgColor != null) ? bgColor : storedBgColor;
                selectedColor = showColorChooser(origColor);
                if ((selectedColor != null) && (!selectedColor.equals(origColor))) {
                    view.setBgForColumn(header.prop, selectedColor);
                }
            }
        } else if (e.getActionCommand().equals(CHANGE_FG_COLOR_COLUMN_ACTION)) {
            // Same flow as the background branch, applied to the foreground colour.
            JTable pTable = view.getProductTable();
            int idx = pTable.columnAtPoint(lastPointPosition);
            if (idx != -1) {
                Color selectedColor = null;
                CTHeader header = (CTHeader) pTable.getColumnModel().getColumn(idx).getHeaderValue();
                Color fgColor = view.getFgColorByColumn(header.prop);
                Color storedFgColor = getStoredFgColorFor(header.prop);
                Color origColor = (fgColor != null) ? fgColor : storedFgColor;
                selectedColor = showColorChooser(origColor);
                if ((selectedColor != null) && (!selectedColor.equals(origColor))) {
                    view.setFgForColumn(header.prop, selectedColor);
                }
            }
        } else if (e.getActionCommand().equals(VIEW_CONFIGURATION)) {
            view.showProdTypeSelectionView();
        } else if (e.getActionCommand().equals(CLEAN_CONFIGURATION)) {
            // Resets the view after a Yes confirmation: exception lists are cleared and the
            // products are reloaded from the remaining criteria, then the section separators are
            // re-applied.
            Frame parent = (Frame) view.getTopLevelAncestor();
            int result = JOptionPane.showConfirmDialog(parent, Lang.instance().getLocalString(I18N.ProductsView_confirmCleanConfiguration),
                    Lang.instance().getLocalString(I18N.ProductsView_cleanConfiguration), JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                view.getCriteria().clearExceptionLists();
                // Criteria sets are copied into new HashSets so the reload receives snapshots
                // rather than the live criteria collections.
                java.util.Set<ContractType> ptypes = new HashSet<ContractType>(view.getCriteria().getProductTypes());
                Set<Segment> segments = new HashSet<Segment>(view.getCriteria().getSegments());
                Set<Underlying> underlyings = new HashSet<Underlying>(view.getCriteria().getUnderlyings());
                view.loadWithProducts(view.getTitleDesc(), ptypes, segments, underlyings);
                view.activateSeparators(view.getSectionSeparators(), true);
            }
        } else if (e.getActionCommand().equals(INCREASE_ROW_HEIGHT_MENU_ACTION)) {
            view.increaseRowHeight();
        } else if (e.getActionCommand().equals(DECREASE_ROW_HEIGHT_MENU_ACTION)) {
            view.decreaseRowHeight();
        } else if (e.getActionCommand().startsWith(REPLACE_ORDER_ACTION_NAME)) {
            // A failure to reach the order service is only logged, with no dialog shown to the
            // user.
            try {
                replaceOrder(orderIdToReplace);
            } catch (ApplicationException ex) {
                log.error(ex);
            }
        }
    }

    /**
     * Owner frame for dialogs; it is null when the view is not a ProductsViewImpl, and JOptionPane
     * then falls back to its default frame.
     */
    Frame getTopLevel() {
        Frame result = null;
        if (getView() instanceof ProductsViewImpl) {
            ProductsViewImpl pvi = (ProductsViewImpl) getView();
            result = (Frame) pvi.getTopLevelAncestor();
        }
        return result;
    }

    /**
     * A null segment yields the generic message; a segment name "X" yields SEGMENT_DISABLED
     * formatted with "X".
     */
    private String getCannotReplaceMessage(String segment) {
        return segment == null ? ORDER_CANNOT_BE_REPLACED : String.format(SEGMENT_DISABLED, segment);
    }

    /**
     * ServiceException is rethrown as ApplicationException carrying only its message, not the
     * original exception as cause.
     */
    private OrderService getOrderService() throws ApplicationException {
        try {
            return ServiceManager.getInstance().getService(OrderManager.class);
        } catch (ServiceException e) {
            throw new ApplicationException(e.getMessage());
        }
    }

    /**
     * Checks run in this order: the CPX phase first, then cancellability and the out segment. An
     * order that is cancellable and has no out segment name is handed off through a
     * ReplaceOrderEvent. Any other order gets an error dialog, whose text names the segment when
     * one was found.
     */
    public void replaceOrder(String orderId) throws ApplicationException {

        try {
            TradeOrder order = getOrderService().getOrderByClOrdId(orderId);
            String outSegment = SegmentStatusHelper.getOutSegmentName(order.getProductCode());
            // Verificar si se está en fase CPX
            if (TradingSessionPhase.CPX.equals(ProductManager.instance().getProduct(order.getProductCode()).getTradingSession().getPhase())) {
               // The refusal goes out as a status bar message rather than a dialog, and nothing
               // else runs.
               InternalEventService.getInstance().publish(new StatusMessageEvent("No es posible realizar esta acción durante la fase CPX."));
               return;
            }
            if (order.isCancellable() && outSegment == null) {
                InternalEventService.getInstance().publish(new ReplaceOrderEvent(order));
            } else {
                Frame parent = getTopLevel();
                JOptionPane.showMessageDialog(parent, getCannotReplaceMessage(outSegment), REPLACING_ORDER, JOptionPane.ERROR_MESSAGE);
            }
        } catch (NoSuchOrderException | NoSuchProductException e) {
            log.error("", e);
        }
    }

    /**
     * Reads the foreground colour saved in preferences for this column; a ConfigurationException
     * gives null, so the chooser then opens with no initial colour.
     */
    private Color getStoredFgColorFor(TableProductProp column) {
        try {
            return SingletonRegistry
                    .getSingleton(ProductsPreferencesEditor.class).getStoredFgColorForColumn(column);
        } catch (ConfigurationException ex) {
            return null;
        }
    }

    /**
     * Background counterpart of getStoredFgColorFor, with the same null result on a
     * ConfigurationException.
     */
    private Color getStoredBgColorFor(TableProductProp column) {
        try {
            return SingletonRegistry
                    .getSingleton(ProductsPreferencesEditor.class).getStoredBgColorForColumn(column);
        } catch (ConfigurationException ex) {
            return null;
        }
    }

    /**
     * Modal chooser with no owner component; it returns null when the user cancels.
     */
    private Color showColorChooser(Color initialColor) {
        return JColorChooser.showDialog(null, Lang.instance().getLocalString(I18N.colorSelection_title), initialColor);
    }

    /**
     * Focus and selection events are accepted but have no effect on this controller.
     */
    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
    }

    /**
     * Returns the point last recorded for column commands, or null if none has been set.
     */
    public Point getLastPointPosition() {
        return lastPointPosition;
    }

    /**
     * Must be called before a column alignment or colour command fires, since those commands
     * resolve their column from this point.
     */
    public void setLastPointPosition(Point lastPointPosition) {
        this.lastPointPosition = lastPointPosition;
    }

    /**
     * A null id hides the replace menu item and also clears the stored id; a non-null id shows the
     * item and records the id that the replace command will use.
     */
    public void setReplaceOrderMenuItemVisible(String orderId) {
        view.getReplaceOrderMenuItem().setVisible(orderId != null);
        setOrderIdToReplace(orderId);
    }
}
