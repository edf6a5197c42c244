/*
 * Test helpers that open an HTTP connection through a fixed proxy and log what OasisFileUtils.dump
 * returns for the response stream; main runs the default-proxy variant.
 */
package com.norvidor.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NetworkUtils {
  
  private static final Log log = LogFactory.getLog(NetworkUtils.class);
  
  public static class ProxySel extends ProxySelector {

    @Override
    public List<Proxy> select(URI uri) {
      return null;
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    }
  }
  
    public static void main (String []args) {
    log.info("Executing main..");
      String urlString = "http://192.168.12.248";
      connectDefault (urlString);
    log.info("..done");
  }
  
  public static void connectExplicitProxy (String urlString) {
    // The proxy applies to this one connection only.
    Proxy proxy = new Proxy (Proxy.Type.HTTP, new InetSocketAddress ("192.168.12.20", 80));
    try {
      URL url = new URL (urlString);
      URLConnection conn = url.openConnection(proxy);
      
      InputStream is = conn.getInputStream();
      log.info (OasisFileUtils.dump("NetworkUtils", is));
      
    } catch (Exception e) {
      log.error("", e);
    }
  }
  
  public static void connectDefault (String urlString) {

    try {
      URL url = new URL (urlString);
      // These system properties steer every later HTTP connection in the JVM that goes through the
      // default proxy selector, not just this one.
      System.setProperty("http.proxyHost", "192.168.12.20");
      System.setProperty("http.proxyPort", "80");
      URLConnection conn = url.openConnection();
      
      InputStream is = conn.getInputStream();
      log.info (OasisFileUtils.dump("NetworkUtils", is));
      
    } catch (Exception e) {
      log.error("", e);
    }    
  }
  
}
