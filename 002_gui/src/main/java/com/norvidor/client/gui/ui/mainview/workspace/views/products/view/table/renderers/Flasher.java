/*
 * Base for timed flashing. A repeating Swing Timer calls the subclass's doFlash, which builds a
 * TableModelEvent and passes it to flash. flash toggles the on/off state, counts each switch to
 * on, sends the event to the table so renderers repaint, and calls stopFlash once the count
 * exceeds maxFlashes. stopFlash stops the timer, notifies the listener and drops the table and
 * listener references.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

abstract class Flasher {

	private static final Log log = LogFactory.getLog(Flasher.class);
	
	/**
	 * Internal cell flash counter.
	 */
	private volatile int numberOfFlashes;
	/**
	 * Maximum number of flashes.
	 */
	private final int maxFlashes;
	/**
	 * Flag that indicates whether flash is on or not.
	 */
	private volatile boolean isFlashOn;
	/**
	 * Flashing timer.
	 */
	private Timer timer;
	
	private FlashListener listener;
	
	
	protected JTable table;
	
	
	public Flasher(JTable table,
				   int maxFlashes,
				   int flashInterval, 
				   FlashListener listener) {
		
		this.table = table;
		this.maxFlashes = maxFlashes;
		this.numberOfFlashes = 0;
		this.isFlashOn = false;
		
		this.listener = listener;
		
		this.timer = new Timer(flashInterval, new ActionListener(){				
			@Override
			public void actionPerformed(ActionEvent e){
				doFlash();						
			}
		});
		// With an initial delay of 0, the first toggle happens as soon as startFlash runs rather
		// than one interval later.
		this.timer.setInitialDelay(0);
		this.timer.setRepeats(true);
	}
	
	
	public int getNumberOfFlashes(){
		return numberOfFlashes;
	}
	
	public boolean isDoneFlashing()
	{
		// Done only after the count passes maxFlashes. With maxFlashes 3, the on phases count 1,
		// 2, 3, and the fourth switch to on makes 4 and stops the flasher.
		return numberOfFlashes > maxFlashes;
	}
	
	public void startFlash(){
		// stopFlash nulls the timer, so a startFlash after stopping does nothing.
		if(timer != null){
			timer.start();
		}
	}
	
	public void stopFlash(){
		timer.stop();
		timer = null;		
		
		// The flag is cleared before the listener is notified, so the listener sees the flasher as
		// off.
		isFlashOn = false;
		
		try{
			listener.onFlashDone(this);
		}
		catch(NullPointerException npe){
			log.error("", npe);
		}
		listener = null;
		
		table = null;
	}
	
	public boolean isFlashOn(){
		return isFlashOn;
	}
	
	protected void flash(TableModelEvent event) {		
		isFlashOn = !isFlashOn;
		if (isFlashOn) {
			numberOfFlashes++;			
		}		
		
		// The event goes directly to this JTable's tableChanged rather than through the model, so
		// only this table reacts to the repaint range.
		table.tableChanged(event);
				
		if (isDoneFlashing()) { stopFlash(); }
	}
	
	public abstract void doFlash();
}
