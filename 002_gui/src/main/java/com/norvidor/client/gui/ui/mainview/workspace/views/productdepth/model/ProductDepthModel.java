/*
 * Backs an order-book depth view for one selected product. It subscribes to that product's depth
 * through the depth service, keyed by the view's name, and turns bid and offer depth into display
 * rows. Events reach inform, which passes them to handlers registered in initHandlers; those
 * handlers call back into this model. updateModel builds top tables of market depth, annotated
 * with the user's own remaining volume or with the account and party per price, and bottom tables
 * of the user's own account entries, then pushes all four to the view. The selection follows focus
 * changes unless a product is linked, and each switch unsubscribes the old product before
 * subscribing the new one.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.model;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.DepthData;
import com.norvidor.client.arch.common.GenericObserver;
import com.norvidor.client.arch.common.Rate;
import com.norvidor.client.arch.common.RateCalculator;
import com.norvidor.client.arch.common.RateFormatter;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.SellAction;
import com.norvidor.client.arch.common.order.SimplePriceOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.DepthChangeEvent;
import com.norvidor.client.events.internal.InternalOrderEvent;
import com.norvidor.client.events.internal.MarketDataRqRejectEvent;
import com.norvidor.client.events.internal.MarketDepthPreferencesChangedEvent;
import com.norvidor.client.events.internal.MarketStatusEvent;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.arch.model.DefaultModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceAvailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceUnavailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.interfaces.ProductDepthView;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.model.handlers.MarketDataRejectedHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.model.handlers.OrdersDepthUpdateHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.model.handlers.SegmentStatusEventHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.model.handlers.SimpleDepthUpdateHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view.ProductDepthViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view.Row;
import com.norvidor.client.gui.util.SwingUtils;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.services.productdepth.interfaces.DepthService;
import com.norvidor.client.services.productdepth.manager.DepthManager;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.CoreServiceUtils;
import com.norvidor.client.util.Formatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Passes itself to the event services as the subscriber and to the focus service as the observer,
 * so both inform and update arrive here.
 */
public class ProductDepthModel extends DefaultModel<ProductDepthView> implements GenericObserver {
	private static final Log log = LogFactory.getLog(ProductDepthModel.class);

	/**
	 * Null when nothing is selected or the last focused product was rejected. It is also the
	 * product ID used to end the current depth subscription.
	 */
	private String currentSelectedProductID = null;
	/**
	 * Replaced only when a non-empty ID resolves to a product, so it can lag behind
	 * currentSelectedProductID. It drives hasRate and rate derivation.
	 */
	private IProduct currentProduct;
	/**
	 * The product held before the last successful selection, read by wasRateQuoted.
	 */
	private IProduct previouslySelectedProduct = null;

	/**
	 * The top lists are cleared and refilled on every updateModel call and handed to the view as
	 * they are.
	 */
	private List<Row> topBidData;
	private List<Row> topOfferData;
	private List<Row> bottomBidData;
	private List<Row> bottomOfferData;

	private InternalEventService iEventSrv;
	private HandlersManagerClient handlersManager;

	private ProductDepthViewImpl view;
	private SimpleDepthUpdateHandler simpleDepthHdlr;
	private MarketDataRejectedHandler marketDataRejectedHandler;
	private OrdersDepthUpdateHandler ordersDepthHdlr;
	private ServiceAvailableHandler serviceAvailableHdlr;
	private ServiceUnavailableHandler serviceUnavailableHdlr;
	private SegmentStatusEventHandler segmentStatusEventHandler;

	/**
	 * Field initializers run before the constructor body, so the starting value comes from the
	 * depth service preference, or false if that service is not ready yet.
	 */
	private boolean aggregatedBook = aggregatedBookDefault();
	/**
	 * While non-null, update ignores focus changes, so the view stays on the linked product.
	 */
	private String linkedProduct = null;

	/**
	 * The view must be assigned before initHandlers, because the service handlers are built from
	 * getView(). Only service ready and not-ready events are subscribed here; depth, reject, order
	 * and market-status events need subscribeEvents.
	 */
	public ProductDepthModel(ProductDepthViewImpl view) {
		this.view = view;
		this.topBidData = new ArrayList<Row>();
		this.topOfferData = new ArrayList<Row>();
		this.bottomBidData = new ArrayList<Row>();
		this.bottomOfferData = new ArrayList<Row>();
		this.iEventSrv = InternalEventService.getInstance();
		this.handlersManager = new HandlersManagerClient();
		subscribeManagersEvents();
		initHandlers();
	}

