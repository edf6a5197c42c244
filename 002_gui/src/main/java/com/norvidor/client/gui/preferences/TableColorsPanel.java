/*
 * Builds a preferences panel where the user picks three price and product colors and, for each
 * contracts table column, a text color, background color, alignment and decimal count.
 * matchGuiToStoredPreferences fills the panel from a ProductsPreferencesEditor by rebuilding the
 * rows of the nested ColumnsTableModel. The restore button instead overwrites the buttons and rows
 * with fixed colors and with defaults from the editor. The getters read the user's choices back by
 * looking rows up by TableProductProp identity. Each row holds five cells in a fixed order
 * (wrapper, foreground, background, alignment, decimals), and the renderers, editors and Row
 * accessors all index that order by number.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.common.product.TableProductProperties;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.TablePropsLocal;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.preferences.DecimalPlacesFactory;
import com.norvidor.client.util.ColorUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Preferences panel for the colors, alignment and decimals of the contracts table.
 */
public class TableColorsPanel extends JPanel implements PreferencesPanelInterface {
	private final static Log log = LogFactory.getLog(TableColorsPanel.class);

	/**
	 * Source of stored and default values. It is set once in the constructor and read when rows
	 * are loaded or defaults are restored.
	 */
	private ProductsPreferencesEditor editor;

	/**
	 * Choices offered in the alignment column's combo box. The chosen string is stored in the row
	 * as it is.
	 */
	private final String[] alignments = { "DEFAULT", "LEFT", "RIGHT", "CENTER" };

	/**
	 * Supplies the short column names that TablePropWrapper shows in the first table column.
	 */
	private TablePropsLocal tablePropsLocal = new TablePropsLocal();

