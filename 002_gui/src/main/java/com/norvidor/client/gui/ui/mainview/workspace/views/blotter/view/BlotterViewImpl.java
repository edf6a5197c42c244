/*
 * Swing view for the blotter: a top bar with title, filter button and CSV export above a
 * two-column table. refreshBlotterView filters incoming items with BlotterFilterData, colors them
 * through BlotterColorProvider, then adds them to BlotterTableModel on the event thread.
 * Committing a filter change asks the model for its initial data again, so the new filter is
 * applied to a fresh delivery. The constructor must build the components before setComponentsFont
 * reads their fonts.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.blotter.view;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Underlying;
import com.norvidor.client.arch.common.order.TradeType;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.arch.model.ViewFilterData;
import com.norvidor.client.gui.ui.comp.view.AbstractView;
import com.norvidor.client.gui.ui.comp.view.BaseViewImpl;
import com.norvidor.client.gui.ui.comp.view.quotes.ColorPair;
import com.norvidor.client.gui.ui.filters.FilterKit;
import com.norvidor.client.gui.ui.mainview.model.register.ModelRegistry;
import com.norvidor.client.gui.ui.mainview.workspace.views.blotter.controller.BlotterController;
import com.norvidor.client.gui.ui.mainview.workspace.views.blotter.interfaces.BlotterView;
import com.norvidor.client.gui.ui.mainview.workspace.views.blotter.model.BlotterModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view.DefaultViewFilterData;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.gui.util.TableExporter;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.blotter.helpers.BlotterItemDetails;
import com.norvidor.client.services.products.manager.SegmentProcessing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BlotterViewImpl extends BaseViewImpl<BlotterController, BlotterModel> implements BlotterView {

	private static final Log log = LogFactory.getLog(BlotterViewImpl.class);

	private JPanel upPanel;

	private BlotterTableModel tableModel;

	private JTable table;
	private JLabel titleLabel;
	private Font tableFont;
	private Font tableHeaderFont;
	private Font titleLabelFont = null;
	private int tableRowHeight;
	/**
	 * This instance is replaced when getTable first builds the table.
	 */
	private BlotterColorProvider colorProvider = new BlotterColorProvider();

	private BlotterFilterDialog filterDialog;
	private BlotterFilterData filterData;
	private JButton exportButton;

	/**
	 * Filter settings for the blotter, defaulting to all segments, all trade types and all
	 * underlyings, so every item passes until the user narrows them.
	 */
	private class BlotterFilterData extends DefaultViewFilterData {

		private List<TradeType> allTradeTypes = new ArrayList<TradeType>();

		public BlotterFilterData() {
			allTradeTypes.add(TradeType.ALL_TYPES);
			allTradeTypes.add(TradeType.REGULAR_TRADE);
			allTradeTypes.add(TradeType.BLOCK_TRADE);

			setConfiguredSegments(Arrays.asList(Segment.ALL_SEGMENTS));
			setConfiguredTradeTypes(Arrays.asList(TradeType.ALL_TYPES));
			setConfiguredUnderlyings(Arrays.asList(Underlying.ALL_UNDERLYINGS));
		}

		@Override
		public List<Segment> getAllSegments() {
			// ALL_SEGMENTS is inserted at index 0 of the list returned by SegmentProcessing, so it
			// heads the choices.
			List<Segment> allSegments = SegmentProcessing.instance().getSegments();
			allSegments.add(0, Segment.ALL_SEGMENTS);
			return allSegments;
		}

		@Override
		public List<TradeType> getAllTradeTypes() {
			return allTradeTypes;
		}

		@Override
		public void commitChanges() {
			// Asks the model for its initial data again for this view, so the changed filter takes
			// effect.
			model.askForInitialData(BlotterViewImpl.this);
		}

		private boolean filter(BlotterItemDetails item) {
			boolean result = true;
			IProduct product = ProductUtils.getProductOrNull(item.getProductId());

			if (!getConfiguredTradeTypes().contains(TradeType.ALL_TYPES)) {
				// When ALL_TYPES is not configured, only block trades count as BLOCK_TRADE; every
				// other item type, RFQs included, counts as REGULAR_TRADE.
				TradeType itemTradeType = (item.getType() == BlotterItemDetails.BlotterItemType.BLOCK_TRADE) ? TradeType.BLOCK_TRADE : TradeType.REGULAR_TRADE;
				result = getConfiguredTradeTypes().contains(itemTradeType);
			}

			// An item passes the underlying check when its product is unknown or has no
			// underlying, even if specific underlyings are configured.
			result = result && (product == null || product.getUnderlying() == null || getConfiguredUnderlyings().contains(Underlying.ALL_UNDERLYINGS) || getConfiguredUnderlyings().contains(product.getUnderlying()));
			// Unlike the underlying check, a restricted segment list rejects items whose product
			// id resolves to no product.
			result = result && (getConfiguredSegments().contains(Segment.ALL_SEGMENTS) || (product != null && getConfiguredSegments().contains(product.getSegment())));
			return result;
		}
	}

	/**
	 * initialize must run before setComponentsFont, which reads the table and title label it
	 * creates; filterData is created last.
	 */
	public BlotterViewImpl() {
		SwingTools.checkEDT(log);
		initialize();
		setViewName("BlotterView");
		setComponentsFont();

		filterData = new BlotterFilterData();
	}

	private void setComponentsFont() {
		// The base fonts and row height saved here are what updateFontAndRowHeight adds offsets
		// to, so repeated calls do not compound.
		tableFont = table.getFont();
		tableHeaderFont = table.getTableHeader().getFont();
		titleLabelFont = titleLabel.getFont();
		tableRowHeight = table.getRowHeight();
	}

	@Override
	protected boolean usesFilterKit() {
		return true;
	}

	public void setReady() {
		SwingTools.checkEDT(log);
		log.debug("setReady()");
		try {
			// Registers this view with the model; a failure is only logged.
			getModel().addView(this);
		} catch (ApplicationException e) {
			log.error(e);
		}
	}

	public void createModelAndController() {
		SwingTools.checkEDT(log);
		// The model comes from the registry by name; its handlers are initialised before the
		// controller is built on it.
		model = (BlotterModel) ModelRegistry.getModel("BlotterModel");
		model.initHandlers();
		controller = new BlotterController(this, model);
	}

	private void initialize() {
		log.debug("initialize()");
		setTitledBorder("", AbstractView.DEFAULT_EMPTY_BORDER);

		upPanel = new JPanel();
		upPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		upPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		this.titleLabel = new JLabel(Lang.instance().getLocalString(this.getClass().getName()));
		upPanel.add(titleLabel);

		JButton filterButton = FilterKit.newFilterButton();
		filterButton.addActionListener(e -> showFilterDialog());
		upPanel.add(filterButton);

		this.exportButton = new JButton(Lang.instance().getLocalString(I18N.exportToCsv));
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Exports the table as shown, using Price as every column type and a localized
				// file name key built from the class name.
				new TableExporter(table, BlotterTableProp.getColTypes(), Lang.instance().getLocalString("csv_" + BlotterViewImpl.class.getSimpleName())).export();
			}
		});
		upPanel.add(exportButton);

		// getTable also creates tableModel, which the later refresh and clear methods depend on.
		JScrollPane scroller = new JScrollPane(getTable());
		scroller.setPreferredSize(new Dimension(250, 80));
		Dimension dim = new Dimension(400, 65);
		setMinimumSize(new Dimension(50, 50));
		setPreferredSize(dim);
		setMaximumSize(dim);

		add(upPanel, BorderLayout.NORTH);
		add(scroller, BorderLayout.CENTER);

	}

	/**
	 * Builds the table once; later calls return the same instance.
	 */
	public JTable getTable() {
		if (null != this.table)
			return this.table;

		tableModel = new BlotterTableModel();
		colorProvider = new BlotterColorProvider();

		// otc data
		TableColumnModel columnModel = new DefaultTableColumnModel();

		// fecha
		TableColumn timeCol = new TableColumn(0);
		// The columns are built by hand: TableColumn(0) and TableColumn(1) bind to model columns 0
		// (time) and 1 (detail), and each gets the coloring renderer.
		timeCol.setHeaderValue(Lang.instance().getLocalString(BlotterTableProp.class, BlotterTableProp.TIME.name()));
		columnModel.addColumn(timeCol);

		registerRendererForColumn(timeCol);

		// descripcion oferta/trade
		TableColumn detailCol = new TableColumn(1);
		detailCol.setHeaderValue(Lang.instance().getLocalString(BlotterTableProp.class, BlotterTableProp.DETAIL.name()));
		columnModel.addColumn(detailCol);

		registerRendererForColumn(detailCol);

		/*
		 * table model preparation
		 */
		ListSelectionModel selectionModel = new DefaultListSelectionModel();
		selectionModel.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

		this.table = new JTable(tableModel);
		// Installing this column model replaces the columns JTable would otherwise create from the
		// table model.
		table.setColumnModel(columnModel);

		table.setOpaque(false);

		// Let's set the minumim column width for the columns that need it
		table.getColumnModel().getColumn(0).setMinWidth(20);
		// Minimum widths of 20 and 150 pixels keep the detail column readable when the view
		// shrinks.
		table.getColumnModel().getColumn(1).setMinWidth(150);

		// For autoresize, we need to set the preferred size
		table.getColumnModel().getColumn(0).setPreferredWidth(30);
		table.getColumnModel().getColumn(1).setPreferredWidth(280);

		// Width changes are absorbed by the last column, the detail text.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
		table.setRowSorter(sorter);
		// Column 0 is sorted by each cell's item time rather than by the HH:mm:ss text, so items
		// from different days still order correctly.
		Comparator<BlotterCell> dateComparator = new Comparator<BlotterCell>() {

			@Override
			public int compare(BlotterCell o1, BlotterCell o2) {
				log.info("Comparing " + o1 + " with " + o2);
				return o1.item.getTime().compareTo(o2.item.getTime());
			}
		};
		sorter.setComparator(0, dateComparator);
		return table;
	}

	private void registerRendererForColumn(TableColumn col) {
		// Each column gets its own coloring renderer around a fresh default renderer.
		TableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
		TableCellRenderer colorRenderer = new BlotterTableCellRenderer(defaultRenderer);
		col.setCellRenderer(colorRenderer);
	}

	public void enableComponent() {
		SwingTools.checkEDT(log);
		log.debug("enableComponent");
		super.enableComponent();
		repaint();
	}

	public void disableComponent() {
		SwingTools.checkEDT(log);
		log.debug("disableComponent");
		super.disableComponent();
		repaint();
	}

	public void disconnectComponent() {
		SwingTools.checkEDT(log);
		log.debug("disconnectComponent");
		super.disconnectComponent();
	}

	@Override
	public void updateFontAndRowHeight() throws ApplicationException {
		SwingTools.checkEDT(log);

		// get the table font then adjust it
		int tableFontSize = tableFont.getSize() + getFontSizeOffset();
		// With a base size of 12 and an offset of 2 the table font becomes 14; the style is kept.
		Font theDerivedFont = tableFont.deriveFont(tableFont.getStyle(), tableFontSize);
		table.setFont(theDerivedFont);

		// Row height is likewise base plus offset, e.g. 16 + 4 gives 20.
		int tableRowHeightSize = tableRowHeight + getTableRowHeightOffset();
		table.setRowHeight(tableRowHeightSize);

		// set the same for the header
		int tableHeaderFontSize = tableHeaderFont.getSize() + getFontSizeOffset();
		theDerivedFont = tableHeaderFont.deriveFont(tableHeaderFont.getStyle(), tableHeaderFontSize);
		table.getTableHeader().setFont(theDerivedFont);

		// finally for the title label
		int titleFontSize = titleLabelFont.getSize() + getFontSizeOffset();
		theDerivedFont = titleLabelFont.deriveFont(titleLabelFont.getStyle(), titleFontSize);
		titleLabel.setFont(theDerivedFont);

		// Refreshes the whole view so the new fonts and heights are laid out.
		SwingUtilities.updateComponentTreeUI(this);
	}

	/*
	 * change color for shown items and refresh tableModel
	 */
	public void refreshBlotterView(List<BlotterItemDetails> btItems) {

		// Filtramos por Underlying, tipos de orden y segmentos
		List<BlotterItemDetails> filteredItems = new ArrayList<BlotterItemDetails>();
		// Filtering and coloring run on the calling thread and set the colors directly on the
		// matching items; only the table update is deferred.
		for (BlotterItemDetails item : btItems) {
			if (filterData.filter(item)) {
				filteredItems.add(item);
				// Each item's colors are chosen here once, and the table rows copy them when they
				// are built.
				ColorPair colors = colorProvider.getColorPair(item);
				item.setColorBg(colors.backColor);
				item.setColorFg(colors.frontColor);
			}
		}

		// Rows are added, not replaced, so earlier rows stay until cleanAll removes them.
		Runnable r = new Runnable() {
			public void run() {
				if (log.isDebugEnabled()) {
					log.debug("refreshBlotterView()");
				}

				// Skips the update if no table model exists yet.
				if (tableModel != null)
					tableModel.addBlotters(filteredItems);
			}
		};

		SwingTools.invokeLater(r);
	}

	@Override
	public boolean hasActiveDependentServices() {
		return model.hasDependingServicesActives();
	}

	@Override
	public void cleanAll() {
		SwingTools.checkEDT(log);
		log.debug("cleanAll");
		// Clears every row, firing a deletion event only when rows existed.
		if (this.tableModel != null)
			tableModel.removeAllRows();
	}

	public void showFilterDialog() {
		SwingTools.checkEDT(log);
		Frame parent = (Frame) getTopLevelAncestor();
		// The dialog is created once with the top-level ancestor as a Frame parent and then
		// reused.
		if (filterDialog == null)
			filterDialog = new BlotterFilterDialog(parent, false, filterData);

		// Reloads the saved filter configuration into the dialog every time it is shown.
		filterDialog.loadLastConfiguration();
		filterDialog.setLocationRelativeTo(parent);
		filterDialog.setVisible(true);
		filterDialog.toFront();
	}

	public ViewFilterData getFilterData() {
		return filterData;
	}

}
