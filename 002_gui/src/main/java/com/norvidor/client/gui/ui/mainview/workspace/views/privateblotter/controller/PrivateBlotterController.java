/*
 * Turns the private blotter's action commands into display modes and applies them to the view. The
 * constructor fills a lookup from localized labels to modes. actionPerformed sends the
 * configuration command to the filter dialog and otherwise passes the looked-up mode to
 * switchToMode, which queues the view change.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.controller;

import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.view.PrivateBlotterViewImpl;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrivateBlotterController extends DefaultViewController implements ActionListener {

	private static final Log log = LogFactory.getLog(PrivateBlotterController.class);

	/**
	 * Keys are label texts resolved once at construction. An action command finds a mode only if
	 * it equals the label in the language that was active then.
	 */
	private final Map<String, PrivateBlotterModel.Mode> actionToMode = new HashMap<String, PrivateBlotterModel.Mode>();

	public PrivateBlotterController(View view, ManageableModel model) {
		super(view, model);
		actionToMode.put(Lang.instance().getLocalString(I18N.PrivateBlotterView_orders), PrivateBlotterModel.Mode.ORDERS);
		actionToMode.put(Lang.instance().getLocalString(I18N.PrivateBlotterView_fills), PrivateBlotterModel.Mode.FILLS);
		actionToMode.put(Lang.instance().getLocalString(I18N.PrivateBlotterView_all), PrivateBlotterModel.Mode.ALL);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(VIEW_CONFIGURATION)) {
			((PrivateBlotterViewImpl) view).getFilterKit().getOpenFilterDialogAction().actionPerformed(e);
			return;
		}
		PrivateBlotterModel.Mode mode = actionToMode.get(e.getActionCommand());
		switchToMode(mode);
	}

	public void switchToMode(final PrivateBlotterModel.Mode mode) {
		Runnable doItForOrders = new Runnable() {
			public void run() {
				((PrivateBlotterViewImpl) view).setSelectedMode(mode);
				log.debug("Selected mode : " + mode);
			}
		};
		// Callers on any thread can switch modes, because the view update is queued to run later
		// on the event dispatch thread.
		SwingUtilities.invokeLater(doItForOrders);

	}

}
