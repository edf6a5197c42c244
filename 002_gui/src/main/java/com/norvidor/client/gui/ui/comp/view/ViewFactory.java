/*
 * Keeps a registry of panel metadata keyed by class name, which the XML GUI configurator fills
 * through addPanelViewInfo once the constructor hands this object to it. Every metadata lookup
 * goes through getPanelInfo, which throws UnavailableViewException for a class name that is not
 * registered. View instances are created separately, by reflection from a class name, without
 * looking at the registry. The registry can be listed raw, in ascending order number, or grouped
 * by category.
 */
package com.norvidor.client.gui.ui.comp.view;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.configurators.interfaces.ConfigurableInterface;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.configurators.XMLGUIClientConfigurator;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ImageIcon;

public class ViewFactory implements ConfigurableInterface
{
    /**
     * Hashtable rejects null keys and values, so a panel with a null class name makes put throw
     * NullPointerException; a later panel with the same class name replaces the earlier one.
     */
    private Map<String,PanelInformation> viewInfoMap = new Hashtable<String,PanelInformation>();

    public ViewFactory()
    {
        // A configuration error is only printed, so the factory is still built, with whatever
        // entries were added before the failure.
        loadConfig();
    }

    void clean()
    {
        this.viewInfoMap.clear();
    }

    private void loadConfig()
    {
        try
        {
            XMLGUIClientConfigurator xmlConfigurator = SingletonRegistry.getSingleton(XMLGUIClientConfigurator.class);
            xmlConfigurator.setupConfiguration(this);
        }
        catch (ConfigurationException e)
        {
            e.printStackTrace();
        }
    }
    
    public ComponentInterface getView(String viewClassName) throws ApplicationException
    {
        ComponentInterface panel = null;

        try
        {
            // The class needs an accessible no-argument constructor; if it does not implement
            // ComponentInterface, the cast throws ClassCastException, which is not wrapped.
            panel = (ComponentInterface) Class.forName(viewClassName).newInstance();

            return panel;
        }
        catch (InstantiationException e)
        {
            // The checked reflection failures are turned into ApplicationException, keeping only
            // the class name and the message.
            throw new ApplicationException("Class: " + viewClassName + " could not be instantiated. Error: " + e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            throw new ApplicationException(e.getMessage());
        }
        catch (ClassNotFoundException e)
        {
            throw new ApplicationException("Class: " + viewClassName + " not found. Error: " + e.getMessage());
        }
    }

    public void addPanelViewInfo(PanelInformation panelInfo)
    {
        viewInfoMap.put(panelInfo.getClassName(), panelInfo);
    }

    public int getMaxInstances(String className) throws UnavailableViewException
    {
        PanelInformation viewInfo = getPanelInfo(className);
        return viewInfo.getMaxInstances();
    }

    private void checkForAvailability(String className) throws UnavailableViewException
    {
        // An absent key and a null entry are treated the same, since Hashtable cannot store null
        // values.
        if (viewInfoMap.get(className) == null)
        {
            throw new UnavailableViewException(className);
        }
    }

    public String getViewName(String className) throws UnavailableViewException
    {
        PanelInformation viewInfo = getPanelInfo(className);
        return viewInfo.getPanelName();
    }

    public ImageIcon getNormalImageIcon(String className) throws UnavailableViewException
    {
        PanelInformation viewInfo = getPanelInfo(className);
        return viewInfo.getNormalImageIcon();
    }

    public ImageIcon getPressedImageIcon(String className) throws UnavailableViewException
    {
        PanelInformation viewInfo = getPanelInfo(className);
        return viewInfo.getPressedImageIcon();
    }

    public ShowInType getShowIn(String className) throws UnavailableViewException
    {
        PanelInformation viewInfo = getPanelInfo(className);
        return viewInfo.getShowIn();
    }

    private PanelInformation getPanelInfo(String className) throws UnavailableViewException
    {
        // The availability check comes first, so callers get UnavailableViewException instead of a
        // null PanelInformation.
        checkForAvailability(className);
        return viewInfoMap.get(className);
    }
    
    public Collection<String> getAllViewNames()
    {
        // Returns the map's live key set, so later additions or clean show through it.
        return viewInfoMap.keySet();
    }
    
    public Collection<String> getAllViewNamesOrdered()
    {
        Collection<String> orderedViewNames = new ArrayList<String>();
        Map<Integer, String> viewsByOrder = new TreeMap<Integer, String>();
        Iterator<String> it = viewInfoMap.keySet().iterator();
        
        while (it.hasNext()){
        	String className = it.next();
        	PanelInformation viewInfo = viewInfoMap.get(className);
        	int idx = viewInfo.getOrder();
        	// Negative order numbers leave a view out of the ordered list; for orders 3, 1 and -1,
        	// the result is the order 1 view, then the order 3 view.
        	if (idx>=0){
        		// Two views with the same order number share one TreeMap key, so the one met later
        		// in Hashtable iteration, which has no set order, wins.
        		viewsByOrder.put(new Integer(idx), className);
        	}
        	
        }
        // Views are listed in ascending order number; gaps in the numbering are skipped.
        for(String className : viewsByOrder.values()){
        	orderedViewNames.add(className);
        }
        
        return orderedViewNames;
        
        
    }
    
    
    
    public Map<String,List<PanelInformation>> getAllViewNamesByCategory()
    {
        List<PanelInformation> viewNames = null;
        Map<String,List<PanelInformation>> viewsByCategory = new Hashtable<String, List<PanelInformation>>();
        Iterator<String> it = viewInfoMap.keySet().iterator();
        
        while (it.hasNext())
        {
            String className = it.next();
            PanelInformation viewInfo = viewInfoMap.get(className);
            String category = viewInfo.getCategory();
            
            // A list is created the first time a category appears and reused afterwards; a null
            // category makes the Hashtable throw NullPointerException.
            if(!viewsByCategory.containsKey(category))
            {
                viewNames = new ArrayList<PanelInformation>();
            }
            else
            {
                viewNames = viewsByCategory.get(category);
            }
            
            viewNames.add(viewInfo);
            viewsByCategory.put(category, viewNames);
        }
        
        return viewsByCategory;
    }

    /**
     * @see com.norvidor.client.configuration.configurators.interfaces.ConfigurableInterface#getConfigurableName()
     */
    public String getConfigurableName()
    {
        // The simple class name is the name this object is registered under for configuration.
        return this.getClass().getSimpleName();
    }
}
