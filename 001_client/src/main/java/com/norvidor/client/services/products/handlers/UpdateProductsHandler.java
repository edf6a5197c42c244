package com.norvidor.client.services.products.handlers;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.NewProductFromSLEvent;
import com.norvidor.client.events.internal.ProductsToEnableOrDisableEvent;
import com.norvidor.client.events.internal.UpdateProductsEvent;
import com.norvidor.client.services.products.manager.IgnoredProductsHolder;
import com.norvidor.client.services.products.manager.KnownProductsHolder;
import com.norvidor.client.services.products.manager.NewProductsHolder;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.ProductsForUpdateAdmin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles the request to update the products for the active product screen. It
 * feeds the ProductsForUpdateAdmin souce of truth and determines wether a new
 * popup for solving product arrivals is required or not.
 */
public class UpdateProductsHandler extends GenericEventHandler {
	private static final Log log = LogFactory.getLog(UpdateProductsHandler.class);
	private ProductManager prodManager;

	/**
	 * constructor
	 * 
	 */
	public UpdateProductsHandler(ProductManager prodManager) {
		this.prodManager = prodManager;
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("processEvent()");
		}
		UpdateProductsEvent updateProductsEvent = (UpdateProductsEvent) ev;

		// All product state lives in this registry singleton, which the handler changes through
		// moveToNew; the handler keeps no lists of its own.
		ProductsForUpdateAdmin prodForAdmin = SingletonRegistry.getSingleton(ProductsForUpdateAdmin.class);

		// all prods from the server.
		List<IProduct> allProds = prodManager.getAllProducts();

		// 1. retrieve all the (already displayed) known products.
		KnownProductsHolder knownProds = prodForAdmin.getKnownProducts();

		// 2. alert admin: first: with all the products to enable, only if we are
		// in "alert mode"
		// retrieve all the (already recognized/new but not displayed) known
		// products.
		NewProductsHolder newProds = prodForAdmin.getNewProducts();
		IgnoredProductsHolder ignoredProds = prodForAdmin.getIgnoredProducts();

		List<String> arrivals = new ArrayList<String>();
		Set<String> activePids = new HashSet<String>();
		// Unavailable products are neither active nor arrivals, so they never reach the popup or
		// the new list.
		for (IProduct prod : allProds) {
			String id = prod.getId();
			if (prod.getStatus() != Status.UNAVAILABLE) {
				activePids.add(id);
				// available products not seen before are new arrivals
				if (!newProds.contains(id) && !knownProds.contains(id) && !ignoredProds.contains(id)) {
					arrivals.add(id);
					log.info("new prod detected : " + id);
				}
			}
		}

		// The popup appears only in manual mode and only when there is at least one fresh arrival.
		// It also lists earlier new products that are still active; e.g. arrivals [A] and new {B,
		// C} with C unavailable give [A, B].
		if (!prodManager.isAutomaticProductsUpdateSelected() && !arrivals.isEmpty()) {
			List<String> popupList = new ArrayList<String>(arrivals);
			for (String newId : newProds.getValues()) {
				if (activePids.contains(newId)) {
					popupList.add(newId);
				}
			}
			dispatchPopupRequest(popupList);
		}

		// populate screen list. These don't need user intervention
		if (!arrivals.isEmpty()) {
			for (String prod : arrivals) {
				prodForAdmin.moveToNew(prod);
			}
		}
		// on snapshot we ask only for the enabled ones.
		Set<String> productsInScreen = prodForAdmin.getProductsInScreen().keySet();

		ProductsToEnableOrDisableEvent event = new ProductsToEnableOrDisableEvent();
		event.setReinstated(updateProductsEvent.getReinstated());
		event.setNewlyDisabled(updateProductsEvent.getNewlyDisabled());
		// Copied so later changes to the admin's map do not alter the published event.
		event.setProductsInScreen(new HashSet<String>(productsInScreen));

		InternalEventService.getInstance().publish(event);
	}

	/**
	 * <br/>
	 * notify the admin for new prods.
	 * 
	 * @param popupList
	 *            the products to show in the popup
	 */
	private void dispatchPopupRequest(List<String> popupList) {
		NewProductFromSLEvent newProductFromSL = new NewProductFromSLEvent(popupList);
		InternalEventService.getInstance().publish(newProductFromSL);
	}

	/**
	 * <br/>
	 * gets a list of the products that should be showed to the admin on alert.
	 * 
	 * @param allProducts
	 *            all the products in the GUI.
	 * @return a list of products to show on the alert.
	 */
	public List<String> getProductsAlert(List<String> allProducts) {
		ProductsForUpdateAdmin prodForAdmin = SingletonRegistry.getSingleton(ProductsForUpdateAdmin.class);
		Collection<String> knownProds = prodForAdmin.getKnownProducts().getValues();

		List<String> result = new ArrayList<String>();
		for (Iterator<String> iterator = allProducts.iterator(); iterator.hasNext();) {
			String pid = iterator.next();
			if (!knownProds.contains(pid)) {
				result.add(pid);
			}
		}
		return result;
	}

}
