/*
 * Loads portfolios into a PortfolioLibrary from XML and writes the library back out. configure
 * turns each portfolio element into a Portfolio through PortfolioPersister and stores it in the
 * library. getXMLProperties does the reverse under a portfolios root, so saved output has the
 * shape that configure reads.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.portfolio.Portfolio;
import com.norvidor.client.arch.portfolio.PortfolioLibrary;
import com.norvidor.client.arch.portfolio.PortfolioPersister;
import com.norvidor.client.configuration.configurators.Configurator;
import com.norvidor.client.configuration.configurators.interfaces.ConfigurableInterface;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.util.DomUtils;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class PortfolioLibraryConfigurator extends Configurator {

    private static final Log log = LogFactory.getLog(PortfolioLibraryConfigurator.class);

    public PortfolioLibraryConfigurator(Document genericDocument) {
        super(genericDocument);
    }

    @Override
    public void configure(ConfigurableInterface xmlConfigurable) throws ConfigurationException {
        log.debug("Configuring portfolio library..");

        // The configurable must be a PortfolioLibrary; any other type fails the cast.
        PortfolioLibrary lib = (PortfolioLibrary) xmlConfigurable;

        // The //portfolio path matches at any depth, so the portfolios wrapper written by
        // getXMLProperties is not required on input.
        List<Element> portfolioElements = DomUtils.selectElements(getDocument(), "//portfolio");
        for (Element portfolioElement : portfolioElements) {
            Portfolio pf = PortfolioPersister.fromXML(portfolioElement);
            lib.store(pf);
        }

    }

    @Override
    public Element getXMLProperties(ConfigurableInterface configurable) {
        PortfolioLibrary lib = (PortfolioLibrary) configurable;
        Element portfoliosElement = DocumentHelper.createElement("portfolios");

        // Each portfolio becomes one child element, in the order getPortfolios returns them.
        for (Portfolio pf : lib.getPortfolios()) {
            Element portfolioElement = PortfolioPersister.toXML(pf);
            portfoliosElement.add(portfolioElement);
        }

        return portfoliosElement;
    }

}
