/*
 * Menu listing open perspectives that can be closed. onOpen adds an item whose click removes it
 * from the main window's close menu and then asks the model to close that perspective. onClose and
 * onRemove remove items by text. Every add or remove path except rename resets the enabled state
 * to "at least one component".
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.view;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClosePerspectiveMenu extends AbstractExtendedMenu {
    private static final Log log = LogFactory.getLog(ClosePerspectiveMenu.class);

    /**
     * The item is removed before the model call, and it is not put back if closePerspective
     * throws; the exception is only printed.
     */
    private ActionListener actionListener = e -> {
        JMenuItem item = (JMenuItem) e.getSource();
        String name = item.getText();
        GUIConnectionAdmin.getInstance().getMainWindow().getClosePerspectiveMenuItem().remove(item);
        try {
            GUIConnectionAdmin.getInstance().getMainWindow().getModel().closePerspective(name);
        } catch (ApplicationException ex) {
            ex.printStackTrace();
        }
    };

    /**
     * Constructor
     */
    public ClosePerspectiveMenu(String label) {
        super(label);
    }

    @Override
    public void onRemove(String itemName) {
        Component[] componentes = this.getMenuComponents();
        // Removes every item whose text matches, not just the first.
        for (int i = 0; i < componentes.length; i++) {
            if (componentes[i] instanceof JMenuItem) {
                if (((JMenuItem) componentes[i]).getText().equals(itemName)) {
                    this.remove((JMenuItem) componentes[i]);
                }
            }
        }
        // Enabled exactly when at least one component is left, e.g. 1 → enabled, 0 → disabled.
        setEnabled(this.getMenuComponentCount() >= 1);
    }

    @Override
    public void onClose(String item) {
        Component[] componentes = this.getMenuComponents();
        for (int i = 0; i < componentes.length; i++) {
            if (componentes[i] instanceof JMenuItem) {
                if (((JMenuItem) componentes[i]).getText().equals(item)) {
                    this.remove((JMenuItem) componentes[i]);
                }
            }
        }

        setEnabled(this.getMenuComponentCount() >= 1);
    }

    @Override
    public void onOpen(String itemName) {
        JMenuItem menuItem = new JMenuItem(itemName);
        menuItem.addActionListener(actionListener);
        this.add(menuItem);
        setEnabled(this.getMenuComponentCount() >= 1);
    }

    @Override
    public void onSetDefault(String itemName) {
    }

    @Override
    public void onRename(String itemName, String newName) {
        // The index is -1 when no item matches, and then nothing is added; removeMenuItem may
        // already have disabled the menu at this point.
        int index = removeMenuItem(itemName);
        log.info("onRename at index " + index);
        if (index > -1) {
            JMenuItem newItem = new JMenuItem(newName);
            newItem.addActionListener(actionListener);
            // Inserted at the old position, so the list order is kept.
            add(newItem, index);
        }
    }

}
