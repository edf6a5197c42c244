/*
 * Turns prices, sizes and plain numbers into display or spreadsheet strings. Prices and sizes are
 * first rounded half-even to the decimal places that the ProductsService reports for the product.
 * format then shows exactly that many fraction digits through a per-thread DecimalFormat built by
 * OasisFormats.
 */
package com.norvidor.client.util;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Formatter {
  
  
  public static final String USE_GROUPING = "useGrouping";
  
  private static final Log log = LogFactory.getLog(Formatter.class);

  /**
   * A scale from 0 to 10 gives that many fixed fraction digits. Any other scale, negatives
   * included, gets one required fraction digit and one optional one.
   */
  public static String getPatternFor (int scale) {
    
    switch (scale) {
      case 0: return "#####0";
      case 1: return "#####0.0";
      case 2: return "#####0.00";
      case 3: return "#####0.000";
      case 4: return "#####0.0000";
      case 5: return "#####0.00000";
      case 6: return "#####0.000000";
      case 7: return "#####0.0000000";
      case 8: return "#####0.00000000";
      case 9: return "#####0.000000000";
      case 10: return "#####0.0000000000";
      default: return "#####0.0#";
    }
  }
  
  /**
   * DecimalFormat is not thread-safe, so each thread gets its own instance. Callers change its
   * fraction-digit settings on every use, which works only because no other thread shares that
   * instance.
   */
  private static ThreadLocal<DecimalFormat> formatter = new ThreadLocal<DecimalFormat>() {
    
    private DecimalFormat newFormatter () {
      return OasisFormats.newFormat();
    }

    @Override
    protected DecimalFormat initialValue() {
      return newFormatter();
    }
  };

  private static ThreadLocal<DecimalFormat> toExcelFormatter = new ThreadLocal<DecimalFormat>() {

    private DecimalFormat newFormatter () {
      return OasisFormats.newExcelFormat();
    }

    @Override
    protected DecimalFormat initialValue() {
      return newFormatter();
    }
  };

  public static String formatPriceForThis (String pCode, Price price) {
    return price==null ? "" : formatPrice(price.getAmount(), pCode);
  }

  /**
   * Unlike formatPriceForThis, there is no null check here, so size must not be null.
   */
  public static String formatSizeForThis (String prodId, Size size) {
    return formatSize (size.getQty(), prodId);
  }

  /**
   * offset adds digits beyond the product's price scale: with scale 2 and offset 1, 12.3456
   * becomes 12.346.
   */
  public static String formatPrice (BigDecimal value, int offset, String pid) {
    return value==null ? "" : format (value.setScale (getPriceScale(pid) + offset, BigDecimal.ROUND_HALF_EVEN));
  }

  public static String formatPrice (BigDecimal value, String pid) {
    
    // Half-even rounding: with a price scale of 2, 12.345 gives 12.34 and 12.355 gives 12.36.
    return value==null ? "" : format (value.setScale (getPriceScale(pid), BigDecimal.ROUND_HALF_EVEN));
  }

  public static String formatSize (BigDecimal value, String pid) {
    return format (value.setScale (getSizeScale(pid), BigDecimal.ROUND_HALF_EVEN));
  }
    
  private static int getPriceScale(String pid) {
    try {
      ProductsService pService = ServiceManager.getInstance().getService(ProductManager.class);
      IProduct prod = pService.getProduct(pid);
      return prod.getPriceDecimalPlaces();
    } catch (ServiceException e) {
      log.error("",e);
      return 0;
    }
    
  }
  
  private static int getSizeScale(String pid) {
    try {
      ProductsService pService = ServiceManager.getInstance().getService(ProductManager.class);
      IProduct prod = pService.getProduct(pid);
      return prod.getSizeDecimalPlaces();
    } catch (ServiceException e) {
      log.error("",e);
      return 0;
    }
    
  }


  public static String format(BigDecimal value) {
    return format(value, false);
  }

  public static String format(Integer value) {
	  DecimalFormat format = formatter.get();
	  // Leaves this thread's instance set to zero fraction digits; format(BigDecimal, boolean)
	  // resets both limits before it formats.
	  format.setMaximumFractionDigits(0);
    return format.format(value);
  }

  public static String formatToExcel(BigDecimal value) {
    return format(value, true);
  }

  public static String format(BigDecimal value, boolean toExcel) {
    if (value == null) {
      return "";
    } else {
      DecimalFormat format = toExcel ? toExcelFormatter.get() : formatter.get();
      // Minimum and maximum are both set to the value's scale, so 1.50 shows two digits and 2
      // shows none.
      format.setMinimumFractionDigits(value.scale());
      format.setMaximumFractionDigits(value.scale());
      return format.format(value);
    }
  }

  public static String formatPriceSizeString(String str) {
    try {
      BigDecimal size = new BigDecimal(str);
      return format(size, false);
    } catch (NumberFormatException e) {
      log.warn("", e);
      return str;
    }
  }
}
