/*
 * Edits a cancel-reason table cell with a combo box listing every TradeCancelReason, coloured like
 * the surrounding row. Each edit builds a fresh combo and preselects the current reason. Later
 * picks are recorded through actionPerformed, and getCellEditorValue returns that value to the
 * table.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.gui.ui.comp.renderers.ColorProvider;
import com.norvidor.client.gui.ui.comp.view.quotes.ColorPair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TradeCancelReasonCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Last reason shown or picked; it carries over from the previous edit when a cell holds a
	 * value that is not a TradeCancelReason.
	 */
	private TradeCancelReason reason;
	private List<TradeCancelReason> listReason;
	private ColorProvider provider;
	
	public TradeCancelReasonCellEditor(ColorProvider colorProvider)
	{
		provider = colorProvider;
		listReason = Arrays.asList(TradeCancelReason.values());
	}
	
	@Override
	public Object getCellEditorValue() {
		return reason;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{	
		if (value instanceof TradeCancelReason)
			reason = (TradeCancelReason) value;
		JComboBox<TradeCancelReason> comboReason = new JComboBox<TradeCancelReason>();
		for(TradeCancelReason aReason : listReason)
		{
			comboReason.addItem(aReason);
		}		
		comboReason.setSelectedItem(reason);
		// The listener is added after setSelectedItem, so setting the initial selection does not
		// call actionPerformed.
		comboReason.addActionListener(this);
		Color fgrd, bgrd ;
		if (isSelected) {
			fgrd = table.getSelectionForeground() ;
	        bgrd = table.getSelectionBackground() ;
		} else {
			// View indices are converted to model indices so colours follow the data when the
			// table is sorted or its columns are moved.
			ColorPair colorPair = provider.getColorPair(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column)) ;
			fgrd = colorPair.frontColor;
			bgrd = colorPair.backColor;
		}		
		comboReason.setBackground(bgrd);
		comboReason.setForeground(fgrd);	
		Font font = new Font("Arial", Font.PLAIN, 11);
		comboReason.setFont(font);
		return comboReason;
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		JComboBox<TradeCancelReason> comboReason = (JComboBox<TradeCancelReason>) event.getSource();
		reason = (TradeCancelReason) comboReason.getSelectedItem();		
	}
}
