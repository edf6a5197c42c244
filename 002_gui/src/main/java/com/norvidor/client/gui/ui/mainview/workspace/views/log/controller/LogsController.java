/*
 * Lets the user switch the logs view between its all, fills and orders record lists and open the
 * filter dialog. The constructor maps each localized mode label to a mode. actionPerformed sends
 * the configuration command to the view's filter dialog and turns any other command into a mode
 * through that map. switchToMode then, on the Swing event thread, loads the model's list for that
 * mode into the view and marks the mode as selected.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.controller;

import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.model.LogsModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.LogCellElement;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.LogsViewImpl;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class LogsController extends DefaultViewController implements ActionListener {

    /**
     * Sort-order codes for LogsViewImpl.loadLogRecords; only DESC is passed in this class.
     */
    public static final int ASC = 0;
    public static final int DESC = 1;

    /**
     * Keyed by the label text in the language active at construction, so an action command matches
     * only if it carries that same localized text.
     */
    private final Map<String, LogsModel.Mode> actionToMode;

    public LogsController(View view, ManageableModel model)
    {
        super(view, model);
        this.model = model;
        this.view = view;

        actionToMode = new HashMap<String, LogsModel.Mode>();
        actionToMode.put(Lang.instance().getLocalString(I18N.LogsView_orders),
				LogsModel.Mode.ORDERS);
        actionToMode.put(Lang.instance().getLocalString(I18N.LogsView_fills),
				LogsModel.Mode.FILLS);
        actionToMode.put(Lang.instance().getLocalString(I18N.LogsView_all),
				LogsModel.Mode.ALL);

    }

    public void actionPerformed(ActionEvent e)
    {
        // Checked before the map lookup, so the configuration command never reaches switchToMode.
        if (e.getActionCommand().equals(VIEW_CONFIGURATION))
        {
            ((LogsViewImpl) view).getFilterKit()
                    .getOpenFilterDialogAction().actionPerformed(e);
            return;
        }

        // An unknown command gives a null mode; getFilteredLogRecordsFor(null) then returns a new
        // empty list, so the view shows no rows.
        LogsModel.Mode mode = actionToMode.get(e.getActionCommand());
        switchToMode(mode);
    }

    public void switchToMode(final LogsModel.Mode mode)
    {
        // The list handed to the view is the model's own list, not a copy.
        Runnable doItForOrders = new Runnable()
        {
            public void run()
            {

                List<List<LogCellElement>> logRecords
                        = ((LogsModel)model).getFilteredLogRecordsFor(mode);

                ((LogsViewImpl)view).loadLogRecords(logRecords, DESC);
                ((LogsViewImpl)view).setSelectedMode(mode);

                logRecords = null;
            }
        };

        // Queued on the Swing event thread, so switchToMode may be called from any thread and the
        // view is changed only there.
        SwingUtilities.invokeLater(doItForOrders);
    }
}
