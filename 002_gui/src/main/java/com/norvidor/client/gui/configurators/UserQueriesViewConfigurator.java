/*
 * Reads and writes the saved layout of a user queries view as XML: the ViewFilter block with
 * segments and contract types, a ColumnOrder block with column order and widths for each
 * QueryType, and a filterList block. On load, createView parses each block from the element and
 * pushes the values into the view. On save, getViewData builds the same three child elements in
 * the order createView expects, so a saved view reloads to the same state. The ViewFilter block is
 * handled by ViewFilterConfiguratorHelper, and the filter list by FilterPersister.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.contractTypes.ContractTypeWrapper;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.filters.FilterList;
import com.norvidor.client.arch.filters.FilterPersister;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.arch.model.ViewFilterData;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.interfaces.UserQueriesView;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view.QueryType;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view.TableColumnSettings;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view.UserQueriesViewImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Handles persisting of a "User Queries" view customization.
 */
public class UserQueriesViewConfigurator extends DefaultViewConfigurator implements ViewConfigurableInterface {
	/**
	 * Builds and parses the ViewFilter block; the helper keeps no state, so one instance serves
	 * every call.
	 */
	private ViewFilterConfiguratorHelper helper = new ViewFilterConfiguratorHelper();
	private static final Log log = LogFactory.getLog(UserQueriesViewConfigurator.class);

	/**
	 * Contructor
	 * @param configurator
	 */
	public UserQueriesViewConfigurator(XMLViewConfigurator configurator) {
		super(configurator);
	}

	/**
	 * Configures the view's filter, column settings and filters with values from configuration.
	 */
	@Override
	public ComponentInterface createView(Element element, ComponentInterface baseView) throws ApplicationException {
		// The caller must pass a UserQueriesViewImpl, or this cast throws ClassCastException.
		UserQueriesViewImpl userQueriesView = (UserQueriesViewImpl) baseView;

		List<Segment> segments = helper.parseSegments(element);
		// An empty segments list, whether from a missing block or from an empty saved one, falls
		// back to ALL_SEGMENTS so the view still has a filter; the helper returns a new ArrayList,
		// so adding to it is allowed.
		if (segments.isEmpty()) {
			segments.add(Segment.ALL_SEGMENTS);
		}

		List<ContractTypeWrapper> contractTypes = helper.parseContractTypes(element);
		// Same fallback for contract types: none configured means ContractTypeWrapper.ALL.
		if (contractTypes.isEmpty()) {
			contractTypes.add(ContractTypeWrapper.ALL);
		}
		userQueriesView.getFilterData().setConfiguredSegments(segments);
		userQueriesView.getFilterData().setConfiguredContractTypes(contractTypes);

		// ColumnOrder is optional; when it is absent, the view keeps the table settings it already
		// has.
		Element columnOrderElement = (Element) element.selectSingleNode("ColumnOrder");
		if (columnOrderElement != null) {
			Map<QueryType, TableColumnSettings> tableSettings = new HashMap<>();
			// Each query type is looked up by its toString() name, the same name
			// addTableColumnSettings writes; types with no saved element get no map entry.
			for (QueryType query : QueryType.values()) {
				Element colSettingsElement = (Element) columnOrderElement.selectSingleNode(query.toString());
				if (colSettingsElement != null) {
					tableSettings.put(query, readColSettingsFrom(query, colSettingsElement));
				}
			}
			userQueriesView.setTableSettings(tableSettings);
		}

		// new filters
		try {
			// A failure while parsing the filter list is caught and logged, so the segment,
			// contract type and column settings above still apply and the view is still returned.
			Element newFiltersElement = (Element) element.selectSingleNode("filterList");
			if (newFiltersElement != null) {
				com.norvidor.client.arch.filters.FilterList filterList = FilterPersister.fromXML(newFiltersElement, UserQueriesViewImpl.getMetadata());
				userQueriesView.getFilterKit().setFilterList(filterList);
			}
		} catch (Exception e) {
			log.error("", e);
		}

		// Records the finished view with the configurator before returning it.
		configurator.addCreatedView(baseView);

		return baseView;
	}