	public boolean getAggregatedBook() {
		return this.aggregatedBook;
	}

	/**
	 * Checks readiness before calling getDepthService, so the field initializer does not go
	 * through a failed lookup.
	 */
	private boolean aggregatedBookDefault() {
		if (ServiceManager.getInstance().isReady(DepthManager.class)) {
			return getDepthService().getAggregatedBookPreference();
		} else {
			return false;
		}
	}

	public void setAggregatedBook(boolean aggregatedBook) {
		this.aggregatedBook = aggregatedBook;
	}

	/**
	 * Each event class maps to one handler. inform dispatches an event only when its class has a
	 * handler here.
	 */
	@Override
	public void initHandlers() {
		this.simpleDepthHdlr = new SimpleDepthUpdateHandler(this);
		this.handlersManager.addHandlerFor(this.simpleDepthHdlr, DepthChangeEvent.class);
		this.marketDataRejectedHandler = new MarketDataRejectedHandler(this);
		this.handlersManager.addHandlerFor(this.marketDataRejectedHandler, MarketDataRqRejectEvent.class);
		this.ordersDepthHdlr = new OrdersDepthUpdateHandler(this);
		this.handlersManager.addHandlerFor(this.ordersDepthHdlr, InternalOrderEvent.class);
		this.serviceAvailableHdlr = new ServiceAvailableHandler(getView(), DepthManager.class);
		this.handlersManager.addHandlerFor(this.serviceAvailableHdlr, ServiceReadyEvent.class);
		this.serviceUnavailableHdlr = new ServiceUnavailableHandler(getView(), DepthManager.class);
		this.handlersManager.addHandlerFor(this.serviceUnavailableHdlr, ServiceNotReadyEvent.class);
		this.segmentStatusEventHandler = new SegmentStatusEventHandler(this);
		this.handlersManager.addHandlerFor(this.segmentStatusEventHandler, MarketStatusEvent.class);
	}

	/**
	 * If the focus service lookup fails, the model is simply not registered and update is never
	 * called.
	 */
	private void addObserver() {
		FocusService focusSrv = getFocusService();
		if (focusSrv != null) {
			focusSrv.addFocusObserver(this, this.view);
		}
	}

	private void removeObserver() {
		FocusService focusSrv = getFocusService();
		if (focusSrv != null) {
			focusSrv.removeFocusObserver(this, this.view);
		}
	}

	/**
	 * The focus service delivers a product ID. A non-String object would fail the cast. Null IDs
	 * are ignored, and a linked product blocks the refresh.
	 */
	public void update(Object obj) {
		String pid = (String) obj;
		if (pid == null) {
			return;
		}

		if (this.linkedProduct == null) {
			refreshWithFocusedProduct(pid);
		}
	}

	private void doUpdate() {
		refreshWithFocusedProduct();
	}

	/**
	 * Sends the depth service's market-depth setting to the view first, then registers for focus
	 * changes and loads whatever product currently has focus.
	 */
	@Override
	public void askForInitialData() {
		DepthService depthService = getDepthService();
		if (depthService != null) {
			this.view.updateMarketDepth(depthService.getMarketDepthSelected());
		}
		addObserver();
		doUpdate();
	}

	/**
	 * Only the depth-change handler is removed here. The other handlers remain registered, so
	 * inform still dispatches their events.
	 */
	@Override
	public void clearHandlers() {
		this.handlersManager.removeThisHandler(this.simpleDepthHdlr);
	}

	@Override
	public void removeView(ProductDepthView view) throws ApplicationException {
		// Unsubscribing must come before the view is cleared, because the depth service
		// unsubscribe uses this.view.getName() as the subscriber key. The product is then
		// forgotten, so the unSubscribeEvents of AbstractView.removalAction does not end it again.
		unSubscribeEvents();
		this.currentSelectedProductID = null;
		// removeObserver passes this.view to the focus service, so it has to run before the
		// reference is nulled on the next line.
		removeObserver();
		this.view = null;
		super.removeView(view);
	}

