/*
 * Adds extra columns, named by the subclass, to the column preferences in each user's
 * default_view_config.xml and user_pref_view_config.xml. The processor finds the first
 * ColumnsPropertiesUserPreferences element. It appends one column element per name with fixed
 * colours, left alignment, a preferred width of 55 and maxWidth set to Integer.MAX_VALUE.
 */
package com.norvidor.client.gui.versioning.util;

import com.norvidor.client.versioncontrol.Updater;

import java.util.Collection;
import java.util.function.Consumer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;

public abstract class NewProductsViewColumn implements Updater {
    
    private static final Log log = LogFactory.getLog(NewProductsViewColumn.class);
    
    @Override
    public void execute() throws Exception {
        
        UpdaterTools updaterTools = new UpdaterTools();
        Consumer<Document> xmlProcessor = document -> {

            String selector = "//ColumnsPropertiesUserPreferences";
            Element colsElement = (Element) document.selectSingleNode( selector );

            // Columns are appended in the order the collection yields names; no existing column
            // with the same name is looked up.
            for ( String colName : getNewColNames() ){
                Element newColElement = colsElement.addElement("column");
                newColElement.addAttribute("name", colName);
                newColElement.addAttribute("colorBg", "64,64,64");
                newColElement.addAttribute("colorFg", "255,255,255");
                newColElement.addAttribute("align", "LEFT");
                newColElement.addAttribute("preferredWidth", "55");
                newColElement.addAttribute("maxWidth", "" + Integer.MAX_VALUE );
            }
        };
        
        updaterTools.processUserXMLFiles("default_view_config.xml", xmlProcessor);
        updaterTools.processUserXMLFiles("user_pref_view_config.xml", xmlProcessor);
        
        log.info("..execution completed.");
    }

    /**
     * Names of the columns to append; called once per processed file.
     */
    public abstract Collection<String> getNewColNames();
}
