/*
 * Each test logs trader1 in through Workspace.login with a fresh temporary home, then drives the
 * Perspectives menus or calls MainWindowModel directly, and waits with Workspace.settle before it
 * checks the tabs on MainWindow and the perspectives held by PerspectiveManager. Menu steps go
 * through click, which finds an item by its text and presses it on the event thread. Model calls
 * run on the event thread inside invokeAndWait, as a dialog's action would. logout after each test
 * stops the perspective service and drops the singletons and preferences, so every test starts
 * again from the server's layout.
 */
package com.norvidor.client.gui.ui.mainview.model;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.comp.actions.F6Action;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.util.OasisFileUtils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The workspace on the main window of a logged-in trader: the Perspectives menu
 * items and the model calls its dialogs make, then the layout saved and read again at a new login.
 * The server's layout (test resource workspace/perspectives_config.xml) has Market, the default, and
 * Tools, saved detached.
 */
@Timeout(60) // a modal dialog left open would block the event thread
class PerspectiveJobsTest {

	/**
	 * JUnit gives each test a new folder, and login points user.home at it, so a layout saved by
	 * one test is never read by the next.
	 */
	@TempDir
	Path home;
	/**
	 * Reassigned by each login; the saved-layout test also reassigns it after its second login.
	 */
	private MainWindow window;
	/**
	 * Taken from the window at each login, so model calls act on the window being checked.
	 */
	private MainWindowModel model;

	@BeforeEach
	void login() throws Exception {
		window = Workspace.login(home);
		model = window.getModel();
	}

	/**
	 * Also runs when the display assumption in login skipped the test; Workspace.logout returns at
	 * once when headless.
	 */
	@AfterEach
	void logout() throws Exception {
		Workspace.logout();
	}

	/**
	 * The menu item must be a JMenu; its first item whose text equals the name is pressed, and
	 * get() fails the test when none matches.
	 */
	private void click(JMenuItem menu, String item) throws Exception {
		SwingUtilities.invokeAndWait(() -> Arrays.stream(((JMenu) menu).getMenuComponents())
				.filter(c -> c instanceof JMenuItem && item.equals(((JMenuItem) c).getText())).findFirst()
				.map(JMenuItem.class::cast).get().doClick());
		Workspace.settle();
	}

	/**
	 * Every component of the menu is cast to JMenuItem, so the menus read this way may hold only
	 * items.
	 */
	private static List<String> items(JMenuItem menu) {
		return Arrays.stream(((JMenu) menu).getMenuComponents()).map(c -> ((JMenuItem) c).getText())
				.collect(Collectors.toList());
	}

	/**
	 * A name with no tab gives a negative index.
	 */
	private boolean hasTab(String name) {
		return window.getPerspectiveIndex(name) >= 0;
	}

	@Test
	void newPerspectiveGetsATabAndAClosedOneIsReopenedFromAdd() throws Exception {
		// assertDoesNotThrow turns an exception on the event thread into an assertion failure, and
		// invokeAndWait rethrows it wrapped to the test thread.
		SwingUtilities.invokeAndWait(() -> assertDoesNotThrow(() -> model.addPerspective("Mine")));
		Workspace.settle();
		assertTrue(hasTab("Mine"));
		// The new perspective is also the selected one.
		assertEquals("Mine", Workspace.perspectives().getSelectedPerspective().getName());

		// Close only hides Mine, so the Add menu then lists it and pressing it brings the tab
		// back.
		click(window.getClosePerspectiveMenuItem(), "Mine");
		click(window.getAddPerspectiveMenuItem(), "Mine");
		assertTrue(hasTab("Mine"));
	}

	@Test
	void duplicateCopiesTheViews() throws Exception {
		SwingUtilities.invokeAndWait(() -> assertDoesNotThrow(() -> model.duplicatePerspective("Market", "Copy")));
		Workspace.settle();
		Perspective market = Workspace.perspectives().getPerspectiveByName("Market");
		Perspective copy = Workspace.perspectives().getPerspectiveByName("Copy");
		assertTrue(hasTab("Copy"));
		// Same number of views but different view objects, so the copy does not share views with
		// Market.
		assertEquals(market.getViews().size(), copy.getViews().size());
		assertNotSame(market.getFirstView(), copy.getFirstView());
	}

	@Test
	void renameChangesTabAndMenus() throws Exception {
		SwingUtilities.invokeAndWait(() -> assertDoesNotThrow(() -> model.renamePerspective("Market", "Prices")));
		Workspace.settle();
		assertTrue(hasTab("Prices"));
		assertFalse(hasTab("Market"));
		// The Remove menu already lists the new name, and removing it deletes the perspective from
		// the manager.
		click(window.getRemovePerspectiveMenuItem(), "Prices");
		assertFalse(Workspace.perspectives().hasPerspective("Prices"));
	}

	@Test
	void deleteRemovesTabAndPerspective() throws Exception {
		// Unlike Close, Remove leaves the perspective neither as a tab nor in the manager.
		click(window.getRemovePerspectiveMenuItem(), "Market");
		assertFalse(hasTab("Market"));
		assertFalse(Workspace.perspectives().hasPerspective("Market"));
	}

