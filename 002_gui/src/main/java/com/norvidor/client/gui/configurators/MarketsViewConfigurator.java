/*
 * Restores and saves the markets view's table column arrangement on top of the common font and
 * row-height settings. createView restores the arrangement and then registers the view, and
 * getViewData saves the same arrangement into the view element.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;
import com.norvidor.client.gui.ui.mainview.workspace.views.markets.view.MarketsViewImpl;

import javax.swing.JTable;

import org.dom4j.Element;

public class MarketsViewConfigurator extends DefaultViewConfigurator implements
		ViewConfigurableInterface {

	public MarketsViewConfigurator(XMLViewConfigurator configurator) {
		super(configurator);
	}

	@Override
	public ComponentInterface createView(Element element,
			ComponentInterface baseView) throws ApplicationException,
			UnavailableViewException {
		MarketsViewImpl newsView = (MarketsViewImpl)baseView;
		// The base class returns the same component, so this still refers to baseView.
		newsView = (MarketsViewImpl) super.createView(element, baseView);
		
		
		JTable table = newsView.getTable();
		// The column order comes from the view element that getViewData wrote.
		TableConfigHelper.restoreColumnArrangement(element,table);
		
		// The view is registered only after its columns are arranged.
		configurator.addCreatedView(baseView);
		return baseView;
	}

	@Override
	public Element getViewData(ComponentInterface component, Element baseElement) {
		MarketsViewImpl newsView = (MarketsViewImpl)component;
		
		Element viewElement = super.getViewData(component, baseElement);

		JTable table = newsView.getTable();
		// The arrangement is saved from the JTable, the same object createView restores into.
		TableConfigHelper.saveColumnArrangement(viewElement,table);
		
		baseElement.add(viewElement);
		return baseElement;
	}


}
