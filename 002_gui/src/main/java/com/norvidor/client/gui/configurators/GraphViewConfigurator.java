/*
 * Restores and saves a graph view's link to a product and its fixed auto-range in seconds, as
 * child text elements of the view element. On load, each setting is applied only when its tag is
 * present. On save, each tag is written only when it has a meaningful value, so the default state
 * produces no tags.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;
import com.norvidor.client.gui.ui.mainview.workspace.views.graph.interfaces.GraphView;
import com.norvidor.client.gui.ui.mainview.workspace.views.graph.model.GraphModel;

import org.dom4j.Element;

public class GraphViewConfigurator extends DefaultViewConfigurator implements
		ViewConfigurableInterface {

	/**
	 * The same tag names are used for reading in createView and for writing in getViewData, which
	 * keeps the two in step.
	 */
	private static final String LINKED_PID = "linkedPid"; // name of linkedPid tag
	private static final String FIXED_AUTO_RANGE_SECONDS = "fixedAutoRangeSeconds"; //name of fixed auto range tag

	public GraphViewConfigurator(XMLViewConfigurator configurator) {
		super(configurator);
	}

	@Override
	public ComponentInterface createView(Element element,
			ComponentInterface baseView) throws ApplicationException,
			UnavailableViewException {
		GraphView graphView = (GraphView) baseView;
		graphView = (GraphView) super.createView(element, baseView);

		// Both fields are read after the base class has applied the common offsets.
		setLinkedPidField(element, graphView);
		setFixedAutoRangeField(element, graphView);

		// graphView is the same object as baseView, so this registers the object that is returned.
		configurator.addCreatedView(graphView);
		return baseView;
	}

	private void setLinkedPidField(Element element, GraphView graphView) {
		Element linkedPidElement = (Element) element.selectSingleNode(LINKED_PID);
		if (linkedPidElement != null) {
			final String text = linkedPidElement.getText();
			GraphModel model = graphView.getModel();
			// The mere presence of the tag marks the graph as linked, and its text becomes the
			// visualized product.
			model.setVisualizedProd(text);
			model.setLinked(true);
		}
	}

	private void setFixedAutoRangeField(Element element, GraphView graphView) {
		Element fixedAutoRangeElement = (Element) element.selectSingleNode(FIXED_AUTO_RANGE_SECONDS);
		if (fixedAutoRangeElement != null) {
			// Long.parseLong throws NumberFormatException on bad text, and that exception is not
			// caught.
			final Long fixedAutoRange = Long.parseLong(fixedAutoRangeElement.getText());
			graphView.setFixedAutoRange(fixedAutoRange);
		}
	}

	@Override
	public Element getViewData(ComponentInterface component, Element baseElement) {
		GraphView graphView = (GraphView) component;
		GraphModel model = graphView.getModel();
		Element viewElement = super.getViewData(component, baseElement);
		putLinkedPidField(component, viewElement, model);
		putfixedAutoRangeField(component, viewElement, graphView);
		baseElement.add(viewElement);
		return baseElement;
	}

	private void putLinkedPidField(ComponentInterface component,
			Element baseElement, GraphModel model) {
		boolean isLinked = model.isLinked();
		// An unlinked graph writes no tag, so on reload the linked flag is left as the model has
		// it.
		if (isLinked) {
			String visualizedProd = model.getVisualizedProd();
			createTextTag(LINKED_PID, baseElement, visualizedProd);
		}
	}

	private void putfixedAutoRangeField(ComponentInterface component,
			Element baseElement, GraphView view) {
		Long fixedAutoRange = view.getFixedAutoRange();
		// Null and zero both skip the tag; for example, a range of 0 writes nothing, and on load
		// setFixedAutoRange is never called.
		if ((fixedAutoRange != null) && (fixedAutoRange != 0)) {
			createTextTag(FIXED_AUTO_RANGE_SECONDS, baseElement, fixedAutoRange.toString());
		}
	}

	/**
	 * Appends a child element with the given text; it is used for both tags, not only the product
	 * id.
	 */
	private Element createTextTag(String tag, Element viewElement, String pid) {
		Element linkedPidElement = viewElement.addElement(tag);
		linkedPidElement.setText(pid);
		return linkedPidElement;
	}
}
