/*
 * Rewrites the args attribute of every filter element named SEGMENT in each user's
 * perspectives_config.xml and filter_templates.xml. One shared processor does this, and
 * UpdaterTools applies it to each file it finds and then saves the file.
 */
package com.norvidor.client.gui.versioning;

import com.norvidor.client.gui.versioning.util.UpdaterTools;
import com.norvidor.client.versioncontrol.Updater;

import java.util.function.Consumer;

import org.dom4j.Document;
import org.dom4j.Element;

public class FusionUpdater implements Updater {

    @Override
    public void execute() throws Exception {
        UpdaterTools updaterTools = new UpdaterTools();
        Consumer<Document> xmlProcessor = document -> 
            document
                .selectNodes( "//filter[@name='SEGMENT']")
                .stream()
                .forEach(node -> {
                        Element element = (Element) node;
                        // addAttribute replaces the existing args value; the "RFX-" text is
                        // removed before "MERV" is swapped, so "RFX-MERV" becomes "ByMA".
                        element.addAttribute("args", 
                                element.attributeValue("args")
                                .replace("RFX-", "")
                                .replace("MERV", "ByMA"));
                });
        updaterTools.processUserXMLFiles("perspectives_config.xml", xmlProcessor);
        updaterTools.processUserXMLFiles("filter_templates.xml", xmlProcessor);
    }

}
