/*
 * Context-map key under which the active view reaches toolbar handlers.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller;

public interface ContextKeys {

	String ACTIVE_VIEW = "ACTIVE_VIEW";
}
