/*
 * Wraps another renderer and picks background and foreground colors for each products-table cell.
 * It reads the model row and its pid, looks up the product and its segment's market status, and
 * starts from the ColorProvider's colors. It then overrides them by case: depth cells in level
 * rows, section rows, empty cells, and ordinary cells. In ordinary cells the status column is
 * colored by segment and trading status and its text becomes the trading-session phase. The
 * delegate then renders with selection forced off, and the chosen colors are set on its component.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers;

import com.norvidor.client.arch.common.MarketStatus;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.common.product.TableProductProperties;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.CTTableModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.LevelRow;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.ProductDataRow;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.ProductTableCellChange;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.SectionRow;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.TrendWrapper;
import com.norvidor.client.services.products.helpers.PositionInBook;
import com.norvidor.client.util.ColorUtils;
import com.norvidor.client.util.SegmentStatusHelper;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProductsColorRenderer implements TableCellRenderer {

	private static final Log log = LogFactory.getLog(ProductsColorRenderer.class);		
	
	private TableCellRenderer delegate;
	private ColorProvider provider;
	private final Color ORANGE = Color.ORANGE;	
	private final Color GREEN = new Color(5, 209, 97);
	private final Color RED = new Color(237, 28, 36);
	private final Color BLUE = new Color(47,47, 255);
	/**
	 * Reads the section product color from preferences and keeps it current through observer
	 * updates, so section rows follow preference changes.
	 */
	private SectionStyle sectionStyle = new SectionStyle();
	private final Color MTR_PURPLE = new Color(102, 46, 107);
	private final Color DEPTH_COLOR = MTR_PURPLE;
	/**
	 * Gray parsed from an RGB string. Used for section-row cells outside the instrument column and
	 * for status cells in rows without an instrument.
	 */
	private final Color DEFAULT_BG = ColorUtils.convertStringToColor("64, 64, 64");
	
	public ProductsColorRenderer(TableCellRenderer anotherRenderer,
								 ColorProvider provider){
		
		this.delegate = anotherRenderer;
		this.provider = provider;
	}
	
	/**
	 * Maps the model column through the table's product properties to its column property. True
	 * only for PRODUCT.
	 */
	private boolean isInstrumentCol(CTTableModel tableModel, int column) {
		TableProductProp prop = tableModel.getTableProductProperties().getColumnNameFromReferenceIndex(column);
		return TableProductProp.PRODUCT == prop;
	}
	
	/**
	 * True when the model column's property is one of the depth columns.
	 */
	private boolean isDepthCol(CTTableModel tableModel, int column) {
		TableProductProp prop = tableModel.getTableProductProperties().getColumnNameFromReferenceIndex(column);
		return TableProductProperties.getDepthCols().contains(prop);
	}
	
	/**
	 * Foreground for depth values: yellow for best position, cyan for not best, the halted color
	 * for a halted instrument, white for any other position. A null position returns null.
	 */
	private Color getColorFromPosition(PositionInBook position) {
		if (position == null) {
			return null;
		}
		
		switch (position) {
		case BestPos:
			return Color.YELLOW;
		case NotBestPos:
			return Color.CYAN;
		case InstrumentHalted:
			return ColorSettings.HALTED_FG;
		default:
			return Color.WHITE;		
		}
	}
	
	@Override
	public Component getTableCellRendererComponent(final JTable table,
												   Object value, 
												   final boolean isSelected, 
												   boolean hasFocus, 
												   final int row, 
			                                       final int column) {
	
		// The data row is fetched by model index, so sorting does not pair a view row with the
		// wrong data.
		int mrow = table.convertRowIndexToModel(row);
		int mcol = table.convertColumnIndexToModel(column);
		CTTableModel tableModel = (CTTableModel)table.getModel();
		ProductDataRow dataRow = tableModel.getRowAt(mrow);
		String pid = dataRow.getPid();
		IProduct product = pid != null 
				? ProductUtils.getProductOrNull(pid)
				: null;
		
		// segmentOut is true only when a status is known and is not Open. A null pid or an unknown
		// status leaves it false.
		MarketStatus segmentStatus = pid != null ? SegmentStatusHelper.getSegmentStatus(pid) : null;
		boolean segmentOut = segmentStatus != null && segmentStatus!= MarketStatus.Open;
		
		// The provider colors are the defaults. The branches below may replace one or both.
		Color bgrd = provider.getBackground(row, mcol);
		Color fgrd = provider.getForeground(row, mcol);
		
		// The branches are exclusive and checked in order: a depth cell of a level row, a section
		// row, an empty value, and anything else.
		if (dataRow instanceof LevelRow && isDepthCol(tableModel, mcol)) {
			if (segmentOut) {
				// When the segment is not open, depth cells get the halted colors instead of the
				// depth purple.
				bgrd = ColorSettings.HALTED_BG;
				fgrd = ColorSettings.HALTED_FG;
			} else {
				bgrd = DEPTH_COLOR;
				// Only a TrendWrapper carries a book position. Any other value in a depth cell is
				// drawn white.
				if (value instanceof TrendWrapper) {
					TrendWrapper wrapper = (TrendWrapper)value;
					fgrd = getColorFromPosition(wrapper.getPositionInBook());
				} else {
					fgrd = Color.WHITE;
				}
			}
		} 
		else if (dataRow instanceof SectionRow) {
			if (isInstrumentCol(tableModel, mcol)) {
				// Section rows give the preference color only to the instrument column, and the
				// default gray to every other cell. The provider foreground is kept.
				bgrd = sectionStyle.getProductColor();			
			} else {				
				bgrd = DEFAULT_BG;								
			}
		}
		else if(value == null || "".equals(value)){
			// An empty cell keeps the provider colors unless its row has an instrument whose
			// segment is not open.
			if (segmentOut && pid != null) {
				// The segment of the instrument is not open.
				bgrd = ColorSettings.HALTED_BG;
				fgrd = ColorSettings.HALTED_FG;
			}
		}
		else{			
			// Set only when the status cell falls through to orange, so its text is later painted
			// black instead of white.
			boolean listed = false;
			
			//If the mcol belongs to the status column we set the color of the instrument.
			if(provider.isTheStatusCol(mcol) && !pid.isEmpty()){
				
				Status status = null;
				
				// A change wrapper holds the status name in getValue. A plain value is parsed
				// unless it is the string false. Enum valueOf throws IllegalArgumentException for
				// a name that is not a constant.
				if(value instanceof ProductTableCellChange){
					String str = (String)((ProductTableCellChange)value).getValue();
					status = Status.valueOf(str);
				}
				else if (!value.equals("false")) {
					status = Status.valueOf((String) value);
				}
				
				// A status cell holding false ends up UNAVAILABLE, which turns the background red
				// unless segment state decides first.
				if (status == null) {
					status = Status.UNAVAILABLE;
				}				
				
				/*
				 * Default colors. Determined by the segment and trading status.
				 */
				if(status != null){	
					// Segment state outranks instrument status: disconnected or disabled gives
					// red, and suspended gives blue. Only after that is the status itself
					// considered.
					if (segmentStatus == SegmentStatusHelper.DISCONNECTED_STATUS
						|| segmentStatus == MarketStatus.Disabled) {						
						bgrd = RED;
					}
					//Segment subscribed but suspended: show instruments as BLUE (Halted)
					else if (segmentStatus == SegmentStatusHelper.SUSPENDED_STATUS ) {						
						bgrd = BLUE;
					}
					// Overrode the default color if status comes as unavailable (u). Set RED
					else if (status == Status.UNAVAILABLE) {
						bgrd = RED;
					}
					else{
						// Within a usable segment, a halted product is blue, READY_TO_TRADE is
						// green, and any other status is orange.
						IProduct prod = ProductUtils.getProductOrNull(pid);
						if (prod != null && prod.isHalted()) {							
							bgrd = BLUE;
						}		 
						  else if (status == Status.READY_TO_TRADE) {							  	   						 							  
	                		bgrd = GREEN;
	                	}
	                 	else {
	                 		bgrd = ORANGE;
	                 		listed = true;
	                	}
					}					
				}				
				else{
					log.info("getTableCellRendererComponent(" + column + "/" + (value != null ? value.getClass().getName() : value) + "/" + value + ")");
				}
																			
		        // The status enum only picks the color. The text shown is the short name of the
		        // trading-session phase, or blank when the product lookup found nothing.
		        value = product  == null ? "" : product.getTradingSession().getPhase().getShortDisplayValue();
			}
			//This status cell should appears just like others if there is no instrument in the row.
			else if(provider.isTheStatusCol(mcol) && pid.isEmpty()){
				// A status cell in a row without an instrument is blanked and drawn in the default
				// gray.
				bgrd = DEFAULT_BG;
				value = "";
			}
			//  Default changes the color for unsubscribed and suspended products
	        else if(SegmentStatusHelper.isSegmentUnavailable(pid)){
	        	// For cells outside the status column, an unavailable segment changes only the
	        	// background. The foreground is decided below.
	        	bgrd = ColorSettings.HALTED_BG;
	        } 
	        
			if(value instanceof ProductTableCellChange){
	        	
	        	ProductTableCellChange tcChange = (ProductTableCellChange)value;
					        	  
	        	// Passes false for isSelected, which getFgColor does not read. A null result keeps
	        	// the current foreground.
	        	Color nFg = getFgColor(tcChange, mcol, false);
	    			
	    		if(nFg != null){
	    			fgrd = nFg;
	    		}		        	        	
	        }
			
			// A disconnected segment forces the halted foreground on every non-empty cell in the
			// row, overriding any update color chosen above.
			if (segmentStatus == SegmentStatusHelper.DISCONNECTED_STATUS) {
				fgrd = ColorSettings.HALTED_FG;
			}
			
			// The status column's foreground is set last, so nothing above overrides it: black on
			// orange, white otherwise.
			if (provider.isTheStatusCol(mcol)) {
				fgrd = (listed ? Color.BLACK : Color.WHITE); 
			}			
		}
		
		// Selection is passed as false, so the delegate applies no selection colors, and selected
		// cells are drawn with the same colors as unselected ones.
		Component c = delegate.getTableCellRendererComponent(table,
															 value, 
															 false, 
															 hasFocus, 
															 row, 
															 column);
		
		c.setBackground(bgrd);		
		c.setForeground(fgrd);
		
		return c;
	} 	
	
	/**
	 * Returns the change's update color for common price, size, change-price and TNA columns. For
	 * last price and last size columns, the border color is used when present. If a column matches
	 * both groups, the border color wins because it is checked second. Returns null when neither
	 * applies.
	 */
	private Color getFgColor(ProductTableCellChange tcChange, 
							 int mcol, 
							 boolean isSelected){
		
		Color fgrd = null;
		
		Color colorUpd = tcChange.getFgColor();

		//Change color only for price, size, change and TNA columns.
		if(colorUpd != null){
			if(provider.isACommonPriceCol(mcol) || provider.isASizeCol(mcol) || 
			   provider.isAChangePriceCol(mcol) || provider.isATNACol(mcol)){
				fgrd = colorUpd;
			}									
		}
		
		if(provider.isTheLastPriceCol(mcol) || provider.isTheLastSizeCol(mcol)){
			
			Color colorBrd = tcChange.getBorderColor();
			if(colorBrd != null){
				fgrd = colorBrd;
			}
		}
		
		return fgrd;
	}	
}
