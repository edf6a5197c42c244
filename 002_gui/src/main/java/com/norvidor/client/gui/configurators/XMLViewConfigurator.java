/*
 * Builds and reads back views from XML elements by choosing a configurator according to the
 * interfaces a view's class implements. The constructor registers one configurator per view
 * interface, and each configurator receives this instance. createView and setUpView resolve the
 * configurator for a component's runtime class and let it build from the element. getXMLViewData
 * resolves the same way and asks for the element data instead. Configurators can report the views
 * they built through addCreatedView, which collects them for getCreatedViews.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.configuration.configurators.exception.NoSuchConfiguratorException;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.arch.interfaces.SplitPaneInterface;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;
import com.norvidor.client.gui.ui.mainview.workspace.views.accounts.interfaces.AccountSelectionView;
import com.norvidor.client.gui.ui.mainview.workspace.views.blotter.interfaces.BlotterView;
import com.norvidor.client.gui.ui.mainview.workspace.views.graph.interfaces.GraphView;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.interfaces.LogsView;
import com.norvidor.client.gui.ui.mainview.workspace.views.markets.interfaces.MarketsView;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.interfaces.OrderStoreView;
import com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.interfaces.PortfolioView;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.interfaces.PrivateBlotterView;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.interfaces.ProductDepthView;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.interfaces.ProductsView;
import com.norvidor.client.gui.ui.mainview.workspace.views.stats.StatsView;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.interfaces.UserQueriesView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class XMLViewConfigurator {

    private static final Log log = LogFactory.getLog(XMLViewConfigurator.class);

    /**
     * Keys are view interfaces, not concrete classes, so lookup tests each key with
     * isAssignableFrom rather than calling get with the runtime class.
     */
    private final Map<Class<? extends ComponentInterface>, ViewConfigurableInterface> viewConfigurators;

    /**
     * Holds only components that are View instances, in the order addCreatedView received them.
     */
    private final Collection<ComponentInterface> createdViews;

    /**
     * The component and element that createView and getXMLViewData use; both are fixed at
     * construction.
     */
    private final ComponentInterface baseComponent;

    private final Element baseElement;

    /**
     * The registry is filled here, so every lookup after construction sees all thirteen
     * configurators.
     */
    public XMLViewConfigurator(ComponentInterface baseComponent, Element element) {

        this.baseComponent = baseComponent;
        this.baseElement = element;
        viewConfigurators = new HashMap<Class<? extends ComponentInterface>, ViewConfigurableInterface>();
        createdViews = new ArrayList<ComponentInterface>();
        loadViewConfigurators();
    }

    /**
     * Each configurator is given this instance, so the configurators share its state and its base
     * component and element.
     */
    private void loadViewConfigurators() {

        viewConfigurators.put(ProductsView.class, new ProductsViewConfiguratorWrapper(this));
        viewConfigurators.put(PortfolioView.class, new PortfolioViewConfigurator(this));
        viewConfigurators.put(SplitPaneInterface.class, new SplitPaneConfigurator(this));
        viewConfigurators.put(OrderStoreView.class, new OrderStoreViewConfigurator(this));
        viewConfigurators.put(PrivateBlotterView.class, new PrivateBlotterViewConfigurator(this));
        viewConfigurators.put(LogsView.class, new LogsViewConfigurator(this));
        viewConfigurators.put(ProductDepthView.class, new ProductDepthViewConfigurator(this));
        viewConfigurators.put(MarketsView.class, new MarketsViewConfigurator(this));
        viewConfigurators.put(AccountSelectionView.class, new AccountSelectionViewConfigurator(this));
        viewConfigurators.put(GraphView.class, new GraphViewConfigurator(this));
        viewConfigurators.put(UserQueriesView.class, new UserQueriesViewConfigurator(this));
        viewConfigurators.put(BlotterView.class, new BlotterViewConfigurator(this));
        viewConfigurators.put(StatsView.class, new StatsViewConfigurator(this));
    }

    /**
     * Public entry that builds any component from any element, not only the base pair.
     */
    public ComponentInterface setUpView(ComponentInterface view, Element baseElement) throws ApplicationException,
            UnavailableViewException {

        return loadConfiguration(view, baseElement);

    }

    /**
     * Falls back to a new GenericViewConfigurator when no registered interface matches, so an
     * unknown view type is still built rather than rejected. A null baseView throws
     * NullPointerException at getClass.
     */
    private ComponentInterface loadConfiguration(ComponentInterface baseView, Element baseElement)
            throws ApplicationException, UnavailableViewException {

        ViewConfigurableInterface configurator;
        try {
            configurator = getViewConfigurator(baseView.getClass());
        } catch (NoSuchConfiguratorException e) {
            configurator = new GenericViewConfigurator(this);
        }

        log.info("loading view class " + baseView.getClass());

        return configurator.createView(baseElement, baseView);
    }

    /**
     * Returns the configurator of the first key the class implements. For example, a class
     * implementing ProductsView gets the ProductsViewConfiguratorWrapper, and a class implementing
     * none of the keys ends in the exception.
     */
    private ViewConfigurableInterface getViewConfigurator(Class<? extends ComponentInterface> viewClass)
            throws NoSuchConfiguratorException {

        // If a class implements two registered interfaces, the winner depends on HashMap iteration
        // order, which the map does not define.
        for (Iterator<Class<? extends ComponentInterface>> it = viewConfigurators.keySet().iterator(); it.hasNext();) {
            Class<? extends ComponentInterface> viewInterface = it.next();
            if (viewInterface.isAssignableFrom(viewClass)) {
                return viewConfigurators.get(viewInterface);
            }

        }
        // The callers in this class catch this exception to choose the generic configurator, so it
        // never leaves this class.
        throw new NoSuchConfiguratorException("No configurator found for requested view");
    }

    /**
     * Builds the base component from the base element passed to the constructor.
     */
    public ComponentInterface createView() throws ApplicationException, UnavailableViewException {
        return setUpView(baseComponent, baseElement);
    }

    /**
     * Components that are not View instances, such as split panes, are silently ignored.
     */
    public void addCreatedView(ComponentInterface baseView) {
        if (View.class.isAssignableFrom(baseView.getClass())) {
            createdViews.add(baseView);
        }
    }

    /**
     * Returns the live list, so views added later also appear through an earlier returned
     * reference.
     */
    public Collection<? extends ComponentInterface> getCreatedViews() {
        return createdViews;
    }

    public ComponentInterface getBaseComponent() {
        return baseComponent;
    }

    public Element getBaseElement() {
        return baseElement;
    }

    /**
     * The lookup mirrors loadConfiguration, so a view is read back by the same configurator that
     * built it.
     */
    public Element getXMLViewData() {

        ViewConfigurableInterface configurator;
        try {
            configurator = getViewConfigurator(baseComponent.getClass());
            return configurator.getViewData(baseComponent, baseElement);

        } catch (NoSuchConfiguratorException e) {
            configurator = new GenericViewConfigurator(this);
            return configurator.getViewData(baseComponent, baseElement);

        }
    }
}
