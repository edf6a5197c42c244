/*
 * Declares four operations a component supports: enabling, disabling, disconnecting, closing.
 */
package com.norvidor.client.gui.ui.comp.view;

public interface ActivableComponent {
	public void enableComponent();
	public void disableComponent();
	public void disconnectComponent();
	public void closeComponent();
}
