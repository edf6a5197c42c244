/*
 * Holds two user-queries tests. One builds a sorted JTable over a UQTableModel and checks that
 * clear leaves no visible rows. The other runs application setup under a temporary home and points
 * the connection line's web services at a port with no listener. It then checks that
 * showDaySummary puts the query-execution-failed text on the status bar.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.gui.lifecycle.OasisApplicationSetup;
import com.norvidor.client.gui.ui.mainview.model.Workspace;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** User queries: a result table cleared for the next query, and a daily summary the server does not answer. */
class UserQueriesViewTest {

	/**
	 * JUnit supplies a fresh temporary directory, which the second test installs as user.home.
	 */
	@TempDir
	Path home;

	/** The account details query reuses the shown table, sorted by the user, and clears it first. */
	@Test
	void aSortedResultTableClearedShowsNoRows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// as UserQueriesViewImpl.createTable builds it
			JTable table = new JTable();
			table.setAutoCreateColumnsFromModel(false);
			UQTableModel model = new UQTableModel(QueryType.QUERY_ACCOUNT_DETAILS);
			table.setModel(model);
			// The model is given the table back as well as being set on it, matching how the view
			// wires them together.
			model.setTable(table);
			TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(model);
			table.setRowSorter(sorter);
			model.addRow(Arrays.asList("10:00:00", "DLR/MAR27"));
			model.addRow(Arrays.asList("10:01:00", "WTI/JUN27"));
			// Sorting on column 1 first means clear runs while the sorter holds an active sort
			// key.
			sorter.toggleSortOrder(1);

			model.clear();

			// With a row sorter installed, JTable.getRowCount returns the sorter's view row count.
			// So 0 here also means the sorter saw the model emptied.
			assertEquals(0, table.getRowCount());
		});
	}

	@Test
	void dailySummaryTheServerDoesNotAnswerIsToldAsFailed() throws Exception {
		System.setProperty("user.home", home.toString());
		// user.home is set before the setup runs.
		new OasisApplicationSetup().apply();
		SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).setConnectingUsername("trader1");
		// the server's configuration folder is the exchange's; nothing listens on port 1 for the web services
		ConnectionLineManager.instance().loadConnectionLineConfig("{\"connectionLines\":{\"local\":{\"config\":\""
				+ Paths.get("../stubs/exchange/src/main/resources/config/").toUri() + "\",\"ws\":\"http://127.0.0.1:1/ws/\"}}}");
		Workspace.emptyViewsMenu();
		BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
		InternalEventService.getInstance().subscribe(StatusMessageEvent.class,
				event -> messages.add(((StatusMessageEvent) event).getMessage()));

		// The failure message may arrive after invokeAndWait returns, so the poll below waits up
		// to 5 seconds.
		SwingUtilities.invokeAndWait(() -> new UserQueriesViewImpl().showDaySummary());

		// The expected text is looked up through Lang, so the check holds in whatever language
		// setup selected.
		assertEquals(Lang.instance().getLocalString(I18N.UserQueriesView_error_queryExecutionFailed),
				messages.poll(5, TimeUnit.SECONDS));
	}
}
