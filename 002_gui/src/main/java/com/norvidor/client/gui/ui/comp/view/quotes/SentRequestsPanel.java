/*
 * Lists every quote request that was not received, in a table with a countdown bar, three filter
 * columns and an open action. `createTableModel` supplies the `SentRequestsTableModel` that feeds
 * the rows, and `init` puts the bar renderer on the remaining-time column once the base setup has
 * run. A row can be opened only while its request holds an active result that this client may
 * still answer. Opening a row hands the request to the quote result dialog.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.ResultStatus;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SentRequestsPanel extends BaseQuotesPanel {
	private static final Log log = LogFactory.getLog(SentRequestsPanel.class);

	/**
	 * Draws the remaining-time cell as a bar. The fill is the seconds left on the best bid, and
	 * the full length is the life that bid had when the result was stamped.
	 */
	protected class SentRequestsBarRenderer extends BarCellRenderer {
		
		@Override
		protected int getValue(QuoteRequest request){
			// Requests without active quotes get 0 for both value and max, so they show no
			// countdown.
			if (request.hasActiveQuotes()) {
				return (int)TimeUtil.getSecondsLeft(request.getQuoteResult().getBestBid().getValidUntilTime());
			} else {
				return 0;
			}
		}
		
		@Override
		protected int getMax(QuoteRequest request){
			if (request.hasActiveQuotes()) {
				// Both times are cut to whole seconds before subtracting. For example, a result
				// stamped at 5,000 ms with a best bid valid until 35,000 ms gives a max of 30.
				long validUntil = request.getQuoteResult().getBestBid().getValidUntilTime() / 1000;
				long quoteArrival = request.getQuoteResult().getStamp().getTime() / 1000;
				return (int)(validUntil - quoteArrival);
			} else {
				return 0;
			}
		}
		
		@Override
		public String getStringValue(){
			return String.valueOf(getValue());
		}
	}
	
	public SentRequestsPanel() {
		super(Lang.instance().getLocalString(I18N.QuotesManagementDialog_sentRequests));	
	}
	
	@Override
	protected QuoteRequestColorProvider createColorProvider(){
		return new SentRequestsColorProvider(getTable());
	}
	
	@Override
	public void init() {
		super.init();
		
		// The column is found by the enum ordinal, so the order of `SentRequestsColumn` must match
		// the model's column order.
		final int colIndex = SentRequestsColumn.REMAINING_TIME.ordinal();
		
		getTable().getColumnModel().getColumn(colIndex).setCellRenderer(new SentRequestsBarRenderer());
	}
	
	@Override
	public SentRequestsTableModel getTableModel() {
		return (SentRequestsTableModel) this.getTable().getModel();
	}
	
	@Override
	protected boolean canOpenRow(int row) {
		// Both open methods look the record up again by row index and log a missing record instead
		// of throwing.
		QuoteRequestRecord requestRecord = getTableModel().getQuoteRequestRecord(row);
		
		if (requestRecord == null) {
			log.error("no record for row : " + row);
    		return false;
    	} else {
    		return canOpenQuotePresentation(requestRecord.getQuoteRequest());
    	}
	}
	
	@Override
	protected void openRow(int row) {
		QuoteRequestRecord requestRecord = getTableModel().getQuoteRequestRecord(row);
		
		if (requestRecord == null) {
			log.error("no record for row : " + row);
    	} else {
    		ViewManager.instance().openQuoteResultDialog(requestRecord.getQuoteRequest());
    	}
	}
	
	/**
	 * A row can be opened only when all four hold: a result exists, its status is `ACTIVE`, the
	 * manager can receive quotes, and the request has no own quote entry yet.
	 */
	private boolean canOpenQuotePresentation(QuoteRequest request) {
		return request.getQuoteResult() != null 
				&& request.getResultStatus() == ResultStatus.ACTIVE 
				&& QuotesManager.instance().canReceiveQuotes()
				&& request.getMyQuoteEntry() == null;
	}
	
	@Override
	protected Collection<ColDef> getColDefs() {
		// Copies all the column enum constants in declaration order. The 16 is only an initial
		// capacity.
		List<ColDef> result = new ArrayList<ColDef>(16);
		
		for (ColDef col : SentRequestsColumn.values()) {
			result.add(col);
		}
		
		return result;
	}

	@Override
	protected Collection<ColDef> getFilterCols() {
		return Arrays.asList(SentRequestsColumn.PRODUCT, SentRequestsColumn.ACCOUNT, SentRequestsColumn.STATUS);
	}

	@Override
	protected QuoteRequestsTableModel createTableModel() {
		return new SentRequestsTableModel();
	}

	@Override
	protected String getOpenActionText() {
		return Lang.instance().getLocalString(I18N.quotes_replyQuote);
	}
	
	/**
	 * This panel accepts every request but the received ones (those are the received panel's).
	 */
	@Override
	public boolean allows(QuoteRequest request) {
		return !request.received();
	}

}
