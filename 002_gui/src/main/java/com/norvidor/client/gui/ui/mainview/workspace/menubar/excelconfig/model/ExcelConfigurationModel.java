package com.norvidor.client.gui.ui.mainview.workspace.menubar.excelconfig.model;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ConfigurationParamException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.events.internal.DoStopExcelContributionEvent;
import com.norvidor.client.gui.services.excel.dde.exceptions.DDEConfigurationException;
import com.norvidor.client.gui.services.excel.dde.exceptions.DdeServiceException;
import com.norvidor.client.gui.services.excel.dde.interfaces.ExcelUserCmdService;
import com.norvidor.client.gui.services.excel.dde.manager.DdeExcelLinkClient;
import com.norvidor.client.gui.ui.mainview.workspace.menubar.excelconfig.view.ExcelConfigurationView;
import com.norvidor.client.gui.ui.mainview.workspace.views.excellog.exceptions.InvalidDataException;
import com.norvidor.client.services.context.interfaces.ContextService;
import com.norvidor.client.services.context.manager.ContextManager;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Modelo correspondiente a la configuracion de contribucion de datos a Excel. Implementado
 * mediante el patron Singleton. Contiene el estado de la vista.
 */
public class ExcelConfigurationModel implements Subscriber {
	
	private static final Log log = LogFactory.getLog(ExcelConfigurationModel.class);
	
	private static final String MISSING_EXCEL_SHEET = "Error :Falta especificar planilla Excel!";
	
	private static final String MISSING_EXCEL_BOOK = "Error :Falta especificar archivo Libro Excel!";
	
	// English and Spanish version
	private static final String ENGLISH_LANGUAGE = "Inglés";
	
	private static final String SPANISH_LANGUAGE = "Español";

	private static ExcelConfigurationModel singleton = null;
	
	// Language map.
	private Map<String, String> languages; 
				
	private static ExcelConfigurationView view;
   
	// Excel grid range.
	private String rowFrom;
	/**
	 * These fields are view state only. Nothing in this class's service or context methods reads
	 * them.
	 */
	private String rowTo;
	private String colFrom;
	private String colTo;
	private String workBook;
	private String sheet;
	// Excel Language.
	private String language;	
	// Excel version.
	private String version;
	// Excel Parameters.
	private String decimalCharacter;
	private String thousandCharacter;
	
