/*
 * Restores and saves a two-pane split view. `createView` reads orientation and divider location
 * from child elements, creates the top and bottom components from the classnames of `view[1]` and
 * `view[2]`, and has the shared `XMLViewConfigurator` set up each one from its own subtree before
 * attaching it. `getViewData` writes the same structure back: a composite "view" element with the
 * orientation, the divider location and then the two child views, in the order `createView` reads
 * them.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.arch.interfaces.SplitPaneInterface;
import com.norvidor.client.gui.ui.comp.view.DefaultViewImpl;
import com.norvidor.client.gui.ui.comp.view.ShowInType;
import com.norvidor.client.gui.ui.comp.view.ViewFactory;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;
import com.norvidor.client.util.UserAvailableFunctions;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SplitPaneConfigurator implements ViewConfigurableInterface {

    private XMLViewConfigurator configurator;

    public SplitPaneConfigurator(XMLViewConfigurator configurator) {
        this.configurator = configurator;
    }

    @Override
    public ComponentInterface createView(Element element,
            ComponentInterface baseView) throws ApplicationException, UnavailableViewException {

        SplitPaneInterface spInterface = (SplitPaneInterface) baseView;

        // `valueOf` gives an empty string when the child is missing, which `parseInt` rejects with
        // a `NumberFormatException`, so both orientation and dividerLocation are required.
        int orientation = Integer.parseInt(element.valueOf("orientation"));
        spInterface.setOrientation(orientation);

        int dividerLocation = Integer.parseInt(element.valueOf("dividerLocation"));
        spInterface.setDividerLocation(dividerLocation);

        // XPath positions are 1-based, so `view[1]` is always the top component and `view[2]` the
        // bottom one.
        String topComponentClass = element.valueOf("view[1]/@classname");
        String bottomComponentClass = element.valueOf("view[2]/@classname");

        ComponentInterface topComponent = getView(topComponentClass);
        ComponentInterface bottomComponent = getView(bottomComponentClass);

        // `selectSingleNode` returns the first match in document order, which for
        // descendant-or-self is the `view[n]` element itself, so each child is configured from its
        // whole view element.
        Element topElement = (Element) element.selectSingleNode("view[1]/descendant-or-self::*");
        Element bottomElement = (Element) element.selectSingleNode("view[2]/descendant-or-self::*");

        // Children are fully configured before being attached to the split pane.
        configurator.setUpView(topComponent, topElement);
        configurator.setUpView(bottomComponent, bottomElement);

        spInterface.setTopComponent(topComponent);
        spInterface.setBottomComponent(bottomComponent);

        return spInterface;
    }

    /**
     * `DefaultViewImpl` is always built by the factory. Any other class is built only when its
     * show-in type allows it: ALL always, TEST only with test views enabled, DMA only for users
     * with the risk content viewer function, and NO_DMA only for users without it. For example, a
     * DMA view for a user lacking that function is replaced by an empty `DefaultViewImpl`.
     */
    private ComponentInterface getView(String componentClass) throws ApplicationException, UnavailableViewException {
        ViewFactory vFactory = SingletonRegistry.getSingleton(ViewFactory.class);
        if (!componentClass.equals(DefaultViewImpl.class.getName())) {
            ShowInType showIn = vFactory.getShowIn(componentClass);
            if ((ShowInType.ALL.equals(showIn))
                    || (ShowInType.TEST.equals(showIn) && MainWindow.testViewsEnabled())
                    || (SingletonRegistry.getSingleton(UserAvailableFunctions.class).getCanRiskContentViewer() && ShowInType.DMA.equals(showIn))
                    || (!SingletonRegistry.getSingleton(UserAvailableFunctions.class).getCanRiskContentViewer() && ShowInType.NO_DMA.equals(showIn))) {
                return vFactory.getView(componentClass);
            } else {
                return new DefaultViewImpl();
            }
        } else {
            return vFactory.getView(componentClass);
        }
    }

    @Override
    public Element getViewData(ComponentInterface component, Element baseElement) {
        SplitPaneInterface spInterface = (SplitPaneInterface) component;
        // The size is saved as attributes, while orientation and divider location are saved as
        // text children, which is the form `createView` reads back with `valueOf`.
        Element viewElement = DocumentHelper.createElement("view");
        viewElement.addAttribute("classname", spInterface.getClass().getName());
        viewElement.addAttribute("width", String.valueOf(spInterface.getPreferredSizeWidtht()));
        viewElement.addAttribute("height", String.valueOf(spInterface.getPreferredSizeHeight()));
        viewElement.addAttribute("type", "composite");

        Element orientationElement = viewElement.addElement("orientation");
        orientationElement.setText(spInterface.getOrientation() + "");

        Element dividerLocactionElement = viewElement.addElement("dividerLocation");
        dividerLocactionElement.setText(spInterface.getDividerLocation() + "");

        // Adding children
        XMLViewConfigurator xmlViewConfigurator = new XMLViewConfigurator(spInterface.getTopComp(), viewElement);
        // Each nested configurator appends its child view to `viewElement` and returns it. Doing
        // top then bottom yields `view[1]` and `view[2]` in the order `createView` expects.
        viewElement = xmlViewConfigurator.getXMLViewData();
        xmlViewConfigurator = new XMLViewConfigurator(spInterface.getBottomComp(), viewElement);
        viewElement = xmlViewConfigurator.getXMLViewData();
        baseElement.add(viewElement);

        return baseElement;
    }
}
