package com.norvidor.client.services.userbestprices.manager;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.SimplePriceOrder;
import com.norvidor.client.arch.common.order.status.Active;
import com.norvidor.client.arch.common.order.status.PartiallyFilled;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.events.internal.InternalOrderEvent;
import com.norvidor.client.services.productdepth.DepthItem;
import com.norvidor.client.services.productdepth.ProductPriceDepth;
import com.norvidor.client.services.products.handlers.OrdersHandler;
import com.norvidor.client.services.userbestprices.interfaces.UserBestPriceService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, per product id, a depth built only from this user's own orders. A product gets an entry
 * only once one of its orders is Active or PartiallyFilled, and all entries are dropped on stop.
 */
public class UserBestPriceDataManager extends DefaultServiceImpl implements UserBestPriceService {
    private ConcurrentHashMap<String, ProductPriceDepth> bestProductData = new ConcurrentHashMap<String, ProductPriceDepth>();

    private InternalEventService internalEvtSrv = InternalEventService.getInstance();

    private OrdersHandler handler;

    /**
     * A failed subscription is only printed; start still goes on to signal the service ready.
     */
    public void subscribeEvents(){
        try {
            internalEvtSrv.subscribe(InternalOrderEvent.class, this);
        } catch (InvalidEventTypeException e) {
            e.printStackTrace();
        }
    }

    public void unsubscribeEvents(){
        try {
            internalEvtSrv.unsubscribe(InternalOrderEvent.class, this);
        } catch (InvalidEventTypeException e) {
            e.printStackTrace();
        }
    }

    private void initHandlers(){
       handler = new OrdersHandler(this);
       handlersManagers.addHandlerFor(handler, InternalOrderEvent.class);
    }

    private void clearHandlers(){
        handlersManagers.removeThisHandler(handler);
    }

    public void updateData(SimplePriceOrder order, String prodId){
        // Only an action name of exactly "BUY" goes to "Bids"; every other action goes to
        // "Offers".
        final String column = order.getActionType().getActionName().equals("BUY") ? "Bids" : "Offers";

        Status orderStatus = order.getStatus();
        // An order that can no longer fill is stored with zero size, and one that is out with zero
        // price, so its row is overwritten with zeros rather than removed.
        Size size = !orderStatus.canFilled() ? Size.ZERO : order.getRemainingSize();
        Price price = orderStatus.isOut() ? Price.ZERO : order.getPrice();

        DepthItem item = new DepthItem(price, size, order.getStamp(), order.getClientOrderID());
        if(bestProductData.containsKey(prodId)){
            ProductPriceDepth prodDepth = bestProductData.get(prodId);
                int place = prodDepth.getIndexForOrder(order.getClientOrderID(), column);
                // -1 means this client order id is not yet in the column.
                if(place == -1){
                    //There are no order for this .. Add it only if is Active or PartialFilled
                    if(orderStatus == Active.getInstance() || orderStatus == PartiallyFilled.getInstance()){
                        prodDepth.addItem(item, column);
                    }
                }else{
                    // An order already in the column is updated whatever its status, which is how
                    // terminal states reach the depth as zero rows.
                    prodDepth.updateItem(item, column);
                }
        }else{
            // An order first seen in any other status creates no entry, so such a product has no
            // depth at all.
            if(orderStatus == Active.getInstance() || orderStatus == PartiallyFilled.getInstance()){
                ProductPriceDepth prodDepth = new ProductPriceDepth(prodId, item, column);
                bestProductData.put(prodId, prodDepth);
            }
        }
    }

    /**
     * Returns the depth for a product, this call is dependent from the InternalOrderEvent that corresponds
     * to teh information for a particular product, it means that when the order are processed to the market broadcast to front clients
     * the necesary information must can be retrieved executing this call.
     *
     * @param pCode as String the key of the product.
     * @return a ProductDepth object specifying the price and other info for a unique instance, or null if there is none.
     */
    public ProductPriceDepth getDepthForProduct(String pCode) {
        // Null for a product with no entry, including every product after stop.
        if(bestProductData.containsKey(pCode)){
            return bestProductData.get(pCode);
        }
        return null;
    }



    /** Indicates if the allocated prices in the user for this product has value for this depth point (Bid or Offer).
     *
     * @param prodId the id of the product
     * @param column "Bids" or "Offers"
     *
     * @return  true if the allocated prices in the user for this product has value for this depth point (Bid or Offer).
     */
    public boolean hasPriceForThis(String prodId, String column){
        if(bestProductData.containsKey(prodId)){
            ProductPriceDepth prodDeep = bestProductData.get(prodId);
            return prodDeep.hasPriceFor(column);
        }else{
            return false;
        }

    }
     /**
     * Indicates the user has an order for this point of the depth.
     *
     * @param prodId the ID of the product
     * @param price the price.
     * @param column the type of order (Bid or Offer)
     *
     * @return true if has one o false if not.
     */
    public boolean hasAnEqualPriceOrderInThePointForThis(String prodId, Price price, String column) {
         if(bestProductData.containsKey(prodId)){
            ProductPriceDepth prodDeep = bestProductData.get(prodId);
            return prodDeep.hasOneInThePointForThis(price, column);
        }else{
            return false;
        }
    }

    protected void doConnect() {

    }

    protected void doDisconnect() {
        // A new map replaces the old one; callers already holding a ProductPriceDepth keep that
        // object, and only later lookups see the empty map.
        bestProductData = new ConcurrentHashMap<String, ProductPriceDepth>(); //Remove all the data then.
    }

    public void start() {
        initHandlers();
        subscribeEvents();
        serviceReady();
    }

    /**
     * Steps run in the reverse order of start, and the data is dropped only after events stop
     * arriving.
     */
    public void stop() {
        unsubscribeEvents();
        clearHandlers();
        doDisconnect();
        serviceStopped();
    }
}
