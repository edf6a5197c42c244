/*
 * Backs the order-entry view: it finds the view's product and account through the perspective
 * focus service and passes order creation, replacement and cancellation requests to the order
 * service taken from ServiceManager. Most service failures come back to callers as
 * ApplicationException, some with a code suffix appended. The constructor subscribes only to
 * service ready/not-ready events, which switch the view between active and disconnected;
 * subscribeEvents and unSubscribeEvents add and remove the UI events. A ReplaceOrderEvent stores
 * the order in lastOrderToReplace and switches the view to replace mode, and updateViewForReplace
 * later reads that stored order.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.model;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.OrderType;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.status.Replaced;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.ProductNotSelectedException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.BaseExceptionEvent;
import com.norvidor.client.events.internal.AccountAddedEvent;
import com.norvidor.client.events.internal.ReplaceOrderEvent;
import com.norvidor.client.events.internal.UserAddedEvent;
import com.norvidor.client.events.internal.UserRemovedEvent;
import com.norvidor.client.gui.events.internal.LookAndFeelThemeChangedEvent;
import com.norvidor.client.gui.events.internal.ReAssignFocusViewEvent;
import com.norvidor.client.gui.events.internal.SelectedAccountChangedEvent;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.arch.model.DefaultModel;
import com.norvidor.client.gui.ui.exceptions.PerspectiveNotActiveException;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.interfaces.OrderView;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.OrderViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.ActionMode;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.quotes.interfaces.RFQService;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderModel
	extends DefaultModel<OrderView> {

	private final Log log = LogFactory.getLog(this.getClass());

	private String productName = null;

	private Price bidPrice;

	private Price offerPrice;

	private Price lastPrice;

	/**
	 * Final and set to Size.ZERO in the constructor, so getSize returns that value for the life of
	 * the model.
	 */
	private final Size size;

	/**
	 * Written by setGlobalAccount, setSelectedAccount and SelectedAccountChangedEvent handling;
	 * when it is null or an empty account, getSelectedAccount falls back to the account chosen in
	 * the owning perspective.
	 */
	private Account globalAccount = null;

	private final InternalEventService iEventSrv;

	/**
	 * Used both as the refresh target and as the key for finding the owning or selected
	 * perspective through the focus service.
	 */
	private OrderViewImpl view = null;

	private String orderIdToReplace;

	/**
	 * Set on the Swing thread when a ReplaceOrderEvent is accepted; updateViewForReplace casts it
	 * to SimpleOrder, so a replace event must have arrived before that method is called.
	 */
	private TradeOrder lastOrderToReplace = null;

	/**
	 * Only the service ready/not-ready subscriptions are made here; the UI event subscriptions
	 * wait until subscribeEvents is called.
	 */
	public OrderModel(final OrderViewImpl view) {

		this.view = view;
		this.productName = "";
		this.bidPrice = null;
		this.offerPrice = null;
		this.lastPrice = null;
		this.size = Size.ZERO;
		this.iEventSrv = InternalEventService.getInstance();
		this.subscribeManagersEvents();
	}

	@Override
	public void updateLookAndFeel(
		final PlasticXPLookAndFeel lookAndFeel) {

		// If setLookAndFeel throws UnsupportedLookAndFeelException, the later steps are skipped
		// and the component tree keeps its current look.
		try {
			UIManager.setLookAndFeel(lookAndFeel);
			// Makes the default auditory cue list the active play list under the newly installed
			// look and feel.
			UIManager.put("AuditoryCues.playList", UIManager.get(
				"AuditoryCues.defaultCueList"));
			// setLookAndFeel affects only components created afterwards, so the existing tree
			// under the view's root pane is updated explicitly.
			SwingUtilities.updateComponentTreeUI(this.view.getRootPane());
		} catch (final UnsupportedLookAndFeelException e1) {
		}
	}

	public String getProductName() {

		return this.productName;
	}

	public Price getBidPrice() {

		return this.bidPrice;
	}

	public Price getOfferPrice() {

		return this.offerPrice;
	}

	public Price getLastPrice() {

		return this.lastPrice;
	}

	public Size getSize() {

		return this.size;
	}

	private Account getGlobalAccount() {

		return this.globalAccount;
	}
	
	
	
	/**
	 * Unlike setSelectedAccount, this stores the account without refreshing the view.
	 */
	public void setGlobalAccount (Account globalAccount){
		
		this.globalAccount=globalAccount;
		
	}

	/*****
	 * Returns the global account when one is set and not empty; otherwise
	 * the account selected in the perspective that owns this view.
	 */
	public Account getSelectedAccount()
		throws ApplicationException {

		try {
			if ((this.globalAccount == null) ||
				this.globalAccount.isEmptyAccount()) {
				// The perspective manager is used through its FocusService interface; getOwner
				// finds the perspective that contains this view, and a null owner becomes an
				// ApplicationException.
				final FocusService focusService = ServiceManager
						.getInstance().
						getService(PerspectiveManager.class);
				final Perspective p = focusService.getOwner(this.view);
				if (p == null) {
					throw new ApplicationException("No perspective for view:" +
						this.view);
				}
				return focusService.getSelectedAccount(p);
			}
			else {
				return this.globalAccount;
			}
		} catch (final ServiceException e) {
			// Only the message of the ServiceException is carried into the ApplicationException.
			throw new ApplicationException(e.getMessage());
		}
	}
	
	/**
	 * Stores the account and then asks for a refresh; updateView(true) refreshes only when the
	 * account is non-null, so passing null clears the account with no refresh.
	 */
	public synchronized void setSelectedAccount(Account selectedAcccount) {
		this.globalAccount = selectedAcccount;
		this.updateView(true);
	}

	/**
	 * Resolves the selected product and redraws the view for it; a failure is published as a
	 * BaseExceptionEvent rather than thrown to the caller.
	 */
	public void updateView(){
		IProduct prod;
        try {
            prod = this.getSelectedProduct();
            this.view.refreshOrderView(prod);
        } catch (ApplicationException e) {
            InternalEventService.getInstance().publish(new BaseExceptionEvent(e));
        }
	}
	
	public void updateViewForReplace() {
	    
	    // The product code comes from the stored order; getProduct returns null when the lookup
	    // fails, and that null is handed to the view.
	    String pid = ((SimpleOrder) this.lastOrderToReplace).getProductCode();
	    IProduct product = this.getProduct(pid);
	    this.view.refreshOrderView(this.lastOrderToReplace, product);
	}

	/**
	 * Refreshes only when the flag is true and an account is set; with false the call does
	 * nothing.
	 */
	public void updateView(
		final boolean isAccoutChanged) {

		if (isAccoutChanged) {
			if (this.globalAccount != null) {
				this.view.refreshOrderView();
			}
		}
	}

	@Override
	public void subscribeEvents() {

		// Subscriptions run in order, so an InvalidEventTypeException stops at that type, leaves
		// the remaining types unregistered and is only logged.
		try {
			this.iEventSrv.subscribe(LookAndFeelThemeChangedEvent.class,
				this);
			this.iEventSrv.subscribe(ReplaceOrderEvent.class, this);
			this.iEventSrv.subscribe(SelectedAccountChangedEvent.class,
				this);
			this.iEventSrv.subscribe(UserAddedEvent.class, this);
			this.iEventSrv.subscribe(AccountAddedEvent.class, this);
			this.iEventSrv.subscribe(UserRemovedEvent.class, this);
		} catch (final InvalidEventTypeException e) {
			this.log.error(e, e);
		}

	}

	/**
	 * Public and also called from the constructor; unSubscribeEvents does not remove these two
	 * subscriptions.
	 */
	public void subscribeManagersEvents() {

		try {
			this.iEventSrv.subscribe(ServiceReadyEvent.class, this);
			this.iEventSrv.subscribe(ServiceNotReadyEvent.class,
				this);
		} catch (final InvalidEventTypeException e) {
			this.log.error(e, e);
		}
	}

	@Override
	public void unSubscribeEvents() {

		try {
			this.iEventSrv.unsubscribe(LookAndFeelThemeChangedEvent.class,
				this);
			this.iEventSrv.unsubscribe(ReplaceOrderEvent.class, this);
			this.iEventSrv.unsubscribe(SelectedAccountChangedEvent.class,
				this);
			this.iEventSrv.unsubscribe(UserAddedEvent.class, this);
			this.iEventSrv.unsubscribe(AccountAddedEvent.class, this);
			this.iEventSrv.unsubscribe(UserRemovedEvent.class, this);
		} catch (final InvalidEventTypeException e) {
			this.log.error(e, e);
		}

	}

	public List<TradeOrder> getCancellableItems()
		throws ApplicationException {

		List<TradeOrder> result = null;
		// Maps the view's mode to a side: BID_OUT_MODE gives "BUY", OFFER_OUT_MODE gives "SELL";
		// any other mode returns null rather than an empty list.
		if (this.view.getActiveMode().equals(ActionMode.BID_OUT_MODE)) {
			result = this.getOrderItemsByType("BUY");
		}
		else if (this.view.getActiveMode().equals(ActionMode.OFFER_OUT_MODE)) {
			result = this.getOrderItemsByType("SELL");
		}
		return result;
	}

	private List<TradeOrder> getOrderItemsByType(
		final String orderType)
		throws ApplicationException {

		// Uses the id of the product selected in the owning perspective, so this throws when no
		// product is selected.
		return this.getCancellableOrders(this.getSelectedProduct().getId(),
			orderType);
	}

	public IProduct getSelectedProduct()
		throws ApplicationException {

		// Resolution chain: focus service, then the perspective owning this view, then its
		// selected product id, then the product from the products service.
		try {
			final FocusService focusService = ServiceManager.getInstance()
					.
				getService(PerspectiveManager.class);
			final Perspective p = focusService.getOwner(this.view);
			if (p == null) {
				throw new ApplicationException("No perspective for view:" +
					this.view);
			}
			final String pCode = focusService.getSelectedProductID(p);
			final ProductsService pService = ServiceManager.
				getInstance().
				getService(ProductManager.class);
			return pService.getProduct(pCode);
		} catch (final PerspectiveNotActiveException e) {
			throw new ApplicationException(e.getMessage());
		} catch (final ProductNotSelectedException e) {
			throw new ApplicationException(e.getMessage());
		} catch (final ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
	}

	public void backFocusToProductsView() {

		// Only publishes the event; whoever subscribes to ReAssignFocusViewEvent does the focus
		// change.
		InternalEventService.getInstance().publish(new ReAssignFocusViewEvent());
	}

	public String createLimitPriceOrder(
		final OrderTif tif,
		final ActionType accion,
		final IProduct prod,
		final Size size,
		final Price price,
		final Account account,
		final boolean putInBook,
		final boolean cancelLastOrder,
		final boolean iceberg,
		final Size displayQuantity,
		final boolean cpx)
		throws ApplicationException,
			NoSuchProductException {

		try {
			final OrderService orderService = ServiceManager.getInstance().
				getService(OrderManager.class);
			// The exchange code comes from the product's segment and the product is sent by id;
			// the string the order service returns is passed back to the caller.
			return orderService.sendLimitPriceOrder(tif, accion,
				prod.getSegment().getExchangeCode(), size, price, account,
				prod.getId(), putInBook, cancelLastOrder, iceberg,
				displayQuantity, cpx);
		} catch (final ServiceException e) {
			// The code is appended with no separator, so a service message "timeout" becomes
			// "timeoutcod 00022"; the original exception is kept as the cause.
			throw new ApplicationException(e.getMessage() + "cod 00022", e);
		}
	}

	public Collection<Account> getAccountsForSelectedProduct()
		throws ApplicationException,
			NoSuchAccountException,
			NoSuchProductException {

		try {
			final UserAccountsManager accountService
				= ServiceManager.getInstance().
				getService(UserAccountsManager.class);

			// Returns every account the user accounts manager lists as available; the selected
			// product is not consulted.
			return accountService.getAllAvailableAccountsList();
		} catch (final ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
	}

	public void createMarketOrder(
		final OrderTif tif,
		final ActionType accion,
		final IProduct prod,
		final Size size,
		final Account account,
		final boolean putInBook,
		final boolean cancelLastOrder,
		final boolean iceberg,
		final Size displayQuantity,
		final boolean cpx)
		throws ApplicationException {

		try {
			final OrderService orderService = ServiceManager.getInstance().
				getService(OrderManager.class);
			// Same argument mapping as the limit order but with no price, and nothing is returned
			// to the caller.
			orderService.sendMarketOrder(tif, accion,
				prod.getSegment().getExchangeCode(), size, account,
				prod.getId(), putInBook, cancelLastOrder, iceberg,
				displayQuantity, cpx);
		} catch (final ServiceException e) {
			// Market-family orders use the suffix "cod 00023" rather than the limit order's "cod
			// 00022".
			throw new ApplicationException(e.getMessage() + "cod 00023", e);
		}
	}

	public void createMarketLimitOrder(
		final OrderTif tif,
		final ActionType accion,
		final IProduct prod,
		final Size size,
		final Account account,
		final boolean putInBook,
		final boolean cancelLastOrder,
		final boolean iceberg,
		final Size displayQuantity,
		final boolean cpx)
		throws ApplicationException {

		try {
			final OrderService orderService = ServiceManager.getInstance().
				getService(OrderManager.class);
			// Same arguments as a market order; the order service decides how a market-limit order
			// differs.
			orderService.sendMarketLimitOrder(tif, accion,
				prod.getSegment().getExchangeCode(), size, account,
				prod.getId(), putInBook, cancelLastOrder, iceberg,
				displayQuantity, cpx);
		} catch (final ServiceException e) {
			throw new ApplicationException(e.getMessage() + "cod 00023", e);
		}
	}

	public void createStopOrder(
		final OrderTif tif,
		final ActionType accion,
		final IProduct prod,
		final Size size,
		final Account account,
		final Price price,
		final boolean putInBook,
		final boolean cancelLastOrder,
		final boolean iceberg,
		final Size displayQuantity,
		final boolean cpx)
		throws ApplicationException {

		try {
			final OrderService orderService = ServiceManager.getInstance().
				getService(OrderManager.class);
			// The trigger price is passed after the product id, unlike the limit order where the
			// price follows the size.
			orderService.sendStopOrder(tif, accion,
				prod.getSegment().getExchangeCode(), size, account,
				prod.getId(), price, putInBook, cancelLastOrder, iceberg,
				displayQuantity, cpx);
		} catch (final ServiceException e) {
			throw new ApplicationException(e.getMessage() + "cod 00023", e);
		}
	}

	public void createStopLimitOrder(
		final OrderTif tif,
		final ActionType accion,
		final IProduct prod,
		final Size size,
		final Account account,
		final Price limitPrice,
		final Price stopPrice,
		final boolean putInBook,
		final boolean cancelLastOrder,
		final boolean iceberg,
		final Size displayQuantity,
		final boolean cpx)
		throws ApplicationException {

		try {
			final OrderService orderService = ServiceManager.getInstance()
					.
					getService(OrderManager.class);
			// Limit price goes before stop price; swapping the two arguments would swap their
			// meaning in the service call.
			orderService.sendStopLimitOrder(tif, accion,
				prod.getSegment().getExchangeCode(), size, account,
				prod.getId(), limitPrice, stopPrice, putInBook,
				cancelLastOrder, iceberg, displayQuantity, cpx);
		} catch (final ServiceException e) {
			throw new ApplicationException(e.getMessage() + "cod 00023", e);
		}
	}

	public void createStopLimitMervalOrder(
		final OrderTif tif,
		final ActionType accion,
		final IProduct prod,
		final Size size,
		final Account account,
		final Price limitPrice,
		final Price stopPrice,
		final boolean putInBook,
		final boolean cancelLastOrder,
		final boolean iceberg,
		final Size displayQuantity,
		final boolean cpx)
		throws ApplicationException {

		try {
			final OrderService orderService = ServiceManager.getInstance()
					.
					getService(OrderManager.class);
			// Same argument order as createStopLimitOrder, sent through the service's separate
			// Merval stop-limit method.
			orderService.sendStopLimitMervalOrder(tif, accion,
				prod.getSegment().getExchangeCode(), size, account,
				prod.getId(), limitPrice, stopPrice, putInBook,
				cancelLastOrder, iceberg, displayQuantity, cpx);
		} catch (final ServiceException e) {
			throw new ApplicationException(e.getMessage() + "cod 00023", e);
		}
	}

	public void cancelOrdersForProduct(
		final String pCode,
		final String side)
		throws ApplicationException {

		try {
			final OrderService orderService = ServiceManager.getInstance().
				getService(OrderManager.class);
			// The side string is passed through unchanged, so it must be in the form the order
			// service expects.
			orderService.cancelOrdersByProduct(pCode, side);
		} catch (final ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
	}

	public void cancelOrder(
		final String orderID)
		throws ApplicationException {

		try {
			final OrderService orderService = ServiceManager.getInstance().
				getService(OrderManager.class);
			orderService.cancelOrder(orderID);
		} catch (final ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
	}

	public List<TradeOrder> getCancellableOrders(
		final String code,
		final String orderType)
		throws ApplicationException {

		try {
			final OrderService orderService = ServiceManager.getInstance().
				getService(OrderManager.class);
			// getOrderItemsByType calls this with "BUY" or "SELL" and the selected product's id.
			return orderService.getCancellableOrdersForProductAndSide(code,
				orderType);
		} catch (final ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
	}

	public boolean hasSelectedProduct()
		throws ApplicationException {

		try {
			final FocusService focusService = ServiceManager.getInstance()
					.
					getService(PerspectiveManager.class);
			// The perspective owning this view is passed straight to hasSelectedProduct without
			// the null check that getSelectedProduct makes.
			return focusService.hasSelectedProduct(
				focusService.getOwner(this.view));
		} catch (final PerspectiveNotActiveException e) {
			throw new ApplicationException(e.getMessage());
		} catch (final ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
	}

	@Override
	public void inform(
		final GenericEvent event) {

		// ReplaceOrderEvent and SelectedAccountChangedEvent get their own handlers; service events
		// act only when the service is the OrderManager.
		if (event instanceof ReplaceOrderEvent) {
			this.showReplaceOrderData(event);
		}
		else if (event instanceof SelectedAccountChangedEvent) {
			this.updateSelectedAccount(event);
		}
		else if (event instanceof ServiceReadyEvent) {
			final ServiceReadyEvent serviceReadyEvent = (ServiceReadyEvent) event;
			if (serviceReadyEvent.getServiceClass().equals(
				OrderManager.class)) {
				// The order manager becoming ready re-enables the view; its not-ready event
				// disconnects it, and events for other services are ignored.
				this.view.activate();
			}
		}
		else if (event instanceof ServiceNotReadyEvent) {
			final ServiceNotReadyEvent serviceNotReadyEvent = (ServiceNotReadyEvent) event;
			if (serviceNotReadyEvent.getServiceClass().equals(
				OrderManager.class)) {
				this.view.disconnect();
			}
		}
	}

	private void updateSelectedAccount(
		final GenericEvent event) {

		final SelectedAccountChangedEvent e = (SelectedAccountChangedEvent) event;
		final Perspective p = e.getPerspective();
		// Only the model whose view sits in the event's perspective reacts; the account is stored
		// on the publishing thread and the refresh is deferred to the Swing event thread.
		if (p.hasView(this.view)) {
			this.globalAccount = e.getSelectedAccount();
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {

					OrderModel.this.updateView(true);
				}
			});
		}
	}

	private void showReplaceOrderData(
		final GenericEvent event) {

		final Runnable run = new Runnable() {

			@Override
			public void run() {

				// Only the view in the currently selected perspective handles the event, so order
				// views in other perspectives do not switch mode.
				if (OrderModel.this.hasThisViewToBeUpdated()) {
					final ReplaceOrderEvent e = (ReplaceOrderEvent) event;

					// The order is stored before its status is checked, so a rejected order still
					// replaces the previously stored one.
					OrderModel.this.lastOrderToReplace = e.getOrder();
					
					
					// Replacement needs both conditions: the order is not finalized and its status
					// is not Replaced.
					if ((!OrderModel.this.lastOrderToReplace.getStatus().
						isFinalized()) &&
						(!OrderModel.this.lastOrderToReplace.getStatus().
							equals(Replaced.getInstance()))) {
						OrderModel.this.view.changeToMode(ActionMode.
							REPLACE_ORDER_MODE);
						OrderModel.this.view.setFocusOnThisView();
						
						
					}
					else {
						// A rejected order produces a modal message naming its client order id
						// instead of a mode change.
						JOptionPane.showMessageDialog(null,
							"La orden: " +
								OrderModel.this.lastOrderToReplace.
									getClientOrderID() +
									" no puede ser reemplazada.");
					}
				}
			}
		};
		// Everything in the runnable, including the field write and the dialog, runs through
		// SwingTools.invokeLater rather than on the publishing thread.
		SwingTools.invokeLater(run);
	}

	private boolean hasThisViewToBeUpdated() {

		// Checks the selected perspective, not the owning one; a ServiceException is logged and
		// counts as not to be updated.
		try {
			final FocusService fService = ServiceManager.getInstance()
					.
					getService(PerspectiveManager.class);
			final Perspective selectedPerspective = fService.
				getSelectedPerspective();
			return selectedPerspective.hasView(this.view);
		} catch (final ServiceException e) {
			this.log.error(e, e);
			return false;
		}
	}
	
	/**
	 * Unlike the other lookups, a ServiceException is only logged and the method returns null.
	 */
	public IProduct getProduct(String pCode){
		IProduct product = null;
		
		try {
		    ProductsService service = ServiceManager.getInstance().getService(ProductManager.class);
            product =  service.getProduct(pCode);
        } catch (ServiceException e) {
            this.log.error(e, e);
        }
		
		return product;
	}

	public Status getStatus(
		final String pCode)
		throws ApplicationException {

		Status ret;

		try {
			final ProductsService pService = ServiceManager.getInstance()
					.
					getService(ProductManager.class);
			// A missing product and a service failure both become an ApplicationException carrying
			// only the original message.
			ret = pService.getProduct(pCode).getStatus();
		} catch (final NoSuchProductException e) {
			throw new ApplicationException(e.getMessage());
		} catch (final ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}

		return ret;
	}

	public boolean hasCancellableOrders(
		final String code,
		final String actionType)
		throws ApplicationException {

		try {
			final OrderService orderService = ServiceManager.getInstance().
				getService(OrderManager.class);
			// Answers the same question as getCancellableOrders without fetching the list.
			return orderService.hasCancellableOrdersBy(code, actionType);
		} catch (final ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
	}

	public Account getAccountByID(
		final String accountID)
		throws ApplicationException,
			NoSuchAccountException {

		try {
			final UserAccountsManager accountrService = ServiceManager.getInstance().
				getService(UserAccountsManager.class);

			// A missing account surfaces as NoSuchAccountException from the manager; service
			// failures are wrapped.
			return accountrService.getAccountByID(accountID);
		} catch (final ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
	}

	public String getOrderIdToReplace() {

		return this.orderIdToReplace;
	}

	public void replacePriceOrder(
		final OrderTif tif,
		final ActionType accion,
		final String prod,
		final Size size,
		final Price price,
		final Price stopPrice,
		final Account account,
		final String oldOrderId,
		final OrderType ordType,
		final Price lmt,
		final boolean book,
		final boolean cancelLast,
		final boolean iceberg,
		final Size displayQuantity,
		final boolean cpx)
		throws ApplicationException {

		try {
			final OrderService orderService = ServiceManager
					.getInstance()
					.getService(OrderManager.class);
			// The product is passed as a code string here rather than an IProduct, and no exchange
			// code is supplied; oldOrderId identifies the order being replaced.
			orderService.replacePriceOrder(tif, accion, prod, size, price,
				stopPrice, account, oldOrderId, ordType, lmt, book,
				cancelLast, iceberg, displayQuantity, cpx);
		} catch (final ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
	}

	public void cancelOrdersForSelectedAccount()
		throws ApplicationException {

		try {

			// Reads only the global account, without the perspective fallback that
			// getSelectedAccount uses.
			final Account selAcc = this.getGlobalAccount();
			if ((selAcc == null) ||
				selAcc.isEmptyAccount()) {

				// A null or empty account fails with a localized message before the order service
				// is reached.
				throw new ApplicationException(Lang.instance().
					getLocalString(I18N.orderCancellationByAccount_noAccountSelected));
			}
			final OrderService orderService = ServiceManager.getInstance().
				getService(OrderManager.class);

			orderService.cancelOrdersByAccount(selAcc);

		} catch (final ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
	}

	public boolean hasDependingServicesActives() {

		// True only when the OrderManager is ready, the same service whose ready/not-ready events
		// activate or disconnect the view.
		return ServiceManager.getInstance().isReady(
			OrderManager.class);
	}

	public void createBTOrder(
		final IProduct prod,
		final Size size,
		final Price price,
		final String bidAccount,
		final String offerAccount)
		throws ApplicationException {

		try {
			final OrderService orderService = ServiceManager
					.getInstance()
					.getService(OrderManager.class);
			// Both sides' accounts are passed as id strings and no time-in-force or order flags
			// are sent; failures get "cod 00022" without the cause.
			orderService.sendBTOrder(prod.getSegment().getExchangeCode(),
				size, price, bidAccount, offerAccount, prod.getId());
		} catch (final ServiceException e) {
			throw new ApplicationException(e.getMessage() + "cod 00022");
		}

	}

	public void createRFQ(
		final IProduct prod,
		final Size size,
		final String account)
		throws ApplicationException {

		try {
			final RFQService rfqService = ServiceManager.getInstance().
				getService(QuotesManager.class);
			// Goes to the QuotesManager through its RFQService interface and passes the whole
			// product rather than its id or exchange code.
			rfqService.sendQuoteRequest(prod, size, account);
		} catch (final ServiceException e) {
			throw new ApplicationException(e.getMessage() + "cod 00022");
		}
	}
}
