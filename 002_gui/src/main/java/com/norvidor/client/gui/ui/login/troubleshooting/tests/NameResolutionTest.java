/*
 * Resolves the configured host name through InetAddress and logs the resulting IP address, or the
 * exception text when resolution fails.
 */
package com.norvidor.client.gui.ui.login.troubleshooting.tests;

import com.norvidor.client.gui.ui.login.troubleshooting.Test;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NameResolutionTest extends Test {
    private String host;

    public NameResolutionTest(String name, String host) {
        super(name);
        this.host = host;
    }

    /**
     * Leaves host null until setHost is called; InetAddress.getByName(null) returns the loopback
     * address, so the test then reports that address instead of failing.
     */
    public NameResolutionTest(String name) {
        super(name);
    }
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
    public static final int MAX = 15;

    @Override
    public void execute() {
        try {
            InetAddress address = InetAddress.getByName(host);
            log("host/ip resolution : " + host + " ==> " + address.getHostAddress());
        }
        catch (UnknownHostException e) {
            log(e.toString());
        }
    }
}
