package com.norvidor.client.gui.ui.mainview.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.events.internal.PerspectivePanelChangedEvent;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.comp.view.CustomTabbedPane;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.util.SwingTools;

import java.awt.BorderLayout;
import java.awt.Component;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Event handler for perspective changes in panels. These changes need to be
 * reflected for given perspectives in the corresponding tab panes.
 * 
 *
 */

public class PerspectivePanelChangedEventHandler extends GenericEventHandler {

	private static final Log log = LogFactory.getLog(PerspectivePanelChangedEventHandler.class);
	/** Backing perspective model for the updated perspective. */
	private MainWindowModel model;	

	public PerspectivePanelChangedEventHandler(MainWindowModel model) {
		this.model = model;
	}


	/**
	 * Processes the provided event and alters the perspectives tab panes for
	 * the event source perspective.
	 * 
	 * @param ev
	 *            perspective event as an event source.
	 */
	public void processEvent(GenericEvent ev) throws Exception {
		log.debug("processEvent()");
		Runnable r = new Runnable() {

			public void run() {
				PerspectivePanelChangedEvent perspectiveEvent=(PerspectivePanelChangedEvent) ev;
				Perspective perspective=perspectiveEvent.getPerspective();
				CustomTabbedPane tabbedPane=model.getView().getPerspectivePane();
				String pName=perspective.getName();
				ComponentInterface basePanel=perspective.getBasePanel();
				// A perspective still in the tab pane gets its tab rebuilt with the new panel.
				// Otherwise it is treated as detached, and its frame's CustomBasePane is updated
				// instead.
				int index=tabbedPane.indexOfTab(pName);
				if (index!=-1){
					tabbedPane.remove(index);
					// Reinserting at the same index keeps the tab order. The mnemonic is set again
					// for the new tab at that index.
					tabbedPane.insertTab(pName,null, (Component) basePanel,null,index);				
					tabbedPane.setMnemonic(index, perspective.getMnemonic());
					tabbedPane.setSelectedComponent((Component)basePanel);
					//force a repaint in ancestor component
					Component parent=tabbedPane.getParent();  
				    // The container is laid out and painted again after the component swap, so the
				    // new panel shows at once.
				    parent.invalidate();
				    parent.validate();
				    parent.repaint();
				}else{
					MainWindow mainWindow=PerspectivePanelChangedEventHandler.this.model.getView();
					CustomBasePane customBasePane = mainWindow.getBasePane(perspective);
				    log.debug("Perspective " + perspective.getName() + " has customBasePane : " + customBasePane);
					// Neither in the tab pane nor detached: there is nothing to update.
					if (customBasePane == null) return;
					// The panel added at detach time is taken as the pane's only child and
					// replaced at index 0.
					Component oldComp = customBasePane.getComponent(0);
					customBasePane.remove(oldComp);
					customBasePane.add((Component)basePanel, BorderLayout.CENTER);
					//force a repaint in ancestor component
					Component parent=customBasePane.getParent();  
				    parent.invalidate();
				    parent.validate();
				    parent.repaint();					
				}
			}

		};
		SwingTools.invokeLater(r);
		
	}

}
