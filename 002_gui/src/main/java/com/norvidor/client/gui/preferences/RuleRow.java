/*
 * Holds one rule as a row of the rule table, in an Object array indexed by RuleTableProp ordinals.
 * It converts a Rule into a row and back, and compares rows by their identifying fields.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.manager.Rule;

public class RuleRow {

    /**
     * Sized to the enum, so each RuleTableProp constant owns the slot at its ordinal.
     */
    private Object[] values = new Object[RuleTableProp.values().length];

    public RuleRow()
    {
    }

    public RuleRow(Rule rule)
    {
        values[RuleTableProp.ORIG_ACCOUNT.ordinal()] = rule.getOrigAccount();
        values[RuleTableProp.TARGET_ACCOUNT.ordinal()] = rule.getTargetAccount();
        values[RuleTableProp.INSTRUMENT.ordinal()] = rule.getInstrument();
        values[RuleTableProp.PRODUCT.ordinal()] = rule.getProduct();
        values[RuleTableProp.TYPE.ordinal()] = rule.getType();
        values[RuleTableProp.ACCEPT_GIVEUP.ordinal()] = rule.isActive();
    }

    public Rule getRule()
    {
        // Indices 0 to 5 follow the RuleTableProp declaration order, so reordering the enum
        // changes which value reaches which Rule argument; null text cells become "".
        return new Rule(str(values[0]), str(values[1]), str(values[2]), str(values[3]), str(values[4]), (Boolean)values[5]);
    }

    /**
     * Two nulls count as equal here, so a row whose cells are empty matches another empty row.
     */
    private boolean same(Object value1, Object value2)
    {
        return (value1 == null && value2 == null) ||
               (value1 != null && value2 != null && value1.equals(value2));
    }
 
    /**
     * ACCEPT_GIVEUP is left out, so two rows that differ only in that flag are still similar.
     */
    public boolean similarTo(RuleRow other)
    {
        return same(getValue(RuleTableProp.ORIG_ACCOUNT), other.getValue(RuleTableProp.ORIG_ACCOUNT)) &&
               same(getValue(RuleTableProp.TARGET_ACCOUNT), other.getValue(RuleTableProp.TARGET_ACCOUNT)) &&
               same(getValue(RuleTableProp.INSTRUMENT), other.getValue(RuleTableProp.INSTRUMENT)) &&
               same(getValue(RuleTableProp.PRODUCT), other.getValue(RuleTableProp.PRODUCT)) &&
               same(getValue(RuleTableProp.TYPE), other.getValue(RuleTableProp.TYPE));
    }

    private String str(Object value)
    {
        return value != null ? value.toString() : "";
    }

    public Object getValue(RuleTableProp prop)
    {
        return values[prop.ordinal()];
    }

    public void setValue(RuleTableProp prop, Object value)
    {
        values[prop.ordinal()]= value;
    }
}
