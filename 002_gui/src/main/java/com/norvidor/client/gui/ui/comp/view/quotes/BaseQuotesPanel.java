/*
 * Abstract Swing panel that shows quote requests in a sortable, filterable table, with open,
 * clean-expired and exit buttons under it. init builds it in a fixed order: createComponents makes
 * the open action before the table so that setupListeners can bind it, then the layout, the button
 * wiring and finally the row filters. Subclasses supply the columns, table model, colour provider
 * and the rules for opening rows and accepting requests. Filters live in filterValues as column
 * name to selected value; a header popup changes a value, re-sorting applies it, and the header
 * renderer highlights filtered columns. inform and notifyUpdate push changes into the model and
 * then refresh the button, the filter choices and the filter.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.gui.ui.comp.renderers.ColorProvider;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BaseQuotesPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(BaseQuotesPanel.class);

	/**
	 * Sentinel filter value meaning no restriction; every filter column starts with it, and
	 * QuotesRowFilter passes every row while it is selected.
	 */
	private static final String ALL = "<ALL>";

	/**
	 * Caption shown in the top label and returned by getText.
	 */
	private final String text;
	private JTable table;
	private JLabel textLabel;
	private JButton exitButton;
	private JButton cleanButton;
	private JButton openButton;

	/**
	 * Shared by the open button, double-click and the ENTER binding, so enabling or disabling it
	 * affects all three.
	 */
	private OpenRowAction openAction;
	/**
	 * Created once in createTable and shared by both cell renderers and BarCellRenderer.
	 */
	private QuoteRequestColorProvider colorProvider;

	/**
	 * Column name to selected filter value; created lazily, filled with ALL by setDefaultFilters,
	 * and read live by QuotesRowFilter and HeaderCellRenderer.
	 */
	private Map<String, String> filterValues;
	/**
	 * Column name to the loader that supplies popup choices through getData and the model column
	 * to test through getCol.
	 */
	private Map<String, QuotesFilterLoader> filterLoaders;

	/**
	 * Default renderer for Object and Date cells; colours come from the base class, and this class
	 * only changes how dates are shown.
	 */
	private class BaseQuotesCellRenderer extends BaseTableCellRenderer {

		private static final long serialVersionUID = 1L;

		private BaseQuotesCellRenderer(ColorProvider provider) {
			super(provider);
		}

		/**
		 * Formats time columns. If the column value is a time, it uses a
		 * SimpleDateFormat to format that time.
		 */
		@Override
		protected void formatValue(int col, Object value) {
			// Dates keep only their time of day; other values keep the text set by the base
			// renderer, and null values never reach this method.
			if (value instanceof java.util.Date) {
				setValue(hourFormat.format(value));
			}
		}

		/**
		 * SimpleDateFormat to format hours
		 */
		private final SimpleDateFormat hourFormat = new SimpleDateFormat(
				"HH:mm:ss");

	}

	/**
	 * Progress-bar renderer that subclasses can install on a column; the bar is drawn from the
	 * row's QuoteRequest, not from the cell value.
	 */
	protected abstract class BarCellRenderer extends JProgressBar implements TableCellRenderer {
		
		public BarCellRenderer() {
			super();
			setStringPainted(true);
			setBorderPainted(false);
		}

		/**
		 * Returning empty text keeps the default percentage label off the bar even though string
		 * painting is on.
		 */
		@Override
		public String getString() {
			return "";
		}

		public abstract String getStringValue();
		 
		protected abstract int getValue(QuoteRequest request);
		protected abstract int getMax(QuoteRequest request);
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			int mrow = -1;
			// Sorting and filtering reorder the view, so the model index is needed to fetch the
			// right record.
			mrow = table.convertRowIndexToModel(row);
			final QuoteRequest request = getTableModel().getQuoteRequestRecord(mrow).getQuoteRequest();

			// For example, a max of 60 and a value of 15 paint a quarter-filled bar.
			int max = getMax(request);
			int val = getValue(request);
			
			setMaximum(max);
			setValue(val);

			// Selected rows use the table's selection colours so the bar matches the rest of the
			// row; otherwise the colours depend on the request.
			if (isSelected) {
				setBackground(getTable().getSelectionBackground());
				setForeground(getTable().getSelectionForeground());
			} else {
				ColorPair pair = colorProvider.getColorPair(request);
				setBackground(pair.backColor);
				setForeground(pair.frontColor);
			}

			// One instance is reused for every cell, so each call must reset the maximum, the
			// value and the colours.
			return this;
		}
	}
	
	
	
	public JTable getTable() {
		return table;
	}

	/**
	 * Called once from createTable; the result is passed to every renderer.
	 */
	protected abstract QuoteRequestColorProvider createColorProvider();

	public QuoteRequestsTableModel getTableModel() {
		return (QuoteRequestsTableModel) getTable().getModel();
	}

	void focusOnTable() {
		table.requestFocusInWindow();
	}

	/**
	 * Model position to column definition, filled by createFilters at the end of init; showPopup
	 * and HeaderCellRenderer look header names up here.
	 */
	private final Map<Integer, ColDef> columns = new HashMap<Integer, ColDef>();

	/**
	 * Read by setColumns and again by createFilters, so both calls must return the same columns in
	 * the same order.
	 */
	protected abstract Collection<ColDef> getColDefs();
	/**
	 * Columns that get a header filter; their names key filterLoaders and filterValues.
	 */
	protected abstract Collection<ColDef> getFilterCols();
	
	/**
	 * Each TableColumn's model index is its position in getColDefs order, not getPos; for example,
	 * the third definition reads model column 2.
	 */
	private void setColumns() {

		int i = 0;
		for (ColDef colDef : getColDefs()) {
			TableColumn tc = new TableColumn(i);
			tc.setHeaderValue(colDef.getColName());
			tc.setPreferredWidth(colDef.getSize());
			table.addColumn(tc);
			i++;
		}
	}

	/**
	 * openAction must already exist because the ENTER binding stores it.
	 */
	private void setupListeners() {
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				JTable target = (JTable) e.getSource();
				int row = target.getSelectedRow();
				// With no selection, such as after a click below the last row, nothing happens.
				if (row == -1)
					return;

				// The converted row is only used in the log messages.
				row = target.convertRowIndexToModel(row);
				int column = target.getSelectedColumn();
				// Double-click opens through the shared action, which checks canOpenRow again; a
				// single click only updates the button state.
				if (e.getClickCount() == 2) {
					log.debug("Double-click detected in cell (" + column + ", "
							+ row + ")");
					openAction.actionPerformed(null);
				} else if (e.getClickCount() == 1) {
					log.debug("Simple-click detected in cell (" + column + ", "
							+ row + ")");
					refreshOpenButton();
				}
			}
		});

		// Keyboard selection changes also enable or disable the button.
		table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						refreshOpenButton();
					}
				});

		// ENTER on the focused table triggers the same action as the button.
		table.getInputMap().put(KeyStroke.getKeyStroke("pressed ENTER"),
				"openRow");
		table.getActionMap().put("openRow", openAction);
	}

	protected abstract String getOpenActionText();

	/**
	 * The label comes from the subclass; actionPerformed ignores its event, which lets the mouse
	 * listener pass null.
	 */
	private class OpenRowAction extends AbstractAction {
		public OpenRowAction() {
			super(getOpenActionText());
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			int row = table.getSelectedRow();
			// openRow and canOpenRow take model indices, so the view row is converted first.
			row = table.convertRowIndexToModel(row);
			if(canOpenRow(row))
			openRow(row);
		}

		private static final long serialVersionUID = 1L;
	}

	/**
	 * Only stores the caption; no component exists until init is called.
	 */
	BaseQuotesPanel(String text) {
		this.text = text;
	}

	/**
	 * createFilters must run last because it needs the row sorter and the table model that
	 * createComponents installs.
	 */
	public void init() {
		createComponents();
		placeComponents();
		setupActions();
		createFilters();
	}

	/**
	 * Enabling goes through the action, which also drives the button once setupActions has bound
	 * it.
	 */
	private void refreshOpenButton() {

		int row = getTable().getSelectedRow();
		if (row != -1) {
			openButton.getAction().setEnabled(canOpenRow(getTable().convertRowIndexToModel(row)));
		} else {
			openButton.getAction().setEnabled(false);
		}

	}

	private void createComponents() {
		textLabel = new JLabel(text);
		exitButton = new JButton(Lang.instance().getLocalString(I18N.exit));
		cleanButton = new JButton(
				Lang.instance().getLocalString(I18N.quotes_cleanExpired));

		openAction = new OpenRowAction();
		openAction.setEnabled(false);
		openButton = new JButton();
		openButton.setEnabled(false);

		createTable();
	}

	private void createTable() {
		table = new JTable();
		// Columns come only from setColumns, so setting the model later does not rebuild or
		// reorder them.
		table.setAutoCreateColumnsFromModel(false);

		setColumns();
		setupListeners();

		colorProvider = createColorProvider();

		table.setDefaultRenderer(Object.class,
				new BaseQuotesCellRenderer(colorProvider));

		table.setDefaultRenderer(java.util.Date.class,
				new BaseQuotesCellRenderer(colorProvider));

		// The sorter is built on this model so that createFilters can install the row filter on
		// it.
		QuoteRequestsTableModel tableModel = createTableModel();
		table.setModel(tableModel);

		final TableRowSorter<QuoteRequestsTableModel> sorter = new TableRowSorter<QuoteRequestsTableModel>(
				tableModel);
		table.setRowSorter(sorter);
		setContextualMenu(table.getTableHeader());

		// Every filter column starts at ALL before any filter or header render reads filterValues,
		// since QuotesRowFilter calls equals on these values.
		setDefaultFilters();
		
		// Wraps the look-and-feel header renderer so filtered columns can be recoloured.
		table.getTableHeader().setDefaultRenderer(new HeaderCellRenderer(table.getTableHeader().getDefaultRenderer()));
	}

	/**
	 * Called once; getTableModel casts the table's model back to this type.
	 */
	protected abstract QuoteRequestsTableModel createTableModel();

	/**
	 * Both methods receive model row indices.
	 */
	protected abstract void openRow(int row);
	protected abstract boolean canOpenRow(int row);

	/**
	 * Single-column grid stacking label, table and buttons; extra height is split 0.1 : 1 : 0.2,
	 * so of 130 spare pixels the table gets 100.
	 */
	private void placeComponents() {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 0.1;
		add(textLabel, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		JScrollPane scroller = new JScrollPane(table);
		add(scroller, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 0.2;
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(openButton);
		buttonPanel.add(cleanButton);
		buttonPanel.add(exitButton);
		add(buttonPanel, c);
	}

	public String getText() {
		return text;
	}

	/**
	 * Handles only the clean and exit buttons; the open button runs openAction. Exit runs the
	 * close action of the enclosing QuotesManagementDialog.
	 */
	@Override
	public void actionPerformed(java.awt.event.ActionEvent e) {
		if (e.getSource() == cleanButton) {
			getTableModel().cleanup();
		} else if (e.getSource() == exitButton) {
			getQuotesManagementDialog().getCloseAction()
					.actionPerformed(null);
		}
	}

	/**
	 * Returns null when the panel's window is not a QuotesManagementDialog.
	 */
	private QuotesManagementDialog getQuotesManagementDialog() {
		Window top = SwingUtilities.getWindowAncestor(this);
		if (top instanceof QuotesManagementDialog) {
			return (QuotesManagementDialog) top;
		}
		return null;
	}

	private void setupActions() {
		cleanButton.addActionListener(this);
		exitButton.addActionListener(this);
		openButton.setAction(openAction);
	}

	/**
	 * Which mouse event triggers a popup depends on the platform, so clicked, pressed and released
	 * are all checked.
	 */
	private void setContextualMenu(JTableHeader header) {

		final JPopupMenu pop = new JPopupMenu();
		header.add(pop);

		header.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				if (evt.isPopupTrigger()) {
					showPopup(evt.getPoint(), pop, evt.getComponent());
				}
			}

			@Override
			public void mousePressed(MouseEvent evt) {
				if (evt.isPopupTrigger()) {
					showPopup(evt.getPoint(), pop, evt.getSource());
				}
			}

			@Override
			public void mouseReleased(MouseEvent evt) {
				if (evt.isPopupTrigger()) {
					showPopup(evt.getPoint(), pop, evt.getComponent());
				}
			}
		});
	}

	/**
	 * Sources other than the header are ignored, and columns without a loader get no menu;
	 * otherwise the menu is rebuilt from current loader data each time.
	 */
	private void showPopup(Point point, JPopupMenu popup, Object source) {

		SwingTools.checkEDT(log);

		if (!(source instanceof JTableHeader)) {
			return;
		}

		// The clicked view column is mapped to the model column, then to the name that keys the
		// loader and filter maps.
		int viewColIndex = table.columnAtPoint(point);
		int modelColIndex = table.convertColumnIndexToModel(viewColIndex);
		String columnName = table.getModel().getColumnName(modelColIndex);
		columnName = columns.get(modelColIndex).getColName();
		QuotesFilterLoader loader = getFilterLoaders().get(columnName);
		if (loader == null) {// no filter for this column
			return;
		}

		addMenuComponents(popup, loader.getData(), columnName);
		popup.show((Component) source, point.x, point.y);

	}

	/**
	 * Removes the previous popup's items so choices do not pile up.
	 */
	private void addMenuComponents(JPopupMenu menu, Collection<String> items,
			String columnName) {
		menu.removeAll();

		addCheckBoxes(menu, items, columnName);

	}

	private void addCheckBoxes(JPopupMenu menu, Collection<String> options,
			final String columnName) {
		for (Iterator<String> it = options.iterator(); it.hasNext();) {
			String optionName = it.next().toString();
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(optionName);
			// Ticks only the item equal to the column's current value, which is set because every
			// filter column received ALL in setDefaultFilters.
			if (getFilterValues().get(columnName).equals(optionName)) {
				item.setSelected(true);
			}
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// A menu item's action command defaults to its text, so the chosen option
					// becomes the filter value, and re-sorting applies it.
					setFilterValue(columnName, e.getActionCommand());
					applyFilters();
				}
			});

			menu.add(item);
		}
	}

	/**
	 * Returns the live map, so changes made through it affect filtering on the next sort.
	 */
	public Map<String, String> getFilterValues() {
		SwingTools.checkEDT(log);
		if (filterValues == null) {
			filterValues = new HashMap<String, String>();
		}
		return filterValues;
	}

	private void setFilterValue(String key, String value) {
		SwingTools.checkEDT(log);
		getFilterValues().put(key, value);
	}

	/**
	 * sort makes the sorter run its row filter again with the current filterValues; without it a
	 * new selection would not show.
	 */
	private void applyFilters() {
		@SuppressWarnings("unchecked")
		TableRowSorter<QuoteRequestsTableModel> tableSorter = (TableRowSorter<QuoteRequestsTableModel>) table
				.getRowSorter();
		tableSorter.sort();
	}

	/**
	 * Fills columns, then builds one QuotesRowFilter per loader and combines them with AND, so a
	 * row must match every column's selection. For example, with one filter at a value v and
	 * another at ALL, only rows whose cell equals v remain.
	 */
	private void createFilters() {

		for (ColDef col : getColDefs()) {
			columns.put(col.getPos(), col);
		}
		
		List<RowFilter<QuoteRequestsTableModel, Integer>> rowFilters = new ArrayList<RowFilter<QuoteRequestsTableModel, Integer>>();

		for (String filterColName : getFilterLoaders().keySet()) {
			QuotesFilterLoader filterLoader = filterLoaders.get(filterColName);
			QuotesRowFilter rowFilter = new QuotesRowFilter(filterColName,
					filterLoader.getCol());

			rowFilters.add(rowFilter);
		}
		RowFilter<QuoteRequestsTableModel, Integer> andFilter = RowFilter
				.andFilter(rowFilters);
		@SuppressWarnings("unchecked")
		TableRowSorter<QuoteRequestsTableModel> tableSorter = (TableRowSorter<QuoteRequestsTableModel>) table
				.getRowSorter();

		tableSorter.setRowFilter(andFilter);
	}

	/**
	 * Built once, on first use, from the table's model; each loader gets the model position of its
	 * filter column.
	 */
	private Map<String, QuotesFilterLoader> getFilterLoaders() {
		if (filterLoaders == null) {
			QuoteRequestsTableModel tableModel = (QuoteRequestsTableModel) table
					.getModel();
			filterLoaders = new HashMap<String, QuotesFilterLoader>();
			for (ColDef namePos : getFilterCols()) {
				filterLoaders.put(namePos.getColName(), new QuotesFilterLoader(
						tableModel, namePos.getPos()));
			}
		}
		return filterLoaders;
	}

	private void setDefaultFilters() {
		for (ColDef namePos : getFilterCols()) {
			setFilterValue(namePos.getColName(), ALL);
		}
	}

	/**
	 * Refreshes every loader after a model change so the next popup offers current values.
	 */
	private void loadFiltersData() {
		for (QuotesFilterLoader filterLoader : getFilterLoaders().values()) {
			filterLoader.loadFiltersData();
		}
	}
	
	private class QuotesRowFilter extends
			RowFilter<QuoteRequestsTableModel, Integer> {
		private final String colName;
		private final int modelCol;

		private QuotesRowFilter(String colName, int modelCol) {
			this.modelCol = modelCol;
			this.colName = colName;
		}

		@Override
		public boolean include(
				Entry<? extends QuoteRequestsTableModel, ? extends Integer> entry) {
			// The cell is cast to String, so filter columns must hold String values; filterValues
			// is read on each call, so a new selection needs no new filter object.
			String value = (String) entry.getValue(modelCol);
			String filterValue = filterValues.get(colName);
			// ALL passes every row; any other value needs an exact, case-sensitive match, and a
			// null cell never matches it.
			return filterValue.equals(ALL)
					|| filterValue.equals(value);
		}
	}

	/**
	 * Gate used by inform; notifyUpdate does not consult it.
	 */
	public abstract boolean allows(final QuoteRequest request);


	private class HeaderCellRenderer implements TableCellRenderer {
		private final TableCellRenderer headerRenderer;

		private HeaderCellRenderer(TableCellRenderer renderer) {
			this.headerRenderer = renderer;
		}

		@Override
		public Component getTableCellRendererComponent(final JTable table,
				final Object value, final boolean isSelected, final boolean hasFocus, final int row,
				final int column) {

			Component c = headerRenderer.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, column);
			// Only label-based header renderers are recoloured; other components pass through
			// unchanged.
			if (c instanceof JLabel && table != null) {
				JLabel lbl = (JLabel) c;
				Color bgColor = table.getTableHeader().getBackground();

				int mcol = table.convertColumnIndexToModel(column);
				// A missing value or ALL keeps the normal header colour; any other value switches
				// to the filter highlight.
				String columnName = columns.get(mcol).getColName();
				Object selectedFilterObj = getFilterValues().get(columnName);
				String selectedFilter = null;
				if (selectedFilterObj != null) {
					selectedFilter = selectedFilterObj.toString();
				}
				if (selectedFilter != null && (!selectedFilter.equals(ALL))) {
					lbl.setBackground(ColorSettings.ORDER_STORE_VIEW_FILTER_ACTIVATED_COLOR);
				} else {
					lbl.setBackground(bgColor);
				}
			}
			return c;
		}
	}
	
	
	/**
	 * Requests that allows rejects are dropped before the model is touched; otherwise the model,
	 * button state, filter choices and row filter are updated in that order.
	 */
	void inform(QuoteRequest request) {
		if (!allows(request))
			return;

		getTableModel().inform(request);
		refreshOpenButton();
		loadFiltersData();
		applyFilters();
	}

	/**
	 * Same refresh sequence as inform, but without the allows check.
	 */
	void notifyUpdate(QuoteRequest request) {
		getTableModel().notifyUpdate(request);
		refreshOpenButton();
		loadFiltersData();
		applyFilters();
	}
	
}
