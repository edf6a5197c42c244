/*
 * Accepts only "y" or "n" after the first "<>" of an expression and stores it in the caller's map
 * under "autorefill"; otherwise it throws InvalidCommandException.
 */
package com.norvidor.client.gui.services.excel.dde.manager.validators;

import com.norvidor.client.gui.services.excel.dde.exceptions.InvalidCommandException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class AutoRefillValidator implements ExcelCommandValidator{

	private Map<String,Object> args;
	private Collection<String> validActions;
	public static final String YES = "y";
	public static final String NO = "n";
	public static final String TYPE = "autorefill";
	
	public AutoRefillValidator(Map<String,Object> orderArgs) {
		this.args = orderArgs;
		this.validActions = new ArrayList<String>();
		this.validActions.add(YES);
		this.validActions.add(NO);
	}
	
	public void validate(String exp) throws InvalidCommandException{
		int idx = exp.indexOf("<>") + "<>".length();
		String action = exp.substring(idx);
		// Exact match: upper-case "Y" or "N", or a value with surrounding spaces, is rejected.
		if(this.validActions.contains(action)){
			// The key is TYPE itself, whereas the other validators spell their key out as a
			// literal.
			this.args.put(TYPE,action);
		} else{
			throw new InvalidCommandException("Error en expresión: "+exp);
		}
	}

}
