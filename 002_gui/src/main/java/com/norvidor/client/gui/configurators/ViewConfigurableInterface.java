package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;

import org.dom4j.Element;

/**
 * Interface to read/write view customization info from/to configuration.
 */
public interface ViewConfigurableInterface {
	/**
	 * Loads view customization info from config. 
	 * @param element
	 * @param baseView
	 * @return Customized view.
	 * @throws ApplicationException
	 * @throws UnavailableViewException 
	 */
	ComponentInterface createView(Element element, ComponentInterface baseView) throws ApplicationException, UnavailableViewException;
	
	/**
	 * Saves view customization info to config.
	 * @param component
	 * @param baseElement
	 * @return
	 */
	Element getViewData(ComponentInterface component, Element baseElement); 
}
