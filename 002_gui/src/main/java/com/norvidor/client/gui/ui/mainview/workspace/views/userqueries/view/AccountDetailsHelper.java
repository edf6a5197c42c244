/*
 * Fills the account-details table of the user-queries view from a list of trade quotes.
 * showAccountDetails picks the query kind from the request ID (trades by account or by user), then
 * sets the title and export filename. It turns each quote whose product is in the view's filter
 * into a row, using generateAccountDetailRow and the small column helpers. For account queries it
 * appends a row with the summed size, then reports whether the current query is fully replied and
 * optionally exports the table to CSV. It checks for the Swing event thread because it adds rows
 * to a JTable.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.order.TradeType;
import com.norvidor.client.arch.common.product.OperationStatus;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.gui.util.TableExporter;
import com.norvidor.client.gui.util.TimeUtils;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.useraccounts.interfaces.UserService;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.TradeReportRequestIdUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AccountDetailsHelper {
	
	private static final Log log = LogFactory.getLog(AccountDetailsHelper.class);

	private UserQueriesViewImpl view;
	/**
	 * Labels are resolved from the current language once per helper instance.
	 */
	private final String BUY_OP = Lang.instance().getLocalString(I18N.buyOperation);
	private final String SELL_OP = Lang.instance().getLocalString(I18N.sellOperation);
	private final String BUY_SELL = BUY_OP + "/" + SELL_OP;
	private final String CANCELLED = Lang.instance().getLocalString(I18N.cancelled);
	private final String ENCLOSURE = Lang.instance().getLocalString(I18N.enclosure);
	
	/**
	 * One table row: the cell texts, plus the trade size and its decimal scale kept as numbers for
	 * the total row.
	 */
	private static class AccountDetailsRow {
		private List<String> vec = new ArrayList<String>();
		private BigDecimal size = BigDecimal.ZERO;
		private int sizeScale = 0;
	}
	
	AccountDetailsHelper(UserQueriesViewImpl view) {
		this.view = view;
	}
	
	void showAccountDetails(List<Quote> history, String msg, String rqID) {
		log.info("showAccountDetails()");
		SwingTools.checkEDT(log);
		JTable table = this.view.insertAccountDetailsTable(rqID);
		String filename = "";
		QueryType queryType;
		Account acc = null;
		
		if (TradeReportRequestIdUtil.getInstance().isIdForTradesByAccount(rqID)) {
			queryType = QueryType.QUERY_ACCOUNT_DETAILS;
			acc = this.view.getSelectedAccount();
			filename = UserQueriesHelper.localFilename(queryType) + acc.getName();
			this.view.setQueryTitle(Lang.instance().getLocalString(I18N.UserQueriesView_requestedQuery) + 
				QueryType.QUERY_ACCOUNT_DETAILS.getText() +
				": " + acc.getName());
		} else {
			queryType = QueryType.QUERY_ACCOUNT_DETAILS_TRADES_BY_USER;
			// A ServiceException here is rethrown as a RuntimeException before the try block, so
			// it reaches the caller instead of being logged as an export failure.
			String userName = currentUsername();
			filename = UserQueriesHelper.localFilename(QueryType.QUERY_ACCOUNT_DETAILS_TRADES_BY_USER) + userName;
			this.view.setQueryTitle(Lang.instance().getLocalString(I18N.UserQueriesView_requestedQuery) + 
					QueryType.QUERY_ACCOUNT_DETAILS_TRADES_BY_USER.getText() +
					": " + userName);
		}
		
		try {
			Set<String> productsForFilter = this.view.getProductsForFilter();
			int rowsToDisplay = 0;
			BigDecimal totalSize = BigDecimal.ZERO;
			int maxSizeDecScale = 0;
			
			for (Quote quote : history) {
				if (!productsForFilter.contains(quote.getId())) {
					continue;
				}
				
				AccountDetailsRow row;
				// A RuntimeException while building one row, such as a non-numeric trade type in
				// getOrigin, is logged and skips that quote instead of aborting the table.
				try {
					row = generateAccountDetailRow(quote, 
							queryType == QueryType.QUERY_ACCOUNT_DETAILS_TRADES_BY_USER);
				} catch (RuntimeException e) {
					log.error("Could not build row for quote " + quote.getId(), e);
					continue;
				}
				
				if (row.sizeScale > maxSizeDecScale) {
					maxSizeDecScale = row.sizeScale;
				}
				
				totalSize = totalSize.add(row.size);
				this.view.add(table, row.vec);
				rowsToDisplay++;
			}
			
			if (rowsToDisplay != 0 && queryType == QueryType.QUERY_ACCOUNT_DETAILS) {
				// The total uses the largest size scale seen, rounding half-even; for example,
				// sizes 1.5 and 2.25 give 3.75 at scale 2. Cancelled trades add zero to the total,
				// but their scale still counts.
				addRowSum(table, totalSize.setScale(maxSizeDecScale, BigDecimal.ROUND_HALF_EVEN));
			}
			
			if (this.view.isCurrentQueryReplied()) {
				this.view.messageDone();
			} else {
				this.view.messagePartiallyDone();
			}
			
			if (this.view.exportToCSV()) {
				TableExporter exporter = new TableExporter(table, queryType.getColTypes(), filename);
				exporter.export();
			}
		} catch (Exception npe) {
			log.error("", npe);
			TableExporter.displayExportStatus(filename, false);
		}	
	}
	
	private String currentUsername() {
		UserService userSrv;
		
		try {
			userSrv = ServiceManager.getInstance().
					getService(UserAccountsManager.class);
			return userSrv.getCurrentUser().getName();
		} catch (ServiceException e) {
			log.error("", e);
			throw new RuntimeException(e);
		}
	}
	
	private AccountDetailsRow generateAccountDetailRow(Quote quote, boolean tradesByUser) {
		AccountDetailsRow row = new AccountDetailsRow();
		String text = "";
		
		if (quote.getLastTimeUpdated() != null) {
			text = TimeUtils.getTimeString(quote.getLastTimeUpdated());
		}
		
		row.vec.add(text);
		
		text = UserQueriesHelper.format(quote.getId());		
		row.vec.add(text);
		
		// Only the trades-by-user layout has an account column, placed right after the product.
		if (tradesByUser) {
			text = getAccount(quote);
			row.vec.add(text);
		}
		
		text = getOperation(quote, tradesByUser);
		row.vec.add(text);
		text = UserQueriesHelper.format(quote.getLastPrice().toString());
		row.vec.add(text);
		text = UserQueriesHelper.format(quote.getLastSize().toString());
		row.sizeScale = quote.getLastSize().getQty().scale();
		row.vec.add(text);
		
		if (quote.getOperationStatus() != OperationStatus.CANCELLED) {
			row.size = quote.getLastSize().getQty();
		}
		
		text = getProductType(quote);
		row.vec.add(text);
		
		text = getOrigin(quote);
		row.vec.add(text);
				
		text = getUsuario(quote);
		row.vec.add(text);
		
		text = getContraBroker(quote);
		row.vec.add(text);
		
		return row;
	}
	
	/**
	 * Buy/sell is shown only for trades-by-user with both sides set. Otherwise the first non-empty
	 * side wins, buy before sell, and cancelled trades get the cancelled label appended. For
	 * example, buy side "A1", an empty sell side and a cancelled trade give BUY_OP + " " +
	 * CANCELLED.
	 */
	private String getOperation(Quote quote, boolean tradesByUser) {
		String result = "";
		
		if (null != quote.getBuySide() && !quote.getBuySide().isEmpty() &&
			null != quote.getSellSide() && !quote.getSellSide().isEmpty() && tradesByUser) {
			result = BUY_SELL;
		} else if (null != quote.getBuySide() && !quote.getBuySide().isEmpty()) {
			result = BUY_OP;
		} else if (null != quote.getSellSide() && !quote.getSellSide().isEmpty()) {
			result = SELL_OP;
		}
		
		if (quote.isCancelled()) {
			result = result + " " + CANCELLED;
		}
		
		return result;
	}
	
	/**
	 * Regular and unknown trade types show nothing. An enclosure adds its label, joined with " / "
	 * when a trade type name is already present. Integer.valueOf throws on a null or non-numeric
	 * code.
	 */
	private String getOrigin(Quote quote) {
    	String result = "";
       	String trdType = quote.getTrdType();
    	Integer typeInt = Integer.valueOf(trdType);
    	TradeType tradeType = TradeType.getFromFixInteger(typeInt);
    	
       	if (null == tradeType) {
       		log.error("No TradeType for code : "+trdType);
       	}

       	result = (null == tradeType || TradeType.REGULAR_TRADE == tradeType) ? "" : tradeType.getDisplayName();
       	
       	if (quote.isEnclosure()) {
       		if (!result.isEmpty()) {
       			result = result + " / ";
       		}
       		result = result + ENCLOSURE;
       	}
       	
    	return result;
    }
	
	private String getProductType(Quote quote) {
		
		// Looks up the product by the quote ID and localizes its contract type name, keyed by
		// ContractType.
		return Lang.instance().getLocalString(ContractType.class, 
				ProductUtils.getProductOrNull(quote.getId()).getType().name()); 	
	}
	
	/**
	 * Both sides are joined by a slash, e.g. "A1/B2". Unlike getOperation, only null counts as a
	 * missing side here.
	 */
	private String getAccount(Quote quote) {
		String result = "";
		
		if (quote.getBuySide() != null && quote.getSellSide() != null) {
			result = quote.getBuySide() + "/" + quote.getSellSide();
		} else if (null != quote.getBuySide()) {
			result = quote.getBuySide();
		} else if (null != quote.getSellSide()) {
			result = quote.getSellSide();
		}
		
		return result;
	}
	
	/**
	 * The user comes from the buy side when it has non-blank text, otherwise from the sell side.
	 * Blank here means empty after trim.
	 */
	private String getUsuario(Quote quote) {
    	String result = "";
    	
    	if (null != quote.getBuySide() && !quote.getBuySide().trim().isEmpty()) {
    		result = quote.getBuySideUser();
    	} else if (null != quote.getSellSide() && !quote.getSellSide().trim().isEmpty()) {	
    		result = quote.getSellSideUser();
    	}
    	
    	return result;
    }
	
	private String getContraBroker(Quote quote) {
		String result = "";
		
		if (null != quote.getContraBroker() && !quote.getContraBroker().trim().isEmpty()) {
			result = quote.getContraBroker();
		}
		
		return result;
	}
	
	/**
	 * The total goes in the fifth cell, which is the size column in the layout without an account
	 * column. That is the only layout that gets a sum row.
	 */
	private void addRowSum(JTable table, BigDecimal totalSize) {
		
    	String emptyText = "";
    	List<String> vec = new ArrayList<String>();
    	
    	vec.add(emptyText);	// date
    	vec.add(emptyText); // product
    	vec.add(emptyText); // operation
    	vec.add(emptyText); // price
		vec.add(UserQueriesHelper.format(totalSize)); // size
		vec.add(emptyText); // product type
		vec.add(emptyText); // origin
		vec.add(emptyText); // user
		vec.add(emptyText); // contra broker
		vec.add(emptyText);
		
		view.add(table, vec);
	}
}
