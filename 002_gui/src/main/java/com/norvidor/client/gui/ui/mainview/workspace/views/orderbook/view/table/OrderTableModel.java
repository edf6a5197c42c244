/*
 * Serves as the Swing table model for the order book view, turning TradeOrder updates into
 * TradeOrderRow entries held in one of two ModelData stores: a large full list or a bounded list
 * of recent orders. addOrUpdate looks an order up by client order ID and either builds a new row
 * through OrderRowBuilder or formats each changed property and hands it to a per-order-type row
 * handler. After either path, colors and font are recomputed and the active store is told about
 * the row. The class also provides localized column names, per-column comparators that parse time,
 * date and number text, and a row filter check driven by the view's filter kit. Most public entry
 * points call SwingTools.checkEDT, so they are meant to run on the Swing event thread.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

import com.norvidor.client.arch.common.ColumnId;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.OrderProperty;
import com.norvidor.client.arch.common.order.OrderType;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.filters.Filter;
import com.norvidor.client.arch.filters.FilterList;
import com.norvidor.client.gui.ui.comp.view.quotes.ColorPair;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.exceptions.NoSuchBuilderException;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.interfaces.OrderStoreView;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.model.OrderStoreModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.OrderStoreTableProp;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.OrderStoreViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.builders.BlockTradeOrderRowBuilder;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.builders.OrderBookFormatter;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.builders.OrderRowBuilder;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.PriceSizeFormatter;
import com.norvidor.client.util.SegmentStatusHelper;

import java.awt.Font;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderTableModel 
        extends AbstractTableModel
{   
    private static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog(OrderTableModel.class);
    
    /**
     * Number of active order properties. getColumnCount reports it, and loadDisplayNames sizes
     * orderProperties with the same count, so every OrderStoreViewImpl column constant for an
     * active property must be below it.
     */
    public static int COLUMNS = OrderProperty.getActiveValues().length;

    /**
     * Store used after useFullItemsModel. It is created once in the constructor, so the same
     * instance is handed back on every switch to it.
     */
    private ModelData fullItems;
    
    /**
     * Bounded store holding at most LIMITED_SIZE rows, and the active store at construction.
     * useLastItemsModel builds a fresh bounded store instead of reusing this field.
     */
    private ModelData lastItems;

    private ModelData modelData; // Where all the rows data is. Do not save reference of this!
    
    /**
     * Fixed US locale keeps the text stable whatever the user's locale. The same instance formats
     * STAMP and EXPIRE_DATE values in getFormatedValue and parses time columns in compare, so both
     * sides agree on the pattern.
     */
    private SimpleDateFormat dateTimeFormatter = 
            new SimpleDateFormat("HH:mm:ss yyyy.MM.dd", 
                    new Locale("en","US"));
    
    /**
     * Used only in compare, to parse cells of date columns.
     */
    private SimpleDateFormat dateFormatter = 
            new SimpleDateFormat("yyyy.MM.dd", 
                    new Locale("en","US"));
    
    /**
     * Shared price and size format, used by parsePriceSize so sorting reads numbers the same way
     * they are shown.
     */
    private DecimalFormat priceSizeFormat = PriceSizeFormatter.instance().getDecimalFormat();
   

    private OrderStoreModel ordersModel;
    
    /**
     * Filled by loadColumnsForFilters with every listed property, whether or not it is active.
     * filter uses this direction, and getValueAt uses the reverse map on the next line.
     */
    private Map<OrderProperty,Integer> columnNameToNumberMap;
    private Map<Integer, OrderProperty> columnNumberToNameMap;
   
    private OrderRowBuilder rowBuilder;

    /**
     * Keyed by order type and chosen in getRowHandler. Types not put here by
     * loadTradeOrderRowHandler get no handler.
     */
    private Hashtable<OrderType, AbstractOrderRowHandler> tradeOrderRowHandler;

    /**
     * Indexed by column number. Slots for inactive properties stay null.
     */
    private OrderProperty[] orderProperties; 

    /**
     * Inverse of orderProperties, holding active properties only. modifyOrder skips any changed
     * property that has no entry here.
     */
    private Map<OrderProperty, Integer> orderPropertyPositions = new HashMap<OrderProperty, Integer>();

    private Map<OrderProperty, String> displayNames = new HashMap<OrderProperty, String>();

    /**
     * Field initializers run before the constructor body, so this value is already set when the
     * constructor calls newLastItemModelData.
     */
    private final int LIMITED_SIZE = getRealTimeMaxSize();
    
    /**
     * Set by running with -Dlogfire=true. It turns on the extra info logging in the add and fire
     * methods.
     */
    boolean logfire = Boolean.getBoolean("logfire");

	/**
	 * Both providers are consulted in calculatePresentation for each new or modified row.
	 */
	OrderStoreColorProvider colorProvider = new OrderStoreColorProvider();
	OrderStoreFontProvider fontProvider = new OrderStoreFontProvider();
	
    /**
     * Must run on the event thread. The two column maps and the handler table are created just
     * before the methods that fill them, so that order must be kept.
     */
    public OrderTableModel(OrderStoreModel ordersModel) {
        SwingTools.checkEDT(log);
		
        loadDisplayNames();
        this.ordersModel = ordersModel;
        this.fullItems = new ArrayListModelData(this, 32768);
        this.lastItems = newLastItemModelData();
        this.modelData = lastItems;
        
        this.rowBuilder = OrderRowBuilder.getInstance();
        this.columnNameToNumberMap = new Hashtable<OrderProperty, Integer>();
        this.columnNumberToNameMap = new Hashtable<Integer, OrderProperty>();
        loadColumnsForFilters();
        this.tradeOrderRowHandler = new Hashtable<OrderType, AbstractOrderRowHandler>();
        loadTradeOrderRowHandler();
    }

    public OrderStoreView getView() {
    	return ordersModel.getView();
    }
    
    /**
     * Integer.getInteger falls back to 1000 when the system property is absent or not a valid
     * integer.
     */
    private int getRealTimeMaxSize() {
    	return Integer.getInteger("osviRealTimeMaxSize", 1000);
	}

	/**
	 * Several types share a handler: LIMIT and BLOCK_TRADE use the simple handler, MARKET and
	 * MARKET_TO_LIMIT the market handler, and both stop-limit types the stop-limit handler.
	 */
	private void loadTradeOrderRowHandler() {
        tradeOrderRowHandler.put(OrderType.LIMIT, new SimpleOrderRowHandler());
        tradeOrderRowHandler.put(OrderType.MARKET_TO_LIMIT, new MarketOrderRowHandler());
        tradeOrderRowHandler.put(OrderType.MARKET, new MarketOrderRowHandler());
        tradeOrderRowHandler.put(OrderType.STOP_LIMIT, new StopLimitOrderRowHandler());
        tradeOrderRowHandler.put(OrderType.STOP_LIMIT_MERVAL, new StopLimitOrderRowHandler());
        tradeOrderRowHandler.put(OrderType.STOP, new StopOrderRowHandler());
        tradeOrderRowHandler.put(OrderType.BLOCK_TRADE, new SimpleOrderRowHandler());
    }
    
    /**
     * Only swaps the active store. It fires no table event, so the caller must refresh the table.
     */
    public void useFullItemsModel() {
    	modelData = fullItems;
    }
    
    /**
     * Each call builds a new bounded store, so rows from an earlier bounded store are not carried
     * over.
     */
    public void useLastItemsModel() {
    	modelData = newLastItemModelData();
    }
    
    private ModelData newLastItemModelData() {
    	return new ClosedListModelData(this, LIMITED_SIZE);
    }

    /**
     * Colors and font come from the current TradeOrder and are stored on the row. Calling this
     * after every build and every modify keeps the row's look in step with the order's latest
     * state.
     */
    private void calculatePresentation(TradeOrderRow row) 
    {
        TradeOrder order = row.getTradeOrder();
    	
		ColorPair colors = colorProvider.getColors(
				row.getTradeOrder());
		Font font = fontProvider.getFont(order);
            
		row.setPresentation(colors, font);
	}
    
    /**
     * Adds the row with notification on. A build failure is logged and the order is dropped
     * without reaching the store.
     */
    private void addOrder(TradeOrder order)
    {
        if (logfire) 
            log.info("addOrder()");
        try {
			TradeOrderRow row = rowBuilder.buildTradeOrderRow(order);
			calculatePresentation(row);
            modelData.add(row, true);
        } catch (NoSuchBuilderException e) {
            log.warn("No RowBuilder class found for Order Type: " + order.getOrderType());
        } catch (Exception e) {
            log.error("",e);
        }
        if (logfire) 
            log.info("addOrder() finished.");
    }
    
    /**
     * Bulk path: each row is added with notification off, then one fireTableDataChanged is sent if
     * the store holds any rows. An order that fails to build is logged and skipped while the rest
     * continue.
     */
    public void addOrders(List<TradeOrder> orders)
    {
        log.info("addOrders()");
        for (TradeOrder or : orders) {
            try {
    			TradeOrderRow row = rowBuilder.buildTradeOrderRow(or);
    			calculatePresentation(row);
                modelData.add(row, false);
            } catch (NoSuchBuilderException e) {
                log.warn("No RowBuilder class found for Order Type: " + or.getOrderType());
            } catch (Exception e) {
                log.error("",e);
            }
        }
        
        log.info("..added "+orders.size()+" orders.");
    	
    	final int size = modelData.size();
		if (size > 0) 
			this.fireTableDataChanged();
		
        if (logfire) log.debug("addOrders() finished.");
    }
    
    /**
     * These overrides only add logging around the standard event firing.
     */
    @Override
    public void fireTableRowsUpdated(int firstRow, int lastRow) {
        if (logfire) log.info("fireTableRowsUpdated("+firstRow+", "+lastRow+")");
    	super.fireTableRowsUpdated(firstRow, lastRow);
    }
    
    @Override
    public void fireTableRowsInserted(int firstRow, int lastRow) {
        if (logfire) log.info("fireTableRowsInserted("+firstRow+", "+lastRow+")");
    	super.fireTableRowsInserted(firstRow, lastRow);
    }
    
    @Override
    public void fireTableRowsDeleted(int firstRow, int lastRow) {
        if (logfire) log.info("fireTableRowsDeleted("+firstRow+", "+lastRow+")");
    	super.fireTableRowsDeleted(firstRow, lastRow);
    }
    
    /**
     * Maps each active property to its fixed view column, along with its localized header text.
     */
    private void loadDisplayNames()
    {
        orderProperties = new OrderProperty[OrderProperty.getActiveValues().length];

        loadDisplay(OrderStoreViewImpl.STAMP_COL, OrderProperty.STAMP);
        loadDisplay(OrderStoreViewImpl.SEGMENT_COL, OrderProperty.SEGMENT);
        loadDisplay(OrderStoreViewImpl.SYMBOL_COL, OrderProperty.SYMBOL);
        loadDisplay(OrderStoreViewImpl.ACCOUNT_COL, OrderProperty.ACCOUNT);
        loadDisplay(OrderStoreViewImpl.ACTION_TYPE_COL, OrderProperty.ACTION_TYPE);
        loadDisplay(OrderStoreViewImpl.ORDER_TYPE_COL, OrderProperty.ORDER_TYPE);
        loadDisplay(OrderStoreViewImpl.STATE_COL, OrderProperty.STATUS);
        loadDisplay(OrderStoreViewImpl.TOTAL_SIZE_COL, OrderProperty.TOTAL_SIZE);
        loadDisplay(OrderStoreViewImpl.ICEBERG_COL, OrderProperty.ICEBERG);
        loadDisplay(OrderStoreViewImpl.FILLED_SIZE_COL, OrderProperty.FILLED_SIZE);
        loadDisplay(OrderStoreViewImpl.WEIGHT_PRICE_AVERAGE_FILL_COL, OrderProperty.WEIGHT_AVERAGE_FILL_PRICE);
        loadDisplay(OrderStoreViewImpl.PRICE_COL, OrderProperty.PRICE);
        loadDisplay(OrderStoreViewImpl.STWL_PRICE_COL, OrderProperty.STWL_PRICE);
        loadDisplay(OrderStoreViewImpl.TIME_IN_FORCE_COL, OrderProperty.TIF);
        loadDisplay(OrderStoreViewImpl.EXPIRE_DATE_COL, OrderProperty.EXPIRE_DATE);
        loadDisplay(OrderStoreViewImpl.ORDER_ID_COL, OrderProperty.ORDER_ID);
        loadDisplay(OrderStoreViewImpl.SERVER_ORDER_ID_COL, OrderProperty.SERVER_ORDER_ID);
        loadDisplay(OrderStoreViewImpl.USERNAME_ID_COL, OrderProperty.USERNAME);
        loadDisplay(OrderStoreViewImpl.CASH_VOLUME_COL, OrderProperty.CASH_VOLUME);
        loadDisplay(OrderStoreViewImpl.CANCEL_ON_DISCONNECT_COL, OrderProperty.CANCEL_ON_DISCONNECT);
        loadDisplay(OrderStoreViewImpl.CPX_COL, OrderProperty.CPX);

    }

    private String display(OrderProperty prop) {
        // Header text is looked up under the property's enum constant name.
        return Lang.instance().getLocalString(OrderStoreTableProp.class,
                prop.name());
    }

    /**
     * Inactive properties are skipped, so their column slot stays null and they get no display
     * name or position.
     */
    private void loadDisplay(int col, OrderProperty prop)
    {
        if(prop.isActive()) {
            String displayName = display(prop);
            orderProperties[col] = prop;
            displayNames.put(prop, displayName);
            orderPropertyPositions.put(prop, col);
        }
    }
    
    /**
     * A null slot makes the HashMap lookup return null, so inactive columns have no header text.
     */
    public String getColumnName(int column) {
        SwingTools.checkEDT(log);
        return displayNames.get(orderProperties[column]);
    }

    /**
     * Precondition: prop must be active. For any other property the map returns null and unboxing
     * it throws NullPointerException.
     */
    public int getColFromProperty(OrderProperty prop)
    {
        return orderPropertyPositions.get(prop);
    }
    
    public OrderProperty getPropertyFromCol(int col)
    {
        return orderProperties[col];
    }
    
    
    public int getColumnCount() {
        SwingTools.checkEDT(log);
        return COLUMNS;
    }
    
    /**
     * The client order ID is looked up only in the active store. A miss adds a new row, and a hit
     * patches the existing one in place.
     */
    public void addOrUpdate(TradeOrder to) {
    	SwingTools.checkEDT(log);
    	TradeOrderRow row = modelData.getEntryByClOrdID(to.getClientOrderID());
        if(row == null)
            addOrder(to);
        else
            modifyOrder(to,row);
    }
    
    /**
     * Uses the row's current order, before setTradeOrder replaces it. A working LIMIT order is
     * handled as STOP_LIMIT and a working MARKET order as STOP. For example, a LIMIT order with
     * its working indicator set gets StopLimitOrderRowHandler.
     */
    private AbstractOrderRowHandler getRowHandler(TradeOrderRow row) {
        OrderType orderType = row.getTradeOrder().getOrderType();
        if (orderType == OrderType.LIMIT
                && row.getTradeOrder().getWorkingIndicator() )
            orderType = OrderType.STOP_LIMIT;

        if (orderType == OrderType.MARKET
                && row.getTradeOrder().getWorkingIndicator())
            orderType = OrderType.STOP;

        return tradeOrderRowHandler.get(orderType);
    }
    
    /**
     * Every property carried by the incoming order that has a column is formatted and written to
     * the row through the handler. Only then are the order, presentation and store updated. An
     * exception stops the loop and the store update, but values already written by the handler
     * remain on the row.
     */
    private void modifyOrder(TradeOrder to, TradeOrderRow row)
    {
        try
        {
            AbstractOrderRowHandler handler = getRowHandler(row);

            HashMap<OrderProperty, Object> changedProperties = to.getProperties();
            
            for (OrderProperty prop: changedProperties.keySet())
            {
                Object value = changedProperties.get(prop);
                Integer col = orderPropertyPositions.get(prop);
                
                if(col == null)
                    continue;
                
                handler.processValue( getFormatedValue(to, prop, value),
                                    row, col);
            }
       
            row.setTradeOrder(to);
            calculatePresentation(row);
            modelData.update(row);
        }
        catch (Exception e)
        {
            log.error("",e);
        }
        
    }
    
    /**
     * Null or empty text counts as zero. Text that BigDecimal cannot parse is logged and counts as
     * non-zero. For example "0.00" gives true, while "1,000" would fail to parse, which is why the
     * caller strips commas first.
     */
    private boolean isZero(String text)    {
        if(text == null || text.isEmpty())
            return true;

        try    {
            BigDecimal bd = new BigDecimal(text);
            return bd.compareTo(BigDecimal.ZERO) == 0;
        }
        catch (Exception e) {
            log.error("",e);
            return false;
        }
    }
    
    /**
     * Branches on the property: STAMP and EXPIRE_DATE go through dateTimeFormatter, ACCOUNT
     * ignores value and reads the order's account, sizes and prices have the rules below, and any
     * other property uses value.toString().
     */
    private String getFormatedValue(TradeOrder to, OrderProperty key, Object value){
        String rvalue = "";
        
        if( key.equals(OrderProperty.STAMP) ||
                key.equals(OrderProperty.EXPIRE_DATE))
            rvalue = dateTimeFormatter.format(value);
        else
            if(key.equals(OrderProperty.ACCOUNT))
                rvalue = BlockTradeOrderRowBuilder.buildAccountString(to.getAccount().toString());
            else if(key.equals(OrderProperty.FILLED_SIZE) ||
                key.equals(OrderProperty.TOTAL_SIZE) )
            {
                // Size values arrive as text. Zero or empty sizes show as "-". For example "0.000"
                // becomes "-", while "1,250" becomes "1250" for the zero test but is shown
                // unchanged.
                String valueStr = (String)value;
                rvalue = "-";
                if(valueStr != null &&  !valueStr.isEmpty() && !isZero(valueStr.replace(",", "")))
                    rvalue = valueStr;
            }
            else if(key.equals(OrderProperty.WEIGHT_AVERAGE_FILL_PRICE) ||
                   key.equals(OrderProperty.PRICE) ||
                   key.equals(OrderProperty.STWL_PRICE) ||
                   key.equals(OrderProperty.CASH_VOLUME) )
            {
                // Average fill price and cash volume pass 2 to the formatter; the other price
                // properties pass 0.
                int offset = (key == OrderProperty.WEIGHT_AVERAGE_FILL_PRICE || 
            		key == OrderProperty.CASH_VOLUME) ? 2: 0;
                
                // For a SimpleOrder, these two properties are formatted together with the order's
                // filled size.
                if( to instanceof SimpleOrder && 
                    (key.equals(OrderProperty.CASH_VOLUME) ||
                            key.equals(OrderProperty.WEIGHT_AVERAGE_FILL_PRICE)))
                {
                    SimpleOrder so = (SimpleOrder)to;
                    Size filledSize = so.getFilledSize();
                    rvalue = OrderBookFormatter.formatPriceForThis(getPID(to), (Price)value, offset, filledSize);
                }

                else
                {
                    Price price = (Price)value;

                    if(key.equals(OrderProperty.PRICE))
                    {
                        // A missing PRICE, or one with no amount, shows as "-".
                        if(price == null || price.getAmount() == null)
                            rvalue = "-";
                        else
                            rvalue = OrderBookFormatter.formatPriceForThis(getPID(to), (Price)value);
                    }

                    else if((price == null || price.isEmpty()) && key.isZeroAsDash())
                        rvalue = "-";

                    else
                        rvalue = OrderBookFormatter.formatPriceForThis(getPID(to), (Price)value);
                }
            }
            
            else  // Status info, order type, segment ect...
                rvalue = value.toString();

        return rvalue;
    }
    
    /**
     * The product code is the key the formatter receives for number formatting.
     */
    private String getPID(TradeOrder to)
    {
    	return to.getProductCode();
    }
    

    /**
     * Clears the active store and redraws the whole table.
     */
    public void removeAllRows() {
        modelData.clear();
        fireTableDataChanged();
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
    
    /**
     * Returns the TOCell from the row, not plain text, so renderers and comparators receive the
     * cell.
     */
    public Object getValueAt(int row, int col)
    {
        TradeOrderRow order = modelData.get(row);
        return getValueAt(order,col);
    }
    
    /**
     * Get trade order by row
     * 
     * @param rowIndex row index
     * 
     * @return trade order
     */
    public TradeOrder getTradeOrder(int rowIndex)
    {
        TradeOrderRow row = modelData.get(rowIndex);
        return row.getTradeOrder();
    }


    
    /**
     * Resolves the column through columnNumberToNameMap, not orderProperties.
     */
    private TOCell getValueAt(TradeOrderRow tradeOrderRow, int col)
    {
        OrderProperty orderProperty = columnNumberToNameMap.get(col);
        return tradeOrderRow.getValue(orderProperty);
    }
    
    public TradeOrderRow getOrder(int index){
    	SwingTools.checkEDT(log);
        return modelData.get(index);
    }
    
    /**
     * Returns null after logging when the order model throws ApplicationException.
     */
    public String getOrderDescription(String id){
    	SwingTools.checkEDT(log);
        try
		{
			return ordersModel.getOrderDescription(id);
		} catch (ApplicationException ae)
		{
			log.error(ae,ae);
		}
		return null;
    }
    
    /**
     *  Parse with priceSize Number format because it can be a decimal not necessary with "."
     * @param text
     * @return BigDecimal
     */
    private BigDecimal parsePriceSize(String text){
    	// Any parse failure yields zero, so an unreadable number sorts the same as "0".
    	try
        {
    		return (BigDecimal)priceSizeFormat.parse(text);
        } catch (Exception nfe){
        	return new BigDecimal(0);
        }
    }
    
    /**
     * Compare column values
     * 
     * @param prop column property
     * @param first first cell value
     * @param second second cell value
     * 
     * @return int -1, 0, 1 
     * @throws ParseException
     */
    private int compare(OrderProperty prop, String first, String second)
            throws ParseException
    {
        // Empty text sorts before any non-empty text. For example, comparing "" with "5" gives -1,
        // and two empties give 0.
        if (first.isEmpty() && second.isEmpty())
        {
            return 0;
        }
        
        if (!first.isEmpty() && second.isEmpty())
        {
            return 1;
        }
        
        if (first.isEmpty() && !second.isEmpty())
        {
            return -1;
        }
        
        // Checks run in a fixed order: time columns, then date columns, then number columns, and
        // otherwise a plain string comparison. A date parse failure throws ParseException to the
        // caller.
        if (OrderStoreView.timeCols.contains(prop))
        {
            // For Time Format
            return dateTimeFormatter.parse(first).compareTo(dateTimeFormatter.parse(second));
        }

        if (OrderStoreView.dateCols.contains(prop))
        {
            // For Date Format
            return dateFormatter.parse(first).compareTo(dateFormatter.parse(second));
        }

        if (OrderStoreView.numberCols.contains(prop))
        {
            // For Number Format
            return parsePriceSize(first).compareTo(parsePriceSize(second));
        }

        // Plain String.compareTo is case-sensitive, so "B" sorts before "a".
        return first.compareTo(second);
    }
    
    /**
     * Builds a comparator for one column's cells. Any exception, such as an unparseable date, is
     * logged and the pair counts as equal.
     */
    public Comparator<TOCell> getColComparator(final OrderProperty prop) 
    {
        return new Comparator<TOCell>()
        {
            @Override
            public int compare(TOCell first, TOCell second) {
                try
                {
                    return OrderTableModel.this.compare(prop,
                            first.getValue(), second.getValue());
                } catch (Exception e)
                {
                    log.error("LELELELELELELELE",e);
                }
                return 0;
            }
        };
    }
    
    /**
     * Keeps the two filter maps in step for a single property.
     */
    private void loadColumnForFilter(OrderProperty op, int col){
        columnNameToNumberMap.put(op, col);
        columnNumberToNameMap.put(col, op);
    }
    
    /**
     * Lists the same column pairs as loadDisplayNames but without the isActive check.
     */
    private void loadColumnsForFilters(){
        loadColumnForFilter(OrderProperty.STAMP, OrderStoreViewImpl.STAMP_COL);
        loadColumnForFilter(OrderProperty.SEGMENT, OrderStoreViewImpl.SEGMENT_COL);
        loadColumnForFilter(OrderProperty.SYMBOL, OrderStoreViewImpl.SYMBOL_COL);
        loadColumnForFilter(OrderProperty.ACCOUNT, OrderStoreViewImpl.ACCOUNT_COL);
        loadColumnForFilter(OrderProperty.ACTION_TYPE, OrderStoreViewImpl.ACTION_TYPE_COL);
        loadColumnForFilter(OrderProperty.ORDER_TYPE, OrderStoreViewImpl.ORDER_TYPE_COL);
        loadColumnForFilter(OrderProperty.STATUS, OrderStoreViewImpl.STATE_COL);
        loadColumnForFilter(OrderProperty.TOTAL_SIZE, OrderStoreViewImpl.TOTAL_SIZE_COL);
        loadColumnForFilter(OrderProperty.FILLED_SIZE, OrderStoreViewImpl.FILLED_SIZE_COL);
        loadColumnForFilter(OrderProperty.ICEBERG, OrderStoreViewImpl.ICEBERG_COL);
        loadColumnForFilter(OrderProperty.WEIGHT_AVERAGE_FILL_PRICE, OrderStoreViewImpl.WEIGHT_PRICE_AVERAGE_FILL_COL);
        loadColumnForFilter(OrderProperty.PRICE, OrderStoreViewImpl.PRICE_COL);
        loadColumnForFilter(OrderProperty.STWL_PRICE, OrderStoreViewImpl.STWL_PRICE_COL);
        loadColumnForFilter(OrderProperty.TIF, OrderStoreViewImpl.TIME_IN_FORCE_COL);
        loadColumnForFilter(OrderProperty.EXPIRE_DATE, OrderStoreViewImpl.EXPIRE_DATE_COL);
        loadColumnForFilter(OrderProperty.ORDER_ID, OrderStoreViewImpl.ORDER_ID_COL);
        loadColumnForFilter(OrderProperty.SERVER_ORDER_ID, OrderStoreViewImpl.SERVER_ORDER_ID_COL);
        loadColumnForFilter(OrderProperty.USERNAME, OrderStoreViewImpl.USERNAME_ID_COL);
        loadColumnForFilter(OrderProperty.CASH_VOLUME, OrderStoreViewImpl.CASH_VOLUME_COL);
        loadColumnForFilter(OrderProperty.CANCEL_ON_DISCONNECT, OrderStoreViewImpl.CANCEL_ON_DISCONNECT_COL);
        loadColumnForFilter(OrderProperty.CPX, OrderStoreViewImpl.CPX_COL);
    }
    
    /**
     * Returns the live map, so changes made by callers affect getValueAt and filter.
     */
    public Map<Integer, OrderProperty> getColumnNumberToNameMap(){
    	SwingTools.checkEDT(log);
        return columnNumberToNameMap;
    }
    
    /**
     * A single ID uses the notifying single removal. Several IDs are removed silently and followed
     * by one full data-changed event, which is also fired for an empty array. Each element is cast
     * to String.
     */
    public void removeTradeOrders(Object[] orders) {
        if(orders.length == 1) {
            removeTradeOrder((String)orders[0]);
        } else {
            for(Object order:orders) {
                String id = (String)order;
                modelData.remove(id, false);
            }
            fireTableDataChanged();
        }
    }    

    /**
     * Removes from the active store with notification on, as addOrder does for additions.
     */
    public void removeTradeOrder(String orderID){
        modelData.remove(orderID, true);
    }
    
    /**
     * Counts rows in whichever store is active now.
     */
    public int getRowCount() {
        return modelData.size();
    }
    
    /**
     * Accepts every row when no filter list exists or filtering is off. Otherwise a row must pass
     * every filter against the text of that filter's column.
     */
    public boolean filter(TradeOrderRow data)
    {
        FilterList filterList = ordersModel.getView().getFilterKit().getFilterList();
        boolean filteringEnabled = ordersModel.getView().getFilterKit().getFilteringOptions().enabled;
        if (filterList == null || !filteringEnabled)
            return true;

        for (Filter filter : filterList.getFilters())
        {
            ColumnId columnName = filter.getName();
            int col = columnNameToNumberMap.get(columnName);

            TOCell cellValue = getValueAt(data, col);
            if (!filter.apply(cellValue.getValue()))
                return false;
        }
        return true;
    }
    
    /**
     * Uses the symbol cell's text as the key for the segment status lookup and reports true only
     * for the disconnected status.
     */
    public boolean isContractHalted(int row)
    {
        // getValueAt returns the symbol cell, not its text
        TOCell symbolCell = (TOCell)getValueAt(row, OrderStoreViewImpl.SYMBOL_COL);
        String pid = symbolCell == null ? null : symbolCell.getValue();
        return SegmentStatusHelper.getSegmentStatus(pid) == SegmentStatusHelper.DISCONNECTED_STATUS;
    }
    
}
