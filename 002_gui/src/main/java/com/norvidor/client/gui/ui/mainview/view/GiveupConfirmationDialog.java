/*
 * Confirmation dialog for a give-up, titled with the localized give-up title, with isGiveup
 * returning true. It forwards the match, pID, oID, trade report id, user and price to
 * ConfirmationDialog.
 */
package com.norvidor.client.gui.ui.mainview.view;

import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Frame;
import java.math.BigDecimal;

public class GiveupConfirmationDialog extends ConfirmationDialog {

    public GiveupConfirmationDialog(Frame parent, boolean modal, String msg, String trdMatchId, String pID, String oID,
            String tradeRptId, String user, BigDecimal price) {

        // The three nulls fill the arguments that the trade-cancel dialog uses for account, side
        // and size.
        super(parent, modal, msg, trdMatchId, pID, oID, null, null, null, tradeRptId, user, price);
    }

    @Override
    protected String getConfirmationTitle() {

        return Lang.instance().getLocalString(I18N.GiveupConfirmationDialog_title);
    }

    @Override
    protected boolean isGiveup() {

        return true;
    }
}
