/*
 * Adds table layout to the default view restore and save for the stats view. On restore, the
 * superclass applies the common settings first; then column order and widths are applied to the
 * `JTable`, and finally hidden columns are applied through the column manager. On save, the
 * default element is written and the ColumnOrder block is taken from the column manager, so hidden
 * columns are recorded too.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;
import com.norvidor.client.gui.ui.mainview.workspace.views.stats.StatsViewImpl;

import org.dom4j.Element;

/**
 * Extends default view persistence with the stats table's column order, widths and hidden columns.
 */
public class StatsViewConfigurator extends DefaultViewConfigurator implements ViewConfigurableInterface {

    public StatsViewConfigurator(XMLViewConfigurator configurator) {
        super(configurator);
    }

    @Override
    public ComponentInterface createView(Element element,
            ComponentInterface baseView)
            throws ApplicationException, UnavailableViewException {

        StatsViewImpl statsView = (StatsViewImpl) baseView;
        statsView = (StatsViewImpl) super.createView(element, baseView);
        // Columns are moved and sized before hiding; `hideColumns` then looks up columns by
        // position in the manager's full column list.
        TableConfigHelper.restoreColumnArrangement(element, statsView.getTable());
        TableConfigHelper.hideColumns(element, statsView.getTcm());

        configurator.addCreatedView(baseView);

        return baseView;
    }

    @Override
    public Element getViewData(ComponentInterface component,
            Element baseElement) {
        StatsViewImpl privateBlotterView = (StatsViewImpl) component;
        Element viewElement = super.getViewData(component, baseElement);
        // Saving from the column manager rather than the `JTable` gives every column an `At`
        // entry, including hidden ones, each with its hidden flag.
        TableConfigHelper.saveColumnArrangement(viewElement, privateBlotterView.getTcm());
        baseElement.add(viewElement);

        return baseElement;
    }
}
