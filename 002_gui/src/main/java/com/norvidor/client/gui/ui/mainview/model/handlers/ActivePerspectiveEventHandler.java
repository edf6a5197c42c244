/*
 * Selects the main window's perspective tab whose title matches the name carried by an
 * ActivePerspectiveEvent. The tab lookup and selection are wrapped in a Runnable and passed to
 * SwingTools.invokeLater, so processEvent itself touches no Swing component.
 */
package com.norvidor.client.gui.ui.mainview.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.events.internal.ActivePerspectiveEvent;
import com.norvidor.client.gui.ui.comp.view.CustomTabbedPane;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;
import com.norvidor.client.gui.util.SwingTools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ActivePerspectiveEventHandler extends GenericEventHandler {
	private static final Log log = LogFactory.getLog(ActivePerspectiveEventHandler.class);
    
    /**
     * Only the model is kept, and the view is fetched from it each time the Runnable runs rather
     * than once at construction.
     */
    private MainWindowModel model;
    
    public ActivePerspectiveEventHandler(MainWindowModel model) {
        this.model=model;
    }
    
    public void processEvent(final GenericEvent ev) throws Exception {
        log.debug("processEvent()");
        Runnable r= new Runnable() {
            public void run() {
                // The cast happens inside the Runnable, so an event of another type fails when the
                // Runnable runs, not in processEvent.
                ActivePerspectiveEvent activeEvent = (ActivePerspectiveEvent)ev;
                String perspectiveName=activeEvent.getPerspectiveName();
                CustomTabbedPane tabbedPane=model.getView().getPerspectivePane();
                int idx=tabbedPane.indexOfTab(perspectiveName);
                tabbedPane.setSelectedIndex(idx);
            }
        };
        SwingTools.invokeLater(r);
    }        

}
