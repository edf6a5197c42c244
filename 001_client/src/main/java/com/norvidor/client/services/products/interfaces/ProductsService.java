package com.norvidor.client.services.products.interfaces;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.product.CriteriaProductGroup;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.common.product.TradeDetails;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.services.interfaces.Service;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Interface implemented by classes which wants to provide services to get access to the products.
 */
public interface ProductsService extends Service
{
	public static final String SERVICE_NAME = "ProductsService";
	 
	/**
	 * Interface fields are implicitly public, static and final, so these keys are shared constants
	 * even without the modifiers.
	 */
	static final String PREFERENCES_SECTION = "ProdsView";
	static final String AUTO_PRODUCT_UPDATE = "EnableAutoProdUpdate";
	
	public List<String> getAllProductIDs();
	
	public void addProduct( String pid, String exchacng);
	
	public void updateStatusForProd( String pid, Status status);

	/**
	 * Never returns null for a missing product; throws NoSuchProductException instead, as the
	 * signature requires callers to handle.
	 */
	public IProduct getProduct(String id) throws NoSuchProductException;

	public List<IProduct> getAllProducts();
	
	public List<IProduct> getProducts(Collection<Segment> segments);
	
	public boolean isAutomaticProductsUpdateSelected();
	
	/**
	 * Publishes the changes of the product with the given id.
	 * 
	 * @param pid
	 */
	public void publishChangesForProd(String pid);
	
	/**
	 * See {@link #publishChangesForProd(String)} above.
	 */
	public void publishChangesForProd(IProduct prod);

	public void publishCurrentState( String pid);

	/**
	 * @return true if the service has been initialized
	 */
	public boolean isInitialized();

	/**
	 * @return a List of ALL the available {@link ContractType}s from the product map
	 */
	public List<ContractType> getAllProductTypes();
	

	public Set<IProduct> getProductsForCriteria( CriteriaProductGroup group );
	
	/**
	 * @return all the {@link ContractType}s of the products the application has loaded in memory
	 */
	public Set<ContractType> getAllContractTypes();
	
	/**
	 * Merges the initial trades of a product with the product data.
	 * 
	 * @param pid     The product ID to merge into
	 * @param trades  List of {@link TradeDetails} to merge
	 */
	public void mergeInitialTrades( final String pid, final List<TradeDetails> trades);
}
