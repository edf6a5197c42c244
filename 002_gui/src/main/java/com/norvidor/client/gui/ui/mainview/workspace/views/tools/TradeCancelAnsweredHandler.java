/*
 * Closes the trade-cancel confirmation dialogs for one trade when the cancel is answered or times
 * out. The trade id comes from either event type, every visible TradeCancelConfirmationDialog with
 * a matching trade match id is disposed, and each one is removed from the main window's
 * visible-dialog list.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.TradeCancelAnsweredEvent;
import com.norvidor.client.events.external.TradeCancelTimeoutEvent;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.view.TradeCancelConfirmationDialog;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JDialog;

public class TradeCancelAnsweredHandler extends GenericEventHandler {

    private MainWindow oasis;
    private MainWindowModel model;

    public TradeCancelAnsweredHandler(MainWindowModel model) {
        this.model = model;
    }

    @Override
    public void processEvent(GenericEvent ev) throws Exception {

        // Any other event type leaves this null; equals(null) is then false for every dialog, so
        // nothing is closed.
        String tradeId = null;

        if ( ev instanceof TradeCancelAnsweredEvent ) {
            TradeCancelAnsweredEvent event = (TradeCancelAnsweredEvent) ev;
            tradeId = event.getTradeId();
        }

        if ( ev instanceof TradeCancelTimeoutEvent ) {
            TradeCancelTimeoutEvent event = (TradeCancelTimeoutEvent) ev;
            tradeId = event.getTradeId();
        }

        // Matches are collected first and removed afterwards, because removing them inside the
        // loop would change the list being iterated.
        Collection<JDialog> jDialogsToDelete = new ArrayList<>();

        oasis = model.getView();

        for ( JDialog jDialog : oasis.getTradeCancelDialogVisibleList() ){
            // The cast requires every entry in the visible list to be a
            // TradeCancelConfirmationDialog.
            TradeCancelConfirmationDialog dialog = ( TradeCancelConfirmationDialog ) jDialog;

            if ( dialog.getTrdMatchId().equals(tradeId) ){
                jDialogsToDelete.add(dialog);
            }
        }

        for ( JDialog jDialog : jDialogsToDelete ){
            // The dialog is disposed and also taken out of the list, so later events do not find
            // it again.
            jDialog.dispose();
            oasis.getTradeCancelDialogVisibleList().remove(jDialog);
        }

    }

}
