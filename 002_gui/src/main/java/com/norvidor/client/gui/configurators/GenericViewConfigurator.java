/*
 * Configures a container view that may hold one nested view. On load it either builds the child
 * named by the first nested "view" element and adds it to the container, or, when there is no such
 * element, configures and registers the container itself. On save it writes the container's own
 * element, then has a fresh XMLViewConfigurator append each child component inside it.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.comp.view.ViewFactory;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;

import java.util.Collection;
import java.util.Iterator;

import org.dom4j.Element;

public class GenericViewConfigurator extends DefaultViewConfigurator implements
		ViewConfigurableInterface {

	public GenericViewConfigurator(XMLViewConfigurator configurator) {
		super(configurator);
	}
	
	public ComponentInterface createView(Element element, ComponentInterface comp) throws ApplicationException, UnavailableViewException
	{
		// The XPath "view[1]" picks only the first child view element, so any further ones are
		// ignored.
		final Element subElement = (Element)element.selectSingleNode("view[1]");
		
		if (subElement != null) {
			final String className = subElement.attributeValue("classname");
			ComponentInterface subComponent;
			// The child component is built by class name through the registered ViewFactory.
			subComponent =  SingletonRegistry.getSingleton(ViewFactory.class).getView(className);
			// The font and row-height offsets come from the outer element, while setUpView then
			// applies the child's own element.
			subComponent = super.createView(element, subComponent);
			configurator.setUpView(subComponent, subElement);
			// In this branch the child is added to comp, and comp itself is not passed to
			// addCreatedView.
			comp.add(subComponent);
		} else {
			comp = super.createView(element, comp);
			configurator.addCreatedView(comp);
		}
		
		return comp;
	}

	public Element getViewData(ComponentInterface component,
			Element baseElement) {
		Element viewElement = super.getViewData(component, baseElement);
		Collection<ComponentInterface> comps = component.getComps();
		
		Iterator<ComponentInterface> iter = comps.iterator();
		while(iter.hasNext()) {
			ComponentInterface comp = iter.next();
			// Each child writes into the current viewElement, and the returned element replaces
			// it, so every child nests inside the same element.
			XMLViewConfigurator xmlViewConfigurator = new XMLViewConfigurator(comp, viewElement);
			viewElement = xmlViewConfigurator.getXMLViewData();
		}

		baseElement.add(viewElement);
		return baseElement;
	}

}
