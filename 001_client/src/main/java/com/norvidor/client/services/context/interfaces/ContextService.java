package com.norvidor.client.services.context.interfaces;

import com.norvidor.client.arch.exceptions.ConfigurationParamException;
import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.configuration.configurators.interfaces.ConfigurableInterface;
import com.norvidor.client.services.context.manager.exceptions.XMLConfigurationException;

import org.dom4j.Element;
import org.dom4j.Node;

public interface ContextService extends Service, ConfigurableInterface {
	/**
	 * Constant name of this service.
	 */
	public static final String SERVICE_NAME = "ContextService";

	/**
	 * Keys for getNumbersSeparator. ContextManager compares only against "decimal" and treats any
	 * other key as the thousands separator.
	 */
	public static final String DECIMAL_SEP = "decimal";
	public static final String THOUSANDS_SEP = "thousands";


	/**
	 * ContextManager looks the key up at any depth of the configuration tree and returns the
	 * element text. A missing element throws ConfigurationParamException.
	 */
	public String getLanguageRelatedConfigurationValue(String pathKey) throws  ConfigurationParamException;
	/**
	 * In ContextManager a null value is rejected and the element must already exist; nothing is
	 * created.
	 */
	public void setConfigurationValue(String path, String value) throws  ConfigurationParamException;
	public void setConfigurationAttribute(String path, String attribute) throws  ConfigurationParamException;



	/**
	 * Mutador para establecer el separador numerico de miles y decimal en la version de excel
	 * @param decimalSep separador numerico decimal
	 * @param thousandsSep separador numerico de miles
	 * @throws ConfigurationParamException error de configuracion
	 */
	public void setNumbersSeparator(String decimalSep, String thousandsSep) throws ConfigurationParamException;

	/**
	 * sepNumber is expected to be DECIMAL_SEP or THOUSANDS_SEP.
	 */
	public String getNumbersSeparator(String sepNumber) throws  ConfigurationParamException;


	/**
	 * Returns the default-lang attribute of the Application child named applicationName.
	 */
	public String getApplicationRelatedLang(String applicationName) throws ConfigurationParamException;
	/**
	 * The language comes first and the application name second, the reverse of the getter.
	 */
	public void setApplicationRelatedLang(String langKey, String applicationName) throws ConfigurationParamException;

	/**
	 * Establece el arbol de configuracion del servicio
	 *
	 * @param element arbol de configuracion
	 */
	public void setDocument(Element element);
	/**
	 * ContextManager returns the same tree passed to setDocument, so edits through it change the
	 * live configuration.
	 */
	public Node getDocument();


	/**
	 * Persiste los cambios realizados a la configuracion del servicio
	 *
	 * @throws XMLConfigurationException
	 */
	public void saveConfig() throws XMLConfigurationException;

	/**
	 * Mutador para establecer el rango de celdas de excel
	 * @param excelRange rango de celdas
	 * @param selectionType tipo de seleccion (Fila hacia abajo, hacia arriba...)
	 * @throws ConfigurationParamException error de configuracion
	 */
	public void setExcelRange(String excelRange, String selectionType) throws ConfigurationParamException;


	/**
	 * Accessor qque obtiene el rango de celdas establecida para excel
	 * @return accessor qque obtiene el rango de celdas establecida para excel
	 * @throws ConfigurationParamException ConfigurationParamException
	 */
	public String getExcelRange() throws ConfigurationParamException;


	/**
	 * Mutador para establecer los argumentos correspondiente a la version de excel utilizada
	 * @param excelVs numero de version de excel
	 * @param excelLang lenguaje de la version de excel
	 * @throws ConfigurationParamException error de configuracion
	 */
	public void setExcelVs(String excelVs, String excelLang) throws ConfigurationParamException;

	/**
	 * Accessor que obtiene la version excel a la que corresponden los argumentos de configuracion
	 * @return version excel
	 * @throws ConfigurationParamException error de configuracion
	 */
	public String getExcelVs() throws ConfigurationParamException;

	/**
	 * Accessor que obtiene el nombre del ultimo archivo de excel con el que se uso la rtd
	 * @return nombre del archivo de excel
	 * @throws ConfigurationParamException error de configuracion
	 */
	public String getSelectedWorkBook() throws ConfigurationParamException;

	/**
	 * Accessor que obtiene el nombre de la ultima sheet de excel con la que se uso la rtd
	 * @return nombre de la sheet de excel
	 * @throws ConfigurationParamException error de configuracion
	 */
	public String getSelectedSheet() throws ConfigurationParamException;
	
}
