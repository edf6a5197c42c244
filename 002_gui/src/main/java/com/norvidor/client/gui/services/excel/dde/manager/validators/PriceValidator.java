/*
 * Normalises the value after the first "<>" with ActionProcessor, parses it as a Float and stores
 * it under "price". Text that cannot be parsed raises InvalidCommandException.
 */
package com.norvidor.client.gui.services.excel.dde.manager.validators;

import com.norvidor.client.gui.services.excel.dde.exceptions.InvalidCommandException;
import com.norvidor.client.gui.services.excel.dde.exceptions.StopServicesException;
import com.norvidor.client.gui.services.excel.dde.manager.helpers.ActionProcessor;

import java.util.Map;

public class PriceValidator implements ExcelCommandValidator{
	
	private Map<String,Object> args;
	public static final String TYPE = "price";
	String thousands=null;
	
	public PriceValidator(Map<String,Object> orderArgs) {
		this.args = orderArgs;
	}
	
	public void validate(String exp) throws InvalidCommandException,StopServicesException{
		int idx = exp.indexOf("<>") + "<>".length();
		String priceString = exp.substring(idx);
		try {
			priceString = ActionProcessor.convertNumberFormats(priceString);
			// No range check is made here, unlike SizeValidator; any value that parses is stored.
			Float price = new Float(priceString);
			this.args.put("price",price); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			throw new InvalidCommandException("Error en expresión: "+exp);
		}
		
	}

}
