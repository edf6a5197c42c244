/*
 * Fills the contract-description table of the user-queries view with one seven-cell row per
 * product that matches the view's filter criteria, and can export it to CSV.
 * showProductsDescription runs on the Swing event thread. Unless ClientMainline.oms() is true,
 * products whose segment is one of the connection's external markets are left out. Products are
 * visited in the sorted order of a TreeSet copy. Any exception is logged and reported as a failed
 * export.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.gui.util.TableExporter;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.lifecycle.ClientMainline;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProductsDescriptionHelper {
   private static final Log                   log                                  = LogFactory.getLog(ProductsDescriptionHelper.class);
   /**
    * The localised yes and no texts are looked up once per helper instance, when it is
    * constructed.
    */
   private final        String                YES                                  = Lang.instance().getLocalString(I18N.yes);
   private final        String                NO                                   = Lang.instance().getLocalString(I18N.no);
   private              UserQueriesViewImpl   view;
   
   public ProductsDescriptionHelper(UserQueriesViewImpl pView) {
    view      = pView;
   }
   
   public void showProductsDescription() {
      log.info("showProductsDescription()");
      SwingTools.checkEDT(log);
      
      view.setQueryTitle(Lang.instance().getLocalString(I18N.UserQueriesView_requestedQuery) + QueryType.QUERY_CONTRACTS_DESCRIPTION.getText());
      String filename = UserQueriesHelper.localFilename(QueryType.QUERY_CONTRACTS_DESCRIPTION);
      JTable table = view.insertProductDescriptionTable();
      try {
         boolean saveToFile = view.exportToCSV();
         
         OrderRoutingConnectionManager connService = SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class);
         // When oms() is true nothing is excluded; otherwise each product's segment name is
         // matched against the external market names from the connection service.
         List<String> marketsToExclude = ClientMainline.oms() ? Collections.emptyList() : connService.getExternalMarkets();
         
         Set<IProduct> prods = UserQueriesHelper.getProductsService().getProductsForCriteria(view.getFilterData().getCriteria());
         // The lock on the returned set is held while the set is copied into the TreeSet and for
         // the whole loop, so code that synchronises on the same set cannot change it in the
         // meantime.
         synchronized (prods) {
            // Copying into a TreeSet sorts the products by their natural ordering, so IProduct
            // instances must be mutually comparable; products that compare as equal collapse into
            // a single row.
            for(Iterator<IProduct> it = new TreeSet<IProduct>(prods).iterator(); it.hasNext();) {
               IProduct prod = it.next();
               if (marketsToExclude.contains(prod.getSegmentName())) {
                  continue;
               }
               List<String> vec = new ArrayList<String>();
               
               String text = UserQueriesHelper.format(prod.getId());
               vec.add(text);

               
               text = UserQueriesHelper.format(prod.getMinSpread());
               vec.add(text);
               
               text = UserQueriesHelper.format(prod.getMaxSpread());
               vec.add(text);
   
               text = UserQueriesHelper.format(prod.getPointValueMultiplier());
               vec.add(text);               
               
               text = UserQueriesHelper.format(getFormattedProperty(prod, ProductProperty.SETTLEMENTPRICE));
               vec.add(text);
               
               // Only the FUTURES_SPREAD contract type is shown as combined (yes); every other
               // type, including null, shows no.
               text = ContractType.FUTURES_SPREAD == prod.getType() ? YES : NO;
               vec.add(text);   

               text = prod.getLastTradingDay();
               vec.add(text);   

               view.add(table, vec);
            }
            
         }
         view.messageDone();
         if (saveToFile) {
            TableExporter exporter = new TableExporter(table, QueryType.QUERY_CONTRACTS_DESCRIPTION.getColTypes(), filename);
            exporter.export();
         }
      } catch(Exception e) {
         log.error("", e);
         TableExporter.displayExportStatus(filename, false);
      }
   }
   
   /**
    * Substitutes "-" when the product returns an empty string, so a missing settlement price shows
    * a dash; a null result is passed on unchanged.
    */
   private String getFormattedProperty(IProduct prod, ProductProperty property) {
	   String resp = prod.getFormattedProperty(property);
	   if ("".equals(resp)) {
		   resp = "-";
	   }
	   return resp;
   }
}
