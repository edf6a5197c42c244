/*
 * Logs the Java version, vendor and javawebstart.version system properties; any property that is
 * not set prints as null.
 */
package com.norvidor.client.gui.ui.login.troubleshooting.tests;

import com.norvidor.client.gui.ui.login.troubleshooting.Test;

public class JavaVersionTest extends Test {
    public JavaVersionTest(String name) {
        super(name);
    }
    @Override
    public void execute() {
        log("java.version = " + System.getProperty("java.version"));
        log("java.vendor = " + System.getProperty("java.vendor"));
        log("javawebstart.version =" + System.getProperty("javawebstart.version"));
    }
}
