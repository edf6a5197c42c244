/*
 * Logs in to a real MainWindow in a temporary home before each test and logs out after it. Each
 * test clicks Show-menu items on the event thread, then checks both the effect on screen and the
 * value written to the Toolbar section of the preferences file. The menu and its items are found
 * by their localized text, so the lookup follows the current language.
 */
package com.norvidor.client.gui.preferences;

import static com.norvidor.client.gui.ui.mainview.model.Workspace.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.gui.ui.mainview.model.Workspace;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.ToolBarMenu;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.preferences.OasisPreferences;

import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Show menu's check boxes act at once and are kept in the user's
 * preferences file (read again after a new login).
 */
@Timeout(60) // a modal dialog left open would block the event thread
class GUIToolbarPreferencesTest {

	/**
	 * A fresh directory for each test, handed to Workspace.login as the home, so each test starts
	 * without saved preferences.
	 */
	@TempDir
	Path home;
	private MainWindow window;

	@BeforeEach
	void login() throws Exception {
		window = Workspace.login(home);
	}

	@AfterEach
	void logout() throws Exception {
		Workspace.logout();
	}

	/**
	 * Finds the Show menu among the menu bar's components by its localized title, then clicks the
	 * item with the given label inside invokeAndWait, so the click and its listeners finish before
	 * the assertions run; get() fails the test if either is missing.
	 */
	private void clickShow(I18N item) throws Exception {
		JMenu show = (JMenu) Arrays.stream(window.getJMenuBar().getComponents())
				.filter(c -> c instanceof JMenu
						&& Lang.instance().getLocalString(I18N.MainView_basicMenuBar_showMenu).equals(((JMenu) c).getText()))
				.findFirst().get();
		SwingUtilities.invokeAndWait(() -> Arrays.stream(show.getMenuComponents())
				.filter(c -> c instanceof JMenuItem && Lang.instance().getLocalString(item).equals(((JMenuItem) c).getText()))
				.map(JMenuItem.class::cast).findFirst().get().doClick());
	}

	/** What a new login reads: the preferences file, not the cached values. */
	private static String stored(String key) throws Exception {
		OasisPreferences.clearInstances();
		return OasisPreferences.instance().get("Toolbar", key, null);
	}

	@Test
	void showToolbarHidesItAndIsSaved() throws Exception {
		assertTrue(find(window.getContentPane(), ToolBarMenu.class).get(0).isVisible());
		clickShow(I18N.MainView_basicMenuBar_showMenu_toobar);
		assertFalse(find(window.getContentPane(), ToolBarMenu.class).get(0).isVisible());
		assertFalse(window.isSelectedShowToolbar());
		assertEquals("false", stored("ShowToolbar"));
	}

	@Test
	void tradeAlertPopUpsAreSwitchedOnAndSaved() throws Exception {
		// Trade alert pop-ups start switched off, so a single click must switch them on.
		assertEquals("false", GUIToolbarPreferences.getInstance().getEnableTradeAlertDialogValue());
		clickShow(I18N.MainView_basicMenuBar_showMenu_tradeConfirms);
		assertTrue(window.getTradeAlertMenuItemValue());
		assertEquals("true", stored("EnableTradeAlertDialog"));
		// The shared GUIToolbarPreferences instance reports the new value too, not only the file.
		assertEquals("true", GUIToolbarPreferences.getInstance().getEnableTradeAlertDialogValue());
	}
}
