/*
 * Fills the daily-summary table of the user-queries view from the order-routing connection's day
 * report, and can export it to CSV. showDaySummary runs on the Swing event thread. It sets the
 * query title and takes a table from the view. Each report item whose product is in the view's
 * product filter becomes a ten-cell row, and its trades and volume are added to running totals. A
 * totals row is appended when at least one row was shown, and then the view is told the query is
 * done. Any exception is logged and published as a status-message event.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.gui.util.TableExporter;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.util.Formatter;
import com.norvidor.client.webservices.dto.SummaryDayItem;
import com.norvidor.client.webservices.dto.SummaryDayReportDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DaySummaryHelper {
   private static final Log                   log                                  = LogFactory.getLog(DaySummaryHelper.class);
   
   /**
    * View that supplies the table, the product filter and the export flag, and receives every row;
    * it is set once by the constructor.
    */
   private       UserQueriesViewImpl          view;
   
   public DaySummaryHelper(UserQueriesViewImpl pView) {
    view      = pView;
   }
   
   public void showDaySummary() {
      log.info("showDaySummary()");
      SwingTools.checkEDT(log);
      
      view.setQueryTitle(Lang.instance().getLocalString(I18N.UserQueriesView_requestedQuery) + QueryType.QUERY_DAILY_SUMMARY.getText());
      String filename = UserQueriesHelper.localFilename(QueryType.QUERY_DAILY_SUMMARY);
      JTable table = view.insertDaySummaryTable();
      boolean saveToFile;
      saveToFile = view.exportToCSV();
      try {
         int totalTrades = 0;
         BigDecimal totalVol = BigDecimal.ZERO;
         OrderRoutingConnectionManager connService = SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class);
         SummaryDayReportDTO summaryDayReportDTO;
         summaryDayReportDTO = connService.getSummaryDayReport();
         Set<String> productIds = view.getProductsForFilter();         
         int rowsTodisplay = 0;
         for (SummaryDayItem item : summaryDayReportDTO.getItems()) {
        	// Items whose product is not in the filter set produce no row and add nothing to
        	// either total.
        	if (! productIds.contains(item.getProduct())) {
        		continue;
        	}
            List<String> vec = new ArrayList<String>();

            String text = UserQueriesHelper.format(item.getProduct());
            vec.add(text);
            
            String prodTypeText = null;
            try {
               // A type string that names no ContractType, or a null one, makes valueOf throw. The
               // exception is logged and the cell is formatted from null, so one bad item does not
               // abort the whole table.
               ContractType prodType = ContractType.valueOf(item.getType());
               prodTypeText = Lang.instance().getLocalString(ContractType.class, prodType.name());                  
            } catch(Exception e) {
               log.error("", e);
            }
            text = UserQueriesHelper.format(prodTypeText);
            vec.add(text);
            
            text = UserQueriesHelper.format(item.getTrades());
            vec.add(text);
            // A null trade count still gets a cell but is left out of the sum; for example, items
            // with 3, null and 5 trades give a total of 8.
            if (item.getTrades() != null) {
            	totalTrades += item.getTrades().intValue();
            }
            
            text = UserQueriesHelper.format(item.getVol());
            vec.add(text);
            // BigDecimal is immutable, so add returns a new sum that must be reassigned; for
            // example, volumes 10 and 2.5 give 12.5.
            if (item.getVol() != null) {
            	totalVol = totalVol.add(item.getVol());
            }

            text = UserQueriesHelper.format(item.getOpen());
            vec.add(text);
            
            text = UserQueriesHelper.format(item.getLow());
            vec.add(text);
            
            text = UserQueriesHelper.format(item.getHigh());
            vec.add(text);

            text = UserQueriesHelper.format(item.getLast());
            vec.add(text);
            
            text = UserQueriesHelper.format(item.getChange());
            vec.add(text);

            text = UserQueriesHelper.format(item.getSettlement());
            vec.add(text);

            // Counts only the rows actually added, which decides whether the totals row appears.
            rowsTodisplay++;
            view.add(table, vec);
         }
         if (rowsTodisplay > 0 ) {
        	 addRowTotalVolSum(table, totalTrades, totalVol);
         }
         view.messageDone();
         // Export runs after the totals row is in the table, so the file includes it. Any
         // exception above skips the export and is reported as a failed query.
         if (saveToFile) {
            TableExporter exporter = new TableExporter(table, QueryType.QUERY_DAILY_SUMMARY.getColTypes(), filename);
            exporter.export();
         }
      } catch(Exception e) {
         log.error("", e);
         InternalEventService.getInstance().publish(new StatusMessageEvent(Lang.instance().getLocalString(I18N.UserQueriesView_error_queryExecutionFailed)));
      }   
   }
   
		/**
		 * Builds a ten-cell row that matches the width of the data rows. Only the third and fourth
		 * cells, trades and volume, are filled; the rest are empty. The row is appended to the
		 * table through the view.
		 */
		private void addRowTotalVolSum(JTable table, int totalTrades, BigDecimal totalVol) {
			String emptyText = "";
			List<String> vec = new ArrayList<String>();

			vec.add(emptyText);
			vec.add(emptyText);
			vec.add(Formatter.format(totalTrades));
			vec.add(Formatter.format(totalVol));
			vec.add(emptyText);
			vec.add(emptyText);
			vec.add(emptyText);
			vec.add(emptyText);
			vec.add(emptyText);
			vec.add(emptyText);
			
			view.add(table, vec);
		}
}
