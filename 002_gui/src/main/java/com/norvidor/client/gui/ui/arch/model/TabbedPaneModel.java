/*
 * Gives tabbed panes access to the perspective currently selected in the PerspectiveManager
 * service. A missing active perspective or a service lookup failure becomes an
 * ApplicationException that keeps only the original message.
 */
package com.norvidor.client.gui.ui.arch.model;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.exceptions.PerspectiveNotActiveException;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;

public class TabbedPaneModel {

	/**
	 * Returns the active Perspective.
	 * @return the active Perspective.
	 */
	public Perspective getActivePerspective() throws ApplicationException {
		// get the selected perspective
		try {
			final FocusService fService = ServiceManager.getInstance().getService(
					PerspectiveManager.class);
			// The service is looked up again on each call, so the result follows later perspective
			// switches instead of being cached.
			return fService.getSelectedPerspective();
		}
		catch (PerspectiveNotActiveException e) {
			throw new ApplicationException(e.getMessage());
		}
		catch (ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
	}

}
