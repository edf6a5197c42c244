package com.norvidor.client.gui.ui.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.norvidor.client.connection.ConnectionParams;
import com.norvidor.client.gui.lifecycle.OasisApplicationSetup;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.lifecycle.Goal;
import com.norvidor.client.lifecycle.Procedure;
import com.norvidor.client.lifecycle.ProcedureExecutor;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Login ▸ Connect: a second press while the first logon is pending is dropped, and after a failed
 * logon Connect logs on again. Needs a display (CI runs under xvfb-run).
 */
@Timeout(60)
class LoginConnectTest {

	@TempDir
	Path home;

	@Test
	void aSecondConnectWhileTheLogonIsPendingIsDropped() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the login window needs a display");
		System.setProperty("user.home", home.toString());
		new OasisApplicationSetup().apply();
		// the session settings are read from the exchange's configuration folder, so no exchange needs to run
		ConnectionLineManager.instance().loadConnectionLineConfig("{\"connectionLines\":{\"local\":{\"config\":\""
				+ Paths.get("../stubs/exchange/src/main/resources/config/").toUri() + "\",\"fix\":\"127.0.0.1:9876\"}}}");
		// the executor stays busy, so the submitted logons wait in its queue and reach no exchange
		Procedure busy = new Procedure();
		busy.add(new Goal() {
			@Override
			protected void exec() {
				try {
					new CountDownLatch(1).await();
				} catch (InterruptedException e) {
					markAsFinished();
				}
			}
		});
		ProcedureExecutor.instance().submit(busy);
		System.setProperty("oasisUser", "trader1");
		System.setProperty("oasisPassword", "Trader1pass");
		AtomicInteger submitted = new AtomicInteger();
		Login[] login = new Login[1];
		SwingUtilities.invokeAndWait(() -> {
			login[0] = new Login(GUIConnectionAdmin.getInstance()) {
				@Override
				ConnectionParams newConnectionParams() {
					submitted.incrementAndGet();
					return super.newConnectionParams();
				}
			};
			login[0].autoconnect();
			login[0].autoconnect();
		});
		awaitSubmitted(submitted, 2);
		assertEquals(1, submitted.get());

		// the failed logon brings the window back as GUIConnectionAdmin.connectionFailed does
		SwingUtilities.invokeAndWait(() -> {
			login[0].updateButtonsToDisconnectedState();
			login[0].autoconnect();
		});
		awaitSubmitted(submitted, 2);
		assertEquals(2, submitted.get());
	}

	private static void awaitSubmitted(AtomicInteger submitted, int count) throws InterruptedException {
		for (int i = 0; i < 30 && submitted.get() < count; i++) {
			Thread.sleep(100);
		}
	}
}
