/*
 * Exercises the client's startup against a temporary user home. The first test runs the setup and
 * then the init procedure through the shared ProcedureExecutor, as a real start does. The other
 * two seed a preferences file the way an older release would have left it, then run the
 * version-update goal directly and check what it rewrote. Every test points user.home at the JUnit
 * temp dir first, so logs and preference files land there and not in the real home.
 */
package com.norvidor.client.gui.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.gui.lifecycle.goals.OasisVersionUpdateGoal;
import com.norvidor.client.gui.lifecycle.procedures.OasisInitProcedure;
import com.norvidor.client.lifecycle.Procedure;
import com.norvidor.client.lifecycle.ProcedureExecutor;
import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;
import com.norvidor.client.util.OasisFileUtils;
import com.norvidor.client.util.proxy.SimpleProxySettings;
import com.norvidor.client.versioncontrol.JavaVersionAccess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the start's setup and init procedure (startup log, arguments, language, look and feel,
 * version update) the way ApplicationMain does, in a scratch user home.
 */
class OasisInitProcedureTest {

	/**
	 * A single connection line named local, whose name the first test expects to be the current
	 * line after init; every address is on the loopback interface.
	 */
	private static final String LINES = "{\"connectionLines\":{\"local\":{\"ws\":\"http://127.0.0.1:8080/ws/\","
			+ "\"wsOms\":\"http://127.0.0.1:8080/oms/\",\"config\":\"http://127.0.0.1:8080/config/\",\"fix\":\"127.0.0.1:9876\"}}}";

	@TempDir
	Path home;

	@Test
	void initProcedureSucceeds() {
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", home.toString());
		// The setup runs first, as at a real start, before the procedure is submitted; the
		// arguments are two literal identifiers followed by the connection-line JSON.
		new ApplicationMain().setArgs(new String[] { "rofex", "ROFX", LINES }).applicationSetup(new OasisApplicationSetup());

		Procedure init = new OasisInitProcedure();
		// A goal that throws never releases the executor's latch, so the wait is bounded here.
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			ProcedureExecutor.instance().submit(init);
			ProcedureExecutor.instance().waitForProcedureCompletion();
		});
		assertTrue(init.isSuccess());
		assertEquals("local", ConnectionLineManager.instance().getConnectionLineName());
		// The startup log lies under oasis/logs of the scratch home, which shows that the changed
		// user.home was honoured.
		assertTrue(Files.exists(home.resolve("oasis/logs/OasisStartup.log")));
	}

	@Test
	void olderHomeIsMigratedOnce() throws Exception {
		homeOfAnOlderVersion();
		// The per-user config dir of trader1 is resolved after user.home was changed, so the
		// seeded file sits in the scratch home.
		Path prefs = Paths.get(OasisFileUtils.getUserConfigDir("trader1"), "preferences.xml");
		Files.createDirectories(prefs.getParent());
		Files.write(prefs, "<Preferences><Section name=\"Logs\"><entry name=\"AppLogLevel\" value=\"DEBUG\"/></Section></Preferences>".getBytes());

		// headless, the update notice fails and is only logged
		new OasisVersionUpdateGoal().execute();
		String migrated = new String(Files.readAllBytes(prefs));
		// The migration turns the DEBUG log level into INFO and adds EnableFixDebugLog as true,
		// and the stored app version then equals the local version's name.
		assertTrue(migrated.contains("<entry name=\"AppLogLevel\" value=\"INFO\"/>"));
		assertTrue(migrated.contains("<entry name=\"EnableFixDebugLog\" value=\"true\"/>"));
		assertEquals(SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAppVersion(),
				JavaVersionAccess.getLocalVersion().getName());

		// A second run must leave the file exactly as the first run wrote it, so the migration
		// happens only once.
		new OasisVersionUpdateGoal().execute();
		assertEquals(migrated, new String(Files.readAllBytes(prefs)));
	}

	@Test
	void oldSocksProxyStaysActiveAfterMigration() throws Exception {
		homeOfAnOlderVersion();
		Path prefs = Paths.get(OasisFileUtils.getGeneralConfigDir(), "preferences.xml");
		Files.createDirectories(prefs.getParent());
		Files.write(prefs, ("<Preferences><Section name=\"FIX.proxy\"><entry name=\"type\" value=\"SOCKS\"/></Section>"
				+ "<Section name=\"SOCKS.proxy\"><entry name=\"host\" value=\"proxy.local\"/>"
				+ "<entry name=\"port\" value=\"1080\"/><entry name=\"version\" value=\"5\"/></Section></Preferences>").getBytes());

		// After migration, a freshly built SimpleProxySettings must read the host written under
		// SOCKS.proxy as the active FIX proxy.
		new OasisVersionUpdateGoal().execute();
		SimpleProxySettings migrated = new SimpleProxySettings();
		assertEquals("proxy.local", migrated.getFixProxyHost());
		assertTrue(migrated.isFixProxyActive());
	}

	private void homeOfAnOlderVersion() throws Exception {
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", home.toString());
		OasisPreferences.clearInstances();
		new OasisApplicationSetup().apply();
		JavaVersionAccess.setLocalVersion("2.40.0.0");
	}
}
