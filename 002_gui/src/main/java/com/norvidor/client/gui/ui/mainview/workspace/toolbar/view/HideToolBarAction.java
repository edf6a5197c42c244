/*
 * Swing action that hides the toolbar it was built with. When fired, it clears the main window's
 * toolbar menu item, hides the toolbar, makes the parent container lay itself out again and
 * repaint, and only then saves the main window's state to preferences.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.view;

import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action of the ViewToolbar option, in the ViewMenu of Application menu bar.
 *
 */
public class HideToolBarAction extends AbstractAction {
    private ToolBarMenu toolbar;
    /**
     * Both texts are looked up through Lang once, when the action is built, so a later language
     * change does not alter this instance's name or tooltip.
     */
    private final String ACTION_NAME = Lang.instance().getLocalString(I18N.MainView_hideToolbar_actionName);
    private final String ACTION_DESC = Lang.instance().getLocalString(I18N.MainView_hideToolbar_actionDescription);

    /**
     * Initializes the action.
     * 
     * @param toolBar the toolbar associated to the action
     */
    public HideToolBarAction(ToolBarMenu toolBar) {
        this.toolbar = toolBar;
        putValue(NAME, ACTION_NAME);
        putValue(SHORT_DESCRIPTION, ACTION_DESC);
    }

    @Override
    public void actionPerformed(ActionEvent arg0) {
        MainWindow mainWin = GUIConnectionAdmin.getInstance().getMainWindow();

        // The toolbar must already sit in a container, because getParent is dereferenced three
        // times below.
        mainWin.unselectToolbarMenuItem();
        toolbar.setVisible(false);
        // invalidate followed by validate forces the parent to redo its layout, so the space the
        // hidden toolbar held is handed to the other components; repaint then draws the new
        // layout.
        toolbar.getParent().invalidate();
        toolbar.getParent().validate();
        toolbar.getParent().repaint();
        // Saving comes last so the stored state is read after the toolbar is already hidden.
        mainWin.persistIntoPreferences();

    }

}
