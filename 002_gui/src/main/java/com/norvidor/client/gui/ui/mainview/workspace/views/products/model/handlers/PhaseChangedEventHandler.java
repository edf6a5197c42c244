/*
 * Reacts to trading session phase changes for either the products table or the order book,
 * depending on which constructor built the handler. With a products model, each displayed product
 * in the changed session gets its segment status recomputed, and the result is published as a
 * property change event for the usual table update path. With an order store model, entering the
 * CPX phase redraws every active CPX limit order. Each constructor sets only one of the two
 * models, so each instance runs one of the two branches.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers;

import com.norvidor.client.arch.common.order.LimitOrder;
import com.norvidor.client.arch.common.order.status.Active;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.tradingsession.PhaseChangedEvent;
import com.norvidor.client.arch.common.tradingsession.TradingSession;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.ProductPropertiesChangedEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.model.OrderStoreModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.ProductsModel;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.ProductPropertiesChangeSet;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PhaseChangedEventHandler extends GenericEventHandler {

    private static final Log log = LogFactory.getLog(PhaseChangedEventHandler.class);

    private ProductsModel productsModel;
    private OrderStoreModel orderStoreModel;
    
    
    /**
     * Leaves orderStoreModel null, so only the products branch runs.
     */
    public PhaseChangedEventHandler(ProductsModel prodModel) {
       productsModel = prodModel;
    }
    
    /**
     * Leaves productsModel null, so only the order book branch runs.
     */
    public PhaseChangedEventHandler(OrderStoreModel orderStoreModel) {
        this.orderStoreModel = orderStoreModel;
    }



    @Override
    public void processEvent(GenericEvent ev) throws Exception {
        PhaseChangedEvent event = (PhaseChangedEvent) ev;
        processPhaseChange(event.getTradingSession());
   }
    
    
    private void processPhaseChange(TradingSession tradingSession) {

        if (productsModel != null) {
            log.info("Trading Session Phase changed :" + tradingSession);
            try {
                List<String> pids = productsModel.getProducts();
                ProductManager productManager =
                ServiceManager.getInstance().getService(ProductManager.class);
                for (String pid : pids) {
                    IProduct product = productManager.getProduct(pid);
                    // Products of other sessions are skipped; sessions are compared with equals.
                    if (product.getTradingSession().equals(tradingSession)) {
                        ProductPropertiesChangeSet changeset =
                        productManager.processChangesForSegmentStatus(product, null);
                        InternalEventService.getInstance().publish(new ProductPropertiesChangedEvent(changeset));
                    }

                }
            } catch (ServiceException e) {
                // A ServiceException raised inside the try stops the loop, so the products not yet
                // reached are not updated.
                log.error("",e);
 
            }
            
            
            
        }
        
        // Orders change only when the new phase is CPX; every other phase leaves the order book as
        // it is.
        if (orderStoreModel != null 
                && TradingSessionPhase.CPX == tradingSession.getPhase()) {
            try {
                // The filtered orders are collected into a list first, so filtering is complete
                // before any updateView call; only active CPX limit orders are redrawn.
                orderStoreModel.getAllOrders().stream()
                    .filter(o -> o instanceof LimitOrder 
                                    && ((LimitOrder)o).isCpx()
                                    && Active.getInstance() == o.getStatus())
                    .collect(Collectors.toList()).forEach(o -> orderStoreModel.updateView(o));
            } catch (ApplicationException e) {
                log.error("", e);
            }
        }
      

        
    }

}
