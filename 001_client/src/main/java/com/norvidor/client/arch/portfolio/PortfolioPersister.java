/*
 * Converts portfolios to and from dom4j elements. A portfolio element carries name and readonly
 * attributes, plus one instrument child per instrument with its name and formatted quantity.
 * Prices and values are not written, so a loaded portfolio starts with zero prices until
 * loadPrices or setPrice runs. fromXML rebuilds the instruments first and freezes the portfolio
 * afterwards, because it rejects changes once frozen.
 */
package com.norvidor.client.arch.portfolio;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.util.PriceSizeFormatter;

import java.text.ParseException;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class PortfolioPersister{
	private static final Log log=LogFactory.getLog(PortfolioPersister.class);
	
	public static final String PORTFOLIOS_ELEMENT = "portfolios";
	public static final String PORTFOLIO_ELEMENT = "portfolio";
	public static final String PORTFOLIO_NAME_ATTR = "name";
	public static final String PORTFOLIO_RO_ATTR = "readonly";
	public static final String INSTRUMENT_ELEMENT = "instrument";
	public static final String INSTRUMENT_NAME_ATTR = "name";
	public static final String INSTRUMENT_QUANTITY_ATTR = "quantity";

	public PortfolioPersister() {
	}

	/**
	 * Create an XML Element to persist this portfolio.
	 */
	public static <K> Element toXML(Portfolio portfolio) {
		// create the element for the portfolio
		Element portfolioElement = DocumentHelper.createElement(PORTFOLIO_ELEMENT);
		portfolioElement.addAttribute(PORTFOLIO_NAME_ATTR, portfolio.getName());
		portfolioElement.addAttribute(PORTFOLIO_RO_ATTR, "" + portfolio.isReadonly());

		// add the instruments as well
		for (Instrument inst : portfolio.getInstruments()) {
			Element instrumentElement = portfolioElement.addElement(INSTRUMENT_ELEMENT);
			instrumentElement.addAttribute(INSTRUMENT_NAME_ATTR, inst.getName().toString());
			// A null quantity omits the attribute; reading it back yields a null quantity.
			if (inst.getQuantity() != null) {
				String qty = PriceSizeFormatter.instance().format(inst.getQuantity());
				instrumentElement.addAttribute(INSTRUMENT_QUANTITY_ATTR,
						qty);
			}
		}

		return portfolioElement;
	}

	/**
	 * If it has invalid data (ex. qty) then log and continue. Never blocks the
	 * loading.
	 */
	public static Portfolio fromXML(Element portfolioElement) {
		String portfolioName = portfolioElement.attributeValue(PORTFOLIO_NAME_ATTR);
		// A missing attribute reads as false, and parseBoolean gives true only for "true" in any
		// letter case.
		String readonlyStr = portfolioElement.attributeValue(PORTFOLIO_RO_ATTR, "false");
		boolean readonly = Boolean.parseBoolean(readonlyStr);

		Portfolio portfolio = new Portfolio(portfolioName);
		// now load each instrument
		Iterator<Element> instrumentIterator = portfolioElement.elementIterator(INSTRUMENT_ELEMENT);
		while (instrumentIterator.hasNext()) {
			Element instrumentElement = instrumentIterator.next();
			String name = instrumentElement.attributeValue(INSTRUMENT_NAME_ATTR);
			Size quantity = null;
			String quantityStr = instrumentElement.attributeValue(INSTRUMENT_QUANTITY_ATTR);
			if (quantityStr != null) {
				try {
					quantity = PriceSizeFormatter.instance().parseSize(quantityStr);
				} catch (ParseException e) {
					log.error("", e);
				}
			}
			// For a repeated name the add is refused, and the later quantity overwrites the
			// earlier instrument's quantity.
			portfolio.addInstrument(name);
			portfolio.setQuantity(name, quantity);
		}
		if (readonly) {
			// freeze the pf if it was readonly
			portfolio.freeze();
		}
		return portfolio;
	}

}
