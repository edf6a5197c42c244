package com.norvidor.client.gui.services.excel.dde.interfaces;

import com.norvidor.client.arch.exceptions.ConfigurationParamException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.gui.services.excel.dde.ExcelData;
import com.norvidor.client.gui.services.excel.dde.exceptions.DdeServiceException;
import com.norvidor.client.gui.services.excel.dde.exceptions.UnresolvableCommandException;
import com.norvidor.client.services.context.interfaces.ContextService;

import java.util.List;

/**
 * Contract for the Excel DDE link. It lists open workbooks and their sheets, links one sheet,
 * watches a cell range on it, and hands each change to processCommand. Range bounds come as text:
 * columns as letters, rows as numbers. In the DDE implementation, link must run before
 * startNewRange, because the advise is started on the client that link creates.
 */
public interface ExcelUserCmdService extends Service {
	/**
	 * The name this service is identified by.
	 */
	public static final String SERVICE_NAME = "ExcelUserCmdService";
	
	/**
	 * Permite prcesar un comando enviado por el usuario desde la planilla de excel.
	 * Dependiendo del comando que se envie es el tipo de tanque que se obtiene.
	 * @param excelData comando enviado por el usuario.
	 * @throws UnresolvableCommandException no es posible atender el comando.
	 */
	public void processCommand(ExcelData excelData) throws UnresolvableCommandException;
	/**
	 * Permite inicializar un nuevo rango de Excel al xla para que este se pueda enviar las
	 * modificaciones.
	 * @param excelVs version de excel.
	 * @param language lenguaje.
	 * @throws DdeServiceException error DDE.
	 * @throws ServiceException error general.
	 */
	public void startNewRange(String cellIniLetter,String cellIniNumber,String cellFinLetter,String cellFinNumber,String excelVs,String language) throws DdeServiceException, ServiceException;
	/**
	 * Resets the state kept by command processing. The DDE implementation also calls this from
	 * stop, and it does nothing if start never ran.
	 */
	public void cleanBuffers();
	/**
	 * Permite obtener el path en el xml de configuracion, donde se obtendrá el nombre de la fila.
	 */
	public String getExcelRowPath(String excelLanguage, ContextService contextService) throws ConfigurationParamException;
	/**
	 * Permite obtener todas las hojas abiertas en cierta planilla.
	 * @param workBook nombre del libro.
	 * @return una coleccion con las hojas abiertas.
	 * @throws ServiceException error de Service(De DDE).
	 */
	public List<String> getAvailableSheetsFor(String workBook) throws ServiceException;
	/**
	 * Permite obtener todos los libros que hay actualmente abiertos.
	 * @return coleccion con los nombres de los libros abiertos.
	 * @throws ServiceException error al querer obtener le libro.
	 */
	public List<String> getAvailableWorkBooks() throws ServiceException;
	/**
	 * Permite linkear (con la parte interna del excel, el xla) un workbook con una sheet determinada.
	 * @param workBookName nombre de libro de excel.
	 * @param sheetName nombre de la planilla.
	 * @throws ServiceException error de servicio.
	 * @throws DdeServiceException error DDE.
	 */
	public void link(String workBookName, String sheetName) throws ServiceException, DdeServiceException;
	/**
	 * Permite actualizar el ContextService con la hoja y el libro determinado 
	 * @param workBookName nombre del libro
	 * @param sheetName nombre de la planilla.
	 * @throws ServiceException error al querer actualizar el service.
	 * @throws ConfigurationParamException error al querer obtener los parametros de configuración.
	 */
	public void updateContextServiceWith(String workBookName, String sheetName) throws ServiceException, ConfigurationParamException;
	
	/**
	 * Permite para un conjunto de celdas de una hoja determinada devolver el rango 
	 * para el XML de Universo.
	 * @param cellIniLetter la letra de la celda inicial
	 * @param cellIniNumber numero de la celda inicio
	 * @param cellFinLetter letra de la celda final
	 * @param cellFinNumber numero de la celda final.
	 * @return el string del rango.
	 */
	public String getRangeForXML(String cellIniLetter, String cellIniNumber, String cellFinLetter, String cellFinNumber);
	/**
	 * Permite saber si se inicio el advise.
	 * @return true si se inicio el advise.
	 */
	public boolean isAdviseStarted();
}
