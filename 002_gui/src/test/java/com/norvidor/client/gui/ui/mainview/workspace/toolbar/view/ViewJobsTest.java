/*
 * Each test logs in through Workspace.login, selects Market and makes its stats view the selected
 * view, then presses toolbar buttons, found by action command, or items of a view's popup menu,
 * found by action class. Workspace.settle runs after each press, so the checks on the
 * perspective's views see the events' results. logout after each test closes the window and drops
 * the singletons.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.view;

import static com.norvidor.client.gui.ui.mainview.model.Workspace.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.ui.arch.controller.CloseViewAction;
import com.norvidor.client.gui.ui.arch.controller.DivideVerticalAction;
import com.norvidor.client.gui.ui.comp.view.BaseViewImpl;
import com.norvidor.client.gui.ui.mainview.model.Workspace;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.views.command.CommandViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.view.PortfolioViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view.ProductDepthViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.stats.StatsViewImpl;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.productdepth.manager.DepthManager;
import com.norvidor.client.util.UserAvailableFunctions;
import com.norvidor.client.webservices.dto.UserPermissionImpl;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The selected view of the logged-in main window: the toolbar's view and
 * font buttons, and the view's right-click menu (divide, close).
 */
@Timeout(60) // a modal dialog left open would block the event thread
class ViewJobsTest {

	/**
	 * A new folder for each test, which login sets as user.home.
	 */
	@TempDir
	Path home;
	private MainWindow window;
	private Perspective market;
	/**
	 * The selected view at the start of every test; a toolbar view button pressed with it selected
	 * replaces it.
	 */
	private StatsViewImpl stats;

	@BeforeEach
	void login() throws Exception {
		window = Workspace.login(home);
		// the main window taking the focus selects its tab's perspective (MainWindowListener), and a
		// click on a view selects the view (the mouse listener of OasisInitUIGoal)
		window.getModel().setSelectedPerspective("Market");
		market = Workspace.perspectives().getSelectedPerspective();
		// Assumes Market holds a StatsViewImpl.
		stats = market.getFirstViewOfType(StatsViewImpl.class);
		SwingUtilities.invokeAndWait(() -> market.changeToView(stats));
	}

	@AfterEach
	void logout() throws Exception {
		Workspace.logout();
	}

	/**
	 * Searches the whole content pane; view buttons carry the view class name as action command,
	 * the font buttons their localized label, and get() fails the test when no button matches.
	 */
	private void clickToolbar(String actionCommand) throws Exception {
		AbstractButton button = find(window.getContentPane(), AbstractButton.class).stream()
				.filter(b -> actionCommand.equals(b.getActionCommand())).findFirst().get();
		SwingUtilities.invokeAndWait(button::doClick);
		Workspace.settle();
	}

	/**
	 * Matches on the item's Action class rather than its text, so it works in any language.
	 */
	private static void clickPopup(BaseViewImpl<?, ?> view, Class<?> action) throws Exception {
		SwingUtilities.invokeAndWait(() -> Arrays.stream(view.getComponentPopupMenu().getComponents())
				.filter(c -> c instanceof JMenuItem && action.isInstance(((JMenuItem) c).getAction())).findFirst()
				.map(JMenuItem.class::cast).get().doClick());
		Workspace.settle();
	}

	@Test
	void toolbarPlacesAViewThenItIsDividedAndClosed() throws Exception {
		clickToolbar(PortfolioViewImpl.class.getName());
		PortfolioViewImpl portfolio = market.getFirstViewOfType(PortfolioViewImpl.class);
		assertTrue(portfolio.isShowing());
		// The new portfolio view took the place of the selected stats view.
		assertFalse(market.hasView(stats));

		int views = market.getViews().size();
		clickPopup(portfolio, DivideVerticalAction.class);
		// Dividing adds exactly one view, the new half.
		assertEquals(views + 1, market.getViews().size());
		clickPopup(portfolio, CloseViewAction.class);
		assertFalse(market.hasView(portfolio));
	}

