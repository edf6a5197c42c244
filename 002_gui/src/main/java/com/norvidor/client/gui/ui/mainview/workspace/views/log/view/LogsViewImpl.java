/*
 * Swing panel for the log monitor, with a top bar above a scrollable, sortable table backed by
 * LogTableModel. The top bar holds a label, the FilterKit filter buttons, radio buttons for the
 * orders, fills or all mode, and an export button. The constructor builds the components, fills
 * the table from the model's stored records, starts disabled, and then captures the base fonts
 * that later font offsets are added to. New records reach the table through refreshLogsView, which
 * moves to the event thread, drops records outside the selected mode and trims the table to
 * MAX_ROWS. Filtering is a row filter on the table's TableRowSorter that reads FilterKit state,
 * and the header renderer highlights columns that have an active filter.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.view;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.filters.Filter;
import com.norvidor.client.arch.filters.PropertyMetadata;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.services.log.color.LogRecordColorWrapper;
import com.norvidor.client.gui.ui.comp.view.AbstractView;
import com.norvidor.client.gui.ui.comp.view.BaseViewImpl;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;
import com.norvidor.client.gui.ui.comp.view.TableColumnManager;
import com.norvidor.client.gui.ui.filters.FilterKit;
import com.norvidor.client.gui.ui.mainview.model.register.ModelRegistry;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.controller.LogsController;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.interfaces.LogsView;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.model.LogsModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.model.LogsModel.Mode;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.filters.LogsMetadata;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.gui.util.TableExporter;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.log.misc.LogRecordProp;
import com.norvidor.client.services.log.misc.LoggedOperation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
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
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * View for the log monitor window.
 *
 */
public class LogsViewImpl extends BaseViewImpl<LogsController, LogsModel> implements LogsView {
    private static final Log log = LogFactory.getLog(LogsViewImpl.class);

    /* Components */
    private JPanel topPanel;
    /**
     * The controller is registered as the action listener of all three radios, and a ButtonGroup
     * keeps only one of them selected.
     */
    private JRadioButton ordersRadio;
    private JRadioButton fillsRadio;
    private JRadioButton allRadio;

    /**
     * Created by the first getTable call together with the table, and null until then.
     */
    private LogTableModel tableModel;
    private JTable table;
    
    private TableColumnManager tcm;
    /**
     * Installed on the table in getTable; applyFilters sets its row filter, and the tooltip maps
     * view rows back to model rows through it.
     */
    private TableRowSorter<LogTableModel> sorter;

    /* Internal variables */
    private Map<Mode, JRadioButton> modeToButton =
        new HashMap<Mode, JRadioButton>();
    private JButton exportButton;

    /* Constants */
    private static final int MAX_ROWS = 120;
    /**
     * The mode whose records refreshLogsView accepts; it starts as ALL, matching the radio button
     * that initialize selects.
     */
    private Mode selectedMode = Mode.ALL;

	private JLabel showLabel;
	/**
	 * Base fonts and row height captured once at construction; updateFontAndRowHeight always
	 * derives from these, so repeated calls with the same offset give the same size instead of
	 * growing it.
	 */
	private Font tableFont;
	private Font tableHeaderFont;
	private Font showLblFont;
	private Font ordenesRadioBtnFont;
	private Font fillsRadioBtnFont;
	private Font allRadioBtnFont = null;
	private int tableRowHeight;
	
	/* Filtering */
	private FilterKit filterKit = new FilterKit(this, getMetadata());

    
    public FilterKit getFilterKit() {
		return filterKit;
	}

	protected boolean usesFilterKit() {
    	return true;
    }

    /**
     * Called by the filterKit field initializer while the instance is still being built; it
     * returns whatever LogsMetadata instance SingletonRegistry holds.
     */
    public static PropertyMetadata getMetadata() {
        log.info("getMetadata()");
        return SingletonRegistry.getSingleton(LogsMetadata.class);
    }

