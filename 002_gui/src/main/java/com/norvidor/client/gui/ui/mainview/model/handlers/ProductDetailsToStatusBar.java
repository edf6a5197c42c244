/*
 * Builds the status bar text for one selected product: its id, then bid depth and offer depth
 * joined by " X ". setProductId picks the product and loads its properties, and newQuote swaps in
 * fresh properties only for that same product. Both raise the changed flag, and
 * buildStatusBarMessage lowers it. Callers check isChanged and then build the message; the flag is
 * volatile, so that check needs no lock.
 */
package com.norvidor.client.gui.ui.mainview.model.handlers;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;
import com.norvidor.client.util.CoreServiceUtils;
import com.norvidor.client.util.Formatter;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * When a new quote arrives, render the Status Bar.
 */
public class ProductDetailsToStatusBar {

    private static final Log log = LogFactory.getLog(MainWindowModel.class);

    /**
     * Empty string means no product is selected, and the message is then empty; setProductId turns
     * null into "", so this is never null.
     */
    private String productID = "";
    private Map<ProductProperty, Object> quote = null;
    private volatile boolean changed = false;

    /**
     * Clears the flag first, so only later changes make isChanged true again. With id P, bid text
     * B and offer text O the result is "P: B X O"; with no product it is "".
     */
    public synchronized String buildStatusBarMessage() {
        changed = false;

        return "".equals(productID) ? "" : productID + ": " + getBidsDepth() + " X " + getOffersDepth();
    }

    /**
     * Lists offer accounts in stored order, each as "size (account/identity) ", with "| " between
     * entries; size and identity come from parallel arrays at the same index. Any exception, such
     * as a size BigDecimal cannot parse, is logged and makes the whole offer side empty.
     */
    private String getOffersDepth() {
        try {
            if (quote == null) {
                return ("");
            }

            String[] offers = (String[]) quote.get(ProductProperty.ARRAY_ACCOUNT_OFFER);
            StringBuilder result = new StringBuilder();

            if (offers != null) {
                for (int i = 0; i < offers.length; i++) {
                    if (i != 0) {
                        result.append("| ");
                    }

                    String size = getSize(ProductProperty.ARRAY_SIZES_OFFER, i);

                    // A missing size comes back as "", which is left unformatted so only this
                    // entry lacks a size.
                    if (!"".equals(size)) {
                        size = Formatter.formatSize(new BigDecimal(size), productID);
                    }
                    result.append(size + " (" + offers[i] + "/" + getIdentity(ProductProperty.ARRAY_IDENTITIES_OFFER, i) + ") ");
                }
            }

            return (result.toString());
        } catch (Exception e) {
            log.debug("Could not get OffersDepth", e);
        }

        return ("");
    }

    private String getBidsDepth() {
        try {
            if (quote == null) {
                log.debug("no quote, returning empty string");
                return ("");
            }

            String[] bidsAccount = (String[]) quote.get(ProductProperty.ARRAY_ACCOUNT_BID);

            StringBuilder result = new StringBuilder();
            String size, identity;

            if (bidsAccount != null) {
                // Walks from the last index down, so bids come out in reverse of stored order; the
                // separator is skipped for the first entry written, which is the last index.
                for (int i = bidsAccount.length - 1; i >= 0; i--) {
                    if (i != (bidsAccount.length) - 1) {
                        result.append("| ");
                    }

                    size = getSize(ProductProperty.ARRAY_SIZES_BID, i);
                    if (!"".equals(size)) {
                        size = Formatter.formatSize(new BigDecimal(size), productID);
                    }

                    identity = getIdentity(ProductProperty.ARRAY_IDENTITIES_BID, i);

                    result.append(size + " (" + bidsAccount[i] + "/" + identity + ") ");
                }
            }

            return (result.toString());
        } catch (Exception e) {
            log.debug("Could not get BidsDepth", e);
        }

        return ("");
    }


    private String getSize(ProductProperty productProperty, int pos) {
        return findProperty(productProperty, pos);
    }


    private String getIdentity(ProductProperty productProperty, int pos) {
        return findProperty(productProperty, pos);
    }


    /**
     * Returns the value at pos from the array stored under the property, or "" when that array is
     * missing or too short; callers have already checked quote for null.
     */
    private String findProperty(ProductProperty productProperty, int pos) {
        String[] values = (String[]) quote.get(productProperty);
        if (values != null && values.length > pos) {
            return values[pos];
        }

        return "";
    }


    /**
     * Null counts as "". Nothing happens for the current id. For a new id, a failed lookup clears
     * the selection, yet changed is still set so the bar gets emptied.
     */
    public synchronized void setProductId(String pid) {
        log.info("setProductId(" + pid + ") had " + productID + ".");

        if (pid == null) {
            pid = "";
        }

        if (!productID.equals(pid)) {
            productID = pid;
            try {
                IProduct prod = CoreServiceUtils.getProductById(productID);
                this.quote = prod.getProperties();
            } catch (ApplicationException e) {
                productID = "";
                this.quote = null;
            }

            changed = true;
        }
    }


    /**
     * Quotes for any other product are ignored, leaving the flag untouched.
     */
    public synchronized void newQuote(IProduct prod) {
        if (productID.equals(prod.getId())) {
            this.quote = prod.getProperties();
            changed = true;
        }
    }

    public boolean isChanged() {
        return changed;
    }
}
