/*
 * Keeps two in-memory maps of column display settings, one read from user_pref_view_config.xml and
 * one from default_view_config.xml, both fetched through the registry's ConfigurationFileManager.
 * The constructor and reload run the same two loads in the same order, user preferences first, and
 * entries are only added or replaced, never cleared. Every per-column getter goes through
 * getColPropertiesFor, which prefers the user map and falls back to the default map.
 * updateStoredData copies the editor's current selections into the user-map entries, changing
 * those objects in place.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigLocation;
import com.norvidor.client.configuration.configurators.ConfigurationFileManager;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.util.ColorUtils;
import com.norvidor.client.util.DomUtils;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Handles the loading of default and user preferred settings for columns.
 */

public class ColumnPreferencesStoreHelper {
    
    private static final Log log
    	= LogFactory.getLog( ColumnPreferencesStoreHelper.class );
    
    /**
     * Loaded from user_pref_view_config.xml. After any load, even one that fails with a
     * ConfigurationException, every active column has an entry here, which updateStoredData
     * relies on.
     */
    private Map<TableProductProp, ColumnProperties> prodTablesUserPrefByColumn
		= new HashMap<TableProductProp, ColumnProperties>();
    
    /**
     * Loaded from default_view_config.xml; consulted only when the user map has no entry for the
     * requested column.
     */
    private Map<TableProductProp, ColumnProperties> defaultProdTablePropertiesByColumn
    	= new HashMap<TableProductProp, ColumnProperties>();
   
    /**
     * Source of the selections read by updateStoredData; loading does not use it.
     */
    private ProductsPreferencesEditor editor;
    
    public ColumnPreferencesStoreHelper(ProductsPreferencesEditor editor) {
        
        this.editor = editor;
        
        // Both loads run here, so a missing or non-numeric width attribute makes construction
        // throw NumberFormatException, since the loaders catch only ConfigurationException.
        initialize();
    }

    private void initialize() {
        
        loadColumnPropertiesForUserPref();
        loadColumnPropertiesByDefault();
    }

    /**
     * Because the maps are not cleared first, a column dropped from the XML keeps the values it
     * had before the reload.
     */
    public void reload() {
               
        loadColumnPropertiesForUserPref();
        loadColumnPropertiesByDefault();
    }
    
	public Map<TableProductProp, ColumnProperties> getProdTableUserPrefByColumn() {
	    
	    // Returns the live map, so callers see and can change the stored entries directly.
	    return prodTablesUserPrefByColumn;
	}

	/**
	 * @return Returns the defaultProdTablePropertiesByColumn.
	 */
	public Map<TableProductProp, ColumnProperties> getDefaultProdTablePropertiesByColumn() {
	    
		return defaultProdTablePropertiesByColumn;
	}

	public Color getBgColorForColumn(TableProductProp tableProp) {
	    
	    ColumnProperties colProp = getColPropertiesFor(tableProp);
		if(colProp == null) log.error("colProp not found for table prop : " + tableProp);
		
	    return colProp.getBgColor();
	}

	public String getAlignForColumn(TableProductProp tableProp) {
		
	    ColumnProperties colProp = getColPropertiesFor(tableProp);
		return colProp.getAlign();
	}
	
	/**
	 * May return null when the XML has no decimals attribute or the column got the built-in
	 * default.
	 */
	public Integer getDecimalsForColumn(TableProductProp tableProp) {
		
	    ColumnProperties colProp = getColPropertiesFor(tableProp);
	    return colProp.getDecimals();
	}
	
	public Integer getMaxWidthForColumn(TableProductProp tableProp) {
	    
	    // The int width is boxed on return; a column given built-in defaults reports
	    // Integer.MAX_VALUE here.
	    ColumnProperties colProp = getColPropertiesFor(tableProp);
	    return colProp.getMaxWidth();
	}
	
	public Integer getPreferredWithForColumn(TableProductProp tableProp) {
	    
	    ColumnProperties colProp = getColPropertiesFor(tableProp);
	    return colProp.getPreferredWith();
	}
	
    /**
     * User loading fills in every column from activeValues that reports isActive, so the default
     * map is reached only for other columns missing from the user XML; returns null if neither map
     * has the column.
     */
    private ColumnProperties getColPropertiesFor(TableProductProp tableProp) {
        
		// first we look in the user pref. map
	    ColumnProperties colProp = prodTablesUserPrefByColumn.get(tableProp);
	    
	    if(colProp == null){	// if we can't find a preference we go default 
	        colProp = defaultProdTablePropertiesByColumn.get(tableProp);
	    }
        
        return colProp;
    }
	
	public Color getFgColorForColumn(TableProductProp tableProp) {
	    
	    ColumnProperties colProp = getColPropertiesFor(tableProp);		
		return colProp.getFgColor();
	}         
	
