/*
 * Menu holding one item per opened perspective. Choosing an item asks the main window to rename
 * the perspective named by the item's text. A map keyed by name keeps the menu in step on open,
 * rename and remove events, while close and set-default events are only logged.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.view;

import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JMenuItem;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RenamePerspectiveMenu extends AbstractExtendedMenu {

    private static final Log log = LogFactory.getLog(RenamePerspectiveMenu.class);

    private HashMap<String, JMenuItem> menuItems;

    public RenamePerspectiveMenu(String menuName) {
        super(menuName);
        this.menuItems = new HashMap<String, JMenuItem>();
    }

    public void onRemove(String itemName) {
        log.info("onRemove");
        // The map entry is still present after removeMenuItem returns, so the lookup below can
        // still find the item and remove it as well.
        removeMenuItem(itemName);

        JMenuItem item = this.menuItems.get(itemName);
        if (item != null) {
            this.remove(item);
            this.menuItems.remove(itemName);
        }
    }

    public void onClose(String itemName) {
        log.info("onClose");
    }

    public void onOpen(String itemName) {
        log.info("onOpen");
        // Names already present are skipped, so repeated open events add one item per name.
        if (menuItems.containsKey(itemName)) {
            return;
        }
        JMenuItem item = new JMenuItem(itemName);
        item.addActionListener(renamePerspectiveActionListener);
        add(item);
        menuItems.put(itemName, item);
        // Right after the add the component count is at least one, so the menu always ends up
        // enabled here.
        setEnabled(getMenuComponentCount() >= 1);
    }

    public void onRename(String itemName, String newName) {
        log.info("onRename");

        // The int returned by removeMenuItem is reused as the position where the item with the new
        // name is inserted.
        int index = removeMenuItem(itemName);
        menuItems.remove(itemName);

        JMenuItem item = new JMenuItem(newName);
        item.addActionListener(renamePerspectiveActionListener);
        menuItems.put(newName, item);
        add(item, index);
    }

    public void onSetDefault(String itemName) {
        log.info("onSetDefault");
    }

    private final ActionListener renamePerspectiveActionListener = (ActionEvent evt) -> {
        log.info("renamePerspectiveActionListener.actionPerformed");
        JMenuItem item = (JMenuItem) evt.getSource();
        // The name comes from the item's text at click time, so after onRename the replacement
        // item supplies the new name.
        String sourceName = item.getText();
        log.info("About to rename perspective : " + sourceName);
        GUIConnectionAdmin.getInstance().getMainWindow().renamePerspective(sourceName);
    };
}
