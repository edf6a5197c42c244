/*
 * Wraps another cell renderer. Before delegating, it switches a ProductTableCellChange value
 * between its blink value and its restored value, depending on whether the FlashProvider reports
 * that cell as flashing.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers;

import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.ProductTableCellChange;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BlinkValueRenderer implements TableCellRenderer {

	private TableCellRenderer delegate;	
	private FlashProvider provider;
	
	public BlinkValueRenderer(TableCellRenderer anotherRenderer, FlashProvider provider) {
		this.delegate = anotherRenderer;
		this.provider = provider;
	}

	
	@Override
	public Component getTableCellRendererComponent(final JTable table,
												   Object value, 
												   boolean isSelected, 
												   boolean hasFocus, 
												   final int row, 
			                                       final int column) {
		
		//Get model column index from table column
		int mcol = table.convertColumnIndexToModel(column);
		
		// Flash state is looked up by view row and model column. Values of any other type pass
		// through unchanged. The change object itself is mutated, so the delegate renders the
		// swapped value.
		if(value instanceof ProductTableCellChange){
			final ProductTableCellChange change = (ProductTableCellChange)value;			
			//Check if we have to flash.
			if(provider.isFlashOn(row, mcol)){
				change.setValueAsBlinkValue();
			}else{
				change.restoreValue();
			}
		}		
		
		// The delegate receives the view column, not mcol, because JTable renderers work in view
		// indices.
		return delegate.getTableCellRendererComponent(table,
															 value, 
															 isSelected, 
															 hasFocus, 
															 row, 
															 column);
	}
		
}