	@Test
	void closingTheSelectedViewLeavesARemainingViewToSelect() throws Exception {
		clickPopup(stats, CloseViewAction.class);
		// the main window taking the focus again selects its perspective, which restores a selection
		window.getModel().setSelectedPerspective("Market");
		Workspace.settle();
		// The selection must fall on a view still in the perspective.
		assertTrue(market.hasView(market.getSelectedView()));
	}

	@Test
	void aDepthViewShowingAContractIsReplacedThenClosed() throws Exception {
		// with the depth service up (it reads the user's market data depth), removing the view ends
		// its depth subscription
		UserPermissionImpl permission = new UserPermissionImpl();
		// The depth permission is set before the depth service starts, since the service reads it.
		permission.setMaxMarketDataDepth(5);
		SingletonRegistry.getSingleton(UserAvailableFunctions.class).setPermissions(permission);
		ServiceManager.getInstance().startService(DepthManager.class);
		clickToolbar(ProductDepthViewImpl.class.getName());
		ProductDepthViewImpl first = market.getFirstViewOfType(ProductDepthViewImpl.class);
		// The first depth view shows a contract before the second toolbar press replaces it.
		first.getModel().setCurrentSelectedProduct("DLR/MAR27");

		clickToolbar(ProductDepthViewImpl.class.getName());
		ProductDepthViewImpl second = market.getFirstViewOfType(ProductDepthViewImpl.class);
		// The second press creates a new view rather than reusing the first.
		assertNotSame(first, second);
		assertTrue(second.isShowing());
		// The second view also shows a contract, so closing it ends a live subscription.
		second.getModel().setCurrentSelectedProduct("DLR/MAR27");
		clickPopup(second, CloseViewAction.class);
		assertFalse(market.hasView(second));
	}

	@Test
	void aViewPlacedBelowADividedHalfComesAfterItsViews() throws Exception {
		// Dividing stats gives two halves; selecting the command view then places the portfolio
		// view below that divided part.
		clickPopup(stats, DivideVerticalAction.class);
		SwingUtilities.invokeAndWait(() -> market.changeToView(market.getFirstViewOfType(CommandViewImpl.class)));
		clickToolbar(PortfolioViewImpl.class.getName());
		List<Object> views = new ArrayList<>(market.getViews());
		// The placed view comes last in the perspective's view order.
		assertEquals(views.size() - 1, views.indexOf(market.getFirstViewOfType(PortfolioViewImpl.class)));
	}

	@Test
	void aViewPlacedAboveAHalfWithoutViewsOfItsOwnIsKept() throws Exception {
		// the lower half divided, then both its halves divided again: none of its halves is a view
		// of the perspective
		CommandViewImpl command = market.getFirstViewOfType(CommandViewImpl.class);
		clickPopup(command, DivideVerticalAction.class);
		// After the first divide, command sits in a split pane whose bottom half is the new view,
		// kept here before the second divide nests command deeper.
		BaseViewImpl<?, ?> empty = (BaseViewImpl<?, ?>) ((JSplitPane) command.getParent()).getBottomComponent();
		clickPopup(command, DivideVerticalAction.class);
		clickPopup(empty, DivideVerticalAction.class);

		SwingUtilities.invokeAndWait(() -> market.changeToView(stats));
		clickToolbar(PortfolioViewImpl.class.getName());
		// With stats selected, the placed portfolio view is still one of the perspective's views.
		assertTrue(market.hasView(market.getFirstViewOfType(PortfolioViewImpl.class)));
	}

	@Test
	void fontButtonsChangeTheSelectedView() throws Exception {
		clickToolbar(Lang.instance().getLocalString(I18N.MainView_Toolbar_increaseFont));
		clickToolbar(Lang.instance().getLocalString(I18N.MainView_Toolbar_increaseFont));
		// Two increases give an offset of 2, and one decrease brings it back to 1.
		assertEquals(2, stats.getFontSizeOffset());
		clickToolbar(Lang.instance().getLocalString(I18N.MainView_Toolbar_decreaseFont));
		assertEquals(1, stats.getFontSizeOffset());
	}
}
