/*
 * Opens the main window's notification dialog and then resets its notification floater when the
 * toolbar's news action runs.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.handlers;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handler que muestra la ventana de noticias
 *
 */
public class NewsHandler implements Feasible {

	private static final Log log = LogFactory.getLog(NewsHandler.class);

	/**
	 * Ejecuta la tarea
	 */
	@Override
	public void execute(final String newViewClassName, final Map<String, Object> context) throws ApplicationException {
		try {
			GUIConnectionAdmin.getInstance().getMainWindow().openNotificationDialog();
			GUIConnectionAdmin.getInstance().getMainWindow().getNotificationFloater().reset();
		}
		catch (Exception e) {
			// A failure in either step is logged and swallowed, so no exception from them reaches
			// the dispatcher.
			log.error("", e);
		}

	}

}
