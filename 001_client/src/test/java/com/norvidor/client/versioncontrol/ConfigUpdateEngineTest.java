/*
 * Checks ConfigUpdateEngine applying a Schedule of updaters keyed by version. Before each test,
 * user.home points at a temporary folder, preference instances are cleared, and a user XML is
 * written for trader1. The backup and restore assertions read that file back. getApplicableUpdates
 * takes the registered versions above the local one up to the jar one, in version order whatever
 * the registration order, and refuses any registered version above the jar. After a full run the
 * stored local version is the jar's; after a failure it is the last version that ran fully.
 */
package com.norvidor.client.versioncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.util.OasisFileUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start's configuration update: the version points between the local and the jar version run in
 * order, each stores its version, a backup of the user XML is kept, and a failure restores the files.
 */
class ConfigUpdateEngineTest {

	@TempDir
	Path home;

	private Path userFile;

	@BeforeEach
	void userConfig() throws Exception {
		System.setProperty("user.home", home.toString());
		OasisPreferences.clearInstances();
		userFile = Paths.get(OasisFileUtils.getOasisRootDir(), "trader1", "config", "perspectives_config.xml");
		Files.createDirectories(userFile.getParent());
		Files.write(userFile, "<Perspectives/>".getBytes());
	}

	@Test
	void applicablePointsRunInVersionOrderAndBackupIsKept() throws Exception {
		List<String> ran = new ArrayList<>();
		Schedule schedule = new Schedule();
		schedule.register(new Version("3.2.0"), Collections.<Updater> singletonList(() -> ran.add("3.2.0")));
		schedule.register(new Version("2.50.0"), Collections.<Updater> singletonList(() -> ran.add("2.50.0")));
		schedule.register(new Version("3.1.0"), Arrays.<Updater> asList(() -> ran.add("3.1.0-a"), () -> ran.add("3.1.0-b")));

		new ConfigUpdateEngine().apply(schedule.getApplicableUpdates(new Version("2.56.0.0"), new Version("v3.3.0")));

		assertEquals(Arrays.asList("3.1.0-a", "3.1.0-b", "3.2.0"), ran);
		// The stored name keeps the "v" prefix the jar version was given with.
		assertEquals("v3.3.0", JavaVersionAccess.getLocalVersion().getName());
		// backups() counts the files beside the user XML other than itself; after success exactly
		// one is left.
		assertEquals(1, backups().count());
	}

	@Test
	void failedUpdateRestoresFilesAndKeepsLastAppliedVersion() throws Exception {
		Schedule schedule = new Schedule();
		// This updater rewrites the user XML, so the restore after the 3.2.0 failure can be seen
		// in the file.
		schedule.register(new Version("3.1.0"), Collections.<Updater> singletonList(() -> Files.write(userFile, "<x/>".getBytes())));
		schedule.register(new Version("3.2.0"), Collections.<Updater> singletonList(() -> {
			throw new IllegalStateException("broken");
		}));

		assertThrows(IllegalStateException.class, () -> new ConfigUpdateEngine()
				.apply(schedule.getApplicableUpdates(new Version("3.0.0"), new Version("3.2.0"))));

		// The file has its first content again, 3.1.0 stays stored as the last version fully
		// applied, and no backup is left.
		assertEquals("<Perspectives/>", new String(Files.readAllBytes(userFile)));
		assertEquals("3.1.0", JavaVersionAccess.getLocalVersion().getName());
		assertEquals(0, backups().count());
	}

	@Test
	void pointAboveJarVersionIsRefused() {
		Schedule schedule = new Schedule();
		// Registered with no updaters; only its version above the 3.3.0 jar matters here, and the
		// error message must name it.
		schedule.register(new Version("3.4.0"));
		assertTrue(assertThrows(RuntimeException.class,
				() -> schedule.getApplicableUpdates(new Version("3.0.0"), new Version("3.3.0"))).getMessage().contains("3.4.0"));
	}

	private Stream<Path> backups() throws Exception {
		return Files.list(userFile.getParent()).filter(p -> !p.equals(userFile));
	}
}
