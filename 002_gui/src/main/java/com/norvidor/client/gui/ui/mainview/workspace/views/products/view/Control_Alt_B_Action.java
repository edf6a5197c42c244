/*
 * Action that toggles the bold font in the products view last focused within the currently
 * selected perspective. It reaches the focus service through the PerspectiveManager service and
 * does nothing when no such view exists. Service and runtime failures are logged rather than
 * propagated.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view;

import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Control_Alt_B_Action extends AbstractAction implements ActionListener {
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(Control_Alt_B_Action.class);

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			FocusService focusService = ((FocusService) ServiceManager.getInstance()
					.getService(PerspectiveManager.class));
			Perspective p = focusService.getSelectedPerspective();

			// The cast assumes the last focused product view is a ProductsViewImpl; a failed cast
			// is caught below as a RuntimeException and logged.
			ProductsViewImpl pvi = (ProductsViewImpl) focusService.getLastProductViewFocusedIn(p);
			if (pvi == null)
				return;

			pvi.switchBoldFont();
		} catch (RuntimeException e1) {
			log.error("", e1);
		} catch (ServiceException e2) {
			log.error("", e2);
		}
	}

}
