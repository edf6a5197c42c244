/*
 * Adapts one product to what the order entry panels need, choosing values by the action mode fixed
 * at construction. Both the product and the mode are final, so the view builds a new instance on
 * every refresh. The mode-dependent getters split the book in two: BID, SELL and SELL_CLICKING
 * modes read the bid price and buy rate, while BUY, BUY_CLICKING and OFFER modes read the offer
 * price and sell rate. The remaining getters pass straight through to the product. The
 * availability checks combine rules from the mode, the product and the segment.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.model;

import com.norvidor.client.arch.common.Rate;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.OrderType;
import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Ticks;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.interfaces.ProductContextInterface;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.ActionMode;
import com.norvidor.client.util.UserAvailableFunctions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Se encarga del trabajo de *centralizar* las acciones sobre Product==>Panel.
 * EL objetivo es tener un lugar en donde se sepa de como llevar un producto al panel.
 *
 * Basicamente creo una capa para modelar lo que necesita el panel modelar el producto
 * de primary.
 * <p/>
 * El panel necesita los synchLabel y demas en funcion del modo en el que se encuentra.
 * Por ejemplo si el modo es de bid, necesita saber que synchLabel cargar a partir del producto.
 * Hay mas de este tipo.
 *
 */
public class PanelConfigurationForProduct implements ProductContextInterface {

	/**
	 * Product that every getter reads; it is never reassigned, so one instance always describes
	 * exactly one product.
	 */
	private final IProduct selectedProd;
	/**
	 * Mode given at construction; it decides which side of the product getPrice, getRate,
	 * getMinSize, the size bounds and the option checks use.
	 */
	private final ActionMode actionMode;

	public PanelConfigurationForProduct(IProduct prod, ActionMode actionMode) {
		this.selectedProd = prod;
		this.actionMode = actionMode;
	}

	public IProduct getSelectedProd() {
		return selectedProd;
	}

	public Integer getDaysToMaturity() {
		return selectedProd.getDaysToMaturity();
	}

	public String getSegmentName() {
		return selectedProd.getSegmentName();
	}

	public boolean isInternalSegment() {
		return selectedProd.getSegment().isInternal();
	}

	public boolean isExternalSegment() {
		return !isInternalSegment();
	}
	
	@Override
	public ActionMode getActionMode() {
		return actionMode;
	}
	
	public Set<TIF> getValidTifs() {
		return selectedProd.getValidTifs();
	}
	
	/**
	 * Removes PREVIOUSLY_QUOTED from the product's valid order types so the view never lists it;
	 * the other types keep their order.
	 */
	public OrderType [] getValidOrders() {
		//stripeando el prepop si lo tiene habilitado para no mostrarlo en el view
		return strip( selectedProd.getValidOrders() ,OrderType.PREVIOUSLY_QUOTED);
	}
	
	/**
	 * Copies src into a mutable list and removes the first occurrence of each type in strip,
	 * ignoring types that are absent; src itself is left unchanged. For example, [A,
	 * PREVIOUSLY_QUOTED, B] stripped of PREVIOUSLY_QUOTED gives [A, B], and a type listed twice in
	 * src loses only one copy.
	 */
	public OrderType [] strip(OrderType[] src , OrderType... strip) {
		List<OrderType> list = new ArrayList<OrderType>(Arrays.asList(src));
		for (OrderType type : strip) {
			list.remove(type);
		}
		// The empty array only fixes the element type; toArray allocates an array of the right
		// size.
		return list.toArray(new OrderType[]{});
	}

	public String getProdCode() {
		return selectedProd.getId();
	}

	/**
	 * Bid and sell modes price from the bid side, and buy, offer and buy-clicking modes price from
	 * the offer side. Any other mode, such as SELECTION_MODE or BT_MODE, returns null, so callers
	 * must handle a missing price.
	 */
	public Price getPrice() {
		if (actionMode.equals(ActionMode.BID_MODE)) {
			return selectedProd.getBidPrice();
		} else if (actionMode.equals(ActionMode.BUY_MODE) || actionMode.equals(ActionMode.BUY_CLICKING_MODE)) { 
			return selectedProd.getOfferPrice();
		} else if (actionMode.equals(ActionMode.OFFER_MODE)) {
			return selectedProd.getOfferPrice();
		} else if (actionMode.equals(ActionMode.SELL_MODE) || actionMode.equals(ActionMode.SELL_CLICKING_MODE)) {
			return selectedProd.getBidPrice();
		}
		return null;
	}

	/**
	 * Uses the same mode split as getPrice: bid and sell modes take the buy rate, buy and offer
	 * modes take the sell rate, and other modes return null.
	 */
	public Rate getRate() {
		if (actionMode.equals(ActionMode.BID_MODE)) {
			return selectedProd.getBuyRate();
		} else if (actionMode.equals(ActionMode.BUY_MODE) || actionMode.equals(ActionMode.BUY_CLICKING_MODE)) { 
			return selectedProd.getSellRate();
		} else if (actionMode.equals(ActionMode.OFFER_MODE)) {
			return selectedProd.getSellRate();
		} else if (actionMode.equals(ActionMode.SELL_MODE) || actionMode.equals(ActionMode.SELL_CLICKING_MODE)) {
			return selectedProd.getBuyRate();
		}
		return null;
	}

