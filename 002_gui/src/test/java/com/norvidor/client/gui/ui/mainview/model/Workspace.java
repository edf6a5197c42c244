package com.norvidor.client.gui.ui.mainview.model;

import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.lifecycle.OasisApplicationSetup;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.view.ViewsMenuGeneratorHelper;
import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.util.UserAvailableFunctions;
import com.norvidor.client.webservices.dto.UserPermissionImpl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/**
 * The main window of a logged-in trader1 as the login builds it (the window, then the perspective
 * service loading the layout), without the exchange: the server's configuration folder is
 * workspace/ of the test resources. Needs a display (CI runs the tests under xvfb-run). The view tests
 * share its stand-in Views menu and component finder.
 */
public final class Workspace {

	private Workspace() {
	}

	public static MainWindow login(Path home) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the main window needs a display");
		System.setProperty("user.home", home.toString());
		OasisPreferences.clearInstances();
		new OasisApplicationSetup().apply();
		ConnectionLineManager.instance().loadConnectionLineConfig("{\"connectionLines\":{\"local\":{\"config\":\""
				+ Workspace.class.getResource("/workspace/") + "\"}}}");
		SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).setConnectingUsername("trader1");
		SingletonRegistry.getSingleton(UserAvailableFunctions.class).setPermissions(new UserPermissionImpl());
		GUIConnectionAdmin.getInstance().enableAndShowMainWindow();
		ServiceManager.getInstance().startService(PerspectiveManager.class);
		settle();
		// once logged in, each view is activated when the services it depends on are ready
		PerspectiveManager perspectives = perspectives();
		SwingUtilities.invokeAndWait(() -> perspectives.getPerspectives().forEach(p -> p.activate()));
		return GUIConnectionAdmin.getInstance().getMainWindow();
	}

	/**
	 * Lets the perspective events reach the window: the internal event service delivers them in
	 * order on its own thread, and their handlers queue the work on the event thread, which may
	 * publish more. A marker published after them is delivered once they are.
	 */
	public static void settle() throws Exception {
		for (int i = 0; i < 3; i++) {
			CountDownLatch delivered = new CountDownLatch(1);
			Subscriber marker = event -> delivered.countDown();
			InternalEventService.getInstance().subscribe(Marker.class, marker);
			InternalEventService.getInstance().publish(new Marker());
			delivered.await(10, TimeUnit.SECONDS);
			InternalEventService.getInstance().unsubscribe(Marker.class, marker);
			SwingUtilities.invokeAndWait(() -> { });
		}
	}

	private static class Marker extends GenericEvent {
		private static final long serialVersionUID = 1L;
	}

	/** Closes the window and its model and drops the singletons (ResetConfigGoal), as a logout does. */
	public static void logout() throws Exception {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		ServiceManager.getInstance().stopService(PerspectiveManager.class);
		SwingUtilities.invokeAndWait(() -> {
			GUIConnectionAdmin.getInstance().getMainWindow().getModel().cleanup();
			GUIConnectionAdmin.getInstance().resetMainWindowReference();
			// and the windows of detached perspectives, whose focus would select them
			Arrays.stream(Frame.getFrames()).forEach(Frame::dispose);
		});
		ServiceManager.getInstance().cleanUp();
		SingletonRegistry.cleanAll();
		OasisPreferences.clearInstances();
	}

	public static PerspectiveManager perspectives() throws Exception {
		return ServiceManager.getInstance().getService(PerspectiveManager.class);
	}

	/** The Views submenu of a view's popup, empty: the real one needs the perspectives config of a logged-in session. */
	public static void emptyViewsMenu() {
		SingletonRegistry.remove(ViewsMenuGeneratorHelper.class);
		SingletonRegistry.set(ViewsMenuGeneratorHelper.class, new ViewsMenuGeneratorHelper() {
			@Override
			public JMenu getViewsMenu() {
				return new JMenu();
			}
		});
	}

	/** The components of the type under the root, in the order the tree lists them. */
	public static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}
}
