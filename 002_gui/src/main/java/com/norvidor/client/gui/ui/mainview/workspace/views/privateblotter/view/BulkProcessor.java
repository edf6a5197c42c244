/*
 * Callback that is fed rows one by one, then told each bulk is done.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.view;

public interface BulkProcessor<R> {
    void processRow(R row);
    void commitBulk();

}
