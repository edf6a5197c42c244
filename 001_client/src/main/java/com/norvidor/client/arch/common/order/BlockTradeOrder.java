/*
 * Represents a block trade as one SimplePriceOrder built from a matched bid and offer. The bid and
 * offer accounts and order IDs go into a BTSidesGroup. A single account whose name joins both
 * accounts stands for the order. It reports BLOCK_TRADE as its operation and adds market, symbol
 * and size entries to the property map that criteria inspect. It also builds an HTML tooltip
 * describing the order for the order view.
 */
package com.norvidor.client.arch.common.order;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.AccountType;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.util.Date;
import java.util.HashMap;

public class BlockTradeOrder extends SimplePriceOrder {

	private BTSidesGroup sidesGroup;

	/**
	 * Tells the order view whether to list this order; it stays true unless it is set otherwise.
	 */
	private boolean showInOrderView = true;
	
	/**
	 * This form leaves sidesGroup null until setSidesGroup is called.
	 */
	public BlockTradeOrder() {
		setOrderType(OrderType.BLOCK_TRADE);
	}

	public BlockTradeOrder(String symbol, String btId, Size size, Price price,
			int sides, String bidAccount, String offerAccount,
			String bidOrderId, String offerOrderId, String aMarket,
			String user) {
		setOrderID(btId);
		setProductCode(symbol);
		setMarket(aMarket);
		segment = getSegment(symbol);
		setSize(size);
		setPrice(price);
		sidesGroup = new BTSidesGroup(sides);
		sidesGroup.addBuySide(bidAccount, bidOrderId);
		sidesGroup.addSellSide(offerAccount, offerOrderId);
		// The combined account name joins the two accounts with a slash, so bid "A1" and offer
		// "B2" give "A1/B2".
		Account acc = new SimpleAccount(bidAccount + "/" + offerAccount, "", null, AccountType.REGULAR, user);
		setAccount(acc);
		setOrderType(OrderType.BLOCK_TRADE);
		setOriginatingUser(user);
		// A block trade starts with both its filled size and its remaining size at zero.
		setFilledSize(Size.ZERO);
		setRemainingSize(Size.ZERO);
	}

	public BTSidesGroup getSidesGroup() {
		return sidesGroup;
	}

	public void setSidesGroup(BTSidesGroup sidesGroup) {
		this.sidesGroup = sidesGroup;
	}

	public boolean isShowInOrderView() {
		return showInOrderView;
	}

	public void setShowInOrderView(boolean showInOrderView) {
		this.showInOrderView = showInOrderView;
	}
	
	
	@Override
	public HashMap<OrderProperty, Object> getProperties() {
		// Adds to the parent's map. SYMBOL and PRODUCT_CODE both carry the product code, and the
		// sizes are stored as text.
		HashMap<OrderProperty, Object> resp = super.getProperties();
		resp.put(OrderProperty.MARKET, this.getMarket());
		resp.put(OrderProperty.SYMBOL, this.getProductCode());
		resp.put(OrderProperty.PRODUCT_CODE, this.getProductCode());
		// getSize() is dereferenced without a check and so must be set. Filled size and average
		// price are added only when they are present.
		resp.put(OrderProperty.TOTAL_SIZE, this.getSize().toString());
		if (this.getFilledSize() != null) {
			resp.put(OrderProperty.FILLED_SIZE, this.getFilledSize().toString());
		}
		if (this.getWeightAverageFillsPrice() != null) {
			resp.put(OrderProperty.WEIGHT_AVERAGE_FILL_PRICE, this.getWeightAverageFillsPrice());
		}
		return resp;
	}
	
	@Override
	public OrderOperation getOperationType() {
		return OrderOperation.BLOCK_TRADE;		
	}
	
	@Override
	public String getOrderDescription() {
		String orderType = Lang.instance().getLocalString(I18N.OrderStoreView_tooltip_orderType);
		String contract = Lang.instance().getLocalString(I18N.OrderStoreView_tooltip_contract);
		String account = Lang.instance().getLocalString(I18N.OrderStoreView_tooltip_account);
		String market = Lang.instance().getLocalString(I18N.OrderStoreView_tooltip_market);
		String size = Lang.instance().getLocalString(I18N.OrderStoreView_tooltip_size);
		String date = Lang.instance().getLocalString(I18N.OrderStoreView_tooltip_date);
		String status = Lang.instance().getLocalString(I18N.OrderStoreView_tooltip_status);
		
		// Fields are split by <br> inside an <html> wrapper, so a tooltip that renders HTML shows
		// one field per line.
		StringBuilder resp = new StringBuilder(
				 "<html>");
		resp.append("Order ID: ").append(getClientOrderID());
		resp.append("<br>").append(orderType).append(": ").append(this.getOperationType()).append(" - ");
		// Needs a time-in-force to be set, because its description is read directly.
		resp.append(this.getOrderTif().getDescription());
		resp.append("<br>").append(contract).append(": ").append(this.getProductCode());
		resp.append(" - ").append(account).append(": ").append(this.getAccount().getName());
		resp.append("<br>").append(market).append(": ").append(this.getMarket());
		// The remaining size comes before the total, as in "remaining / total".
		resp.append("<br>").append(size).append(": ").append(this.getRemainingSize().toString()).append(" / ").append(this.getSize().toString());
		// The stamp is read as epoch milliseconds.
		resp.append("<br>").append(date).append(": ").append(new java.util.Date(this.getStamp()).toString());
		resp.append("<br>").append(status).append(": ").append(this.getStatus())
		.append("</html>");
		return resp.toString();
	}
}
