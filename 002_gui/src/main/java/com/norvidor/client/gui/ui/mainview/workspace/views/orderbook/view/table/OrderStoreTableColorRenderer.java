/*
 * Wraps another TableCellRenderer so order-book cells take their colors and font from the TOCell
 * value. The delegate builds the component, then this renderer overrides its background,
 * foreground and font.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class OrderStoreTableColorRenderer implements TableCellRenderer {
    protected TableCellRenderer delegate;
    
    public OrderStoreTableColorRenderer(TableCellRenderer anotherRenderer) {
        this.delegate = anotherRenderer;
    }
    
    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
    	Color bgrd = null;
    	Color fgrd = null;
    	Font font = null;
    	// Every value rendered through this class must be a TOCell, or the cast throws
    	// ClassCastException.
    	TOCell cell = (TOCell) value;
    	
    	// Selection colors replace the cell's own pair, but the cell's font is applied in both
    	// cases.
    	if (isSelected) {
    		fgrd = table.getSelectionForeground();
    		bgrd = table.getSelectionBackground();
    		
    	} else {
    	 	fgrd = cell.getColors().frontColor;
    		bgrd = cell.getColors().backColor;
    	}
    	
    	font = cell.getFont();
    	
        // The delegate runs first so that the colors and font it sets are overwritten by the ones
        // chosen above.
        Component c = delegate.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
        c.setBackground(bgrd);
        c.setForeground(fgrd);
        c.setFont(font);
        
        return c;
    }

	/**
	 * Works only when the wrapped renderer is a DefaultTableCellRenderer; any other delegate makes
	 * this cast throw.
	 */
	public void setHorizontalAlignment(int alignment) {
		((DefaultTableCellRenderer)this.delegate).setHorizontalAlignment(alignment);
	}
}
