/*
 * Submenu holding detached perspectives. It starts disabled, and onClose and onRemove drop the
 * item by name through removeMenuItem, which disables the menu once it is empty.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.view;

/**
 * Muestra un submenu con las perspectivas desacopladas
 */
public class AttachPerspectiveMenu extends AbstractExtendedMenu {

    /**
     * Constructor
     */
    public AttachPerspectiveMenu(String label) {
        // Stays disabled until some code adds an item and enables it.
        super(label);
        // Menu disabled por defecto
        setEnabled(false);
    }

    @Override
    public void onRemove(String itemName) {
        removeMenuItem(itemName);
    }

    @Override
    public void onRename(String itemName, String newName) {
    }

    @Override
    public void onClose(String item) {
        removeMenuItem(item);
    }

    @Override
    public void onOpen(String itemName) {
    }

    @Override
    public void onSetDefault(String itemName) {
    }
}
