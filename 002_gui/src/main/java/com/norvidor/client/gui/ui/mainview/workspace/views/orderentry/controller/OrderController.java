/*
 * Sits between the order-entry view and its model. Each request from an order action is passed on
 * to OrderModel, and only changeActiveMode and deshabilitarOrderView act on the view. Both
 * collaborators arrive as the generic View and ManageableModel types and are kept as their
 * concrete OrderModel and OrderViewImpl forms, so every other method can call order-specific
 * operations directly. Order-creating methods first get a product from the model, either by
 * resolving a code or by taking the selected product, then pass all other arguments through
 * unchanged. Exceptions from the model reach the caller in every method except getSelectedAccount.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.OrderType;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.model.OrderModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.OrderViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.ActionMode;

import java.util.Collection;
import java.util.List;

/**
 * Controlador entre el Modelo y la Vista específica para la manipulación de órdenes.
 * 
 */
public class OrderController extends DefaultViewController {
    /**
     * Same object as the model given to the constructor, held as OrderModel so order operations
     * need no cast at each call.
     */
    private final OrderModel model;

    private final OrderViewImpl view;
	
	/**
	 * Hands both objects to DefaultViewController and keeps cast copies. A view that is not an
	 * OrderViewImpl, or a model that is not an OrderModel, makes the constructor fail with
	 * ClassCastException.
	 */
	public OrderController(View view, ManageableModel model) {
		super(view, model);
        this.model = (OrderModel) model;
        this.view = (OrderViewImpl) view;
	}

	/**
	 * Returns the OrderViewImpl held here. CancelOrdersByAccountAction casts it back to find the
	 * window that parents its error dialog.
	 */
	@Override
	public View getView() {
		return this.view;
	}

	/**
	 * Switches the panel first and requests focus after, so focus lands on the view once it is
	 * already in the new mode.
	 */
	public void changeActiveMode(ActionMode mode) {
		this.view.changeToMode(mode);
		this.view.setFocusOnThisView();
	}

	public void changeSelectedAccount(Account account) {
		model.setSelectedAccount(account);
	}

	public void changeGlobalAccount(Account account) {
		model.setGlobalAccount(account);
	}

	public void deshabilitarOrderView() {
		this.view.disableComponent();
	}

	/**
	 * The product sent is the model's currently selected product. pCode is accepted but not read,
	 * so this method cannot create a block trade for any other product.
	 */
	public void createBTOrder(String pCode, Size size, Price price, String bidAccount, String offerAccount) throws ApplicationException {
		model.createBTOrder(model.getSelectedProduct(), size, price, bidAccount, offerAccount );
	}

	/**
	 * As with block trades, the RFQ is built for the model's selected product, and pCode is not
	 * read.
	 */
	public void createRFQ(String pCode, Size size, String account) throws ApplicationException {	
		model.createRFQ(model.getSelectedProduct(), size, account);
	}
	
	/**
	 * Resolves pCode to a product through the model before creating the order, so an unknown code
	 * ends in NoSuchProductException. The String returned is whatever the model's
	 * createLimitPriceOrder returns.
	 */
	public String createLimitPriceOrder(OrderTif tif, ActionType accion, String pCode, Size size, Price price, Account account, boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx)
			throws ApplicationException, NoSuchProductException {
		return model.createLimitPriceOrder(tif, accion, model.getProduct(pCode), size, price, account, putInBook, cancelLastOrder, iceberg, displayQuantity, cpx);
	}

	public Collection<Account> getAccounts() throws ApplicationException, NoSuchAccountException, NoSuchProductException {
        return model.getAccountsForSelectedProduct();
	}

	/**
	 * Any ApplicationException from the model is swallowed and reported as null. Callers therefore
	 * see null both when no account is set and when the lookup failed.
	 */
	public Account getSelectedAccount() {
	    try {
	        return model.getSelectedAccount();
	    } catch (ApplicationException ex) {
	        return null;
	    }
	}
	
	/**
	 * Looks the product up by code as the limit variant does, but returns nothing to the caller.
	 */
	public void createMarketOrder(OrderTif tif, ActionType accion, String pCode, Size size, Account account, boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx)
	        throws ApplicationException {
		model.createMarketOrder(tif, accion, model.getProduct(pCode), size, account, putInBook, cancelLastOrder, iceberg, displayQuantity, cpx);
	}

