/*
 * Turns a trades-by-account or trades-by-user reply into the rows the user-queries view shows.
 * processEvent accepts the event only if its request ID is of one of those two kinds and belongs
 * to the model's current query. It then blanks account IDs on each trade that are not the selected
 * account's (or, with no selected account, not among the user's accounts). Finally it sorts the
 * list in place with Quote.compare and passes it to the model.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.model.handlers;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.TradesByAccountInternalEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.model.UserQueriesModel;
import com.norvidor.client.util.CoreServiceUtils;
import com.norvidor.client.util.TradeReportRequestIdUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TradesByAccountEventHandler extends GenericEventHandler {

	private static final Log log = LogFactory.getLog(TradesByAccountEventHandler.class);
	private UserQueriesModel model;

	public TradesByAccountEventHandler(UserQueriesModel m) {
		this.model = m;
	}
	
	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		log.debug("processEvent()");
		TradesByAccountInternalEvent evt = (TradesByAccountInternalEvent)ev;
		String msg = evt.getMsg();
		
		if ((TradeReportRequestIdUtil.getInstance().isIdForTradesByAccount(evt.getRId()) || 
			TradeReportRequestIdUtil.getInstance().isIdForTradesByUser(evt.getRId()))
			&& this.model.isForCurrentQuery(evt.getRId())) {		
			List<Quote> history = evt.getTrades();
			// Cleaning must happen before the refresh, since the view decides buy or sell from
			// which side still has an account.
			processTrades(history);
			// The returned list is the same object that was sorted, so its result is not needed
			// here.
			sortTrades(history);
			this.model.refreshDataViewsForTrades(history, msg, evt.getRId());
		}
	}
	
	/**
	 * Account numbers on sides that do not belong to the selected account
	 * (or, without a selected account, to the user's accounts) are removed.
	 * 
	 * @param trades
	 */
	private void processTrades(List<Quote> trades) {
		Account selectedAccount = this.model.getSelectedAccount();
		List<String> accountsList = new ArrayList<String>();
		
		// An account with an empty ID counts as none, so the user's full account list is used
		// instead.
		if (null != selectedAccount && !selectedAccount.getID().equals("")) {
			for (Quote q : trades) {
				clean(q, selectedAccount);
			}
		} else {
			accountsList = getUserAccounts();
			
			for (Quote q : trades) {
				clean(q, accountsList);
			}
		}
	}
	
	/**
	 * Sorts quotes using Quote.compare
	 * @param quotes
	 * @return quotes Sorted
	 */
	private List<Quote> sortTrades(List<Quote> quotes) {
		log.debug("sort() getting "+Quote.printList(quotes));		
		Collections.sort(quotes, new Comparator<Quote>(){
			public int compare(Quote quote1, Quote quote2) {
				return Quote.compare(quote1, quote2);	
			}
	    });		
		log.debug("sort() produced : "+Quote.printList(quotes));
		return quotes;
	}

	/**
	 * Dont display child/other account ID dont' belonging to the current account
	 * @param q
	 * @param selectedAccount
	 */
	private void clean(Quote q, Account selectedAccount) {
		String bidAccount = q.getBuySide();
		
		// Here a foreign side becomes an empty string, whereas the list variant below sets the
		// side to null. AccountDetailsHelper treats both as no side when choosing the operation.
		if (null != bidAccount && !bidAccount.equals(selectedAccount.getID())) {
			q.setBidAccount("");
			q.setBuySide("");
		}
		
		String offerAccount = q.getSellSide();

		if (null != offerAccount && !offerAccount.equals(selectedAccount.getID())) {
			q.setOfferAccount("");
			q.setSellSide("");
		}
	}

	/**
	 * Dont display accounts if does not belongs to user
	 * @param q
	 * @param accountsList
	 */
	private void clean(Quote q, List<String> accountsList) {
		String bidAccount = q.getBuySide();
		
		// indexOf compares with equals, so a side matching none of the IDs loses both its account
		// and its side; for example, "B7" checked against ["A1","A2"].
		if (null != bidAccount && accountsList.indexOf(bidAccount) == -1) {
			q.setBidAccount("");
			q.setBuySide(null);
		}
		
		String offerAccount = q.getSellSide();

		if (null != offerAccount && accountsList.indexOf(offerAccount) == -1) {
			q.setOfferAccount("");
			q.setSellSide(null);
		}
	}
	
	/**
	 * Obtains user's list of accounts
	 * @return
	 */
	private List<String> getUserAccounts() {
		List<Account> accounts = null;
		List<String> accountIDs = new ArrayList<String>();

		// If fetching the accounts fails, the error is logged and an empty list is returned, so
		// every non-null side in the trades is then blanked.
		try {
			accounts = CoreServiceUtils.getAllAccounts();

			for (Account acc : accounts) {
				accountIDs.add(acc.getID());
			}
		} catch (ApplicationException e) {
			log.error("", e);
		}
		return accountIDs;
	}
}
