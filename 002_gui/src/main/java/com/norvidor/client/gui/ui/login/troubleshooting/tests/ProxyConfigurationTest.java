/*
 * Dumps the proxy setup in three labelled sections, each ended by a blank line. The first lists
 * JVM system properties whose names mention proxy. The second shows the proxy the default
 * ProxySelector picks for the two web service URLs from ConnectionLineManager. The third is the
 * string form of the SimpleProxySettings instance.
 */
package com.norvidor.client.gui.ui.login.troubleshooting.tests;

import com.norvidor.client.gui.ui.login.troubleshooting.Test;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;
import com.norvidor.client.util.proxy.SimpleProxySettings;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Predicate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProxyConfigurationTest extends Test {
    private static final Log logger = LogFactory.getLog(ProxyConfigurationTest.class);

    public ProxyConfigurationTest(String name) {
        super(name);
    }

    @Override
    public void execute() {
        dumpSystemProxyProperties();
        dumpProxySelector();
        dumpOasisProxySettings();
    }
    private void dumpSystemProxyProperties() {
        log("System proxy properties ---------------");
        // Case-insensitive match on the key, so http.proxyHost and socksProxyHost both pass.
        Predicate<String> filter = (text) -> text.toLowerCase().indexOf("proxy") != -1;
        Enumeration<?> props = System.getProperties().propertyNames();
        while (props.hasMoreElements()) {
            Object key = props.nextElement();
            // Keys are turned into strings by concatenation because propertyNames yields plain
            // Objects.
            if (filter.test("" + key)) {
                log("" + key + "= " + System.getProperty("" + key));
            }
        }
        log("");
    }
    private void dumpProxySelector() {
        log("JVM proxy selector ---------------------");
        String url = ConnectionLineManager.getWs();
        log(url + " ---> " + getJvmProxyConfig(url));
        url = ConnectionLineManager.getWsOms();
        log(url + " ---> " + getJvmProxyConfig(url));
        log("");
    }
    private void dumpOasisProxySettings() {
        log("Oasis proxy properties ----------------");
        SimpleProxySettings proxySettings = SimpleProxySettings.instance();
        log(proxySettings.toString());
        log("");
    }
    /**
     * Returns the first proxy the default selector lists for url, or null when the list is empty
     * or url is not a valid URI. The syntax error goes only to the class logger, so the test
     * output then shows null; a direct route prints as DIRECT.
     */
    public Proxy getJvmProxyConfig(String url) {
        Proxy proxy = null;
        try {
            URI uri = new URI(url);
            List<Proxy> proxies = ProxySelector.getDefault().select(uri);
            proxy = proxies.isEmpty() ? null : proxies.get(0);
        }
        catch (URISyntaxException e) {
            logger.error("", e);
        }
        return proxy;
    }
}
