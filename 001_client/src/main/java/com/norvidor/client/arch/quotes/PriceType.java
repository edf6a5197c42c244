/*
 * Names the two sides of a quoted price: bid and offer.
 */
package com.norvidor.client.arch.quotes;

public enum PriceType {
    BID, OFFER
}
