/*
 * Serves and edits the client's XML configuration tree held in the dom4j Element document. The
 * constructor asks the configurator found in OasisRegistry to set up this instance, and
 * setDocument installs the tree. Every getter and setter then resolves an XPath against document,
 * so they all need a non-null tree and raise ConfigurationParamException when the target node is
 * missing. Setters change only the in-memory tree until saveConfig asks the same registry
 * configurator to persist it.
 */
package com.norvidor.client.services.context.manager;

import com.norvidor.client.arch.exceptions.ConfigurationParamException;
import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.configuration.configurators.CoreClientConfigurator;
import com.norvidor.client.configuration.configurators.XMLClientConfiguratorBase;
import com.norvidor.client.configuration.configurators.interfaces.ConfigurableInterface;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.services.context.interfaces.ContextService;
import com.norvidor.client.services.context.manager.exceptions.XMLConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.dom4j.Node;

public class ContextManager extends DefaultServiceImpl implements ContextService,
        ConfigurableInterface {

    // Root Element object of the Config XML File
    private Element document;

    private static final Log log = LogFactory.getLog(ContextManager.class);

    /**
     * A ConfigurationException is only logged, so construction still succeeds and document stays
     * null until setDocument is called.
     */
    public ContextManager() {
        try {
            // Obtener el objeto de configuracion desde el registry
            CoreClientConfigurator xmlClientConfig = OasisRegistry.instance()
                    .get(XMLClientConfiguratorBase.class);
            xmlClientConfig.setupConfiguration(this);
        } catch (ConfigurationException e) {
            log.error("", e);
        }
    }

    /**
     * start and stop only report the service state to the base class; no configuration is loaded
     * or saved here.
     */
    public void start() {
        serviceReady();
    }

    public void stop() {
        serviceStopped();
    }

    public void setDocument(Element element) {
        this.document = element;
    }

    public String getLanguageRelatedConfigurationValue(String path)
            throws ConfigurationParamException {

        // The "//" prefix matches the path anywhere in the tree and takes the first hit; for
        // example, "Application/MS-Excel/ExcelVersion" becomes
        // "//Application/MS-Excel/ExcelVersion". The path must select an element, or the cast
        // fails.
        Element elem = (Element) document.selectSingleNode("//" + path);

        if (elem == null)
            throw new ConfigurationParamException();
        return elem.getText();
    }

    public String getApplicationRelatedLang(String appName)
            throws ConfigurationParamException {
        String str = "//Application/" + appName;

        // appName is inserted into the XPath as given. A matching element with no default-lang
        // attribute yields null rather than an exception.
        Element langElement = (Element) document.selectSingleNode(str);
        if (langElement == null) {
            throw new ConfigurationParamException(appName);
        }
        return langElement.attributeValue("default-lang");

    }

    public void setApplicationRelatedLang(String lang, String appName)
            throws ConfigurationParamException {
        if (lang == null) {
            throw new ConfigurationParamException("Valor nulo");
        }

        String str = "//Application/" + appName;

        Element langElement = (Element) document.selectSingleNode(str);
        if (langElement == null) {
            throw new ConfigurationParamException(appName);
        }
        // dom4j's addAttribute replaces an existing default-lang value instead of adding a second
        // one.
        langElement.addAttribute("default-lang", lang);
    }

    public Node getDocument() {
        return document;
    }

    public void saveConfig() throws XMLConfigurationException {
        try {
            // Obtener el objeto de configuracion desde el registry
            CoreClientConfigurator xmlClientConfig = OasisRegistry.instance()
                    .get(XMLClientConfiguratorBase.class);

            // Failures from the configurator are rethrown wrapped in XMLConfigurationException.
            xmlClientConfig.saveExcelConfig();

        } catch (ConfigurationException e) {
            throw new XMLConfigurationException(e);
        }

    }

    public void setExcelRange(String range, String selectionType)
            throws ConfigurationParamException {
        // Only range is null-checked; a null selectionType makes dom4j's addAttribute remove the
        // selection-type attribute instead of setting it.
        if (range == null) {
            throw new ConfigurationParamException("Valor nulo");
        }

        String path = "//Application/MS-Excel/cellRange";

        Element langElement = (Element) document.selectSingleNode(path);
        if (langElement == null) {
            throw new ConfigurationParamException(range);
        }
        langElement.setText(range);
        langElement.addAttribute("selection-type", selectionType);
    }

    public String getExcelRange() throws ConfigurationParamException {
        String path = "//Application/MS-Excel/cellRange";


        Element langElement = (Element) document.selectSingleNode(path);
        if (langElement == null) {
            throw new ConfigurationParamException("MS-Excel");
        }
        return langElement.getText();
    }

    public void setConfigurationValue(String path, String value)
            throws ConfigurationParamException {
        if (value == null) {
            throw new ConfigurationParamException("Valor nulo");
        }

        // A missing node is reported with the value, not the path, as the exception message.
        Element element = (Element) document.selectSingleNode("//" + path);
        if (element == null) {
            throw new ConfigurationParamException(value);
        }		
        element.setText(value);	

    }
    public void setConfigurationAttribute(String path, String attribute)
            throws ConfigurationParamException {
        if (attribute == null) {
            throw new ConfigurationParamException("Valor nulo");
        }

        // Unlike setConfigurationValue, no "//" prefix is added, so a relative path is evaluated
        // from the root element. The argument becomes the attribute name, and its value is an
        // empty string.
        Element element = (Element) document.selectSingleNode(path);
        if (element == null) {
            throw new ConfigurationParamException(attribute);
        }

        element.addAttribute(attribute, "");


    }

    /**
     * Mutador para establecer el separador numerico de miles y decimal en la
     * version de excel
     *
     * @param decimalSep
     *            separador numerico decimal
     * @param thousandsSep
     *            separador numerico de miles
     * @throws ConfigurationParamException
     *             error de configuracion
     */
    public void setNumbersSeparator(String decimalSep, String thousandsSep)
            throws ConfigurationParamException {

        // Both paths are relative, and setConfigurationValue adds the "//" prefix. The decimal
        // value is written first, so if the thousands write fails, the decimal change stays in the
        // tree.
        String path = "Application/MS-Excel/decimal-separator";
        setConfigurationValue(path, decimalSep);

        path = "Application/MS-Excel/thousands-separator";
        setConfigurationValue(path, thousandsSep);
    }

    public String getSelectedWorkBook() throws ConfigurationParamException {

        String path = "//Application/MS-Excel/workbook";
        Element langElement = (Element) document.selectSingleNode(path);
        if (langElement == null) {
            throw new ConfigurationParamException("MS-Excel");
        }
        return langElement.getText();
    }

    public String getSelectedSheet() throws ConfigurationParamException {

        String path = "//Application/MS-Excel/sheet";
        Element langElement = (Element) document.selectSingleNode(path);
        if (langElement == null) {
            throw new ConfigurationParamException("MS-Excel");
        }
        return langElement.getText();
    }

    public String getNumbersSeparator(String sepNumber)
            throws ConfigurationParamException {
        String path;

        // Only the exact string "decimal" selects the decimal separator; any other value,
        // including "thousands", reads the thousands separator, and a null argument throws
        // NullPointerException.
        if (sepNumber.equals("decimal")) {
            path = "//Application/MS-Excel/decimal-separator";
            Element langElement = (Element) document.selectSingleNode(path);
            if (langElement == null) {
                throw new ConfigurationParamException("MS-Excel");
            }
            return langElement.getText();
        } else {
            path = "//Application/MS-Excel/thousands-separator";
            Element langElement = (Element) document.selectSingleNode(path);
            if (langElement == null) {
                throw new ConfigurationParamException("MS-Excel");
            }
            return langElement.getText();
        }

    }

    /**
     * Mutador para establecer los argumentos correspondiente a la version de
     * excel utilizada
     *
     * @param excelVs
     *            numero de version de excel
     * @param excelLang
     *            lenguaje de la version de excel
     * @throws ConfigurationParamException
     *             error de configuracion
     */
    public void setExcelVs(String excelVs, String excelLang)
            throws ConfigurationParamException {

        String path = "Application/MS-Excel/ExcelVersion";
        String rowPath = "Application/MS-Excel/lang/" + excelLang
                + "/ROW-NAME";

        // For example, excelLang "Espanol" with excelVs "2002" writes "L" to
        // Application/MS-Excel/lang/Espanol/ROW-NAME, while "2003" writes "F". Other languages
        // leave ROW-NAME untouched. A null excelLang throws NullPointerException.
        if (excelLang.equals("Espanol")) {
            if (excelVs.equals("2000") || excelVs.equals("2002")) {
                setConfigurationValue(rowPath, "L");
            } else {
                setConfigurationValue(rowPath, "F");
            }
        }

        // The version is written after ROW-NAME, so a failure here leaves the row name already
        // changed.
        setConfigurationValue(path, excelVs);
    }

    /**
     * Accessor que obtiene la version excel a la que corresponden los argumentos
     * de configuracion
     *
     * @return version excel
     * @throws ConfigurationParamException
     *             error de configuracion
     */
    public String getExcelVs() throws ConfigurationParamException {
        String path = "Application/MS-Excel/ExcelVersion";

        Element langElement = (Element) document.selectSingleNode("//" + path);

        if (langElement == null) {
            throw new ConfigurationParamException("ROW-NAME");
        }
        return langElement.getText();
    }

    
    @Override
	public String getConfigurableName() {
    	// Unlike MarketDataConnectionManager, the name is fixed to this class, so a subclass would
    	// still report "ContextManager".
    	return ContextManager.class.getSimpleName();
    }
}
