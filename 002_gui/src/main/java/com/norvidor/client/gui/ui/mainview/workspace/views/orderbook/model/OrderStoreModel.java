package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.model;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Exchange;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.exceptions.NoSuchOrderException;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.AccountAddedEvent;
import com.norvidor.client.events.internal.InternalOrderEvent;
import com.norvidor.client.events.internal.MarketStatusEvent;
import com.norvidor.client.events.internal.RemoveOrderEvent;
import com.norvidor.client.events.internal.ReplaceOrderEvent;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.gui.ui.arch.model.DefaultModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceAvailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceUnavailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.interfaces.OrderStoreView;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.model.handlers.AccountAddedHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.model.handlers.OrderUpdateHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.model.handlers.RemoveOrderHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.model.handlers.SegmentStatusEventHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.OrderStoreViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers.PhaseChangedEventHandler;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.SegmentStatusHelper;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Model for the order book. It routes event-bus events to handlers, which refresh the view, and it
 * checks whether an order can be cancelled or replaced before acting on it.
 */
public class OrderStoreModel extends DefaultModel<OrderStoreView> {

    private static final Log log = LogFactory.getLog(OrderStoreModel.class);

    /* Top level view. */
    private OrderStoreView view;

    private InternalEventService intEvtService;

    /**
     * Only read when subscribeEvents runs. A change here takes effect at the next restartUpdates.
     */
    private boolean realtime = true;

    private HandlersManagerClient handlersManager = new HandlersManagerClient();

    private ServiceAvailableHandler servAvailHndlr = null;

    private ServiceUnavailableHandler servUnavailHndlr = null;

    private RemoveOrderHandler removeOrderHndlr = null;

    private AccountAddedHandler accountAddedHndlr = null;

    private OrderUpdateHandler orderUpdateHndlr = null;

    private SegmentStatusEventHandler segmentStatusEventHandler = null;

    private PhaseChangedEventHandler tradingSessionPhaseEventHandler = null;

    private final String ORDER_CANNOT_BE_CANCELLED = Lang.instance().getLocalString(
            I18N.OrderStoreView_error_selectedOrderCannotBeCancelled);

    private final String ORDER_CANNOT_BE_REPLACED = Lang.instance().getLocalString(
            I18N.OrderStoreView_error_selectedOrderCannotBeReplaced);

    private final String SEGMENT_DISABLED = Lang.instance().getLocalString(I18N.segmentDisabled);

    private final String CANCELLING_ORDER = Lang.instance().getLocalString(I18N.OrderStoreView_cancellingOrder);

    private final String REPLACING_ORDER = Lang.instance().getLocalString(I18N.OrderStoreView_replacingOrder);

    /**
     * Constructor.
     */
    public OrderStoreModel(final OrderStoreView view) {
        // Save the top level view.
        this.view = view;
        // Service availability events are subscribed before the handlers exist. inform drops any
        // event that arrives in that gap, because no handler is registered for it yet.
        intEvtService = InternalEventService.getInstance();
        // Subscribe to the manager events.
        subscribeManagersEvents();
        // Initialize handlers.
        initHandlers();
    }

    /**
     * Refreshes the view with the given order. Synchronized so updates are
     * applied one at a time.
     * 
     * @param order a TradeOrder
     */
    public synchronized void updateView(TradeOrder order) {
        // This uses the same monitor as inform, so handler dispatch and view refreshes never
        // overlap.
        view.refreshOrderStoreView(order);
    }

    @Override
    public void subscribeEvents() {
        try {
            intEvtService.subscribe(RemoveOrderEvent.class, this);
            intEvtService.subscribe(AccountAddedEvent.class, this);
            // When realtime is false, InternalOrderEvent is never subscribed, so order updates
            // stop reaching the view.
            if (realtime) {
                intEvtService.subscribe(InternalOrderEvent.class, this);
            }
            // Market status events come from EventService, not from the internal event service.
            EventService.getInstance().subscribe(MarketStatusEvent.class, this);

        } catch (InvalidEventTypeException e) {
            log.error("", e);
        }
    }

    /**
     * These subscriptions are separate from subscribeEvents, so stopUpdates does not remove them
     * and the view still learns when the order service becomes ready or not ready.
     */
    public void subscribeManagersEvents() {
        try {
            intEvtService.subscribe(ServiceReadyEvent.class, this);
            intEvtService.subscribe(ServiceNotReadyEvent.class, this);
        } catch (InvalidEventTypeException e) {
            log.error("", e);
        }
    }

