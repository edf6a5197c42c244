/*
 * Service exception that can carry a numeric DDE error code, read back through getErrorCode.
 */
package com.norvidor.client.gui.services.excel.dde.exceptions;

import com.norvidor.client.arch.exceptions.ServiceException;

/**
* Utilizada para comunicar un error con DDE. 
*/
public class DdeServiceException extends ServiceException {
	private int errorCode;
	/**
	 * The no-argument form leaves the error code at 0.
	 */
	public DdeServiceException() {
		super();
	}	
	public DdeServiceException(int error){
		super();
		errorCode = error;
	}
	public int getErrorCode() {
		return errorCode;
	}
}