    /**
     * Constructor for the log view window.
     */
    public LogsViewImpl() {
        // initialize runs first because it creates the table and table model that
        // loadInitialDataFromModel fills, and setComponentsFont runs last so it captures the font
        // getTable set. initialize registers controller on the radios and loadInitialDataFromModel
        // reads model, so both must already be set when this body runs.
        SwingTools.checkEDT(log);
        initialize();
    	
        filterKit.addFilterKeyBindings(this);
        loadInitialDataFromModel();
        setViewName("LogsView");
    	disableComponent();
    	setComponentsFont();
    }
    

    /**
     * Stores the base fonts and row height that the font size offsets are applied to.
     */
    private void setComponentsFont() {
    	// Captured after getTable set the table to 11-point bold Courier New, so that is the size
    	// the table font offset is added to.
    	tableFont = table.getFont();
		tableHeaderFont = table.getTableHeader().getFont();
		showLblFont = showLabel.getFont();
		ordenesRadioBtnFont = ordersRadio.getFont();
		fillsRadioBtnFont = fillsRadio.getFont();
		allRadioBtnFont = allRadio.getFont();
		tableRowHeight = table.getRowHeight();
	}


    public void setReady() {
        try {
            SwingTools.checkEDT(log);
            // Registers this view with the model; an ApplicationException is only logged, and the
            // view then stays unregistered.
            getModel().addView(this);
        } catch (ApplicationException e) {
            log.error("", e);
        }
    }

    public void createModelAndController() {
        SwingTools.checkEDT(log);
        
        // Create the model
        model = (LogsModel)ModelRegistry.getModel("LogsModel");
        // The model gets its handlers set up before the controller is created on it.
        model.initHandlers();

        // Then create the controller
        controller = new LogsController(this, model);
    }
    
