package com.norvidor.client.gui.services.excel.dde.manager;

import com.neva.DdeClient;
import com.neva.DdeClientTransactionEventAdaptor;
import com.neva.DdeException;
import com.neva.DdeServer;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.ConfigurationParamException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.configurators.ExcelAbstractFactory;
import com.norvidor.client.gui.services.excel.dde.ExcelData;
import com.norvidor.client.gui.services.excel.dde.exceptions.DDEConfigurationException;
import com.norvidor.client.gui.services.excel.dde.exceptions.DdeServiceException;
import com.norvidor.client.gui.services.excel.dde.interfaces.ExcelUserCmdService;
import com.norvidor.client.gui.services.excel.dde.manager.helpers.ActionProcessor;
import com.norvidor.client.gui.services.excel.dde.manager.helpers.CustomDdeClientTransactionEventAdaptor;
import com.norvidor.client.gui.util.ExcelFormatterTranslator;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.context.interfaces.ContextService;
import com.norvidor.client.services.context.manager.ContextManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TooManyListenersException;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DdeExcelLinkClient extends DefaultServiceImpl implements ExcelUserCmdService {
	private static final Log log = LogFactory.getLog(DdeExcelLinkClient.class);
	private static final String EXCEL_RANGE_DELIM = ":";
	
	/**
	 * These are static, so every instance shares them. CSVFORMAT is only set when the workbook,
	 * sheet or link calls run, and start and stop advise read it afterwards. FORMAT is set to the
	 * text format before each System-topic request. TIMEOUT is passed to every DDE request and
	 * advise.
	 */
	private static int CSVFORMAT = 0;
	private static int FORMAT = 0;
	private static int TIMEOUT = 5000;
	private ActionProcessor actionProcessor;
	private DdeClientTransactionEventAdaptor adaptor;
	/**
	 * The cell range currently advised, or null when none is.
	 */
	private String range;
	/**
	 * Used only for System-topic queries. It connects and disconnects within each listing call.
	 */
	private DdeClient ddeClient;
	/**
	 * link moves the previous client here, so the next range change can stop its advise and
	 * disconnect it.
	 */
	private DdeClient lastClient;
	private DdeClient client;
	/**
	 * Permite identificar si se inicio el advice o no.
	 */
	private boolean adviseStarted = false;
	
	/**
	 * Only subscribes here. The DDE attributes are built in start, so the other methods need start
	 * to have run.
	 */
	public DdeExcelLinkClient() {
		super();
		subcribeEvents();
	}	
	private void subcribeEvents(){
		try {
			InternalEventService.getInstance().subscribe(ServiceNotReadyEvent.class, this);
		} catch (InvalidEventTypeException e) {
			log.error(e,e);
		}
	}
	
	/**
	 * Must run before any other call. start does this, and the adaptor it creates is the one link
	 * attaches to every new client.
	 */
	private void initialize() {
		actionProcessor = ExcelAbstractFactory.getInstance().getActionProcessor();
		adaptor = new CustomDdeClientTransactionEventAdaptor(this);
		ddeClient = new DdeClient();
	}
	/**
	 * Returns advise started flag.
	 * @return advise started flag.
	 */
	public boolean isAdviseStarted() {
		return adviseStarted;
	}
    /**
     * Permite obtener todas las hojas disponibles en cierto worbook.
     * @throws ServiceException error del modulo.
     * @return una coleccion con todas las hojas disponibles.
     */
	public List<String> getAvailableSheetsFor(String workBook) throws ServiceException{
        // The System topic's "topics" item is tab separated. Each token containing "[workBook]"
        // gives the text after its first ']'. For example,
        // "[Book1]Sheet1\t[Book1]Sheet2\t[Other]Sheet1" with workBook "Book1" gives [Sheet1,
        // Sheet2]. The result is empty when nothing matches.
        try{
        	//Se registra el formato para el request.
			CSVFORMAT = DdeServer.ddeRegisterClipboardFormat("CSV");
			//le seteamos el FORMATO DE TEXTO para obtener la info
			FORMAT = 1;
        	List<String> sheetsCol = new ArrayList<String>();
        	ddeClient.connect("Excel", "System");
        	try {
        	byte[] sheets = ddeClient.request("topics",FORMAT,TIMEOUT);
	        String openSheets = new String(sheets);
	        StringTokenizer tokenizer = new StringTokenizer(openSheets, "\t");
	        while (tokenizer.hasMoreElements()){
	        	String token = tokenizer.nextToken();
	        	int found = token.indexOf("["+workBook+"]");
	        	if (found == -1){
	        		continue;	//not in current wookbook
	        	}
	        	if (token.equals("")){
	        		continue;
	        	}
	        	int idx = token.indexOf("]"); 
				String sheet = token.substring(idx+1);
				sheetsCol.add(sheet);
			}
	        } finally {
	        	ddeClient.disconnect();
	        }
	        return sheetsCol;
        } catch (DdeException e) {
			throw new ServiceException(e);
		} catch (InterruptedException e) {
		    throw new ServiceException(e);
		}
	}
	/**
	 * Permite obtener todos los libros actualmente abiertos en excel.
	 * @return coleccion con todos los libros disponibles a linkear.
	 * @throws ServiceException error del servicio.
 	 * @see com.norvidor.client.gui.services.excel.dde.interfaces.ExcelUserCmdService#getAvailableWorkBooks()
	 */
	public List<String> getAvailableWorkBooks() throws ServiceException  {
        // Splits the topics on '[', so each piece starts with a workbook name ending at ']'. For
        // example, "[Book1]Sheet1\t[Book1]Sheet2" gives the pieces "Book1]Sheet1\t" and
        // "Book1]Sheet2", hence [Book1]. Any piece without ']' aborts the whole listing.
        try{
        	//Se registra el formato para el request.
			CSVFORMAT = DdeServer.ddeRegisterClipboardFormat("CSV");
			//le seteamos el FORMATO DE TEXTO para obtener la info
			FORMAT = 1;
			// A set, so a workbook with several sheets appears once. The returned order is not
			// defined.
			Set<String> sheetsCol = new HashSet<String>();
			ddeClient.connect("Excel", "System");
			try {
			byte[] sheets = ddeClient.request("topics",FORMAT,TIMEOUT);
			String openSheets = new String(sheets);
			StringTokenizer token = new StringTokenizer(openSheets, "[");
			while (token.hasMoreTokens()) {
				String sheet = token.nextToken();
				int idx = sheet.indexOf(']'); // Obtenemos el nombre del workbook para cada location.
				if (idx == -1)
					throw new DdeException("No open spreadsheets found.");
				/* Excluimos:
				* el nombre del libro XLAddIn.
				* el topico "System"
				*/
				String sheetName = sheet.substring(0,idx);
				// endsWith is case sensitive, so only names ending in upper-case ".XLA" are
				// skipped.
				if (sheetName.endsWith(".XLA") || sheetName.equals(":") || sheetName.equals("")){
					continue;
				}
				sheetsCol.add(sheetName);
			}
			} finally {
				ddeClient.disconnect();
			}
			return new ArrayList<String>(sheetsCol);
		} catch (DdeException e) {
			throw new ServiceException(e);
		} catch (InterruptedException e) {
		    throw new ServiceException(e);
		}
	}
	/**
 	 * @see com.norvidor.client.gui.services.excel.dde.interfaces.ExcelUserCmdService#link(java.lang.String, java.lang.String)
	 */
	public void link(String workBookName, String sheetName) throws ServiceException, DdeServiceException {
        try{
        	//Se registra el formato para el request.
			CSVFORMAT = DdeServer.ddeRegisterClipboardFormat("CSV");
			FORMAT = 1;
			// The previous client is kept for stopCurrentRange. It is replaced even if the new
			// connect fails. A client linked after it was never advised, so it is disconnected.
			if (lastClient == null) {
				lastClient = client;
			} else {
				disconnectQuietly(client);
			}
			//se crea el cliente dde.
			client = new DdeClient();
			// The listener is attached before connect, so transaction events from this topic reach
			// the adaptor.
			client.addDdeClientTransactionEventListener(adaptor);
			client.connect("Excel", "["+workBookName+"]"+sheetName);
        } catch (TooManyListenersException e) {
            throw new ServiceException(e);
		} catch (DdeException e) {
			throw new DdeServiceException(e.getDdeError());
		} catch (InterruptedException e) {
		    throw new ServiceException(e);
		}
	}
	
	private void init() throws java.lang.NoClassDefFoundError {
		initialize();
	}
	/**
	* Verify the existence of a needed class of the DDE library.
	*/
	private boolean hasCoroutine(){
		try{
			// Any failure to load the class yields false instead of propagating, so start can show
			// a warning.
			Class.forName("com.neva.Coroutine");
			return true;
		}
		catch (java.lang.UnsatisfiedLinkError e){
			return false;
		}
		catch (java.lang.ClassNotFoundException e){
			return false;
		}
		catch (java.lang.NoClassDefFoundError ex) {
			return false;
		}
		
	}
	

	/**
	 * @see com.norvidor.client.events.EventListener#inform(GenericEvent)
	 */
	public void inform(GenericEvent event) {
		if (event instanceof ServiceNotReadyEvent){
			//Si hubo un ServiceNotReadyEvent del servicio de Startup entonces paro.
			if ( ((ServiceNotReadyEvent)event).getServiceClass().equals("AppStartupService")){
				this.stop();
			}			
		}
	}

	/* (non-Javadoc)
	 * @see com.norvidor.client.arch.services.interfaces.Service#start()
	 */
	public void start() throws ServiceException {
		// init throws NoClassDefFoundError when the DDE library is absent. On that path, and when
		// Coroutine is missing, serviceReady is never called.
		try {
			init(); //inicializamos los atributos.
			if (hasCoroutine()) {
				serviceReady();				
			}else{
				showContributionServiceStartError();
			}
		} catch (NoClassDefFoundError e) {
			showContributionServiceStartError();
		}
	}
	private void showContributionServiceStartError() {
		String title = Lang.instance().getLocalString(I18N.Excelcontribution_error_cannotStartService_title);
		String message = Lang.instance().getLocalString(I18N.Excelcontribution_error_cannotStartService_msg);
		// A null parent centers the dialog on screen. It is modal and blocks the calling thread
		// until dismissed.
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.WARNING_MESSAGE);
	}
	
	/* (non-Javadoc)
	 * @see com.norvidor.client.gui.services.excel.dde.interfaces.ExcelUserCmdService#startNewRange(java.lang.String,java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	
	public void startNewRange(String colFrom,String rowFrom,String colTo,String rowTo,String excelVs,String language) throws DdeServiceException, ServiceException {
		try{
			String range = buildRangeForService(colFrom, rowFrom, colTo, rowTo, excelVs, language);
			this.updateRange(range);
		} catch (DdeException e){
			throw new DdeServiceException(e.getDdeError());
		} catch (InterruptedException e) {
			// Both branches replace the cause with a fixed message, and the original exception is
			// not attached.
			throw new ServiceException("Error setting up range parameters.");
		} catch (ServiceException e) {
			throw new ServiceException("Error setting up range parameters.");
		}
	}
	/**
	 * Permite para un conjunto de celdas de una hoja determinada devolver el rango 
	 * formateado para el xml de Universo.
	 * @param colFrom la letra de la celda inicial.
	 * @param rowFrom numero de la celda inicio.
	 * @param colTo letra de la celda final.
	 * @param rowTo numero de la celda final.
	 * @return el string con el rango.
	 * @see com.norvidor.client.gui.services.excel.dde.interfaces.ExcelUserCmdService#getRangeForXML(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public String getRangeForXML(String colFrom, String rowFrom,String colTo, String rowTo) {
		String colFromNbr = ExcelFormatterTranslator.translateColName(colFrom);
		String colToNbr = ExcelFormatterTranslator.translateColName(colTo);
		// Rows come before columns. With colFromNbr "1" and colToNbr "3", rows "2" to "10" give
		// "2,1:10,3".
		return rowFrom + "," + colFromNbr + ":" + rowTo + "," + colToNbr;
	}

	private void stopRange(String aRange, DdeClient aDdeClient) throws DdeException, InterruptedException {
		stopAdvise(aRange, aDdeClient);
	}
	
	/**
	 * Permite obtener el row path a partir de la configuracion de universo utilizando un conjunto de parametros.
	 * {@inheritDoc}
	 */
	
	public String getExcelRowPath(String excelLanguage, ContextService contextService) throws ConfigurationParamException {
		//Application/MS-Excel/lang/<lenguaje>/ROW-NAME
		String path = new StringBuilder("Application/MS-Excel/lang/").append(excelLanguage).append("/").append("ROW-NAME").toString();
		// For example, "Espanol" gives "Application/MS-Excel/lang/Espanol/ROW-NAME".
		return contextService.getLanguageRelatedConfigurationValue(path);
	}
	
	/**
	 * Permite actualizar el rango con los nuevos parametros.
	 * @param newRange el nuevo rango.
	 * @throws DdeException error interno de DDE.
	 * @throws InterruptedException la ejecución fue interrupida.
	 */
	private void updateRange(String newRange) throws DdeException, InterruptedException  {
		// The old advise is stopped before the new one starts. range is assigned only after
		// startRange succeeds, so a failure leaves the previous string.
		stopCurrentRange();
		// Se crea el Advise y se linkean al nuevo rango.
		startRange(newRange,client);
		range = newRange;
	}
	/**
	 * Permite detener el rango actual y el anterior si existe.
	 * @throws DdeException error interno de DDE.
	 * @throws InterruptedException la ejecucion se interrumpio.
	 */
	private void stopCurrentRange() throws DdeException, InterruptedException {
		// Stops the advise on the client that holds it and disconnects a client replaced by link.
		if (range != null && lastClient != null){
			stopRange(range,lastClient);
			disconnectClient(lastClient);
			lastClient = null;
		} else if (range != null){
			stopRange(range,client);
		} else {
			disconnectQuietly(lastClient);
			lastClient = null;
		}
	}
	/**
	 * Permite obtener un string con un rano de valores para utilizar en el DDE de excel.
	 * @param colFrom columna desde.
	 * @param rowFrom fila desde.
	 * @param colTo columna hasta.
	 * @param rowTo fila hasta.
	 * @param excelVs version de excel.
	 * @param language lenguaje.
	 * @return un string con el rango.
	 * @throws ServiceException error general de service.
	 * @throws DDEConfigurationException error de configuracion de DDE.
	 */
	private String buildRangeForService(String colFrom, String rowFrom, String colTo, String rowTo, String excelVs,String language) throws ServiceException, DDEConfigurationException, ConfigurationParamException {
		String rowLetter = getRowLetter(excelVs, language);
		String colFromNbr = ExcelFormatterTranslator.translateColName(colFrom);
		String colToNbr = ExcelFormatterTranslator.translateColName(colTo);
		// R1C1-style reference. With rowLetter "R", rows "2" to "10" and column numbers "1" and
		// "3", it gives "R2C1:R10C3".
		return new StringBuilder(rowLetter).append(rowFrom).append("C").append(colFromNbr).
									append(EXCEL_RANGE_DELIM).append(rowLetter).append(rowTo).
									append("C").append(colToNbr).toString();
	}
	/**
	 * Permite obtener la letra de la fila que se mantendra fuera del rango a enviar para el updateo.
	 * @param excelVs version de excel.
	 * @param language lenguaje.
	 * @return la letra correspondiente a ese lenguaje y version.
	 */
	private String getRowLetter(String excelVs, String language) {
		String rowLetter = null;
		// Exact string matches. Spanish with 2000 or 2002 uses "L", any other Spanish version uses
		// "F", and every other language uses "R". A null language throws NullPointerException.
		if (language.equals("Espanol")){
			if (excelVs.equals("2000") || excelVs.equals("2002") ){
				rowLetter = "L";
			}
			else{
				rowLetter = "F";
			}
		}
		else{
			rowLetter = "R";
		}
		return rowLetter;
	}
	/**
	 * Permite desconectar al cliente actual del DDE server.
	 * @param client
	 * @throws DdeException
	 * @throws InterruptedException
	 */
	private void disconnectClient(DdeClient client) throws DdeException, InterruptedException {
		if (client != null){
			client.disconnect();
		}
	}
	private void disconnectQuietly(DdeClient aDdeClient) throws InterruptedException {
		try {
			disconnectClient(aDdeClient);
		} catch (DdeException e) {
			log.error(e,e);
		}
	}
	/**
	 * Permite detener el advice de cierto rango utilizando un cliente determinado.
	 * @param aRange el rango actual.
	 * @param aDdeClient cliente actual.
	 * @throws DdeException error interno de DDE.
	 * @throws InterruptedException ejecucion se interrumpio.
	 */
	private void stopAdvise(String aRange, DdeClient aDdeClient)throws DdeException, InterruptedException {
		aDdeClient.stopAdvise(aRange, CSVFORMAT, TIMEOUT);
		// Cleared only after stopAdvise returns. A DDE failure leaves the flag as it was.
		adviseStarted = false;
	}
	/**
	 * Permite iniciar el advice de cierto rango utilizando un cliente determinado.
	 * @param aRange el rango actual.
	 * @param client cliente actual.
	 * @throws DdeException error interno de DDE.
	 * @throws InterruptedException ejecucion se interrumpio.
	 */
	private void startAdvise(String aRange, DdeClient client) throws DdeException, InterruptedException{
		client.startAdvise(aRange, CSVFORMAT, TIMEOUT);		
		// Set only after the advise call succeeds.
		adviseStarted = true;
	}
	/**
	 * Permite iniciar utilizando el cliente actual un nuevo rango.
	 * @param aRange nuevo rango.
	 * @param client cliente actual.
	 * @throws DdeException error interno de DDE.
	 * @throws InterruptedException ejecucion interrumpida.
	 */
	private void startRange(String aRange,DdeClient client) throws DdeException, InterruptedException{
		startAdvise(aRange,client);
	}

    public void stop() {
		try {
			// The order is: stop the advise, reset the processor, report stopped, then disconnect.
			// DDE errors are logged, not thrown.
			stopRange();
			cleanBuffers();
			serviceStopped();
			disconnectQuietly(lastClient);
			lastClient = null;
			disconnectClient(client);
        } catch ( DdeException e ) {
			log.error("",e);
        }
		catch (InterruptedException e) {
			log.error("",e);
	}
    }
    /**
     * Permite detener el rango actual.
     * @throws InterruptedException error de ejecucion.
     */
    private void stopRange() throws InterruptedException{
    	try {
			if (range != null){
			    stopRange(range, lastClient != null ? lastClient : client);
			}
			
		} catch (DdeException e) {
			log.error(e,e);
		}
		finally{
			// Cleared even when stopAdvise fails, so a later stop does not try that range again.
			range = null;				
		}

    	
    }
	/**
	 * Permite procesar el comando enviado por el usuario del excel.
	 * dependiendo del tipo creará el correspondiente tanque.
	 * @param excelData comando enviado por el usuario.
	 */
	public void processCommand(ExcelData excelData){
		// actionProcessor is created in start, so this requires start to have run.
		actionProcessor.process(excelData);
	}
	/**
	 * Permite actualizar el Context Service con los nuevos valores del workbook y el sheet.
	 * @param workBookName nombre del libro.
	 * @param sheetName nombre de la planilla.
	 * @throws ServiceException error al querer obtener el servicio.
	 * @throws ConfigurationParamException error al obtener los parametros de configuracion.
	 * @see com.norvidor.client.gui.services.excel.dde.interfaces.ExcelUserCmdService#updateContextServiceWith(java.lang.String, java.lang.String)
	 */
	public void updateContextServiceWith(String workBookName, String sheetName) throws ServiceException, ConfigurationParamException {
		//se obtiene el servicio de contexto.
		ContextService contextService;
		// Writes the sheet and then the workbook under Application/MS-Excel. A failure on the
		// sheet leaves the workbook unchanged.
		contextService = ServiceManager.getInstance().getService(ContextManager.class);
		String confPath = "Application/MS-Excel";
		//se actualizan los valores.
		contextService.setConfigurationValue(confPath + "/sheet", sheetName);
		contextService.setConfigurationValue(confPath + "/workbook", workBookName);
	}
	/**
	 * Permite limpiar todos los tanques utilizados para el procesamiento. 
	 * @see com.norvidor.client.gui.services.excel.dde.interfaces.ExcelUserCmdService#cleanBuffers()
	 */
	public void cleanBuffers() {
		if (actionProcessor != null){
			actionProcessor.resetState();	
		}
	}
}
