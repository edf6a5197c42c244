/*
 * Sends a prepared Round of test orders to the order service on one background thread and reports
 * progress to a listener. load stores the round and primes it, and fire then reads that round's
 * orders and delay. With a zero delay, fire sends the whole list in a single call; otherwise it
 * sends one order at a time and waits the delay between orders. stop clears the started flag and
 * wakes the waiting sender, so the loop ends before the next order. After sending ends, the
 * round's order list is cleared and the listener's gunEmpty is called.
 */
package com.norvidor.client.util.ordergen;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends the test orders prepared by a {@link Round}, either all at once or one by one with a delay.
 */
public class OrderGun {
    private static final Log log = LogFactory.getLog( OrderGun.class );
    /**
     * A single-thread executor queues each fire call and runs them one after another, so two sends
     * never overlap.
     */
    private final Executor requestSubmitter = Executors.newSingleThreadExecutor();
    /**
     * Volatile so that a stop call from another thread is seen by the sending loop on the executor
     * thread.
     */
    private volatile boolean started = false;        
    private final OrderGunListener listener;
    private Round round;
    		
	/**
	 * Returns null when the service lookup fails, and fire then logs the failure and sends
	 * nothing.
	 */
	private OrderService getOrderService() {
    	try {
			return ServiceManager.getInstance().getService(OrderManager.class);
		} catch (ServiceException e) {
			log.error("",e);
		}
		return null;		
	}	            	

	public OrderGun( OrderGunListener listener ) {
		this.listener = listener;
	}
	
	public String load( Round round ) throws OrderGenException {
		this.round = round;
		return round.prime();
	}
	
	/*
	 * Counts one sent order and notifies the listener when the sent count hits a percent step.
	 */
	private void updateStats() {
		round.incrementSent();
		// Notifies on whole-percent steps: with 200 orders, 100 * sent % 200 is zero for every
		// even sent count, and with 300 orders it is zero every third order.
		if ( 100 * round.getSent() % round.getTradeOrders().size() == 0 ) {
            log.info("Sending stats update..");
			listener.updateStats( round.getSent() );
        }
	}
		
	private void allSent() {
		round.allSent();
		listener.updateStats( round.getSent() );
	}
	
	public int getLoadedQuantity(){
		return round == null ? 0 : round.getTradeOrders().size();
	}
			
	public void fire() {
		log.info("sending orders..");
		started = true;
        requestSubmitter.execute(() -> {
            OrderService orderService = getOrderService();
            try {
                if ( orderService == null ) {
                    log.error("Order service unavailable, no orders sent");
                } else if ( round.getDelay() != 0 ) {
                    // A one-element list is reused so each call to the service sends exactly one
                    // order.
                    Collection<TradeOrder> toList = new ArrayList<>(1);
                    for ( TradeOrder to : round.getTradeOrders() ) {
                        if ( !started ) {
                            break;
                        }
                        toList.clear();
                        toList.add( to );                    
                        orderService.sendTestOrders( toList );
                        updateStats();
                        try {
                            // Waits on this gun's monitor, the same one stop notifies, so a stop
                            // ends the delay early instead of after the full timeout.
                            synchronized ( this ) {
                                wait( round.getDelay() );
                            }                    
                        } catch (InterruptedException e) {
                            log.error("",e);
                        }
                    }
                } else {
                	orderService.sendTestOrders( round.getTradeOrders() );
                	allSent();
                }
            } catch (ApplicationException e) {
                log.error("",e);
            }
            // Clearing the list makes getLoadedQuantity return 0 once sending is over.
            round.getTradeOrders().clear();
            started = false;
            listener.gunEmpty();
        });
	}
	
	public void stop() {
		log.info("Stop order sending..");
		started = false;
		synchronized( this ) {
			notify();
		}
	}	 
}
