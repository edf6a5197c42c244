/*
 * Applies the same postpone-and-reshow scheme to trade cancellation dialogs, keyed by trade ID.
 * TradeCancelAnsweredEvent marks an ID answered, wakeUp takes one queued ConfirmationDialog at a
 * time, and process shows it with an alert sound only if that ID is still unanswered. The queue
 * and the answered list are static, so every instance shares them.
 */
package com.norvidor.client.gui.ui.mainview.view;

import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.TradeCancelAnsweredEvent;
import com.norvidor.client.util.AlarmClockListener;
import com.norvidor.client.util.SyncFifo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DelayTimerForTradeCancelHandler implements AlarmClockListener, Subscriber {
	
    private static final Log log = LogFactory.getLog(DelayTimerForTradeCancelHandler.class);
    
    // Cola para agregar las operaciones a postergar.
    private static SyncFifo delayedCancelledTradesFifo;
    // Lista para guardar los Trade ID de cancelaciones ya respondidas
    private static List<String> answeredCancelledTrades = new ArrayList<String>();
    
    private static DelayTimerForTradeCancelHandler singleton = null;
    
    /**
     * The constructor is public, and each construction replaces the shared static queue,
     * discarding dialogs queued earlier; each instance also subscribes itself to the event.
     */
    public DelayTimerForTradeCancelHandler()
    {
    	DelayTimerForTradeCancelHandler.delayedCancelledTradesFifo = new SyncFifo();
    	try
		{
			EventService.getInstance().subscribe(TradeCancelAnsweredEvent.class, this);
		}
		catch (InvalidEventTypeException e) { }
    }
    
	@Override
    public void wakeUp() {
        if( delayedCancelledTradesFifo.size() != 0 ){
        	process((ConfirmationDialog) delayedCancelledTradesFifo.get());
        }
    }
    
    /**
     * The lookup uses the dialog's trdMatchId, so that value must equal the trade ID carried by
     * TradeCancelAnsweredEvent for an answered cancellation to be skipped.
     */
    private void process(ConfirmationDialog dialog)
    {
    	String trdMatchID = dialog.getTrdMatchId();
    	log.debug("Waking up " + trdMatchID);
    	if(!answeredCancelledTrades.contains(trdMatchID))
		{
			log.debug("Unconfirmed " + trdMatchID);
			dialog.setVisible(true);
			// The alert only plays when the dialog is actually shown, not when an answered one is
			// dropped.
			GUIConnectionAdmin.getInstance().getMainWindow().playTradeCancelAlert();
		}
    }
    
    public void clean(){
    	DelayTimerForTradeCancelHandler.delayedCancelledTradesFifo.clean();
    	DelayTimerForTradeCancelHandler.answeredCancelledTrades = new ArrayList<String>();
    }
    
    public void enqueuePendingConfirmation(ConfirmationDialog dialog, String tradeId){
    	// An already answered cancellation is never queued, so a later wakeUp cannot show it
    	// again.
    	if( !answeredCancelledTrades.contains(tradeId) )
    		DelayTimerForTradeCancelHandler.delayedCancelledTradesFifo.put(dialog);
    }
    
    public boolean isAnsweredCancelledTrade(String tradeId){
        return DelayTimerForTradeCancelHandler.answeredCancelledTrades.contains(tradeId);
    }
    
	@Override
	public void inform(GenericEvent event) {
		log.debug("Got a " + event.getClass());
		// Any other event type reaching this subscriber is ignored.
		if (event instanceof TradeCancelAnsweredEvent){
			TradeCancelAnsweredEvent tradeCancelAnsweredEvent = (TradeCancelAnsweredEvent)event;
			String trdMatchID = tradeCancelAnsweredEvent.getTradeId();
			if (trdMatchID == null) {
				log.debug("trdMatchID is null. " + trdMatchID);
				return;
			}
			log.debug("add to confirmedList " + trdMatchID);
			addIdxToAnsweredListFor( trdMatchID );
		}
	}
    
    private void addIdxToAnsweredListFor( String trdMatchID ) {
    	try
		{
			log.debug("Trying to add to confirmed " + trdMatchID);
			// The contains check keeps each trade ID at most once even when the answer arrives
			// repeatedly.
			if (!answeredCancelledTrades.contains(trdMatchID))
			{
				answeredCancelledTrades.add(trdMatchID);
				log.debug("Added " + trdMatchID);
			} else
			{
				log.debug("Already contained " + trdMatchID);
			}
		}
		catch (Exception e)
		{
			log.error(e, e);
		}
    }
}