	@Test
	void hideKeepsThePerspectiveUnderAdd() throws Exception {
		click(window.getClosePerspectiveMenuItem(), "Market");
		assertFalse(hasTab("Market"));
		assertTrue(Workspace.perspectives().hasPerspective("Market"));
		click(window.getAddPerspectiveMenuItem(), "Market");
		assertTrue(hasTab("Market"));
	}

	@Test
	void setDefaultIsMarkedAndSaved() throws Exception {
		// The Default menu item sets the default perspective held statically by
		// PerspectiveManager.
		click(window.getDefaultPerspectiveMenuItem(), "Tools");
		assertEquals("Tools", PerspectiveManager.getDefaultPerspective());
		// saveConfig writes perspectives_config.xml into the user's config folder under the
		// temporary home.
		model.saveConfig();
		String saved = new String(Files.readAllBytes(Paths.get(OasisFileUtils.getUserConfigDir(), "perspectives_config.xml")));
		// (?s) lets . cross line breaks, and [^>]* keeps the default attribute inside the same
		// element as the name.
		assertTrue(saved.matches("(?s).*name=\"Tools\"[^>]*default=\"true\".*"));
		assertTrue(saved.matches("(?s).*name=\"Market\"[^>]*default=\"false\".*"));
	}

	@Test
	void detachedAtLoginThenAttachedAndDetachedAgain() throws Exception {
		// The server's layout has Tools detached, so it has no tab at login.
		assertTrue(window.getDetachedPerspectiveNames().contains("Tools"));
		assertFalse(hasTab("Tools"));
		// Attach lists the detached names; attaching removes the name from the detached list and
		// gives it a tab.
		click(window.getAttachPerspectiveMenu(), "Tools");
		assertTrue(hasTab("Tools"));
		assertFalse(window.getDetachedPerspectiveNames().contains("Tools"));
		// Detach lists the tabs; detaching Market takes its tab away and adds it to the detached
		// names.
		click(window.getDetachPerspectiveMenu(), "Market");
		assertFalse(hasTab("Market"));
		assertTrue(window.getDetachedPerspectiveNames().contains("Market"));
	}

	@Test
	void aDetachedPerspectiveRenamedStaysOffDetachAndItsOldNameStaysUnderAttach() throws Exception {
		SwingUtilities.invokeAndWait(() -> assertDoesNotThrow(() -> model.renamePerspective("Tools", "Kit")));
		Workspace.settle();
		// The renamed perspective is still detached, so Detach does not offer it.
		assertFalse(items(window.getDetachPerspectiveMenu()).contains("Kit"));
		// the Attach menu still offers the old name, which the model no longer knows, so attaching fails
		click(window.getAttachPerspectiveMenu(), "Tools");
		// After the failed attach the old name stays under Attach and does not move to Detach.
		assertTrue(items(window.getAttachPerspectiveMenu()).contains("Tools"));
		assertFalse(items(window.getDetachPerspectiveMenu()).contains("Tools"));
	}

	@Test
	void tabSelectsThePerspectiveAndF6MovesToTheNextView() throws Exception {
		SwingUtilities.invokeAndWait(() -> assertDoesNotThrow(() -> model.duplicatePerspective("Market", "Copy")));
		Workspace.settle();
		// The tab is selected through the tab pane, as a user's click would do.
		SwingUtilities.invokeAndWait(() -> window.getPerspectivePane().setSelectedIndex(window.getPerspectiveIndex("Market")));
		Workspace.settle();
		Perspective market = Workspace.perspectives().getSelectedPerspective();
		assertEquals("Market", market.getName());

		View<?, ?> first = market.getSelectedView();
		// The event's source is the selected view, and 1001 is ActionEvent.ACTION_PERFORMED.
		SwingUtilities.invokeAndWait(() -> new F6Action().actionPerformed(new ActionEvent(first, 1001, "F6Action")));
		Workspace.settle();
		assertNotSame(first, market.getSelectedView());
	}

	@Test
	void savedLayoutComesBackDetachedAtANewLogin() throws Exception {
		// Tools attached and Mine detached before saving, so the saved file reverses the server's
		// states.
		click(window.getAttachPerspectiveMenu(), "Tools");
		SwingUtilities.invokeAndWait(() -> assertDoesNotThrow(() -> model.addPerspective("Mine")));
		Workspace.settle();
		click(window.getDetachPerspectiveMenu(), "Mine");
		model.saveConfig();
		assertTrue(new File(OasisFileUtils.getUserConfigDir(), "perspectives_config.xml").exists());

		// Logging in again into the same home reads the user's saved file instead of the server's
		// layout.
		Workspace.logout();
		window = Workspace.login(home);
		assertTrue(window.getDetachedPerspectiveNames().contains("Mine"));
		assertTrue(hasTab("Tools"));
		assertFalse(hasTab("Mine"));
	}

	@Test
	void resetBringsBackTheServerLayout() throws Exception {
		SwingUtilities.invokeAndWait(() -> assertDoesNotThrow(() -> model.addPerspective("Mine")));
		model.saveConfig();
		// revertConfig deletes the user's file and reloads the server's layout, so Mine is gone
		// and Market has its tab again.
		model.revertConfig();
		Workspace.settle();
		assertFalse(new File(OasisFileUtils.getUserConfigDir(), "perspectives_config.xml").exists());
		assertFalse(Workspace.perspectives().hasPerspective("Mine"));
		assertTrue(hasTab("Market"));
	}
}
