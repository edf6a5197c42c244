/*
 * Converts the proxy sections of the application-level preferences.xml to the newer settings
 * layout. execute stops if the new-format entry is already present. Otherwise generateNewSettings
 * reads the old FIX.proxy section, and the section it points to, into a SimpleProxySettings.
 * removeOldSettings then detaches the old sections, and the settings are copied into a fresh
 * OasisPreferences instance that writes its XML under the document root. Reading must come before
 * removal because both steps use the same old sections.
 */
package com.norvidor.client.gui.versioning;

import com.norvidor.client.OasisConstants;
import com.norvidor.client.gui.versioning.util.UpdaterTools;
import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.util.proxy.ProxyVersion;
import com.norvidor.client.util.proxy.SimpleProxySettings;
import com.norvidor.client.versioncontrol.Updater;

import java.util.function.Consumer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Updates the proxy settings of the configuration file to the new format.
 */
public class ProxyConfigUpdater implements Updater {

    private static final Log log = LogFactory.getLog(ProxyConfigUpdater.class);
    
    private boolean hasNewSettings( Document doc ){
        
        // check if contains setting from the new format
        String selector = "//Section[@name='FIX.proxy']" + "/entry[@name='proxyHost']";
        // Only the presence of a proxyHost entry under FIX.proxy counts; its value is not checked.
        Element fixElement = (Element) doc.selectSingleNode(selector);
        return fixElement != null;
    }
    
    private SimpleProxySettings generateNewSettings( Document doc ){
        
        SimpleProxySettings settings = new SimpleProxySettings();    
        log.info("Generated new settings : " + OasisConstants.EOL + settings);

        Element fixElement = (Element) doc.selectSingleNode("//Section[@name='FIX.proxy']");

        String fixProxyType = null;
        if ( fixElement != null ){
            Element typeElement = (Element) fixElement.selectSingleNode("entry[@name='type']");
            if ( typeElement != null ){
                fixProxyType = typeElement.attributeValue("value");
            }
        }
        
        // The FIX.proxy type names the section to read, so type SOCKS leads to the SOCKS.proxy
        // section. A missing type or DIRECT skips this block and leaves the proxy fields as
        // SimpleProxySettings created them.
        if (fixProxyType != null && !"DIRECT".equals(fixProxyType) ){
            settings.setFixProxyActive(false);
            
            Element defElement = (Element) doc.selectSingleNode("//Section[@name='" + fixProxyType + ".proxy']");
            
            if ( defElement != null ){
                Element hostElement = (Element) defElement.selectSingleNode("entry[@name='host']");
                // A missing entry gives an empty string, while an entry without a value attribute
                // gives null; only a null host or port turns the proxy inactive below.
                settings.setFixProxyHost( hostElement == null ? "" : hostElement.attributeValue("value"));
                
                Element portElement = (Element) defElement.selectSingleNode("entry[@name='port']");
                settings.setFixProxyPort( portElement == null ? "" : portElement.attributeValue("value"));
                
                Element versionElement = (Element) defElement.selectSingleNode("entry[@name='version']");
                String version = versionElement == null ? "" : versionElement.attributeValue("value");
                // The version is looked up from the proxy type together with the version text,
                // which is empty when the entry is missing.
                ProxyVersion proxyVersion = ProxyVersion.valueOf(fixProxyType, version);
                settings.setFixProxyVersion(proxyVersion);
                // The proxy stays in use only when complete: FixConnector reads host, port and
                // version of an active proxy without null checks.
                settings.setFixProxyActive(proxyVersion != null && settings.getFixProxyHost() != null
                        && settings.getFixProxyPort() != null);
            }
        }
        
        // Set whether or not an old proxy was found.
        settings.setUseSystemProperties(true);
        
        return settings;
    }

    private void removeOldSettings( Document doc ){
        Node node;
        
        // Each lookup detaches only the first matching section of that name.
        node = doc.selectSingleNode("//Section[@name='FIX.proxy']");
        if ( node != null )
            node.detach();
        
        node = doc.selectSingleNode("//Section[@name='HTTP.proxy']");
        if ( node != null )
            node.detach();
        
        node = doc.selectSingleNode("//Section[@name='REST.proxy']");
        if ( node != null )
            node.detach();
        
        node = doc.selectSingleNode("//Section[@name='SOCKS.proxy']");
        if ( node != null )
            node.detach();
    }
    
    @Override
    public void execute() throws Exception {

        UpdaterTools updaterTools = new UpdaterTools();
        
        Consumer<Document> xmlProcessor = document -> {
            
            if ( hasNewSettings(document) ){
                log.info("settings already in new format, will not apply changes.");
                return;
            }

            SimpleProxySettings settings = generateNewSettings(document);
            
            removeOldSettings(document);
            
            OasisPreferences prefs = OasisPreferences.instance("empty-container", "");
            settings.copyToOasisPrefs(prefs);
            
            // move new config under new Preferences top level schema element          
            prefs.generateXML( document.getRootElement() );
        };

        // Only the preferences.xml in the root's own config directory is converted, not the
        // per-user copies.
        updaterTools.processAppConfigFile("preferences.xml", xmlProcessor);
        
        log.info("..execution completed.");
    }
}
