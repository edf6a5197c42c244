/*
 * Listens on the main frame. When the frame gains focus, it reads the title of the selected
 * perspective tab and stores it in MainWindowModel as the selected perspective. Closing the window
 * asks the main window to exit the application. Focus loss and state changes are ignored. The
 * no-argument constructor leaves the pane and model null.
 */
package com.norvidor.client.gui.ui.mainview.view;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.comp.view.CustomTabbedPane;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowStateListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MainWindowListener extends WindowAdapter implements WindowFocusListener, WindowStateListener {
    private final static Log log = LogFactory.getLog(MainWindowListener.class);

    /**
     * Holds the last perspective name that was read on focus gain.
     */
    private String pName = null;

    private CustomTabbedPane perspectivePane;

    private MainWindowModel model;

    public MainWindowListener(CustomTabbedPane perspectivePane, MainWindowModel model) {

        this.perspectivePane = perspectivePane;
        this.model = model;
    }

    public MainWindowListener() {
    }

    public void windowGainedFocus(WindowEvent e) {

        Component c = (Component) e.getSource();
        // The source must be a MainWindow whose component tree holds some CustomTabbedPane, while
        // the selection itself is read from the perspectivePane field.
        if((c instanceof JFrame) && (c instanceof MainWindow) && (frameContainsTabbedPane((JFrame) c))) {

            int idx = perspectivePane.getSelectedIndex();
            // An index of -1 means no tab is selected, and then nothing is stored.
            if(idx != -1) {
                pName = perspectivePane.getTitleAt(idx);

                // A tab without a title falls back to the frame title.
                if(pName == null) {
                    pName = ((JFrame) c).getTitle();
                }
                try {
                    if(pName != null)
                        model.setSelectedPerspective(pName);
                } catch(ApplicationException e1) {
                    log.error("", e1);
                }
            }
        }
    }

    /**
     * Searches the whole flattened component tree, so a CustomTabbedPane nested at any depth
     * counts.
     */
    private boolean frameContainsTabbedPane(Container frame) {

        List<Component> comps = getAllComponents(frame);

        for(int i = 0; i < comps.size(); i++) {
            Component comp = comps.get(i);
            if(CustomTabbedPane.class.isAssignableFrom(comp.getClass())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first: each child is added before its own descendants, and every Container is searched
     * recursively.
     */
    private List<Component> getAllComponents(Container c) {
        Component[] comps = c.getComponents();
        List<Component> compList = new ArrayList<Component>();

        for(Component comp : comps) {
            compList.add(comp);
            if(comp instanceof Container) {
                compList.addAll(getAllComponents((Container) comp));
            }
        }

        return compList;
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
    }

    @Override
    public void windowStateChanged(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // getMainWindow creates a main window if none exists before exitApplication runs on it.
        GUIConnectionAdmin.getInstance().getMainWindow().exitApplication();
    }
}
