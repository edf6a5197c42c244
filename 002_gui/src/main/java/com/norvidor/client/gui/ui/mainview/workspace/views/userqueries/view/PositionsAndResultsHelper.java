/*
 * Builds the positions-and-results table for one account from a list of PositionData, and can
 * export it to CSV. showDataForPosition runs on the Swing event thread and titles the query with
 * the account name. It sorts the positions by symbol, skips those whose product is outside the
 * view's filter criteria, and adds one ten-cell row for each position that remains. The private
 * getters supply product-derived values, with fixed fallbacks when a symbol maps to no known
 * product, so unknown symbols still produce a row. Any exception inside the try is logged and
 * reported as a failed export for the account-specific filename.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.position.PositionData;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.ProductComparator;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.gui.util.TableExporter;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PositionsAndResultsHelper {
   private static final Log                 log                      = LogFactory.getLog(PositionsAndResultsHelper.class);
   /**
    * View that supplies the table and the filter criteria and receives every row; it is set once
    * by the constructor.
    */
   private       UserQueriesViewImpl view;
   
   public PositionsAndResultsHelper(UserQueriesViewImpl pView) {
    view      = pView;
   }
   
   public void showDataForPosition(String accId, List<PositionData> positions) {
      log.info("showDataForPosition()");
      SwingTools.checkEDT(log);

      view.setQueryTitle(Lang.instance().getLocalString(I18N.UserQueriesView_requestedQuery) + QueryType.QUERY_POSITIONS_RES.getText() + ": " + getAccountDescriptionFor(accId));
      // The account id is appended to the query's base filename, so each account exports to its
      // own file.
      String filename = UserQueriesHelper.localFilename(QueryType.QUERY_POSITIONS_RES) + accId;
      
      JTable table = view.insertPositionAndResultForAccountTable();
      String[] title = new String[QueryType.QUERY_POSITIONS_RES.cols.size()];
      for (int i = 0; i < title.length; i++) {
         title[i] = QueryType.QUERY_POSITIONS_RES.cols.get(i).getName();
      }
      
      try {
         boolean saveToFile = view.exportToCSV();
         
         // Local comparator that orders positions by applying ProductComparator to their symbol
         // strings.
         class ProductDataComparator implements Comparator<PositionData> {
        	 private ProductComparator productComparator = new ProductComparator();
        	 
        	@Override
         	public int compare(PositionData o1, PositionData o2) {
            	return productComparator.compare(o1.getSymbol(), o2.getSymbol());
				}         
         }
         
         // Sorts the caller's list in place, so the caller sees the new order and the list must be
         // modifiable. An unmodifiable list throws here and ends in the catch.
         Collections.sort(positions, new ProductDataComparator());         
         
         for (Iterator<PositionData> it = positions.iterator(); it.hasNext();) {
            PositionData posData = it.next();
            String symbol = posData.getSymbol();
            // p is null when the symbol maps to no product; every later use of p goes through a
            // null check or a fallback getter.
            IProduct p = ProductUtils.getProductOrNull(symbol);
            
            // A null criteria set turns filtering off; otherwise a position is shown only when the
            // criteria set contains its product.
            if ((view.getFilterData().getCriteria() != null) && (!view.getFilterData().getCriteria().contains(p))) {
               continue;
            }

            // Both prices are rescaled with the product's extended price scale, when the product is known, before formatting.
            BigDecimal buyPrice = p == null ? posData.getBuyPrice().getAmount() : p.applyPriceExtendedScale(posData.getBuyPrice().getAmount());
            BigDecimal sellPrice = p == null ? posData.getSellPrice().getAmount() : p.applyPriceExtendedScale(posData.getSellPrice().getAmount());
            String bPrice = UserQueriesHelper.format(buyPrice);
            String sPrice = UserQueriesHelper.format(sellPrice);
            
            // Quantities are kept as BigDecimal for the net-position arithmetic, while the display
            // cells use the quantity objects' own string form.
            BigDecimal buyQtyBg = posData.getBuyQty().getQty();
            BigDecimal sellQtyBg = posData.getSellQty().getQty();
            String bQty = posData.getBuyQty().toString();
            String sQty = posData.getSellQty().toString();
            List<String> vec = new ArrayList<String>();
            
            String text = UserQueriesHelper.format(symbol);
            vec.add(text);
            
            text = UserQueriesHelper.format(bPrice);
            vec.add(text);
            
            text = UserQueriesHelper.format(bQty);
            vec.add(text);
            
            text = UserQueriesHelper.format(sPrice);
            vec.add(text);

            text = UserQueriesHelper.format(sQty);
            vec.add(text);
            
            text = UserQueriesHelper.format(getLastPriceStrFor(p));
            vec.add(text);
            
            text = UserQueriesHelper.format(getContractMultiplierStrFor(p));
            vec.add(text);
            
            // Net position is buy quantity minus sell quantity; for example, buying 10 and selling
            // 4 gives 6, and selling more than was bought gives a negative value.
            text = UserQueriesHelper.format(buyQtyBg.subtract(sellQtyBg));
            vec.add(text);
            
            // PositionData computes the open and closed results from the product values. For an
            // unknown product these fall back to a last price of zero, a contract multiplier of
            // zero, a conversion factor of zero and a multiplier of one.
            text = UserQueriesHelper.format(posData.getOpenPosition(getLastPriceFor(p), getContractMultiplierFor(p), getPriceConversionFactor(p), getMultiplierFor(p)));
            vec.add(text);
            
            text = UserQueriesHelper.format(posData.getClosePosition(getContractMultiplierFor(p), getMultiplierFor(p)));
            vec.add(text);
            
            view.add(table, vec);
         }
         view.messageDone();
         if (saveToFile) {
            TableExporter exporter = new TableExporter(table, QueryType.QUERY_POSITIONS_RES.getColTypes(), filename);
            exporter.export();
         }
      } catch(Exception npe) {
         log.error("", npe);
         TableExporter.displayExportStatus(filename, false);
      }
   }
   
   /**
    * Returns the account's name. If the accounts service is unavailable or the id is unknown, it
    * logs the error and returns an empty string instead.
    */
   private String getAccountDescriptionFor(String accId) {
      try {
         UserAccountsManager accSrv = ServiceManager.getInstance().getService(UserAccountsManager.class);
         Account acc = accSrv.getAccountByID(accId);
         return acc.getName();
      } catch(UnAvailableServiceException e) {
         log.error("", e);
      } catch(NoSuchAccountException e) {
    	  log.error("", e);
      }
      return "";
   }
   
   /**
    * Returns Price.ZERO for an unknown product, so the open-result computation still receives a
    * price.
    */
   private Price getLastPriceFor(IProduct prod) {
      Price lp = Price.ZERO;
      if (prod != null) {
         lp = prod.getLastPrice();
      }
      return lp;
   }
   
   /**
    * Falls back to the literal text "0" for an unknown product; a known product's multiplier goes
    * through UserQueriesHelper.format.
    */
   private String getContractMultiplierStrFor(IProduct prod) {
      String contracMultFl = "0";
      if (prod != null) {
         contracMultFl = UserQueriesHelper.format(prod.getPointValueMultiplier());
      }
      return contracMultFl;
   }
   
   private BigDecimal getContractMultiplierFor(IProduct prod) {
      BigDecimal contractMult = BigDecimal.ZERO;
      if (prod != null) {
         contractMult = prod.getPointValueMultiplier();
      }
      return contractMult;
   }

   /**
    * Unlike the contract multiplier, which falls back to zero, this multiplier falls back to one.
    */
   private BigDecimal getMultiplierFor(IProduct prod) {
      BigDecimal multiplier = BigDecimal.ONE;
      if (prod != null) {
         multiplier = prod.getMultiplier();
      }
      return multiplier;
   }
   
   /**
    * Uses the same fallback as getLastPriceFor but returns the Price's string form, for the
    * last-price cell.
    */
   private String getLastPriceStrFor(IProduct prod) {
      Price lp = Price.ZERO;
      if (prod != null) {
         lp = prod.getLastPrice();
      }
      return lp.toString();
   }
   
   private BigDecimal getPriceConversionFactor(IProduct prod) {
      return prod == null ? BigDecimal.ZERO : prod.getPriceConversionFactor();
   }
}
