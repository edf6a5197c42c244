/*
 * Adds connection troubleshooting checks to a test model in a fixed order. First come the Java
 * version, Oasis version and proxy configuration checks. Next come name resolution and TCP checks
 * against the web-services URL, REST connectivity and invocation against the same URL, and TCP
 * connectivity to the OMS URL. Configuration loading for the view's login follows, and the list
 * ends with name resolution and TCP checks against the FIX host and port. Host and port come from
 * parsing each URL with java.net.URL, using the protocol's default port when the URL gives none.
 */
package com.norvidor.client.gui.ui.login;

import com.norvidor.client.gui.ui.login.troubleshooting.TestModel;
import com.norvidor.client.gui.ui.login.troubleshooting.TestView;
import com.norvidor.client.gui.ui.login.troubleshooting.tests.CfgLoadingTest;
import com.norvidor.client.gui.ui.login.troubleshooting.tests.JavaVersionTest;
import com.norvidor.client.gui.ui.login.troubleshooting.tests.NameResolutionTest;
import com.norvidor.client.gui.ui.login.troubleshooting.tests.OasisVersionTest;
import com.norvidor.client.gui.ui.login.troubleshooting.tests.ProxyConfigurationTest;
import com.norvidor.client.gui.ui.login.troubleshooting.tests.TcpConnectionTest;
import com.norvidor.client.gui.ui.login.troubleshooting.tests.WSInvocationTest;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Fills a TestModel with the connection troubleshooting tests.
 */
public class ConnectionTestSuite {
	
	//Log
	private static final Log log = LogFactory.getLog(ConnectionTestSuite.class);

   /**
     * <p> Adds instances of Test implementations to the TestModel.
     */
    public void setupConnectionTests(TestView testView, TestModel testModel) {

    	testModel.addTest(new JavaVersionTest(""));
    	testModel.addTest(new OasisVersionTest(""));
        testModel.addTest(new ProxyConfigurationTest(""));
                    	
            		
    	String webservicesUrl = ConnectionLineManager.getWs();
    	log.info("Config URL : " + webservicesUrl);
    	// Each URL group has its own try, so a malformed URL only logs and drops that group's
    	// tests while later groups are still added.
    	try {
            URL url = new URL(webservicesUrl);
            
            int port = url.getPort();
            if(port == -1) {
                port = url.getDefaultPort();
            }
            log.info("Config URL host : " + url.getHost());
            log.info("Config URL port : " + port);
            
            testModel.addTest(new NameResolutionTest("Config", url.getHost()));
            testModel.addTest(new TcpConnectionTest("Config", url.getHost(), port));
        } catch (MalformedURLException e) {
        	log.error("", e);
        }
        
        try {
			// getWs is parsed again here, so the REST tests target the same host and port as the
			// Config tests.
			Endpoint restEndpoint = this.getEndpoint(ConnectionLineManager.getWs());
    		testModel.addTest(new TcpConnectionTest("REST Connectivity", restEndpoint.host, restEndpoint.port));
            testModel.addTest(new WSInvocationTest("REST Invocation", restEndpoint.host, restEndpoint.port));
		} catch (MalformedURLException e) {
			log.error("", e);
		}

        try {
			Endpoint omsEndpoint = this.getEndpoint(ConnectionLineManager.getWsOms());
    		testModel.addTest(new TcpConnectionTest("OMS REST Connectivity", omsEndpoint.host, omsEndpoint.port));
		} catch (MalformedURLException e) {
			log.error("", e);
		}

        // The loading test receives the login taken from the view.
        testModel.addTest(new CfgLoadingTest("", testView.getLogin()));

        // The FIX host and port are used as given, without parsing, and their tests are added
        // unconditionally.
        int port = ConnectionLineManager.getFixPort();
        String host = ConnectionLineManager.getFixHost();
        
        log.info("Fix URL host : " + host);
        log.info("Fix URL port : " + port);
        testModel.addTest(new NameResolutionTest("FIX", host));
        testModel.addTest(new TcpConnectionTest("FIX", host, port));
    }
    
    /**
     * Immutable host/port pair returned by getEndpoint.
     */
    private static class Endpoint {
    	public final String host;
    	public final int port;
    	public Endpoint(String host, int port) {
    		this.host = host;
    		this.port = port;
    	}
    }
    
    private Endpoint getEndpoint(String urlStr) throws MalformedURLException {
    	URL url = new URL(urlStr);
    	// Same default-port fallback as in setupConnectionTests, written as one expression.
    	int port = (url.getPort() != -1) ? url.getPort() : url.getDefaultPort();
    	return new Endpoint(url.getHost(), port);
    }
}
