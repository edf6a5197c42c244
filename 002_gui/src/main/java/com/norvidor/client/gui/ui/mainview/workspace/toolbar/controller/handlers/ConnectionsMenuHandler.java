package com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.handlers;

import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;

import java.util.Map;

/**
 * Handler del menú de conexiones de la toolbar
 */
public class ConnectionsMenuHandler implements Feasible {

	/**
	 * Realiza la tarea al ser accionado
	 */
	@Override
	public void execute(final String newViewClassName, final Map<String, Object> context) {
		/*
		 * muestro el dialogo inicial para autenticacion.
		 */
		GUIConnectionAdmin.getInstance().getLogin().showInFront();
	}
}
