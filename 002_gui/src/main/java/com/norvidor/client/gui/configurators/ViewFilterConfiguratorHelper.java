/*
 * Parses and writes the ViewFilter element, whose child lists hold segments, contract types, trade
 * types and products. Each parse method finds ViewFilter, then its list element, and maps every
 * child element to a value. Each returns a new mutable ArrayList, which is empty when either
 * element is missing. Each add method creates the matching list element under a given ViewFilter
 * element and writes one child per configured value, using the same attribute names, so its output
 * parses back with the matching parse method.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Underlying;
import com.norvidor.client.arch.common.contractTypes.ContractTypeHelper;
import com.norvidor.client.arch.common.contractTypes.ContractTypeWrapper;
import com.norvidor.client.arch.common.order.TradeType;
import com.norvidor.client.gui.ui.arch.model.ViewFilterData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ViewFilterConfiguratorHelper {
	/**
	 * Element and attribute names shared by the writers and parsers; renaming one breaks reading
	 * of files saved with the old name.
	 */
	public static final String VIEW_FILTER = "ViewFilter";
	public static final String SEGMENTS = "segments";
	public static final String SEGMENT = "segment";
	public static final String SYMBOL = "symbol";
	public static final String ID = "id";
	public static final String EXCHANGE_CODE = "exchangeCode";
	public static final String CONTRACT_TYPES = "contractTypes";
	public static final String CONTRACT_TYPE = "contractType";
	public static final String NAME = "name";
	public static final String TRADE_TYPES = "tradeTypes";
	public static final String TRADE_TYPE = "tradeType";
	public static final String PRODUCTS = "products";
	public static final String PRODUCT = "product";
	
	public List<Segment> parseSegments(Element element) {
		List<Segment> segments = new ArrayList<Segment>();
		Element selectedElement = (Element) element.selectSingleNode(VIEW_FILTER);
		if (selectedElement != null) {
			Element segmentsElement = (Element) selectedElement.selectSingleNode(SEGMENTS);
			if (segmentsElement != null) {
				// Every child element is read whatever its tag name, so only the attributes matter
				// when loading.
				for (Iterator<Element> it = segmentsElement.elementIterator(); it.hasNext();) {
					Element childElement = it.next();
					String segmentID = childElement.attributeValue(ID);
					String exchangeCode = childElement.attributeValue(EXCHANGE_CODE);
					// For example, a child segment element with id and exchangeCode attributes
					// becomes Segment.newSegment of those two values, and addSegmentsTag writes
					// them back under the same names.
					segments.add(Segment.newSegment(segmentID, exchangeCode));
				}
			}
		}
		return segments;
	}

	public List<ContractTypeWrapper> parseContractTypes(Element element) {
		List<ContractTypeWrapper> contractTypes = new ArrayList<ContractTypeWrapper>();
		Element selectedElement = (Element) element.selectSingleNode(VIEW_FILTER);
		if (selectedElement == null) {
			return contractTypes;
		}
		Element contractTypesElement = (Element) selectedElement.selectSingleNode(CONTRACT_TYPES);
		if (contractTypesElement == null) {
			return contractTypes;
		}
		for (Iterator<Element> it = contractTypesElement.elementIterator(); it.hasNext();) {
			Element childElement = it.next();
			String name = childElement.attributeValue(NAME);
			// The name written by addContractTypeTag via getName() is turned back into a wrapper
			// here.
			ContractTypeWrapper wrapper = ContractTypeHelper.wrapperFromName(name);
			contractTypes.add(wrapper);
		}

		return contractTypes;
	}
	
	public List<TradeType> parseTradeTypes(Element element) {
		List<TradeType> tradeTypes = new ArrayList<TradeType>();
		Element selectedElement = (Element) element.selectSingleNode(VIEW_FILTER);
		if (selectedElement == null) {
			return tradeTypes;
		}
		Element tradeTypesElement = (Element) selectedElement.selectSingleNode(TRADE_TYPES);
		if (tradeTypesElement != null) {
			for (Iterator<Element> it = tradeTypesElement.elementIterator(); it.hasNext();) {
				Element childElement = it.next();
				String name = childElement.attributeValue(NAME);
				// Round-trips with addTradeTypesTag, which writes name(); valueOf throws
				// IllegalArgumentException for any other text.
				TradeType pType = TradeType.valueOf(name);
				tradeTypes.add(pType);
			}
		}
		return tradeTypes;
	}
	
	public List<Underlying> parseProducts(Element element) {
		List<Underlying> products = new ArrayList<Underlying>();
		Element selectedElement = (Element) element.selectSingleNode(VIEW_FILTER);
		if (selectedElement == null) {
			return products;
		}
		Element productsElement = (Element) selectedElement.selectSingleNode(PRODUCTS);
		if (productsElement != null) {
			for (Iterator<Element> it = productsElement.elementIterator(); it.hasNext();) {
				Element childElement = it.next();
				String segment = childElement.attributeValue(SEGMENT);
				String symbol = childElement.attributeValue(SYMBOL);
				// The Underlying constructor takes the symbol first and the segment second, the
				// reverse of the attribute order written in addProductsTag.
				products.add(new Underlying(symbol, segment));
			}
		}
		return products;
	}
	
	public void addSegmentsTag(Element viewFilterElement, ViewFilterData filterData) {
		// The list element is always added, even when there are no values, so an empty list is
		// saved as an empty element and loads back as an empty list.
		Element segmentsElement = viewFilterElement.addElement(SEGMENTS);
		for (Segment segment : filterData.getConfiguredSegments()) {
			// Created as a standalone element and then attached to the list element.
			Element segmentElement = DocumentHelper.createElement(SEGMENT);
			segmentElement.addAttribute(ID, segment.getId());
			segmentElement.addAttribute(EXCHANGE_CODE, segment.getExchangeCode());
			segmentsElement.add(segmentElement);
		}
	}
	
	public void addContractTypeTag(Element viewFilterElement, ViewFilterData filterData) {
		Element contractTypesElement = viewFilterElement.addElement(CONTRACT_TYPES);
		for (ContractTypeWrapper contractType : filterData.getConfiguredContractTypes()) {
			Element contractTypeElement = DocumentHelper.createElement(CONTRACT_TYPE);
			contractTypeElement.addAttribute(NAME, contractType.getName());
			contractTypesElement.add(contractTypeElement);
		}
	}
	
	public void addTradeTypesTag(Element viewFilterElement, ViewFilterData filterData) {
		Element tradeTypesElement = viewFilterElement.addElement(TRADE_TYPES);
		List<TradeType> tradeTypes = filterData.getConfiguredTradeTypes();
		for (TradeType tradeType : tradeTypes) {
			Element tradeTypeElement = DocumentHelper.createElement(TRADE_TYPE);
			tradeTypeElement.addAttribute(NAME, tradeType.name());
			tradeTypesElement.add(tradeTypeElement);
		}
	}
	
	public void addProductsTag(Element viewFilterElement, ViewFilterData filterData) {
		Element productsElement = viewFilterElement.addElement(PRODUCTS);
		for (Underlying product : filterData.getConfiguredUnderlyings()) {
			Element productElement = DocumentHelper.createElement(PRODUCT);
			productElement.addAttribute(SEGMENT, product.getSegment());
			productElement.addAttribute(SYMBOL, product.getSymbol());
			productsElement.add(productElement);
		}
	}
}
