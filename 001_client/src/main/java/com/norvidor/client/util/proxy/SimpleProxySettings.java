/*
 * Holds the REST and FIX proxy options, loads them from the application preferences when
 * constructed, and writes them back on request. The constructor calls loadFromXml, which fills
 * every field from the "REST.proxy" and "FIX.proxy" sections; setters then change the in-memory
 * state, and persist writes it through copyToOasisPrefs and prefs.save before calling
 * applySettings. getActiveRestProxy turns the REST state into a host and port, either from the
 * stored fields or from the JVM's default ProxySelector. instance() hands out the copy held by the
 * SingletonRegistry.
 */
package com.norvidor.client.util.proxy;

import com.norvidor.client.OasisConstants;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.util.OasisFileUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This POJO contains the simple and easy to persist configuration options for a rest and a fix project
 * and offers the proxy that is applicable for a certain address.
 *
 */
public class SimpleProxySettings {

  private static final Log log = LogFactory.getLog(SimpleProxySettings.class);

  // Configuration keys
  public static final String REST_PROXY_SECTION = "REST.proxy";
  public static final String FIX_PROXY_SECTION = "FIX.proxy";
  public static final String PROXY_ACTIVE = "active";
  public static final String PROXY_HOST = "proxyHost";
  public static final String PROXY_PORT = "proxyPort";
  public static final String PROXY_TYPE = "proxyType";

  public static final String USE_SYSTEM_PROPERTIES = "useSystemProperties";
  
  // State
  private boolean fixProxyActive = false;
  private boolean restProxyActive = false;

  private ProxyVersion fixProxyVersion = null;
  private String fixProxyHost = null;
  private String fixProxyPort = null;

  private ProxyVersion restProxyVersion = null;
  private String restProxyHost = null;
  private String restProxyPort = null;
  /**
   * Read only by getActiveRestProxy, so it affects REST proxy lookup and nothing on the FIX side.
   */
  private boolean useSystemProperties = false ;
  
  /**
   * Used only by toString to indent and end each line of the dump.
   */
  private final String TAB = "    ";
  private final String EOL = OasisConstants.EOL;

  /**
   * Immutable host and port pair returned by getActiveRestProxy; the port is already parsed to an
   * int.
   */
  public static class ProxyData {

    public final String host;
    public final int port;

    public ProxyData(String host, int port) {
      this.host = host;
      this.port = port;
    }

    @Override
    public String toString() {
      return "ProxyData [host=" + host + ", port=" + port + "]";
    }

  }
  // ------------------------------------------------------------------------
  /** Initialize empty, then immediately load from the config file */
  public SimpleProxySettings() {
    // Loading here means the getters show the stored preferences as soon as the object exists.
    loadFromXml();
  }
  
  public boolean isUseSystemProperties()
  {
    return useSystemProperties;
  }
  
  public void setUseSystemProperties( boolean useSystemProperties )
  {
    this.useSystemProperties = useSystemProperties;
  }
  
  public boolean isFixProxyActive()
  {
    return fixProxyActive;
  }
  
  /**
   * Returns null whenever the REST proxy is inactive. When active, useSystemProperties selects
   * between asking the default ProxySelector for this URL and using the stored restProxyHost and
   * restProxyPort.
   */
  public SimpleProxySettings.ProxyData getActiveRestProxy(String url)
  {
    if( !isRestProxyActive() )
    {
      return null ;
    }
    else
    {
	  if( isUseSystemProperties() )
	  {
		  try 
		  {
			URI uri = new URI(url);
			// The selector may return several candidates; only the first is used, and an empty
			// list is treated like no proxy.
			List<Proxy> proxies = ProxySelector.getDefault().select( uri );
			
			Proxy proxy = proxies.isEmpty() ? null : proxies.get(0);
			
			// A DIRECT entry means the system routes this URL without a proxy, so null is returned
			// just as for an inactive proxy.
			if( proxy == null || proxy.type() == Proxy.Type.DIRECT )
			{
				return null ;
			}
			else if( !(proxy.address() instanceof InetSocketAddress) )
			{
				return null ;
			}
			else
			{
				InetSocketAddress isa = (InetSocketAddress) proxy.address();
				// getHostString returns the configured name or literal address without a reverse
				// DNS lookup.
				return new SimpleProxySettings.ProxyData(isa.getHostString(), isa.getPort());
			}
		} 
		catch (URISyntaxException e)
		{
			log.error("", e);
			return null ;
		}
	  }
	  else
	  {
		  String host = getRestProxyHost();
		  // The port is stored as text; "8080" becomes 8080, while a null or non-numeric value
		  // makes parseInt throw NumberFormatException out of this method.
		  int port = Integer.parseInt(getRestProxyPort());
		  return new SimpleProxySettings.ProxyData(host, port);
	  }
    }
  }

