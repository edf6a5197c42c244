/*
 * Backs the order generation view: it tracks the product focused in the view's perspective, builds
 * a Round from the view's settings, loads it into an OrderGun, and fires or stops that gun. The
 * controller drives it as prepareOrders on Load, fireOrders on Fire and stop on Stop. The
 * constructor registers the model as a focus observer, installs handlers for service ready and
 * not-ready events, and subscribes to those events; removeView stops the gun and undoes this
 * setup. OrderGun reports back through gunEmpty and updateStats, which may arrive after the view
 * has been cleared.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.ordergen.model;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.GenericObserver;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ProductNotSelectedException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.services.graph.manager.GraphManager;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.arch.model.DefaultModel;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceAvailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceUnavailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.ordergen.interfaces.OrderGenerationView;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductsViewImpl;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.CoreServiceUtils;
import com.norvidor.client.util.ordergen.OrderGenException;
import com.norvidor.client.util.ordergen.OrderGun;
import com.norvidor.client.util.ordergen.OrderGunListener;
import com.norvidor.client.util.ordergen.Round;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderGenerationModel extends DefaultModel<OrderGenerationView> implements OrderGunListener, GenericObserver{
	private final static Log log = LogFactory.getLog(OrderGenerationModel.class);

	/**
	 * Set to null by removeView; gunEmpty and updateStats check for that.
	 */
	private OrderGenerationView view;
	private HandlersManagerClient handlersManager;
	/**
	 * Both handlers are created for GraphManager and are dispatched from inform through
	 * handlersManager.
	 */
	private ServiceAvailableHandler srvAvailableHndlr = null;
	private ServiceUnavailableHandler srvUnavHndlr = null;
	private InternalEventService iEventSrv;
	private IProduct selectedProduct;
	/**
	 * Constructed with this model as its OrderGunListener, so gun callbacks land in gunEmpty and
	 * updateStats.
	 */
	private final OrderGun orderGun = new OrderGun(this);

	/**
	 * @return the selectedProduct
	 */
	public IProduct getSelectedProduct() {
		return selectedProduct;
	}

	/**
	 * view is assigned first because addObserver passes it to the focus service and initHandlers
	 * reads it through getView.
	 */
	public OrderGenerationModel(OrderGenerationView view) {
		this.view = view;
		iEventSrv = InternalEventService.getInstance();
		handlersManager = new HandlersManagerClient();
		addObserver();
		initHandlers();
		subscribeManagersEvents();
	}
	@Override
	public void initHandlers() {
		srvAvailableHndlr = new ServiceAvailableHandler(getView(), GraphManager.class);
		handlersManager.addHandlerFor(srvAvailableHndlr, ServiceReadyEvent.class);

		srvUnavHndlr = new ServiceUnavailableHandler(getView(), GraphManager.class);
		handlersManager.addHandlerFor(srvUnavHndlr, ServiceNotReadyEvent.class);
	}
	public void subscribeManagersEvents() {
		try {
			iEventSrv.subscribe(ServiceReadyEvent.class, this);
			iEventSrv.subscribe(ServiceNotReadyEvent.class, this);
		} catch (InvalidEventTypeException e) {
			log.error(e);
		}
	}

	@Override
	public void removeView(OrderGenerationView view) throws ApplicationException {
		try {
			// The gun is stopped first. removeObserver runs before view is cleared because it
			// passes view to removeFocusObserver. Any ApplicationException is logged, and the
			// steps after the one that threw are skipped.
			orderGun.stop();
			removeObserver();
			this.view = null;
			super.removeView(view);
			unSubscribeEvents();
		}  catch (ApplicationException e) {
			log.error(e,e);
		}
	}
	private void removeObserver() {
		FocusService focusSrv = getFocusService();
		if (focusSrv != null) {
			focusSrv.removeFocusObserver(this, view);
		}
	}

    public void prepareOrders() throws OrderGenException {
        // Either a focused product or random instruments is required; with neither, Load fails
        // before anything is built.
        if (selectedProduct == null && !view.randomProducts()) {
            throw new OrderGenException("Select an instrument or tick 'Random instruments'");
        }
    	 log.info("Preparing order payload..");
        Round round = new Round();
        // In random mode every available account lands in exactly one of the two lists, and a list
        // is attached only for a side that is enabled.
        if (view.randomAccounts()) {
            List<Account> bidAccounts = new ArrayList<Account>();
            List<Account> offerAccounts = new ArrayList<Account>();
            getAccountLists(bidAccounts, offerAccounts);
            if (view.sendBid()) {
                round.setBidAccounts(bidAccounts);
            }
            if (view.sendOffer()) {
                round.setOfferAccounts(offerAccounts);
            }
        }
        else {
            if (view.sendBid()) {
                // Fixed accounts are looked up by id, and a blank id is rejected. A service error
                // makes getAccount return null, which is stored in the round as is.
                if (view.getBidAccount().trim().isEmpty()) {
                    throw new OrderGenException("Please specify a Bid Account");
                }
                round.setBuyAccount(getAccount(view.getBidAccount()));
            }
            if (view.sendOffer()) {
                if (view.getOfferAccount().trim().isEmpty()) {
                    throw new OrderGenException("Please specify an Offer Account");
                }
                round.setSellAccount(getAccount(view.getOfferAccount()));
            }
        }
        round.setNoPairs(view.getNoPairs());
        round.setDelay(view.getDelay());
        round.setMaxQty(view.getMaxQty());
        // The focused product is set even in random mode, where it may be null.
        round.setProduct(getSelectedProduct());
        if (view.randomProducts()) {
            // getProductList returns null on any failure, and that null is stored in the round.
            round.setProducts(getProductList());
        }
        // load returns the message shown to the user; the view is then switched to ready-to-send.
        view.postMessage(orderGun.load(round));
        view.readyToSend();
   }

    /**
     * Uses the criteria of the products view in the same perspective to fetch products, keeping
     * only those that are READY_TO_TRADE and not all-or-none. If there is no products view,
     * calling getCriteria on null throws and is caught, so null is returned as it is for a service
     * error.
     */
    private IProduct[] getProductList() {
        ProductsViewImpl productsView = getRelatedProductView();
        try {
            ProductsService pServ = ServiceManager
                    .getInstance().getService(ProductManager.class);
            Set<IProduct> prods = pServ.getProductsForCriteria(productsView.getCriteria());
            Set<IProduct> selection = new HashSet<IProduct>();
            for (IProduct prod : prods) { // keep tradable products that are not all or none
                if (!prod.isAllOrNone() && prod.getStatus() == Status.READY_TO_TRADE) {
                    selection.add(prod);
                }
            }
            return selection.toArray(new IProduct[selection.size()]);
        } catch (Exception e) {
            log.error("", e);
            return null;
        }
    }

    private void getAccountLists(List<Account> bidAccounts, List<Account> offerAccounts) {
        try {
            UserAccountsManager accountService = ServiceManager
                    .getInstance().getService(UserAccountsManager.class);
            List<Account> allAccounts = accountService.getAllAvailableAccountsList();
            for (Account acc : allAccounts) {
                // pick is 0 to 999. Values 501 to 999 (499 of them) send the account to offers,
                // and values 0 to 500 (501 of them) send it to bids.
                int pick = ThreadLocalRandom.current().nextInt(0, 1000); // 50/50 probability
                List<Account> target = pick > 500 ? offerAccounts : bidAccounts;
                target.add(acc);
            }

        } catch (ServiceException e) {
            log.error("", e);
        }
    }

    /**
     * Returns the first ProductsViewImpl among the views of this view's owning perspective, or
     * null if there is none.
     */
    private ProductsViewImpl getRelatedProductView() {
        Perspective perspective = getView().getOwner();
        Collection<View<?, ?>> views = perspective.getViews();
        for (View<?, ?> view : views) {
            if (view instanceof ProductsViewImpl) {
                return (ProductsViewImpl) view;
            }
        }
        return null;
    }

    public void fireOrders() {
	    	log.info("sending orders..");
	    	orderGun.fire();
    }

    public void stop() {
    		log.info("Stop order sending..");
    		orderGun.stop();
	}


	@Override
	public void askForInitialData() {
	    	log.info("askForInitialData()..");
		updateSelectedProduct();
	}

	public boolean hasDependingServicesActives() {
		return true;
	}

    /**
     * A null id returns null without touching the account service; a ServiceException is logged
     * and also gives null.
     */
    private Account getAccount(String id) {
        if (id == null) {
            return null;
        }
        try {
            UserAccountsManager accountService = ServiceManager
                    .getInstance().getService(UserAccountsManager.class);
            return accountService.getAccountByID(id);
        } catch (ServiceException e) {
            log.error("", e);
            return null;
        }
    }

	@Override
	public void inform(GenericEvent event) {
		// Events arriving after removeView are ignored because view is null. A ProductManager
		// ready event re-registers the focus observer, and then the event goes to whichever
		// handler handlersManager holds for it.
		if (getView() != null) {
			if ((Object)event instanceof ServiceReadyEvent) {
				ServiceReadyEvent srEvent = (ServiceReadyEvent)(Object)event;
				if (srEvent.getServiceClass().equals(ProductManager.class)) {
					addObserver();
				}
			}
			if (handlersManager.hasHandlerFor(event))
				handlersManager.updateEvent(event);
		}
	}

	public OrderGenerationView getView() {
		return view;
	}

	public void addObserver() {
		// When the PerspectiveManager service is unavailable, getFocusService returns null and no
		// observer is registered.
		FocusService focusSrv = getFocusService();
		if (focusSrv != null)
			focusSrv.addFocusObserver(this, view);
	}
	private FocusService getFocusService() {
		try {
			return ServiceManager.getInstance().getService(
					PerspectiveManager.class);
		} catch (ServiceException e) {
			return null;
		}
	}
	
	/**
	 * Focus-change callback: the selected product is re-read and the view title is refreshed.
	 */
	public void update(Object obj) {
		updateSelectedProduct();
	}

	private void updateSelectedProduct() {
		selectedProduct = getFocusedProduct();
		view.updateTitle();
	}

	/**
	 * Resolves the product selected in this view's owning perspective. No owner, no selection, or
	 * a service or application error all give null.
	 */
	public IProduct getFocusedProduct() {
		IProduct prod = null;
		try {
			FocusService focusService = ServiceManager
					.getInstance().getService(PerspectiveManager.class);
			Perspective myPerspective = focusService.getOwner(getView());
			if (myPerspective == null) {
				return null;
			}
			String pid = focusService.getSelectedProductID(myPerspective);
			prod = CoreServiceUtils.getProductById(pid);
			return prod;
		} catch (ProductNotSelectedException e) {
			return null;
		} catch (ServiceException e) {
			log.debug(e,e);
			return null;
		} catch (ApplicationException e) {
			log.debug(e,e);
			return null;
		}
	}

	public void gunEmpty() {
		// The view is gone once removeView has run; a round stopped there still reports here.
		OrderGenerationView v = view;
		if (v != null) {
			v.readyToPrepare();
		}
	}

	public void updateStats(int sent) {
		OrderGenerationView v = view;
		if (v != null) {
			v.updateSentStats(sent);
		}
	}

	/**
	 * Reports the quantity the gun holds from the last load.
	 */
	public int getTotalOrders() {
		return orderGun.getLoadedQuantity();
	}
}