	@Override
	public Element getViewData(ComponentInterface component, Element baseElement) {
		UserQueriesView userQueriesView = (UserQueriesView) component;
		// The base class builds the view element; the three blocks below are appended to it, and
		// it is then attached to baseElement.
		Element viewElement = super.getViewData(component, baseElement);
		addViewFilterTag(viewElement, userQueriesView);
		addTableColumnSettings(viewElement, (UserQueriesViewImpl)userQueriesView);
		// filters
		com.norvidor.client.arch.filters.FilterList filterList = userQueriesView.getFilterKit().getFilterList();
		Element newFiltersElement =  FilterPersister.toXML(filterList);
		viewElement.add(newFiltersElement);
		baseElement.add(viewElement);
		return baseElement;
	}

	/**
	 * Looks for elements At0 up to At(n-1), where n is the number of columns the query type
	 * defines, and turns each into a ColInfo in that order. For example, with three columns and
	 * only At0 and At2 saved, the list gets two entries and At1 is only logged. A present At
	 * element must carry all three integer attributes.
	 */
	private TableColumnSettings readColSettingsFrom(QueryType query, Element colSettingsElement) {
		TableColumnSettings colSettings = new TableColumnSettings();

		for (int i = 0; i < query.cols.size(); ++i) {
			Element columnOrderElement = (Element) colSettingsElement.selectSingleNode("At" + i);
			if (columnOrderElement != null) {
				Attribute modelIndexAttribute = columnOrderElement.attribute("ModelIndex");
				int modelIndex = Integer.parseInt(modelIndexAttribute.getValue());

				Attribute maxWidthAttribute = columnOrderElement.attribute("maxWidth");
				int maxWidth = Integer.parseInt(maxWidthAttribute.getValue());

				Attribute preferredWidthAttribute = columnOrderElement.attribute("preferredWidth");
				int preferredWidth = Integer.parseInt(preferredWidthAttribute.getValue());

				colSettings.getColInfoList().add(new TableColumnSettings.ColInfo(modelIndex, preferredWidth, maxWidth));

			} else {
				// A missing position is skipped, so the list can be shorter than the query's
				// column count.
				log.error("Element not found : At" + i);
			}
		}
		return colSettings;
	}

	private void addViewFilterTag(Element viewElement, UserQueriesView userQueriesView) {
		ViewFilterData configModel = userQueriesView.getFilterData();
		Element viewFilterElement = viewElement.addElement(ViewFilterConfiguratorHelper.VIEW_FILTER);
		helper.addSegmentsTag(viewFilterElement, configModel);
		helper.addContractTypeTag(viewFilterElement, configModel);
	}

	/**
	 * Writes one element per query type, with one At element per column position.
	 */
	private void addTableColumnSettings(Element viewElement, UserQueriesViewImpl userQueriesView) {
		Element columnOrderElement = viewElement.addElement("ColumnOrder");
		Map<QueryType, TableColumnSettings> tableSettings = userQueriesView.getTableSettings();

		// HashMap order decides the element order, which does not matter because loading looks
		// each type up by name.
		for (QueryType tableName : tableSettings.keySet()) {
			Element tableElement = columnOrderElement.addElement(tableName.toString());
			TableColumnSettings colSettings = tableSettings.get(tableName);
			// The list index becomes the At suffix, so position 0 is written as At0, and so on.
			for (int at = 0; at < colSettings.getColInfoList().size(); ++at) {
				TableColumnSettings.ColInfo colInfo = colSettings.getColInfoList().get(at);
				Element atPosElement = tableElement.addElement("At" + at);
				atPosElement.addAttribute("ModelIndex", "" + colInfo.modelIndex);
				atPosElement.addAttribute("preferredWidth", "" + colInfo.preferredWidth);
				atPosElement.addAttribute("maxWidth", "" + colInfo.maxWidth);
			}
		}
	}
}
