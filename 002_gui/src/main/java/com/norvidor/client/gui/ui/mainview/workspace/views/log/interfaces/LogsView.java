/*
 * Contract for logs views, with table column keys and a refresh hook that the model calls for each
 * incoming record.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.interfaces;

import com.norvidor.client.gui.services.log.color.LogRecordColorWrapper;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.controller.LogsController;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.model.LogsModel;

public interface LogsView extends View<LogsController, LogsModel> {

    public static final String ALL = "<ALL>";
    String COLOR_FG_COL = "COLOR_FG_COL";
    String COLOR_BG_COL = "COLOR_BG_COL";
    String VIEWNAME = "Logs View";

    /**
     * Called by LogsModel.update for each registered view, after the record has been added to the
     * model's lists.
     */
    void refreshLogsView(LogRecordColorWrapper wrapper);

}
