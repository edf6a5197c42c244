/*
 * Parses the value after the first "<>" as a BigDecimal and stores it under "size" if it is
 * non-zero and at most 100000000.
 */
package com.norvidor.client.gui.services.excel.dde.manager.validators;

import com.norvidor.client.gui.services.excel.dde.exceptions.InvalidCommandException;

import java.math.BigDecimal;
import java.util.Map;

public class SizeValidator implements ExcelCommandValidator{
	
	private Map<String,Object> args;
	public static final String TYPE = "size";
	
	public SizeValidator(Map<String,Object> orderArgs) {
		this.args = orderArgs;
	}
	
	public void validate(String exp) throws InvalidCommandException{
		int idx = exp.indexOf("<>") + "<>".length();
		String sizeString = exp.substring(idx);
		try {
			BigDecimal size = new BigDecimal(sizeString);
			// compareTo ignores scale, so "0.00" counts as zero. "100000000" passes, but
			// "100000000.5" compares as 1 and is rejected.
			if(size.compareTo(BigDecimal.ZERO) == 0  || size.compareTo(new BigDecimal("100000000")) == 1){
				// This exception is not caught below, since the catch handles only
				// NumberFormatException.
				throw new InvalidCommandException("Error en expresión: "+exp+" Size Incorrecto");
			}
			this.args.put("size", size); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			throw new InvalidCommandException("Error en expresión: "+exp);
		}
	}

}
