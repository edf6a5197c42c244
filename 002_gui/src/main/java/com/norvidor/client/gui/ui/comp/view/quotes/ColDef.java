/*
 * Describes one quotes table column: preferred width, model position and header name.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

public interface ColDef {

	public abstract int getSize();

	public abstract int getPos();

	public abstract String getColName();

}
