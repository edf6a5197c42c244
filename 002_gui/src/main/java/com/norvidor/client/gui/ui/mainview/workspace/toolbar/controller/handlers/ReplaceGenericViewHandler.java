/*
 * Replaces the view selected in the active perspective with a new view of the requested class, for
 * any view type. The active view comes in the context map under ACTIVE_VIEW. The perspective
 * manager service finds the perspective that owns it, and the view factory builds the new view.
 * The inherited ReplaceViewHandler helpers then unsubscribe the old model, reorder the
 * perspective's view list and clear handlers. Each failed check shows a localized dialog and
 * returns without throwing, while checked service, view and headless errors are logged and
 * rethrown as ApplicationException with only the message.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.handlers;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.comp.view.PanelOperations;
import com.norvidor.client.gui.ui.comp.view.ViewFactory;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.NoSuchSelectedViewException;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductsViewImpl;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Frame;
import java.awt.HeadlessException;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReplaceGenericViewHandler extends ReplaceViewHandler implements Feasible {

	private static final Log log = LogFactory
	.getLog(ReplaceGenericViewHandler.class);

	@Override
	public void execute(String newViewClassName, Map<String, Object> context)
	throws ApplicationException {
		PanelOperations parentPanel = null;
		View panelToReplace = null;
		View selectedPanel = null;
		try {
			selectedPanel = (View) context.get("ACTIVE_VIEW");
			FocusService focusService = 
				ServiceManager.getInstance().getService(
						PerspectiveManager.class);
			Perspective activePerspective = focusService
			.getOwner(selectedPanel);

			Frame parent = selectedPanel.getParentFrame();
			// Only a products view asks for confirmation. Any answer other than Yes, including
			// closing the dialog, ends the replacement with nothing changed.
			if (selectedPanel instanceof ProductsViewImpl) {
				int result = JOptionPane
				.showConfirmDialog(parent, Lang
						.instance()
						.getLocalString(
								I18N.replacePerspective_areYouSure), Lang
								.instance().getLocalString(
										I18N.replacePerspective_replacingView),
										JOptionPane.YES_NO_OPTION);
				if (result != JOptionPane.YES_OPTION)
					return;
			}

			ViewFactory viewFactory = SingletonRegistry
			.getSingleton(ViewFactory.class);
			View newView = (View) viewFactory.getView(newViewClassName);
			// When the perspective refuses the new view, nothing has been added yet, and the
			// dialog appends the count that getViewCount returns for that view class.
			if (!activePerspective.isAllowedToAdd(newView)) {
				Integer qty = new Integer(activePerspective
						.getViewCount(newView.getClass().getName()));
				JOptionPane.showMessageDialog(parent, Lang.instance()
						.getLocalString(
								I18N.replacePerspective_MaxNumberReached)
								+ Integer.valueOf(qty).toString(), Lang.instance()
								.getLocalString(
										I18N.replacePerspective_replacingView),
										JOptionPane.ERROR_MESSAGE);
				return;
			}
			// addView may not keep the view, so hasView checks membership again before the old
			// view is touched.
			activePerspective.addView(newView);
			if (!activePerspective.hasView(newView)) {
				JOptionPane.showMessageDialog(parent, Lang.instance()
						.getLocalString(
								I18N.replacePerspective_replaceFailed), Lang
								.instance().getLocalString(
										I18N.replacePerspective_replacingView),
										JOptionPane.ERROR_MESSAGE);
				return;
			}

			// The old view is the perspective's selected view, which need not be the same object
			// as the ACTIVE_VIEW entry whose parent panel hosts the swap.
			panelToReplace = activePerspective.getSelectedView();
			//Desubscribe todos lo eventos disponibles del modelo si no existe otra vista discriminada
			unsuscribeEvents(panelToReplace);

			// Without a parent panel there is no container to swap into, so the new view stays
			// added to the perspective but is never placed or selected.
			parentPanel = selectedPanel.getParentPanel();
			if (parentPanel != null) {

				parentPanel.addView(newView, panelToReplace);
				// Must follow parentPanel.addView, because the reorder reads the new view's
				// position from the split pane it was just put into.
				reorderViewInPerspective(parentPanel, newView, activePerspective);
				// The old view is not removed from the perspective or its model here, so the later
				// clearHandlers call only acts when that model already lists no views.
				activePerspective.setSelectedView(newView);
				if (newView.hasActiveDependentServices()) {
					//Subscribe todos lo eventos disponibles del modelo
					newView.activate();
				}
				//clear model handlers
				clearHandlers(panelToReplace);
			}
			else {
				JOptionPane.showMessageDialog(parent, Lang.instance()
						.getLocalString(
								I18N.replacePerspective_noViewSelected), Lang
								.instance().getLocalString(
										I18N.replacePerspective_replacingView),
										JOptionPane.ERROR_MESSAGE);
			}
		} catch (ServiceException e) {
			// Each checked failure is logged and rethrown as ApplicationException carrying only
			// the original message, so callers deal with a single exception type.
			log.error(e, e);
			throw new ApplicationException(e.getMessage());
		} catch (NoSuchSelectedViewException e) {
			log.error(e);
			throw new ApplicationException(e.getMessage());
		} catch (HeadlessException e) {
			log.error(e, e);
			throw new ApplicationException(e.getMessage());
		} catch (UnavailableViewException e) {
			log.error(e, e);
			throw new ApplicationException(e.getMessage());
		} 
	}

}
