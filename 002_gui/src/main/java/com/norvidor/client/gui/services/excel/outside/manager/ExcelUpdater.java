package com.norvidor.client.gui.services.excel.outside.manager;

import com.neva.DdeException;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.PositionReportRealTimeInternalEvent;
import com.norvidor.client.events.internal.ProductPropertiesEvent;
import com.norvidor.client.events.internal.ProductsDataResponseEvent;
import com.norvidor.client.gui.services.excel.outside.handlers.ProductPropertiesChangedHandler;
import com.norvidor.client.gui.services.excel.outside.handlers.UserPositionHandler;
import com.norvidor.client.gui.services.excel.outside.helpers.ExcelDataBuilder;
import com.norvidor.client.gui.services.excel.outside.helpers.MyDdeServer;
import com.norvidor.client.gui.services.excel.outside.helpers.ProductNameConverter;
import com.norvidor.client.gui.services.excel.outside.interfaces.ExcelDDEService;
import com.norvidor.client.gui.ui.mainview.view.ClockLbl;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.UserAvailableFunctions;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Actualizador de detalles de productos a la tabla Excel
 */
public class ExcelUpdater extends DefaultServiceImpl implements ExcelDDEService{
	
	private static final Log log = LogFactory.getLog(ExcelUpdater.class);
		
	/**
	 * Separates the parts of a DDE address. For example, "A?B?C" gives data type "A" and
	 * parameters ["B", "C"].
	 */
	public static final String SEPARATOR = "?";
	public static final String OPEN_POSITION_KEY = "OPEN_POSITION_KEY";
	public static final String POSITION_KEY = "POSITION_KEY";
	public static final String PPPC_KEY = "PPPC_KEY";
	public static final String PPPV_KEY = "PPPV_KEY";
	public static final String OPEN_SIZE_KEY = "OPEN_SIZE_KEY";
	public static final String CLOSE_POSITION_KEY = "CLOSE_POSITION_KEY";
	public static final String TOPIC = "MyTopic";
	/**
	 * Position tables are keyed by "PRODUCT|account". The product is upper-cased by the setters
	 * and by getProperty, and the account is used as given.
	 */
	private Hashtable<String, String> positionsTA;
	//positions
	private Hashtable<String, String> positionsP;
	private Hashtable<String, String> positionsPC;
	private Hashtable<String, String> positionsPA;
	private Hashtable<String, String> positionsPPPC;
	private Hashtable<String, String> positionsPPPV;
	
	
	private MyDdeServer ddeServer;
	
	private SimpleDateFormat timeFormatter;
	private ExcelDataBuilder dataBuilder;
	private InternalEventService intEventService;
	/**
	 * Contributed products : productos recibidos por el DDE client.
	 */	
	private Set<String> contributedProducts;
	private String lastMsg = "";
	private ProductPropertiesChangedHandler prodPropertiesChangedHndlr;
	
	private UserPositionHandler userPositionHndlr;

	/**
	 * Maps the upper-cased Excel product code to the application product ID. If two IDs convert to
	 * the same Excel code, the later put wins.
	 */
	private Map<String, String> productsMap = null;
		
	/**
	 * The converter singleton must be registered before the DDE side asks the registry for it.
	 */
	public ExcelUpdater() {
		//Registro el converter para que se pueda usar desde la integración con DDE
		SingletonRegistry.getSingleton(ProductNameConverter.class);
	}
	
