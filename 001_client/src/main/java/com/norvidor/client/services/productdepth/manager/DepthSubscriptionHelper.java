/*
 * Sends depth market-data subscribe and unsubscribe requests for products, overriding the
 * subscribe and unsubscribe hooks of ProductSubscriptionSupport. Each subscribe request carries
 * the current marketDepth, so updateSubscriptionParams stores a new depth and then calls
 * resubscribeAll. The helper also listens for market-data rejections. For request ids marked as
 * depth requests, it passes the id to removeDueRejection, which yields the symbol, and republishes
 * the rejection as an internal MarketDataRqRejectEvent. Requests go out through the registered
 * EventDispatcher, and connection and application errors are logged, not thrown.
 */
package com.norvidor.client.services.productdepth.manager;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.MarketDataRequestRejected;
import com.norvidor.client.events.external.ProductDepthDataRequestEvent;
import com.norvidor.client.events.external.UnsuscribeSymbolEvent;
import com.norvidor.client.events.internal.MarketDataRqRejectEvent;
import com.norvidor.client.services.products.helpers.MarketDataRequestIdUtil;
import com.norvidor.client.services.products.helpers.ProductSubscriptionSupport;
import com.norvidor.client.util.CoreServiceUtils;

import java.util.Collections;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DepthSubscriptionHelper extends ProductSubscriptionSupport implements Subscriber {

    private static final Log log = LogFactory.getLog(DepthSubscriptionHelper.class);

    /**
     * Null until setMarketDepth or updateSubscriptionParams is called; it is sent as-is in each
     * depth request.
     */
    private Integer marketDepth;


    public DepthSubscriptionHelper(){
        try {
            // Registers for external rejections and internal ServiceNotReadyEvent. An
            // InvalidEventTypeException is swallowed, which leaves the helper without those
            // notifications.
            EventService.getInstance().subscribe(MarketDataRequestRejected.class, this);
            InternalEventService.getInstance().subscribe( ServiceNotReadyEvent.class, this);
        }
        catch (InvalidEventTypeException e) {
        }
    }

    /**
     * This method is a notification of a MarketDataRejection and translate it
     * to a specific event for depth
     *
     * @param event a MarketDataRequestRejected event
     */
    public void inform(GenericEvent event) {
         if( event instanceof MarketDataRequestRejected ) {
            MarketDataRequestRejected evento = (MarketDataRequestRejected) event;
            String reqId =  evento.getReqId();

            // Handles only aggregated or non-aggregated depth request ids; a rejection for any
            // other id is ignored.
            boolean isToDepth = MarketDataRequestIdUtil.getInstance().isIdForAggregatedDepth(reqId) || MarketDataRequestIdUtil.getInstance().isIdForNonAggregatedDepth(reqId);
            if(isToDepth){
                String text = evento.getText();
                String reason = evento.getReason();
                // The symbol comes from removeDueRejection, called with the rejected request id.
                String symbol = removeDueRejection(reqId);

                MarketDataRqRejectEvent evt = new MarketDataRqRejectEvent( text, reason, symbol, true );
                InternalEventService.getInstance().publish(evt);
                log.error("No fue posible subscribirse a MD para Profundidad: "+text);
            }
        }
    }

    protected void unsubscribe(String pid, SubscriptionInfo info) {
        log.info("** Sending unsubscribe "+info);
        sendMktDataUnsubscriptionFor(pid, info);
    }

    protected void subscribe(String pid, SubscriptionInfo info) {
        log.info("**** Sending subscribe "+info);
        sendMktDataSubscription(pid, info);
    }




    private void sendMktDataUnsubscriptionFor(String pid, SubscriptionInfo subs){
        UnsuscribeSymbolEvent pr;

        try{
        	// Uses the same subscription id as the original request, with a one-product list.
        	pr = new UnsuscribeSymbolEvent(subs.getSubscriptionId(), Collections.singletonList(pid));
            EventDispatcher ed = SingletonRegistry.getSingleton(EventDispatcher.class);
            ed.sendEvent(pr);
        }catch(ConnectionException e){
            log.error(e,e);
        }
    }

    private void sendMktDataSubscription(String pid, SubscriptionInfo subscriptionInfo){

        try{
            // The product is looked up to get the exchange code of its segment for the request.
            IProduct product = CoreServiceUtils.getProductById(pid);
            // The depth sent is whatever marketDepth holds at the moment of sending.
            SingletonRegistry.getSingleton(EventDispatcher.class).sendEvent(
                    new ProductDepthDataRequestEvent(subscriptionInfo.getSubscriptionId(),
                            product.getSegment().getExchangeCode(),
                            pid,
                            marketDepth,
                            subscriptionInfo.isAggregated()));
        } catch (ConnectionException e) {
            log.error(e,e);
        } catch (ApplicationException e) {
            log.error(e,e);
        }
    }



    public Integer getMarketDepth() {
        return this.marketDepth;
    }

	public void setMarketDepth(Integer marketDepthSelected) {
		this.marketDepth = marketDepthSelected;
	}
	
	public void updateSubscriptionParams(Integer marketDepth){
		this.marketDepth = marketDepth;
		// The new depth is stored first, so every resubscription carries it.
		resubscribeAll();
	}

}
