package com.norvidor.client.gui.ui.arch.interfaces;

/**
 * Hook run when a component is taken out of the layout.
 */
public interface Removable {

	/**
	 * Call this implementation for apply removal actions.
	 */
	public void removalAction();
}
