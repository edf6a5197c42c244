package com.norvidor.client.gui.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.gui.lifecycle.procedures.OasisInitProcedure;
import com.norvidor.client.lifecycle.Procedure;
import com.norvidor.client.lifecycle.ProcedureExecutor;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the start's setup and init procedure (startup log, arguments, language, look and feel,
 * version update) the way ApplicationMain does, in a scratch user home.
 */
class OasisInitProcedureTest {

	private static final String LINES = "{\"connectionLines\":{\"local\":{\"ws\":\"http://127.0.0.1:8080/ws/\","
			+ "\"wsOms\":\"http://127.0.0.1:8080/oms/\",\"config\":\"http://127.0.0.1:8080/config/\",\"fix\":\"127.0.0.1:9876\"}}}";

	@TempDir
	Path home;

	@Test
	void initProcedureSucceeds() {
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", home.toString());
		new ApplicationMain().setArgs(new String[] { "rofex", "ROFX", LINES }).applicationSetup(new OasisApplicationSetup());

		Procedure init = new OasisInitProcedure();
		// A goal that throws never releases the executor's latch, so the wait is bounded here.
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			ProcedureExecutor.instance().submit(init);
			ProcedureExecutor.instance().waitForProcedureCompletion();
		});
		assertTrue(init.isSuccess());
		assertEquals("local", ConnectionLineManager.instance().getConnectionLineName());
		assertTrue(Files.exists(home.resolve("oasis/logs/OasisStartup.log")));
	}
}
