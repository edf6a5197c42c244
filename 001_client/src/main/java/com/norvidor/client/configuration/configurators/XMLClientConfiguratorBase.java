/*
 * Base client configurator that maps configurable classes to the configurators that set them up.
 * The map fills on the first setupConfiguration call: hosts.txt from the user location seeds the
 * name store, connections_data.xml from the server backs both connection managers, and subclasses
 * add their own entries. setupConfiguration then picks a configurator by type, applies it and
 * records the configurable by name. saveConfig later uses that name to write the object's XML back
 * through the ConfigurationFileManager.
 */
package com.norvidor.client.configuration.configurators;

import com.norvidor.client.communications.dns.NameStore;
import com.norvidor.client.configuration.ConfigLocation;
import com.norvidor.client.configuration.configurators.exception.NoSuchConfiguratorException;
import com.norvidor.client.configuration.configurators.interfaces.ConfigurableInterface;
import com.norvidor.client.configuration.configurators.interfaces.ConfiguratorInterface;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.services.connection.manager.MarketDataConnectionManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.context.interfaces.ContextService;
import com.norvidor.client.services.context.manager.ContextManager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;

public abstract class XMLClientConfiguratorBase implements CoreClientConfigurator {

    private final static Log log = LogFactory.getLog(XMLClientConfiguratorBase.class);
    /**
     * Keys are configurable types; a lookup matches any key that is a supertype of the requested
     * class, not only an exact key.
     */
    private final Map<Class<? extends ConfigurableInterface>, ConfiguratorInterface> configurators;
    /**
     * Configurables stored by their configurable name; a second one with the same name replaces
     * the first.
     */
    private Hashtable<String, ConfigurableInterface> configurablesHash = null;
    private ConfigurationFileManager configMgr = null;

    public XMLClientConfiguratorBase() {
        this.configMgr = new ConfigurationFileManager();
        this.configurablesHash = new Hashtable<>();
        this.configurators = new HashMap<Class<? extends ConfigurableInterface>, ConfiguratorInterface>();
    }

    private void load() {
        // A non-empty map means loading already ran; an empty one, including after a failure
        // before anything was registered, makes the next call try again.
        if (!configurators.keySet().isEmpty()) {
            return;
        }
        try {
            loadConfigurators();
            loadSpecificConfigurators();
        } catch (ConfigurationException e) {
            // Load errors are only logged, so setupConfiguration carries on and a missing
            // configurator shows up as a NoSuchConfiguratorException from configure.
            log.error("", e);
        }
    }

    private Map<Class<? extends ConfigurableInterface>, ConfiguratorInterface> getConfigurators() throws ConfigurationException {
        return configurators;
    }

    protected abstract void loadSpecificConfigurators() throws ConfigurationException;

    private void loadConfigurators() throws ConfigurationException {
        configurators.clear();

        // When hosts.txt is missing or unreadable the string is empty and no hosts are added.
        String hostsFile = configMgr.getConfigurationInfoAsString("hosts.txt", ConfigLocation.USER_LOCATION);
        initDNS(hostsFile);

        Document connectionsDocument = this.getDocument("connections_data.xml", ConfigLocation.REMOTE_LOCATION);

        // Both managers get separate configurator instances that share the same parsed document.
        register(OrderRoutingConnectionManager.class,
                new ConnectionServiceConfigurator(connectionsDocument));

        register(MarketDataConnectionManager.class,
                new ConnectionServiceConfigurator(connectionsDocument));
    }

    protected void register(Class<? extends ConfigurableInterface> configurable,
                            Configurator configurator) {
        configurators.put(configurable, configurator);
        log.info("registered class: " + configurable.getSimpleName());
    }

    public Document getDocument(String infoKey, ConfigLocation location) throws ConfigurationException {
        return configMgr.getConfigurationInfo(infoKey, location);
    }

