package com.norvidor.client.gui.services.excel.dde.exceptions;

import com.norvidor.client.arch.exceptions.ServiceException;

/**
 * Se utilizo para señalar problemas cuando no es posible atender un comando.
 */
public class UnresolvableCommandException extends ServiceException{
	public static final int INVALID_COMMAND_ERROR = 0; // COMANDO INVALIDO
	public static final int SERVICE__ERROR = 1;  // PROBLEMAS COMUNICANDOSE CON UN SERVICIO
	public static final int ORDER_ERROR = 2; //NO SATISFACE ALGUNO DE LOS REQUERIMIENTOS DE LA ORDEN
	/**
	 * Meant to hold one of the three constants above. The constructors store any int without
	 * checking it.
	 */
	private int errorType;
	/**
	 * Without a message, callers can only tell the cause apart through getErrorType.
	 */
	public UnresolvableCommandException(int type) {
		super();
		this.errorType = type;
	}
	public UnresolvableCommandException(int errorType, String msg) {
		super(msg);
		this.errorType = errorType;
	}
	/**
	 * Devuelve el tipo de error
	 * @return el tipo de error.
	 */
	public int getErrorType() {
		return this.errorType;
	}
	
}
