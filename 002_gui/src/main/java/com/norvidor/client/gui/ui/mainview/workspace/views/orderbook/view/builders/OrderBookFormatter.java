package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.builders;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.util.Formatter;

/**
 * Dash placeholders shown in the book when a price or size has nothing to show.
 */
public class OrderBookFormatter extends Formatter {
    private static final String ZERO_PRICE = "-";
    private static final String ZERO_SIZE = "-";

    /**
     * @return Price in string representation for this price and product
     */

    public static String formatPriceForThis(String pCode, Price price, int offset, Size size) {
        // A null price always gives "-". A zero price gives "-" only when size is empty, so a zero
        // price with a quantity is still formatted. A non-null price needs a non-null size.
        String result = null;
        //Format zero price
        if ((price == null) || (price.isZero() && size.isEmptySize())) {
            result = ZERO_PRICE;
            //Format price which isn't zero
        } else {
            result = formatPrice(price.getAmount(), offset, pCode);
        }
        return result;
    }

    /**
     * @return Price in string representation for this price and product
     */
    public static String formatPriceForThis(String pCode, Price price, Size size) {
        return formatPriceForThis(pCode, price, 0, size);
    }

    /**
     * @return Size value in its string representation
     */
    public static String formatSizeForThis(String prodId, Size size) {
        // Size must not be null; an empty size prints "-" instead of a quantity.
        String result = null;
        //Format empty size
        if (size.isEmptySize()) {
            result = ZERO_SIZE;
            //Format size which isn't empty
        } else {
            result = formatSize(size.getQty(), prodId);
        }
        return result;
    }
}
