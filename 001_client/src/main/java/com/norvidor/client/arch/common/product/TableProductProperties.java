/*
 * Links each product-table column to the product property it displays, groups the columns into
 * fixed sets by how their values are treated, and keeps a per-instance display order of active
 * columns. The two-way column/property maps are static and are filled once at class load through
 * addTableProperty, so lookups work without an instance. Each instance starts with every active
 * column in enum declaration order. setOrderToReferenceColumns then lets a caller put chosen
 * columns first while the remaining active ones keep their former relative order. The two index
 * maps answer both ways: position to column, and column to position.
 */
package com.norvidor.client.arch.common.product;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TableProductProperties
{
    private static final Log log = LogFactory.getLog(TableProductProperties.class);
    /**
     * Reverse of the map below; addTableProperty writes both together, so if one product property
     * were registered for two columns, only the last of those columns would remain here.
     */
    private static final Map<ProductProperty, TableProductProp> productToTablePropertiesMap = new EnumMap<ProductProperty, TableProductProp>(ProductProperty.class);
    private static final Map<TableProductProp, ProductProperty> tableToProductPropertiesMap = new EnumMap<TableProductProp, ProductProperty>(TableProductProp.class);
    /**
     * The column sets below are fixed at class load and overlap; BIDPRICE, for instance, is in
     * commonPriceCols, otherNumericValueCols and depthCols, so one column can match several
     * categories.
     */
    private static final Set<TableProductProp> sizeCols = EnumSet.of(
            TableProductProp.BIDSIZE,
            TableProductProp.OFFERSIZE,
            TableProductProp.LASTSIZE,
            TableProductProp.BIDACCOUNT,
            TableProductProp.OFFERACCOUNT);
    private static final Set<TableProductProp> commonPriceCols = EnumSet.of(
            TableProductProp.BIDPRICE,
            TableProductProp.OFFERPRICE,
            TableProductProp.LASTPRICE,
            TableProductProp.OPENINTEREST,
            TableProductProp.CPX,
            TableProductProp.STRIKE,
            TableProductProp.BUY_RATE,
            TableProductProp.SELL_RATE,
            TableProductProp.LAST_RATE,
            TableProductProp.LP_EQV,
            TableProductProp.OP_EQV,
            TableProductProp.BP_EQV
            );
    private static final Set<TableProductProp> changePriceCols = EnumSet.of(
            TableProductProp.CHANGEPRC,
            TableProductProp.CHANGEPRICE);
    
    private static final Set<TableProductProp> tnaCols = EnumSet.of(
            TableProductProp.TNA_BP,
            TableProductProp.TNA_LP,
            TableProductProp.TNA_OP);

    private static final Set<TableProductProp> rateCols = EnumSet.of(
            TableProductProp.BUY_RATE,
            TableProductProp.SELL_RATE,
            TableProductProp.LAST_RATE);

    private static final Set<TableProductProp> nonZeroValueCols = EnumSet.of(
            TableProductProp.BIDSIZE,
            TableProductProp.OFFERSIZE,
            TableProductProp.LASTSIZE,
            TableProductProp.MATURITY_DATE,
            TableProductProp.STRIKE
            ); 

    private static final Set<TableProductProp> otherNumericValueCols = EnumSet.of(
            TableProductProp.VOLUME,
            TableProductProp.CASH_VOLUME,
            TableProductProp.NOMINAL_VOLUME,
            TableProductProp.BIDPRICE,
            TableProductProp.OFFERPRICE,
            TableProductProp.LASTPRICE,
            TableProductProp.OPENPRICE,
            TableProductProp.SETTLEMENTPRICE,
            TableProductProp.CLOSEPRICE,
            TableProductProp.HIGHPRICE,
            TableProductProp.LOWPRICE,
            TableProductProp.CPX);

    private static final Set<TableProductProp> positionsCols = EnumSet.of(
            TableProductProp.OPEN_SIZE,
            TableProductProp.OPEN_POSITION,
            TableProductProp.CLOSE_POSITION,
            TableProductProp.POSITION,
            TableProductProp.BUY_AVG_PX,
            TableProductProp.SELL_AVG_PX);

    private static final Set<TableProductProp> productSubscriptionCols = EnumSet.of(
            TableProductProp.POSITION_PER_PRODUCT);

    private static final Set<TableProductProp> ddmmyyCols = EnumSet.of(
            TableProductProp.LAST_TRADING_DAY,
            TableProductProp.MATURITY_DATE);

    private static final Set<TableProductProp> percentageCols = EnumSet.of(
            TableProductProp.CHANGEPRC,
            TableProductProp.TNA_LP,
            TableProductProp.TNA_BP,
            TableProductProp.TNA_OP
            );

    private static final Set<TableProductProp> depthCols = EnumSet.of(
            TableProductProp.BIDIDENTITY,
            TableProductProp.BIDACCOUNT,
            TableProductProp.BIDSIZE,
            TableProductProp.BIDPRICE,
            TableProductProp.OFFERPRICE,
            TableProductProp.OFFERSIZE,
            TableProductProp.OFFERACCOUNT,
            TableProductProp.OFFERIDENTITY,
            TableProductProp.BUY_RATE,
            TableProductProp.SELL_RATE,
            TableProductProp.OP_EQV,
            TableProductProp.BP_EQV);

    private static final Set<TableProductProp> eqvCols = EnumSet.of(
            TableProductProp.LP_EQV,
            TableProductProp.BP_EQV,
            TableProductProp.OP_EQV,
            TableProductProp.SETTL_EQV);
        
    /**
     * Maps display position to column; keys run 0, 1, 2 and so on without gaps, in insertion
     * order, and the whole map is rebuilt on each reorder.
     */
    private LinkedHashMap<Integer, TableProductProp> referenceColumns = new LinkedHashMap<Integer, TableProductProp>();
    /**
     * Inverse of referenceColumns; the two are replaced together so that a column and its position
     * agree in both directions.
     */
    private Map<TableProductProp, Integer> referenceColumnsByName = new EnumMap<TableProductProp, Integer>(TableProductProp.class);

    /**
     * Each getter here returns the shared static set itself, not a copy, so any change a caller
     * makes is seen by every other user of the class.
     */
    public static Set<TableProductProp> getDepthCols()
    {
        return depthCols;
    }

    public static Set<TableProductProp> getSizeCols()
    {
        return sizeCols;
    }

    public static Set<TableProductProp> getCommonPriceCols()
    {
        return commonPriceCols;
    }


    public static Set<TableProductProp> getChangePriceCols()
    {
        return changePriceCols;
    }
    
    public static Set<TableProductProp> getTNACols()
    {
      return tnaCols;
    }

    public static Set<TableProductProp> getRateCols()
    {
        return rateCols;
    }

    public static Set<TableProductProp> getNonZeroValueCols()
    {
        return nonZeroValueCols;
    }

    public static Set<TableProductProp> getOtherNumericValueCols()
    {
        return otherNumericValueCols;
    }

    public static Set<TableProductProp> getPositionsCols()
    {
        return positionsCols;
    }

    public static Set<TableProductProp> getProductSubscriptionCols()
    {
        return productSubscriptionCols;
    }

    public static Set<TableProductProp> getDDMMYYYYCols()
    {
        return ddmmyyCols;
    }

    public static Set<TableProductProp> getPercentageCols()
    {
        return percentageCols;
    }
    
    public static Set<TableProductProp> getEQVCols()
    {
      return eqvCols;
    }

    /**
     * Runs once when the class loads; it sits after the map fields because static initialisers run
     * in text order, and placed above them it would find both maps still null.
     */
    static
    {
        initializePropertiesMaps();
    }

    /**
     * EnumSet.allOf iterates in declaration order and the previous order is still empty, so a new
     * instance lists active columns as declared; with SEGMENT inactive, PRODUCT gets 0 and SOURCE
     * gets 1.
     */
    public TableProductProperties()
    {
        setOrderToReferenceColumns(EnumSet.allOf(TableProductProp.class));
    }

    private static void initializePropertiesMaps()
    {
        addTableProperty(TableProductProp.PRODUCT, ProductProperty.PRODUCTKEY);

        addTableProperty(TableProductProp.SOURCE, ProductProperty.MARKET);
        addTableProperty(TableProductProp.SEGMENT, ProductProperty.SEGMENT);
        addTableProperty(TableProductProp.STATUS, ProductProperty.STATUS);

        addTableProperty(TableProductProp.BIDACCOUNT, ProductProperty.BIDACCOUNT);
        addTableProperty(TableProductProp.BIDIDENTITY, ProductProperty.BIDIDENTITY);
        addTableProperty(TableProductProp.BIDSIZE, ProductProperty.BIDSIZE);
        addTableProperty(TableProductProp.BIDPRICE, ProductProperty.BIDPRICE);
        addTableProperty(TableProductProp.LASTPRICE, ProductProperty.LASTPRICE);
        addTableProperty(TableProductProp.LASTSIZE, ProductProperty.LASTSIZE);
        addTableProperty(TableProductProp.OFFERPRICE, ProductProperty.OFFERPRICE);
        addTableProperty(TableProductProp.OFFERSIZE, ProductProperty.OFFERSIZE);
        addTableProperty(TableProductProp.OFFERACCOUNT, ProductProperty.OFFERACCOUNT);
        addTableProperty(TableProductProp.OFFERIDENTITY, ProductProperty.OFFERIDENTITY);
        addTableProperty(TableProductProp.LOWPRICE, ProductProperty.LOWPRICE);
        addTableProperty(TableProductProp.HIGHPRICE, ProductProperty.HIGHPRICE);
        addTableProperty(TableProductProp.VOLUME, ProductProperty.CUMMSIZE);
        addTableProperty(TableProductProp.CASH_VOLUME, ProductProperty.CASH_VOLUME);
        addTableProperty(TableProductProp.NOMINAL_VOLUME, ProductProperty.NOMINAL_VOLUME);
        addTableProperty(TableProductProp.CHANGEPRICE, ProductProperty.PRICECHANGE);
        addTableProperty(TableProductProp.CHANGEPRC, ProductProperty.PRICECHANGE_PERCENT);
        addTableProperty(TableProductProp.OPENPRICE, ProductProperty.OPENPRICE);
        addTableProperty(TableProductProp.CLOSEPRICE, ProductProperty.CLOSEPRICE);
        addTableProperty(TableProductProp.CPX, ProductProperty.CPX);
        addTableProperty(TableProductProp.STRIKE, ProductProperty.STRIKEPRICE);
        addTableProperty(TableProductProp.SETTLEMENTPRICE, ProductProperty.SETTLEMENTPRICE);
        addTableProperty(TableProductProp.LASTTIMETRADED, ProductProperty.LASTTIMETRADED);
        addTableProperty(TableProductProp.PTYPE, ProductProperty.TYPE);
        addTableProperty(TableProductProp.OPENINTEREST, ProductProperty.OPENINTEREST);
        addTableProperty(TableProductProp.OPEN_SIZE, ProductProperty.OPEN_SIZE);
        addTableProperty(TableProductProp.OPEN_POSITION, ProductProperty.OPEN_POSITION);
        addTableProperty(TableProductProp.CLOSE_POSITION, ProductProperty.CLOSE_POSITION);
        addTableProperty(TableProductProp.POSITION, ProductProperty.POSITION);
        addTableProperty(TableProductProp.BUY_AVG_PX, ProductProperty.BUY_AVG_PX);
        addTableProperty(TableProductProp.SELL_AVG_PX, ProductProperty.SELL_AVG_PX);
        addTableProperty(TableProductProp.REFERENCEPRICE, ProductProperty.REFERENCEPRICE);
        addTableProperty(TableProductProp.CURRENCY, ProductProperty.CURRENCY);
        addTableProperty(TableProductProp.LAST_TRADING_DAY, ProductProperty.LAST_TRADING_DAY);
        addTableProperty(TableProductProp.MATURITY_DATE, ProductProperty.MATURITY_DATE);
        addTableProperty(TableProductProp.BUY_RATE, ProductProperty.BUY_RATE);
        addTableProperty(TableProductProp.SELL_RATE, ProductProperty.SELL_RATE);
        addTableProperty(TableProductProp.LAST_RATE, ProductProperty.LAST_RATE);
        addTableProperty(TableProductProp.POSITION_PER_PRODUCT, ProductProperty.POSITION_PER_PRODUCT);
        addTableProperty(TableProductProp.TNA_LP, ProductProperty.TNA_LP);
        addTableProperty(TableProductProp.TNA_BP, ProductProperty.TNA_BP);
        addTableProperty(TableProductProp.TNA_OP, ProductProperty.TNA_OP);
        
        addTableProperty(TableProductProp.OP_EQV, ProductProperty.OP_EQV);
        addTableProperty(TableProductProp.LP_EQV, ProductProperty.LP_EQV);
        addTableProperty(TableProductProp.BP_EQV, ProductProperty.BP_EQV);
        addTableProperty(TableProductProp.SETTL_EQV, ProductProperty.SETTL_EQV);
    }

    /**
     * Writes both directions in one step; calling it again with a key already present replaces
     * that key's entry in its own map but leaves the other map's old entry in place.
     */
    protected static void addTableProperty(TableProductProp tableProp, ProductProperty productProp)
    {
        tableToProductPropertiesMap.put(tableProp, productProp);
        productToTablePropertiesMap.put(productProp, tableProp);
    }

    /**
     * Returns null for a column that was never registered.
     */
    public static ProductProperty getProductProperty(TableProductProp tableProp)
    {
        return tableToProductPropertiesMap.get(tableProp);
    }

    /**
     * Returns null for any ProductProperty value that was not passed to addTableProperty above.
     */
    public static TableProductProp getTableProperty(ProductProperty productProp)
    {
        return productToTablePropertiesMap.get(productProp);
    }

    /**
     * Columns given here take positions 0, 1, 2 and so on in the collection's iteration order,
     * skipping inactive ones; active columns from the previous order that were not given then
     * follow in their old relative order. Example: a previous order of PRODUCT, SEGMENT, SOURCE
     * and an argument of [SOURCE] gives SOURCE=0, PRODUCT=1, SEGMENT=2. A column that is neither
     * given nor in the previous order, such as one reactivated after being dropped, does not
     * appear. A null collection or a null element throws NullPointerException.
     */
    public void setOrderToReferenceColumns(Collection<TableProductProp> columns)
    {
        // Keeps the old order so the second loop can append from it; this reference stays intact
        // because the fields are pointed at new maps rather than cleared.
        final LinkedHashMap<Integer, TableProductProp> tempCols = referenceColumns;
        // Records what the first loop placed so that the second loop skips those columns.
        final Set<TableProductProp> includedCols = new HashSet<TableProductProp>();
        referenceColumns  = new LinkedHashMap<Integer, TableProductProp>();
        referenceColumnsByName = new HashMap<TableProductProp, Integer>();

        int index = 0;
        for (TableProductProp col : columns)
        {
            // An inactive column gets no position even when it is listed explicitly.
            if(!col.isActive())
            {
                continue;
            }

            // A column listed twice gets two positions here, and referenceColumnsByName keeps only
            // the later one.
            referenceColumns.put(index, col);
            referenceColumnsByName.put(col, index);
            log.debug("referenceColumnsByName(" + col + "=" + index + ")");
            includedCols.add(col);
            index++;
        }

        // Append the previous reference columns that are active and not already included
        for(Iterator<Entry<Integer, TableProductProp>> it = tempCols.entrySet().iterator();it.hasNext();)
        {
            final Entry<Integer, TableProductProp> entry = it.next();

            // Columns made inactive since the last ordering are dropped here, and columns already
            // placed by the first loop are not placed again.
            if(!entry.getValue().isActive()
                    || includedCols.contains(entry.getValue()))
            {
                continue;
            }

            // index carries on from where the first loop stopped, so positions stay contiguous
            // across both loops.
            referenceColumns.put(index, entry.getValue());
            referenceColumnsByName.put(entry.getValue(), index);
            index++;
        }
    }

    /**
     * Returns the live values view of the current map, in position order; a later reorder swaps in
     * a new map, so a view taken earlier keeps showing the old order.
     */
    public Collection<TableProductProp> getReferenceColumns()
    {
        return referenceColumns.values();
    }

    /**
     * Returns null when no column holds that position, for example a negative index or one past
     * the last active column.
     */
    public TableProductProp getColumnNameFromReferenceIndex(int columnIndex)
    {
        return referenceColumns.get(columnIndex);
    }

    /**
     * Returns null for a column with no position, either inactive or never placed, so unboxing the
     * result to int without a check throws NullPointerException.
     */
    public Integer getColumnReferenceIndexFromTableProp(TableProductProp prop)
    {
        return referenceColumnsByName.get(prop);
    }
}
// vim: expandtab:tabstop=4:shiftwidth=4
