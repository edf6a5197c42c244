/*
 * Builds a Swing panel with a top bar (market combo, contract search combo, query button) and a
 * sortable trades table below it; the controller listens to the market combo and the button. The
 * model's background threads call setMarkets, setContracts and setTrades, which move their work
 * onto the event dispatch thread with invokeLater, while most other public methods check that they
 * already run there. The fonts and row height captured when the components are built serve as the
 * base for updateFontAndRowHeight, which adds the configured offsets to them each time.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.markets.view;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.comp.view.BaseViewImpl;
import com.norvidor.client.gui.ui.comp.view.SearchCombo;
import com.norvidor.client.gui.ui.mainview.workspace.views.markets.controller.MarketsController;
import com.norvidor.client.gui.ui.mainview.workspace.views.markets.interfaces.MarketsView;
import com.norvidor.client.gui.ui.mainview.workspace.views.markets.model.MarketsModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.TraversalKeysHelper;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.webservices.dto.Trade;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.SoftBevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MarketsViewImpl extends BaseViewImpl<MarketsController, MarketsModel> implements MarketsView {
	

	private static final long serialVersionUID = 1l;
	private static final Log log = LogFactory.getLog(MarketsViewImpl.class);

	/**
	 * Static and resolved when the class loads; it is both the button label and the action command
	 * the controller compares against.
	 */
	public static final String GET_TRADES_QUERY = Lang.instance().getLocalString(I18N.MarketsView_query);
	
	private JButton getTradesButton;
	/**
	 * MARKETS is the blank first entry and ACTUALIZAR the localized last entry that setMarkets
	 * adds; choosing ACTUALIZAR makes the controller reload the market list.
	 */
	public final class MarketComboBox extends JComboBox<String> {

		private static final long serialVersionUID = 1l;

		public final String ACTUALIZAR = Lang.instance().getLocalString(I18N.MarketsView_update);
		public static final String MARKETS = "";
		public MarketComboBox() {
			super();
			// The prototype value fixes the combo's preferred width whatever items it holds.
			this.setPrototypeDisplayValue("MERVAROS");
		};
	}
	
	private MarketComboBox marketCombo;
	private SearchCombo contractCombo;
	
	private JTable table = null;
	private JScrollPane scrollpane = null;
	
	private Font tableFont;
	private Font tableHeaderFont;
	private Font marketComboFont;
	private Font productComboFont;
	private Font tradesFnt = null;
	
	private int tableRowHeight;

	private static class TradesTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1l;

		/**
		 * The time column is rendered as this String, so the row sorter orders it as text, which
		 * for this year-first, zero-padded pattern is chronological.
		 */
		private final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");

		/**
		 * Mutated only through add and clear, each of which fires the matching table event.
		 */
		private java.util.List<Trade> data;

		public TradesTableModel() {
			data = new ArrayList<Trade>();
		}

		@Override
		public int getRowCount() {
			return data.size();
		}

		@Override
		public int getColumnCount() {
			return MarketsTableProp.values().length;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return MarketsTableProp.values()[columnIndex].getType();
		}

		@Override
		public String getColumnName(int columnIndex) {
			// Header text comes from Lang, keyed by the enum class and the constant's name.
			return Lang.instance().getLocalString(MarketsTableProp.class, MarketsTableProp.values()[columnIndex].name());
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Object value = null;
			// Cases 0 to 3 follow the order of the MarketsTableProp constants; any other index
			// yields null.
			switch(columnIndex) {
				// El orden del enum debe coincidir con el orden de las columnas
			case 0:
				value = data.get(rowIndex).getContract();
				break;
			case 1:
				value = formatter.format(data.get(rowIndex).getDatetime());
				break;
			case 2:
				value = data.get(rowIndex).getPrice();
				break;
			case 3:
				value = data.get(rowIndex).getSize();
				break;
			}
			return value;
		}
		
		public void add(Trade trade) {
			data.add(trade);
			// One insert event per row, so add(Collection) fires one event for each trade.
			this.fireTableRowsInserted(data.size()-1, data.size()-1);
		}		
		
		public void add(Collection<Trade> trades) {
			for (Trade trade : trades) {
				add(trade);
			}
		}		

		public void clear() {
			int size = data.size();
			data.clear();
			// With 5 rows this fires deleted(0, 4); an empty table fires nothing, since the range
			// 0 to -1 is not valid.
			if(size != 0)
				this.fireTableRowsDeleted(0, size-1);
		}
	}
	
	/**
	 * The order matters: initialize builds the components, disableComponent leaves them disabled
	 * until enableComponent runs, and setComponentsFont then records the base fonts.
	 */
	public MarketsViewImpl() {
		SwingTools.checkEDT(log);
		initialize();
		setViewName("MarketsView");
		disableComponent();
		setComponentsFont();
	}
	
	/**
	 * These base fonts feed updateFontAndRowHeight, which derives every size from them instead of
	 * from the current font.
	 */
	private void setComponentsFont() {
		getDefaultTableFont();
		marketComboFont = marketCombo.getFont();
		productComboFont = contractCombo.getFont();
		tradesFnt = getTradesButton.getFont();
		
	}
	
	private void getDefaultTableFont() {
		// createTable has already set tableFont, so this keeps the values it recorded from before
		// any offset.
		if (table != null && tableFont == null) {    		
			tableFont = table.getFont();
			tableHeaderFont = table.getTableHeader().getFont();
			tableRowHeight = table.getRowHeight();
		}
	}

	private void initialize() {
		
		//Button Bar
		JPanel buttonBar = new JPanel();
		buttonBar.setLayout(new FlowLayout());
		
		
		buttonBar.add(new JLabel( Lang.instance().getLocalString(I18N.market) ));
		marketCombo = new MarketComboBox();
		marketCombo.addActionListener(controller);
		buttonBar.add(marketCombo);
		
		buttonBar.add(new JLabel( Lang.instance().getLocalString(I18N.contract) ));
		contractCombo = new SearchCombo();
		// The prototype string only sets the combo's preferred width.
		contractCombo.setPrototypeDisplayValue("MATBA - MATba/AAAAAA.B/C/MMMYY ----------------------");
		buttonBar.add(contractCombo);
		
		getTradesButton = new JButton(GET_TRADES_QUERY);
		getTradesButton.addActionListener(controller);
		buttonBar.add(getTradesButton);

		this.add(buttonBar, BorderLayout.NORTH);
		this.setMinimumSize(new Dimension(200, 60));
	
		//Trades Table
		scrollpane = new JScrollPane();
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
        centerPanel.add(scrollpane, BorderLayout.CENTER);
		centerPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

		this.add(centerPanel, BorderLayout.CENTER);

		TraversalKeysHelper.ARROWS_NO_ENTER.applyTo(this);
		
		//set trades table
		insertTradesTable();
	}

	@Override
	public void createModelAndController() {
		SwingTools.checkEDT(log);
		model = new MarketsModel(this);
		controller = new MarketsController(this,model);
	}
	
	public JTable getTable() { return table; }
	
	/**
	 * Records the table's original font, header font and row height before applying the offsets,
	 * so later updates start from them: a base size of 12 with offset 2 gives 14, and a later
	 * offset of 3 gives 15, not 17.
	 */
	private void createTable() {
		table = new JTable();
		table.setAutoCreateRowSorter(true);
		TableModel tableModel = new TradesTableModel();
		table.setModel(tableModel);
		
		tableFont = table.getFont();
		int tableFontSize = tableFont.getSize() + getFontSizeOffset();
		Font theDerivedFont = tableFont.deriveFont(tableFont.getStyle(),tableFontSize);
		table.setFont(theDerivedFont);

		tableRowHeight = table.getRowHeight();
		int tableRowHeightSize = tableRowHeight + getTableRowHeightOffset();
		table.setRowHeight(tableRowHeightSize);
		
		tableHeaderFont = table.getTableHeader().getFont();
		int tableHeaderFontSize = tableHeaderFont.getSize() + getFontSizeOffset();
		theDerivedFont = tableHeaderFont.deriveFont(tableHeaderFont.getStyle(),tableHeaderFontSize );
		table.getTableHeader().setFont( theDerivedFont);
	}
	
	private void insertTradesTable() {
		createTable();
		
		((JLabel) table.getDefaultRenderer(String.class)).setHorizontalAlignment(SwingConstants.RIGHT);
		
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment( SwingConstants.LEFT );
		
		// The table goes into the scroll pane created in initialize, which must already exist.
		scrollpane.setViewportView(table);
		scrollpane.repaint();
	}
	
	@Override
	public void updateFontAndRowHeight() throws ApplicationException {
		SwingTools.checkEDT(log);
		// Only the table is null-checked; the combo and button fonts are assumed to have been set
		// by setComponentsFont.
		if (table != null) {    
			int tableFontSize = tableFont.getSize() + getFontSizeOffset();
			Font theDerivedFont = tableFont.deriveFont(tableFont.getStyle(),tableFontSize );
			table.setFont( theDerivedFont);
			int tableRowHeightSize = tableRowHeight + getTableRowHeightOffset();
			table.setRowHeight(tableRowHeightSize);
			
			int tableHeaderFontSize = tableHeaderFont.getSize() + getFontSizeOffset();
			theDerivedFont =  tableHeaderFont.deriveFont(tableHeaderFont.getStyle(), tableHeaderFontSize);
			table.getTableHeader().setFont( theDerivedFont);
			table.revalidate();
		}
		
		int marketFontSize = marketComboFont.getSize() + getFontSizeOffset();
		Font theDerivedFont = marketComboFont.deriveFont(marketComboFont.getStyle(), marketFontSize);
		marketCombo.setFont( theDerivedFont);
		marketCombo.revalidate();
		
		int productFontSize = productComboFont.getSize() + getFontSizeOffset();
		theDerivedFont = productComboFont.deriveFont(productComboFont.getStyle(), productFontSize);
		contractCombo.setFont( theDerivedFont);
		contractCombo.revalidate();
		
		int tradesFntSize = tradesFnt.getSize() + getFontSizeOffset();
		theDerivedFont = tradesFnt.deriveFont(tradesFnt.getStyle(), tradesFntSize);
		getTradesButton.setFont( theDerivedFont);
		getTradesButton.revalidate();
		
		SwingUtilities.updateComponentTreeUI(this);
	}
	
	@Override
	public void setMarkets(final List<String> markets) {
		// Called from the model's pool thread, so the combo is rebuilt on the event dispatch
		// thread: markets [A, B] give the items "", A, B and then the update entry.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				marketCombo.removeAllItems();
				marketCombo.addItem(MarketComboBox.MARKETS);
				for (String name : markets) {
					marketCombo.addItem(name);
				}
				marketCombo.addItem( marketCombo.ACTUALIZAR );
			};
		});
	}
	
	@Override
	public void setContracts(final List<String> products) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				contractCombo.setValues(products);
			};
		});
	}

	@Override
	public void setTrades(final List<Trade> trades) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The cast relies on createTable having installed a TradesTableModel; clearing
				// first makes the new list replace the old rows instead of adding to them.
				TradesTableModel tableModel = (TradesTableModel) table.getModel();
				tableModel.clear();
				tableModel.add(trades); 
			};
		});
	}
	
	@Override
	public void cleanView() {
		SwingTools.checkEDT(log);
		// Only the contract list is emptied; markets and trades stay as they are.
		this.setContracts(Collections.<String>emptyList());
	}


	// ViewControllerCMD Methods

	@Override
	public void enableComponent() {
		SwingTools.checkEDT(log);
		marketCombo.setEnabled(true);
		contractCombo.setEnabled(true);
		getTradesButton.setEnabled(true);
		// Enables its own components first and then calls the base class, the reverse of
		// disableComponent, which also empties the contract combo.
		super.enableComponent();
	}

	@Override
	public void disableComponent() {
		SwingTools.checkEDT(log);
		super.disableComponent();
		marketCombo.setEnabled(false);
		contractCombo.setEnabled(false);
		contractCombo.removeAllItems();
		getTradesButton.setEnabled(false);
	}

	@Override
	public void disconnectComponent() {
		SwingTools.checkEDT(log);
		super.disconnectComponent();
		cleanView();
	}

	@Override
	public boolean hasActiveDependentServices() {
		return model.hasDependingServicesActives();
	}

	@Override
	public String getSelectedMarket() {
		SwingTools.checkEDT(log);
		String value = (String)marketCombo.getSelectedItem();
		// A blank or whitespace-only item, such as the MARKETS placeholder, is reported as null,
		// which the controller treats as no selection.
		if(value != null && value.trim().isEmpty()) {
			value = null;
		}
		return value;
	}

	@Override
	public String getSelectedContract() {
		SwingTools.checkEDT(log);
		String value = (String)contractCombo.getSelectedItem();
		if(value != null && value.trim().isEmpty()) {
			value = null;
		}
		return value;
	}
}
