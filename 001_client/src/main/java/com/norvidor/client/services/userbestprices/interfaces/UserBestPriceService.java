package com.norvidor.client.services.userbestprices.interfaces;

import com.norvidor.client.arch.common.order.SimplePriceOrder;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.services.productdepth.ProductPriceDepth;

/**
 * This Service "calculate" the BestPrice depth of an User.
 *
 */
public interface UserBestPriceService extends Service{

    /**
     * The name carries "Prices" in the plural, unlike the interface name, so it cannot be derived
     * from the class name; refer to this constant instead of retyping it. The depth argument of
     * the methods below is one of the column keys "Bids" or "Offers", as the implementation
     * chooses them from the order's action.
     */
    public static final String SERVICE_NAME = "UserBestPricesService";

    /**
     * Returns the depth for a product, this call is dependent from the InternalOrderEvent that corresponds
     * to teh information for a particular product, it means that when the order are processed to the market broadcast to front clients 
     * the necesary information must can be retrieved executing this call.
     *
     * @param prodId as String the key of the product.
     * @return a object with the information for a particular product, or null if there is none.
     */
    public ProductPriceDepth getDepthForProduct(String prodId);

    /** Indicates if the allocated prices in the user for this product has value for this depth point (Bid or Offer).
     *
     * @param pCode the id of the product
     * @param depth "Bids" or "Offers"
     *
     * @return  true if the allocated prices in the user for this product has value for this depth point (Bid or Offer).
     */
    public boolean hasPriceForThis(String pCode, String depth);


    /**
     * Indicates the user has an order for this point of the depth.
     *
     * @param pID the ID of the product
     * @param price the price.
     * @param depth the type of order (Bid or Offer)
     *
     * @return true if has one o false if not.
     */
    public boolean hasAnEqualPriceOrderInThePointForThis(String pID, Price price, String depth);

    /**
     * Updates internal data structure for calculate the "user" bsetPrices
     * @param priceOrder the order whose state changed
     * @param prodId the id of the product
     */
    public void updateData(SimplePriceOrder priceOrder, String prodId);
}
