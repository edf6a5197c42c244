/*
 * Keeps, in static state, a FIFO of postponed block-trade confirmation dialogs and a list of trade
 * match IDs that already have an answer. The single instance is created lazily by getInstance and
 * subscribes to BTOrderConfirmedResponseEvent and AllocationAckEvent. inform adds an ID to the
 * answered list when an order reaches Confirmed or Out, or an allocation reaches CONFIRMED or
 * REJECTED. ConfirmationDialog reads that list before acting and enqueues itself on postpone. Each
 * wakeUp takes one queued dialog and shows it again unless its ID was answered in the meantime.
 */
package com.norvidor.client.gui.ui.mainview.view;

import com.norvidor.client.arch.common.AllocationStatus;
import com.norvidor.client.arch.common.order.status.Confirmed;
import com.norvidor.client.arch.common.order.status.Out;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.AllocationAckEvent;
import com.norvidor.client.events.internal.BTOrderConfirmedResponseEvent;
import com.norvidor.client.util.AlarmClockListener;
import com.norvidor.client.util.SyncFifo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DelayTimerForTradeBlockHandler implements AlarmClockListener, Subscriber
{
    private static final Log log = LogFactory.getLog(DelayTimerForTradeBlockHandler.class);
    // Cola para agregar las operaciones a postergar.
    private static SyncFifo delayedBlockTradesFifo;
    static final int BLOCKTRADE_MAX_ARRAY=50;
    //Lista para guardar los Trade Match ID confirmados
    private static List<String> confirmedBlockTrades = new ArrayList<String>();
    private static DelayTimerForTradeBlockHandler singleton = null;
    
    private DelayTimerForTradeBlockHandler()
    {
    	// The static queue only exists once the first instance is built, which is why all access
    	// goes through getInstance.
    	delayedBlockTradesFifo = new SyncFifo();
    	try
		{
			EventService.getInstance().subscribe(BTOrderConfirmedResponseEvent.class, this);
			EventService.getInstance().subscribe(AllocationAckEvent.class, this);
		}
		catch (InvalidEventTypeException e) { }
    }
    
    public static DelayTimerForTradeBlockHandler getInstance(){
        if (singleton == null)
            singleton = new DelayTimerForTradeBlockHandler();
        return singleton;
    }

    @Override
    public void wakeUp() {
        // One dialog per call: with three queued dialogs, three wakeUps are needed to show them
        // all.
        if( delayedBlockTradesFifo.size() != 0 ){
        	process((ConfirmationDialog) delayedBlockTradesFifo.get() );
        }
    }
    
    private void process(ConfirmationDialog dialog)
    {
    	String trdMatchID = dialog.getTrdMatchId();
    	log.debug("Waking up " + trdMatchID);
    	// A dialog answered while it was postponed is dropped here rather than shown.
    	if(!confirmedBlockTrades.contains(trdMatchID))
		{
			log.debug("Unconfirmed " + trdMatchID);
			dialog.setVisible(true);
		}
    }
    
    /**
     * After this, trades answered earlier are no longer known as answered, so their dialogs would
     * accept a new answer.
     */
    public void clean(){
    	delayedBlockTradesFifo.clean();
    	confirmedBlockTrades = new ArrayList<String>();
    }
    
    public void enqueueBTPendingConfirmation(ConfirmationDialog dialog, String trdMatchID){
    	if( !confirmedBlockTrades.contains(trdMatchID) )
    		delayedBlockTradesFifo.put( dialog );
    }
    
    public boolean isConfirmedBlockTrade(String trdMatchID){
        return confirmedBlockTrades.contains(trdMatchID);
    }
    
	@Override
	public void inform(GenericEvent event) {
		log.debug("Got a " + event.getClass());
		if (event instanceof BTOrderConfirmedResponseEvent){
			BTOrderConfirmedResponseEvent btEvent = (BTOrderConfirmedResponseEvent)event;
			String trdMatchID = btEvent.getTrdMatchId();
			if (trdMatchID == null) {
				log.debug("trdMatchID is null. " + trdMatchID);
				return;
			}
			
			// Only Confirmed and Out statuses count as answered; any other status leaves the ID
			// open.
			if (btEvent.getOrder().getStatus().equals(Confirmed.getInstance())
					|| btEvent.getOrder().getStatus().equals(Out.getInstance())) {
				log.debug("add to confirmedList " + trdMatchID);
				addIdxToConfirmedListFor( trdMatchID );
			}else
				log.debug("Alloc isn't Confirmed or Rejected " + trdMatchID);
		}
		else{
			// Every event that is not a BTOrderConfirmedResponseEvent is cast to
			// AllocationAckEvent, which holds as long as the subscriptions stay limited to these
			// two types.
			AllocationAckEvent allocAckEvent = (AllocationAckEvent) event;
			// The allocation ID is used as the key that dialogs compare against their trdMatchId.
			String trdMatchID = allocAckEvent.getAllocID();
			log.debug("AllocationAckEvent id " + trdMatchID);
			AllocationStatus status = allocAckEvent.getAllocStatus();
			if (status.equals(AllocationStatus.CONFIRMED) || status.equals(AllocationStatus.REJECTED)) {
				log.debug("Alloc is Confirmed or Rejected " + trdMatchID);
				if (trdMatchID == null) {
					log.debug("trdMatchID is null. " + trdMatchID);
					return;
				}
				log.debug("add to confirmedList " + trdMatchID);
				
				addIdxToConfirmedListFor( trdMatchID );
				
			}else
				log.debug("Alloc isn't Confirmed or Rejected " + trdMatchID);
		}

	}
    
    private void addIdxToConfirmedListFor( String trdMatchID )
    {
    	try
		{
			log.debug("Trying to add to confirmed " + trdMatchID);
			// The contains check keeps each ID at most once, even if both event types report the
			// same trade.
			if (!confirmedBlockTrades.contains(trdMatchID))
			{
				confirmedBlockTrades.add(trdMatchID);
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