    @Override
    public void unSubscribeEvents() {
        try {
            // InternalOrderEvent is unsubscribed whatever realtime is set to.
            intEvtService.unsubscribe(InternalOrderEvent.class, this);
            intEvtService.unsubscribe(RemoveOrderEvent.class, this);
            intEvtService.unsubscribe(AccountAddedEvent.class, this);
            EventService.getInstance().unsubscribe(MarketStatusEvent.class, this);
        } catch (InvalidEventTypeException e) {
            log.error("", e);
        }
    }

    @Override
    public synchronized void inform(GenericEvent event) {
        // Events with no registered handler are ignored.
        if (handlersManager.hasHandlerFor(event)) {
            handlersManager.updateEvent(event);
        }
    }

    public OrderStoreView getView() {
        return view;
    }

    @Override
    public void initHandlers() {

        // Both service handlers watch OrderManager only. Readiness of other services does not
        // reach these handlers.
        servAvailHndlr = new ServiceAvailableHandler(this.getView(), OrderManager.class);

        handlersManager.addHandlerFor(servAvailHndlr, ServiceReadyEvent.class);

        servUnavailHndlr = new ServiceUnavailableHandler(this.getView(), OrderManager.class);

        handlersManager.addHandlerFor(servUnavailHndlr, ServiceNotReadyEvent.class);

        removeOrderHndlr = new RemoveOrderHandler(this);

        handlersManager.addHandlerFor(removeOrderHndlr, RemoveOrderEvent.class);

        accountAddedHndlr = new AccountAddedHandler(this);

        handlersManager.addHandlerFor(accountAddedHndlr, AccountAddedEvent.class);

        orderUpdateHndlr = new OrderUpdateHandler(this);

        handlersManager.addHandlerFor(orderUpdateHndlr, InternalOrderEvent.class);

        segmentStatusEventHandler = new SegmentStatusEventHandler(this);
        handlersManager.addHandlerFor(segmentStatusEventHandler, MarketStatusEvent.class);
        tradingSessionPhaseEventHandler = new PhaseChangedEventHandler(this);

    }

    @Override
    public void clearHandlers() {
        handlersManager.removeThisHandler(servAvailHndlr);
        handlersManager.removeThisHandler(servUnavailHndlr);
        handlersManager.removeThisHandler(removeOrderHndlr);
        handlersManager.removeThisHandler(accountAddedHndlr);
        handlersManager.removeThisHandler(orderUpdateHndlr);
        handlersManager.removeThisHandler(segmentStatusEventHandler);
        handlersManager.removeThisHandler(tradingSessionPhaseEventHandler);
    }

    /**
     * Gets the account description.
     * 
     * @param accountID The account ID.
     * @return The account description.
     * @throws NoSuchAccountException
     * @throws ApplicationException
     */
    public String getAccountDescriptionByID(final String accountID) throws NoSuchAccountException, ApplicationException {
        try {
            final UserAccountsManager accountService = ServiceManager.getInstance().getService(
                    UserAccountsManager.class);
            return accountService.getAccountByID(accountID).getName();
        } catch (final ServiceException e) {
            throw new ApplicationException(e.getMessage());
        }
    }

    /**
     * Cancel order. Shows an error dialog to the user when the order cannot be
     * cancelled.
     * 
     * @param orderId The order ID.
     * @throws ApplicationException
     */
    public void cancelOrder(final String orderId) throws ApplicationException {
        try {

            log.info("Trying to cancel order : " + orderId);
            final TradeOrder order = getOrderService().getOrderByClOrdId(orderId);
            String outSegment = getOutSegment(order);
            // An order is refused when it is not cancellable, or when its product's segment is
            // reported out. A non-null outSegment selects the disabled-segment message.
            if (!order.isCancellable() || outSegment != null) {
                Frame parent = getTopLevel();
                JOptionPane.showMessageDialog(parent, getCannotCancelMessage(outSegment), CANCELLING_ORDER,
                        JOptionPane.ERROR_MESSAGE);
            } else {
                // The cancel request is sent only after both checks pass.
                getOrderService().cancelOrder(orderId);
            }
        } catch (final NoSuchOrderException e) {
            log.error("", e);
        }
    }

    /**
     * Determines which error message should be shown when cancelling an order.
     * 
     * @param segment The segment's name. In case the value is null an error
     *        related to the order's cancelability is used, otherwise an error
     *        related to the disabled segment is used.
     * @return The error message.
     */
    private String getCannotCancelMessage(String segment) {
        // SEGMENT_DISABLED is used as a format pattern, and the segment name fills its
        // placeholder.
        return segment == null ? ORDER_CANNOT_BE_CANCELLED : String.format(SEGMENT_DISABLED, segment);
    }

