/*
 * Describes the filterable columns of the order store view to the filter framework. The
 * constructor registers one PropertyDef per order property, each pairing a PropertyType and a
 * value class with a factory for the values a filter can offer, or null where no preset values are
 * offered. The metadata is keyed by the class name of OrderStoreViewImpl. The inner name factory
 * converts between the text name of a column and its OrderProperty constant, and gives the
 * localized header shown to the user.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.filters;

import com.norvidor.client.arch.common.ColumnId;
import com.norvidor.client.arch.common.order.OrderProperty;
import com.norvidor.client.arch.common.order.OrderType;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.arch.filters.NameFactory;
import com.norvidor.client.arch.filters.PropertyDef;
import com.norvidor.client.arch.filters.PropertyMetadata;
import com.norvidor.client.arch.filters.PropertyType;
import com.norvidor.client.arch.filters.factories.AccountValuesFactory;
import com.norvidor.client.arch.filters.factories.ClientOrderIdValuesFactory;
import com.norvidor.client.arch.filters.factories.EnumValuesFactory;
import com.norvidor.client.arch.filters.factories.SegmentValuesFactory;
import com.norvidor.client.arch.filters.factories.ServerOrderIdValuesFactory;
import com.norvidor.client.arch.filters.factories.StringTimeInForceFactory;
import com.norvidor.client.arch.filters.factories.SymbolValuesFactory;
import com.norvidor.client.arch.filters.factories.UserValuesFactory;
import com.norvidor.client.arch.filters.factories.ValuesFactory;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.OrderStoreTableProp;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.OrderStoreViewImpl;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

public class OrderStoreMetadata extends PropertyMetadata {

    public OrderStoreMetadata() {
        // The view's class name is the key the base metadata is registered under, so it must match
        // the view that uses these filters.
        super(OrderStoreViewImpl.class.getName());
        // A time-date filter with a null factory means the user types or picks the value; no list
        // of values is offered.
        addPropertyDef(new PropertyDef(
                OrderProperty.STAMP, PropertyType.TimeDate,
                String.class,
                null));
        addPropertyDef(new PropertyDef(
                OrderProperty.SEGMENT,
                PropertyType.Other,
                String.class, new SegmentValuesFactory()));
        addPropertyDef(new PropertyDef(
                OrderProperty.SYMBOL, PropertyType.String,
                String.class, new SymbolValuesFactory()));
        addPropertyDef(new PropertyDef(
                OrderProperty.ACCOUNT,
                PropertyType.Other,
                String.class,
                new AccountValuesFactory()));
        // Side filter with a fixed two-value list; these strings are offered as they stand and are
        // not localized.
        addPropertyDef(new PropertyDef(
                OrderProperty.ACTION_TYPE,
                PropertyType.Other,
                String.class,
                ValuesFactory.newStringValuesFactory(new String[]{"BUY", "SELL"})));
        // Order type values come from the OrderType enum constants through EnumValuesFactory.
        addPropertyDef(new PropertyDef(
                OrderProperty.ORDER_TYPE,
                PropertyType.Other,
                String.class,
                new EnumValuesFactory(OrderType.class, true)));
        // The status list is copied into an array once, at construction, so statuses added to
        // Status later are not offered by this filter.
        addPropertyDef(new PropertyDef(
                OrderProperty.STATUS,
                PropertyType.Other, String.class,
                ValuesFactory.newStringValuesFactory(Status.getAllStatus().toArray(new String[0]))));
        // Numeric columns take no value factory; the filter compares numbers the user enters.
        addPropertyDef(new PropertyDef(
                OrderProperty.TOTAL_SIZE,
                PropertyType.Numeric, String.class,
                null));
        addPropertyDef(new PropertyDef(
                OrderProperty.FILLED_SIZE,
                PropertyType.Numeric, String.class,
                null));
        addPropertyDef(new PropertyDef(
                OrderProperty.ICEBERG,
                PropertyType.Numeric, String.class,
                null));
        addPropertyDef(new PropertyDef(
                OrderProperty.WEIGHT_AVERAGE_FILL_PRICE,
                PropertyType.Numeric, String.class,
                null));
        addPropertyDef(new PropertyDef(
                OrderProperty.PRICE,
                PropertyType.Numeric,
                String.class,
                null));
        addPropertyDef(new PropertyDef(
                OrderProperty.STWL_PRICE,
                PropertyType.Numeric, String.class,
                null));
        // Unlike the other columns, time in force uses OrderTif as its value class, with the
        // string values supplied by StringTimeInForceFactory.
        addPropertyDef(new PropertyDef(
                OrderProperty.TIF,
                PropertyType.Other,
                OrderTif.class,
                new StringTimeInForceFactory()));
        addPropertyDef(new PropertyDef(
                OrderProperty.EXPIRE_DATE,
                PropertyType.Date,
                String.class,
                null));

        addPropertyDef(new PropertyDef(
                OrderProperty.ORDER_ID,
                PropertyType.String,
                String.class,
                new ClientOrderIdValuesFactory()));
        addPropertyDef(new PropertyDef(
                OrderProperty.SERVER_ORDER_ID, PropertyType.String,
                String.class,
                new ServerOrderIdValuesFactory()));
        addPropertyDef(new PropertyDef(
                OrderProperty.USERNAME, PropertyType.String,
                String.class,
                new UserValuesFactory()));
        addPropertyDef(new PropertyDef(
                OrderProperty.CASH_VOLUME,
                PropertyType.Numeric,
                String.class,
                null));
        // The yes and no strings are resolved in the language active when this object is built; a
        // later language change does not update these two values.
        addPropertyDef(new PropertyDef(
                OrderProperty.CANCEL_ON_DISCONNECT,
                PropertyType.Other,
                String.class,
                ValuesFactory.newStringValuesFactory(new String[]
                        {Lang.instance().getLocalString(I18N.yes),
                                Lang.instance().getLocalString(I18N.no)})));
        addPropertyDef(new PropertyDef(
                OrderProperty.CPX,
                PropertyType.Other,
                String.class,
                ValuesFactory.newStringValuesFactory(new String[]
                        {Lang.instance().getLocalString(I18N.yes),
                                Lang.instance().getLocalString(I18N.no)})));

        // The name factory must be set after the definitions, and it maps filter column names
        // through the inner class below.
        setNameFactory(new OrderStoreNameFactory());
    }

    private class OrderStoreNameFactory implements NameFactory {

        @Override
        public ColumnId valueOf(String text) {
            // OrderProperty is an enum, so an unknown name throws IllegalArgumentException rather
            // than returning null.
            return OrderProperty.valueOf(text);
        }

        @Override
        public String displayValue(ColumnId value) {
            // The header text is looked up under OrderStoreTableProp using the constant's name,
            // for example the key STATUS for OrderProperty.STATUS.
            return Lang.instance().getLocalString(OrderStoreTableProp.class, value.name());
        }
    }
}
