/*
 * Restores and saves a private blotter view's display mode, filter list and table columns, on top
 * of DefaultViewConfigurator's handling. createView runs the default setup, then applies an
 * optional mode child, an optional filterList child and the column layout before registering the
 * view. getViewData writes mode, filterList and columns into the default view element, and
 * createView reads them back on the next load.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.filters.FilterList;
import com.norvidor.client.arch.filters.FilterPersister;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.view.PrivateBlotterViewImpl;

import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class PrivateBlotterViewConfigurator extends DefaultViewConfigurator implements ViewConfigurableInterface {

	private static final Log log = LogFactory.getLog(PrivateBlotterViewConfigurator.class);
    
    public PrivateBlotterViewConfigurator(XMLViewConfigurator configurator) {
        super(configurator);
    }
    
    @Override
    public ComponentInterface createView(Element element, ComponentInterface baseView) throws ApplicationException, UnavailableViewException
    {
        log.info("createView()");
        
        PrivateBlotterViewImpl privateBlotterView = (PrivateBlotterViewImpl)baseView;
        
        privateBlotterView = (PrivateBlotterViewImpl) super.createView(element, baseView);
        
        // A missing mode element leaves the view's mode untouched. A value that is not a Mode
        // constant, or a missing value attribute, makes valueOf throw, and that exception is not
        // caught here.
        Element modeElement = (Element)element.selectSingleNode("mode");
        if ( modeElement != null ) {
            String modeStr = modeElement.attributeValue("value");
            
            PrivateBlotterModel.Mode mode = PrivateBlotterModel.Mode.valueOf(modeStr);
            // The selected mode is set on the view before the controller switches to it.
            privateBlotterView.initSelectedMode(mode);
            privateBlotterView.getController().switchToMode(mode);
        }
        
        // Filter failures are only logged, so a bad filterList leaves the view's existing filters
        // in place and creation continues.
        try {
            Element newFiltersElement = (Element)element.selectSingleNode("filterList");
            if ( newFiltersElement != null ) {
                FilterList filterList = FilterPersister.fromXML(newFiltersElement, PrivateBlotterViewImpl.getMetadata());
                privateBlotterView.getFilterKit().setFilterList(filterList);
            }
        }
        catch ( Exception e ) {
            log.error("", e);
        }
        
        JTable table = privateBlotterView.getTable();
        TableConfigHelper.restoreColumnArrangement(element, table);
        TableConfigHelper.hideColumns(element, privateBlotterView.getTcm());
        
        configurator.addCreatedView(baseView);
        
        return baseView;
    }
    
    @Override
    public Element getViewData(ComponentInterface component, Element baseElement) {
        PrivateBlotterViewImpl privateBlotterView = (PrivateBlotterViewImpl)component;
        Element viewElement = super.getViewData(component, baseElement);
        
        Element modeElement = viewElement.addElement("mode");
        // The mode is always written, so saved views carry a mode element even when the loaded one
        // had none.
        PrivateBlotterModel.Mode mode = privateBlotterView.getSelectedMode();
        modeElement.addAttribute("value", mode.name());
        
        FilterList filterList = privateBlotterView.getFilterKit().getFilterList();
        // The filter list is always saved; createView parses it back with PrivateBlotterViewImpl's
        // metadata.
        Element newFiltersElement = FilterPersister.toXML(filterList);
        viewElement.add(newFiltersElement);
        
        TableConfigHelper.saveColumnArrangement(viewElement, privateBlotterView.getTcm());
        
        // The view element is attached to the container, and the container is returned.
        baseElement.add(viewElement);
        
        return baseElement;
    }
    
}
