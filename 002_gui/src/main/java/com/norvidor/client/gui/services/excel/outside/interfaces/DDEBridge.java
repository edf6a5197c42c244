package com.norvidor.client.gui.services.excel.outside.interfaces;

import com.norvidor.client.arch.exceptions.ServiceException;

/**
 * Interfaz para funciones custom  
 */
public interface DDEBridge {
	
	/**
	 * Obtiene el valor solicitado por el cliente DDE para el producto y parámetros indicados
	 * @param user
	 * @param address
	 * @return
	 * @throws ServiceException 
	 */
	public String getData(String user, String address) throws ServiceException;

	/**
	 * Name of the DDE topic served by this bridge; implementations may return a constant.
	 */
	public String getTopic();
	
	

}
