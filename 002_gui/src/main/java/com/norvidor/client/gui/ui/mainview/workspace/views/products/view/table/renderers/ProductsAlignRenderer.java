/*
 * Wraps another renderer and sets the horizontal alignment of the returned label from a
 * ColumnsAlignProvider keyed by model column. Center is checked first, then left, then right. A
 * column the provider marks as none of these falls back to left.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers;

import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductsViewImpl;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class ProductsAlignRenderer implements TableCellRenderer {

	private TableCellRenderer delegate;
	private ProductsViewImpl.ColumnsAlignProvider columnsAlignProvider;
	
	public ProductsAlignRenderer(TableCellRenderer delegate,
			ProductsViewImpl.ColumnsAlignProvider columnsAlignProvider){
		
		this.delegate = delegate;
		this.columnsAlignProvider = columnsAlignProvider;
	}
	
	@Override
	public Component getTableCellRendererComponent(final JTable table,
												   final Object value, 
												   final boolean isSelected, 
												   boolean hasFocus, 
												   final int row, 
			                                       final int column) {
	
		// The -1 is replaced at once. The model index keeps the alignment attached to the column's
		// data when the user reorders columns.
		int mcol = -1;
		
		//Get model column index from table column
		mcol = table.convertColumnIndexToModel(column);
		
		Component c = delegate.getTableCellRendererComponent(table,
															 value, 
															 isSelected, 
															 hasFocus, 
															 row, 
															 column);
			
		
		// The delegate's component is cast to JLabel, so the wrapped renderer must return one.
		// Alignment is set on every call because the label is reused across cells.
		if(columnsAlignProvider.isCenter(mcol)){
			((JLabel)c).setHorizontalAlignment(SwingConstants.CENTER);
		}
		else if(columnsAlignProvider.isLeft(mcol)){
			((JLabel)c).setHorizontalAlignment(SwingConstants.LEFT);
		}
		else if(columnsAlignProvider.isRight(mcol)){
			((JLabel)c).setHorizontalAlignment(SwingConstants.RIGHT);
		}
		else{
			((JLabel)c).setHorizontalAlignment(SwingConstants.LEFT);
		}

		return c;
	}
}
