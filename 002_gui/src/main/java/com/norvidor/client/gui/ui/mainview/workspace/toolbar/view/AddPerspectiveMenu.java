/*
 * Menu listing perspectives that can be opened. onClose adds an item for the perspective just
 * closed. Clicking an item runs addPanel, removes the item from the main window's add-perspective
 * menu and calls onOpen on the shared commander, in that order. If addPanel throws, the item stays
 * and an error dialog is shown. onRename keeps the item at its old position, and onRemove drops
 * items with matching text without touching enablement.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.view;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Menu que muestra una lista de perspectivas para agregar
 */
public class AddPerspectiveMenu extends AbstractExtendedMenu {

	private static final long		serialVersionUID	= 1L;
	private static final Log		log					= LogFactory.getLog(AddPerspectiveMenu.class);

	/**
	 * Listener for items created by onRename; it has the same body as the anonymous listener that
	 * onClose attaches.
	 */
	private ActionListener actionListener = e -> {
		JMenuItem item = (JMenuItem) e.getSource();
		String name = item.getText();
		// Intento agregar el panel
		try {
			addPanel(name);
			GUIConnectionAdmin.getInstance().getMainWindow().getAddPerspectiveMenuItem().remove(item);
			// Reached only when addPanel succeeded, so other menus are told about the opening only
			// after the tab exists.
			menuCommander.onOpen(name);
		} catch (ApplicationException e1) {
			log.error("No se pudo agregar la perspectiva " + name, e1);
			JOptionPane.showMessageDialog(item, "No se pudo agregar la perspectiva " + name,
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	};

	/**
	 * Constructor
	 * 
	 * @param label El nombre del Menu
	 */
	public AddPerspectiveMenu(String label) {
		super(label);
	}

	@Override
	public void onRemove(String itemName) {
		Component[] componentes = getMenuComponents();
		// Removes every item with matching text; unlike removeMenuItem, it leaves the enabled
		// state as it is.
		for (int i = 0; i < componentes.length; i++) {
			if (componentes[i] instanceof JMenuItem) {
				if (((JMenuItem) componentes[i]).getText().equals(itemName)) {
					this.remove((JMenuItem) componentes[i]);
				}
			}
		}
	}

	@Override
	public void onClose(String item) {
		JMenuItem menuItemP = new JMenuItem(item);
		menuItemP.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JMenuItem item = (JMenuItem) e.getSource();
				String name = item.getText();
				// Intento agregar el panel
				try {
					addPanel(name);
					GUIConnectionAdmin.getInstance().getMainWindow().getAddPerspectiveMenuItem().remove(item);
					menuCommander.onOpen(name);
				} catch (ApplicationException e1) {
					log.error("No se pudo agregar la perspectiva " + name, e1);
					JOptionPane.showMessageDialog(item, "No se pudo agregar la perspectiva " + name,
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// getItemCount also counts separators, so a separator is inserted only when exactly one
		// entry exists. Example: with one fixed entry, the count goes 1 → 2 (separator) → 3
		// (item), and later calls see counts of 3 or more and add no further separator.
		if (this.getItemCount() == 1)
			this.addSeparator(); /* separador */
		this.add(menuItemP);
	}

	@Override
	public void onOpen(String itemName) {
	}

	@Override
	public void onSetDefault(String itemName) {
	}

	@Override
	public void onRename(String itemName, String newName) {
		log.info("onRename");
		// removeMenuItem returns -1 when the name is absent, in which case nothing is added.
		int index = removeMenuItem(itemName);
		if (index > -1) {
			JMenuItem newItem = new JMenuItem(newName);
			newItem.addActionListener(this.actionListener);
			// Inserting at the removed item's index keeps the menu order unchanged.
			add(newItem, index);
		}
	}

}
