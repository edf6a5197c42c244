/*
 * Checks that a TCP connection to host and port opens within the timeout. The socket goes through
 * the application's REST proxy when one is active for the web service URL, and connects directly
 * otherwise. Each step is logged, and any IOException is logged as a stack trace. main runs the
 * test on its own against localhost:9999, sending its messages to the console.
 */
package com.norvidor.client.gui.ui.login.troubleshooting.tests;

import com.norvidor.client.gui.ui.login.troubleshooting.Test;
import com.norvidor.client.gui.ui.login.troubleshooting.TestListener;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;
import com.norvidor.client.util.DebugTools;
import com.norvidor.client.util.proxy.SimpleProxySettings;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TcpConnectionTest extends Test {
    private String host;
    private int port;
    /**
     * Connect timeout in milliseconds; 0 would mean wait without limit.
     */
    private int timeout = 5000;

    public TcpConnectionTest(String name, String host, int port) {
        super(name);
        this.host = host;
        this.port = port;
    }

    /**
     * Host and port stay unset until the setters run; a null host or a port outside 0 to 65535
     * makes InetSocketAddress throw IllegalArgumentException, which the catch does not cover.
     */
    public TcpConnectionTest(String name) {
        super(name);
    }
    public String getHost() {
        return host;
    }
    public void setHost(String host) {
        this.host = host;
    }
    public int getPort() {
        return port;
    }
    public void setPort(int port) {
        this.port = port;
    }
    public int getTimeout() {
        return timeout;
    }
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    @Override
    public void execute() {
        try {
            log("Creating InetSocketAddress for " + host + "/" + port);
            // The name is resolved here; if that fails the address is left unresolved and connect
            // throws UnknownHostException, which the IOException catch handles.
            InetSocketAddress endpointAddress = new InetSocketAddress(host, port);

            SimpleProxySettings.ProxyData proxyData = SimpleProxySettings.instance().getActiveRestProxy(ConnectionLineManager.getWs());
            // Not using the proxy selector; a single HTTP/S proxy is assumed.
            log("Selected proxy : " + (proxyData != null ? proxyData : "DIRECT"));
            Socket socket;
            if (proxyData != null) {
                // The proxy address comes from the ProxyData chosen for the web service URL, not
                // from host and port.
                InetSocketAddress proxyAddress = new InetSocketAddress(proxyData.host, proxyData.port);
                socket = new Socket(new Proxy(Proxy.Type.HTTP, proxyAddress));
            }
            else {
                socket = new Socket();
            }
            log("Connecting socket..");
            // Blocks for at most timeout milliseconds; a refused or timed-out connection throws
            // IOException and ends in the catch.
            socket.connect(endpointAddress, timeout);
            log(socket.isConnected() ? "Connected successfully." : "Failed to connect.");
            socket.close();
        } catch (IOException e) {
            log(DebugTools.getStackTrace(e));
        }
    }

    public static void main(String[] args) {
        Log log = LogFactory.getLog(TcpConnectionTest.class);
        new SimpleLoggerCustomizer();
        // Forwards test messages to the commons logger at info level; the context methods do
        // nothing, so getContextObject always returns null.
        TestListener logListener = new TestListener() {
            public void log(Test source, String message) {
                log.info(message);
            }
            public void setContextObject(String key, Object settings){}
            public Object getContextObject(String key){
                return null;
            }
        };
        TcpConnectionTest test = new TcpConnectionTest("", "localhost", 9999);
        test.setTestListener(logListener);
        test.run();
    }
}
