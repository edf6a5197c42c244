/*
 * Menu holding one item per opened perspective. Choosing an item removes that perspective from the
 * main window's model, then passes its name to menuCommander.onRemove. The items are tracked in a
 * map keyed by their text. Open events add items, rename events replace them, remove events drop
 * them, and close and set-default events are ignored.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.view;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JMenuItem;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemovePerspectiveMenu extends AbstractExtendedMenu {

    private static final Log log = LogFactory.getLog(RemovePerspectiveMenu.class);

    /**
     * Each key equals its item's text, which the action listener reads back as the perspective
     * name.
     */
    private HashMap<String, JMenuItem> menuItems;

    public RemovePerspectiveMenu(String menuName) {
        super(menuName);
        this.menuItems = new HashMap<String, JMenuItem>();
    }

    public void onRename(String itemName, String newName) {
        log.info("onRename");

        // The int returned by removeMenuItem is used below as the position where the replacement
        // item is inserted. The old map entry has to be dropped separately.
        int index = removeMenuItem(itemName);
        menuItems.remove(itemName);

        JMenuItem item = new JMenuItem(newName);
        item.addActionListener(actionListener);
        menuItems.put(newName, item);
        add(item, index);
    }

    /**
     * An unknown name is ignored, so a repeated remove event for the same name is harmless.
     */
    public void onRemove(String itemName) {
        JMenuItem item = this.menuItems.get(itemName);
        if (item != null) {
            this.remove(item);
            this.menuItems.remove(itemName);
        }
    }

    /**
     * Closing a perspective keeps its entry in this menu.
     */
    public void onClose(String itemName) {
    // Do nothing
    }

    public void onOpen(String itemName) {
        // Names already present are skipped, so opening the same perspective twice adds only one
        // item.
        if (menuItems.containsKey(itemName)) {
            return;
        }
        JMenuItem item = new JMenuItem(itemName);
        item.addActionListener(actionListener);
        add(item);
        menuItems.put(itemName, item);
    }

    public void onSetDefault(String itemName) {
    // Do nothing
    }

    private ActionListener actionListener = (ActionEvent e) -> {
        JMenuItem item = (JMenuItem) e.getSource();
        String name = item.getText();
        // Model storage is updated first; every registered menu is told to drop the name only
        // if removePerspective succeeds. On failure the error is printed and the menus are kept.

        // Remove from model storage
        try {
            GUIConnectionAdmin.getInstance().getMainWindow().getModel().removePerspective(name);
        } catch (ApplicationException e1) {
            e1.printStackTrace();
            return;
        }

        this.menuCommander.onRemove(name);
        // The clicked item is also taken out of the component the main window returns as its
        // remove-perspective menu item.
        GUIConnectionAdmin.getInstance().getMainWindow().getRemovePerspectiveMenuItem().remove(item);
    };

}
