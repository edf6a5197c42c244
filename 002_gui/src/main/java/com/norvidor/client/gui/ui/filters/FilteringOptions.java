package com.norvidor.client.gui.ui.filters;

/**
 * Información de filtrado de envoltura que es almacenada para el usuario.
 *
 */
public class FilteringOptions {

	/**
	 * Starts enabled; the kit's toggle button flips it in place.
	 */
	public boolean enabled = true;
}