	/**
	 * Updates that arrive after removeView are dropped, because the view reference is null by
	 * then.
	 */
	private void updateView(List<Row> bidsUpData, List<Row> offersUpData, List<Row> bidsDownData,
			List<Row> offersDownData, String prodId) {
		if (this.view != null) {
			this.view.refreshView(bidsUpData, offersUpData, bidsDownData, offersDownData, prodId);
		}
	}

	/**
	 * Synchronized so that concurrent callers do not interleave on the shared top row lists.
	 * Example: bids [100 x 5, 99 x 3] with two own buy orders at 100 (remaining 2 and 1) give
	 * myBidsByPrice {100: 3}. In aggregated mode the 100 row then shows 3 and the 99 row shows 0.
	 */
	public synchronized void updateModel(List<DepthData> bids, List<DepthData> offers, String prodId) {
		Price bidTOB;
		Price offerTOB;
		this.topBidData.clear();
		this.topOfferData.clear();
		this.bottomBidData.clear();
		this.bottomOfferData.clear();

		Map<Price, Size> myBidsByPrice = new HashMap<Price, Size>();
		Map<Price, Size> myOffersByPrice = new HashMap<Price, Size>();

		// The first entry of each side is taken as top of book. A null or empty side gives
		// Price.ZERO.
		bidTOB = (bids != null && bids.size() != 0) ? bids.get(0).getPrice() : Price.ZERO;
		offerTOB = (offers != null && offers.size() != 0) ? offers.get(0).getPrice() : Price.ZERO;

		// Own order volume must be collected before rows are built, because buildDepthData looks
		// it up by price.
		processOrders(prodId, myBidsByPrice, myOffersByPrice);

		if (bids != null) {
			for (Iterator<DepthData> bidsIt = bids.iterator(); bidsIt.hasNext();) {
				DepthData data = bidsIt.next();
				buildDepthData(prodId, data, this.topBidData, myBidsByPrice, BuyAction.getInstance(), bidTOB);
			}
		}
		if (offers != null) {
			for (Iterator<DepthData> offersIt = offers.iterator(); offersIt.hasNext();) {
				DepthData data = offersIt.next();
				buildDepthData(prodId, data, this.topOfferData, myOffersByPrice, SellAction.getInstance(), offerTOB);
			}
		}
		// The bottom tables come from the account data carried in the same depth entries and are
		// built in both book modes.
		List<DepthRowData> bottomBidsData = getMyAccountsForDepth(prodId, BuyAction.getInstance(), bids);
		List<DepthRowData> bottomOffersData = getMyAccountsForDepth(prodId, SellAction.getInstance(), offers);

		updateView(this.topBidData, this.topOfferData, createBottomAgregatedData(bottomBidsData, prodId),
				createBottomAgregatedData(bottomOffersData, prodId), prodId);
	}

	/**
	 * An empty input returns a new empty list instead of going through the row builder.
	 */
	private List<Row> createBottomAgregatedData(List<DepthRowData> bottomData, String prodId) {
		return (bottomData.isEmpty()) ? new ArrayList<Row>() : getBottomTableRowFor(bottomData, prodId);
	}

	/**
	 * Buy rows read account/party, size, price and then rate. Sell rows use the reverse order:
	 * rate, price, size, account/party. The rate column appears only when hasRate, and it holds
	 * null when no rate can be derived.
	 */
	private List<Row> getBottomTableRowFor(List<DepthRowData> listToBeGrouped, String prodId) {
		List<Row> result = new ArrayList<Row>();

		for (DepthRowData data : listToBeGrouped) {
			Row row = new Row(data.getAction());
			String variableCol = buildAccountPartyString(data.getMyOrderAccount().getID(), data.getParty());
			Rate rate = hasRate() ? RateCalculator.deriveRate(data.getMyOrderPrice(), this.currentProduct) : null;
			String rateStr = (rate != null) ? RateFormatter.instance().format(rate) : null;

			if (data.getAction() == BuyAction.getInstance()) {
				row.addVisible(variableCol);
				row.addVisible(Formatter.formatSizeForThis(prodId, data.getMyOrderSize()));
				row.addVisible(Formatter.formatPriceForThis(prodId, data.getMyOrderPrice()));
				if (hasRate()) {
					row.addVisible(rateStr);
				}
			} else {
				if (hasRate()) {
					row.addVisible(rateStr);
				}
				row.addVisible(Formatter.formatPriceForThis(prodId, data.getMyOrderPrice()));
				row.addVisible(Formatter.formatSizeForThis(prodId, data.getMyOrderSize()));
				row.addVisible(variableCol);

			}
			result.add(row);
		}
		return result;
	}

