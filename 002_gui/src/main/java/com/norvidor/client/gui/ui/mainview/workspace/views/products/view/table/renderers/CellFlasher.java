/*
 * Flashes one table cell. On each timer tick from the Flasher base, it sends a table-changed event
 * for a single row and column so the renderers repaint that cell. KeyPair is a row and column key
 * compared by value.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class CellFlasher extends Flasher{
	
	private static final Log log = LogFactory.getLog(CellFlasher.class);
		
	private int row;
	private int col;
	
	
	public CellFlasher(JTable table,
					   int maxFlashes,
					   int flashInterval, 
					   FlashListener listener,
					   int row,
					   int col) {		
		
		super(table, maxFlashes, flashInterval, listener);
		this.row = row;
		this.col = col;
	}
	
	
	@Override
	public void doFlash(){
		try{
			//When setting off the timer... 
			TableModelEvent event = new TableModelEvent(table.getModel(),
														row,
														row,
														col);
	
			// A NullPointerException raised while building or firing the event is logged here
			// instead of leaving the timer callback.
			flash(event);
		}
		catch(NullPointerException npe){
			log.error("", npe);
		}
	}
	
		
	public static class KeyPair{
		private final int row;
		private final int col;
		
		public KeyPair(int row, int col){
			this.row = row;
			this.col = col;
		}

		@Override
		public int hashCode() {
			// Folds col and then row into the hash with the usual 31 multiplier. For row 2 and col
			// 3: 31*1+3 = 34, then 34*31+2 = 1056.
			final int prime = 31;
			int result = 1;
			result = prime * result + col;
			result = prime * result + row;
			return result;
		}

		@Override
		public boolean equals(Object obj){
			// Two keys are equal when both row and col match, which agrees with hashCode.
			final KeyPair value = (KeyPair)obj;			
			return (row == value.row) && (col == value.col);			
		}		
	}
}