    /**
     * View sub-components creation, setup, initialization and layout.
     */
    private void initialize() {
        /* Panel Settings */
        setTitledBorder("", AbstractView.DEFAULT_EMPTY_BORDER);

        /* Create Top Panel */
        topPanel = new JPanel();
        topPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        topPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
     
         /* Set up Show label and mode radio buttons */
        showLabel = new JLabel(Lang.instance().getLocalString(I18N.LogsView_logs));
        
        ordersRadio = new JRadioButton(Lang.instance().getLocalString(I18N.LogsView_orders));
        // modeToButton lets initSelectedMode find the radio button for a given mode.
        ordersRadio.addActionListener(controller);
        modeToButton.put(Mode.ORDERS, ordersRadio);
        
        fillsRadio = new JRadioButton(Lang.instance().getLocalString(I18N.LogsView_fills));
        fillsRadio.addActionListener(controller);
        modeToButton.put(Mode.FILLS, fillsRadio);
        
        allRadio = new JRadioButton(Lang.instance().getLocalString(I18N.LogsView_all));
        allRadio.addActionListener(controller);
        modeToButton.put(Mode.ALL, allRadio);
        
        // Defaults
        allRadio.setSelected(true);

        exportButton = new JButton(Lang.instance().getLocalString(I18N.LogsView_export));
        
        exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
	            // A new exporter is built on each click from the table, the column types of
	            // LogRecordProp and a localized name looked up under the key made from "csv_" and
	            // this class's simple name.
	            TableExporter tableExporter = 
	                    new TableExporter(LogsViewImpl.this.table, LogRecordProp.
	                            getColTypes(), 
	                            Lang.instance().getLocalString("csv_" + LogsViewImpl.class.getSimpleName()));
	                tableExporter.export();
			}
		});
        
        /* Init Filter Kit */
        filterKit.init();

        /* Create button group and add radio buttons */
        ButtonGroup bGroup = new ButtonGroup();
        // Grouping the three radios makes selecting one deselect the others.
        bGroup.add(ordersRadio);
        bGroup.add(fillsRadio);
        bGroup.add(allRadio);
        
        topPanel.add(showLabel);
        topPanel.add(filterKit.getFiltersButton());
        topPanel.add(filterKit.getEnableFilteringButton());
        
        topPanel.add(ordersRadio);
        topPanel.add(fillsRadio);
        topPanel.add(allRadio);
        topPanel.add(exportButton);

        /* Create Center Panel */
        
        JScrollPane scroller = new JScrollPane(getTable());
        scroller.setPreferredSize(new Dimension(250, 80));
        
        Dimension dim = new Dimension(400, 65);
        this.setMinimumSize(new Dimension(50, 50));
        this.setPreferredSize(dim);
        // Maximum size equals preferred size, so layouts that honor maximum sizes keep this panel
        // at 400 by 65.
        this.setMaximumSize(dim);
        this.add(topPanel, BorderLayout.NORTH);
        this.add(scroller, BorderLayout.CENTER);

        // The header's existing default renderer is wrapped, so headers keep their normal look and
        // only the background changes for filtered columns.
        getTable().getTableHeader().setDefaultRenderer(
        		new HeaderCellRenderer(
        					table.getTableHeader().getDefaultRenderer()));
		
    }

    /*
     * Loads initial data from model
     */
    private void loadInitialDataFromModel() {
    	log.debug("loadInitialDataFromModel()");
    	// DESC puts the last stored record in row 0, matching addRow, which puts new records on
    	// top.
    	tableModel.loadData(model.getLogRecords(), LogsController.DESC);
    }

    /**
     * loadData only appends, so the table is cleared first to replace its content instead of
     * adding to it.
     */
    public void loadLogRecords(List<List<LogCellElement>>logRecords, int order) {
    	SwingTools.checkEDT(log);
    	tableModel.removeAll();
    	tableModel.loadData(logRecords, order);
    	
    }
    
    /**
     * Table whose tooltip lists every column of the hovered row as an HTML line with the bold
     * header name followed by the value.
     */
    private class LogTable extends JTable {

		@Override
	    public String getToolTipText (MouseEvent evt)
	    {
	        // Don't show it if not visible
	        if (!((Component) evt.getSource ()).isVisible ())
	        {
	            return null;
	        }

	        // Get the row and column
	        int row          = rowAtPoint (evt.getPoint ());
	        int columnQty    = tableModel.getColumnCount ();

	        // Create the text buffer
	        StringBuilder text = new StringBuilder ("<html>");

	        // Outside any row the tooltip is empty text.
	        if (row != -1)
	        {
	            for (int i = 0; i < columnQty; i++)
	            {
	                // The hovered view row is converted to a model row because sorting and
	                // filtering change row positions; a null value shows as empty text.
	                Object val      = ((LogCellElement)tableModel.getValueAt (convertRowIndexToModel (row), i)).getValue();
	                String colValue = (val != null) ? val.toString () : "";
	                String colName  = tableModel.getColumnName (i);

	                text.append ("<b>" + colName + ": </b>" + colValue + "<br>");
	            }
	        	text.append ("</html>");
	            return text.toString ();
	        } else {
	        	return "";
	        }
	    }	
	}
    
    public JTable getTable() {
    	
    	// The first call builds the model, table, sorter and renderer, and later calls return the
    	// same table, so initialize, applyFilters and the export button all work on one instance.
    	if ( table != null ) {
    		return table;
    	}
    	
        tableModel = new LogTableModel();
        table = new LogTable();
        table.setModel(tableModel);
        
        // Columns report class Object and the cells are LogCellElement, which is not Comparable,
        // so this sorter compares cells by their toString text.
        sorter = new TableRowSorter<LogTableModel>(tableModel);
        table.setRowSorter(sorter);
        
        LogRenderer renderer = new LogRenderer();
        // getValueAt returns LogCellElement cells, which fall under the Object class this renderer
        // is registered for.
        table.setDefaultRenderer(Object.class, renderer);

        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        
        table.setFont(new Font("Courier New", Font.BOLD, 11));
        tcm = new TableColumnManager(table);
        return table;
    }


	public TableColumnManager getTcm() {
		return tcm;
	}
    
	/**
	 * A row passes only when every filter in the list accepts its cell text; with no filter list,
	 * or filtering switched off, every row passes.
	 */
	class LogsRowFilter extends RowFilter<LogTableModel, Integer> {
	
		@Override
		public boolean include(Entry<? extends LogTableModel, ? extends Integer> entry) {
			
			if (filterKit.getFilterList() == null || !filterKit.getFilteringOptions().enabled ) { 
				return true;
			}
			
			for ( Filter filter : filterKit.getFilterList().getFilters() ) {
				// The filter name's enum ordinal is used as the model column index, which relies
				// on the cell order built in LogTableModel.createRowDataFor following that enum.
				Object value = ((LogCellElement) entry.getValue(filter.getName().ordinal())).getValue();
				if ( LogsViewImpl.log.isDebugEnabled() ) {
					LogsViewImpl.log.debug(filter.getName().toString() + " = " + value + " / "
							+ (value != null ? value.getClass().getSimpleName() : "null") );
				}
				// Empty cells are filtered as empty text
				String valueStr = value != null ? value.toString() : "";
				if ( ! filter.apply(valueStr) ) {
					return false;
				}
			}
			
			return true;
		}
	}
	

    public void applyFilters() {
    	// A single LogsRowFilter is wrapped in an and filter; setting it on the sorter filters all
    	// rows again, after which the table is revalidated and the panel repainted.
    	List<RowFilter<LogTableModel, Integer>> rowFilters = new ArrayList<RowFilter<LogTableModel, Integer>>();

		rowFilters.add(new LogsRowFilter());
		RowFilter<LogTableModel, Integer> andFilter = RowFilter.andFilter(rowFilters);
		
		TableRowSorter<LogTableModel> tableSorter = (TableRowSorter<LogTableModel>) table.getRowSorter();
		tableSorter.setRowFilter(andFilter);
		
    	getTable().revalidate();
    	
    	repaint();
    }    
    
    public void refreshLogsView(final LogRecordColorWrapper wrapper) {

        // The table model is changed on the event thread, as Swing requires; a record is kept only
        // in ALL mode or when the model says its operation belongs to the selected mode.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	LoggedOperation operation = wrapper.value().getOperation();
            	
            	if ( ( selectedMode == Mode.ALL ) || ( model.isInMode(operation, selectedMode ) ) ) {

            		// tableModel is null only before getTable has run, and then the record is
            		// dropped.
            		if (tableModel != null) {
            			tableModel.addRow(wrapper);

                        // Remove old records
                        if (tableModel.getRowCount() > MAX_ROWS) {
                        	tableModel.removeOldestRow();
                        }
            		}
            	}
            }
        });
    }
    
    public void enableComponent() {
    	super.enableComponent();

        // The radios are re-enabled later on the event thread, after the superclass has enabled
        // its part.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
        		ordersRadio.setEnabled(true);
        		fillsRadio.setEnabled(true);
        		allRadio.setEnabled(true);
                LogsViewImpl.this.repaint();
            }
        });
      
    }
    
    public void disableComponent() {
        SwingTools.checkEDT(log);
        super.disableComponent();
        // refresh the UI
        LogsViewImpl.this.repaint();
    }
    
    /**
     * Clears the table and disables the mode radios before the superclass disconnect runs.
     */
    public void disconnectComponent() {
    	SwingTools.checkEDT(log);
		// Remove all rows
    	tableModel.removeAll();
        tableModel.fireTableDataChanged();
        
        ordersRadio.setEnabled(false);
        fillsRadio.setEnabled(false);
        allRadio.setEnabled(false);
        super.disconnectComponent();
    }
    
	public void updateFontAndRowHeight() throws ApplicationException {
		SwingTools.checkEDT(log);
		
		// Each size is the captured base plus the current offset: a base table font of 11 with a
		// font offset of 2 gives 13, and a base row height of 16 with a row offset of 4 gives 20.
		int tableFontSize = tableFont.getSize() + getFontSizeOffset(); 
		Font theDerivedFont = tableFont.deriveFont(tableFont.getStyle(), tableFontSize);
		table.setFont(theDerivedFont);
		
		int tableRowHeightSize = tableRowHeight + getTableRowHeightOffset(); 
		table.setRowHeight(tableRowHeightSize);

		int tableHeaderFontSize = tableHeaderFont.getSize() + getFontSizeOffset(); 
		theDerivedFont = tableHeaderFont.deriveFont(tableHeaderFont.getStyle(), tableHeaderFontSize);
		table.getTableHeader().setFont(theDerivedFont);
		
		int lblFontSize = showLblFont.getSize() + getFontSizeOffset(); 
		theDerivedFont = showLblFont.deriveFont(showLblFont.getStyle(), lblFontSize);
		showLabel.setFont(theDerivedFont);
		
		int radiobtnFontSize = ordenesRadioBtnFont.getSize() + getFontSizeOffset(); 
		theDerivedFont = ordenesRadioBtnFont.deriveFont(ordenesRadioBtnFont.getStyle(), radiobtnFontSize);
		ordersRadio.setFont(theDerivedFont);
		
		radiobtnFontSize = fillsRadioBtnFont.getSize() + getFontSizeOffset(); 
		theDerivedFont = fillsRadioBtnFont.deriveFont(fillsRadioBtnFont.getStyle(), radiobtnFontSize);
		fillsRadio.setFont(theDerivedFont);
		
		radiobtnFontSize = allRadioBtnFont.getSize() + getFontSizeOffset(); 
		theDerivedFont = allRadioBtnFont.deriveFont(allRadioBtnFont.getStyle(), radiobtnFontSize);
		allRadio.setFont(theDerivedFont);
		
		// Updates the UI of every component in this panel so the new fonts and row height are laid
		// out.
		SwingUtilities.updateComponentTreeUI(this);
	}

	public void initSelectedMode(Mode mode) {
		// mode must be ORDERS, FILLS or ALL, the only keys in modeToButton. Selecting a radio from
		// code fires no ActionEvent, so the mode is also stored directly here.
		modeToButton.get(mode).setSelected(true);
		setSelectedMode(mode);
	}

	public void setSelectedMode(Mode mode) {
		// Only stores the mode; refreshLogsView reads it for each incoming record.
		selectedMode = mode;
		
	}


	public Mode getSelectedMode() {
		return selectedMode;
	}

	public boolean hasActiveDependentServices() {
		return model.hasDependingServicesActives();
	}

	
	/**
	 * Highlights the headers of columns with an active filter.
	 */
	class HeaderCellRenderer implements TableCellRenderer {
		/**
		 * The renderer that draws the header normally; this class only adjusts the background of
		 * what it returns.
		 */
		private final TableCellRenderer headerRenderer;

		private HeaderCellRenderer(TableCellRenderer renderer) {
			this.headerRenderer = renderer;
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			Component c = headerRenderer.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, column);

			// Only JLabel components are recolored; any other component is returned unchanged.
			if (c instanceof JLabel && table != null) {
				JLabel lbl = (JLabel) c;

				// Read before any change and used to restore headers without an active filter,
				// because the renderer component may be reused for every header cell.
				Color bgColor = table.getTableHeader().getBackground();

				// Convert the view column to a model column
				int mcol = table.convertColumnIndexToModel(column);

				// Highlight the column if it has a filter
				LogRecordProp prop = LogRecordProp.values()[mcol]; 
				
				// The view column is converted to a model column first because columns can be
				// moved. A column counts as filtered only when a filter list exists, filtering is
				// enabled and the list has a filter for that column's property.
				boolean activeFilter = ( filterKit.getFilterList() != null &&
						filterKit.getFilteringOptions().enabled && 
						filterKit.getFilterList().hasFilter(prop) );
				
				if (activeFilter ) {
					lbl.setBackground(ColorSettings.ORDER_STORE_VIEW_FILTER_ACTIVATED_COLOR);
				} else {
					// Restore the default header background
					lbl.setBackground(bgColor);				
				}
			}
			return c;
		}
	}
}
