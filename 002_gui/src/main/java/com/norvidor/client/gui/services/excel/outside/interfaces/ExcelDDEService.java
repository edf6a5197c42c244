package com.norvidor.client.gui.services.excel.outside.interfaces;

import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.interfaces.Service;

import java.util.Map;

/**
 * Funciones del servicio de exportación de datos a Ms Excel
 */
public interface ExcelDDEService extends Service, DDEBridge{
	
	/**
	 * Interface fields are implicitly static and final, so this name is a fixed constant.
	 */
	public static String SERVICE_NAME = "ExcelDDEService";
	
	@Override
	public String getData(String user, String address) throws ServiceException;
	
	/**
	 * Obtiene la hora correspondiente al usuario
	 * @return
	 */
	public String getCurrentTime();

	
	/**
	 * Obtiene el mapa de códigos de producto de Excel a códigos de la aplicación
	 * 
	 * @return
	 */
	public Map<String, String> getProductsMap();


	/**
	 * Records a product code requested by a DDE client. Adding the same code twice has no further
	 * effect.
	 */
	public void addContributedProduct(String productCode);

	public void setMessage(String msg);

	public String getDdeServerName();

}