	private String buildAccountPartyString(String account, String party) {
		return (account == null || account.trim().length() == 0 ? "*" : account) + "/"
				+ (party == null || party.trim().length() == 0 ? "*" : party);
	}

	/**
	 * A rate column is shown only for products that report days to maturity.
	 */
	public boolean hasRate() {
		return (this.currentProduct != null && this.currentProduct.getDaysToMaturity() != null);
	}

	public boolean isRateQuoted() {
		return (this.currentProduct != null && ProductUtils.isRateQuoted(this.currentProduct));
	}

	/**
	 * The extra column defaults to "0". In aggregated mode it shows the user's own remaining size
	 * at this exact Price key, and an empty formatted size falls back to "0". In non-aggregated
	 * mode it shows account/party when the entry has an account, and the row also keeps that
	 * account. Column order matches getBottomTableRowFor.
	 */
	private Row buildDepthData(String prodId, DepthData data, List<Row> bidsOffersData, Map<Price, Size> myVol,
			ActionType action, Price topOfBook) {
		Row row = new Row(action);
		String variableCol = "0";
		Price price = data.getPrice();
		boolean hasRate = hasRate();
		Rate rate = hasRate ? RateCalculator.deriveRate(price, this.currentProduct) : null;

		if (getAggregatedBook()) {
			Size totalSize = myVol.get(price);

			if (totalSize != null) {
				variableCol = Formatter.formatSizeForThis(prodId, totalSize);
				if (variableCol.equals("")) {
					variableCol = "0";
				}
			}
		} else {
			if (data.getAccount() != null) {
				variableCol = buildAccountPartyString(data.getAccount(), data.getParty());
			}
			row.setAccount(data.getAccount());
		}
		if (action == BuyAction.getInstance()) {
			row.addVisible(variableCol);
			row.addVisible(Formatter.formatSizeForThis(prodId, data.getSize()));
			row.addVisible(Formatter.formatPriceForThis(prodId, data.getPrice()));
			if (hasRate) {
				row.addVisible((rate != null) ? RateFormatter.instance().format(rate) : null);
			}
		} else {
			if (hasRate) {
				row.addVisible((rate != null) ? RateFormatter.instance().format(rate) : null);
			}
			row.addVisible(Formatter.formatPriceForThis(prodId, data.getPrice()));
			row.addVisible(Formatter.formatSizeForThis(prodId, data.getSize()));
			row.addVisible(variableCol);
		}
		// Keeps the unformatted price on the row alongside the display strings.
		row.setRawPrice(data.getPrice());
		bidsOffersData.add(row);

		return (row);
	}

	/**
	 * Sums the remaining size per price of the user's cancellable simple-price orders for the
	 * product. Example: buys at 100 with remaining 2 and 1 give {100: 3}. Any action other than
	 * buy is counted as an offer. Nothing is added if the order service is not ready, and on any
	 * exception the maps keep whatever was summed before the failure.
	 */
	private void processOrders(String prodId, Map<Price, Size> myBids, Map<Price, Size> myOffers) {
		try {
			if (!ServiceManager.getInstance().isReady(OrderManager.class)) {
				return;
			}
			List<TradeOrder> orders = getOrderService().getCancellableOrdersForProduct(prodId);
			for (TradeOrder tradeOrder : orders) {
				if (tradeOrder instanceof SimplePriceOrder) {
					SimplePriceOrder priceOrder = (SimplePriceOrder) tradeOrder;
					Map<Price, Size> map;

					if (BuyAction.getInstance().equals(priceOrder.getActionType())) {
						map = myBids;
					} else {
						map = myOffers;
					}

					Size size = map.get(priceOrder.getPrice());
					if (size == null) {
						map.put(priceOrder.getPrice(), priceOrder.getRemainingSize());

					} else {
						map.put(priceOrder.getPrice(), size.add(priceOrder.getRemainingSize()));
					}
				}
			}
		} catch (Exception e) {
			log.error("Could not process orders", e);
		}
	}

