/*
 * Replaces the selected view of the active perspective with a new view of the requested class. The
 * new view is configured from the InstrumentsView entry of default_view_config.xml, and the view
 * that was active is then removed from both the perspective and its model. The steps follow the
 * generic replace handler, with fixed Spanish dialog texts in place of localized ones, plus the
 * configuration step and the final removal. Any failed check shows a dialog and returns, while
 * configuration, service, view, headless and application errors are logged and rethrown as a new
 * ApplicationException with the message.
 */
package com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.handlers;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.configuration.ConfigLocation;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.configurators.XMLGUIClientConfigurator;
import com.norvidor.client.gui.configurators.XMLViewConfigurator;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.comp.view.PanelOperations;
import com.norvidor.client.gui.ui.comp.view.ViewFactory;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.NoSuchSelectedViewException;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductsViewImpl;

import java.awt.Frame;
import java.awt.HeadlessException;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;

public class ReplaceProductViewHandler extends ReplaceViewHandler implements
Feasible{

	private static final Log log = LogFactory.getLog(ReplaceProductViewHandler.class);

	public ReplaceProductViewHandler() {
		super();
	}

	@Override
	public void execute(String newViewClassName, Map<String, Object> context) throws ApplicationException {
		PanelOperations parentPanel = null;
		View panelToReplace = null;
		View selectedPanel = null;
		try {
			// The context must carry the active View under ACTIVE_VIEW. Its frame parents the
			// dialogs, and its parent panel receives the new view.
			selectedPanel = (View) context.get("ACTIVE_VIEW");
			Frame parent = selectedPanel.getParentFrame();

			FocusService focusService = 
				ServiceManager.getInstance().getService(
						PerspectiveManager.class);
			Perspective activePerspective = focusService
			.getOwner(selectedPanel);

			// This first read is overwritten further down before it is ever used.
			panelToReplace = activePerspective.getSelectedView();
			if (selectedPanel instanceof ProductsViewImpl) {
				int result = JOptionPane
				.showConfirmDialog(parent,
						"Está seguro que desea reemplazar la vista de instrumentos?",
						"Intentando reemplazar vista",
						JOptionPane.YES_NO_OPTION);
				if (result != JOptionPane.YES_OPTION)
					return;
			}

			ViewFactory viewFactory = SingletonRegistry
			.getSingleton(ViewFactory.class);
			View newView = (View) viewFactory.getView(newViewClassName);
			// The limit dialog is given a null parent, so it has no owner frame, and it shows the
			// current count for the new view's class.
			if (!activePerspective.isAllowedToAdd(newView)) {
				Integer qty = new Integer(activePerspective
						.getViewCount(newView.getClass().getName()));
				JOptionPane
				.showMessageDialog(
						null,
						"No es posible agregar vista, Se ha alcanzado la cantidad máxima de vistas.\n La cantidad máxima es: "
						+ Integer.valueOf(qty).toString(),
						"Intentando reemplazar vista",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			activePerspective.addView(newView);
			// hasView confirms the perspective kept the view. Otherwise the replacement stops
			// before the old view is unsubscribed.
			if (!activePerspective.hasView(newView)) {
				JOptionPane.showMessageDialog(parent,
						"No se pudo agregar la vista!",
						"Intentando reemplazar vista",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			parentPanel = selectedPanel.getParentPanel();
			// Read again after the perspective's addView. This value is the one unsubscribed,
			// displaced in the parent panel and passed to clearHandlers.
			panelToReplace = activePerspective.getSelectedView();
			// Desubscribe todos lo eventos disponibles del modelo si no existe
			// otra vista discriminada
			unsuscribeEvents(panelToReplace);

			// The panel, the reordering and the selection use the object that setUpView returns,
			// while the perspective's addView above received the view before configuration.
			newView = setupDefaultView(newView);

			if (parentPanel != null) {
				parentPanel.addView(newView, panelToReplace);
				reorderViewInPerspective(parentPanel, newView,
						activePerspective);
				activePerspective.setSelectedView(newView);
				if (newView.hasActiveDependentServices()) {
					//Subscribe todos lo eventos disponibles del modelo
					newView.activate();
				}

				// The view that was active is removed from the perspective and from its model
				// before clearHandlers. When it shares a model with the replaced view, the
				// emptiness check in clearHandlers then already sees it gone.
				activePerspective.removeView(selectedPanel);
				removeViewFromModel(selectedPanel);
				clearHandlers(panelToReplace);

			} else {
				JOptionPane.showMessageDialog(parent,
						"No hay vista seleccionada, debe seleccionar una vista",
						"Intentando reemplazar vista",
						JOptionPane.ERROR_MESSAGE);
			}

		} catch (ConfigurationException e) {
			log.error("", e);
			throw new ApplicationException(e.getMessage());
		} catch (NoSuchSelectedViewException e) {
			log.error("", e);
			throw new ApplicationException(e.getMessage());
		} catch (ServiceException e) {
			log.error("", e);
			throw new ApplicationException(e.getMessage());
		} catch (ApplicationException e) {
			log.error("", e);
			throw new ApplicationException(e.getMessage());
		} catch (HeadlessException e) {
			log.error("", e);
			throw new ApplicationException(e.getMessage());
		} catch (UnavailableViewException e) {
			log.error("", e);
			throw new ApplicationException(e.getMessage());
		}
	}

	/**
	 * Loads default_view_config.xml from the remote or user location and selects, by an XPath
	 * search anywhere in the document, the first View element whose name is InstrumentsView.
	 * XMLViewConfigurator applies that element to the given view, and the configured view is
	 * returned. With no matching element, dom4j returns null and null is passed on as the
	 * configuration element.
	 */
	private View setupDefaultView(View view) throws ConfigurationException, ApplicationException, UnavailableViewException{

		XMLGUIClientConfigurator xmlClientConfig = SingletonRegistry
		.getSingleton(XMLGUIClientConfigurator.class);
		Document document = xmlClientConfig.getDocument(
				"default_view_config.xml", ConfigLocation.REMOTE_OR_USER_LOCATION);
		Element configElement = (Element) document
		.selectSingleNode("//View[@name='InstrumentsView']");

		XMLViewConfigurator viewConfigurator = new XMLViewConfigurator(view,
				configElement);
		return (View) viewConfigurator.setUpView(view,configElement);
	}
}
