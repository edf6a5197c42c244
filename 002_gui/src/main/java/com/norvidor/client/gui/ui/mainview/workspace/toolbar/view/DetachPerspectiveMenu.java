/*
 * Menu listing perspectives that can be detached. A name-to-item map is kept alongside the menu
 * components, so onOpen ignores names that are already listed. Every item shares one
 * DetachPerspectiveActionListener that was built with this menu. onRemove and onClose remove items
 * by text and also drop the mapped item, and onRename replaces the item at the same position and
 * changes its map key.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.view;

import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;

import java.util.HashMap;

import javax.swing.JMenuItem;

/**
 * Manage the detach perspective menu
 *
 */
public class DetachPerspectiveMenu extends AbstractExtendedMenu {

    /**
     * One listener instance is shared by all items and exposed through
     * getDetachPerspectiveListener.
     */
    private final DetachPerspectiveActionListener detachPerspectiveListener;
    /**
     * Keyed by item text, and used as the duplicate guard in onOpen.
     */
    private HashMap<String, JMenuItem> menuItems;

    /**
     * Constructor
     */
    public DetachPerspectiveMenu(String label) {
        super(label);
        detachPerspectiveListener = new DetachPerspectiveActionListener(this);
        menuItems = new HashMap<>();
    }

    @Override
    public void onRemove(String itemName) {
        removeMenuItem(itemName);
        // Also clearing the map entry lets a later onOpen with the same name add a fresh item.
        JMenuItem item = menuItems.get(itemName);
        if (item != null) {
            remove(item);
            menuItems.remove(itemName);
        }
    }

    @Override
    public void onRename(String itemName, String newName) {
        // If itemName is not found, index is -1 and no item is added.
        int index = removeMenuItem(itemName);
        // The old key is dropped even when no item was found.
        menuItems.remove(itemName);
        if (index < 0) {
            return;
        }

        JMenuItem newItem = new JMenuItem(newName);
        newItem.addActionListener(detachPerspectiveListener);
        menuItems.put(newName, newItem);
        this.add(newItem, index);
    }

    @Override
    public void onClose(String itemName) {
        removeMenuItem(itemName);
        JMenuItem item = menuItems.get(itemName);
        if (item != null) {
            remove(item);
            menuItems.remove(itemName);
        }
    }

    @Override
    public void onOpen(String itemName) {
        if (menuItems.containsKey(itemName)) {
            return;
        }

        // Generar el menu para apagar
        JMenuItem menuItemP = new JMenuItem(itemName);
        menuItemP.addActionListener(detachPerspectiveListener);
        this.add(menuItemP);
        menuItems.put(itemName, menuItemP);
        // With zero tabs the item is still added, but the enabled state is left unchanged.
        if (GUIConnectionAdmin.getInstance().getMainWindow().getPerspectivePane().getTabCount() >= 1) {
            setEnabled(true);
        }
    }

    public DetachPerspectiveActionListener getDetachPerspectiveListener() {
        return detachPerspectiveListener;
    }

    @Override
    public void onSetDefault(String itemName) {
    }
}