  public boolean isRestProxyActive()
  {
    return restProxyActive;
  }

  public void setRestProxyActive(boolean restProxyActive)
  {
    this.restProxyActive = restProxyActive;
  }

  public ProxyVersion getRestProxyVersion()
  {
    return restProxyVersion;
  }

  public void setRestProxyVersion(ProxyVersion restProxyVersion)
  {
    this.restProxyVersion = restProxyVersion;
  }

  public String getRestProxyHost()
  {
    return restProxyHost;
  }

  public void setRestProxyHost(String restProxyHost)
  {
    this.restProxyHost = restProxyHost;
  }

  public String getRestProxyPort()
  {
    return restProxyPort;
  }

  public void setRestProxyPort(String restProxyPort)
  {
    this.restProxyPort = restProxyPort;
  }

  public void setFixProxyActive(boolean fixProxyActive)
  {
    this.fixProxyActive = fixProxyActive;
  }

  public ProxyVersion getFixProxyVersion()
  {
    return fixProxyVersion;
  }

  public void setFixProxyVersion(ProxyVersion fixProxyVersion)
  {
    this.fixProxyVersion = fixProxyVersion;
  }

  public String getFixProxyHost()
  {
    return fixProxyHost;
  }

  public void setFixProxyHost(String fixProxyHost)
  {
    this.fixProxyHost = fixProxyHost;
  }

  public String getFixProxyPort()
  {
    return fixProxyPort;
  }

  public void setFixProxyPort(String fixProxyPort)
  {
    this.fixProxyPort = fixProxyPort;
  }

  /** Save the configuration to OASIS preferences */
  public void persist()
  {
    log.info("Persisting proxy settings..");

    OasisPreferences prefs = OasisPreferences.instance(OasisFileUtils.getOasisApp(), "");
    // Settings are saved before applySettings runs, so they are stored even if applying them
    // fails.
    saveToXml(prefs);

    log.info("..proxy settings persisted.");
    applySettings();
    log.info("..proxy settings applied.");
  }

  /** copy current configuration to prefs */
  public void copyToOasisPrefs(OasisPreferences prefs)
  {
    // Booleans and versions are stored as text; a version is stored through its toString, for
    // example "SOCKS 5", which ProxyVersion.valueOf(String) maps back in loadFromXml, while a null
    // version is stored as "null", which matches no entry and loads back as null.
    prefs.put(FIX_PROXY_SECTION, PROXY_ACTIVE, "" + fixProxyActive);
    prefs.put(FIX_PROXY_SECTION, PROXY_TYPE, "" + fixProxyVersion);
    prefs.put(FIX_PROXY_SECTION, PROXY_HOST, fixProxyHost);
    prefs.put(FIX_PROXY_SECTION, PROXY_PORT, fixProxyPort);

    prefs.put(REST_PROXY_SECTION, PROXY_ACTIVE, "" + restProxyActive);
    prefs.put(REST_PROXY_SECTION, PROXY_TYPE, "" + restProxyVersion);
    prefs.put(REST_PROXY_SECTION, PROXY_HOST, restProxyHost);
    prefs.put(REST_PROXY_SECTION, PROXY_PORT, restProxyPort);
    
    prefs.put(REST_PROXY_SECTION, USE_SYSTEM_PROPERTIES, "" + useSystemProperties);
  }

