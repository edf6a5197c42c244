/*
 * Base class for the perspective menus: a JMenu that takes the shared MenuCommands object from the
 * singleton registry when it is built, so subclasses can pass events such as onOpen on to it.
 * addPanel opens a perspective in the main window's model. It then shows that perspective's base
 * panel as a new, selected tab and gives focus to its first view. removeMenuItem deletes items by
 * their text and disables the menu once it is empty.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.view;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.comp.view.CustomTabbedPane;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;

import java.awt.Component;
import java.util.Collection;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * @See MenuCommands
 */
public abstract class AbstractExtendedMenu extends JMenu implements ExtendedMenuInterface {
    /**
     * Shared command object, looked up once per menu in the constructor.
     */
    protected MenuCommands menuCommander;

    AbstractExtendedMenu(String menuName) {
        super(menuName);
        menuCommander = SingletonRegistry.getSingleton(MenuCommands.class);
    }

    protected  void addPanel(String tabName)  throws ApplicationException {
        // Intento agregar el panel
        GUIConnectionAdmin.getInstance().getMainWindow().getModel().openPerspective(tabName);
        // Seleccionar el panel
        final Perspective prs = GUIConnectionAdmin.getInstance().getMainWindow().getModel().getPerspectiveByName(tabName);
        CustomTabbedPane ctp = GUIConnectionAdmin.getInstance().getMainWindow().getPerspectivePane();
        ctp.addTab(tabName,prs.getBasePanel());
        // addTab appends at the end, so the last index is the tab just added.
        ctp.setSelectedIndex(ctp.getTabCount() - 1);
        Collection<View<?, ?>> viewList = prs.getViews();
        // A perspective with no views still gets its tab, but no view is selected or focused.
        if (viewList.size() > 0) {
            // toArray fills this array when the views fit in 10 slots and returns a new one
            // otherwise, so aux[0] is always the first view in iteration order.
            View<?, ?> [] aux = new View[10];
            aux = viewList.toArray(aux);
            View<?, ?> view = aux[0];
            prs.setSelectedView(view);
            view.setFocusOnThisView();
        }
    }

    /**
     * Removes a menu item given it's name
     * @param name the name of the menu item to delete
     * @return the index where the menu item was found
     */
    protected int removeMenuItem(String name) {
        int result = -1;
        Component[] comps = this.getMenuComponents();
        // The loop runs over a snapshot taken before any removal, so removing items does not shift
        // it; every item with matching text is removed, and the result is the index of the last
        // match. Example: items [A, B, A] with name A removes both A items and returns 2; no match
        // returns -1.
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof JMenuItem && ((JMenuItem) comps[i]).getText().equals(name)) {
                remove((JMenuItem) comps[i]);
                result = i;
            }
        }
        // Set enablement
        if (getMenuComponentCount() < 1) {
            setEnabled(false);
        }
        return result;
    }
}
