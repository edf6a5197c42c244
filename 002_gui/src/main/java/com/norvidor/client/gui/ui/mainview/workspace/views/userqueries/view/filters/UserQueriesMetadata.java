/*
 * Declares the filterable columns of the user queries table, each with a property type, a value
 * class and, where the user picks from a list, a factory for the choices. The metadata is
 * registered under the UserQueriesViewImpl class name. Its name factory turns stored column names
 * back into QueryTableProp values and gives their localized labels.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view.filters;

import com.norvidor.client.arch.common.ColumnId;
import com.norvidor.client.arch.common.QueryOperationType;
import com.norvidor.client.arch.filters.NameFactory;
import com.norvidor.client.arch.filters.PropertyDef;
import com.norvidor.client.arch.filters.PropertyMetadata;
import com.norvidor.client.arch.filters.PropertyType;
import com.norvidor.client.arch.filters.factories.AccountValuesFactory;
import com.norvidor.client.arch.filters.factories.SegmentValuesFactory;
import com.norvidor.client.arch.filters.factories.SymbolValuesFactory;
import com.norvidor.client.arch.filters.factories.ValuesFactory;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view.QueryTableProp;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view.UserQueriesViewImpl;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.TradeSide;

import java.util.Arrays;

/**
 * Filter metadata for the trade report query: one PropertyDef per filterable QueryTableProp
 * column. Side and operation type offer their display texts, which TradeReportHelper maps back to
 * the server names.
 */
public class UserQueriesMetadata extends PropertyMetadata {

	public UserQueriesMetadata() {
		super(UserQueriesViewImpl.class.getName());
		// No values factory, so time is typed in rather than picked from a list.
		addPropertyDef(new PropertyDef(QueryTableProp.TIME, PropertyType.Time, String.class, null));
		addPropertyDef(new PropertyDef(QueryTableProp.SEGMENT, PropertyType.Other, String.class, new SegmentValuesFactory()));
		addPropertyDef(new PropertyDef(QueryTableProp.CONTRACT, PropertyType.String, String.class, new SymbolValuesFactory()));
		// The choices are the text of each TradeSide constant, in declaration order.
		addPropertyDef(new PropertyDef(QueryTableProp.OPERATION, PropertyType.Other, String.class,
				ValuesFactory.newStringValuesFactory(Arrays.stream(TradeSide.values()).map(Object::toString).toArray(String[]::new))));
		// Same as above: one choice per QueryOperationType constant, in declaration order.
		addPropertyDef(new PropertyDef(QueryTableProp.OP_TYPE, PropertyType.Other, String.class,
				ValuesFactory.newStringValuesFactory(Arrays.stream(QueryOperationType.values()).map(Object::toString).toArray(String[]::new))));
		// Filtered as numbers, although the column values are declared as String.
		addPropertyDef(new PropertyDef(QueryTableProp.PRICE, PropertyType.Numeric, String.class, null));
		addPropertyDef(new PropertyDef(QueryTableProp.QUANTITY, PropertyType.Numeric, String.class, null));
		// The account and target account filters each get their own values factory.
		addPropertyDef(new PropertyDef(QueryTableProp.ACCOUNT, PropertyType.Other, String.class, new AccountValuesFactory()));
		addPropertyDef(new PropertyDef(QueryTableProp.TARGET_ACC, PropertyType.Other, String.class, new AccountValuesFactory()));
		setNameFactory(new UserQueriesNameFactory());
	}

	/**
	 * Column names resolve through QueryTableProp.valueOf, and labels come from Lang keyed by the
	 * QueryTableProp class and id.name().
	 */
	private class UserQueriesNameFactory implements NameFactory {
		@Override
		public ColumnId valueOf(String name) {
			return QueryTableProp.valueOf(name);
		}

		@Override
		public String displayValue(ColumnId id) {
			// The label is looked up in Lang by the QueryTableProp class and the id's name.
			return Lang.instance().getLocalString(QueryTableProp.class, id.name());
		}
	}
}
