/*
 * Shows quote requests received from others in a table, giving the base panel its columns,
 * filters, model and color provider, and draws the REMAINING_TIME column as a countdown bar. A row
 * opens the quote entry dialog only while the request is acknowledged, its action is RECEIVED, it
 * has no entry yet and quotes may be sent.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.RequestAction;
import com.norvidor.client.arch.quotes.RequestStatus;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReceivedRequestsPanel extends BaseQuotesPanel {
	
	private static final Log log = LogFactory.getLog(ReceivedRequestsPanel.class);
	
	
	public ReceivedRequestsPanel() {
		
		super(   Lang.instance().getLocalString(I18N.QuotesManagementDialog_receivedRequests));
	}


	
	/**
	 * Fills the bar with the seconds left out of the request's whole lifetime; requests that
	 * cannot be quoted get 0 for both, so the bar is empty.
	 */
	protected class ReceivedRequestsBarRenderer extends BarCellRenderer {
		
		@Override
		protected int getValue(QuoteRequest request) {
			if(request.canBeQuoted()){
				long secondsLeft = TimeUtil.getSecondsLeft(request.getExpireTime());
				return (int)secondsLeft;
			}
			else{
				return 0;
			}
		}

		@Override
		protected int getMax(QuoteRequest request) {
			if(request.canBeQuoted()){
				// Both times are cut to whole seconds before subtracting: a stamp at 10:00:00.4
				// and an expiry at 10:01:30.9 give a maximum of 90.
				long requestExpiry = request.getExpireTime().getTime()/1000;
				long requestArrival = request.getStamp().getTime()/1000;
				return (int)(requestExpiry - requestArrival);
			}
			else{
				return 0;
			}
		}


		/**
		 * The bar's text is the bare number from the renderer's current value, with no unit.
		 */
		@Override
		public String getStringValue() {
			return "" + getValue();
		}
	}



	@Override
	public QuoteRequestsTableModel getTableModel() {
		return (QuoteRequestsTableModel) getTable().getModel();
	}


	private boolean canOpenQuoteEntry(QuoteRequest request) {
		return request.getStatus() == RequestStatus.ACKED && 
			   request.getAction() == RequestAction.RECEIVED && 
			   QuotesManager.instance().canSendQuotes() && 
		       !request.hasQuoteEntry();
	}

	
	@Override
	protected boolean canOpenRow(int row) {
		QuoteRequestRecord requestRecord = getTableModel().getQuoteRequestRecord(row);
		if(requestRecord == null){
			log.error("no record for row : "  + row);
			return false;
		}
		
		// A missing record is logged and treated as not openable instead of failing.
		return canOpenQuoteEntry(requestRecord.getQuoteRequest());
	}


	@Override
	protected void openRow(int row) {
		QuoteRequestRecord requestRecord = getTableModel().getQuoteRequestRecord(row);
		if(requestRecord == null){
			log.error("no record for row : "  + row);
			return;
		}
		
		// Opens the dialog without re-evaluating canOpenQuoteEntry.
		ViewManager.instance().openQuoteEntryDialog(requestRecord.getQuoteRequest());
	}


	


	@Override
	protected Collection<ColDef> getColDefs() {
		// Every ReceivedRequestsColumn in declaration order; the capacity of 16 is only an initial
		// size.
		List<ColDef> result = new ArrayList<ColDef>(16);
		for (ReceivedRequestsColumn col : ReceivedRequestsColumn.values()){
			result.add(col);
		}
		return result;
	}


	@Override
	protected Collection<ColDef> getFilterCols() {
		// Only the product and status columns are offered as filters.
		return Arrays.asList(new ColDef[]{ReceivedRequestsColumn.PRODUCT,ReceivedRequestsColumn.STATUS});
	}
	
	

	@Override
	protected QuoteRequestsTableModel createTableModel() {
		return new ReceivedRequestsTableModel();
	}


	@Override
	protected String getOpenActionText() {
		return Lang.instance().getLocalString(I18N.quotes_replyRequest);
	}


	@Override
	protected QuoteRequestColorProvider createColorProvider() {
		return new ReceivedRequestsColorProvider(getTable());
	}


	@Override
	public void init() {
		super.init();
		
		// The column is located by enum ordinal, which assumes the view's columns still follow the
		// enum order once super.init() has run.
		int colIndex = ReceivedRequestsColumn.REMAINING_TIME.ordinal();
		getTable().getColumnModel().getColumn(colIndex).setCellRenderer(new ReceivedRequestsBarRenderer());
	}


	@Override
	public boolean allows(QuoteRequest request) {
		// Only requests whose action is RECEIVED belong in this panel.
		return request.getAction() == RequestAction.RECEIVED;
	}
}
