/*
 * Helper that adds and removes views on the perspective currently selected in the
 * PerspectiveManager service. Both methods follow the same path: look up the service, take the
 * selected perspective, and delegate to it. A missing active perspective or a service failure
 * becomes an ApplicationException that holds only the message.
 */
package com.norvidor.client.gui.ui.arch.model;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.comp.view.CustomSplitPane;
import com.norvidor.client.gui.ui.exceptions.PerspectiveNotActiveException;

public class SplitPaneModel {

	/**
	 * Constructor.
	 */
	public SplitPaneModel(CustomSplitPane pPanel) {
		super();

	}

	/**
	 * Removal targets the selected perspective, not the owning perspective that DefaultModel looks
	 * up, so the view is expected to belong to the selected one.
	 */
	public void removeView(View panelToRemove) throws ApplicationException {
		// get the selected perspective and remove the panel
		try {
			final FocusService fService = ServiceManager.getInstance().getService(
					PerspectiveManager.class);
			fService.getSelectedPerspective().removeView(panelToRemove);

		}
		catch (PerspectiveNotActiveException e) {
			throw new ApplicationException(e.getMessage());
		}
		catch (ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
	}

	public void addView(View panelToAdd) throws ApplicationException {
		// get the selected perspective and add the panel
		try {
			final FocusService fService = ServiceManager.getInstance().getService(
					PerspectiveManager.class);
			fService.getSelectedPerspective().addView(panelToAdd);
		}
		catch (PerspectiveNotActiveException e) {
			throw new ApplicationException(e.getMessage());
		}
		catch (ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
	}

}
