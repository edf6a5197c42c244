/*
 * Builds a perspective's base view from XML: the first view element's class is created through the
 * shared ViewFactory, configured by XMLViewConfigurator, and swapped in as the perspective's base
 * panel, and the views the configurator created are returned.
 */
package com.norvidor.client.gui.ui.comp.view;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.configurators.XMLViewConfigurator;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;

import java.util.Collection;

import org.dom4j.Element;

public class ViewManager
{
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Collection<View<?,?>> createViews(Element baseElement, Perspective perspective) throws ApplicationException, UnavailableViewException
    {                
        Collection<View<?,?>> createdViews = null;
        
        // Only the first view child is used; if there is none, viewElement is null and reading its
        // attribute throws NullPointerException.
        Element viewElement = (Element) baseElement.selectSingleNode("view[1]");
        String viewClassName = viewElement.attributeValue("classname");
        
        try
        {
            ViewFactory vFactory = SingletonRegistry.getSingleton(ViewFactory.class);
            ComponentInterface view = vFactory.getView(viewClassName);
            XMLViewConfigurator viewConfigurator = setUpView(view, viewElement);
            // The old base panel is removed before the new view takes its place.
            perspective.removeView(perspective.getBasePanel());
            perspective.setBasePanel((View) view);
            createdViews = (Collection<View<?,?>>) (Collection) viewConfigurator.getCreatedViews();
        }
        catch(ApplicationException e)
        {
            // The error is wrapped with the failing class name; UnavailableViewException passes
            // through unwrapped.
            throw new ApplicationException("Error al intentar configurar la vista: " + viewClassName, e);
        }

        return createdViews;
    }
    
    private XMLViewConfigurator setUpView(ComponentInterface view, Element baseElement) throws ApplicationException, UnavailableViewException
    {
        XMLViewConfigurator xmlViewConfigurator = new XMLViewConfigurator(view, baseElement);
        xmlViewConfigurator.createView();
        return xmlViewConfigurator;
    }
    
    public void clean()
    {
        // Clearing the shared factory empties its registry for every user of that singleton.
        ViewFactory vFactory = SingletonRegistry.getSingleton(ViewFactory.class);
        vFactory.clean();
    }
}
