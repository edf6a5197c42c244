/*
 * Fills the contract-operations table for one product from its trade history. Each quote becomes a
 * row of time, product ID, price, size, buy side and sell side, added to the table the view
 * inserts for that product. After all rows are added, the view shows the completion message with
 * the given text. If CSV export is enabled, the table is then written to a file named from the
 * query type and the product ID.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.gui.util.TableExporter;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContractOperationsHelper {
	
	private static final Log log = LogFactory.getLog(ContractOperationsHelper.class);

	private UserQueriesViewImpl view;
	
	public ContractOperationsHelper(UserQueriesViewImpl view) {
		this.view = view;
	}
	
	public void showContractOperationsData(IProduct prod, List<Quote> history, String msg) {
		log.info("showContractOperationsData()");
		SwingTools.checkEDT(log);
		
		this.view.setQueryTitle(Lang.instance().getLocalString(I18N.UserQueriesView_requestedQuery) + 
				QueryType.QUERY_CONTRACT_DETAILS.getText() +
				": " + prod.getId());
		String filename = UserQueriesHelper.localFilename(QueryType.QUERY_CONTRACT_DETAILS) + prod.getId();
		JTable table = this.view.insertProductOperationsTable(prod);
		
		try {
			// The export choice is read once, before the rows are built.
			boolean saveToFile = this.view.exportToCSV();
			String text = "";
			
			for (Quote quote : history) {
				List<String> vec = new ArrayList<String>();
				text = "";
				
				if (quote.getLastTimeUpdated() != null) {
					text = getTimeAsString(quote.getLastTimeUpdated());
				}
				
				vec.add(text);

				text = UserQueriesHelper.format(quote.getId());
				vec.add(text);
				
				text = UserQueriesHelper.format(quote.getLastPrice().toString());
				vec.add(text);
				
				text = UserQueriesHelper.format(quote.getLastSize().toString());
				vec.add(text);
				
				text = UserQueriesHelper.format(quote.getBuySide());
				vec.add(text);

				text = UserQueriesHelper.format(quote.getSellSide());
				vec.add(text);
				this.view.add(table, vec);
			}
			
			this.view.messageDone(msg);
			
			if (saveToFile) {
				TableExporter exporter = new TableExporter(table, 
						QueryType.QUERY_CONTRACT_DETAILS.getColTypes(), filename);
				exporter.export();
			}
		} catch (Exception npe) {
			log.error("", npe);
			TableExporter.displayExportStatus(filename, false);
		}
	}
	
	/**
	 * Formats milliseconds since the epoch as hours, minutes and seconds in the default time zone;
	 * for example, 3723000 gives 01:02:03 in UTC.
	 */
	private String getTimeAsString(Long time) {
		String text = "";
		Date qDate = new Date(time.longValue());
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");	
		text = UserQueriesHelper.format(df.format(qDate));	
		return text;
	}
}
