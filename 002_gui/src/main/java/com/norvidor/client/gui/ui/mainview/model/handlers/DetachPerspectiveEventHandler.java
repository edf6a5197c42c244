/*
 * Moves a perspective out of the main window's tab pane and into its own top-level frame when a
 * detach event arrives. processEvent only queues a runnable on the Swing event thread. That
 * runnable looks up the perspective by name, removes its tab while the tab change listener is
 * detached, and re-parents the perspective's base panel into a CustomBasePane inside a new JFrame.
 * Closing that frame goes to MenuCommands.onClose and hides it, and focusing it makes its
 * perspective the model's selected one.
 */
package com.norvidor.client.gui.ui.mainview.model.handlers;

import com.jgoodies.looks.plastic.PlasticTheme;
import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.events.internal.DetachPerspectiveEvent;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.MenuCommands;
import com.norvidor.client.gui.util.SwingTools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowStateListener;
import java.net.URL;
import java.util.Collection;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DetachPerspectiveEventHandler extends GenericEventHandler {

	private final static Log log=LogFactory.getLog(DetachPerspectiveEventHandler.class);

	/** Backing main window component for this model. */
	private final MainWindow mainWindow;
	protected static PlasticTheme theme = new BrownSugar();

	/**
	 * The main window is taken from the model only once, here, so the model's view must already be
	 * set when this handler is built.
	 */
	public DetachPerspectiveEventHandler(MainWindowModel model) {
		mainWindow = model.getView();
	}

	public void processEvent(GenericEvent ev) throws Exception {
		log.debug("processEvent()");
		Runnable r = new Runnable() {

			public void run() {
				final String detachedPerspectiveName=((DetachPerspectiveEvent)ev).getPerspectiveName();
				try {

					Perspective perspective=mainWindow.getModel().getPerspectiveByName(detachedPerspectiveName);
					Component perspectiveBasePanel= (Component) perspective.getBasePanel();

					// The size is read while the panel still sits in its tab, before removal, so
					// the new frame opens at the size the tab showed.
					Dimension originalSize=new Dimension();
					perspectiveBasePanel.getSize(originalSize);

					// A name with no tab, such as one already detached, ends the run here before
					// anything in the window is changed.
					if(mainWindow.getPerspectivePane().indexOfTab(detachedPerspectiveName)==-1){
						return;
					}

					int idx=mainWindow.getPerspectiveIndex(detachedPerspectiveName);

					//remove perspective tabbed pane change listener
					mainWindow.removeChangeListenerToTabs();

					// removes the perspective from tabbed pane
					mainWindow.removeTabAt(idx);

					//form encapsulated in a jframe window
					final JFrame detachedFrame = new JFrame();
					setFrameIcon(detachedFrame);					
					// The title is the perspective name, and the focus listener reads it back to
					// select the perspective.
					detachedFrame.setTitle(detachedPerspectiveName);

					CustomBasePane customBasePane=new CustomBasePane(perspective);

					detachedFrame.setLayout(new BorderLayout());
					detachedFrame.getContentPane().add(customBasePane, BorderLayout.CENTER);
					customBasePane.setLayout(new BorderLayout());
					customBasePane.add(perspectiveBasePanel,BorderLayout.CENTER);

					detachedFrame.setSize(originalSize);
					detachedFrame.setLocation(0, 50);

					detachedFrame.setVisible(true);

					// The frame is not disposed on close; the closing listener hides it and passes
					// the perspective name to MenuCommands.onClose.
					detachedFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

					detachedFrame.addWindowListener(new WindowAdapter() {
						public void windowClosing(WindowEvent e) {
							super.windowClosing(e);
							String closedPerspectiveName = detachedPerspectiveName;
							MenuCommands menuCommander = SingletonRegistry.getSingleton(MenuCommands.class);
							menuCommander.onClose(closedPerspectiveName);
							detachedFrame.setVisible(false);
						}
					});

					detachedFrame.addWindowFocusListener(new WindowListener());
					
					@SuppressWarnings("unchecked")
					Collection<View<?,?>> allviews=perspective.getViews();
					for (View view:allviews) {
						view.reloadData();
					}
					// The tab removal and this selection both happen while the tab change listener
					// is detached.
					mainWindow.selectPerspective(detachedPerspectiveName);

					//include perspective tabbed pane change listener				
					mainWindow.addChangeListenerToTabs();
					//add this detached perspective to views list to be able to manage focus listener if is on top of tab tabbed pane.					
					mainWindow.addDetachedPerspectiveToList(detachedFrame,perspective);

				} catch (ApplicationException e) {
					log.error("", e);
				}
			}

		};
		// processEvent returns as soon as the work is queued, and the detach happens later on the
		// event thread.
		SwingTools.invokeLater(r);
	}
	
	private void setFrameIcon(JFrame frame) {
		// The icon is icon.png in the configured icons directory, resolved as a classpath resource
		// relative to MainWindow.
		String imgLocation = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAppIconsPathName() + "icon.png";       
		if (imgLocation != null) {
			URL imgURL = MainWindow.class.getResource(imgLocation);
			frame.setIconImage(new ImageIcon(imgURL).getImage());
		}
	}


	private class WindowListener implements WindowFocusListener,WindowStateListener{
		private String pName=null;

		public void windowGainedFocus(WindowEvent e) {
			Component c=(Component) e.getSource();
			if( c instanceof JFrame){
				// The title is the perspective name given at detach time, so focusing a detached
				// frame selects its perspective in the model.
				pName=((JFrame)c).getTitle();			
				try {
					if(pName!=null){
						mainWindow.getModel().setSelectedPerspective(pName);			
					}
				} catch (ApplicationException e1) {					
					e1.printStackTrace();
				}			
			}
		}

		public void windowLostFocus(WindowEvent e) {			
		}

		@Override
		public void windowStateChanged(WindowEvent e) {			
		}

	}

}
