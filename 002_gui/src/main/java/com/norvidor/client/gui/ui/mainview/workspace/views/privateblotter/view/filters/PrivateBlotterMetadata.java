/*
 * Describes each private blotter column for the filtering framework: its filter kind, its value
 * class and, where given, a factory of selectable values. The constructor registers one
 * PropertyDef per PrivateBlotterTableProp constant in enum order, then installs a name factory
 * that maps stored names back to constants and to localized display text.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.view.filters;

import com.norvidor.client.arch.common.ColumnId;
import com.norvidor.client.arch.filters.NameFactory;
import com.norvidor.client.arch.filters.PropertyDef;
import com.norvidor.client.arch.filters.PropertyMetadata;
import com.norvidor.client.arch.filters.PropertyType;
import com.norvidor.client.arch.filters.factories.AccountValuesFactory;
import com.norvidor.client.arch.filters.factories.SegmentValuesFactory;
import com.norvidor.client.arch.filters.factories.ServerOrderIdValuesFactory;
import com.norvidor.client.arch.filters.factories.SymbolValuesFactory;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.OrderStoreViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.view.PrivateBlotterTableProp;
import com.norvidor.client.i18n.Lang;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrivateBlotterMetadata extends PropertyMetadata {

    private static final Log log = LogFactory.getLog(PrivateBlotterMetadata.class);

    /**
     * Converts between column names and constants; valueOf relies on Enum.valueOf, so an unknown
     * name throws IllegalArgumentException.
     */
    private class PrivateBlotterNameFactory implements NameFactory {
        @Override
        public PrivateBlotterTableProp valueOf(String name) {
            return PrivateBlotterTableProp.valueOf(name);
        }

        @Override
        public String displayValue(ColumnId value) {
            // Display text is looked up by the enum class and the constant's name, for example
            // PRICE.
            return Lang.instance().getLocalString(PrivateBlotterTableProp.class, value.name());
        }

    }

    public PrivateBlotterMetadata() {
        // The property set is keyed by the OrderStoreViewImpl class name rather than by this
        // class's own name.
        super(OrderStoreViewImpl.class.getName());
        log.info("Ctor");

        // TIME uses the Time filter kind with a null value factory.
        addPropertyDef(new PropertyDef(PrivateBlotterTableProp.TIME, PropertyType.Time, String.class,
                null));
        // Segment, contract, both account columns and server order id get a value factory; every
        // other column passes null.
        addPropertyDef(new PropertyDef(PrivateBlotterTableProp.SEGMENT, PropertyType.Other, String.class,
                new SegmentValuesFactory()));
        addPropertyDef(new PropertyDef(PrivateBlotterTableProp.CONTRACT, PropertyType.String, String.class,
                new SymbolValuesFactory()));
        addPropertyDef(new PropertyDef(PrivateBlotterTableProp.OPERATION_TYPE, PropertyType.String,
                String.class, null));
        // These four columns filter as Numeric although their declared value class is String.
        addPropertyDef(new PropertyDef(PrivateBlotterTableProp.QUANTITY, PropertyType.Numeric,
                String.class, null));
        addPropertyDef(new PropertyDef(PrivateBlotterTableProp.PRICE, PropertyType.Numeric,
                String.class, null));
        addPropertyDef(new PropertyDef(PrivateBlotterTableProp.STOP_PRICE, PropertyType.Numeric,
                String.class, null));
        addPropertyDef(new PropertyDef(PrivateBlotterTableProp.ICEBERG, PropertyType.Numeric,
                String.class, null));
        // Buy and sell accounts each get their own AccountValuesFactory instance.
        addPropertyDef(new PropertyDef(PrivateBlotterTableProp.BUY_ACCOUNT, PropertyType.Other,
                String.class, new AccountValuesFactory()));
        addPropertyDef(new PropertyDef(PrivateBlotterTableProp.SELL_ACCOUNT, PropertyType.Other,
                String.class, new AccountValuesFactory()));
        addPropertyDef(new PropertyDef(PrivateBlotterTableProp.SERVER_ORDER_ID, PropertyType.String,
                String.class, new ServerOrderIdValuesFactory()));
        addPropertyDef(new PropertyDef(PrivateBlotterTableProp.BUSINESS_ID, PropertyType.String,
                String.class, null));
        addPropertyDef(new PropertyDef(PrivateBlotterTableProp.CONTRA_BROKER, PropertyType.String,
                String.class, null));
        addPropertyDef(new PropertyDef(PrivateBlotterTableProp.ITEM_DETAIL, PropertyType.String,
                String.class, null));
        // Installed once all fourteen definitions are registered.
        setNameFactory(new PrivateBlotterNameFactory());
    }
}
