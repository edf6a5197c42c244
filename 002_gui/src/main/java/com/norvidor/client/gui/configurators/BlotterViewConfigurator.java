/*
 * Maps the blotter view's filter setup and table column layout to and from a dom4j view element.
 * createView parses the configured segments, trade types and products, falls back to the "all"
 * entry for any empty list, stores them in the view's filter data, restores the column arrangement
 * and registers the view. getViewData writes the same three lists under a "ViewFilter" child and
 * saves the column arrangement, so whatever createView reads, getViewData writes back.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Underlying;
import com.norvidor.client.arch.common.order.TradeType;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.arch.model.ViewFilterData;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;
import com.norvidor.client.gui.ui.mainview.workspace.views.blotter.interfaces.BlotterView;
import com.norvidor.client.gui.ui.mainview.workspace.views.blotter.view.BlotterViewImpl;

import java.util.List;

import javax.swing.JTable;

import org.dom4j.Element;

public class BlotterViewConfigurator extends DefaultViewConfigurator implements
		ViewConfigurableInterface {

	/**
	 * Shared parser and writer for the segment, trade type and product lists; it is used in both
	 * directions.
	 */
	private ViewFilterConfiguratorHelper helper = new ViewFilterConfiguratorHelper();

	public BlotterViewConfigurator(XMLViewConfigurator configurator) {
		super(configurator);
	}

	@Override
	public ComponentInterface createView(Element element,
			ComponentInterface baseView) throws ApplicationException,
			UnavailableViewException {

		// The return value is ignored because the base class hands back the same object as
		// baseView.
		super.createView(element, baseView);
		final BlotterViewImpl blotterView = (BlotterViewImpl) baseView;

		List<Segment> segments = helper.parseSegments(element);
		List<TradeType> tradeTypes = helper.parseTradeTypes(element);
		List<Underlying> products = helper.parseProducts(element);

		// if there are no segments/trade_types configured, they are enabled by default.
		if (segments.isEmpty()) {
			// This relies on the helper returning a modifiable list, since an element is added to
			// it in place.
			segments.add(Segment.ALL_SEGMENTS);
		}

		if (tradeTypes.isEmpty()) {
			tradeTypes.add(TradeType.ALL_TYPES);
		}

		// Products get the same default, for example an element with no product entries yields the
		// single ALL_UNDERLYINGS entry.
		if (products.isEmpty()) {
			products.add(Underlying.ALL_UNDERLYINGS);
		}

		blotterView.getFilterData().setConfiguredSegments(segments);
		blotterView.getFilterData().setConfiguredTradeTypes(tradeTypes);
		blotterView.getFilterData().setConfiguredUnderlyings(products);

		JTable table = blotterView.getTable();
		// Column order comes from the same element, so it has to match what saveColumnArrangement
		// wrote.
		TableConfigHelper.restoreColumnArrangement(element, table);

		// Registering the view with the shared configurator is the last step, after its filters
		// and columns are in place.
		configurator.addCreatedView(baseView);
		return baseView;
	}

	@Override
	public Element getViewData(ComponentInterface component, Element baseElement) {
		BlotterViewImpl blotterView = (BlotterViewImpl) component;

		Element viewElement = super.getViewData(component, baseElement);
		// The ViewFilter child holds the three lists that createView reads back through the
		// helper.
		addViewFilterTag(viewElement, blotterView);

		JTable table = blotterView.getTable();
		TableConfigHelper.saveColumnArrangement(viewElement, table);

		// The view element is attached to the caller's parent, and that parent is returned.
		baseElement.add(viewElement);
		return baseElement;
	}

	private void addViewFilterTag(Element viewElement,
			BlotterView blotterView) {
		ViewFilterData configModel = blotterView.getFilterData();
		Element viewFilterElement = viewElement.addElement("ViewFilter");
		helper.addSegmentsTag(viewFilterElement, configModel);
		helper.addTradeTypesTag(viewFilterElement, configModel);
		helper.addProductsTag(viewFilterElement, configModel);
	}

}
