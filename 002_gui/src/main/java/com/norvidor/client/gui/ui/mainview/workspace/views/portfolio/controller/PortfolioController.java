/*
 * Turns button and menu commands from the logs view into display modes. Localized labels map to
 * the orders, fills or all mode. The configuration command instead opens the filter dialog. A mode
 * switch runs later on the Swing event thread: it fetches that mode's filtered records from the
 * model and loads them into the view in descending order. The view and model are cast to
 * LogsViewImpl and LogsModel, so they must be those types.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.controller;

import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.model.LogsModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.LogCellElement;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.LogsViewImpl;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class PortfolioController extends DefaultViewController implements
		ActionListener {

	public static final int ASC = 0;
	public static final int DESC = 1;
	/**
	 * Keys are the localized labels, so an incoming command must match the text in the current
	 * language to find a mode.
	 */
	private final Map<String, LogsModel.Mode> actionToMode;

	public PortfolioController(View view, ManageableModel model) {
		super(view, model);
		this.model = model;
		this.view = view;

		actionToMode = new HashMap<String, LogsModel.Mode>();
		actionToMode.put(Lang.instance().getLocalString(I18N.LogsView_orders),
				LogsModel.Mode.ORDERS);
		actionToMode.put(Lang.instance().getLocalString(I18N.LogsView_fills),
				LogsModel.Mode.FILLS);
		actionToMode.put(Lang.instance().getLocalString(I18N.LogsView_all),
				LogsModel.Mode.ALL);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// The configuration command goes to the filter kit's open-dialog action and never reaches
		// the mode lookup.
		if (e.getActionCommand().equals(VIEW_CONFIGURATION)) {
			((LogsViewImpl) view).getFilterKit().getOpenFilterDialogAction()
					.actionPerformed(e);
			return;
		}

		final LogsModel.Mode mode = actionToMode.get(e.getActionCommand());
		switchToMode(mode);

	}

	/**
	 * Work is deferred with invokeLater, so it runs on the event thread. The records for the mode
	 * are loaded with DESC order, and then the view is told which mode is now selected.
	 */
	public void switchToMode(final LogsModel.Mode mode) {
		Runnable doItForOrders = new Runnable() {
			@Override
			public void run() {
				List<List<LogCellElement>> logRecords = ((LogsModel) model)
						.getFilteredLogRecordsFor(mode);
				((LogsViewImpl) view).loadLogRecords(logRecords,
						DESC);
				((LogsViewImpl) view).setSelectedMode(mode);

				logRecords = null;
			}
		};
		SwingUtilities.invokeLater(doItForOrders);
	}

}
