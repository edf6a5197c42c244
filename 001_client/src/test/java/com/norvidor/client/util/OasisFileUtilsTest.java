package com.norvidor.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Login ▸ copy configuration to another user: the logged user's config folder is copied under the
 * other user's folder, whose preferences then read the same values.
 */
class OasisFileUtilsTest {

	@TempDir
	Path home;

	@Test
	void userConfigIsCopiedToAnotherUser() throws Exception {
		System.setProperty("user.home", home.toString());
		OasisPreferences.clearInstances();
		SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).setConnectingUsername("trader1");
		OasisPreferences prefs = OasisPreferences.instance();
		prefs.put("Connection", "LastConnection", "backup");
		prefs.save();

		OasisFileUtils.copyDirectory(new File(OasisFileUtils.getUserConfigDir()), new File(
				OasisFileUtils.getOasisRootDir() + File.separator + "trader2" + File.separator + "config"));

		assertEquals("backup", OasisPreferences.instance(OasisFileUtils.getOasisApp(), "trader2").get("Connection", "LastConnection"));
	}
}
