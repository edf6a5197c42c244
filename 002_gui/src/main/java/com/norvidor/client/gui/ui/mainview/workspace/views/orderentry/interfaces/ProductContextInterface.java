package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.interfaces;

import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.Ticks;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.ActionMode;

import java.math.BigDecimal;

/**
 * An interface that provides information about the product
 * 
 */
public interface ProductContextInterface
{
  /**
   * Get price ticks for a product
   * 
   * @return
   * @throws ApplicationException
   */
  Ticks getPriceTicks() throws ApplicationException;

  /**
   * Get size ticks for the product
   * 
   * @return
   * @throws ApplicationException
   */
  Ticks getSizeTicks() throws ApplicationException;

  /**
   * Get the decimal places for price
   * 
   * @return
   * @throws ApplicationException
   */
  int getPriceDecimalPlaces() throws ApplicationException;

  /**
   * Get the decimal places for size
   * 
   * @return
   * @throws ApplicationException
   */
  int getSizeDecimalPlaces() throws ApplicationException;

  Price getLastPrice();

  void setLastPrice(Price lastPrice);

  BigDecimal getMinSizeBg() throws ApplicationException;

  BigDecimal getMaxSizeBg() throws ApplicationException;

  boolean isBookOptionAvailable();

  ActionMode getActionMode();
}