	private OrderService getOrderService() throws ServiceException {
		return ServiceManager.getInstance().getService(OrderManager.class);
	}

	private UserAccountsManager getAccountService() throws ServiceException {
		return ServiceManager.getInstance().getService(UserAccountsManager.class);
	}

	/**
	 * Locks the depth list while iterating, so other code that synchronizes on the same list
	 * cannot change it mid-loop. An exception stops the loop but keeps the rows already added.
	 * Aggregated entries expand to one row per account; non-aggregated entries give at most one
	 * row.
	 */
	private List<DepthRowData> getMyAccountsForDepth(String prodId, ActionType action, List<DepthData> bestOrderIds) {
		List<DepthRowData> result = new CopyOnWriteArrayList<DepthRowData>();
		if (bestOrderIds == null) {
			return result;
		}
		synchronized (bestOrderIds) {
			try {
				for (DepthData data : bestOrderIds) {
					if (data.isAggregated()) {
						makeRowsWithAccountDataProvidedAggregated(prodId, action, result, data);
					} else {
						makeRowsWithAccountDataProvided(prodId, action, result, data);
					}
				}
			} catch (Exception e) {
				log.error(e, e);
			}
		}

		return result;
	}

	/**
	 * Only entries with exactly one account produce a row. An unknown account is logged and
	 * skipped instead of failing the whole table.
	 */
	private void makeRowsWithAccountDataProvided(String prodId, ActionType action, List<DepthRowData> result,
			DepthData data) throws ServiceException {
		try {
			if (data.getAccounts().length == 1) {

				Account account = new SimpleAccount();
				account = getAccountService().getAccountByID(data.getAccount());

				result.add(new DepthRowData(data.getSize(), data.getPrice(), account, action, data.getTime(), null, data
						.getParty()));

			}
		} catch (NoSuchAccountException e) {
			log.info("No account matching " + data.getAccount());
			log.debug("", e);
		}
	}

	/**
	 * Accounts, sizes and identities are parallel arrays read at the same index, and "*" accounts
	 * are skipped. Each size is converted through BigDecimal. An unknown account ends the loop, so
	 * the accounts after it in this entry add no rows.
	 */
	private void makeRowsWithAccountDataProvidedAggregated(String prodId, ActionType action,
			List<DepthRowData> result, DepthData data) throws ServiceException {

		try {
			for (int i = 0; i < data.getAccounts().length; i++) {
				String accountStr = data.getAccounts()[i];
				if (!"*".equals(accountStr.trim())) {
					Account account = getAccountService().getAccountByID(accountStr);
					Size size = new Size(new BigDecimal(data.getSizes()[i]));
					String party = data.getIdentities()[i];
					DepthRowData drd = new DepthRowData(size, data.getPrice(), account, action, data.getTime(), null,
							party);
					result.add(drd);
				}
			}
		} catch (NoSuchAccountException e) {
			log.info("No account matching " + data.getAccount());
			log.debug("", e);
		}
	}

	/**
	 * Events with no registered handler are ignored.
	 */
	@Override
	public void inform(GenericEvent event) {
		if (this.handlersManager.hasHandlerFor(event)) {
			this.handlersManager.updateEvent(event);
		}
	}

	/**
	 * The ID is stored even when it is null, empty or fails to resolve; in those cases
	 * currentProduct keeps its old value. The previous product is saved before being replaced, and
	 * the view label is updated either way.
	 */
	public void setCurrentSelectedProduct(String pid) {
		log.info("setCurrentSelectedProduct(" + pid + ")");
		this.currentSelectedProductID = pid;

		try {
			if (pid != null && !pid.isEmpty()) {
				this.previouslySelectedProduct = this.currentProduct;
				this.currentProduct = CoreServiceUtils.getProductById(pid);
			}
		} catch (ApplicationException e) {
			log.error("Failed to retrieve the product for the current pid", e);
		}

		if (this.view != null) {
			this.view.setProductLabelText(pid);
		}
	}

	/**
	 * Reads the product held before the last successful selection, not the current one.
	 */
	public boolean wasRateQuoted() {
		return ProductUtils.isRateQuoted(this.previouslySelectedProduct);
	}