  public void saveToXml(OasisPreferences prefs)
  {
    // copyToOasisPrefs only fills prefs in memory; the save call that follows is what writes them
    // out.
    copyToOasisPrefs(prefs);
    prefs.save();
  }

  private void loadFromXml()
  {
    log.info("loadFromXml..");
    OasisPreferences prefs = OasisPreferences.instance(OasisFileUtils.getOasisApp(), "");
    log.info("..got the OasisPreferences");

    // ------------------------------------------------------------
    // Load REST settings
    // ------------------------------------------------------------
    String restActiveStr = prefs.get(REST_PROXY_SECTION, PROXY_ACTIVE);
    // parseBoolean gives true only for "true" in any letter case, so a missing or unexpected value
    // leaves the proxy inactive.
    restProxyActive = Boolean.parseBoolean(restActiveStr);
    
    String useSystemPropertiesStr = prefs.get(REST_PROXY_SECTION, USE_SYSTEM_PROPERTIES);
    useSystemProperties = Boolean.parseBoolean(useSystemPropertiesStr);

    String restVersionStr = prefs.get(REST_PROXY_SECTION, PROXY_TYPE);
    // A null or unknown display string yields a null version rather than an exception.
    restProxyVersion = ProxyVersion.valueOf(restVersionStr);

    restProxyHost = prefs.get(REST_PROXY_SECTION, PROXY_HOST);
    restProxyPort = prefs.get(REST_PROXY_SECTION, PROXY_PORT);

    // ------------------------------------------------------------
    // Load FIX settings
    // ------------------------------------------------------------
    String fixActiveStr = prefs.get(FIX_PROXY_SECTION, PROXY_ACTIVE);
    fixProxyActive = Boolean.parseBoolean(fixActiveStr);

    String fixVersionStr = prefs.get(FIX_PROXY_SECTION, PROXY_TYPE);
    fixProxyVersion = ProxyVersion.valueOf(fixVersionStr);

    fixProxyHost = prefs.get(FIX_PROXY_SECTION, PROXY_HOST);
    fixProxyPort = prefs.get(FIX_PROXY_SECTION, PROXY_PORT);

    log.info(".. loadFromXml completed.");
  }

  /**
   * Returns whatever object the SingletonRegistry holds for this class rather than constructing
   * one here.
   */
  public static SimpleProxySettings instance() {
    return SingletonRegistry.getSingleton(SimpleProxySettings.class);
  }

  @Override
  public String toString() {

    StringBuilder sb = new StringBuilder();

    // Output starts with two line breaks and puts a blank line between the REST block and the FIX
    // block.
    sb.append(EOL).append(EOL);
    sb.append(TAB).append("useSystemProperties : ").append(useSystemProperties).append(EOL);
    sb.append(TAB).append("restProxyActive     : ").append(restProxyActive).append(EOL);
    sb.append(TAB).append("restProxyVersion    : ").append(restProxyVersion).append(EOL);
    sb.append(TAB).append("restProxyHost       : ").append(restProxyHost).append(EOL);
    sb.append(TAB).append("restProxyPort       : ").append(restProxyPort).append(EOL);

    sb.append(EOL);

    sb.append(TAB).append("fixProxyActive      : ").append(fixProxyActive).append(EOL);
    sb.append(TAB).append("fixProxyVersion     : ").append(fixProxyVersion).append(EOL);
    sb.append(TAB).append("fixProxyHost        : ").append(fixProxyHost).append(EOL);
    sb.append(TAB).append("fixProxyPort        : ").append(fixProxyPort).append(EOL);

    return sb.toString();
  }

  /** applies proxy settings; currently only logs */
  private void applySettings()
  {
    log.info("Applying proxy settings");
  }
}
