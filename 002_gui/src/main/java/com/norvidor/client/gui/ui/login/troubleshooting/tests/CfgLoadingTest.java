/*
 * Runs the configuration checks of the login troubleshooting screen and writes what it finds to
 * the test output. execute first validates the FIX .cfg file named by the Login and stores the
 * parsed session settings in the listener's context. It then loads the perspective file and three
 * XML files through one shared ConfigurationFileManager, logging the name attribute of each
 * matching element. Each loading step catches its own ConfigurationException, so a failing file is
 * reported and the next step still runs. TestLog is an inner Log adapter whose calls all go to
 * this test's output.
 */
package com.norvidor.client.gui.ui.login.troubleshooting.tests;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigLocation;
import com.norvidor.client.configuration.configurators.ConfigurationFileManager;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.connection.ConnectionValidator;
import com.norvidor.client.gui.configurators.PerspectiveConfigResolver;
import com.norvidor.client.gui.ui.login.Login;
import com.norvidor.client.gui.ui.login.troubleshooting.Test;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;
import com.norvidor.client.util.DebugTools;
import com.norvidor.client.util.DomUtils;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;

import quickfix.SessionSettings;

public class CfgLoadingTest extends Test {
    /**
     * Context key under which testFixconfig stores the SessionSettings, so any holder of the same
     * TestListener can read them back with getContextObject.
     */
    public static final String FIX_SETTINGS = "FixSettings";
    /**
     * Supplies the .cfg path and file name read by testFixconfig.
     */
    private final Login login;
    public static final String TIME_FORMAT = "HH:mm:ss.SSS";
    /**
     * Class logger; Java keeps this field apart from the inherited log(String) method, so
     * log.error goes here and log(...) goes to the test output.
     */
    private static final Log log = LogFactory.getLog(CfgLoadingTest.class);

    public CfgLoadingTest(String name, Login login) {
        super(name);
        this.login = login;
    }
    /**
     * Reports every level as enabled and sends each call to the enclosing test's log(String). A
     * null message throws NullPointerException from toString(), and the two-argument forms write
     * the throwable's toString() in place of the message.
     */
    class TestLog implements Log{
        public boolean isDebugEnabled() {
            return true;
        }
        public boolean isErrorEnabled() {
            return true;
        }
        public boolean isFatalEnabled() {
            return true;
        }
        public boolean isInfoEnabled() {
            return true;
        }
        public boolean isTraceEnabled() {
            return true;
        }
        public boolean isWarnEnabled() {
            return true;
        }
        public void trace(Object message) {
            log(message.toString());
        }
        public void trace(Object message, Throwable t) {
            log(t.toString());
        }
        public void debug(Object message) {
            log(message.toString());
        }
        public void debug(Object message, Throwable t) {
            log(t.toString());
        }
        public void info(Object message) {
            log(message.toString());
        }
        public void info(Object message, Throwable t) {
            log(t.toString());
        }
        public void warn(Object message) {
            log(message.toString());
        }
        public void warn(Object message, Throwable t) {
            log(t.toString());
        }
        public void error(Object message) {
            log(message.toString());
        }
        public void error(Object message, Throwable t) {
            log(t.toString());
        }
        public void fatal(Object message) {
            log(message.toString());
        }

        public void fatal(Object message, Throwable t) {
            log(t.toString());
        }
    }
    /**
     * The FIX check runs first; the four XML loads that follow share one ConfigurationFileManager.
     */
    public void execute(){
        testFixconfig();
        log("Loading perspective configuration file..");
        ConfigurationFileManager configMgr = new ConfigurationFileManager();
        testPerspectivesconfigFile(configMgr);

        // Each call gives a file, an XPath selecting its elements and the attribute to print; for
        // example, every column under ColumnsPropertiesByDefault is logged by its name attribute.
        loadConfigFile(configMgr, "filter_templates.xml", "//templates/category/filterList", "name");
        loadConfigFile(configMgr, "user_pref_view_config.xml", "//ColumnsPropertiesUserPreferences/column", "name");
        loadConfigFile(configMgr, "default_view_config.xml", "//ColumnsPropertiesByDefault/column", "name");

    }
    private void testPerspectivesconfigFile(ConfigurationFileManager configMgr) {
        // The file name comes from the registered PerspectiveConfigResolver, so the test loads
        // whichever perspective file the resolver reports.
        PerspectiveConfigResolver configResolver = SingletonRegistry.getSingleton(PerspectiveConfigResolver.class);
        String filename = configResolver.getPerspectiveConfigFileName();
        // The logged URL is the config base and the file name joined with no separator.
        log("URL : " + ConnectionLineManager.getConfig() + filename);
        try {
            // Uses REMOTE_OR_USER_LOCATION, whereas loadConfigFile uses REMOTE_LOCATION only.
            Document doc = configMgr.getConfigurationInfo(filename, ConfigLocation.REMOTE_OR_USER_LOCATION);
            List<Element> perspectivesNodes = DomUtils.selectElements(doc, "//Perspectives/perspective");
            for (Element perspectiveElement : perspectivesNodes) {
                // attributeValue gives null when the attribute is missing, which is logged as the
                // text null.
                String perspectiveName = perspectiveElement.attributeValue("name");
                log("..Found perspective with name : " + perspectiveName + " .");
            }
            log("..Successfully loaded perspective config " + filename + " .");
        }
        catch (com.norvidor.client.configuration.exceptions.ConfigurationException e) {
            // The failure is written twice, the stack trace to the test output and the exception
            // to the class logger; the method then returns and execute goes on.
            log(DebugTools.getStackTrace(e));
            log.error("", e);
        }
    }
    private void testFixconfig() {
        String configPath = login.getCfgFilepath();
        String configFilename = login.getCfgFilename();

        log("Cfg filename=" + configFilename + ", path=" + configPath);
        // The settings are read back from the same ConnectionValidator after validation; a null
        // result is reported as a failed load.
        ConnectionValidator.instance().validateConfigFile(configPath, configFilename);
        SessionSettings settings = ConnectionValidator.instance().getOrderRoutingSessionSettings();

        if (settings != null) {
            // Store the settings in the listener's context
            getTestListener().setContextObject(FIX_SETTINGS, settings);
            // Puts a tab after every line break so the dump sits indented under its heading; for
            // example, lines a and b come out as a, then tab b.
            String contents = settings.toString().replaceAll(EOL, EOL + "\t");
            log("FIX cfg file contents : " + EOL + contents);
            log(".cfg file successfully loaded." + EOL);
        } else {
            log(".cfg file failed to load." + EOL);
        }
    }
    /**
     * Loads filename from REMOTE_LOCATION and logs nameAttr of every element that tag selects; an
     * empty selection logs only the success line.
     */
    private void loadConfigFile(ConfigurationFileManager configMgr, String filename, String tag, String nameAttr) {
        try {
            log("Loading file '" + filename + "' from location " + ConfigLocation.REMOTE_LOCATION);
            Document doc = configMgr.getConfigurationInfo(filename, ConfigLocation.REMOTE_LOCATION);
            // tag is an XPath expression, not a plain element name
            List<Element> targetNodes = DomUtils.selectElements(doc, tag);

            for (Element targetElement : targetNodes) {
                String elementName = targetElement.attributeValue(nameAttr);
                log("---> Read element '" + elementName + "' .");
            }
            log("..Successfully loaded file '" + filename + "' ." + EOL);
        }  catch (ConfigurationException e) {
            // Only the exception text is logged, and execute still tries the next file.
            log(e.toString());
        }
    }
}
