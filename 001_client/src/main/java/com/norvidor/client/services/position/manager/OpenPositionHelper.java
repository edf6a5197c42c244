/*
 * Computes the unrealized value of an open position as the price difference times the open size
 * and three multipliers, then scales it.
 */
package com.norvidor.client.services.position.manager;

import com.norvidor.client.arch.common.price.Price;

import java.math.BigDecimal;

public class OpenPositionHelper
{
    /**
     * For a reference price of 105, an average of 100, size 2 and all multipliers 1, this gives
     * (105−100)×2 = 10; any null argument throws NullPointerException.
     */
    public static BigDecimal calculateUnrealizedPosition(BigDecimal avgPaidPrice,
                                                         BigDecimal referencePrice,
                                                         BigDecimal contractMultiplier,
                                                         BigDecimal factor, BigDecimal openSize,
                                                         String pid, int qtyDecimalsPrice, BigDecimal multiplier)
    {
         //QTY_PAGA_BRUTA ESTO ES EL OPEN SIZE.
         BigDecimal unrealizedPosition = referencePrice.subtract(avgPaidPrice).multiply(openSize).
                 multiply(contractMultiplier).multiply(factor).
                 multiply(multiplier);

         // Scales the result to the price decimal count of the product.
         return Price.scaledValue(unrealizedPosition, qtyDecimalsPrice) ;
    }
}
