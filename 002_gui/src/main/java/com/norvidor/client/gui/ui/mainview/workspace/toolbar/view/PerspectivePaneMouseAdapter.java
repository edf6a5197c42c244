/*
 * Mouse listener for the perspective tab pane. A double click on a tab asks the main window to
 * rename the perspective whose title that tab shows.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.view;

import com.norvidor.client.gui.ui.comp.view.CustomTabbedPane;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class PerspectivePaneMouseAdapter extends MouseAdapter {

    private CustomTabbedPane perspectivePane;

    public PerspectivePaneMouseAdapter(CustomTabbedPane perspectivePane) {
        this.perspectivePane = perspectivePane;
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        // Only a click count of exactly 2 acts, so a third rapid click (count 3) does nothing.
        if (evt.getClickCount() == 2) {
            int index = perspectivePane.indexAtLocation(evt.getX(), evt.getY());
            // indexAtLocation gives -1 when the point is on no tab, such as the empty strip beside
            // the tabs.
            if (index == -1) {
                return;
            }
            String name = perspectivePane.getTitleAt(index);
            GUIConnectionAdmin.getInstance().getMainWindow().renamePerspective(name);
        }
    }
}