	/**
	 * BT mode uses the minimum lot size. Buy modes use the offer size when it is above zero, and
	 * sell modes use the bid size in the same way. For example, BUY_MODE with an offer size of 0
	 * falls back to the product's minimum size, which is also what every other mode gets.
	 */
	public Size getMinSize() {
		if (actionMode.equals(ActionMode.BT_MODE)) {
			return selectedProd.getMinLotSize();
		} else if (actionMode.equals(ActionMode.BUY_MODE) || actionMode.equals(ActionMode.BUY_CLICKING_MODE)) {
			return selectedProd.getOfferSize().isMoreThanZero() ? selectedProd.getOfferSize() : selectedProd.getMinSize();
		} else if (actionMode.equals(ActionMode.SELL_MODE) || actionMode.equals(ActionMode.SELL_CLICKING_MODE)) {
			return selectedProd.getBidSize().isMoreThanZero() ? selectedProd.getBidSize() : selectedProd.getMinSize();
		}
		return selectedProd.getMinSize();
	}

	@Override
	public Price getLastPrice() {
		return selectedProd.getLastPrice();
	}

	public Rate getLastRate() {
		return selectedProd.getLastRate();
	}

	@Override
	public void setLastPrice(Price price) {
	}

	@Override
	public Ticks getPriceTicks() throws ApplicationException {
		return selectedProd.getPriceTicks();
	}

	@Override
	public Ticks getSizeTicks() throws ApplicationException {
		return selectedProd.getSizeTicks();
	}

	/**
	 * Scales the minimum to the product's size decimal places with half-up rounding: with 2
	 * places, 1.005 becomes 1.01 and 1 becomes 1.00. Unlike getMinSize, only BT mode changes the
	 * source here; book sizes are never consulted.
	 */
	@Override
	public BigDecimal getMinSizeBg() {
		if(actionMode == ActionMode.BT_MODE){
			return selectedProd.getMinLotSize().getQty().setScale(selectedProd.getSizeDecimalPlaces(), BigDecimal.ROUND_HALF_UP);
		}else{
			return selectedProd.getMinSize().getQty().setScale(selectedProd.getSizeDecimalPlaces(), BigDecimal.ROUND_HALF_UP);
		}
	}

	/**
	 * Uses the same scaling as getMinSizeBg: the maximum lot size in BT mode and the product
	 * maximum otherwise.
	 */
	@Override
	public BigDecimal getMaxSizeBg() {
		if(actionMode == ActionMode.BT_MODE){
			return selectedProd.getMaxLotSize().getQty().setScale(selectedProd.getSizeDecimalPlaces(), BigDecimal.ROUND_HALF_UP);
		}else{
			return selectedProd.getMaxSize().getQty().setScale(selectedProd.getSizeDecimalPlaces(), BigDecimal.ROUND_HALF_UP);
		}
	}

	@Override
	public int getPriceDecimalPlaces() {
		return selectedProd.getPriceDecimalPlaces();
	}

	@Override
	public int getSizeDecimalPlaces() {
		return selectedProd.getSizeDecimalPlaces();
	}

	/**
	 * All three conditions must hold: the mode allows the option, the product offers it, and the
	 * segment is internal.
	 */
	@Override
	public boolean isBookOptionAvailable() {
		return actionModeEnableBookOption(actionMode) && selectedProd.isBookOptionAvailable() && segmentBookOptionEnabled();
	}

	/**
	 * Only bid, offer and the two clicking modes allow cancel-previous, and then only on an
	 * internal segment or the MATBA segment.
	 */
	public boolean isCancelPreviousOptionAvailable() {
		return cancelPrevEnabledForMode(actionMode) && cancelPrevEnabledForSegment();
	}
	
	/**
	 * Exact, case-sensitive comparison against the segment id.
	 */
	private boolean segmentIsMatba() {
		return selectedProd.getSegment().getId().equals("MATBA");
	}

	private boolean segmentBookOptionEnabled(){
		return selectedProd.getSegment().isInternal(); 
	}

	private boolean cancelPrevEnabledForSegment(){
		return selectedProd.getSegment().isInternal() || segmentIsMatba(); 
	}

	/**
	 * Asks the registered UserAvailableFunctions singleton on each call instead of the product;
	 * the result is whether the user can create accounts.
	 */
	public boolean isBankTrader() {
		UserAvailableFunctions uaf = SingletonRegistry.getSingleton(UserAvailableFunctions.class);
		return uaf.canCreateAccounts();
	}

	/**
	 * Checks the mode passed in, not the field. Every mode except BID_OUT, OFFER_OUT, BT and RFQ
	 * enables the book option.
	 */
	private boolean actionModeEnableBookOption(ActionMode actionMode) {
		if(			actionMode.equals(ActionMode.BID_OUT_MODE) || 
					actionMode.equals(ActionMode.OFFER_OUT_MODE) ||
					actionMode.equals(ActionMode.BT_MODE) ||
					actionMode.equals(ActionMode.RFQ_MODE)){
			return false;
		}else{
			return true;
		}
	}
	private boolean cancelPrevEnabledForMode(ActionMode actionMode) {
		return 	actionMode.equals(ActionMode.BID_MODE) || 
				actionMode.equals(ActionMode.OFFER_MODE) ||
				actionMode.equals(ActionMode.BUY_CLICKING_MODE) ||
				actionMode.equals(ActionMode.SELL_CLICKING_MODE);
	}

	/**
	 * Delegates the char-coded order type test to the product.
	 */
	public boolean isOrderType(char orderType) {
		return selectedProd.isOrderType(orderType);
	}
	
	
}
