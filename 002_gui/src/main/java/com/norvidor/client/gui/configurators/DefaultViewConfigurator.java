/*
 * Base configurator that reads and writes the settings every View has: a font size offset and a
 * table row height offset. Subclasses call createView and getViewData first, then add their own
 * state, and use the shared XMLViewConfigurator to register the views they build. Components that
 * are not Views pass through unchanged.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DefaultViewConfigurator implements ViewConfigurableInterface {

	/**
	 * The shared configurator that subclasses use to register views that have been created.
	 */
	protected XMLViewConfigurator configurator;

	public DefaultViewConfigurator(XMLViewConfigurator configurator) {
		this.configurator = configurator;
	}

	public ComponentInterface createView(Element element,
			ComponentInterface component) throws ApplicationException,
			UnavailableViewException {
		// Only View instances carry font and row settings; any other component is returned as
		// given.
		if (View.class.isAssignableFrom(component.getClass())) {
			View view = (View) component;

			String fontSize = element.attributeValue("fontSizeOffset");
			String rowheight = element.attributeValue("tableRowHeight");

			if (fontSize != null) {
				// Integer.parseInt throws NumberFormatException on text that is not an integer,
				// and that exception is not caught here.
				int fSize = Integer.parseInt(fontSize);
				view.setFontSizeOffset(fSize);
			}
			if (rowheight != null) {
				int rowH = Integer.parseInt(rowheight);
				view.setTableRowHeightOffset(rowH);
			}
			
			// This runs even when both attributes are missing, so the view always refreshes with
			// its current offsets.
			view.updateFontAndRowHeight();

			return view;
		} else {
			return component;
		}
	}

	public Element getViewData(ComponentInterface component,
			Element baseElement) {
		if (View.class.isAssignableFrom(component.getClass())) {
			View view = (View) component;

			// A new element not yet attached to anything; the caller is responsible for adding it
			// to a parent.
			Element viewElement = DocumentHelper.createElement("view");
			viewElement.addAttribute("classname", component.getClass()
					.getName());
			viewElement.addAttribute("fontSizeOffset", String.valueOf(view
					.getFontSizeOffset()));
			viewElement.addAttribute("tableRowHeight", String.valueOf(view
					.getTableRowHeightOffset()));

			return viewElement;
		} else {
			// For non-View components the caller gets its own baseElement back instead of a new
			// child.
			return baseElement;
		}
	}
}
