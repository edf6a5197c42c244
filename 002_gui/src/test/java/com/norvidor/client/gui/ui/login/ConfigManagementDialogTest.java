package com.norvidor.client.gui.ui.login;

import static com.norvidor.client.gui.ui.mainview.model.Workspace.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.util.OasisFileUtils;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Login ▸ copy my configuration to a user who already has one. After Yes to the overwrite
 * question, the other user's old files give way to the copied ones. Needs a display (CI runs under
 * xvfb-run).
 */
@Timeout(60) // a modal dialog left open would block the event thread
class ConfigManagementDialogTest {

	@TempDir
	Path home;

	@Test
	void copyOverAnExistingConfigurationReplacesItsFiles() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display");
		System.setProperty("user.home", home.toString());
		OasisPreferences.clearInstances();
		SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).setConnectingUsername("trader1");
		OasisPreferences prefs = OasisPreferences.instance();
		prefs.put("Connection", "LastConnection", "backup");
		prefs.save();
		Path old = Paths.get(OasisFileUtils.getUserConfigDir("trader2"), "old.xml");
		Files.createDirectories(old.getParent());
		Files.write(old, "trader2's".getBytes());

		ConfigManagementDialog dialog = new ConfigManagementDialog(null);
		SwingUtilities.invokeLater(() -> {
			find(dialog.getContentPane(), JTextField.class).get(0).setText("trader2");
			dialog.getRootPane().getDefaultButton().doClick();
		});
		answer(Lang.instance().getLocalString(I18N.yes));
		answer(null);
		SwingUtilities.invokeAndWait(() -> { });

		assertFalse(Files.exists(old));
		assertEquals("backup", OasisPreferences.instance(OasisFileUtils.getOasisApp(), "trader2").get("Connection", "LastConnection"));
	}

	/** Presses the button of that text (the first, when null) in the next message the dialog shows. */
	private static void answer(String text) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				for (JButton b : w.isShowing() ? find(w, JButton.class) : new ArrayList<JButton>()) {
					if (text == null || text.equals(b.getText())) {
						SwingUtilities.invokeAndWait(b::doClick);
						return;
					}
				}
			}
			Thread.sleep(100);
		}
	}
}
