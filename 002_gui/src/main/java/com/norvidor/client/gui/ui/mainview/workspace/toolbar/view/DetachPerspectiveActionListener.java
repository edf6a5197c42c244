/*
 * Handles a click on a detach-menu item. The item moves to the attach menu and its listener
 * becomes an AttachPerspectiveActionListener bound to the same DetachPerspectiveMenu. The attach
 * menu is enabled, and then the model is asked to detach the perspective. On ApplicationException
 * the menu changes stay in place and the exception is only printed.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.view;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class DetachPerspectiveActionListener implements ActionListener {
    /**
     * Handed to each AttachPerspectiveActionListener created here, so the item can later come back
     * under the same menu.
     */
    private final DetachPerspectiveMenu detachPerspectiveMenuItem;

    DetachPerspectiveActionListener(DetachPerspectiveMenu detachPerspectiveMenuItem) {
        this.detachPerspectiveMenuItem = detachPerspectiveMenuItem;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JMenuItem item = (JMenuItem) e.getSource();
        String name = item.getText();
        JMenu detachPerspectiveMenu = GUIConnectionAdmin.getInstance().getMainWindow().getDetachPerspectiveMenu();
        // Eliminar este menu del Detach
        detachPerspectiveMenu.remove(item);
        // The check uses the perspective pane's tab count, not the menu's item count: with one tab
        // or fewer, the detach menu is disabled.
        if (GUIConnectionAdmin.getInstance().getMainWindow().getPerspectivePane().getTabCount() <= 1) {
            detachPerspectiveMenu.setEnabled(false);
        }
        // The listener swap makes the next click on this item attach rather than detach.
        item.removeActionListener(this);
        item.addActionListener(new AttachPerspectiveActionListener(detachPerspectiveMenuItem));
        // Agregar al menu attach
        GUIConnectionAdmin.getInstance().getMainWindow().getAttachPerspectiveMenu().add(item);
        GUIConnectionAdmin.getInstance().getMainWindow().getAttachPerspectiveMenu().setEnabled(true);
        try {
            GUIConnectionAdmin.getInstance().getMainWindow().getModel().detachPerspective(name);
        } catch (ApplicationException ex) {
            ex.printStackTrace();
        }
    }
}