	/**
	 * Crea el modelo y lo suscribe a los eventos de detencion de la
	 * contribucion a Excel.
	 * 
	 * @param view la vista con la cual esta rodeado el modelo.
	 */
    private ExcelConfigurationModel (ExcelConfigurationView view) {
    	loadLanguagesMap();
    	// view is static and is what inform and startNewRange use, so it always refers to the view
    	// passed on first creation.
    	ExcelConfigurationModel.view = view;
    	try {
    		// If subscribing fails, the model is still created but inform is never called, so stop
    		// events do not reach the view.
    		InternalEventService.getInstance().subscribe(DoStopExcelContributionEvent.class, this);
    	} catch (InvalidEventTypeException e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Retorna (en caso que ya no este ya creada) una instancia del Modelo.
     * 
     * @param view la vista de configuracion de Excel.
     * @return referencia al modelo.
     */
    public static ExcelConfigurationModel getInstance(ExcelConfigurationView view) {
        // The view argument is used only on the first call. Later calls return the existing
        // instance and leave the stored view unchanged.
        if (singleton == null) {
            singleton = new ExcelConfigurationModel(view);
        }
        return singleton;
    }
    
    /**
     * Carga el diccionario de idioma.
     */
    private void loadLanguagesMap (){
    	languages = new Hashtable <String, String>();
    	languages.put("English", ENGLISH_LANGUAGE);
    	languages.put("Espanol", SPANISH_LANGUAGE);
    	// The map holds both directions, so one lookup converts either way: "Español" gives
    	// "Espanol" for the context, and "Espanol" gives "Español" back for the combo box. The
    	// English pair works the same way.
    	languages.put(SPANISH_LANGUAGE, "Espanol");
    	languages.put(ENGLISH_LANGUAGE, "English");
    }
    
    /**
     * Detiene el servicio de DDE 
     */
    public void stopService() {
		try {
			// A missing service is only logged. This lets the error paths in startNewRange call
			// stopService without a second exception replacing the message they throw.
			ServiceManager.getInstance().stopService(DdeExcelLinkClient.class);
		} catch (UnAvailableServiceException e) {
			log.error(e,e);
		}
	}
    
    /**
     * Valida los datos contenidos por la planilla.
     * 
     * @param anSheet la solapa elegida.
     * @param anWorkBook el nombre del workbook
     * @throws InvalidDataException
     */
    private void checkData(String anSheet, String anWorkBook) throws InvalidDataException {
     	
    	// Null and empty names are rejected before any other check, so later code never receives
    	// them.
    	if((anSheet == null) || anSheet.equals("") || anSheet == "<no sheet>") {
    			throw new InvalidDataException(MISSING_EXCEL_SHEET);
    	}
    	if ((anWorkBook == null) || anWorkBook.equals("") || anWorkBook == "<no workbook>"){
    			throw new InvalidDataException(MISSING_EXCEL_BOOK);
        	}
    	
    }
    
    /**
     * Valida los parametros del contexto.
     *
     * @param selectedSheet hoja de Excel seleccinada.
     * @param selectedWorkBook workBook en el que figura la hoja de Excel.
     * @throws InvalidDataException
     * @throws ApplicationException
     */
    public void save (String selectedSheet,  String selectedWorkBook)
    throws InvalidDataException, ApplicationException {
        // Verify if sheet are empty
        try {
        	
        	// Validation comes before the service lookup, so missing input is reported without
        	// touching the DDE service. Sheet is checked first, so when both are missing only the
        	// sheet message appears.
        	checkData(selectedSheet, selectedWorkBook);
        	ExcelUserCmdService excelContribService = ServiceManager
							.getInstance().getService(
									DdeExcelLinkClient.class);
			excelContribService.updateContextServiceWith(selectedWorkBook, selectedSheet);
			
        } catch (ConfigurationParamException e) {
        	// Only the message is kept; the original exception is not attached to the
        	// ApplicationException.
        	throw new ApplicationException(e.getMessage());        
        }catch (ServiceException e) {
        	throw new ApplicationException(e.getMessage());
		}  
    }
    
    /**
     * Linkea el workbook y la hoja de Excel
     * 
     * @param selectedSheet cadena con el nombre de la hoja seleccionada
     * @param selectedWorkBook cadena con el nombre del workbook
     * @throws ApplicationException
     */
    public void link(String selectedSheet, String selectedWorkBook) throws ApplicationException {
        // Verificar si sheet esta vacia
        try {
        	// Same order as in save: input is checked before the DDE service is requested.
        	checkData(selectedSheet, selectedWorkBook);
        	ExcelUserCmdService excelContribService = ServiceManager.getInstance().getService(DdeExcelLinkClient.class);
        	excelContribService.link(selectedWorkBook, selectedSheet);
        	
        }catch (DdeServiceException e) {
        	int errorCode = e.getErrorCode();
        	// This code gets its own message telling the user the sheet must be the last one
        	// viewed.
        	if(errorCode == 16394)   {
        		throw new ApplicationException("No se ha podido linkear la planilla para iniciar la contribución, \nla" +
        										" planilla a contribuir debe ser la última planilla visualizada!");
        	}   	
        	throw new ApplicationException(e.getMessage());
        }catch (ServiceException e) {
        	throw new ApplicationException(e.getMessage());
		}    
    }
    
    /**
     * Devuelve la lista de excel workbooks disponibles.
     *
     * @return lista de workbooks disponibles.
     * 
     */
    public List <String> getAvailableWorkBooks () throws ApplicationException {
    	try {
			ExcelUserCmdService excelContribService = ServiceManager.getInstance().getService(DdeExcelLinkClient.class);
        	return excelContribService.getAvailableWorkBooks();
		} catch (ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}    
    }
    
    /**
     * Devuelve la lista de excel sheets.
     * 
     * @param workBook el workbook en el que figuran las solapas
     * @return Lista de sheets.
     * 
     */
    public List <String> getAvailableSheetsFor (String workBook) throws ApplicationException {
		try {
			ExcelUserCmdService excelContribService = ServiceManager.getInstance().getService(DdeExcelLinkClient.class);
	    	return excelContribService.getAvailableSheetsFor(workBook);
		} catch (ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
		
    }
    
    /**
     * Inicia el servicio de DDE. 
     */
    public void startService() throws UnAvailableServiceException, ServiceException {
    	ServiceManager.getInstance().startService(DdeExcelLinkClient.class);
    }

    /**
     * Almacena los parametros en el contexto de la aplicacion. 
     */
    public void saveRange(String colFrom, String colTo, String rowFrom, String rowTo, String language, 
    		String excelVersion, String decimalSeparator, String thousandsSeparator) throws ApplicationException{
    	// excelVersion moves from the sixth to the last position because
    	// setParametersIntoContextService takes it after the separators.
    	setParametersIntoContextService(colFrom, colTo, rowFrom, rowTo, language, decimalSeparator, thousandsSeparator, excelVersion);
    }
    
    /**
     * Inicia la contribucion sobre un nuevo rango de la planilla. 
     */
	public void startNewRange(String colFrom, String colTo, String rowFrom,
			String rowTo, String language, String excelVersion,
			String decimalSeparator, String thousandsSeparator)
			throws InvalidDataException, ApplicationException, DDEConfigurationException {

		ExcelUserCmdService excelService = null;
		try {

			String XMLlanguage = convertLanguageData (language);
			excelService = ServiceManager.getInstance().getService(DdeExcelLinkClient.class);
			// The service takes the range as colFrom, rowFrom, colTo, rowTo, which is not the
			// order this method receives it in. Keep the reordering if either signature changes.
			excelService.startNewRange(colFrom, rowFrom,colTo, rowTo, excelVersion, XMLlanguage);

		} catch (DdeServiceException e) {
			// For this code and the next, the service is stopped and the view switched to
			// disconnected before throwing, so the screen never shows a live link after the
			// failure. Any other code is wrapped and rethrown without stopping the service.
			if (e.getErrorCode() == 16393) {
				stopService();
				view.showDisconnectedState();
				throw new ApplicationException(
						"Parámetros de Rango incorrectos el servicio se detendrá, \n" +
						"corrija el error e inicielo nuevamente!!");
			} else if (e.getErrorCode() == 16384) {
				stopService();
				view.showDisconnectedState();
				throw new ApplicationException(
								"No se pudo iniciar la contribución. "
										+ "Revise si hay algún campo en "
										+ "edición en la planilla.");
			} else {
				throw new ApplicationException(e);
			}

		} catch (ServiceException e) {
			throw new ApplicationException(e);
		}
	}

    /**
     * Almacena los parametros en el contexto de la aplicacion. 
     */
    private void setParametersIntoContextService(String colFrom, String colTo, String rowFrom, String rowTo, 
    						String language, String decimalSeparator, String thousandsSeparator, String excelVs) throws ApplicationException{

    	try{
			ContextService contextService = ServiceManager.getInstance().getService(ContextManager.class);
			String XMLlanguage = convertLanguageData (language);
			// The "MS-Excel" key must match the one read in getSelectedDefaultLanguageCombo, or
			// the stored language is not found again.
			contextService.setApplicationRelatedLang(XMLlanguage, "MS-Excel");
			ExcelUserCmdService excelService = ServiceManager.getInstance().getService(DdeExcelLinkClient.class);
			// The range is built with the same reordered arguments as in startNewRange: columns
			// and rows are interleaved, not grouped.
			String range = excelService.getRangeForXML(colFrom, rowFrom, colTo, rowTo);
			contextService.setExcelRange(range, "multiple");
			contextService.setNumbersSeparator(decimalSeparator, thousandsSeparator);
			contextService.setExcelVs(excelVs, XMLlanguage);
			// saveConfig runs only after every setter above has returned. A ServiceException
			// midway skips it and surfaces as an ApplicationException carrying only the message.
			contextService.saveConfig();
    	} catch (ServiceException e) {
    		throw new ApplicationException(e.getMessage());
		}  
    }
    
    /**
     * Devuelve el lenguaje de excel elegido de las preferencias de usuario.
     * 
     * @return lenguaje elegido
     */
    public String getSelectedDefaultLanguageCombo() {   	
    	String lang = null;
		try {
			ContextService contextService = ServiceManager.getInstance().getService(ContextManager.class);    	
			String excelLanguage = contextService.getApplicationRelatedLang("MS-Excel");
			// This is the reverse lookup of what setParametersIntoContextService stored. It
			// returns null when the stored value is not one of the map's keys.
			lang = languages.get(excelLanguage);
		} catch (ServiceException e) {
			log.error(e,e);
		}
		return lang;    	
    }
    
    /**
     * Devuelve, en caso que haya, el rango (de grilla) seleccinado en Excel (del preference Store). 
     * 
     */
    public String getSelectedRangeFromService() {
    	// On a ServiceException the error is logged and null is returned, the same as when no
    	// range is stored.
    	String excelRange = null;
		try {
			ContextService contextService = ServiceManager.getInstance().getService(ContextManager.class);
			excelRange = contextService.getExcelRange();
		} catch (ServiceException e) {
			log.error(e,e);
		}
		return excelRange;
    }
    
    /**
     * Devuelve la version de Excel seleccionado por el usuario. 
     * 
     */
    public String getSelectedExcelVsFromService() {
    	String excelVs = null;
		try {
			ContextService contextService = ServiceManager.getInstance().getService(ContextManager.class);
			excelVs = contextService.getExcelVs();
		} catch (ServiceException e) {
			log.error(e,e);
		}
		return excelVs;
    }
    
    /**
     * Devuelve de las preferencias del usuario, el separador decimal. 
     * 
     */
    public String getDecimalSeparatorSelectedFromService() {
    	String decimalSeparator = null;
		try {
			ContextService contextService = ServiceManager.getInstance().getService(ContextManager.class);
			// Any exception, not just ServiceException, leaves the result null and is logged.
			decimalSeparator = contextService.getNumbersSeparator("decimal");
    	} catch (Exception e) {
			log.error(e, e);
		}
		return decimalSeparator;
    }
    
    /**
     * Devuelve el workbook que se eligio 
     * 
     */
    public String getSelectedWorkBookFromService() {
    	String workBook = null;
		try {
			ContextService contextService = ServiceManager
					.getInstance().getService(ContextManager.class);
			workBook = contextService.getSelectedWorkBook();

		} catch (ServiceException e) {
			log.error(e, e);
		}
		return workBook;
    }
    
    /**
     * Devuelve la hoja de excel que se eligio 
     * 
     */
    
    public String getSelectedSheetFromService() {
    	String sheet = null;
		try {
			ContextService contextService = ServiceManager
					.getInstance().getService(ContextManager.class);
			sheet = contextService.getSelectedSheet();
		} catch (ServiceException e) {
			log.error(e,e);
		}
		return sheet;
    }

    /**
     * Devuelve el separador de miles 
     * 
     */
     public String getThousandSeparatorSelectedFromService() {
    	String thousandsSeparator = null; 
		try {
			ContextService contextService = ServiceManager.getInstance().getService(ContextManager.class);
			// Any exception is logged and yields null, so callers must accept null when no
			// separator is stored.
			thousandsSeparator = contextService.getNumbersSeparator("thousands");
		} catch (Exception e) {
			log.error(e, e);
		}
		return thousandsSeparator;
    }
     
    /**
     * Convierte el idioma para setear el contexto. 
     * 
     */
    private String convertLanguageData (String language){
    	// Hashtable does not accept null keys, so a null language throws NullPointerException
    	// here. A language not in the map returns null, and that null is passed on to the service
    	// or context.
    	return languages.get(language);
    }
    
    /**
     * Devuelve si el servicio de contribucion a excel esta activo. 
     *
     */	
    public boolean isContribServiceAlive() {
    	// The service counts as alive exactly when the manager can hand it out without a
    	// ServiceException.
    	try {
			ServiceManager.getInstance().getService(DdeExcelLinkClient.class);
		} catch (ServiceException e) {
			return false;
		} 
    	return true;
    }

    /**
     * Setea la fila inicial en Excel 
     *
     */
    public void setRowFrom(String rowFrom) {
		this.rowFrom = rowFrom;
	}
	
	/**
     * Devuelve la fila inicial en Excel 
     *
     */
	public String getRowFrom() {
		return this.rowFrom;
	}
	
	/**
     * Setea la fila final en Excel 
     *
     */
	public void setRowTo(String rowTo) {
		this.rowTo = rowTo;
	}
	
	/**
     * Devuelve la fila final en Excel 
     *
     */
	public String getRowTo() {
		return this.rowTo;
	}

	/**
     * Seteo la celda de la columna inicial en Excel 
     *
     */	
	public void setColFrom(String colFrom) {
		this.colFrom = colFrom;
	}
	
	/**
     * Devuelvo la celda de la columna inicial en Excel 
     *
     */
	public String getColFrom() {
		return this.colFrom;
	}
	
	/**
     * Seteo la celda de la columna final en Excel 
     *
     */
	public void setColTo(String colTo) {
		this.colTo = colTo;
	}
	
	/**
     * Devuelvo la celda de la columna final en Excel 
     *
     */
	public String getColTo() {
		return this.colTo;
	}
	
	/**
     * Seteo el workBook 
     *
     */
	public void setWorkBook(String workBook) {
		this.workBook = workBook;
	}
	
	/**
     * Devuelvo el workBook 
     *
     */
	public String getWorkBook() {
		return this.workBook;
	}
	
	/**
     * Seteo la hoja de excel 
     *
     */
	public void setSheet(String sheet) {
		this.sheet = sheet;
	}
	
	/**
     * Devuelvo la hoja de excel 
     *
     */
	public String getSheet() {
		return this.sheet;
	}
	
	/**
     * Seteo el lenguaje de excel 
     *
     */
	public void setLanguage(String language) {
		this.language = language;
	}
	
	/**
     * Devuelvo el lenguaje de excel 
     *
     */
	public String getLanguage() {
		return this.language;
	}
	
	/**
     * Seteo la version de excel 
     *
     */
	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
     * Devuelvo la version de excel 
     *
     */
	public String getVersion() {
		return this.version;
	}
	
	/**
     * Seteo el simbolo decimal
     *
     */
	public void setDecimalCharacter(String decimalCharacter) {
		this.decimalCharacter = decimalCharacter;
	}
	
	/**
     * Devuelvo el simbolo decimal
     *
     */
	public String getDecimalCharacter() {
		return this.decimalCharacter;
	}
	
	/**
     * Seteo el separador de miles 
     *
     */
	public void setThousandCharacter(String thousandCharacter) {
		this.thousandCharacter = thousandCharacter;
	}
	
	/**
     * Devuelvo el separador de miles 
     *
     */
	public String getThousandCharacter() {
		return this.thousandCharacter;
	}

	public void inform(GenericEvent event) {
		// Only stop events are acted on; any other event type is ignored.
		if (event instanceof DoStopExcelContributionEvent) {
			// The code is read before the view is stopped, and the contribution is stopped before
			// the message is shown.
			int msgCode = ((DoStopExcelContributionEvent) event).getMsgCode();
			view.doStopContribution();
			view.showMessage(msgCode);
		}
	}
	
}
