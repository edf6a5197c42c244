/*
 * Turns a realtime position report into formatted cell changes for the products table and pushes
 * them to the view. processEvent filters reports by account. A report with no account feeds only
 * the per-product position column, a report for the account selected in the model feeds the six
 * per-account position columns, and a report for any other account produces nothing.
 * buildCellChangesFor chooses between filling values and blanking them, and every value passes
 * through addNumericCellChanges, which formats it by the product property's rules or leaves the
 * cell text empty.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers;

import com.norvidor.client.arch.common.position.RealtimePositionData;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.common.product.TableProductProperties;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.PositionReportRealTimeInternalEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.interfaces.ProductsView;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.ProductsModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.ProductTableCellChange;
import com.norvidor.client.util.CoreServiceUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PositionChangedHandler extends GenericEventHandler {

	private static final Log log = LogFactory.getLog(PositionChangedHandler.class);
	private ProductsModel pModel;

	private ProductsView view;

	/**
	 * The view is read from the model once here and is not re-read for later reports.
	 */
	public PositionChangedHandler(ProductsModel model) {
        this.view = model.getView();
        this.pModel = model;
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {

		// When no account is selected, only reports without an account pass the filter below.
		String selAccId = pModel.getSelectedAccount();
        PositionReportRealTimeInternalEvent positionEvt = (PositionReportRealTimeInternalEvent) ev;
        String repAccID = positionEvt.getAccId();
        List<ProductTableCellChange> changesList = new ArrayList<ProductTableCellChange>();

        // a report without account, or one for the selected account, updates the table
        if (repAccID == null || (selAccId != null && selAccId.equals(repAccID))) {
        	// The account id passed on decides the branch taken in buildCellChangesFor: null leads
        	// to the per-product column, non-null to the per-account columns.
        	RealtimePositionData pd = positionEvt.getPositionData();
        	buildCellChangesFor(pd, pd.getSymbol(), changesList, repAccID);
        }

        // The view is updated only when cells were built; a report for another account leaves the
        // list empty and the view untouched.
        if (!changesList.isEmpty()) {
            log.debug("built position report cell changes.");
            this.view.update(changesList, true, positionEvt.getEventId(), true, positionEvt.getPositionData().getSymbol());
            changesList = null;
        }
	}

    /**
     * Falls back to 0 decimals when the product cannot be found, so a cleared open size is then
     * shown with scale 0.
     */
    private int getQtyDecimalsSize(String symbol) {
    	int result = 0;

    	IProduct prod = getProduct(symbol);
    	if (prod != null) {
    		result = prod.getSizeDecimalPlaces();
    	}
    	return result;
    }

    /**
     * Any ApplicationException from the lookup is swallowed and mapped to null, which
     * getQtyDecimalsSize treats as an unknown product.
     */
    private IProduct getProduct(String pid){
		try{return CoreServiceUtils.getProductById(pid);
		}catch(ApplicationException e){ return null; }
	}
	/**
	 * With an account id, a non-empty report fills OPEN_SIZE, POSITION, BUY_AVG_PX, SELL_AVG_PX,
	 * OPEN_POSITION and CLOSE_POSITION, and a null or empty report clears them. Without an account
	 * id, only POSITION_PER_PRODUCT is written, blank when pd is null. pcode serves as the row id
	 * only in the branches where pd cannot supply a symbol.
	 */
	private void buildCellChangesFor(RealtimePositionData pd, String pcode, List<ProductTableCellChange> changesList, String accID) {
		if (accID != null) {
	        if (pd != null && !pd.isEmpty()) {
	        	String pid = pd.getSymbol();
	        	BigDecimal position = pd.getOpenPositionAVGPrice();
	    		BigDecimal buyAvgPx = pd.getBuyAvgPrice();
	    		BigDecimal sellAvgPx = pd.getSellAvgPrice();
	    		BigDecimal   openSize = pd.getOpenPositionSize();
	    		BigDecimal   openPosition = pd.getUnrealizedPosition();
	    		BigDecimal  closePosition = pd.getRealizedPosition();

	        	// Only OPEN_SIZE passes displayZero true, so a flat position shows a formatted
	        	// zero; the other five columns go blank when their value is zero.
	        	addNumericCellChanges(changesList, TableProductProp.OPEN_SIZE, openSize, pid, true);
	        	addNumericCellChanges(changesList, TableProductProp.POSITION,     position, pid);
	        	addNumericCellChanges(changesList, TableProductProp.BUY_AVG_PX,   buyAvgPx, pid);
	        	addNumericCellChanges(changesList, TableProductProp.SELL_AVG_PX,  sellAvgPx, pid);
	        	addNumericCellChanges(changesList, TableProductProp.OPEN_POSITION, openPosition, pid);
	        	addNumericCellChanges(changesList, TableProductProp.CLOSE_POSITION, closePosition, pid);


        		// The report is stamped with the account id after its cells are built; the cell
        		// values do not depend on it.
        		pd.setAccountId(accID);
	        } else {  // clear position
	        	// A cleared position still shows a zero open size at the product's size scale,
	        	// e.g. 0.00 for a product with 2 size decimals.
	        	addNumericCellChanges(changesList, TableProductProp.OPEN_SIZE, getScaledZero(pcode), pcode, true);
	        	addNumericCellChanges(changesList, TableProductProp.POSITION,     null, pcode);
	        	addNumericCellChanges(changesList, TableProductProp.BUY_AVG_PX,   null, pcode);
	        	addNumericCellChanges(changesList, TableProductProp.SELL_AVG_PX,  null, pcode);
	        	addNumericCellChanges(changesList, TableProductProp.OPEN_POSITION, null, pcode);
	        	addNumericCellChanges(changesList, TableProductProp.CLOSE_POSITION, null, pcode);

	        }
    	} else {
    		if (pd != null) {
	    		String pid = pd.getSymbol();
	    		BigDecimal positionPerProduct = pd.getPositionPerProduct();
	    		addNumericCellChanges(changesList, TableProductProp.POSITION_PER_PRODUCT,     positionPerProduct, pid);
    		} else {
    			addNumericCellChanges(changesList, TableProductProp.POSITION_PER_PRODUCT, null, pcode);
    		}
    	}

	}


	/**
	 * Setting the scale on zero drops no digits, so the rounding mode never changes the value.
	 */
	private BigDecimal getScaledZero(String pid) {
	     int qtyDecSize = getQtyDecimalsSize(pid);
	     return BigDecimal.ZERO.setScale(qtyDecSize, BigDecimal.ROUND_HALF_EVEN);
	}

	/**
	 * Convenience overload with displayZero false, so a zero value blanks the cell.
	 */
	private void addNumericCellChanges(
			final List<ProductTableCellChange> cellChangesList,
			final TableProductProp tableProp,
			BigDecimal change,
			final String productID){

		addNumericCellChanges(cellChangesList, tableProp, change, productID, false);
	}

	private void addNumericCellChanges(
			final List<ProductTableCellChange> cellChangesList,
			final TableProductProp tableProp,
			BigDecimal change,
			final String productID, boolean displayZero){

		String changeStr = null;
		// compareTo ignores scale, so 0.000 counts as zero: with displayZero false it yields "",
		// and with displayZero true it is formatted.
		if (change != null && (change.compareTo(BigDecimal.ZERO) != 0 || displayZero) ) {
			ProductProperty productProp = TableProductProperties.getProductProperty( tableProp );

			change = (BigDecimal) ProductUtils.adjustPriceDecimals(
					productProp,
					change);

			// Formatting is done after the decimals are adjusted for this property, so the text
			// reflects the adjusted scale.
			changeStr = ProductUtils.formatPriceSizePropertyValue(productProp, change);
		} else {
			changeStr = "";
		}

		// Exactly one change is appended per call, whatever the value, so the list follows the
		// order of the calls above.
		ProductTableCellChange cellChg = new ProductTableCellChange(productID, tableProp, changeStr);
		cellChangesList.add(cellChg);
	}

}