    /**
     * Here the hosts information is loaded in order to set the DNS
     *
     * @param hostsFile Hosts formated data
     */
    private void initDNS(String hostsFile) {
        Map<String, String> hosts = getHostsMap(hostsFile);

        for (Map.Entry<String, String> entry : hosts.entrySet()) {
            NameStore.getInstance().put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Creates a map with the information read from hosts.txt file
     */
    private Map<String, String> getHostsMap(String hostsFile) {
        Map<String, String> hosts = new HashMap<String, String>();
        // Splits on \r\n, \n or \r, so files with any of these line endings parse the same way.
        String lines[] = hostsFile.split("\\r?\\n|\\r");

        for (String line : lines) {
            // Only lines whose first character is # count as comments; an indented # line is
            // parsed as data.
            if (line.startsWith("#") || line.trim().length() <= 0) {
                continue;
            }

            String[] elements = line.trim().split("\\s+");

            String ip = elements[0];

            for (int i = 1; i < elements.length; i++) {
                String element = elements[i];

                log.debug("Adding host data: " + element + "->" + ip);

                hosts.put(element, ip);
            }
        }

        return hosts;
    }

    /**
     * Retrieves the configurator that can be used to configure the given class, based on the rule that
     * the configurator is somehow "compatible" with the class passed in.
     * This compatibility means that the given clazz can be cast to the type
     * of one of the configurator keys in the internal map.
     *
     * @throws NoSuchConfiguratorException
     * @throws ConfigurationException
     */
    public ConfiguratorInterface getConfigurator(Class<?> clazz) throws NoSuchConfiguratorException, ConfigurationException {
        // HashMap order is unspecified, so if more than one key is a supertype of clazz, which
        // configurator is returned is not fixed.
        for (Iterator<Class<? extends ConfigurableInterface>> it = getConfigurators().keySet().iterator(); it.hasNext(); ) {
            Class<?> configurableClass = it.next();

            if (configurableClass.isAssignableFrom(clazz)) {
                return getConfigurators().get(configurableClass);
            }
        }

        throw new NoSuchConfiguratorException("No configurator found for class: " + clazz);
    }

    public void setupConfiguration(ConfigurableInterface configurable) throws ConfigurationException {
        // load must run before configure so the map is filled; addConfigurable is reached only if
        // configuration succeeded, because a thrown exception skips it.
        this.load();
        this.configure(configurable);
        this.addConfigurable(configurable);
    }


    private void addConfigurable(ConfigurableInterface configurable) {
        String name = configurable.getConfigurableName();
        configurablesHash.put(name, configurable);
    }

    private ConfigurableInterface getConfigurable(String configurableName) {
        return configurablesHash.get(configurableName);
    }

    private void configure(ConfigurableInterface configurable) throws ConfigurationException {
        try {
            ConfiguratorInterface configurator = this.getConfigurator(configurable.getClass());
            configurator.configure(configurable);
        } catch (NoSuchConfiguratorException e) {
            throw new ConfigurationException(e);
        }
    }

    public void saveExcelConfig() throws ConfigurationException {
        // Uses the configurator registered for ContextService or a supertype and the configurable
        // recorded under ContextManager's simple name, and saves its XML as excel_config.xml.
        this.saveConfig(ContextService.class, ContextManager.class.getSimpleName(), "excel_config.xml");
    }

    protected void saveConfig(Class<?> clazz, String configurableName, String key) throws ConfigurationException {
        try {
            ConfiguratorInterface configurator = this.getConfigurator(clazz);
            // The configurable must have gone through setupConfiguration under this name;
            // otherwise this returns null.
            ConfigurableInterface configurable = this.getConfigurable(configurableName);
            Element element = configurator.getXMLProperties(configurable);
            configMgr.saveConfiguration(key, element);
        } catch (NoSuchConfiguratorException e) {
            throw new ConfigurationException(e);
        }
    }

    public ConfigurationFileManager getConfigMgr() {
        return configMgr;
    }
}
