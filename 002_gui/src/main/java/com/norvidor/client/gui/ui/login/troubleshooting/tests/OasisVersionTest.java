/*
 * Logs the application name and version read from the ConfigurationSettingsMgr singleton held by
 * SingletonRegistry.
 */
package com.norvidor.client.gui.ui.login.troubleshooting.tests;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.gui.ui.login.troubleshooting.Test;

public class OasisVersionTest extends Test {

    public OasisVersionTest(String name) {
        super(name);
    }

    @Override
    public void execute() {
        // The registry lookup is repeated for each value, so both come from whatever singleton is
        // registered when execute runs.
        String name = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAppName();
        String vs = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAppVersion();
        log("App name = " + name);
        log("App version = " + vs);
    }
}
