/*
 * Flashes a whole row. On each timer tick from the Flasher base, it builds an update event
 * covering every column of one row and hands it to flash, which toggles the state and repaints.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

final class RowFlasher extends Flasher{
	
	/**
	 * Row to flash.
	 */
	private int row;
	
	
	public RowFlasher(JTable table,
			   		  int maxFlashes,
			   		  int flashInterval, 
			   		  FlashListener listener,
			   		  int row) {		
		
		super(table, maxFlashes, flashInterval, listener);
		this.row = row;
	}
	
	
	@Override
	public void doFlash(){
		TableModelEvent event = 
				new TableModelEvent(table.getModel(),
									row,
									row,
									TableModelEvent.ALL_COLUMNS,
									TableModelEvent.UPDATE); 
		
		flash(event);		
	}		
}