    /**
     * Determines which error message should be shown when replacing an order.
     * 
     * @param segment The segment's name. In case the value is null an error
     *        related to the order's replacement is used, otherwise an error
     *        related to the disabled segment is used.
     * @return The error message.
     */
    private String getCannotReplaceMessage(String segment) {
        return segment == null ? ORDER_CANNOT_BE_REPLACED : String.format(SEGMENT_DISABLED, segment);
    }

    /**
     * Returns the out segment's name related to the specified trade order's
     * product.
     * 
     * @param to The TradeOrder.
     * @return The out segment's name.
     */
    private String getOutSegment(final TradeOrder to) {
        final String pid = to.getProductCode();
        // The result is null when the product's segment is not out. Callers use that null to mean
        // the segment is available.
        return SegmentStatusHelper.getOutSegmentName(pid);
    }

    /**
     * Gets all orders.
     * 
     * @return The complete list of orders.
     * @throws ApplicationException
     */
    public Collection<TradeOrder> getAllOrders() throws ApplicationException {
        return getOrderService().getAllOrders();
    }

    /**
     * Gets all the different markets present on the current orders collection.
     * 
     * @return The list of markets present on the current orders collection.
     * @throws ApplicationException
     */
    public List<Exchange> getAllMarkets() throws ApplicationException {
        final List<Exchange> markets = new ArrayList<Exchange>();
        final Collection<TradeOrder> orders = getOrderService().getAllOrders();
        // Iteration holds the monitor of the collection the service returned. The same pattern
        // appears in getAllSegments and askForInitialData.
        synchronized (orders) {
            final Iterator<TradeOrder> it = orders.iterator();
            while (it.hasNext()) {
                final TradeOrder order = it.next();
                final Exchange exchg = getMarket(order);
                // contains relies on Exchange.equals, so duplicates are removed only as far as
                // that method defines equality.
                if (!markets.contains(exchg)) {
                    markets.add(exchg);
                }
            }
        }

        return markets;
    }

    /**
     * Gets all the different segments present on the current orders
     * collection.
     * 
     * @return The list of segments present on the current collection.
     * @throws ApplicationException
     */
    public List<Segment> getAllSegments() throws ApplicationException {
        final Collection<TradeOrder> orders = getOrderService().getAllOrders();
        List<Segment> segments = new ArrayList<Segment>();
        synchronized (orders) {
            for (TradeOrder tradeOrder : orders) {
                final Segment segment = getSegment(tradeOrder);
                // getSegment returns null for an unknown product, so this list can hold a single
                // null entry.
                if (!segments.contains(segment)) {
                    segments.add(segment);
                }
            }
        }

        return segments;
    }

    /**
     * Get segment for the given trade order.
     * 
     * @param tradeOrder The trade order.
     * @return The segment, if valid; otherwise <code>null</code>.
     */
    public Segment getSegment(TradeOrder tradeOrder) {
        Segment segment = null;
        try {
            // A product missing from the products service is logged, and the method returns null.
            final ProductsService productService = this.getProductService();
            if (productService != null) {
                final IProduct product = productService.getProduct(tradeOrder.getProductCode());
                segment = product.getSegment();
            }
        } catch (final NoSuchProductException e) {
            log.error("", e);
        }
        return segment;
    }

    /**
     * Gets the products service.
     * 
     * @return Reference to the product service, or <code>null</code> if it is
     *         not available.
     */
    private ProductsService getProductService() {
        ProductsService productService;
        try {
            productService = ServiceManager.getInstance().getService(ProductManager.class);
        } catch (ServiceException e) {
            // A service lookup failure is reported as null rather than as an exception.
            productService = null;
        }
        return productService;
    }

    /**
     * Gets the market.
     * 
     * @param order The trade order.
     * @return The exchange of the order; an exchange with an empty name if the
     *         order is not a simple order.
     */
    private Exchange getMarket(final TradeOrder order) {
        Exchange exchg = null;
        String market = null;
        // Every order that is not a SimpleOrder maps to an Exchange built from an empty name. In
        // getAllMarkets all such orders therefore collapse into one entry.
        if (order instanceof SimpleOrder) {
            market = ((SimpleOrder) order).getMarket();
        } else {
            market = "";
        }
        exchg = new Exchange(market, market);
        return exchg;
    }

    /**
     * Gets an specific account.
     * 
     * @param accountID The account ID.
     * @return The account.
     * @throws NoSuchAccountException
     * @throws ApplicationException
     */
    public Account getAccountByID(final String accountID) throws NoSuchAccountException, ApplicationException {
        try {
            final UserAccountsManager accountService = ServiceManager.getInstance().getService(
                    UserAccountsManager.class);
            return accountService.getAccountByID(accountID);
        } catch (final ServiceException e) {
            throw new ApplicationException(e.getMessage());
        }
    }

