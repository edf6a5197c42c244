/*
 * Resolves the product named after the first "<>" of an expression. The name is converted from
 * spreadsheet to application form with the shared ProductNameConverter and trimmed. The product is
 * then fetched from the products service and stored in the caller's map under "product". An
 * unknown product raises InvalidCommandException, while a failing service raises
 * StopServicesException, so the two exceptions separate bad input from an unavailable service.
 */
package com.norvidor.client.gui.services.excel.dde.manager.validators;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.services.excel.dde.exceptions.InvalidCommandException;
import com.norvidor.client.gui.services.excel.dde.exceptions.StopServicesException;
import com.norvidor.client.gui.services.excel.outside.helpers.ProductNameConverter;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;

import java.util.Map;

public class ProductValidator implements ExcelCommandValidator{
	public static final String TYPE = "product";
	private Map<String,Object> args;
	
	public ProductValidator(Map<String,Object> args) {
		this.args = args;
	}
	
	public void validate(String exp) throws InvalidCommandException,StopServicesException{
		int idx = exp.indexOf("<>") + "<>".length();
		String producttString = exp.substring(idx);
		
		ProductNameConverter prodNameConverter = SingletonRegistry.getSingleton(ProductNameConverter.class);
		producttString = prodNameConverter.convertProductNameFromExcelToApp(producttString);
		// Trimming follows the conversion, so spaces around the cell text do not stop the lookup;
		// AccountValidator does not trim.
		producttString = producttString.trim();
		
		try {
			// The service is requested by the ProductManager class and used through the
			// ProductsService interface.
			ProductsService prodService = ServiceManager.getInstance().getService(ProductManager.class);
			IProduct product = prodService.getProduct(producttString);
			args.put("product", product); //$NON-NLS-1$
		} catch (NoSuchProductException e) {
			throw new InvalidCommandException("Error en expresión: "+exp);
		} catch (ServiceException e) {
			throw new StopServicesException("El servicio ProductsService no está disponible");
		}
	}
}
