/*
 * Turns a product's property changes into table cell changes for the products grid.
 * generateCellChangeContents is the entry point: it converts every changed property, then adds
 * derived cells (status when the halt or hold flags move, last price or rate after a trade, bid
 * and offer when the trend reports a position change, and sizes next to changed prices). Each cell
 * is built by generateCellChangeFromPropertyChange, which reads the new value, blanks zero values
 * in non-zero columns and formats the rest with toLegacyValue. Results collect in the context's
 * cellChanges map, keyed by column, and later steps read that map too.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers;

import static com.norvidor.client.arch.common.product.ProductProperty.HALTED;
import static com.norvidor.client.arch.common.product.ProductProperty.LASTPRICE;
import static com.norvidor.client.arch.common.product.ProductProperty.LASTTIMETRADED;
import static com.norvidor.client.arch.common.product.ProductProperty.LAST_RATE;
import static com.norvidor.client.arch.common.product.ProductProperty.ON_HOLD;
import static com.norvidor.client.arch.common.product.ProductProperty.STATUS;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.common.product.TableProductProperties;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers.PresentationGenerator.GeneratorContext;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.ProductTableCellChange;
import com.norvidor.client.services.products.manager.ProductPropertyChange;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ContentsGenerator {

    /**
     * One formatter per generator, used only for last-trade times; SimpleDateFormat keeps mutable
     * state, so one generator's formatting calls should not run on several threads at once.
     */
    private final DateFormat dateFormatter = new SimpleDateFormat(
    "HH:mm:ss");

    /**
     * Un cambio de un ProductProperty puede afectar una o mas columnas de la tabla.
     * Este metodo genera el cambio de celda correspondiente y lo agrega a los cellChanges del contexto.
     */
    public void generateCellChangeFromPropertyChange(GeneratorContext context, ProductProperty productProp) {
        TableProductProp tableProp = TableProductProperties.getTableProperty(productProp);
        // A property that maps to no table column produces no cell change.
        if (tableProp == null) {
            return;
        }

        // A property absent from the change set, as happens for derived cells, takes the product's
        // current value instead.
        Object newValue = context.changeSet.has(productProp) ? context.changeSet.get(productProp).getNewValue() : context.product.getProperty(productProp);
        // In a non-zero column a zero Price, Size or Integer becomes a null cell, so an amount of
        // 0.00 shows as empty; compareTo ignores scale, so 0 and 0.00 both count as zero. Every
        // other value, null included, goes through formatting.
        Object newCellValue = nonZeroProperty(tableProp) && isZero(newValue) ? null : toLegacyValue(productProp, newValue, tableProp, context.product);
        // The map is keyed by column, so a second change for the same column replaces the first.
        context.cellChanges.put(tableProp, new ProductTableCellChange(context.changeSet.getPid(), tableProp, newCellValue));
    }

    /**
     * Solo se actualiza la columna changeToAdd si ya hay un cambio para la columna condition
     * y todavia no hay uno para changeToAdd.
     */
    private void generateConditionalCellChange(GeneratorContext context, TableProductProp condition,
    TableProductProp changeToAdd) {
        // Example: a changed bid price with no bid size cell yet adds a bid size cell built from
        // the product's current size; if a bid size cell already exists it is kept as is.
        if (context.cellChanges.containsKey(condition)) {
            if (!context.cellChanges.containsKey(changeToAdd)) {
                generateCellChangeFromPropertyChange(context, TableProductProperties.getProductProperty(changeToAdd));
            }
        }

    }

    public void generateCellChangeContents(GeneratorContext context) {
        for (ProductProperty productProp : context.changeSet.getChangedProperties()) {
            generateCellChangeFromPropertyChange(context, productProp);
        }

        // Derived cells are built after the explicit changes, so the has and containsKey checks
        // below see what the loop produced.
        generateStatusChange(context);
        // Rate-quoted products use the rate columns; all others use the price columns.
        if (ProductUtils.isRateQuoted(context.product)) {
            generateLastRateChangeIfTrade(context);
            // Bid or offer is re-emitted for a trend position change only when the change set does
            // not already carry that property.
            if (context.getTrend().bidPositionchanged() && !context.changeSet.has(ProductProperty.BUY_RATE)) {
                generateCellChangeFromPropertyChange(context, ProductProperty.BUY_RATE);
            }
            if (context.getTrend().offerPositionChanged() && !context.changeSet.has(ProductProperty.SELL_RATE)) {
                generateCellChangeFromPropertyChange(context, ProductProperty.SELL_RATE);
            }
        } else {
            generateLastPriceChangeIfTrade(context);
            if (context.getTrend().bidPositionchanged() && !context.changeSet.has(ProductProperty.BIDPRICE)) {
                generateCellChangeFromPropertyChange(context, ProductProperty.BIDPRICE);
            }
            if (context.getTrend().offerPositionChanged() && !context.changeSet.has(ProductProperty.OFFERPRICE)) {
                generateCellChangeFromPropertyChange(context, ProductProperty.OFFERPRICE);
            }
        }

        // Must run last, because each size cell depends on whether a price or rate cell was
        // produced above; BIDSIZE, for example, can be triggered by BIDPRICE or by BUY_RATE but is
        // added at most once.
        generateConditionalCellChange(context, TableProductProp.BIDPRICE, TableProductProp.BIDSIZE);
        generateConditionalCellChange(context, TableProductProp.OFFERPRICE, TableProductProp.OFFERSIZE);
        generateConditionalCellChange(context, TableProductProp.LASTPRICE, TableProductProp.LASTSIZE);
        generateConditionalCellChange(context, TableProductProp.BUY_RATE, TableProductProp.BIDSIZE);
        generateConditionalCellChange(context, TableProductProp.SELL_RATE, TableProductProp.OFFERSIZE);
        generateConditionalCellChange(context, TableProductProp.LAST_RATE, TableProductProp.LASTSIZE);

    }

    private void generateLastPriceChangeIfTrade(GeneratorContext context) {
        // A new trade time refreshes the last price cell even when the price itself did not
        // change.
        if (valueChanged(context, LASTTIMETRADED) && !context.changeSet.has(LASTPRICE)) {
            generateCellChangeFromPropertyChange(context, LASTPRICE);
        }
    }

    private void generateLastRateChangeIfTrade(GeneratorContext context) {
        if (valueChanged(context, LASTTIMETRADED) && !context.changeSet.has(LAST_RATE)) {
            generateCellChangeFromPropertyChange(context, LAST_RATE);
        }
    }

    private void generateStatusChange(GeneratorContext context) {
        // STATUS is recomputed from the product whenever either flag actually changes.
        if (valueChanged(context, HALTED) || valueChanged(context, ON_HOLD)) {
            generateCellChangeFromPropertyChange(context, STATUS);
        }
    }

    private boolean valueChanged(GeneratorContext context, ProductProperty prop) {
        if (context.changeSet.has(prop)) {
            ProductPropertyChange ppc = context.changeSet.get(prop);
            // A property counts as changed only with a non-null new value that differs from the
            // old one; a property absent from the change set counts as unchanged.
            return ppc.getNewValue() != null && !ppc.same();
        }
        return false;
    }

    private boolean isZeroSize(Size value) {
        return value.getQty().compareTo(BigDecimal.ZERO) == 0;
    }

    private boolean isZeroPrice(Price value) {
        return value.getAmount().compareTo(BigDecimal.ZERO) == 0;
    }

    private Object toLegacyValue(ProductProperty productProp, Object newValue, TableProductProp tpp, IProduct prod) {
        // The steps run in this order: status to text, EQV recalculation, decimal adjustment,
        // price and size formatting, percent suffix, then time formatting; each step returns
        // values it does not handle unchanged.
        newValue = formatStatus(productProp, newValue);
        newValue = ProductUtils.recalculateEQVPrices(productProp, newValue, prod);
        newValue = ProductUtils.adjustPriceDecimals(productProp, newValue);
        newValue = ProductUtils.formatPriceSizePropertyValue(productProp, newValue);
        newValue = addPercentSuffix(tpp, newValue);
        newValue = formatTimeValue(productProp, newValue);
        return newValue;
    }

    private Object formatStatus(ProductProperty productProp, Object newValue) {
        if (newValue instanceof Status) {
            Status status = (Status) newValue;
            newValue = status.toString();
        }
        return newValue;
    }

    private Object addPercentSuffix(TableProductProp tpp, Object value) {
        // Empty strings get no suffix, so blanked cells stay empty; any other value is joined as
        // text, so "12.5" becomes "12.5%".
        if (TableProductProperties.getPercentageCols().contains(tpp) && !"".equals(value)) {
            value = value + "%";
        }
        return value;
    }

    private boolean nonZeroProperty(TableProductProp tableProp) {
        return TableProductProperties.getNonZeroValueCols().contains(tableProp);
    }

    private boolean isZero(Object value) {
        if (value instanceof Price) {
            return isZeroPrice((Price) value);
        } else if (value instanceof Size) {
            return isZeroSize((Size) value);
        } else if (value instanceof Integer) {
            return ((Integer) value) == 0;
        }

        // Values of any other type, null included, never count as zero.
        return false;
    }

    private Object formatTimeValue(ProductProperty productProp, Object value) {
        if (productProp == LASTTIMETRADED) {
            // A Long is read as milliseconds since the epoch and printed as HH:mm:ss in the
            // default time zone; values of other types pass through.
            if (value instanceof Long) {
                Date date = new Date((Long) value);
                return dateFormatter.format(date);
            } else if (value instanceof Date) {
                return dateFormatter.format((Date) value);
            }
        }
        return value;
    }

}
