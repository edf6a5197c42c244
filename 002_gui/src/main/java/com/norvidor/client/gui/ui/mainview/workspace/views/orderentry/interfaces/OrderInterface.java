/*
 * Declares an activatable order-entry component that redraws itself from one full snapshot of
 * market and order data, and can switch its look-and-feel and font. The string constants name the
 * displayed items: product, bid, size, offer, orders and accounts.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.interfaces;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.comp.view.ActivableComponent;

import java.util.List;

/**
 *  The Order Interface
 */
public interface OrderInterface extends ActivableComponent
{
  String PRODUCT_NAME = "ProductName";
  String BIDPRICE = "BidPrice";
  String SIZE = "Size";
  String OFFERPRICE = "OfferPrice";
  String ORDER_ITEMS = "OrderItems";
  String ACCOUNT_ITEMS = "AccountItems";

  /**
   * Takes all shown state in one call, including flags that enable buying and selling, an action
   * code and whether the book option is available.
   */
  void refreshOrderView(Product product, Price bidPrice, Price offerPrice, Price lastPrice, Size size,
      List<TradeOrder> orders, Account accounts, boolean isBuyEnablened, boolean isSellEnabled, char actionCode,
      boolean isBookOptionAvailable);

  void changeLookAndFeel(PlasticXPLookAndFeel l);

  void updateFontAndRowHeight(int fontId) throws ApplicationException;
}
