/*
 * Fetches instrument data for the logged-in user from the REST instrument service. It then applies
 * each returned product's properties to the matching loaded product through the product manager.
 */
package com.norvidor.client.services.products.manager;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.webservices.WSException;
import com.norvidor.client.webservices.rest.RestInstrumentService;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Retrieves additional instrument data from the REST instrument service and applies it to the loaded products.
 */
public class ProductWSEnrichment
{
	private static final Log log = LogFactory.getLog( ProductWSEnrichment.class);
	
	public void run()
	{
		log.info("run()");
		try
		{
			// A service failure here skips enrichment entirely, so no product is changed.
			List<IProduct> wsData = getInstrumentInfo();
			enrichExistingInstruments( wsData);
		}
		catch (WSException pwse)
		{
			log.error("", pwse);
		}
	}
	
	public List<IProduct> getInstrumentInfo() throws WSException
	{
		log.info( "Reguesting additional instrument data..");
		
        RestInstrumentService service = SingletonRegistry.getSingleton( RestInstrumentService.class);
	    
        // Depends on the order routing connection manager already holding the logged-in user.
        final User loggedUser = SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).getLoggedUser();
        return service.getProductDaysToMaturity( loggedUser);
	}
	
	private void enrichExistingInstruments( List<IProduct> instruments)
	{
		log.info( "Enriching SL instruments with retrieved data..");
		
		for (IProduct p : instruments)
		{
			try
			{
				// Looked up for each product inside the try block, so an unknown id or an
				// unavailable manager skips only that instrument. The remaining instruments are
				// still applied.
				ProductManager pm = ServiceManager.getInstance().getStartingService( ProductManager.class);
				pm.applyPropertyChanges( p.getId(), p.getProperties());
			}
			catch (NoSuchProductException | UnAvailableServiceException nspe)
			{
				log.error( "", nspe);
			}
		}
		
		log.info( "..SL instruments now enriched.");
	}
}
