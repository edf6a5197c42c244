/*
 * Two-column Swing table model that reads its rows live from the view's StatsModel. Column 0 shows
 * each property name localized, and any other column shows that property's last sampled value.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.stats;

import com.norvidor.client.i18n.Lang;

import javax.swing.table.AbstractTableModel;

public class StatsTableModel extends AbstractTableModel {
	
	private static final long serialVersionUID = 1L;
	private StatsViewImpl view;
	/**
	 * The header texts are looked up once, when the table model is constructed.
	 */
	private final String NAME = Lang.instance().getLocalString("stats.property.name");
	private final String VALUE = Lang.instance().getLocalString("stats.property.value");
	
	
	public StatsTableModel(StatsViewImpl view) { 
		this.view = view;
	}

	@Override
	public int getRowCount() {
		// The count is fetched through the view's model on every call, so that model must exist
		// before the table asks for rows.
		return view.getModel().getPropertyCount();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Object getValueAt(int mrow, int mcol) {
		
		if(mcol == 0) {
			String name = view.getModel().getPropertyNameAt(mrow);
			return Lang.instance().getLocalString(name);
		}
		return view.getModel().getPropertyValueAt(mrow);
	}
	
	@Override
	public String getColumnName(int column) {
		return column == 0 ? NAME : VALUE;
	}
	
	

}
