/*
 * Renders a cancel-reason cell as a combo box, restyling the same instance and returning it for
 * every cell. Selected rows take the table's selection colours, and other rows take the
 * ColorProvider's pair for the model row and column.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.gui.ui.comp.renderers.ColorProvider;
import com.norvidor.client.gui.ui.comp.view.quotes.ColorPair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.Serializable;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TradeCancelReasonComboBoxCellRenderer extends JComboBox<TradeCancelReason> implements TableCellRenderer, Serializable{
	
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(TradeCancelReasonComboBoxCellRenderer.class) ;
	private ColorProvider provider ;
	
	public TradeCancelReasonComboBoxCellRenderer(ColorProvider provider){
		super(TradeCancelReason.values());
		this.provider = provider ;
	}
	
		
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {			
		// A null value is coloured like any other value and clears the selection.
		if (value == null ) {
			log.debug("rendering null value") ;
		}
		Color bgrd = null ;
		Color fgrd = null ;
			
		int mcol = -1, mrow = -1 ;
		mcol = table.convertColumnIndexToModel(col) ;
		mrow = table.convertRowIndexToModel(row) ;

		if (isSelected) {
			fgrd = table.getSelectionForeground() ;
	        bgrd = table.getSelectionBackground() ;
		}else{
			// Row and column were converted to model indices above, so the provider sees the same
			// cell after sorting or column reordering.
			ColorPair colorPair = provider.getColorPair(mrow, mcol) ;
			fgrd = colorPair.frontColor ;
			bgrd = colorPair.backColor ;
		}		
		setBackground(bgrd);
		setForeground(fgrd);
		Font font = new Font("Arial", Font.PLAIN, 11);
		setFont(font) ;
		// The value is applied last, after colours and font, so the one shared component shows
		// this cell's reason when painted.
		setSelectedItem(value);
        return this ;
	}
}
