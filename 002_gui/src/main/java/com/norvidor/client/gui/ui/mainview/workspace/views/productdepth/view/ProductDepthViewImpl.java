/*
 * Builds a depth view that shows the market book and this user's orders as four tables, a bid and
 * an offer table for each, and rebuilds their columns from the layout stored for the current Mode.
 * Rows arrive through refreshView, which copies the four lists and then, on the event thread,
 * switches layout when the model's hasRate answer changes, saving the outgoing layout first so the
 * user's column edits survive. Each table owns a color provider kept in providers, so the
 * connection and segment states reach all four at once. Grouping changes and setModeConfigs both
 * end in applyMode, which rebuilds every column model and its titles.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view;

import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.SellAction;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.configurators.ProductDepthViewConfigurator;
import com.norvidor.client.gui.ui.comp.view.AbstractView;
import com.norvidor.client.gui.ui.comp.view.BaseViewImpl;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.controller.ProductDepthController;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.interfaces.ProductDepthView;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.model.ProductDepthModel;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Depth view of one product: the market book (top) and this user's orders (bottom), each as a bid
 * table and an offer table. The column layout is kept per Mode (with or without a rate column)
 * and is what ProductDepthViewConfigurator saves and loads.
 */
public class ProductDepthViewImpl extends BaseViewImpl<ProductDepthController, ProductDepthModel> implements
		ProductDepthView {

	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(ProductDepthViewImpl.class);

	/** Rate: the product has days to maturity and its rows carry a rate cell. */
	public enum Mode {
		Rate, NoRate
	}

	/**
	 * Top is the market book and Bottom this user's orders; newTable uses it to pick the renderer
	 * and color settings, and TableConfig.getName uses it as the prefix of the element name.
	 */
	public enum Position {
		Top, Bottom
	}

	/** One column: which value it shows, its index in the Row cells and its widths. */
	public static class ColConfig {
		/**
		 * Set as the TableColumn identifier by applyTable, which is how readTable maps a displayed
		 * column back to its ColumnId.
		 */
		public final ColumnId columnId;
		/**
		 * Index into the table model's columns, not the display position, so it stays the same
		 * when the user drags columns around.
		 */
		public final int modelIndex;
		/**
		 * Used when no saved width exists; readTable overwrites it with the column's actual width.
		 */
		public int preferredWidth = 75;
		/**
		 * No upper bound unless a saved layout sets one.
		 */
		public int maxWidth = Integer.MAX_VALUE;

		public ColConfig(ColumnId columnId, int modelIndex) {
			this.columnId = columnId;
			this.modelIndex = modelIndex;
		}
	}

	/** The columns of one of the four tables, in display order. */
	public static class TableConfig {
		public final ActionType action;
		public final Position position;
		/**
		 * applyTable adds columns in list order and readTable rebuilds the list in view order, so
		 * the order here is what the user sees.
		 */
		public final List<ColConfig> colConfigs = new ArrayList<ColConfig>();

		public TableConfig(ActionType action, Position position) {
			this.action = action;
			this.position = position;
		}

		/** XML element name, e.g. "Top" + the bid text of BuyAction. */
		public String getName() {
			return position.toString() + action.getBidOffer();
		}
	}

	/** The four table layouts of one Mode. */
	public static class ModeConfig {
		public final Mode mode;
		/**
		 * readTable always returns a new TableConfig, so saveCurrentMode replaces these four
		 * fields instead of editing the old lists.
		 */
		public TableConfig topBidConfig;
		public TableConfig topOfferConfig;
		public TableConfig bottomBidConfig;
		public TableConfig bottomOfferConfig;

		public ModeConfig(Mode mode) {
			this.mode = mode;
		}
	}

	private JLabel productLabel;
	private JCheckBox linkCheckBox;
	private JCheckBox groupedCheckBox;
	private JLabel marketBookLabel;
	private JLabel myBookLabel;

	private JTable topBidTable;
	private JTable topOfferTable;
	private JTable bottomBidTable;
	private JTable bottomOfferTable;
	/**
	 * Filled by newTable in creation order (top bid, top offer, bottom bid, bottom offer);
	 * setConnected and updateSegmentStatus loop over all of them.
	 */
	private final List<DepthColorProviderImpl> providers = new ArrayList<DepthColorProviderImpl>();

	/**
	 * Needs an entry for every Mode that can become current, because applyMode reads config fields
	 * without a null check; setModeConfigs stores the caller's map itself.
	 */
	private Map<Mode, ModeConfig> modeConfigs;
	/**
	 * Only refreshView changes this, from model.hasRate(), and only after saving the outgoing
	 * layout.
	 */
	private Mode currentMode = Mode.NoRate;

	/**
	 * Taken once from the freshly built table, so updateFontAndRowHeight adds its offsets to the
	 * original size and height instead of piling them up on each call.
	 */
	private Font baseFont;
	private int baseRowHeight;

	public ProductDepthViewImpl() {
		SwingTools.checkEDT(log);
		modeConfigs = new EnumMap<Mode, ModeConfig>(Mode.class);
		for (Mode mode : Mode.values()) {
			// The defaults must be in place before initialize, because initialize ends by calling
			// applyMode.
			modeConfigs.put(mode, ProductDepthViewConfigurator.getDefaultModeConfig(mode));
		}
		initialize();
		setViewName("ProductDepthView");
		// The depth service keys its subscriptions by this name, so each view needs its own.
		setName("ProductDepthView" + getCount());
		// Read after initialize, since the tables do not exist before it.
		baseFont = topBidTable.getFont();
		baseRowHeight = topBidTable.getRowHeight();
	}

	@Override
	public void createModelAndController() {
		SwingTools.checkEDT(log);
		model = new ProductDepthModel(this);
		controller = new ProductDepthController(this, model);
	}

	private void initialize() {
		setTitledBorder("", AbstractView.DEFAULT_EMPTY_BORDER);

		JPanel upPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		upPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		productLabel = new JLabel("");
		linkCheckBox = new JCheckBox(Lang.instance().getLocalString(I18N.ProductDepthView_linkedTo));
		linkCheckBox.addItemListener(controller);
		groupedCheckBox = new JCheckBox(Lang.instance().getLocalString(I18N.ProductDepthView_groupedByPrice));
		// The checkbox starts out matching the model's grouping.
		groupedCheckBox.setSelected(model.getAggregatedBook());
		// Only a user click gets here (setSelected fires no action), so loading a configuration
		// does not resubscribe.
		groupedCheckBox.addActionListener(e -> {
			boolean grouped = groupedCheckBox.isSelected();
			// the own-size column is titled by the grouping (my size / account-party)
			saveCurrentMode();
			// setGroupedByPrice rebuilds every column model through applyMode, so saveCurrentMode
			// has to run first or the user's widths and order are lost; the model is told last.
			setGroupedByPrice(grouped);
			model.changeAggregatedOption(grouped);
		});
		upPanel.add(productLabel);
		upPanel.add(linkCheckBox);
		upPanel.add(groupedCheckBox);

		// The tables must exist before applyMode below, and this creation order fixes the order of
		// providers.
		topBidTable = newTable(Position.Top, BuyAction.getInstance());
		topOfferTable = newTable(Position.Top, SellAction.getInstance());
		bottomBidTable = newTable(Position.Bottom, BuyAction.getInstance());
		bottomOfferTable = newTable(Position.Bottom, SellAction.getInstance());
		marketBookLabel = new JLabel(Lang.instance().getLocalString(I18N.ProductDepthView_marketBook));
		myBookLabel = new JLabel(Lang.instance().getLocalString(I18N.ProductDepthView_myBook));
		applyMode();

		// Market book above, own orders below.
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, book(marketBookLabel, topBidTable, topOfferTable),
				book(myBookLabel, bottomBidTable, bottomOfferTable));
		// The market book gets 70% of any extra height when the split is resized.
		split.setResizeWeight(0.7);
		split.setOneTouchExpandable(true);

		setMinimumSize(new Dimension(50, 50));
		setPreferredSize(new Dimension(400, 250));
		add(upPanel, BorderLayout.NORTH);
		add(split, BorderLayout.CENTER);
	}

	/**
	 * Title above, with bids on the left and offers on the right in two equal-width cells.
	 */
	private static JPanel book(JLabel title, JTable bids, JTable offers) {
		JPanel tables = new JPanel(new GridLayout(1, 2));
		tables.add(new JScrollPane(bids));
		tables.add(new JScrollPane(offers));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(title, BorderLayout.NORTH);
		panel.add(tables, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Top tables light up this user's rows at the best price of their side; bottom tables use
	 * plain colors.
	 */
	private JTable newTable(Position position, ActionType side) {
		// Identity check against the BuyAction singleton; any other side gets the offer colors.
		boolean bid = side == BuyAction.getInstance();
		DepthColorProviderImpl provider;
		if (position == Position.Top) {
			// Each provider gets two foreground/background pairs, and the renderer chooses between
			// them per row.
			provider = bid
					? new DepthColorProviderImpl(ColorSettings.DEPTH_TABLE_BID_NTOB_FGR, ColorSettings.DEPTH_TABLE_BID_NTOB_BCK,
							ColorSettings.DEPTH_TABLE_BID_TOB_FGR, ColorSettings.DEPTH_TABLE_BID_TOB_BCK)
					: new DepthColorProviderImpl(ColorSettings.DEPTH_TABLE_OFFER_NTOB_FGR, ColorSettings.DEPTH_TABLE_OFFER_NTOB_BCK,
							ColorSettings.DEPTH_TABLE_OFFER_TOB_FGR, ColorSettings.DEPTH_TABLE_OFFER_TOB_BCK);
		} else {
			provider = bid
					? new DepthColorProviderImpl(ColorSettings.DEPTH_TABLE_BID_MY_NTOB_FGR, ColorSettings.DEPTH_TABLE_BID_MY_NTOB_BCK,
							ColorSettings.DEPTH_TABLE_BID_MY_TOB_FGR, ColorSettings.DEPTH_TABLE_BID_MY_TOB_BCK)
					: new DepthColorProviderImpl(ColorSettings.DEPTH_TABLE_OFFER_MY_NTOB_FGR, ColorSettings.DEPTH_TABLE_OFFER_MY_NTOB_BCK,
							ColorSettings.DEPTH_TABLE_OFFER_MY_TOB_FGR, ColorSettings.DEPTH_TABLE_OFFER_MY_TOB_BCK);
		}
		providers.add(provider);
		// Column titles come from the current mode and grouping; applyMode refreshes them later.
		ProductDepthTableModel tableModel = new ProductDepthTableModel(columnNames(), model.getAggregatedBook());
		// With a column model given, the table does not rebuild its columns from the table model.
		JTable table = new JTable(tableModel, new DefaultTableColumnModel());
		// All cells are right-aligned, since the columns hold numbers.
		DefaultTableCellRenderer delegate = new DefaultTableCellRenderer();
		delegate.setHorizontalAlignment(SwingConstants.RIGHT);
		// The supplier is called at render time, so the top renderer always compares against the
		// current first row.
		TableCellRenderer renderer = position == Position.Top
				? new TopDepthRenderer(delegate, provider, () -> bestPrice(tableModel))
				: new BottomDepthRenderer(delegate, provider);
		table.setDefaultRenderer(Object.class, renderer);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(true);
		table.setFillsViewportHeight(true);
		table.setComponentPopupMenu(popup);
		return table;
	}

	/**
	 * Row 0 is taken as the best price of its side; an empty table gives null.
	 */
	private static Price bestPrice(ProductDepthTableModel tableModel) {
		return tableModel.getRowCount() > 0 ? tableModel.getRowAt(0).getRawPrice() : null;
	}

	/**
	 * Column titles; the own-size column shows account/party when the book is not grouped.
	 */
	private Map<ColumnId, String> columnNames() {
		// Only columns with an entry get a title, so in NoRate mode a Rate column would get a null
		// header.
		Map<ColumnId, String> names = new EnumMap<ColumnId, String>(ColumnId.class);
		boolean grouped = model.getAggregatedBook();
		// Grouped rows show the user's own size; ungrouped rows show the account or party of each
		// order.
		names.put(ColumnId.MySize, Lang.instance().getLocalString(grouped ? I18N.ProductDepthView_col_mysize
				: I18N.ProductDepthView_col_account));
		names.put(ColumnId.Volume, Lang.instance().getLocalString(I18N.ProductDepthView_col_volume));
		names.put(ColumnId.Price, Lang.instance().getLocalString(I18N.ProductDepthView_col_price));
		if (currentMode == Mode.Rate) {
			names.put(ColumnId.Rate, Lang.instance().getLocalString(I18N.ProductDepthView_col_rate));
		}
		return names;
	}

	/**
	 * Rebuilds the columns of the four tables from the current mode's config.
	 */
	private void applyMode() {
		ModeConfig config = modeConfigs.get(currentMode);
		applyTable(topBidTable, config.topBidConfig);
		applyTable(topOfferTable, config.topOfferConfig);
		applyTable(bottomBidTable, config.bottomBidConfig);
		applyTable(bottomOfferTable, config.bottomOfferConfig);
	}

	private void applyTable(JTable table, TableConfig tableConfig) {
		// The titles also go into the table model so that its column names agree with the headers.
		Map<ColumnId, String> names = columnNames();
		((ProductDepthTableModel) table.getModel()).updateTitlesAndAggregatedBook(names, model.getAggregatedBook());
		// A new column model each time, so any order or widths not yet saved by saveCurrentMode
		// are dropped here.
		TableColumnModel columns = new DefaultTableColumnModel();
		for (ColConfig colConfig : tableConfig.colConfigs) {
			// This constructor sets both the model index and the preferred width.
			TableColumn column = new TableColumn(colConfig.modelIndex, colConfig.preferredWidth);
			column.setIdentifier(colConfig.columnId);
			column.setHeaderValue(names.get(colConfig.columnId));
			column.setMaxWidth(colConfig.maxWidth);
			columns.addColumn(column);
		}
		table.setColumnModel(columns);
	}

	/**
	 * Stores the current column order and widths of the four tables in the current mode's config.
	 */
	public void saveCurrentMode() {
		ModeConfig config = modeConfigs.get(currentMode);
		config.topBidConfig = readTable(topBidTable, config.topBidConfig);
		config.topOfferConfig = readTable(topOfferTable, config.topOfferConfig);
		config.bottomBidConfig = readTable(bottomBidTable, config.bottomBidConfig);
		config.bottomOfferConfig = readTable(bottomOfferTable, config.bottomOfferConfig);
	}

	/**
	 * Walks the columns in view order and stores each column's actual width, so loading the layout
	 * reproduces what the user saw; action and position are kept from the old config.
	 */
	private static TableConfig readTable(JTable table, TableConfig old) {
		TableConfig tableConfig = new TableConfig(old.action, old.position);
		TableColumnModel columns = table.getColumnModel();
		for (int i = 0; i < columns.getColumnCount(); i++) {
			TableColumn column = columns.getColumn(i);
			// The cast holds because applyTable gives every column a ColumnId identifier.
			ColConfig colConfig = new ColConfig((ColumnId) column.getIdentifier(), column.getModelIndex());
			colConfig.preferredWidth = column.getWidth();
			colConfig.maxWidth = column.getMaxWidth();
			tableConfig.colConfigs.add(colConfig);
		}
		return tableConfig;
	}

	public Collection<ModeConfig> getModeConfigs() {
		// This is the map's live values view, not a snapshot.
		return modeConfigs.values();
	}

	public void setModeConfigs(Map<Mode, ModeConfig> modeConfigs) {
		this.modeConfigs = modeConfigs;
		applyMode();
	}

	public boolean isGroupedByPrice() {
		return model.getAggregatedBook();
	}

	public void setGroupedByPrice(boolean grouped) {
		// The model is updated first so that columnNames, called through applyMode, sees the new
		// grouping.
		model.setAggregatedBook(grouped);
		groupedCheckBox.setSelected(grouped);
		// Retitles the own-size column for the new grouping.
		applyMode();
	}

	/**
	 * The model hands over lists it clears on its next update, so copies are shown. The last
	 * argument is what the model shows for the book: the product id, "" when none, or the id with
	 * " (Error)" after a rejected subscription.
	 */
	@Override
	public void refreshView(List<Row> bidEntries, List<Row> askEntries, List<Row> bidTotalEntries,
			List<Row> askTotalEntries, String refreshType) {
		// The copies are made on the calling thread, before the hop to the event thread, so the
		// later task sees the lists as they were at call time.
		List<Row> topBids = new ArrayList<Row>(bidEntries);
		List<Row> topOffers = new ArrayList<Row>(askEntries);
		List<Row> bottomBids = new ArrayList<Row>(bidTotalEntries);
		List<Row> bottomOffers = new ArrayList<Row>(askTotalEntries);
		SwingTools.invokeLater(() -> {
			// The old layout is saved under the old mode before currentMode changes, and the new
			// mode's columns are built before the rows are set.
			Mode mode = model.hasRate() ? Mode.Rate : Mode.NoRate;
			if (mode != currentMode) {
				saveCurrentMode();
				currentMode = mode;
				applyMode();
			}
			// The checkbox text follows isRateQuoted, which is asked separately from the hasRate
			// check that picks the layout.
			groupedCheckBox.setText(Lang.instance().getLocalString(model.isRateQuoted()
					? I18N.ProductDepthView_groupedByRate : I18N.ProductDepthView_groupedByPrice));
			productLabel.setText(refreshType == null ? "" : refreshType);
			setRows(topBidTable, topBids);
			setRows(topOfferTable, topOffers);
			setRows(bottomBidTable, bottomBids);
			setRows(bottomOfferTable, bottomOffers);
		});
	}

	private static void setRows(JTable table, List<Row> rows) {
		((ProductDepthTableModel) table.getModel()).setDataList(rows);
	}

	@Override
	public void setProductLabelText(String text) {
		// Called from outside the event thread, so the label change is queued; null shows as empty
		// text.
		SwingTools.invokeLater(() -> productLabel.setText(text == null ? "" : text));
	}

	/**
	 * The depth service asks the market for this many levels, so the view only logs it.
	 */
	public void updateMarketDepth(Integer marketDepth) {
		log.debug("market depth " + marketDepth + " for " + getName());
	}

	/**
	 * A disconnected segment paints the tables in the halted colors.
	 */
	public void updateSegmentStatus(boolean disconnected) {
		for (DepthColorProviderImpl provider : providers) {
			// The providers hold the state and the renderers read it at paint time.
			provider.setHalted(disconnected);
		}
		// Repaints at once so the new colors show without waiting for the next data update.
		repaint();
	}

	@Override
	public void enableComponent() {
		SwingTools.checkEDT(log);
		// The providers switch to their connected colors before the base class re-enables the
		// rest.
		setConnected(true);
		linkCheckBox.setEnabled(true);
		groupedCheckBox.setEnabled(true);
		super.enableComponent();
	}

	@Override
	public void disableComponent() {
		SwingTools.checkEDT(log);
		setConnected(false);
		linkCheckBox.setEnabled(false);
		groupedCheckBox.setEnabled(false);
		super.disableComponent();
	}

	private void setConnected(boolean connected) {
		for (DepthColorProviderImpl provider : providers) {
			provider.setConnected(connected);
		}
		repaint();
	}

	@Override
	public boolean hasActiveDependentServices() {
		return model.hasDependingServicesActives();
	}

	@Override
	public void updateFontAndRowHeight() throws ApplicationException {
		SwingTools.checkEDT(log);
		// New size is the base size plus the offset, e.g. base 12 with offset 2 gives 14; the
		// style is kept.
		Font font = baseFont.deriveFont(baseFont.getStyle(), baseFont.getSize() + getFontSizeOffset());
		for (JTable table : new JTable[] { topBidTable, topOfferTable, bottomBidTable, bottomOfferTable }) {
			table.setFont(font);
			table.getTableHeader().setFont(font);
			// Row height works the same way, e.g. base 16 with offset 3 gives 19.
			table.setRowHeight(baseRowHeight + getTableRowHeightOffset());
		}
		// Lets the look and feel lay the tree out again with the new sizes.
		SwingUtilities.updateComponentTreeUI(this);
	}
}