	public String getCurrentSelectedProduct() {
		return this.currentSelectedProductID;
	}

	/**
	 * Also ends the depth subscription using the current aggregation flag, which has to match the
	 * flag the subscription was made with. If an InvalidEventTypeException is thrown, the later
	 * unsubscribes, including the depth one, are skipped.
	 */
	@Override
	public void unSubscribeEvents() {
		try {
			this.iEventSrv.unsubscribe(MarketDepthPreferencesChangedEvent.class, this);
			this.iEventSrv.unsubscribe(DepthChangeEvent.class, this);
			this.iEventSrv.unsubscribe(MarketDataRqRejectEvent.class, this);
			this.iEventSrv.unsubscribe(InternalOrderEvent.class, this);

			EventService.getInstance().unsubscribe(MarketStatusEvent.class, this);

			unsubscribeCurrentSelectedProduct(getAggregatedBook());
		} catch (InvalidEventTypeException e) {
			log.error("", e);
		}
	}

	/**
	 * MarketStatusEvent uses the general EventService while the rest use the internal service.
	 * unSubscribeEvents mirrors this split.
	 */
	@Override
	public void subscribeEvents() {
		try {
			this.iEventSrv.subscribe(MarketDepthPreferencesChangedEvent.class, this);
			this.iEventSrv.subscribe(DepthChangeEvent.class, this);
			this.iEventSrv.subscribe(MarketDataRqRejectEvent.class, this);
			this.iEventSrv.subscribe(InternalOrderEvent.class, this);

			EventService.getInstance().subscribe(MarketStatusEvent.class, this);
		} catch (InvalidEventTypeException e) {
			log.error("", e);
		}
	}

	/**
	 * Kept separate from subscribeEvents so that service availability is tracked from construction
	 * onward.
	 */
	public void subscribeManagersEvents() {
		try {
			this.iEventSrv.subscribe(ServiceReadyEvent.class, this);
			this.iEventSrv.subscribe(ServiceNotReadyEvent.class, this);
		} catch (InvalidEventTypeException e) {
			log.error("", e);
		}
	}

	/**
	 * Returns null instead of throwing when the perspective service cannot be obtained.
	 */
	private FocusService getFocusService() {
		try {
			return ServiceManager.getInstance().getService(PerspectiveManager.class);
		} catch (ServiceException e) {
			return null;
		}
	}

	/**
	 * Does nothing when pid is already selected, and pid must not be null. The old subscription is
	 * dropped first, with the current aggregation flag. If the new product is not tradable the
	 * view is emptied and the selected ID is cleared.
	 */
	public void refreshWithFocusedProduct(String pid) {
		try {

			if (!pid.equals(getCurrentSelectedProduct())) {
				unsubscribeCurrentSelectedProduct(getAggregatedBook());
				// The old subscription has already been dropped at this point, so an invalid
				// product leaves the view with no depth subscription.
				IProduct prod = CoreServiceUtils.getProductById(pid);
				if (isSelectedProductValid(prod)) {
					setCurrentSelectedProduct(pid);
					// The subscription is keyed by product, aggregation flag and view name. The
					// later unsubscribe must pass the same values.
					getDepthService().subscribeToProduct(pid, getAggregatedBook(), this.view.getName());
					// Fills the view right away from the depth the product object currently holds,
					// without waiting for a change event.
					updateModel(prod, getAggregatedBook());

				} else {
					this.currentSelectedProductID = null;
					// Empty lists and an empty product ID blank every table in the view.
					updateModel(new ArrayList<DepthData>(), new ArrayList<DepthData>(), "");
				}
			}
		} catch (ApplicationException ex) {
			log.error("", ex);
		}
	}

	/**
	 * Same flow as the ID overload, but the product comes from the focused Swing component.
	 * Nothing happens when no product has focus. On an invalid product the selected ID is left
	 * unchanged.
	 */
	public void refreshWithFocusedProduct() {
		IProduct focusedProduct = SwingUtils.getFocusedProduct();
		if (focusedProduct != null) {
			if (!focusedProduct.getId().equals(getCurrentSelectedProduct())) {
				unsubscribeCurrentSelectedProduct(getAggregatedBook());
				if (isSelectedProductValid(focusedProduct)) {
					setCurrentSelectedProduct(focusedProduct.getId());
					getDepthService().subscribeToProduct(focusedProduct.getId(), getAggregatedBook(),
							this.view.getName());
					updateModel(focusedProduct, getAggregatedBook());

				} else {
					updateModel(new ArrayList<DepthData>(), new ArrayList<DepthData>(), "");
				}

			}
		}
	}