	/**
	 * Localized texts are looked up once per panel instance, when fields are initialized, so a
	 * language change after construction does not reach them.
	 */
	private final String CONTRACT_TABLE_COLORS = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_contracts_table_contractTableColors);
	private final String BEST_PRICE_COLOR = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_contracts_table_bestPriceColor);
	private final String WORST_PRICE_COLOR = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_contracts_table_worstPriceColor);
	private final String PRODUCT_BG_COLOR = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_contracts_table_productBgColor);
	private final String DEFAULT_COLOR_AND_TEXT_ALIGNMENT = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_contracts_table_default_color_and_alignment);
	/**
	 * The underlying tooltip text is reused as the product button's label, with every colon
	 * removed.
	 */
	private final String UNDERLYING = Lang.instance().getLocalString(I18N.ProductsView_tooltip_underlying)
			.replaceAll(":", "");
	private final String DEFAULT_OPTIONS = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_contracts_table_defaultOptions);
	private final String DEFAULT_OPTIONS_TEXT = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_contracts_table_defaultOptions_text);
	private final String DEFAULT_OPTIONS_RESET = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_contracts_table_defaultOptions_reset);
	private final String CLICK_HERE_TO_CHANGE_COLOR = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_contracts_table_clickHereToChangeColor);

	/**
	 * Color buttons for the better price, worse price and product colors. They are created in
	 * buildColorsPanel and read back by the getSelected...Color getters.
	 */
	private ColorButton betterPriceColorCbx;
	private ColorButton worsePriceColorCbx;
	private ColorButton productColorCbx;
	/**
	 * Contracts columns table. Its model is set only to a ColumnsTableModel, which several methods
	 * rely on when they cast getModel().
	 */
	private JTable jTable1;

	/**
	 * Wraps one table property as the first cell of a row. Its toString gives the short name the
	 * table displays, and its tableProp field is compared by identity when rows are looked up.
	 */
	private class TablePropWrapper {
		private final TableProductProp tableProp;

		private TablePropWrapper(TableProductProp tableProp) {
			this.tableProp = tableProp;
		}

		public String toString() {
			return tablePropsLocal.getShortName(tableProp);
		}

		/**
		 * Decimals are editable only when DecimalPlacesFactory reports the mapped ProductProperty
		 * as configurable. Both the model's isCellEditable and DecimalsRenderer ask this, so
		 * whether a cell can be edited and whether it looks greyed always agree.
		 */
		private boolean editable() {
			ProductProperty productProperty = TableProductProperties.getProductProperty(tableProp);
			return DecimalPlacesFactory.getInstance().getDecimalPlaces().configurable(productProperty);
		}
	}

	/**
	 * Builds all components at once. The table stays empty until matchGuiToStoredPreferences fills
	 * it; the restore button alone finds no rows to update.
	 */
	TableColorsPanel(ProductsPreferencesEditor pEditor) {
		editor = pEditor;
		initComponents();
	}

	private JPanel buildColorsPanel() {

		JPanel northPanel = new JPanel();
		// Titled border drawn in bold 11 point Tahoma with white title text.
		northPanel.setBorder(BorderFactory.createTitledBorder(null, CONTRACT_TABLE_COLORS, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
				new Font("Tahoma", Font.BOLD, 11), new Color(255, 255, 255)));

		JLabel worsePriceLbl = new JLabel();
		worsePriceLbl.setText(WORST_PRICE_COLOR);

		JLabel bestPriceLbl = new JLabel();
		bestPriceLbl.setText(BEST_PRICE_COLOR);

		JLabel productLbl = new JLabel();
		productLbl.setText(PRODUCT_BG_COLOR);

		betterPriceColorCbx = new ColorButton("62.57");
		worsePriceColorCbx = new ColorButton("31.40");
		productColorCbx = new ColorButton(UNDERLYING, Color.BLACK);

		// northPanel is passed in so that its background can become the fill of decimals cells
		// that cannot be edited.
		JScrollPane table = buildTable(northPanel);

		// Wrapped in html so the long note can break over several lines inside the label.
		String disclaimer = "<html>" + DEFAULT_COLOR_AND_TEXT_ALIGNMENT + "</html>";
		JLabel bgCellColorsLbl = new JLabel();
		bgCellColorsLbl.setText(disclaimer);

		GroupLayout layout = new GroupLayout(northPanel);
		northPanel.setLayout(layout);

		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		// Each label and button pair sits in its own row with fixed widths of 147 and 193. The
		// note and the table span the width and may grow up to Short.MAX_VALUE.
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup().addComponent(bestPriceLbl, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE).addComponent(betterPriceColorCbx, GroupLayout.PREFERRED_SIZE, 193, GroupLayout.PREFERRED_SIZE))
				.addGroup(
						layout.createSequentialGroup().addComponent(worsePriceLbl, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE).addComponent(worsePriceColorCbx, GroupLayout.PREFERRED_SIZE, 193, GroupLayout.PREFERRED_SIZE))
				.addGroup(layout.createSequentialGroup().addComponent(productLbl, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE).addComponent(productColorCbx, GroupLayout.PREFERRED_SIZE, 193, GroupLayout.PREFERRED_SIZE))
				.addComponent(bgCellColorsLbl, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE).addComponent(table, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE));
		// Vertically the three pairs come first, then the note, then the table, which takes any
		// extra height.
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(bestPriceLbl).addComponent(betterPriceColorCbx, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(worsePriceLbl).addComponent(worsePriceColorCbx, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(productLbl).addComponent(productColorCbx, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addComponent(bgCellColorsLbl, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE).addComponent(table, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE));

		return northPanel;
	}

	/**
	 * Creates jTable1 with a ColumnsTableModel and wires renderers and editors to columns by
	 * index: 1 and 2 are colors, 3 is alignment and 4 is decimals. Column 0 keeps JTable's default
	 * object renderer, which shows TablePropWrapper.toString.
	 */
	private JScrollPane buildTable(JPanel container) {
		jTable1 = new JTable();

		jTable1.setModel(new ColumnsTableModel());
		jTable1.setRowHeight(25);

		// Each color column gets its own renderer and editor instance, so cached borders and edit
		// state are not shared between the two columns.
		ColorRenderer colorRenderer = new ColorRenderer(true);
		ColorEditor colorEditor = new ColorEditor();

		TableColumn colorColumn = jTable1.getColumnModel().getColumn(1);
		colorColumn.setCellEditor(colorEditor);
		colorColumn.setCellRenderer(colorRenderer);

		colorRenderer = new ColorRenderer(true);
		colorEditor = new ColorEditor();

		colorColumn = jTable1.getColumnModel().getColumn(2);
		colorColumn.setCellEditor(colorEditor);
		colorColumn.setCellRenderer(colorRenderer);

		// One renderer instance serves both the combo box popup list and the cells of column 3.
		ComboTableCellRenderer renderer = new ComboTableCellRenderer();

		JComboBox<String> comboBox = new JComboBox<String>(alignments);
		comboBox.setRenderer(renderer);
		// Inside this method the local name editor hides the editor field; here it refers only to
		// the alignment cell editor.
		TableCellEditor editor = new DefaultCellEditor(comboBox);

		TableColumn column = jTable1.getColumnModel().getColumn(3);
		column.setCellRenderer(renderer);
		column.setCellEditor(editor);

		// The container's background is read once, here, and the renderer keeps that color for
		// decimals cells that cannot be edited.
		DecimalsRenderer decRenderer = new DecimalsRenderer(container.getBackground());

		TableColumn decimalsColumn = jTable1.getColumnModel().getColumn(4);
		decimalsColumn.setCellRenderer(decRenderer);

		TableCellEditor decimalsEditor = new SimpleIntegerEditor(0, 10);
		decimalsColumn.setCellEditor(decimalsEditor);

		jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		JScrollPane viewport = new JScrollPane();
		viewport.setViewportView(jTable1);
		// The preferred size of 250 by 150 is only a starting size; the GroupLayout lets the
		// scroll pane grow.
		viewport.setPreferredSize(new Dimension(250, 150));

		return viewport;
	}

	/**
	 * Builds the lower panel, which holds the restore-defaults explanation and its button.
	 */
	private JPanel buildDefaultsPanel() {

		JPanel southPanel = new JPanel();
		JButton restoreBtn = new JButton();
		JLabel restoreLbl = new JLabel();
		
		southPanel.setBorder(BorderFactory.createTitledBorder(null, DEFAULT_OPTIONS, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
				new Font("Tahoma", Font.BOLD, 11), new Color(255, 255, 255)));

		restoreLbl.setText("<html>" + DEFAULT_OPTIONS_TEXT + "</html>");

		restoreBtn.setText(DEFAULT_OPTIONS_RESET);
		// The button delegates to restoreBtnActionPerformed, which resets the buttons and the
		// table.
		restoreBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				restoreBtnActionPerformed(evt);
			}
		});

		GroupLayout southPanelLayout = new GroupLayout(southPanel);

		southPanel.setLayout(southPanelLayout);

		// The label is 442 wide after a container gap. The button is placed 223 from the left edge
		// with a width of 250.
		southPanelLayout.setHorizontalGroup(southPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(southPanelLayout.createSequentialGroup().addGroup(southPanelLayout.createParallelGroup(Alignment.TRAILING)
						.addGroup(southPanelLayout.createSequentialGroup().addContainerGap().addComponent(restoreLbl, GroupLayout.PREFERRED_SIZE, 442, GroupLayout.PREFERRED_SIZE))
						.addGroup(Alignment.LEADING, southPanelLayout.createSequentialGroup().addGap(223, 223, 223).addComponent(restoreBtn, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap(53, Short.MAX_VALUE)));
		southPanelLayout.setVerticalGroup(southPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(southPanelLayout.createSequentialGroup().addContainerGap().addComponent(restoreLbl, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED).addComponent(restoreBtn).addContainerGap(20, Short.MAX_VALUE)));

		return southPanel;
	}

	private void initComponents() {
		setPreferredSize(new java.awt.Dimension(546, 713));

		JPanel colorsPanel = buildColorsPanel();
		JPanel defaultsPanel = buildDefaultsPanel();

		placePanels(colorsPanel, defaultsPanel);
	}

	/**
	 * Stacks the two panels vertically on this panel, both aligned to the leading edge.
	 */
	private void placePanels(JPanel topPanel, JPanel bottomPanel) {
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);

		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(topPanel).addComponent(bottomPanel));
		layout.setVerticalGroup(layout.createSequentialGroup().addComponent(topPanel).addComponent(bottomPanel));
	}

	private void restoreBtnActionPerformed(java.awt.event.ActionEvent evt) {
		// Commit any open cell editor, or cancel it when it refuses, before writing defaults. An
		// editor left open would later write its old value over the default just put in that cell.
		if (!stopTableEdition())
			cancelTableEdition();
		loadDefaultPreferences();
	}

	/**
	 * Returns true when no cell is being edited. Otherwise it asks the active editor to commit and
	 * passes on its answer; false means the editor refused and the table is still editing.
	 */
	public boolean stopTableEdition() {
		boolean result = true;
		if (jTable1.isEditing())
			result = jTable1.getCellEditor().stopCellEditing();
		return result;
	}

	/**
	 * Discards any uncommitted cell edit, and does nothing when no cell is being edited.
	 */
	public void cancelTableEdition() {
		if (jTable1.isEditing())
			jTable1.getCellEditor().cancelCellEditing();
	}

	/**
	 * Resets the three buttons to fixed colors, which ColorUtils parses from comma-separated
	 * component strings. The table rows then take the editor's defaults.
	 */
	private void loadDefaultPreferences() {

		Color betterPriceColor = ColorUtils.convertStringToColor("117, 255, 117");
		betterPriceColorCbx.setCurrentColor(betterPriceColor);

		Color worsePriceColor = ColorUtils.convertStringToColor("255, 0, 0");
		worsePriceColorCbx.setCurrentColor(worsePriceColor);

		Color productColor = ColorUtils.convertStringToColor("163, 194, 194");
		productColorCbx.setCurrentColor(productColor);

		loadColorsTableWithDefault();
	}

	/**
	 * Updates the existing rows in place rather than rebuilding them. For each active property the
	 * row is found by identity, and properties with no row are skipped. A single
	 * fireTableDataChanged afterwards repaints all cells, which is needed because Row.set bypasses
	 * the model and fires no event.
	 */
	private void loadColorsTableWithDefault() {
		ColumnsTableModel model = (ColumnsTableModel) jTable1.getModel();
		for (TableProductProp tableProp : TableProductProp.activeValues()) {
			ColumnProperties colProp = editor.getDefaultProdTablePropertiesByColumn(tableProp);
			ColumnsTableModel.Row row = model.data.stream().filter(el -> el.getProp().tableProp == tableProp).findFirst().orElse(null);
			if (row != null) {
				row.set(1, colProp.getFgColor());
				row.set(2, colProp.getBgColor());
				row.set(3, colProp.getAlign());
				row.set(4, colProp.getDecimals());
			}
		}
		model.fireTableDataChanged();
	}

	/**
	 * These getters return whatever the buttons hold now, whether it came from stored values, from
	 * defaults or from the user.
	 */
	public Color getSelectedBetterPriceColor() {
		return betterPriceColorCbx.getCurrentColor();
	}

	public Color getSelectedWorsePriceColor() {
		return worsePriceColorCbx.getCurrentColor();
	}

	public Color getSelectedProductColor() {
		return productColorCbx.getCurrentColor();
	}

	public void matchGuiToDefaultPreferences() {
	}

	/**
	 * Puts the stored colors on the three buttons, then rebuilds the table. If a
	 * ConfigurationException arises while the table is rebuilt, the buttons are already updated.
	 * The table may then hold only some rows, with no change event fired.
	 */
	public void matchGuiToStoredPreferences() throws ConfigurationException {

		Color betterPriceColor = editor.getStoredBetterPriceColor();
		betterPriceColorCbx.setCurrentColor(betterPriceColor);

		Color worsePriceColor = editor.getStoredWorsePriceColor();
		worsePriceColorCbx.setCurrentColor(worsePriceColor);

		productColorCbx.setCurrentColor(editor.getStoredProductColor());

		reloadColumnsTable();
	}

	/**
	 * Cancels any open edit first, so that an editor cannot commit its value into a row index of
	 * the rebuilt data. Rows are then added in activeValues order, each with its five cells in the
	 * order the Row accessors expect.
	 */
	private void reloadColumnsTable() throws ConfigurationException {
		cancelTableEdition();

		ColumnsTableModel model = (ColumnsTableModel) jTable1.getModel();
		model.clear();
		for (TableProductProp tableProp : TableProductProp.activeValues()) {

			ColumnsTableModel.Row row = new ColumnsTableModel.Row();

			row.add(new TablePropWrapper(tableProp));
			row.add(editor.getStoredFgColorForColumn(tableProp));
			row.add(editor.getStoredBgColorForColumn(tableProp));
			row.add(editor.getStoredAlignForColumn(tableProp));
			row.add(editor.getStoredDecimalsForColumn(tableProp));

			model.addRow(row);
		}
		// Needed because addRow and clear fire no model events themselves.
		model.fireTableDataChanged();
	}
	
	ColumnsTableModel getModel() {
		return (ColumnsTableModel)jTable1.getModel();
	}
	
	/**
	 * findRow returns null for a property that has no row, so these getters expect the table to
	 * have been loaded with that property among the active values. Colors are turned back into
	 * strings by ColorUtils.
	 */
	String getSelectedTableColumnFgColorFor(TableProductProp tableProp) {
		ColumnsTableModel.Row row = getModel().findRow(tableProp);
		return ColorUtils.convertColorToString(row.getFgColor());
	}

	String getSelectedTableColumnBgColorFor(TableProductProp tableProp) {
		ColumnsTableModel.Row row = getModel().findRow(tableProp);
		return ColorUtils.convertColorToString(row.getBgColor());
	}

	String getSelectedTableColumnAlignFor(TableProductProp tableProp) {
		ColumnsTableModel.Row row = getModel().findRow(tableProp);
		return row.getAlignment();
	}

	/**
	 * Gives null when no decimals value is stored, and otherwise the number as text; for example 2
	 * becomes "2".
	 */
	String getSelectedTableColumnDecimalsFor(TableProductProp tableProp) {
		ColumnsTableModel.Row row = getModel().findRow(tableProp);
		return row.getDecimals() == null ? null : row.getDecimals().toString();
	}

	
	/**
	 * Backs the five-column table with a list of Row objects, one per table property. Column
	 * classes, names and editability come from parallel arrays indexed by column number.
	 */
	public static class ColumnsTableModel extends AbstractTableModel {

		private final String COL_NAME = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contracts_table_colname);
		private final String TEXT_COLOR = Lang.instance()
				.getLocalString(I18N.GlobalPrefsEditor_contracts_table_textColor);
		private final String BACKGROUND_COLOR = Lang.instance()
				.getLocalString(I18N.GlobalPrefsEditor_contracts_table_backgroundColor);
		private final String ALIGNMENT = Lang.instance()
				.getLocalString(I18N.GlobalPrefsEditor_contracts_table_alignment);
		private final String DECIMALS = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contracts_table_decimals);

		/**
		 * A row is a plain list addressed by position: 0 is the wrapper, 1 the foreground, 2 the
		 * background, 3 the alignment and 4 the decimals. Rows must be filled in exactly that
		 * order before the getters are used.
		 */
		public static class Row extends ArrayList<Object> {
			public TablePropWrapper getProp() {
				return (TablePropWrapper) get(0);
			}

			public Color getFgColor() {
				return (Color) get(1);
			}

			public Color getBgColor() {
				return (Color) get(2);
			}

			public String getAlignment() {
				return (String) get(3);
			}

			public Integer getDecimals() {
				return (Integer) get(4);
			}

			public void setFgColor(Color value) {
				super.set(1, value);
			}

			public void setBgColor(Color value) {
				super.set(2, value);
			}

			public void setAlignment(String value) {
				super.set(3, value);
			}

			public void setDecimals(String value) {
				super.set(4, value);
			}
		}

		/**
		 * Column 0's class makes JTable fall back to its default object renderer, which shows the
		 * wrapper's toString. Columns 1 to 4 get explicit renderers and editors in buildTable.
		 */
		private final Class<?>[] types = { TablePropWrapper.class, JComboBox.class, JComboBox.class, JComboBox.class,
				Integer.class };

		/**
		 * Column 0 can never be edited. The entry for column 4 is overridden row by row in
		 * isCellEditable.
		 */
		private final boolean[] canEdit = { false, true, true, true, true };

		private final String[] columnNames = { COL_NAME, TEXT_COLOR, BACKGROUND_COLOR, ALIGNMENT, DECIMALS };

		private final List<Row> data = new ArrayList<Row>();

		public Row getRowAt(int index) {
			return data.get(index);
		}

		/**
		 * Linear search that compares the wrapped property by identity. It returns null when no
		 * row matches.
		 */
		public Row findRow(TableProductProp tableProp) {
			return data.stream().filter(row -> row.getProp().tableProp == tableProp).findFirst().orElse(null);
		}
		
		public int getRowCount() {
			return data.size();
		}

		public int getColumnCount() {
			return types.length;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Row row = data.get(rowIndex);
			return row == null ? null : row.get(columnIndex);
		}

		/**
		 * JTable calls this when an editor commits. It writes straight into the row list and fires
		 * no event; JTable repaints the edited cell itself when it removes the editor.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Row row = data.get(rowIndex);
			row.set(columnIndex, aValue);
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return types[columnIndex];
		}

		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// the decimals column is only editable for properties with configurable decimal places
			if (columnIndex == 4) {
				return ((TablePropWrapper) getValueAt(rowIndex, 0)).editable();
			}
			return canEdit[columnIndex];
		}

		public void addRow(Row row) {
			data.add(row);
		}

		public void clear() {
			data.clear();
		}

	}

	/**
	 * Shows alignment strings as plain text, both in the combo box popup and in the table column.
	 * Each call reuses one default renderer and only replaces its text.
	 */
	private class ComboTableCellRenderer implements ListCellRenderer<String>, TableCellRenderer {
		private DefaultListCellRenderer listRenderer = new DefaultListCellRenderer();
		private DefaultTableCellRenderer tableRenderer = new DefaultTableCellRenderer();

		/**
		 * A null value is shown as empty text.
		 */
		private void configureRenderer(JLabel renderer, Object value) {
			if (value == null)
				renderer.setText("");
			else
				renderer.setText((String) value);
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends String> list, String value,
				int index, boolean isSelected, boolean cellHasFocus) {
			listRenderer = (DefaultListCellRenderer) listRenderer.getListCellRendererComponent(list, value, index,
					isSelected, cellHasFocus);
			configureRenderer(listRenderer, value);
			return listRenderer;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			tableRenderer = (DefaultTableCellRenderer) tableRenderer.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
			configureRenderer(tableRenderer, value);
			return tableRenderer;
		}

	}

	/**
	 * Edits a color cell through a button that opens a modal JColorChooser dialog.
	 * getTableCellEditorComponent stores the cell's color in currentColor. Clicking the button
	 * sends the edit command. The dialog's OK button calls back into actionPerformed with a
	 * different command, which replaces currentColor. When the modal dialog returns,
	 * fireEditingStopped makes JTable write getCellEditorValue into the model, so after Cancel the
	 * original color is written back unchanged.
	 */
	private class ColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

		private Color currentColor;
		private JButton button;
		private JColorChooser colorChooser;
		private JDialog dialog;
		private static final String EDIT = "edit";

		public ColorEditor() {
			button = new JButton();
			button.setActionCommand(EDIT);
			button.addActionListener(this);
			button.setBorderPainted(false);
		}

		public void actionPerformed(ActionEvent e) {
			if (EDIT.equals(e.getActionCommand())) {
				button.setBackground(currentColor);
				colorChooser = new JColorChooser();
				// This editor is registered as the OK listener and no cancel listener is given,
				// which is why the non-edit branch below stands for OK.
				dialog = JColorChooser.createDialog(button, "Pick a Color", true, colorChooser, this, null);
				colorChooser.setColor(currentColor);
				dialog.setVisible(true);
				dialog.toFront();
				SwingUtilities.updateComponentTreeUI(colorChooser);
				fireEditingStopped();
			} else {
				// OK pressed in the color chooser dialog
				currentColor = colorChooser.getColor();
			}
		}

		public Object getCellEditorValue() {
			return currentColor;
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
				int column) {
			currentColor = (Color) value;
			return button;
		}

	}

	/**
	 * Paints a color cell as a solid swatch. With bordering on, a 5 pixel matte border in the
	 * table's selection or normal background frames the color, so a selected row stays visible.
	 */
	private class ColorRenderer extends JLabel implements TableCellRenderer {

		private Border unselectedBorder = null;
		private Border selectedBorder = null;
		private boolean isBordered = true;

		private ColorRenderer(boolean isBordered) {
			this.isBordered = isBordered;
			setOpaque(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected, boolean hasFocus,
				int row, int column) {
			Color newColor = (Color) color;
			setBackground(newColor);
			if (isBordered) {
				if (isSelected) {
					// Borders are created on first use and cached, so they keep the table colors
					// seen at that first render.
					if (selectedBorder == null) {
						selectedBorder = BorderFactory.createMatteBorder(5, 5, 5, 5, table.getSelectionBackground());
					}
					setBorder(selectedBorder);
				} else {
					if (unselectedBorder == null) {
						unselectedBorder = BorderFactory.createMatteBorder(5, 5, 5, 5, table.getBackground());
					}
					setBorder(unselectedBorder);
				}
			}

			setToolTipText(CLICK_HERE_TO_CHANGE_COLOR);
			return this;
		}
	}

	/**
	 * Draws a decimals cell in white on black, or in the selection colors, when the row's decimals
	 * are configurable. Other cells get the captured container background, which matches what
	 * isCellEditable allows for column 4.
	 */
	private class DecimalsRenderer extends DefaultTableCellRenderer {

		private Color disabled;

		private DecimalsRenderer(Color disabled) {
			this.disabled = disabled;
		}

		@Override
		public Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int col) {
			// The default renderer sets the text and the selection colors first, and the colors
			// chosen below override them. It returns this same renderer, so returning this at the
			// end gives the same component.
			Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

			Color bgrd = null;
			Color fgrd = null;

			ColumnsTableModel model = (ColumnsTableModel) table.getModel();
			TablePropWrapper prop = (TablePropWrapper) model.getValueAt(row, 0);
			if (prop.editable()) {
				if (isSelected) {
					fgrd = table.getSelectionForeground();
					bgrd = table.getSelectionBackground();
				} else {
					bgrd = Color.WHITE;
					fgrd = Color.BLACK;
				}
			} else {
				bgrd = disabled;
				fgrd = Color.BLACK;
			}

			renderer.setBackground(bgrd);
			renderer.setForeground(fgrd);
			return this;

		}
	}
}
