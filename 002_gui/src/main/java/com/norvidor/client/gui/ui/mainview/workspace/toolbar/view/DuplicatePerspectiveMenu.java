/*
 * Menu listing perspectives that can be duplicated. onOpen adds one item per name, guarded by a
 * name-to-item map. Clicking an item opens DuplicatePerspectiveDialog for that item's text, and
 * unless the dialog is cancelled, the model is asked to copy the source perspective under the
 * entered name. onRemove drops the item, while onClose and onSetDefault only log, so closed
 * perspectives stay listed.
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

public class DuplicatePerspectiveMenu extends AbstractExtendedMenu {
    private static final Log log = LogFactory.getLog(DuplicatePerspectiveMenu.class);
    /**
     * Keyed by item text, and used as the duplicate guard in onOpen.
     */
    private HashMap<String, JMenuItem> menuItems;

    /**
     * One listener instance is shared by all items; the source name comes from the clicked item's
     * text.
     */
    private final ActionListener duplicatePerspectiveActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            log.info("duplicatePerspectiveActionListener.actionPerformed");
            JMenuItem item = (JMenuItem) e.getSource();
            String sourceName = item.getText();
            log.info("About to duplicate perspective : " + sourceName);
            String name = DuplicatePerspectiveDialog.open(GUIConnectionAdmin.getInstance().getMainWindow(), sourceName);
            // null means the dialog was cancelled or closed, so nothing is duplicated.
            if (name == null) {
                return;
            }
            try {
                // A failure is only logged; the user gets no message here.
                GUIConnectionAdmin.getInstance().getMainWindow().getModel().duplicatePerspective(sourceName, name);
            } catch (ApplicationException e1) {
                log.error("", e1);
            }
        }
    };

    /**
     * Constructor
     */
    public DuplicatePerspectiveMenu(String label) {
        super(label);
        menuItems = new HashMap<>();
    }

    @Override
    public void onRemove(String itemName) {
        log.info("onRemove");
        removeMenuItem(itemName);
        // Also dropping the map entry lets a later onOpen with the same name add the item again.
        JMenuItem item = menuItems.get(itemName);
        if (item != null) {
            remove(item);
            menuItems.remove(itemName);
        }
    }

    @Override
    public void onClose(String itemName) {
        log.info("onClose");
    }

    @Override
    public void onOpen(String itemName) {
        log.info("onOpen");
        if (menuItems.containsKey(itemName)) {
            return;
        }
        // Generar el menu para apagar
        JMenuItem menuItemP = new JMenuItem(itemName);
        menuItemP.addActionListener(duplicatePerspectiveActionListener);
        this.add(menuItemP);
        menuItems.put(itemName, menuItemP);
        // Just after an add this is always true, since the menu has at least one component.
        setEnabled(this.getMenuComponentCount() >= 1);
    }

    @Override
    public void onRename(String itemName, String newName) {
        log.info("onRename");
        // There is no index check here: when itemName is absent, index is -1 and the new item is
        // appended at the end.
        int index = removeMenuItem(itemName);
        menuItems.remove(itemName);
        JMenuItem newItem = new JMenuItem(newName);
        newItem.addActionListener(duplicatePerspectiveActionListener);
        menuItems.put(newName, newItem);
        this.add(newItem, index);
    }

    @Override
    public void onSetDefault(String itemName) {
        log.info("onSetDefault");
    }
}
