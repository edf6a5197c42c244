/*
 * Block-trade variant of ConfirmationDialog. It passes every trade detail to the parent unchanged,
 * then sets the client id and names the component after the side, and it reports itself as not a
 * give-up.
 */
package com.norvidor.client.gui.ui.mainview.view;

import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.Side;

import java.awt.Frame;
import java.math.BigDecimal;

public class BlockTradeConfirmationDialog extends ConfirmationDialog {

    BlockTradeConfirmationDialog(Frame parent, boolean modal, String msg, String trdMatchId, String pID, String oID, String accId, Side side, BigDecimal size, String tradeRptId, String user, BigDecimal price, String clientId) {
        super(parent, modal, msg, trdMatchId, pID, oID, accId, side, size, tradeRptId, user, price);
        this.setClientId(clientId);
        this.setName(side.name());
    }

    @Override
    protected String getConfirmationTitle() {
        return Lang.instance().getLocalString(I18N.BlockTradeConfirmationDialog_title);
    }

    @Override
    protected boolean isGiveup() {
        // A fixed false means this dialog never takes the give-up path in ConfirmationDialog.
        return false;
    }

}
