/*
 * Menu of check-box items, one per opened perspective, whose check marks follow
 * PerspectiveManager's default perspective. Each item starts checked when its name matches the
 * stored default. Clicking an item forwards its name to menuCommander.onSetDefault. This menu's
 * own onSetDefault then checks only the matching item and stores the new default. Rename events
 * replace items in place, remove events drop them, and close events are ignored.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.view;

import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SetDefaultPerspectiveMenu extends AbstractExtendedMenu {

    private static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog(SetDefaultPerspectiveMenu.class);

    private HashMap<String, JCheckBoxMenuItem> menuItems;

    public SetDefaultPerspectiveMenu(String menuName) {
        super(menuName);
        this.menuItems = new HashMap<String, JCheckBoxMenuItem>();
    }

    public void onRename(String itemName, String newName) {
        log.info("onRename");

        // The int returned by removeMenuItem is used as the position for the new check box. That
        // check box is built through newJCheckBoxMenuItem, so its check mark follows the stored
        // default.
        int index = removeMenuItem(itemName);
        menuItems.remove(itemName);

        JCheckBoxMenuItem item = newJCheckBoxMenuItem(newName);
        menuItems.put(newName, item);
        add(item, index);

    }

    public void onRemove(String itemName) {
        JMenuItem item = this.menuItems.get(itemName);
        if (item != null) {
            this.remove(item);
            this.menuItems.remove(itemName);
        }
    }

    public void onClose(String itemName) {
    // Do nothing.
    }

    /**
     * itemName must not be null, because equals is called on it for every item. When several items
     * share that text, all of them are checked.
     */
    public void onSetDefault(String itemName) {
        for (JCheckBoxMenuItem item : this.menuItems.values()) {
            item.setSelected(itemName.equals(item.getText()));
        }

        // The default is stored only after the check marks are updated, even when no item matches
        // the name.
        PerspectiveManager.setDefaultPerspective(itemName);
    }

    private JCheckBoxMenuItem newJCheckBoxMenuItem(String itemName) {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(itemName);
        // Calling equals on the item name makes a null stored default simply leave the box
        // unchecked.
        item.setSelected(itemName.equals(PerspectiveManager.getDefaultPerspective()));

        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clicking an already checked box would uncheck it, so the box is set back to
                // checked before the event is forwarded.
                item.setSelected(true);
                JMenuItem sourceItem = (JMenuItem) e.getSource();
                String name = sourceItem.getText();
                // Other boxes and the stored default change only in onSetDefault. This listener
                // reaches that method only through menuCommander.
                SetDefaultPerspectiveMenu.this.menuCommander.onSetDefault(name);
            }
        });

        return item;
    }

    public void onOpen(String itemName) {
        // An existing name is skipped, so the first item built for a name keeps its listener and
        // its check state.
        if (menuItems.containsKey(itemName)) {
            return;
        }

        JCheckBoxMenuItem item = newJCheckBoxMenuItem(itemName);
        add(item);
        menuItems.put(itemName, item);
    }

}