    /**
     * Replace order. Publishes a replace order event
     * 
     * @param orderId The order ID.
     * @throws ApplicationException
     */
    public void replaceOrder(final String orderId) throws ApplicationException {
        try {
            final TradeOrder order = getOrderService().getOrderByClOrdId(orderId);
            String outSegment = getOutSegment(order);
            final String PHASE = "No es posible realizar esta acci\u00f3n durante la fase CPX.";
            final IProduct product = ProductManager.instance().getProduct(order.getProductCode());
            final TradingSessionPhase phase = product.getTradingSession().getPhase();
            // During the CPX phase, a SimpleOrder that is not flagged CPX gets a status message
            // instead of a dialog. This check comes before the cancellable and segment checks.
            if (TradingSessionPhase.CPX.equals(phase) && order instanceof SimpleOrder && !((SimpleOrder) order).isCpx()) {
                intEvtService.publish(new StatusMessageEvent(PHASE));
            } else {
                // Replacement reuses the cancellable flag and the out-segment rule from
                // cancelOrder.
                if (!order.isCancellable() || outSegment != null) {
                    Frame parent = getTopLevel();
                    JOptionPane.showMessageDialog(parent, getCannotReplaceMessage(outSegment), REPLACING_ORDER,
                            JOptionPane.ERROR_MESSAGE);
                } else {
                    // Replacement is not sent from here. A ReplaceOrderEvent is published for its
                    // listeners to handle.
                    intEvtService.publish(new ReplaceOrderEvent(order));
                }
            }
        } catch (final NoSuchOrderException e) {
            log.error("", e);
        } catch (NoSuchProductException e) {
            log.error("", e);
        }
    }

    /**
     * Clean the internal orders map from REPLACED, REJECTED and OUT orders.
     */
    public void cleanReplacedRejectedAndOutOrders() {

        try {
            getOrderService().cleanReplacedRejectedAndOutOrders();
        } catch (final ApplicationException e) {
            log.error("", e);
        }
        // The view reloads even when cleaning failed, so it shows whatever the service still
        // holds.
        view.loadData();
    }

    /**
     * Gets the order service.
     * 
     * @return A reference to the order service.
     * @throws ApplicationException
     */
    private OrderService getOrderService() throws ApplicationException {
        try {
            return ServiceManager.getInstance().getService(OrderManager.class);
        } catch (final ServiceException e) {
            // Service lookup failures reach callers as ApplicationException carrying only the
            // message.
            throw new ApplicationException(e.getMessage());
        }
    }

    /**
     * stopUpdates.
     */
    public void stopUpdates() {
        unSubscribeEvents();
    }

    /**
     * restartUpdates.
     */
    public void restartUpdates() {
        subscribeEvents();
    }

    /**
     * Gets an order description.
     * 
     * @param orderId The order ID.
     * @return The description.
     * @throws ApplicationException
     */
    public String getOrderDescription(final String orderId) throws ApplicationException {
        try {
            final TradeOrder to = getOrderService().getOrderByClOrdId(orderId);
            return to.getOrderDescription();
        } catch (final NoSuchOrderException e) {
            log.error("", e);
            // An unknown order id yields an empty description instead of an exception.
            return "";
        }
    }

    @Override
    public void askForInitialData() {
        try {
            OrderService ordSrv = ServiceManager.getInstance().getService(OrderManager.class);
            Collection<TradeOrder> orders = ordSrv.getAllOrders();

            // Locks are taken in a fixed order: the collection's monitor first, then this model's
            // monitor inside updateView for each order.
            synchronized (orders) {
                final Iterator<TradeOrder> it = orders.iterator();
                while (it.hasNext()) {
                    updateView((it.next()));
                }
            }
        } catch (UnAvailableServiceException e) {
            log.error("", e);
        }
    }

    public boolean hasDependingServicesActives() {
        // Only OrderManager readiness is checked here.
        return ServiceManager.getInstance().isReady(OrderManager.class);
    }

    /**
     * Returns null when the view is not an OrderStoreViewImpl or is not yet in a window.
     * JOptionPane then falls back to its default frame. The cast assumes the top-level ancestor is
     * a Frame.
     */
    Frame getTopLevel() {
        Frame result = null;
        if (this.getView() instanceof OrderStoreViewImpl) {
            OrderStoreViewImpl osvi = (OrderStoreViewImpl) this.getView();
            result = (Frame) osvi.getTopLevelAncestor();
        }
        return result;
    }

    public boolean isRealtime() {
        return realtime;
    }

    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }
}
