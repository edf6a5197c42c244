/*
 * Restores and saves a logs view's display mode, filter list, column arrangement and hidden
 * columns in a dom4j view element. On load, a "mode" child with a "value" attribute selects the
 * mode in both the view and its controller. A "filterList" child is rebuilt using the view's
 * filter metadata, and column order and hidden columns come from the element. Saving writes the
 * mode name, the serialized filter list and the column arrangement from the view's column model.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.filters.FilterList;
import com.norvidor.client.arch.filters.FilterPersister;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.model.LogsModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.LogsViewImpl;

import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class LogsViewConfigurator extends DefaultViewConfigurator implements
		ViewConfigurableInterface {
	
	private static final Log log = LogFactory.getLog(LogsViewConfigurator.class);
	
	
	public LogsViewConfigurator(XMLViewConfigurator configurator) {
		super(configurator);
	}
	
	@Override
	public ComponentInterface createView(Element element,
			ComponentInterface baseView) throws ApplicationException,
			UnavailableViewException {
		log.info("createView()");
		LogsViewImpl logsView = (LogsViewImpl)baseView;
		logsView = (LogsViewImpl) super.createView(element, baseView);
		
		
		Element modeElement = (Element) element.selectSingleNode("mode");
		if (modeElement != null) {
			final String modeStr = modeElement.attributeValue("value");
			// Enum.valueOf throws IllegalArgumentException for an unknown name, and this sits
			// outside the try block below.
			final LogsModel.Mode mode = LogsModel.Mode.valueOf(modeStr);
			logsView.initSelectedMode(mode);
			// Both the selection shown in the view and the controller's active mode are set, so
			// the two start in the same mode.
			logsView.getController().switchToMode(mode);
		}


		// Any failure while parsing filters is logged, and loading goes on with the view's
		// existing filters.
		try {
			Element newFiltersElement = (Element) element.selectSingleNode("filterList");
			if (newFiltersElement != null) {
				FilterList filterList = FilterPersister.fromXML(newFiltersElement, LogsViewImpl.getMetadata());
				logsView.getFilterKit().setFilterList(filterList);
			}
		} catch (Exception e) {
			log.error("", e);
		}
		
		JTable table = logsView.getTable();
		TableConfigHelper.restoreColumnArrangement(element, table);
		
		// Hidden columns are applied to the view's table column model after the order has been
		// restored.
		TableConfigHelper.hideColumns(element, logsView.getTcm());
		
		configurator.addCreatedView(baseView);
		return baseView;
	}

	@Override
	public Element getViewData(ComponentInterface component, Element baseElement) {
		LogsViewImpl logsView = (LogsViewImpl)component;
		
		Element viewElement = super.getViewData(component, baseElement);
		
		Element modeElement = viewElement.addElement("mode");
		
		LogsModel.Mode mode = logsView.getSelectedMode();
		// name() is the exact text that Mode.valueOf expects on reload.
		modeElement.addAttribute("value", mode.name());
		
		FilterList filterList = logsView.getFilterKit().getFilterList();
		Element newFiltersElement = FilterPersister.toXML(filterList);
		viewElement.add(newFiltersElement);
		
		// The arrangement is saved from the column model, not from the JTable that createView
		// restores into.
		TableConfigHelper.saveColumnArrangement(viewElement,logsView.getTcm());
		
		baseElement.add(viewElement);
		return baseElement;
	}






}
