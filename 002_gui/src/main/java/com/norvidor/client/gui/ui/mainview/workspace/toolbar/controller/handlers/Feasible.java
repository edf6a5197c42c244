package com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.handlers;

import com.norvidor.client.arch.exceptions.ApplicationException;

import java.util.Map;

/**
 * Interfaz implementada por handlers que se encargan de realizar una acción
 *
 */
public interface Feasible {

	/**
	 * Ejecuta la acción.
	 */
	public void execute(final String newViewClassName, final Map<String, Object> context) throws ApplicationException;

}
