/*
 * Renames the portfolio named RFX20 to Mi_RFX20 in each user's portfolios.xml, leaving the rest of
 * the file's content as it was.
 */
package com.norvidor.client.gui.versioning;

import com.norvidor.client.gui.versioning.util.UpdaterTools;
import com.norvidor.client.versioncontrol.Updater;

import java.util.function.Consumer;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

public class PortfolioUpdater implements Updater {
    
    private static final String OLD_NAME = "RFX20";
    private static final String NEW_NAME = "Mi_" + OLD_NAME;

    @Override
    public void execute() throws Exception {
        
        UpdaterTools updaterTools = new UpdaterTools();
        
        Consumer<Document> xmlProcessor = document -> {
            
            String selector = "//portfolio[@name='" + OLD_NAME + "']";
            // selectSingleNode returns only the first match, so at most one portfolio per file is
            // renamed; once renamed it no longer matches, so a second run changes nothing.
            Element element = (Element) document.selectSingleNode(selector);
    
            if ( element != null ){
                Attribute valueAttr = element.attribute("name");
                valueAttr.setValue(NEW_NAME);
            }
        };
        
        updaterTools.processUserXMLFiles("portfolios.xml", xmlProcessor);
    }

}
