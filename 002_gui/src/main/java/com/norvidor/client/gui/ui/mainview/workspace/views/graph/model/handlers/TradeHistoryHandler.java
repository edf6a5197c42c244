/*
 * Handles trade history responses meant for the graph. It drops any response whose request ID was
 * not issued for the graph, any with no quote list, and any for a product other than the one
 * displayed. For the displayed product it converts each quote into a TradeDetails record. It
 * merges those records into the product's initial trades through the product service, then hands
 * the quote list to the graph model as its initial load.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.graph.model.handlers;

import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.arch.common.product.TradeDetails;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.ProductTradeHistoryResponseEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.graph.model.GraphModel;
import com.norvidor.client.util.TradeReportRequestIdUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TradeHistoryHandler extends GenericEventHandler {

  private GraphModel model;

  public TradeHistoryHandler(GraphModel model) {
    this.model = model;
  }

  public void processEvent(GenericEvent event) throws Exception {
    ProductTradeHistoryResponseEvent response = (ProductTradeHistoryResponseEvent) event;
    //Only keep those that are for graph
    if (!TradeReportRequestIdUtil.getInstance().isIdForGraph(response.getReqID())) {
      return;
    }
    String pid = response.getProductID();
    List<Quote> history = response.getQuotesSet();
    String visualizedProd = model.getVisualizedProd();

    if (history != null) {
      if (visualizedProd != null && visualizedProd.equals(pid)) {
        //Save to Product
        List<TradeDetails> trades = new ArrayList<TradeDetails>();
        for (Quote q : history) {
          // Each quote yields one trade built from its ID, last update time wrapped as a Date,
          // last price and size, buy and sell sides and CPX flag. The fifth argument is passed as
          // null.
          trades.add(new TradeDetails(q.getId(), new Date(q.getLastTimeUpdated()), q.getLastPrice(), q.getLastSize(),
              null, q.getBuySide(), q.getSellSide(), q.isCpx()));
        }
        ProductUtils.getProductService().mergeInitialTrades(pid, trades);

        // The model receives the original quotes, not the converted trades, and only after the
        // merge has returned.
        model.modifyGraph(GraphModel.ACTION_INITIAL_LOAD, history);
      }
    }
  }

}
