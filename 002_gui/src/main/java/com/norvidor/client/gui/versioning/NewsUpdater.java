/*
 * Swaps the news view for an empty default view in each user's perspectives_config.xml and
 * filter_templates.xml. Every view element whose classname equals the news view class name gets
 * DefaultViewImpl's class name instead, and each replacement is logged.
 */
package com.norvidor.client.gui.versioning;

import com.norvidor.client.gui.ui.comp.view.DefaultViewImpl;
import com.norvidor.client.gui.versioning.util.UpdaterTools;
import com.norvidor.client.versioncontrol.Updater;

import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public class NewsUpdater implements Updater {

    private static final Log log = LogFactory.getLog(NewsUpdater.class);
    
    @Override
    public void execute() throws Exception {
        UpdaterTools updaterTools = new UpdaterTools();
        Consumer<Document> xmlProcessor = document -> {
            String newsPopSelector = "com.norvidor.client.gui.ui.mainview.workspace.views.news.view.NewsViewImpl";
            // The news view is matched by a literal class name string rather than a class
            // reference, so the match depends only on the text stored in the file.
            List<Node> viewNodes = document.selectNodes("//view[@classname='" + newsPopSelector + "']");
            viewNodes.forEach(node -> {
                Element element = (Element) node;
                element.addAttribute("classname", DefaultViewImpl.class.getName());
                log.info("replaced a view element with an empty view");
            });
        };
        updaterTools.processUserXMLFiles("perspectives_config.xml", xmlProcessor);
        updaterTools.processUserXMLFiles("filter_templates.xml", xmlProcessor);
    }

}
