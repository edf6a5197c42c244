package com.norvidor.client.arch.common.order;

import com.norvidor.client.arch.common.price.Price;

/**
 * Implemented by orders which have a stop price.
 *
 * @see com.norvidor.client.arch.common.order.StopMarketOrder
 */
public interface StopPriceOrderInterface {

    /**
     * StopMarketOrder puts this value in its properties map and in its order description.
     */
    public Price getStopPrice();

    public void setStopPrice(Price stPrice);

}
