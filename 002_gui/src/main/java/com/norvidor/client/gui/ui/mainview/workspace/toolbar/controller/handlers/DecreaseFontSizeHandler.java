/*
 * Shrinks the font of the view selected in the current perspective when the toolbar's
 * decrease-font action runs. It asks the service manager for the perspective manager as a focus
 * service, reads the selected perspective's selected view and calls its decrease method. A missing
 * selection shows an error dialog to the user, while an inactive perspective or a service failure
 * only prints a stack trace.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.handlers;

import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.exceptions.PerspectiveNotActiveException;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.NoSuchSelectedViewException;

import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Handler que decrementa el tamaño de la fuente de la vista que tenga el foco.
 *
 */
public class DecreaseFontSizeHandler implements Feasible {

	/**
	 * Ejecuta la tarea
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void execute(final String newViewClassName, final Map<String, Object> context) {
		View view = null;
		try {
			FocusService fService;
			fService = ServiceManager.getInstance().getService(PerspectiveManager.class);

			// The selected perspective is looked up on each call, so the action follows whichever
			// view holds focus at that moment.
			view = fService.getSelectedPerspective().getSelectedView();

			if (view != null) {
				view.decreaseFontSize();
			}
		} catch (PerspectiveNotActiveException nex) {
			nex.printStackTrace();
		} catch (ServiceException e) {
			e.printStackTrace();
		} catch (NoSuchSelectedViewException e) {
			JOptionPane.showMessageDialog(null,
					"Debe seleccionar la vista para la cual desea decrementar \n" 
					+ "el tamaño de la fuente",
					"Intentando decrementar tamaño de Fuente",
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
