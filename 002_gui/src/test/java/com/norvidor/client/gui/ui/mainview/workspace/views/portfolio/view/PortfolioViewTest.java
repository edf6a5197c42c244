/*
 * Tests storing portfolios from a logged-in main window, each test logging in with its own
 * temporary home and logging out afterwards. A portfolio view is placed through the button whose
 * action command is the view's class name, then it is loaded with portfolio P and a changed
 * quantity so Save is offered. A write failure is forced by creating a directory where the library
 * file portfolios.xml goes; deleting that directory lets the next write succeed. Every click runs
 * on the event thread and then waits in Workspace.settle, so the assertions see the finished save.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.view;

import static com.norvidor.client.gui.ui.mainview.model.Workspace.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.arch.portfolio.Portfolio;
import com.norvidor.client.arch.portfolio.PortfolioLibrary;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.ui.comp.view.SearchCombo;
import com.norvidor.client.gui.ui.comp.view.SearchComboDialog;
import com.norvidor.client.gui.ui.mainview.model.Workspace;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.views.command.CommandViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.model.PortfolioModel;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.OasisFileUtils;

import com.norvidor.client.arch.common.Size;

import java.awt.Container;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The portfolio views of the logged-in main window: storing a portfolio in the user's library. */
@Timeout(60) // a modal dialog left open would block the event thread
class PortfolioViewTest {

	/**
	 * Fresh per test and handed to Workspace.login as the user's home.
	 */
	@TempDir
	Path home;
	private MainWindow window;
	private Perspective market;
	private Path library;

	@BeforeEach
	void login() throws Exception {
		// Logged out in logout after each test, so every test starts from a new login.
		window = Workspace.login(home);
		window.getModel().setSelectedPerspective("Market");
		market = Workspace.perspectives().getSelectedPerspective();
		// The library file's path; the tests create a directory here to make writing it fail.
		library = Paths.get(OasisFileUtils.getUserConfigDir(), "portfolios.xml");
	}

	@AfterEach
	void logout() throws Exception {
		Workspace.logout();
	}

	/** A portfolio view in place of the selected view, showing the new-portfolio placeholder. */
	private PortfolioViewImpl placeView() throws Exception {
		// get() throws if no button in the window carries the portfolio view's class name as its
		// action command.
		AbstractButton button = find(window.getContentPane(), AbstractButton.class).stream()
				.filter(b -> PortfolioViewImpl.class.getName().equals(b.getActionCommand())).findFirst().get();
		SwingUtilities.invokeAndWait(button::doClick);
		Workspace.settle();
		// activated as at login, so it loads the placeholder
		SwingUtilities.invokeAndWait(market::activate);
		// The cast holds only if the click put a PortfolioViewImpl in place of the selected view.
		return (PortfolioViewImpl) market.getSelectedView();
	}

	/** The view showing P of the library with a quantity changed, so Save is offered. */
	private static PortfolioModel editP(PortfolioViewImpl view) throws Exception {
		PortfolioModel model = (PortfolioModel) view.getModel();
		Portfolio p = new Portfolio("P");
		p.addInstrument("DLR/MAR27");
		// P is stored in the library first, so it is an existing portfolio when loaded.
		SingletonRegistry.getSingleton(PortfolioLibrary.class).store(p);
		// Loaded and edited on the event thread; the quantity change of 10 is what makes the model
		// dirty.
		SwingUtilities.invokeAndWait(() -> {
			model.loadPortfolio(p);
			model.setQuantity("DLR/MAR27", new Size(BigDecimal.TEN));
		});
		return model;
	}

	/**
	 * Matches the button text against the string for the current language; get() throws if none
	 * matches.
	 */
	private static JButton button(Container view, I18N text) {
		return find(view, JButton.class).stream()
				.filter(b -> Lang.instance().getLocalString(text).equals(b.getText())).findFirst().get();
	}

	private static void click(JButton button) throws Exception {
		SwingUtilities.invokeAndWait(button::doClick);
		Workspace.settle();
	}

	@Test
	void saveWritesThePortfolio_aWriteThatFailsLeavesSaveOffered() throws Exception {
		PortfolioViewImpl view = placeView();
		PortfolioModel model = editP(view);
		JButton save = button(view, I18N.PortfolioView_button_save);
		// An empty directory at the library's path makes the save fail.
		Files.createDirectories(library);

		click(save);
		assertTrue(model.isDirty());
		assertTrue(save.isEnabled());

		// Files.delete removes only an empty directory, which this one is, so the next save can
		// create the file.
		Files.delete(library);
		click(save);
		assertFalse(model.isDirty());
		// The file is read as ISO-8859-1 and must hold the quantity 10 set in editP.
		assertTrue(new String(Files.readAllBytes(library), "ISO-8859-1").contains("quantity=\"10\""));
	}

	@Test
	void saveAsThatCannotBeWritten_theViewStaysOnItsPortfolio() throws Exception {
		PortfolioViewImpl view = placeView();
		PortfolioModel model = editP(view);
		Files.createDirectories(library);

		JButton saveAs = button(view, I18N.PortfolioView_button_saveAs);
		// Save As opens a modal dialog, and invokeAndWait would not return until it closed, so the
		// click is queued and the test thread polls for the dialog.
		SwingUtilities.invokeLater(saveAs::doClick);
		SearchComboDialog dialog = null;
		// Polls every 100 ms for a showing SearchComboDialog; the class-level timeout bounds this
		// loop if it never appears.
		while (dialog == null) {
			Thread.sleep(100);
			dialog = (SearchComboDialog) Arrays.stream(Window.getWindows())
					.filter(w -> w instanceof SearchComboDialog && w.isShowing()).findFirst().orElse(null);
		}
		// An effectively final copy for the lambda below.
		SearchComboDialog shown = dialog;
		SwingUtilities.invokeAndWait(() -> {
			// Q is written under a path that is still a directory, so the save fails and the view
			// must keep P and its unsaved edit.
			find(shown.getContentPane(), SearchCombo.class).get(0).setSelectedItem("Q");
			button(shown, I18N.ok).doClick();
		});
		Workspace.settle();
		assertEquals("P", model.getPortfolio().getName());
		assertTrue(model.isDirty());
	}

	@Test
	void aSaveInOneViewLeavesAnotherViewOfANewPortfolioWorking() throws Exception {
		PortfolioViewImpl placeholder = placeView();
		// Selecting the command view makes the second placeView replace it instead of the first
		// portfolio view, so two portfolio views are open at once.
		SwingUtilities.invokeAndWait(() -> market.changeToView(market.getFirstViewOfType(CommandViewImpl.class)));
		PortfolioViewImpl edited = placeView();
		editP(edited);

		click(button(edited, I18N.PortfolioView_button_save));
		PortfolioModel model = (PortfolioModel) placeholder.getModel();
		// The untouched view must still show the new-portfolio placeholder after the other view's
		// save.
		assertEquals(PortfolioModel.getNewPortfolioName(), model.getPortfolio().getName());
	}
}
