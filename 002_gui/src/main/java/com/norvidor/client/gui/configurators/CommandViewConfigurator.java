/*
 * Configures a view whose component must be a StatsViewImpl, applying only the common font and
 * row-height settings that the base class handles. Saving likewise writes only the base "view"
 * element.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;
import com.norvidor.client.gui.ui.mainview.workspace.views.stats.StatsViewImpl;

import org.dom4j.Element;

public class CommandViewConfigurator extends DefaultViewConfigurator implements
		ViewConfigurableInterface {

	

	public CommandViewConfigurator(XMLViewConfigurator configurator) {
		super(configurator);
	}

	@Override
	public ComponentInterface createView(Element element,
			ComponentInterface baseView) throws ApplicationException,
			UnavailableViewException {
		// The cast makes configuration fail with a ClassCastException for any other component
		// type.
		StatsViewImpl statsView = (StatsViewImpl) super.createView(element, baseView);
		
		// The original baseView is registered and returned, which is the same object the base
		// class returned.
		configurator.addCreatedView(baseView);
		return baseView;
	}

	@Override
	public Element getViewData(ComponentInterface component, Element baseElement) {
		StatsViewImpl privateBlotterView = (StatsViewImpl)component;
		
		Element viewElement = super.getViewData(component, baseElement);
		
		// Adds the view element to the parent, and the parent is what gets returned.
		baseElement.add(viewElement);
		return baseElement;
	}



}
