/*
 * Runs one enrichment pass in three steps. It collects the ids of ProductManager products whose
 * segment reports internal. It then fetches product data for the user logged in through
 * OrderRoutingConnectionManager from the RestInstrumentService kept in SingletonRegistry. Last, it
 * writes each fetched product's properties onto the ProductManager product with the same id.
 * ProductManager and the registry singletons are shared global state and must be ready before
 * run() is called. A service failure ends the pass before any property is applied, while an
 * unknown id only skips that one product.
 */
package com.norvidor.client.customizers;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.custom.SecurityListEnrichment;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.webservices.WSException;
import com.norvidor.client.webservices.rest.RestInstrumentService;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Example implementation of security list enrichment. It requests the product data for the logged user from the
 * RestInstrumentService and applies the received properties to the products held by the ProductManager.
 */
public class RestSecurityListEnrichment implements SecurityListEnrichment {

	private static final Log log = LogFactory.getLog(RestSecurityListEnrichment.class);

	@Override
	public void run() {
		log.info("run()");

		List<String> ids = prepareInstrumentList();

		// Fetch and apply share one try, so a WSException leaves every product untouched and is
		// only logged.
		try {
			List<IProduct> instruments = getInstrumentInfo(ids);
			enrichExistingInstruments(instruments);
		} catch (WSException e) {
			log.error("", e);
		}

	}

	private List<String> prepareInstrumentList() {
		List<IProduct> allInstruments = ProductManager.instance().getAllProducts();
		List<String> instruments = new LinkedList<String>();
		for (IProduct inst : allInstruments) {
			// Products in non-internal segments are left out of the id list.
			if (inst.getSegment().isInternal()) {
				instruments.add(inst.getId());
			}
		}
		return instruments;
	}

	private List<IProduct> getInstrumentInfo(List<String> ids) throws WSException {
		RestInstrumentService service = SingletonRegistry.getSingleton(RestInstrumentService.class);
		User user = getLoggedUser();
		return service.getProductTooltipData(user);
	}

	private void enrichExistingInstruments(List<IProduct> instruments) {
		for (IProduct instrument : instruments) {
			// Caught per product, so one id missing from ProductManager does not stop the
			// remaining updates.
			try {
				ProductManager.instance().applyPropertyChanges(instrument.getId(), instrument.getProperties());
			} catch (NoSuchProductException e) {
				log.error("", e);
			}
		}
	}

	private User getLoggedUser() {
		return SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).getLoggedUser();
	}

}
