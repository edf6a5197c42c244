/*
 * Defines each user query kind along with the ordered columns of its result table. A static block
 * fills each constant's column list, one addCol call per column. That call order becomes the model
 * column order, which table models, the CSV exporter's column types and the row builders all rely
 * on. Each Col pairs a table property with a minimum width and localizes its own header, and
 * getText localizes the query name, both keyed by the constant's name.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view;

import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.ColTypes;

import java.util.ArrayList;
import java.util.List;

public enum QueryType {
	QUERY_ACCOUNT_DETAILS, QUERY_ACCOUNT_DETAILS_TRADES_BY_USER, QUERY_TRADE_REPORT,
	QUERY_CONTRACT_DETAILS, QUERY_CONTRACTS_DESCRIPTION, QUERY_DAILY_SUMMARY, QUERY_POSITIONS_RES;
	
	/**
	 * There is one list per enum constant, shared by every caller. It is public and mutable, so
	 * adding to it changes the column count and column types of every table of that query type.
	 */
	public final List<Col> cols = new ArrayList<>();
	
	/**
	 * Appends to the end, so the order of calls for a constant sets its column order; index 0 is
	 * the first column added.
	 */
	private void addCol(QueryTableProp prop, int minWidth) {
		cols.add(new Col(prop, minWidth));
	}

	static {
		// Runs after all seven constants exist, so every instance is ready to take columns.
		// Resulting counts are 9 for account details, 10 for trades by user, 6 for contract
		// details, 10 for daily summary, 7 for contracts description, 10 for positions and 10 for
		// trade report.
		QUERY_ACCOUNT_DETAILS.addCol(QueryTableProp.TIME, 15);
		QUERY_ACCOUNT_DETAILS.addCol(QueryTableProp.CONTRACT, 14);
		QUERY_ACCOUNT_DETAILS.addCol(QueryTableProp.OPERATION, 14);
		QUERY_ACCOUNT_DETAILS.addCol(QueryTableProp.PRICE, 14);
		QUERY_ACCOUNT_DETAILS.addCol(QueryTableProp.QUANTITY, 14);
		QUERY_ACCOUNT_DETAILS.addCol(QueryTableProp.TYPE, 10);
		QUERY_ACCOUNT_DETAILS.addCol(QueryTableProp.ORIGIN, 14);
		QUERY_ACCOUNT_DETAILS.addCol(QueryTableProp.USERNAME, 14);
		QUERY_ACCOUNT_DETAILS.addCol(QueryTableProp.CONTRA_BROKER, 14);

		QUERY_ACCOUNT_DETAILS_TRADES_BY_USER.addCol(QueryTableProp.TIME, 15);
		QUERY_ACCOUNT_DETAILS_TRADES_BY_USER.addCol(QueryTableProp.CONTRACT, 14);
		QUERY_ACCOUNT_DETAILS_TRADES_BY_USER.addCol(QueryTableProp.ACCOUNT, 14);
		QUERY_ACCOUNT_DETAILS_TRADES_BY_USER.addCol(QueryTableProp.OPERATION, 14);
		QUERY_ACCOUNT_DETAILS_TRADES_BY_USER.addCol(QueryTableProp.PRICE, 14);
		QUERY_ACCOUNT_DETAILS_TRADES_BY_USER.addCol(QueryTableProp.QUANTITY, 14);
		QUERY_ACCOUNT_DETAILS_TRADES_BY_USER.addCol(QueryTableProp.TYPE, 10);
		QUERY_ACCOUNT_DETAILS_TRADES_BY_USER.addCol(QueryTableProp.ORIGIN, 14);
		QUERY_ACCOUNT_DETAILS_TRADES_BY_USER.addCol(QueryTableProp.USERNAME, 14);
		QUERY_ACCOUNT_DETAILS_TRADES_BY_USER.addCol(QueryTableProp.CONTRA_BROKER, 14);

		QUERY_CONTRACT_DETAILS.addCol(QueryTableProp.TIME, 35);
		QUERY_CONTRACT_DETAILS.addCol(QueryTableProp.CONTRACT, 19);
		QUERY_CONTRACT_DETAILS.addCol(QueryTableProp.PRICE_OR_RATE, 8);
		QUERY_CONTRACT_DETAILS.addCol(QueryTableProp.QUANTITY, 18);
		QUERY_CONTRACT_DETAILS.addCol(QueryTableProp.BUYER, 14);
		QUERY_CONTRACT_DETAILS.addCol(QueryTableProp.SELLER, 10);

		QUERY_DAILY_SUMMARY.addCol(QueryTableProp.CONTRACT, 15);
		QUERY_DAILY_SUMMARY.addCol(QueryTableProp.TYPE, 14);
		QUERY_DAILY_SUMMARY.addCol(QueryTableProp.OPERATIONS, 14);
		QUERY_DAILY_SUMMARY.addCol(QueryTableProp.VOL, 14);
		QUERY_DAILY_SUMMARY.addCol(QueryTableProp.OPEN, 14);
		QUERY_DAILY_SUMMARY.addCol(QueryTableProp.LOW, 14);
		QUERY_DAILY_SUMMARY.addCol(QueryTableProp.HIGH, 14);
		QUERY_DAILY_SUMMARY.addCol(QueryTableProp.LAST, 10);
		QUERY_DAILY_SUMMARY.addCol(QueryTableProp.CHANGE, 10);
		QUERY_DAILY_SUMMARY.addCol(QueryTableProp.SETTL, 14);

		QUERY_CONTRACTS_DESCRIPTION.addCol(QueryTableProp.CONTRACT, 30);
		QUERY_CONTRACTS_DESCRIPTION.addCol(QueryTableProp.MIN_PRICE, 14);
		QUERY_CONTRACTS_DESCRIPTION.addCol(QueryTableProp.MAX_PRICE, 13);
		QUERY_CONTRACTS_DESCRIPTION.addCol(QueryTableProp.CONTRACT_SIZE, 13);
		QUERY_CONTRACTS_DESCRIPTION.addCol(QueryTableProp.SETTL, 9);
		QUERY_CONTRACTS_DESCRIPTION.addCol(QueryTableProp.COMBINED, 5);
		QUERY_CONTRACTS_DESCRIPTION.addCol(QueryTableProp.LTD, 12);

		QUERY_POSITIONS_RES.addCol(QueryTableProp.CONTRACT, 15);
		QUERY_POSITIONS_RES.addCol(QueryTableProp.BUY_PRICE, 17);
		QUERY_POSITIONS_RES.addCol(QueryTableProp.BUY_SIZE, 8);
		QUERY_POSITIONS_RES.addCol(QueryTableProp.SELL_PRICE, 17);
		QUERY_POSITIONS_RES.addCol(QueryTableProp.SELL_SIZE, 8);
		QUERY_POSITIONS_RES.addCol(QueryTableProp.LAST_PRICE, 13);
		QUERY_POSITIONS_RES.addCol(QueryTableProp.CONTRACT_SIZE, 13);
		QUERY_POSITIONS_RES.addCol(QueryTableProp.NET_POSITION, 13);
		QUERY_POSITIONS_RES.addCol(QueryTableProp.OPEN_RESULT, 23);
		QUERY_POSITIONS_RES.addCol(QueryTableProp.CLOSED_RESULT, 23);
		
		// Must stay in step with the rows built in TradeReportHelper: ten cells in this order,
		// with the total quantity in the total row landing at index 8 (QUANTITY).
		QUERY_TRADE_REPORT.addCol(QueryTableProp.TIME, 35);
		QUERY_TRADE_REPORT.addCol(QueryTableProp.CONTRACT, 15);
		QUERY_TRADE_REPORT.addCol(QueryTableProp.ORIG_ACC, 17);
		QUERY_TRADE_REPORT.addCol(QueryTableProp.TARGET_ACC, 17);
		QUERY_TRADE_REPORT.addCol(QueryTableProp.OPERATION, 14);
		QUERY_TRADE_REPORT.addCol(QueryTableProp.OP_TYPE, 14);
		QUERY_TRADE_REPORT.addCol(QueryTableProp.PRODUCT, 14);
		QUERY_TRADE_REPORT.addCol(QueryTableProp.PRICE, 14);
		QUERY_TRADE_REPORT.addCol(QueryTableProp.QUANTITY, 14);
		QUERY_TRADE_REPORT.addCol(QueryTableProp.USERNAME, 14);

	}

	public String getText() {
		return Lang.instance().getLocalString(QueryType.class, name());
	}
	
	/**
	 * An inner, non-static class, so each Col keeps a reference to its QueryType. Its constructor
	 * is private, so columns are created only inside QueryType, here through addCol.
	 */
	public class Col {
		private final QueryTableProp prop;
		public final int minWidth;
		
		private Col(QueryTableProp prop,int minWidth) {
			this.prop = prop;
			this.minWidth = minWidth;
		}
		
		public QueryTableProp getProp() {
			return prop;
		}
		
		/**
		 * Looks up the header under QueryTableProp with the property's constant name as key, so
		 * the label follows the current language on each call.
		 */
		public String getName() {
			return Lang.instance().getLocalString(QueryTableProp.class, prop.name());
		}
	}

	/**
	 * The returned ColTypes reads cols on every call rather than copying it, and j is a model
	 * column index. For QUERY_TRADE_REPORT, j = 0 gives the type of TIME, and an index past the
	 * end of the list throws IndexOutOfBoundsException.
	 */
	public ColTypes getColTypes() {
		return new ColTypes() {
			@Override
			public Class<?> getType(int j) {
				return cols.get(j).prop.getColType();
			}
		};
	}
	
	public int getNumCols() {
		return cols.size();
	}



	
}