	/**
	 * Indica si el servicio puede ejecutarse: requiere permisos de exportación
	 * y la librería Coroutine.
	 * 
	 * @return
	 */
	private boolean canRunThisService() {
		// Either export permission is enough; see canExportMDataToExcel.
		if (!canExportMDataToExcel()) {
			logPermissionsError();
			return false;
		}
		
		if (!hasCoroutine()) {
			logMessageError();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Obtiene el nombre del servidor dde.
	 * 
	 * @return
	 */
	@Override
	public String getDdeServerName() {
		return (ddeServer != null ? ddeServer.getServiceName() : "");
	}
	
	/**
	 * Inicializo el servicio con ciertos parametros.
	 */
	private void initializeService() {
		// The handlers and position tables are created before the DDE server, so they exist even
		// if server creation fails below.
		intEventService = InternalEventService.getInstance();
		
		//Inicia el handler de ProductPropertiesEvent
		prodPropertiesChangedHndlr = new ProductPropertiesChangedHandler (this);
		
		//Inicia el handler de PositionReportRealTimeInternalEvent
		userPositionHndlr = new UserPositionHandler(this);
		positionsTA = new Hashtable<String, String>();
		positionsP = new Hashtable<String, String>();
		positionsPC = new Hashtable<String, String>();
		positionsPA = new Hashtable<String, String>();
		
		positionsPPPC = new Hashtable<String, String>();
		positionsPPPV = new Hashtable<String, String>();
				
		
		timeFormatter = new SimpleDateFormat("HH:mm:ss");
		
		productsMap = new HashMap<String, String>();
		
		//Cargo los códigos de productos y creo el DDE server
		try {
			// If loading the codes throws, the server is never built. Both the server and the
			// builder then stay null, and start() skips the handlers and subscriptions.
			loadExcelFormatPCodesFromPcodesList(getAllProductCodes());
			ddeServer = new MyDdeServer (this, TOPIC);
			// data builder
			dataBuilder = new ExcelDataBuilder(this);
		} catch (ServiceException e) {
			log.error(e, e);
			ddeServer = null;
			dataBuilder = null;
		} catch (UnsatisfiedLinkError e) {
			ddeServer = null;
			dataBuilder = null;
			logMessageError();
		} catch (NoClassDefFoundError e) {
			ddeServer = null;
			dataBuilder = null;
			logMessageError();
			log.error("Error de Coroutine",e);
		}
		
		//conjunto de productos contribuidos inicialmente vacio
		contributedProducts = new HashSet<String>();
	}
	
	/**
	 * Verifica si el usuario tiene permisos para exportar datos a Excel.
	 * @return
	 */
	private boolean canExportMDataToExcel(){
		return SingletonRegistry.getSingleton(UserAvailableFunctions.class).isEnabledToExportMarketData() || SingletonRegistry.getSingleton(UserAvailableFunctions.class).isEnabledToDoSpreedSheetTrading();
	}
	
	/**
	 * Loggeo el error si no tiene permisos.
	 */
	private void logPermissionsError(){
		log.warn("No posee permisos para exportar la market data a Ms Excel");
		log.warn("Comuníquese con Acme Trading para obtener asistencia.");
	}
	
	/**
	 * Realiza un log de un mensaje de error.
	 */
	private void logMessageError(){
		log.warn("Missing library \"Corroutine for Java\" (interoperation with MS Excel)");		
		log.warn("Please get in touch with Acme Trading for assistance.");
	}
	
	/**
	 * Carga la tabla que mapea  códigos de productos de Excel con los códigos
	 * de la aplicación.
	 * 
	 * @param productList
	 */
	private void loadExcelFormatPCodesFromProductList(List<Product> productList){
		Product prod;
		Iterator<Product> it = productList.iterator();
		String productId;
		String modifiedPID;
		while (it.hasNext()){
			prod = it.next();
			productId = prod.getId();
			modifiedPID = getExcelFormatPCodeFor(productId);
			productsMap.put(modifiedPID, productId);
		}
	}
	
	/**
	 * Obtiene la versión excel para un productID dado
	 * 
	 * @param productId
	 * @return
	 */
	private String getExcelFormatPCodeFor(final String productId){
		ProductNameConverter prodNameConverter = SingletonRegistry.getSingleton(ProductNameConverter.class);
		return prodNameConverter.convertProductNameFromAppToExcel(productId).toUpperCase();
	}
	
	/**
	 * Carga la tabla de códigos de excel a partir del una lista de códigos de
	 * la aplicación
	 * 
	 * @param sourceList
	 */
	private void loadExcelFormatPCodesFromPcodesList(final List<String> sourceList){
		String productId;
		String modifiedPID;
		
		// Iteration holds the list's monitor, so writers that synchronize on the same list cannot
		// change it mid-loop.
		synchronized(sourceList) {
			Iterator<String> it = sourceList.iterator();
			while (it.hasNext()){
				productId = it.next();
				modifiedPID = getExcelFormatPCodeFor(productId);
				productsMap.put(modifiedPID, productId);
			}
		}
	}
	
	/**
	 * @see Service#inform(com.norvidor.client.events.GenericEvent)
	 */
	@Override
	public void inform(final GenericEvent event){
		if (event instanceof ProductsDataResponseEvent){
			// Se actualiza la tabla que mapea los códigos de Excel con los
			// códigos de la Aplicación
			loadProdCodesExcelMatchingTable(event);
		}else
			super.inform(event);
	}
	
	/**
	 * Carga la tabla de productos que matchea los nombres de los productos y
	 * su versión para Excel
	 * 
	 * @param event
	 */
	private void loadProdCodesExcelMatchingTable(final GenericEvent event){
		ProductsDataResponseEvent prodsEvent = (ProductsDataResponseEvent)event;
		List<Product> products = prodsEvent.getProducts();
		
		// Se cargan todos los productos en la tabla
		try {
			ProductsService pService = ServiceManager.getInstance().getService(ProductManager.class);
			// Once the product service is initialized, entries are only added or overwritten.
			// Before that, the table is reconciled, so missing products are also removed.
			if (pService.isInitialized())
				loadExcelFormatPCodesFromProductList(products);
			else
				updateExcelFormatPCodesFromProductList(products);
		} catch (UnAvailableServiceException e) {
			log.error("", e);
		}
	}

	/**
	 * Agrega los productos que no estaban en la tabla y elimina los que ya no
	 * se encuentran en la lista.
	 * 
	 * @param products
	 */
	private void updateExcelFormatPCodesFromProductList(List<Product> products) {
		String pCode;
		String excelPcode;
		Set<String> productCodes = new HashSet<String>();
		for (Product prod : products){
			pCode = prod.getId();
			productCodes.add(pCode);
			// containsValue scans every entry, so this check costs time linear in the map size for
			// each product.
			if (! productsMap.containsValue(pCode)) {
				excelPcode = getExcelFormatPCodeFor(pCode);
				productsMap.put(excelPcode, pCode);
			}
		}

		// Ahora se elimina alguno que ya no se encuentre, que no deberia ser el caso
		Iterator<String> excelPCodesIt = productsMap.keySet().iterator();
		while (excelPCodesIt.hasNext()){
			pCode = productsMap.get(excelPCodesIt.next());
			if(!productCodes.contains(pCode)){
				excelPCodesIt.remove();
			}
		}
	}
	
	/**
	 * Obtiene el valor solicitado por el cliente DDE para el producto y parámetros indicados
	 * @param user
	 * @param address
	 * @return
	 * @throws ServiceException 
	 */
	@Override
	public String getData(String user, String address) throws ServiceException {
		StringTokenizer st;
		String dataType;
		Vector<String> parametros;
		try{
			// StringTokenizer skips empty tokens, so "A??B" gives data type "A" and parameters
			// ["B"]. An empty address makes nextToken throw NoSuchElementException, which is not
			// caught here.
			st = new StringTokenizer(address, SEPARATOR);
			dataType = st.nextToken();
			parametros = parseItem(st);
			String excelPid = dataBuilder.getProductID(parametros);
			// The code is recorded as contributed before the response is built, so it stays
			// recorded even if building the data fails.
			addContributedProduct(excelPid);
			
			ProductNameConverter prodNameConverter = SingletonRegistry
										.getSingleton(ProductNameConverter.class);
			String productId = prodNameConverter.convertProductNameFromExcelToApp(excelPid);
			// Unlike the bulk loaders, this never overwrites an existing mapping for the same
			// Excel code.
			addItemToProductsMap(excelPid.toUpperCase(), productId);
			
			// build response
			return dataBuilder.buildData(dataType, parametros);
		}catch (NoSuchAccountException e){
			// A request for an unknown account yields an empty cell instead of an error. Other
			// application errors reach the DDE caller as ServiceException.
			log.error(e);
			return "";
		} catch (ApplicationException e){
			throw new ServiceException(e.getMessage());
		}
	}
	
	/**
	 * Realiza un split del mensaje recibido.
	 * 
	 * @param st
	 * @return
	 */
	private Vector<String> parseItem(StringTokenizer st){
		String parametro;
		Vector<String> parametros = new Vector<String>();
		
		while (st.hasMoreElements()){
			parametro = st.nextToken();
			parametros.add (parametro);
		}
		
		return parametros;
	}
	
	/**
	 * Agrega el item al productsMap exportado
	 * 
	 * @param pid
	 * @param productId
	 */
	private void addItemToProductsMap(final String pid, final String productId){
		if (!productsMap.containsKey(pid)){
			productsMap.put(pid, productId);
		}
	}
	
	/**
	 * Detengo el servidor dde de ser necesario.
	 */
	private void stopDDEServer(){
		// The reference is cleared only when the server was running; a stopped server object is
		// kept.
		if (ddeServer != null && ddeServer.isRunning()) {
			ddeServer.stop();
			ddeServer = null;
		}
	}
	
	/**
	 * Inicia el dde server.
	 * 
	 * @return
	 */
	private boolean startDDEServer(){
		boolean started = false;
		
		// A missing server means initialization failed; returning false keeps start() from
		// registering handlers and subscribing.
		if (ddeServer != null) {
			//Inicio el DDE server
			try {
				ddeServer.start();
			} catch (DdeException e) {
				log.error(e,e);
			}	
			started = true;
		}
		
		return started;
	}
	
	/**
	 * Obtiene todos los códigos de producto
	 * @return
	 */
	private List<String> getAllProductCodes() throws ServiceException{
		ProductsService pService = ServiceManager.getInstance().getService(ProductManager.class);
		return pService.getAllProductIDs();
	}
	
	/**
	 * Obtiene la hora correspondiente al usuario
	 * @return
	 */
	@Override
	public String getCurrentTime(){
		Date calendar = ClockLbl.getInstance().getDate();
		// Time is formatted on a 24-hour clock, e.g. 14:05:09. The same text is pushed to DDE
		// clients on TOPIC before it is returned.
		String userTimeUpdated = timeFormatter.format(calendar);
		ddeServer.update(TOPIC, userTimeUpdated);

		return userTimeUpdated;
	}
	
	/**
	 * Verifica que se encuentre la clase com.neva.Coroutine
	 * @return
	 */
	private boolean hasCoroutine(){
		try {
			// Class.forName also initializes the class, so a native-linking failure can surface
			// here as an Error and not as ClassNotFoundException.
			Class.forName("com.neva.Coroutine");
		}catch (UnsatisfiedLinkError e){
			return false;
		}catch (ClassNotFoundException e){
			return false;
		}catch (NoClassDefFoundError e){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Obtiene el mapa de códigos de producto de Excel a códigos de la aplicación
	 * 
	 * @return
	 */
	@Override
	public Map<String, String> getProductsMap(){
		// The live map is returned, not a copy; callers see later changes and stop() clearing it.
		return productsMap;
	}

	/** 
	 * Obtiene el tópico DDE
	 */
	@Override
	public String getTopic() {
		return TOPIC;
	}
	
	
	/**
	 * Registra los handlers
	 * 
	 */
	private void initHandlers() {
		handlersManagers.addHandlerFor(prodPropertiesChangedHndlr, ProductPropertiesEvent.class);
		handlersManagers.addHandlerFor(userPositionHndlr, PositionReportRealTimeInternalEvent.class);
	}
	
	/**
	 * Quita los handlers registrados
	 * 
	 */
	private void clearHandlers () {
		handlersManagers.removeThisHandler(prodPropertiesChangedHndlr);
		handlersManagers.removeThisHandler(userPositionHndlr);
	}
	
	
	
	/**
	 * Inicia el servicio.
	 */
	public void start(){
		// serviceReady() is called even when permissions or the library are missing, so the
		// service manager is not left waiting.
		if (canRunThisService()){
			initializeService();
			if (startDDEServer()) {
				initHandlers();
				subscribeEvents();
			}
		}
		serviceReady();
	}
	
	/**
	 * Realizo la subscripción con el servicio de eventos interno.
	 */
	private void subscribeEvents(){
		try {
			// Guards against a call when initializeService() never ran.
			if (intEventService == null){
				return;
			}
			intEventService.subscribe(ProductPropertiesEvent.class, this);
			
			intEventService.subscribe(PositionReportRealTimeInternalEvent.class, this);	
			intEventService.subscribe(ProductsDataResponseEvent.class, this);			
		}catch (InvalidEventTypeException e){
			log.error(e, e);
		}
	}
		
	/**
	 * Finaliza el servicio.
	 */
	public void stop(){
		// Teardown order: handlers and subscriptions go first, so no events arrive while the
		// server and the tables are being cleared.
		clearHandlers();
		unsubscribeEvents();
		stopDDEServer();
		clearPosData();
		// productsMap is null if start() never initialized the service.
		if (productsMap != null) {
			productsMap.clear();
		}
		serviceStopped();
	}
			
	/**
	 * Cancelo la subscripción con el servicio de eventos interno.
	 */
	private void unsubscribeEvents(){
		try {
			// stop() can run without a successful start, leaving the event service unset.
			if (intEventService == null){
				return;
			}
			intEventService.unsubscribe(ProductPropertiesEvent.class, this);
		
			intEventService.unsubscribe(PositionReportRealTimeInternalEvent.class, this);
			intEventService.unsubscribe(ProductsDataResponseEvent.class, this);
		}catch (InvalidEventTypeException e){
			log.error(e, e);
		}
	}
	
	/**
	 * Borra todos los datos de las posiciones
	 * 
	 */
	private void clearPosData () {
		// Fresh tables replace the old ones rather than clearing them, so a reference taken
		// earlier keeps the old data.
		positionsTA = new Hashtable<String, String>();
		//positions
		positionsP = new Hashtable<String, String>();
		positionsPC = new Hashtable<String, String>();
		positionsPA = new Hashtable<String, String>();
		
		positionsPPPC = new Hashtable<String, String>();
		positionsPPPV = new Hashtable<String, String>();
	}
	
	public ExcelDataBuilder getDataBuilder(){
		return dataBuilder;
	}

	public MyDdeServer getDdeServer() {
		return ddeServer;
	}

	@Override
	public void addContributedProduct(String productCode) {
		contributedProducts.add(productCode);
	}
	
	public Collection<String> getContributedProducts(){
		return contributedProducts;
	}

	@Override
	public void setMessage(String msg) {
		lastMsg = msg;
		// The DDE update sends the literal text "msg"; the actual text is kept in lastMsg for
		// getLastMsg().
		ddeServer.update(TOPIC, "msg");
		
	}
	
	public String getLastMsg(){
		return lastMsg;
	}
	
	
	/**
	 * Obtiene un valor desde las posiciones de un account y un productID
	 * 
	 * @param tableProp
	 * @param accountId
	 * @param prodId
	 * @return
	 */
	public String getProperty(TableProductProp tableProp, String accountId, String prodId) {
		// Upper-casing here matches the setters, so lookups ignore the case of the product but not
		// of the account.
		prodId = prodId.toUpperCase();
		if (tableProp.equals(TableProductProp.OPEN_SIZE)) return getTA(prodId, accountId);
		if (tableProp.equals(TableProductProp.POSITION)) return getPos(prodId, accountId);
		if (tableProp.equals(TableProductProp.CLOSE_POSITION)) return getPC(prodId, accountId);
		if (tableProp.equals(TableProductProp.OPEN_POSITION)) return getPA(prodId, accountId);
		if (tableProp.equals(TableProductProp.BUY_AVG_PX)) return getPPPC(prodId, accountId);
		if (tableProp.equals(TableProductProp.SELL_AVG_PX)) return getPPPV(prodId, accountId);
		// A property with no position table gives "0.0". The getters below give "0" for a missing
		// or empty entry.
		return "0.0";
	}


	private String getPPPC(String productID, String accountId) {
		String result = positionsPPPC.get(productID + "|" + accountId);
		if (result != null && ! result.equals("")) {
			return result;
		}
		return "0";
	}


	private String getPPPV(String productID, String accountId) {
		String result = positionsPPPV.get(productID + "|" + accountId);
		if (result != null && ! result.equals("")) {
			return result;
		}
		return "0";
	}

	private String getTA(String productID, String accountId) {
		String result = positionsTA.get(productID + "|" + accountId);
		if (result != null && ! result.equals("")) {
			return result;
		}
		return "0";
	}

	public void setTA(String productID, String accountId, String neto) {
		positionsTA.put(productID.toUpperCase() + "|" + accountId, neto);
	}



	private String getPos(String productID, String accountId) {
		String pos = positionsP.get(productID + "|" + accountId);
		if (pos != null && ! pos.equals("")){
			return pos;
		}
		return "0";
	}



	public void setPos(String productID, String accountId, String posicion) {
		positionsP.put(productID.toUpperCase() + "|" + accountId, posicion);
	}


	private String getPC(String productID, String accountId) {
		String resu = positionsPC.get(productID + "|" + accountId);
		if (resu != null && ! resu.equals("")){
			return resu;
		}
		return "0";
	}
	
	private String getPA(String productID, String accountId) {
		String resu = positionsPA.get(productID + "|" + accountId);
		if (resu != null && ! resu.equals("")){
			return resu;
		}
		return "0";
	}

	public void setPC(String productID, String accountId, String resultado) {
		positionsPC.put(productID.toUpperCase() + "|" + accountId, resultado);
	}
	
	public void setPA(String productID, String accountId, String resultado) {
		positionsPA.put(productID.toUpperCase() + "|" + accountId, resultado);
	}

	public void setPPPC(String productID, String accountId, String resultado) {
		positionsPPPC.put(productID.toUpperCase() + "|" + accountId, resultado);
	}
	
	public void setPPPV(String productID, String accountId, String resultado) {
		positionsPPPV.put(productID.toUpperCase() + "|" + accountId, resultado);
	}

}
