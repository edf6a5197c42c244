/*
 * Shows the rows of a ToAllocateTableModel (main operations with their item and total rows) in a
 * Swing table with fixed columns, colour renderers and custom cell editors. newInstance links the
 * model back to the table before init installs columns, renderers, editors, key bindings, the
 * right-click popup and a row sorter that only filters. Whether a row is visible is decided by
 * retained, which resolves the row to its MainOperation and tests it against the current
 * FilterSelection and the includeExpired flag. updateMainOperations applies the same test to split
 * main operations between two callbacks. Rows are always added and removed through the model,
 * converting between view and model indexes because the filter can hide rows.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Underlying;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.gui.ui.comp.view.RTField;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.BDWrapperCell;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.BooleanCell;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.BooleanCellEditor;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.BooleanCellRenderer;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.Item;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.MainOperation;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.StringCell;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.StringCellEditor;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.ToAllocateTableModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.ToAllocateTableProp;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.ToAllocateTableRow;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.Total;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ToAllocateTable extends JTable {

    private static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog(ToAllocateTable.class);

    /**
     * Localised once per table instance and used as the labels of the popup menu items.
     */
    private final String ADD_ROW = Lang.instance().getLocalString(I18N.AbstractAllocationDialog_addRow);
    private final String REMOVE_ROW = Lang.instance().getLocalString(I18N.AbstractAllocationDialog_removeRow);

    /**
     * Keys in the table's action map; the input map binds key strokes to these names, so an action
     * can be swapped without rebinding its key.
     */
    private static final String REMOVE_CURRENT_ITEM_ACTION_NAME = "removeCurrentItem";
    private static final String MOVE_TO_ALLOCATE_BUTTON_ACTION_NAME = "moveToAllocateButton";

    private final ToAllocateTableModel toAllocateTableModel;
    /**
     * Bound to ctrl ENTER. It is still null when init runs from newInstance, so the binding only
     * does something once setMoveToAllocateButtonAction has replaced the entry.
     */
    private Action moveToAllocateButtonAction;

    /**
     * State read by retained: a null filterSelection means no field criteria, and includeExpired
     * set to true keeps operations that reached their timeout.
     */
    private ToAllocateRowFilter filter;
    private FilterSelection filterSelection;
    private boolean includeExpired = true;

    /**
     * Chooses a right-click menu based on the kind of row clicked; rowClicked keeps the model
     * index of that row so the menu actions still act on it after the popup closes.
     */
    private class PopupListener extends MouseAdapter {
        JPopupMenu addRemovePopup;
        JPopupMenu addPopup;
        JPopupMenu removePopup;
        /**
         * Stays -1 until the first popup trigger lands on a row.
         */
        private int rowClicked = -1;

        /**
         * The table argument is not used; the menus act on the enclosing table and its model.
         */
        PopupListener(JTable table) {
            createMenus();
        }

        /**
         * Builds three menus: add and remove for items whose parent can take more items, add only
         * for main operations, remove only for the other items. Each menu gets its own JMenuItem,
         * because a Swing component can sit in only one container.
         */
        private void createMenus() {
            addRemovePopup = new JPopupMenu();
            JMenuItem menuItem = new JMenuItem(ADD_ROW);
            menuItem.addActionListener(e -> addItemAfterRowClicked());
            addRemovePopup.add(menuItem);
            menuItem = new JMenuItem(REMOVE_ROW);
            menuItem.addActionListener(e -> toAllocateTableModel.removeItemAt(rowClicked));
            addRemovePopup.add(menuItem);

            addPopup = new JPopupMenu();
            menuItem = new JMenuItem(ADD_ROW);
            menuItem.addActionListener(e -> addItemAfterRowClicked());
            addPopup.add(menuItem);

            removePopup = new JPopupMenu();
            menuItem = new JMenuItem(REMOVE_ROW);
            menuItem.addActionListener(e -> toAllocateTableModel.removeItemAt(rowClicked));
            removePopup.add(menuItem);
        }

        /**
         * Both press and release are handled because platforms differ on which of them is the
         * popup trigger; showPopup ignores the one that is not.
         */
        @Override
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        private void addItemAfterRowClicked() {
            addItemAfterRow(rowClicked);
        }

        private void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                int viewRow = rowAtPoint(e.getPoint());
                // A click below the last row gives -1, and then no menu is shown.
                if (viewRow < 0)
                    return;
                // Stored as a model index because the row filter can make view and model positions
                // differ.
                int mrow = convertRowIndexToModel(viewRow);
                rowClicked = mrow;
                ToAllocateTableRow row = toAllocateTableModel.getRowAt(mrow);
                // Expired rows get no menu, although rowClicked has already been updated.
                if (row.reachedTimeout()) {
                    log.info("Row at " + mrow + " is expired");
                    return;
                }
                // Total rows, and main operations that cannot add items, leave menu null, so
                // nothing is shown for them.
                JPopupMenu menu = null;
                if (row instanceof MainOperation) {
                    MainOperation mo = (MainOperation)row;
                    if (mo.canAddItem())
                        menu = addPopup;
                }
                if (row instanceof Item) {
                    MainOperation mo = ((Item)row).getParent();
                    if (mo.canAddItem())
                        menu = addRemovePopup;
                    else
                        menu = removePopup;
                }
                if (menu != null)
                    menu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * Returns the same object as toAllocateTableModel once init has called setModel.
     */
    ToAllocateTableModel getModelImpl() {
        return (ToAllocateTableModel)getModel();
    }

    /**
     * Private, so the only way to create the table is newInstance, which also does the wiring.
     */
    private ToAllocateTable(ToAllocateTableModel topTableModel) {
        this.toAllocateTableModel = topTableModel;
    }

    /**
     * The model learns about the table before init runs, and init runs only after the constructor
     * has stored the model.
     */
    public static ToAllocateTable newInstance(ToAllocateTableModel topTableModel) {
        ToAllocateTable table = new ToAllocateTable(topTableModel);
        topTableModel.setToAllocateTable(table);
        table.init();
        return table;
    }

    public ToAllocateTableModel getToAllocateTableModel() {
        return toAllocateTableModel;
    }

    /**
     * Replaces the null entry that init registered under the same name, so from now on ctrl ENTER
     * fires this action.
     */
    public void setMoveToAllocateButtonAction(Action moveToAllocateButtonAction) {
        this.moveToAllocateButtonAction = moveToAllocateButtonAction;
        getActionMap().put(MOVE_TO_ALLOCATE_BUTTON_ACTION_NAME, moveToAllocateButtonAction);
    }

	/**
	 * Asks the model to insert an item after mrow, then scrolls to and selects the view row just
	 * below mrow's. For example, if model row 3 is shown at view row 2, view row 3 is selected.
	 */
	private void addItemAfterRow(int mrow) {
		toAllocateTableModel.addItemAfter(mrow);
        int row = convertRowIndexToView(mrow);
        scrollRectToVisible(getCellRect(row + 1, 0, true));
        setRowSelectionInterval(row + 1, row + 1);

	}

    /**
     * Sets the column order and preferred widths. Each column reads its model column through the
     * enum ordinal, so the order of ToAllocateTableProp must match the model's column indexes.
     */
    private void setToAllocateTableColumns() {
        addColumn(ToAllocateTableProp.CONTRACT, 100);
        addColumn(ToAllocateTableProp.OPERATION, 70);
        addColumn(ToAllocateTableProp.TYPE, 70);
        addColumn(ToAllocateTableProp.ORIGIN, 40);
        addColumn(ToAllocateTableProp.TIME, 70);
        addColumn(ToAllocateTableProp.PRICE, 120);
        addColumn(ToAllocateTableProp.QUANTITY, 70);
        addColumn(ToAllocateTableProp.ACCOUNT, 70);
        addColumn(ToAllocateTableProp.TARGET_ACCOUNT, 70);
        addColumn(ToAllocateTableProp.INCLUDE, 50);
    }

    /**
     * Ties the view column to a model column by prop.ordinal(), which makes it independent of the
     * order in which columns are added.
     */
    private void addColumn(ToAllocateTableProp prop, int width) {
    	TableColumn column = new TableColumn();
    	column.setModelIndex(prop.ordinal());
    	column.setPreferredWidth(width);
    	addColumn(column);
    }

    private void createTopTablePopupMenu() {
        MouseListener popupListener = new PopupListener(this);
        addMouseListener(popupListener);
    }

    private void init() {
        // The row height comes from the registry entry ROW_HEIGHT and is unboxed to an int.
        setRowHeight(OasisRegistry.instance().get(Integer.class, "ROW_HEIGHT"));
        // Turned off before setModel so the model does not generate columns; the columns come only
        // from setToAllocateTableColumns.
        setAutoCreateColumnsFromModel(false);
        setModel(toAllocateTableModel);
        setToAllocateTableColumns();

        // With reordering off, view column positions stay fixed, and the index conversions below
        // rely on that.
        getTableHeader().setReorderingAllowed(false);

        ToAllocateColorCellRenderer renderer = new ToAllocateColorCellRenderer(this);
        setDefaultRenderer(Object.class, renderer);
        setDefaultRenderer(String.class, renderer);

        // Fetches the built-in checkbox renderer so the colour renderer can wrap it.
        TableCellRenderer defaultBooleanRenderer = this.getDefaultRenderer(Boolean.class);

        ToAllocateColorCellRenderer colorBooleanRenderer = new ToAllocateColorCellRenderer(defaultBooleanRenderer, this);
        // This now returns the colour renderer registered for String above, so empty boolean cells
        // are coloured the same way as text cells.
        TableCellRenderer defaultStringRenderer = getDefaultRenderer(String.class);
        ToAllocateColorCellRenderer colorEmptyRenderer = new ToAllocateColorCellRenderer(defaultStringRenderer, this);
        // Gets a checkbox renderer and an empty renderer; which one a cell uses is decided inside
        // BooleanCellRenderer.
        BooleanCellRenderer booleanCellRenderer = new BooleanCellRenderer(colorBooleanRenderer, colorEmptyRenderer);
        setDefaultRenderer(BooleanCell.class, booleanCellRenderer);

        createTopTablePopupMenu();
        // The arrow-enabled RTField edits BDWrapperCell values through BDWrapperEditor.
        RTField field = new RTField();
        field.setUseArrows(true);
        setDefaultEditor(BDWrapperCell.class, new BDWrapperEditor(field));
        StringCellEditor stringCellEditor = new StringCellEditor();
        stringCellEditor.setSelectOnEdit(true);
        setDefaultEditor(StringCell.class, stringCellEditor);
        setDefaultEditor(BooleanCell.class, new BooleanCellEditor());

        //add TAB focus action
        Callable<Boolean> includeTabAction = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // TAB in the INCLUDE column inserts an item after the selected model row. The
                // value returned is true exactly when the model has no active rows, and any
                // exception is logged and yields false.
                try {
                    int col = getSelectedColumn();
                    int mcol = convertColumnIndexToModel(col);
                    int row = getSelectedRow();
                    int mrow = convertRowIndexToModel(row);
                    if(mcol == ToAllocateTableProp.INCLUDE.ordinal()) {
                        toAllocateTableModel.addItemAfter(mrow);
                    }
                    return !toAllocateTableModel.hasActiveRows();
                } catch (Exception e) {
                    log.error("",e);
                    return false;
                }
            }
        };

        //now add shift-TAB focus action
        Callable<Boolean> includeShiftTabAction = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Shift-TAB never inserts rows and only reports whether the model has no active
                // rows.
                return !toAllocateTableModel.hasActiveRows();

            }};

        // The focus-action instances are not kept by the table.
        new EditableCellFocusAction(this, KeyStroke.getKeyStroke("TAB"), includeTabAction);
        new EditableCellFocusAction(this, KeyStroke.getKeyStroke("shift TAB"), includeShiftTabAction);

        //DELETE key
        Action removeCurrentItemAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                // DELETE removes the selected row through its model index; with no selection,
                // getSelectedRow gives -1 and nothing is removed.
                int index = getSelectedRow();
                log.info("removeCurrentItemAction on " + index);
                if (index < 0)
                    return;
                int mrow = convertRowIndexToModel(index);
                toAllocateTableModel.removeItemAt(mrow);
            }
        };
        getInputMap().put(KeyStroke.getKeyStroke("DELETE"), REMOVE_CURRENT_ITEM_ACTION_NAME);
        getActionMap().put(REMOVE_CURRENT_ITEM_ACTION_NAME, removeCurrentItemAction);

        getInputMap().put(KeyStroke.getKeyStroke("ctrl ENTER"), MOVE_TO_ALLOCATE_BUTTON_ACTION_NAME);
        getActionMap().put(MOVE_TO_ALLOCATE_BUTTON_ACTION_NAME, moveToAllocateButtonAction);

        // The sorter is used only for filtering: isSortable returning false for every column keeps
        // model order and turns off sorting by header clicks.
        TableRowSorter<ToAllocateTableModel> sorter =
                new TableRowSorter<ToAllocateTableModel>(toAllocateTableModel) {
                    @Override
                    public boolean isSortable(int column) {
                        return false;
                    }
                };
        filter = new ToAllocateRowFilter();
        sorter.setRowFilter(filter);
        setRowSorter(sorter);
    }

    public FilterSelection getFilterSelection() {
        return filterSelection;
    }

    public void setFilterSelection(FilterSelection filterSelection) {
        this.filterSelection = filterSelection;
    }

    public void setIncludeExpired(boolean includeExpired) {
        this.includeExpired = includeExpired;
    }

    /**
     * First returns true when there are no criteria and expired rows are included. Otherwise an
     * Item or Total is replaced by its parent, any other row is cast to MainOperation, expired
     * operations are dropped when includeExpired is false, and each criterion that has a value
     * must match. For example, origAccount "A1" keeps an order whose account id is "A1" and hides
     * one with "B2".
     */
    public boolean retained(ToAllocateTableRow row) {
        boolean result = true;
        if (filterSelection == null && includeExpired)
            return true;
        MainOperation mo;
        if (row instanceof Item)
            mo = ((Item)row).getParent();
        else
        if (row instanceof Total)
            mo = ((Total)row).getParent();
        else
            mo = (MainOperation)row;

        if (!includeExpired && mo.reachedTimeout())
            return false;
        if (filterSelection == null)
            return result;

        // Criteria that are null or print as an empty string are skipped through hasValue.
        if (hasValue(filterSelection.origAccount)) {
            String currentAccount = mo.getToAllocateOrder().getAccountId();
            boolean match = currentAccount.equals(filterSelection.origAccount);
            result = result && match;
        }

        //segments
        if (!filterSelection.segments.isEmpty()) {
        	if (filterSelection.segments.size() == 1)
        		log.info("unique segment '" + filterSelection.segments.get(0) + "'");
            // Segments are compared in their displayed form, so the filter list must hold
            // Segment.display strings.
            String currentSegment = Segment.display(mo.getSegmentId());
        	result = result && filterSelection.segments.contains(currentSegment);
            log.info("current segment : " + currentSegment + ", segments = " + filterSelection.segments);
        }

        //instruments
        if (!filterSelection.instruments.isEmpty()) {
            String currentInstrument = mo.getToAllocateOrder().getProductCode();
            result = result && filterSelection.instruments.contains(currentInstrument);
        }

        // The product lookup can give null; the product and type checks then compare an empty
        // string, which does not match any criterion that has a value.
        IProduct contract = ProductUtils.getProductOrNull(mo.getToAllocateOrder().getProductCode());

        if (hasValue(filterSelection.product)) {
            Underlying underlying = contract == null ? null : contract.getUnderlying();
            String underName = underlying == null ? "" : underlying.getSymbol();
            result = result && underName.equals(filterSelection.product);
        }

        if (hasValue(filterSelection.type)) {
            // The localised ContractType name is compared, so the type in the filter has to be in
            // the same language.
            String type = contract == null ? "" : Lang.instance().getLocalString(ContractType.class, contract.getType().toString());
            result = result && type.contentEquals(filterSelection.type);
        }

        if (hasValue(filterSelection.price)) {
            Price price = mo.getToAllocateOrder().getPrice();
            result = result && price.equals(filterSelection.price);
        }

        return result;
    }

    /**
     * Treats null and any object whose toString is empty as "no criterion".
     */
    private boolean hasValue(Object obj) {
        return obj != null && !obj.toString().isEmpty();
    }

    /**
     * Walks the model rows, not the view rows, so hidden operations are reported too. Only
     * MainOperation rows are considered, and each one goes to exactly one of the two consumers.
     */
    public void updateMainOperations(Consumer<MainOperation> selected, Consumer<MainOperation> notSelected) {
        for (int i = 0; i < toAllocateTableModel.getRowCount(); i++) {
            ToAllocateTableRow row = toAllocateTableModel.getRowAt(i);
            if (row instanceof MainOperation) {
                MainOperation mo = (MainOperation) row;
                if (retained(mo))
                    selected.accept(mo);
                else
                    notSelected.accept(mo);
            }
        }
    }

    /**
     * Only stores the values; the visible rows change when the sorter next re-applies its filter.
     */
    public void setFilter(FilterSelection filterSelection, boolean includeExpired) {
        setFilterSelection(filterSelection);
        setIncludeExpired(includeExpired);
    }

    /**
     * The entry identifier is the model row index, which is passed straight to the model's
     * getRowAt.
     */
    private class ToAllocateRowFilter extends RowFilter<ToAllocateTableModel, Integer> {
        @Override
        public boolean include(Entry<? extends ToAllocateTableModel, ? extends Integer> entry) {
            Integer rowId = entry.getIdentifier();
            ToAllocateTableRow row = entry.getModel().getRowAt(rowId);
            return retained(row);
        }
    }
}
