/*
 * Restores and saves a portfolio view's configured portfolio name and table column layout, on top
 * of what DefaultViewConfigurator handles. createView runs the default setup first, then applies
 * the name and column settings and registers the view with the XMLViewConfigurator. getViewData
 * adds the portfolio attribute and column arrangement to the default view element and attaches
 * that element to the container.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;
import com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.model.PortfolioModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.view.PortfolioViewImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class PortfolioViewConfigurator extends DefaultViewConfigurator implements ViewConfigurableInterface {

    private static final Log log = LogFactory.getLog(PortfolioViewConfigurator.class);

    public PortfolioViewConfigurator(XMLViewConfigurator configurator) {
        super(configurator);
    }

    @Override
    public ComponentInterface createView(Element element, ComponentInterface baseView)
            throws ApplicationException, UnavailableViewException {
        log.info("createView()");

        PortfolioViewImpl portfolioView = (PortfolioViewImpl) baseView;

        // The settings below are applied to the view that super returns, while baseView is what
        // gets registered and returned.
        portfolioView = (PortfolioViewImpl) super.createView(element, baseView);

        String portfolioName = element.attributeValue("portfolio");
        // With no portfolio attribute, a fresh name from PortfolioModel is used.
        if (portfolioName == null) {
            portfolioName = PortfolioModel.getNewPortfolioName();
        }
        portfolioView.getModel().setConfiguredPortfolioName(portfolioName);
        // Column order is restored first, then hidden columns are applied through the column
        // model.
        TableConfigHelper.restoreColumnArrangement(element, portfolioView.getTable());
        TableConfigHelper.hideColumns(element, portfolioView.getTcm());

        configurator.addCreatedView(baseView);

        return baseView;
    }

    @Override
    public Element getViewData(ComponentInterface component, Element baseElement) {
        PortfolioViewImpl portfolioView = (PortfolioViewImpl) component;
        Element viewElement = super.getViewData(component, baseElement);

        // save the portfolio name, if any
        String portfolioName = portfolioView.getModel().getPortfolio().getName();
        if (portfolioName != null) {
            viewElement.addAttribute("portfolio", portfolioName);
        }

        TableConfigHelper.saveColumnArrangement(viewElement, portfolioView.getTcm());

        // The view element is attached here, and the container, not the view element, is returned.
        baseElement.add(viewElement);

        return baseElement;
    }

}
