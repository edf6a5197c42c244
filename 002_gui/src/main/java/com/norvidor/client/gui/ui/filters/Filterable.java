package com.norvidor.client.gui.ui.filters;

/**
 * Interfaz para organizar Filtros.
 * 
 *
 */
public interface Filterable {
	/**
	 * Called after the user confirms the filter dialog or toggles filtering, so the view refreshes
	 * its data.
	 */
	public void applyFilters();
}
