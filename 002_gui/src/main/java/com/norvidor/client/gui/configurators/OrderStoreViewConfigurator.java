/*
 * Restores and saves the order store view's filter list, column arrangement and hidden columns in
 * a dom4j view element. On load, a "filterList" child is rebuilt using the view's filter metadata,
 * then the column order and hidden columns are applied and the view is registered. On save, the
 * current filter list is serialized and the column arrangement is taken from the column model.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.filters.FilterList;
import com.norvidor.client.arch.filters.FilterPersister;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.interfaces.OrderStoreView;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.OrderStoreViewImpl;

import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class OrderStoreViewConfigurator extends DefaultViewConfigurator 
		implements ViewConfigurableInterface
{
	private static final Log log = LogFactory.getLog(OrderStoreViewConfigurator.class);

	public OrderStoreViewConfigurator(XMLViewConfigurator configurator) {
		super(configurator);
	}



	@Override
	public ComponentInterface createView(Element element, ComponentInterface baseView)
			throws ApplicationException, UnavailableViewException 
	{
		OrderStoreViewImpl orderView = (OrderStoreViewImpl) baseView;
		
		orderView = (OrderStoreViewImpl)super.createView(element, baseView);

		// Any failure while parsing filters is logged, and the view keeps its existing filter
		// list.
		try {
			Element newFiltersElement = (Element) element.selectSingleNode("filterList");
			if (newFiltersElement != null) {
				// The metadata describes which fields this view's filters can refer to when they
				// are rebuilt.
				FilterList filterList = FilterPersister.fromXML(newFiltersElement, OrderStoreViewImpl.getMetadata());
				orderView.getFilterKit().setFilterList(filterList);
			}
		} catch (Exception e) {
			log.error("", e);
		}
		
		JTable table = orderView.getTable();
		TableConfigHelper.restoreColumnArrangement(element,table);
		
		// Hidden columns are applied to the table column model after the column order has been
		// restored.
		TableConfigHelper.hideColumns(element, orderView.getTcm());
		
		configurator.addCreatedView(baseView);
		return baseView;
	}


	@Override
	public Element getViewData(ComponentInterface component, Element baseElement)
	{
		// Reading the filters needs only the interface, while the column model later needs the
		// implementation class.
		OrderStoreView orderView = (OrderStoreView)component;
		Element viewElement = super.getViewData(component, baseElement);
		
		FilterList filterList = orderView.getFilterKit().getFilterList();
		Element newFiltersElement = FilterPersister.toXML(filterList);
		viewElement.add(newFiltersElement);
		
		OrderStoreViewImpl impl = (OrderStoreViewImpl) orderView;
		// This is saved from the column model, while createView restores into the JTable.
		TableConfigHelper.saveColumnArrangement(viewElement,impl.getTcm());
		
		baseElement.add(viewElement);

		return baseElement;
	}


}
