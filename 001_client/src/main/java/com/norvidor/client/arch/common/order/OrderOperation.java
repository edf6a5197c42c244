/*
 * The kinds of order operation: bid/offer or hit/take for each order style, plus block trades.
 */
package com.norvidor.client.arch.common.order;

public enum OrderOperation {
LIMIT_BID,LIMIT_OFFER,MARKET_TO_LIMIT_HIT,MARKET_TO_LIMIT_TAKE,MARKET_HIT,MARKET_TAKE,STOP_HIT,STOP_TAKE,STOP_LIMIT_BID,STOP_LIMIT_OFFER,STOP_LIMIT_MERVAL_BID,STOP_LIMIT_MERVAL_OFFER,BLOCK_TRADE;
}
