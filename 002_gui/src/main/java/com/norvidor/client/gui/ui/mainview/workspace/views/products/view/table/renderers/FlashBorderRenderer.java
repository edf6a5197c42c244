/*
 * Wraps another renderer and outlines a cell while it flashes. The delegate renders first. Then,
 * if the FlashProvider reports the cell as on and the value is a ProductTableCellChange with a
 * border color, a 2-pixel matte border in that color replaces the component's border.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers;

import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.ProductTableCellChange;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class FlashBorderRenderer implements TableCellRenderer {

	private TableCellRenderer delegate;	
	private FlashProvider provider;
	
	public FlashBorderRenderer(TableCellRenderer anotherRenderer,
							   FlashProvider provider) {
		this.delegate = anotherRenderer;
		this.provider = provider;
	}
	
	
	@Override
	public Component getTableCellRendererComponent(final JTable table,
												   final Object value, 
												   final boolean isSelected, 
												   boolean hasFocus, 
												   final int row, 
			                                       final int column) {
		
		// Delegating first means the border is set on the component the delegate actually returns.
		// That component must be a JComponent for the cast below.
		Component c = delegate.getTableCellRendererComponent(table,
															 value, 
															 isSelected, 
															 hasFocus, 
															 row, 
															 column);
		
		int mcol = table.convertColumnIndexToModel(column);
		
		//Check if we have to flash.
		if(provider.isFlashOn(row, mcol)){
			if(value instanceof ProductTableCellChange){
				ProductTableCellChange val = (ProductTableCellChange)value;
				Color colorBrd = val.getBorderColor();
				// A null border color leaves the delegate's border as it is, so only changes that
				// carry a color are outlined.
				if (colorBrd != null) {
					JComponent jc = (JComponent) c;
					Border border = BorderFactory.createMatteBorder(
							2, 2, 2, 2, colorBrd);
					jc.setBorder(border);
				}
			}			
		}
		return c;
	}
	
}
