package com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.handlers;

import com.norvidor.client.arch.exceptions.ApplicationException;

import java.util.Map;

/**
 * Handler que no realiza ninguna acción, el metodo execute es vacio
 *
 */
public class NoOpHandler implements Feasible {

	/**
	 * The class has no state and the constructor is private, so this one instance is shared by
	 * every command mapped to it.
	 */
	private static final NoOpHandler INSTANCE = new NoOpHandler();

	private NoOpHandler() {
	}

	public static NoOpHandler getInstance() {
		return INSTANCE;
	}

	@Override
	public void execute(final String actionCmd, final Map<String, Object> context) throws ApplicationException {
	}

}
