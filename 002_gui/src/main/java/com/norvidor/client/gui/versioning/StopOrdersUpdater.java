/*
 * Inserts one new column into the ColumnOrder of every logs view at model index 5 and every
 * private blotter view at model index 6. It does this within each user's perspectives_config.xml,
 * using NewColsUpdater.
 */
package com.norvidor.client.gui.versioning;

import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.LogsViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.view.PrivateBlotterViewImpl;
import com.norvidor.client.gui.versioning.util.NewColsUpdater;

import java.util.function.Consumer;

import org.dom4j.Document;

public class StopOrdersUpdater extends NewColsUpdater {

    @Override
    protected Consumer<Document> getXmlProcessor() {
        return document -> {
            
            processViewType(document, LogsViewImpl.class, 5);
            processViewType(document, PrivateBlotterViewImpl.class, 6);
        };
    }
}
