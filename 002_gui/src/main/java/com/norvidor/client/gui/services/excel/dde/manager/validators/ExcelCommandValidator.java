/*
 * Contract for validators that each check one part of an Excel command expression and throw when
 * it is invalid or a needed service is down.
 */
package com.norvidor.client.gui.services.excel.dde.manager.validators;

import com.norvidor.client.gui.services.excel.dde.exceptions.InvalidCommandException;
import com.norvidor.client.gui.services.excel.dde.exceptions.StopServicesException;

public interface ExcelCommandValidator {
	
	public static final String TYPE = "";
	
	public void validate(String exp)
	throws InvalidCommandException,StopServicesException;

}
