/*
 * Shows a newly added perspective as a tab in the main window and, when the event asks for it,
 * detaches it straight away. The MenuCommands singleton is told of the new name first. The
 * perspective's base panel is then appended as the last tab, selected and given its mnemonic, and
 * the tab pane's parent is laid out again. All of it runs in one Runnable passed to
 * SwingTools.invokeLater.
 */
package com.norvidor.client.gui.ui.mainview.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.events.internal.AddedPerspectiveEvent;
import com.norvidor.client.gui.ui.comp.view.CustomTabbedPane;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.MenuCommands;
import com.norvidor.client.gui.util.SwingTools;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AddedPerspectiveEventHandler extends GenericEventHandler {
	private static final Log log = LogFactory
			.getLog(AddedPerspectiveEventHandler.class);

	private MainWindow mainWindow;

	public AddedPerspectiveEventHandler(MainWindowModel model) {
		super();
		// The view is captured once here, so it must already exist when the handler is built.
		this.mainWindow=model.getView();
	}

	public void processEvent(final GenericEvent ev)
			throws ApplicationException {
		log.debug("processEvent");

		Runnable r = new Runnable() {
			public void run() {
				AddedPerspectiveEvent event = (AddedPerspectiveEvent) ev;

				Perspective perspective = event.getAddedPerspective();
				String addedPerspectiveName = perspective.getName();

				log.debug("Adding perspective" + addedPerspectiveName + "..");

				MenuCommands menuCommander = SingletonRegistry.getSingleton(MenuCommands.class);
				menuCommander.onOpen(addedPerspectiveName);

				CustomTabbedPane tabbedPane = mainWindow.getPerspectivePane();
				int tabs = tabbedPane.getTabCount();

				// Both branches append at the end: with three tabs the panel is inserted at index
				// 3 and becomes the fourth tab.
				if(tabs != 0){
				tabbedPane.insertTab(addedPerspectiveName, perspective
						.getBasePanel(), tabs);
				}else{
					tabbedPane.addTab(addedPerspectiveName, perspective
							.getBasePanel());
				}

				tabbedPane.setSelectedComponent((Component) perspective
						.getBasePanel());
				// The count is read after the insertion, so with three earlier tabs this passes 4.
				tabbedPane.setMnemonic(tabbedPane.getTabCount(), perspective
						.getMnemonic());

				Component parent = tabbedPane.getParent();
				parent.invalidate();
				parent.validate();
				parent.repaint();

				log.debug("Perspective " + addedPerspectiveName + " added.");

				// Detaching reuses the detach menu's own listener with a synthetic
				// ACTION_PERFORMED event whose command is the perspective name. It runs only after
				// the tab has been added and selected.
				if (event.isDetached()) {
					log.debug("Detaching perspective " + perspective.getName());

					JMenuItem detachMenuItem = mainWindow
							.getDetachPerspectiveMenuItem(perspective.getName());
					ActionEvent detachEvent = new ActionEvent(detachMenuItem,
							ActionEvent.ACTION_PERFORMED, perspective.getName());
					mainWindow.getDetachPerspectiveMenu()
							.getDetachPerspectiveListener().actionPerformed(
									detachEvent);

				}

			}

		};

		SwingTools.invokeLater(r);

	}

}
