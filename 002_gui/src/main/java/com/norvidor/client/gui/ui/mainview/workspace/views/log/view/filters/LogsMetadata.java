/*
 * Defines which log record columns the log view can filter on and how those columns are named. The
 * constructor registers one property definition per LogRecordProp column, each with a filter kind,
 * a value class and an optional values factory, and then installs a name factory. That name
 * factory turns a stored column name back into its LogRecordProp id, and turns an id into
 * localized display text.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.view.filters;

import com.norvidor.client.arch.common.ColumnId;
import com.norvidor.client.arch.filters.NameFactory;
import com.norvidor.client.arch.filters.PropertyDef;
import com.norvidor.client.arch.filters.PropertyMetadata;
import com.norvidor.client.arch.filters.PropertyType;
import com.norvidor.client.arch.filters.factories.AccountValuesFactory;
import com.norvidor.client.arch.filters.factories.LoggedOperationValuesFactory;
import com.norvidor.client.arch.filters.factories.SegmentValuesFactory;
import com.norvidor.client.arch.filters.factories.ServerOrderIdValuesFactory;
import com.norvidor.client.arch.filters.factories.SymbolValuesFactory;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.OrderStoreViewImpl;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.log.misc.LogRecordProp;

public class LogsMetadata extends PropertyMetadata {
	
	
	public LogsMetadata (){
		
		// The superclass receives the order store view's class name as its key, not the name of
		// this class.
		super (OrderStoreViewImpl.class.getName());
		
		// All eleven definitions declare String as their value class. Six of them, starting with
		// this time column, pass no values factory.
		addPropertyDef(new PropertyDef(LogRecordProp.TIME, PropertyType.Time, String.class , null)); 
		addPropertyDef(new PropertyDef(LogRecordProp.SEGMENT, PropertyType.Other, String.class , new SegmentValuesFactory()));
		addPropertyDef(new PropertyDef(LogRecordProp.CONTRACT, PropertyType.String, String.class , new SymbolValuesFactory()));
		addPropertyDef(new PropertyDef(LogRecordProp.OPERATION_TYPE, PropertyType.String, String.class , new LoggedOperationValuesFactory()));
		addPropertyDef(new PropertyDef(LogRecordProp.OPERATION_DETAIL, PropertyType.String, String.class , null));
		addPropertyDef(new PropertyDef(LogRecordProp.ICEBERG, PropertyType.Numeric, String.class , null));
		addPropertyDef(new PropertyDef(LogRecordProp.ACCOUNTS, PropertyType.Other, String.class , new AccountValuesFactory()));
		addPropertyDef(new PropertyDef(LogRecordProp.SERVER_ORDER_ID, PropertyType.String, String.class , new ServerOrderIdValuesFactory()));
		addPropertyDef(new PropertyDef(LogRecordProp.BUSINESS_ID, PropertyType.String, String.class , null));
		addPropertyDef(new PropertyDef(LogRecordProp.OPERATION_RESULT, PropertyType.String, String.class , null));
		addPropertyDef(new PropertyDef(LogRecordProp.REASON, PropertyType.String, String.class , null));
		setNameFactory(new LogsNameFactory());
		
	}

	private class LogsNameFactory implements NameFactory {
		@Override
		public ColumnId valueOf (String name){
			// Resolves the name through LogRecordProp.valueOf, so the name must match one of its
			// constants.
			return LogRecordProp.valueOf(name);
		}
		@Override
		public String displayValue (ColumnId id){
			// The localized label is looked up by the LogRecordProp class together with the id's
			// name.
			return Lang.instance().getLocalString(LogRecordProp.class, id.name());
		}
	}
	
	
}
