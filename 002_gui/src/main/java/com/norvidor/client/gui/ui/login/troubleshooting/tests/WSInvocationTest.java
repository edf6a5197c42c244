/*
 * Makes one call to the REST user service with a fixed wrong user name and password and reports
 * whether an answer came back. Any returned rejection reason counts as success, while a
 * RuntimeException or WSException counts as failure. Results go to both the test output and the
 * class logger. main runs the test on its own with console logging.
 */
package com.norvidor.client.gui.ui.login.troubleshooting.tests;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.gui.ui.login.troubleshooting.Test;
import com.norvidor.client.gui.ui.login.troubleshooting.TestListener;
import com.norvidor.client.util.DebugTools;
import com.norvidor.client.webservices.WSException;
import com.norvidor.client.webservices.rest.RestUserService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Invokes the REST user service with invalid credentials.
 */
public class WSInvocationTest extends Test {
    private String host;
    private int port;
    /**
     * Shares its name with the inherited log(String) method; log.info and log.error go to this
     * logger, while log(...) goes to the test output.
     */
    private final Log log = LogFactory.getLog(getClass());
    /**
     * host and port only label the log lines; the service is built with its no-argument
     * constructor.
     */
    public WSInvocationTest(String name, String host, int port) {
        super(name);
        this.host = host;
        this.port = port;
    }

    public WSInvocationTest(String name) {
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

    @Override
    public void execute() {
        try {
            final RestUserService service = new RestUserService();
            log("Invoking REST service at " + host + "/" + port);
            // The returned reason is written only to the class logger; the test output gets a
            // fixed success line.
            String message = service.getRejectedLoginReason(new User("wrongUser", "wrongPassword"));
            log.info("Invocation completed successfully with result : " + message);
            log("Invocation completed successfully.");
        }
        catch (RuntimeException | WSException e) {
            log.error("", e);
            log("WS invocation to " + host + "/" + port + " failed.");
            log(DebugTools.getStackTrace(e));
        }
    }

    public static void main(String[] args) {
        Log log = LogFactory.getLog(WSInvocationTest.class);
        new SimpleLoggerCustomizer();
        TestListener logListener = new TestListener() {
            public void log(Test source, String message) {
                log.info(message);
            }
            public void setContextObject(String key, Object settings){}

            public Object getContextObject(String key){
                return null;
            }
        };
        WSInvocationTest test = new WSInvocationTest("", "localhost", 9999);
        test.setTestListener(logListener);
        test.run();
    }
}