	/**
	 * The existing subscription was made under the opposite mode, so !aggregated is used to end
	 * it. Example: switching to aggregated true unsubscribes the non-aggregated feed and
	 * subscribes the aggregated one. This method does not change the aggregatedBook field, which
	 * later subscribe and unsubscribe calls read.
	 */
	public void changeAggregatedOption(boolean aggregated) {
		log.info("changeAggregatedOption(" + aggregated + ") on view " + this.view.getName());
		String currentPid = getCurrentSelectedProduct();
		if (currentPid != null) {
			log.info("Current pid : " + currentPid);
			unsubscribeCurrentSelectedProduct(!aggregated);
			getDepthService().subscribeToProduct(currentPid, aggregated, this.view.getName());
			IProduct currentProd = getProduct(currentPid);
			updateModel(currentProd, aggregated);
		} else {
			updateModel(new ArrayList<DepthData>(), new ArrayList<DepthData>(), "");
		}
	}

	/**
	 * Picks the aggregated or non-aggregated depth lists the product holds and hands them to the
	 * list-based updateModel.
	 */
	private void updateModel(IProduct product, boolean aggregated) {
		List<DepthData> bids = aggregated ? product.getBids() : product.getNonaggregatedBids();
		List<DepthData> offers = aggregated ? product.getOffers() : product.getNonaggregatedOffers();
		updateModel(bids, offers, product.getId());
	}

	/**
	 * Logs the lookup failure and returns null instead of throwing.
	 */
	private IProduct getProduct(String pid) {
		try {
			return CoreServiceUtils.getProductById(pid);
		} catch (ApplicationException e) {
			log.error("", e);
			return null;
		}
	}

	/**
	 * Does nothing when no product is selected or the depth service is unavailable.
	 */
	public void unsubscribeCurrentSelectedProduct(boolean aggregated) {
		String pid = getCurrentSelectedProduct();
		if (pid != null && !pid.isEmpty()) {
			DepthService depthService = getDepthService();
			if (depthService != null) {
				depthService.unsubscribeFromProduct(pid, aggregated, this.view.getName());
			}
		}

	}

	/**
	 * Only products in READY_TO_TRADE or LISTED status get a depth subscription.
	 */
	private boolean isSelectedProductValid(IProduct prod) {
		return (prod != null && (prod.getStatus() == Status.READY_TO_TRADE || prod.getStatus() == Status.LISTED));
	}

	/**
	 * Returns null when the lookup fails, after logging it. Callers that check for null skip the
	 * depth work.
	 */
	private DepthService getDepthService() {
		DepthService depthSrv = null;
		try {
			depthSrv = ServiceManager.getInstance().getService(DepthManager.class);
		} catch (ServiceException e) {
			log.error("", e);
		}
		return depthSrv;
	}

	public ProductDepthViewImpl getView() {
		return (this.view);
	}

	/**
	 * Rebuilds from the product's current depth using the stored aggregation flag. It skips the
	 * update when the product's aggregated bid or offer list is null.
	 */
	public void updateModelFor(String pid) {
		try {
			IProduct product = CoreServiceUtils.getProductById(pid);

			if (product.getBids() != null && product.getOffers() != null) {
				updateModel(product, getAggregatedBook());
			}
		} catch (ApplicationException e) {
			log.error("", e);
		}
	}

	/**
	 * Only the depth service's readiness is checked.
	 */
	public boolean hasDependingServicesActives() {
		return ServiceManager.getInstance().isReady(DepthManager.class);
	}

	public String getLinkedProduct() {
		return linkedProduct;
	}

	/**
	 * Fixes the view on the current selection; from then on, update ignores focus changes.
	 */
	public void linkToSelectedProduct() {
		this.linkedProduct = getCurrentSelectedProduct();
	}

	/**
	 * Focus changes are followed again from the next update call. The view is not reloaded here.
	 */
	public void unlinkFromLinkedProduct() {
		this.linkedProduct = null;
	}
}
