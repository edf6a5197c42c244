package com.norvidor.client.gui.ui.mainview.workspace.toolbar.view;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class is responsible of propagating some events and commands to the menu items: when one of the menu items
 * triggers a command it has been registered in, it may need to notify the other menu items. This class takes care
 * of that notification.
 * 
 */
public class MenuCommands {

    /**
     * Menus are notified in the order they were added. Duplicates are not rejected, so a menu
     * added twice gets every callback twice. With no menus, every on* method does nothing.
     */
    private Collection<ExtendedMenuInterface> menusCollection;

    /**
     * Simple constructor.
     */
    public MenuCommands() {
        this.menusCollection = new ArrayList<ExtendedMenuInterface>();
    }

    /**
     * Adds a new menu extension to the list of extended menus.
     * 
     * @param menu The menu to add.
     */
    public void addMenu(ExtendedMenuInterface menu) {
        this.menusCollection.add(menu);
    }

    /**
     * Executes the action defined for removing an item.
     * 
     * @param item The item to remove.
     */
    public void onRemove(String item) {
        // Calls are synchronous; an exception from one menu stops the later ones from being
        // notified. Calling addMenu from inside a callback would throw
        // ConcurrentModificationException.
        for (ExtendedMenuInterface menu : menusCollection) {
            menu.onRemove(item);
        }
    }

    /**
     * Executes the action defined for renaming an item.
     * 
     * @param name The item to rename.
     * @param newName The new name of the item.
     */
    public void onRename(String name, String newName) {
        for (ExtendedMenuInterface menu : menusCollection) {
            menu.onRename(name, newName);
        }
    }

    /**
     * Executes the action defined for closing an item.
     * 
     * @param item The item to close.
     */
    public void onClose(String item) {
        for (ExtendedMenuInterface menu : menusCollection) {
            menu.onClose(item);
        }
    }

    /**
     * Executes the action defined for opening an item.
     * 
     * @param item The item to open.
     */
    public void onOpen(String item) {
        for (ExtendedMenuInterface menu : menusCollection) {
            menu.onOpen(item);
        }
    }

    /**
     * Executes the action defined for setting item as default.
     * 
     * @param item The item to be set as the default item.
     */
    public void onSetDefault(String item) {
        for (ExtendedMenuInterface menu : menusCollection) {
            menu.onSetDefault(item);
        }
    }

}
