/*
 * Checks that the connection line in use at login is stored per user name. Two lines are loaded,
 * backup is chosen for trader1 and the editor saves. After the preferences cache is cleared, the
 * saved name is read back for trader1, while a user with nothing saved gets an empty string.
 */
package com.norvidor.client.gui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Login ▸ connection line: the line a user logged in with is saved in that user's preferences and
 * is the one the login window selects again when the same user name is typed.
 */
class ConnectionPreferencesEditorTest {

	@TempDir
	Path home;

	@Test
	void lastConnectionLineIsReadBackForItsUser() throws Exception {
		System.setProperty("user.home", home.toString());
		OasisPreferences.clearInstances();
		ConnectionLineManager lines = ConnectionLineManager.instance();
		lines.loadConnectionLineConfig("{\"connectionLines\":{"
				+ "\"local\":{\"ws\":\"http://127.0.0.1:8080/ws/\",\"wsOms\":\"http://127.0.0.1:8080/oms/\","
				+ "\"config\":\"http://127.0.0.1:8080/config/\",\"fix\":\"127.0.0.1:9876\"},"
				+ "\"backup\":{\"ws\":\"http://127.0.0.1:8081/ws/\",\"wsOms\":\"http://127.0.0.1:8081/oms/\","
				+ "\"config\":\"http://127.0.0.1:8081/config/\",\"fix\":\"127.0.0.1:9877\"}}}");
		// Choosing backup instead of keeping local means the read-back proves the saved choice and
		// not a default.
		lines.changeConnectionLine("backup");
		SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).setConnectingUsername("trader1");

		ConnectionPreferencesEditor editor = new ConnectionPreferencesEditor();
		assertTrue(editor.savePreferences());
		// Dropping the cached instances forces the next read to come from the file, as at a new
		// login.
		OasisPreferences.clearInstances();

		assertEquals("backup", editor.getLastConnection("trader1"));
		assertEquals("", editor.getLastConnection("trader2"));
	}
}
