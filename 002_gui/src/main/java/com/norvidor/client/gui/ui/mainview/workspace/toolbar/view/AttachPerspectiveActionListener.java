/*
 * Handles a click on an attach-menu item. The same JMenuItem moves from the attach menu to the
 * detach menu, and its listener is swapped for a DetachPerspectiveActionListener. The model is
 * then asked to attach the perspective named by the item's text. If the model throws
 * ApplicationException, every menu change is undone, including the detach menu's earlier enabled
 * state.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.view;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class AttachPerspectiveActionListener implements ActionListener {

	/**
	 * Passed on to each new DetachPerspectiveActionListener, so the item can be detached again
	 * later.
	 */
	private final DetachPerspectiveMenu	detachPerspectiveMenuItem;

	AttachPerspectiveActionListener(DetachPerspectiveMenu detachPerspectiveMenuItem) {
		this.detachPerspectiveMenuItem = detachPerspectiveMenuItem;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JMenuItem item = (JMenuItem) e.getSource();
		String name = item.getText();
		// Eliminar este menu del Attach
		GUIConnectionAdmin.getInstance().getMainWindow().getAttachPerspectiveMenu().remove(item);
		// Removing this listener before adding the detach one keeps a single click from running
		// both actions.
		item.removeActionListener(this);
		int detachedPerspectives = GUIConnectionAdmin.getInstance().getMainWindow().getAttachPerspectiveMenu()
				.getMenuComponentCount();
		// The attach menu is disabled once it holds no components.
		if (detachedPerspectives <= 0) {
			GUIConnectionAdmin.getInstance().getMainWindow().getAttachPerspectiveMenu().setEnabled(false);
		}
		ActionListener detachListener = new DetachPerspectiveActionListener(this.detachPerspectiveMenuItem);
		item.addActionListener(detachListener);
		// Agregar al menu detach
		JMenuItem detachPerspectiveMenuItem = GUIConnectionAdmin.getInstance().getMainWindow().getDetachPerspectiveMenu();
		// Saved before being forced to true, so the rollback can restore it.
		boolean detachWasEnabled = detachPerspectiveMenuItem.isEnabled();
		detachPerspectiveMenuItem.setEnabled(true);
		detachPerspectiveMenuItem.add(item);
		// The menus are already updated, so a failed attach moves the item back to the attach menu.
		try {
			GUIConnectionAdmin.getInstance().getMainWindow().getModel().attachPerspective(name);
		} catch (ApplicationException e1) {
			// The failure is only printed to the console; the user sees no message.
			e1.printStackTrace();
			detachPerspectiveMenuItem.remove(item);
			detachPerspectiveMenuItem.setEnabled(detachWasEnabled);
			item.removeActionListener(detachListener);
			item.addActionListener(this);
			// The item is back with its attach listener, so the attach menu must be enabled again.
			GUIConnectionAdmin.getInstance().getMainWindow().getAttachPerspectiveMenu().add(item);
			GUIConnectionAdmin.getInstance().getMainWindow().getAttachPerspectiveMenu().setEnabled(true);
		}
	}

}
