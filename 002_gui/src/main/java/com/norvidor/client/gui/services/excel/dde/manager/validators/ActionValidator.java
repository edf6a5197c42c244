/*
 * Checks that the value after the first "<>" in an expression is one of six fixed action codes. If
 * it is, the code is recorded in the caller's map under "accion"; anything else raises
 * InvalidCommandException.
 */
package com.norvidor.client.gui.services.excel.dde.manager.validators;

import com.norvidor.client.gui.services.excel.dde.exceptions.InvalidCommandException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class ActionValidator implements ExcelCommandValidator{
	
	private Map<String,Object> args;
	private Collection<String> validActions;
	private static final String HIT = "HIT";
	private static final String OFFER = "SLOOFFER";
	private static final String TAKE = "TAKE";
	private static final String BID = "SLOBID";
	public static final String BIDOUT = "BIDOUT";
	public static final String OFFEROUT = "OFFEROUT";
	public static final String TYPE = "accion";
	
	/**
	 * Only these six codes are accepted, and of them only BIDOUT and OFFEROUT are public for use
	 * by other classes.
	 */
	public ActionValidator(Map<String,Object> orderArgs) {
		this.args = orderArgs;
		this.validActions = new ArrayList<String>();
		this.validActions.add(HIT);
		this.validActions.add(OFFER);
		this.validActions.add(TAKE);
		this.validActions.add(BID);
		this.validActions.add(BIDOUT);
		this.validActions.add(OFFEROUT);
	}
	
	public void validate(String exp) throws InvalidCommandException{
		int idx = exp.indexOf("<>") + "<>".length();
		String action = exp.substring(idx);
		// List.contains uses equals, so the match is exact and case-sensitive: "hit" or " HIT" is
		// rejected.
		if(this.validActions.contains(action)){
			this.args.put("accion",action); //$NON-NLS-1$
		} else{
			throw new InvalidCommandException("Error en expresión: "+exp);
		}
	}

}
