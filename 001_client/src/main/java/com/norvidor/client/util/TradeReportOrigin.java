/*
 * Origins of trade report requests, each carrying the two-letter code used as a request id prefix.
 */
package com.norvidor.client.util;

public enum TradeReportOrigin {
    ALLOCATION ("AL"),
    GIVE_UP ("GU"),
    GRAPH ("GR"),
    QUERY ("QU"),
    QUERY_ALL ("QA"),
    PRODUCT_DEPTH ("PD"),
    TRADES_BY_USER ("TU"),
    TRADES_BY_ACCOUNT ("TA"),
    OPERATIONS ("OP");

    private String value;

      TradeReportOrigin(String tradingStatus) {
          value = tradingStatus;
      }

      /**
       * Returns the code, not the constant name, so string concatenation yields for example "AL".
       */
      @Override
      public String toString() {
          return value;
      }
  }
