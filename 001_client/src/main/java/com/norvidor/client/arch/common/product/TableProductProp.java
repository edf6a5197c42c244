/*
 * Lists the product-table columns; each holds a short label and an active flag, and both can be
 * changed at run time. activeValues filters the constants down to the ones active at the moment of
 * the call. Each enum constant is a single shared instance, so setName and setActive change the
 * label or flag for every user of the enum in the running program.
 */
package com.norvidor.client.arch.common.product;

import com.norvidor.client.arch.common.ColumnId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Columns of the product table, each with its short column name and an active flag.
 */

public enum TableProductProp implements ColumnId
{
    PRODUCT("S"),
    SEGMENT("MS"),
    SOURCE("MKT"),
    STATUS("C"),
    BIDACCOUNT("BA"),
    BIDIDENTITY("BIDID"),
    BIDPRICE("BP"),
    OFFERPRICE("OP"),
    OFFERACCOUNT("OA"),
    OFFERIDENTITY("OFFID"),
    BIDSIZE("BS"),
    OFFERSIZE("OS"),
    LASTPRICE("LP"),
    LASTSIZE("LS"),
    LOWPRICE("LOW"),
    HIGHPRICE("HIGH"),
    OPENPRICE("OPEN"),
    PTYPE("TYPE"),
    VOLUME("VOL"),
    NOMINAL_VOLUME("NVOL"),
    CASH_VOLUME("CVOL"),
    CHANGEPRICE("CHG"),
    CHANGEPRC("CHG %"),
    SETTLEMENTPRICE("SETTL"),
    CLOSEPRICE("CLOSE"),
    OPEN_SIZE("OSIZE"),
    OPEN_POSITION("OPOS"),
    CLOSE_POSITION("CPOS"),
    POSITION("POS"),
    BUY_AVG_PX("BAVG"),
    SELL_AVG_PX("SAVG"),
    LASTTIMETRADED("TIME"),
    OPENINTEREST("OI"),
    REFERENCEPRICE("RP"),

    CURRENCY("CCY"),

    LAST_TRADING_DAY("LTD"),
    MATURITY_DATE("MATD"),

    BUY_RATE("BUYRATE"),
    SELL_RATE("SELLRATE"),
    LAST_RATE("LASTRATE"),
    
    CPX("CPX"),
    STRIKE("STRIKE"),
    POSITION_PER_PRODUCT("PPPI"),
    TNA_LP("TNA"),
    TNA_BP("B-TNA"),
    TNA_OP("O-TNA"),
    
    BP_EQV("BP_EQV"),
    OP_EQV("OP_EQV"),
    LP_EQV("LP_EQV"),
    SETTL_EQV("SETTL_EQV")
    
    ;

    private String name;
    private boolean active;

    /**
     * Every constant above uses this constructor, so all columns start active.
     */
    TableProductProp(String name)
    {
        this(name, true);
    }

    TableProductProp(String name, boolean active)
    {
        this.name = name;
        this.active = active;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }
    
    /**
     * Builds a new list in declaration order from the flags as they are at the call. Later
     * setActive calls do not alter a list already returned, and the list is sized for all
     * constants even when some are inactive.
     */
    public static Collection<TableProductProp> activeValues()
    {
      List<TableProductProp> activeValues = new ArrayList<TableProductProp>(values().length);
      for (TableProductProp prop : values())
      {
        if (prop.isActive())
        {
          activeValues.add(prop);
        }
      }
      return activeValues;
    }
}
