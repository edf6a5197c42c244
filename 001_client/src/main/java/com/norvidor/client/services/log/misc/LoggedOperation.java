/*
 * Lists the operation kinds shown in the log, each rendering as localized text.
 */
package com.norvidor.client.services.log.misc;

import com.norvidor.client.i18n.Lang;

public enum LoggedOperation {
  MARKET_TAKE,
  MARKET_HIT,
  LIMIT_BID,
  LIMIT_OFFER,
  MARKET_TO_LIMIT_TAKE,
  MARKET_TO_LIMIT_HIT,
  STOP_TAKE,
  STOP_HIT,
  STOP_LIMIT_BID,
  STOP_LIMIT_OFFER,
  STOP_LIMIT_MERVAL_BID,
  STOP_LIMIT_MERVAL_OFFER,
  BLOCK_TRADE,
  BLOCK_TRADE_BUY,
  BLOCK_TRADE_SELL,
  BUY,
  SELL,
  BID,
  OFFER,
  BID_OUT,
  OFFER_OUT,
  ORDERS_OUT,
  BID_SUSPENDED,
  OFFER_SUSPENDED,
  BID_CANCELLED,
  OFFER_CANCELLED,
  TRADE_CANCEL,
  RFQ,
  ALLOCATION,
  ALLOCATION_BUY,
  ALLOCATION_SELL,
  GIVEUP,
  GIVEUP_BUY,
  GIVEUP_SELL,
  UNRECOGNIZED;

  /**
   * Looks up the display text with this enum class and the constant name as the key, so renaming a
   * constant changes the key it reads.
   */
  @Override
  public String toString() {
    return Lang.instance().getLocalString(getClass(), name());
  }
}