	/**
	 * Unlike the user load, an unknown column name is not caught here: TableProductProp.valueOf
	 * throws IllegalArgumentException out of this method and past the catch below.
	 */
	private void loadColumnPropertiesByDefault() {
        
        try {
            
            Document columnPrefDocument = getDocument("default_view_config.xml", ConfigLocation.REMOTE_OR_USER_LOCATION);
            
            List<Element> columns = DomUtils.selectElements(columnPrefDocument, "//ColumnsPropertiesByDefault/column");
            
            for (Element columnElement : columns) {
                
                String columName = columnElement.attributeValue("name");
                
                Integer prefWith = Integer.parseInt(columnElement.attributeValue("preferredWidth"));

                Integer maxWith = Integer.parseInt(columnElement.attributeValue("maxWidth"));
                
                Color colorBg = ColorUtils.convertStringToColor(columnElement.attributeValue("colorBg"));
                
                Color colorFg = ColorUtils.convertStringToColor(columnElement.attributeValue("colorFg"));
                
                String align = columnElement.attributeValue("align");
                
                String decimalsStr = columnElement.attributeValue("decimals");
                // A missing decimals attribute gives null instead of failing; for example
                // decimals="2" gives 2, and no attribute gives null.
                Integer decimals = decimalsStr == null ? null : Integer.parseInt(decimalsStr);
                
                ColumnProperties colProp = new ColumnProperties(prefWith, maxWith, colorBg, colorFg, align, decimals);
                
                TableProductProp tableProp = TableProductProp.valueOf(columName);
                
                defaultProdTablePropertiesByColumn.put(tableProp, colProp);
            }
         
        } catch (ConfigurationException e) {
            
            // A ConfigurationException stops the loop, keeping the entries put so far; it is
            // logged, not rethrown.
            log.error("", e);
        }
    }
    
    private void loadColumnPropertiesForUserPref(){
        
        try {
            Document columnPrefDocument = getDocument("user_pref_view_config.xml", ConfigLocation.REMOTE_OR_USER_LOCATION);
           
            List<Element> columns = DomUtils.selectElements(columnPrefDocument, "//ColumnsPropertiesUserPreferences/column");
            
            for (Element columnElement : columns) {
                                
                String columName = columnElement.attributeValue("name");
                
                Integer prefWith = Integer.parseInt(columnElement.attributeValue("preferredWidth"));
                
                Integer maxWith = Integer.parseInt(columnElement.attributeValue("maxWidth"));
                
                Color colorBg = ColorUtils.convertStringToColor(columnElement.attributeValue("colorBg"));
                
                Color colorFg = ColorUtils.convertStringToColor(columnElement.attributeValue("colorFg"));
                
                String align = columnElement.attributeValue("align");
                
                String decimalsStr = columnElement.attributeValue("decimals");
                
                Integer decimals = decimalsStr == null ? null : Integer.parseInt(decimalsStr);
                
                ColumnProperties colProp = new ColumnProperties(prefWith, maxWith, colorBg, colorFg, align, decimals);
                
               	TableProductProp tableProp;
               	// Unknown names are skipped with a warning, so one stale column in the user file
               	// does not stop the others from loading.
               	try {
               		tableProp = TableProductProp.valueOf(columName);
               	} catch (IllegalArgumentException e) {
               		log.warn("PVI Column " + columName + " in user pref xml config is unknown, skipped");
               		continue;
               	}
                 
                // If a name appears twice in the file, the later element replaces the earlier one.
                prodTablesUserPrefByColumn.put(tableProp, colProp);
            } 
          
        } catch (ConfigurationException e) {
            
            log.error("", e);
        }
        
        // active columns missing from the user preferences get default properties
        for (TableProductProp prop : TableProductProp.activeValues()) {
        	// activeValues is filtered again by isActive, so only columns reporting active get a
        	// fallback entry.
        	if (!prop.isActive()) continue;
        	
        	// Runs even after a ConfigurationException because it sits outside the try; the
        	// fallback is the built-in one, not the default XML, since the default map is loaded
        	// only after this method.
        	if (!prodTablesUserPrefByColumn.containsKey(prop)) {
        		log.warn("PVI Column " + prop + " is missing from user pref xml config, defaulting values");
        		ColumnProperties colProp = createDefaultColumnProperties();
                prodTablesUserPrefByColumn.put(prop, colProp);
        	}
        }
    }

    private ColumnProperties createDefaultColumnProperties() {
		// Built-in fallback: preferred width 55, maximum Integer.MAX_VALUE so no practical cap,
		// right alignment, no decimals; a new object per call keeps updateStoredData's in-place
		// edits from spreading across columns.
		Integer prefWith = 55;
		Integer maxWith = Integer.MAX_VALUE;
        Color colorBg = ColorUtils.convertStringToColor("64,64,64");      
        Color colorFg = ColorUtils.convertStringToColor("255,255,255");        
        String align = "RIGHT";
        Integer decimals = null;
        return new ColumnProperties(prefWith, maxWith, colorBg, colorFg, align, decimals);
    }

    private Document getDocument(String infoKey, ConfigLocation location) throws ConfigurationException{
        
        // The manager is looked up on every call; both loads pass
        // ConfigLocation.REMOTE_OR_USER_LOCATION.
        ConfigurationFileManager cfm = SingletonRegistry.getSingleton(ConfigurationFileManager.class);
        return cfm.getConfigurationInfo(infoKey, location);
    }
    
    public void updateStoredData() {
        
        for (TableProductProp tableProp : TableProductProp.activeValues()) {
        	
            ColumnProperties colProp = prodTablesUserPrefByColumn.get(tableProp);  
            
            // Only align, decimals and both colors come from the editor; the widths keep their
            // loaded values.
            colProp.setAlign(editor.getSelectedAlignFor(tableProp));
            colProp.setDecimals(editor.getSelectedDecimalsFor(tableProp));
            colProp.setBgColor(editor.getSelectedBgColorFor(tableProp));
            colProp.setFgColor(editor.getSelectedFgColorFor(tableProp));
            
            // Puts back the same object already edited above, so the map's contents change only
            // through those setter calls.
            prodTablesUserPrefByColumn.put(tableProp, colProp);                      
        }
    }
}