    public void createMarketLimitOrder(OrderTif tif, ActionType accion, String pCode, Size size, Account account, boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx)
					throws ApplicationException {
		model.createMarketLimitOrder(tif, accion, model.getProduct(pCode), size, account, putInBook, cancelLastOrder, iceberg, displayQuantity, cpx);
	}
	
	/**
	 * pName goes through the same model.getProduct lookup that the other creators use with pCode.
	 */
	public void createStopOrder(OrderTif tif, ActionType accion, String pName, Size size, Account account, Price stopPrice, boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx)
			throws ApplicationException {
		model.createStopOrder(tif, accion, model.getProduct(pName), size, account, stopPrice, putInBook, cancelLastOrder, iceberg, displayQuantity, cpx);
	}

	/**
	 * limitPrice and stopPrice are passed to the model in this order. Both are Price, so swapping
	 * them at a call site is not caught here.
	 */
	public void createStopLimitOrder(OrderTif tif, ActionType accion, String pName, Size size, Account account, Price limitPrice, Price stopPrice, boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx)
			throws ApplicationException {
		model.createStopLimitOrder(tif, accion, model.getProduct(pName), size, account, limitPrice, stopPrice, putInBook, cancelLastOrder, iceberg, displayQuantity, cpx);
	}

	/**
	 * Same arguments and order as createStopLimitOrder; only the model method called differs.
	 */
	public void createStopLimitMervalOrder(OrderTif tif, ActionType accion, String pName, Size size, Account account, Price limitPrice, Price stopPrice, boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx)
			throws ApplicationException {
		model.createStopLimitMervalOrder(tif, accion, model.getProduct(pName), size, account, limitPrice, stopPrice, putInBook, cancelLastOrder, iceberg, displayQuantity, cpx);
	}

	/**
	 * side is a plain string; BidOutAction passes "BUY".
	 */
	public void cancelOrdersForProduct(String pCode, String side) throws ApplicationException {
		model.cancelOrdersForProduct(pCode, side);
	}

	public void cancelOrder(String orderID) throws ApplicationException {
		model.cancelOrder(orderID);
	}

	/**
	 * Unlike getSelectedAccount, a failure here propagates to the caller as ApplicationException.
	 */
	public IProduct getSelectedProduct() throws ApplicationException {
		return model.getSelectedProduct();
	}

	public List<TradeOrder> getCancellableOrders(String code, String orderType) throws ApplicationException {
		return model.getCancellableOrders(code, orderType);
	}

	// Valida si para este controller, el modelo tiene instrumento seleccionado
	public boolean hasSelectedProduct() throws ApplicationException {
		return model.hasSelectedProduct();
	}

	public Status getStatus(String code) throws ApplicationException {
		return model.getStatus(code);
	}

	public boolean hasCancellableOrders(String code, String actionType) throws ApplicationException {
		return model.hasCancellableOrders(code, actionType);
	}

	public List<TradeOrder> getCancellableItems() throws ApplicationException {
		return model.getCancellableItems();
	}

	public Account getAccountFor(String accountId) throws ApplicationException, NoSuchAccountException {
        return model.getAccountByID(accountId);
	}

	// Modifica orden a precio
	public void replacePriceOrder(OrderTif tif, ActionType accion, String prod, Size size, Price price, Price stopPrice, Account account, String oldOrderId, OrderType ordType, Price lmt, boolean book, boolean cancelLast, boolean iceberg, Size displayQuantity, boolean cpx) throws ApplicationException {
		model.replacePriceOrder(tif, accion, prod, size, price, stopPrice, account, oldOrderId, ordType, lmt, book, cancelLast, iceberg, displayQuantity, cpx);
	}

    public OrderModel getModel() {
        return model;
    }

    /**
     * Cancels for the model's selected account. CancelOrdersByAccountAction calls this and shows
     * any ApplicationException in a dialog.
     */
    public void cancelOrdersForSelectedAccount() throws ApplicationException {
        model.cancelOrdersForSelectedAccount();
    }
}
