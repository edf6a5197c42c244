/*
 * Alerts the user to trade fills with a sound clip and with a non-modal information dialog over
 * the main window, whose text comes from generateTradeString. Labels are localized once per helper
 * instance.
 */
package com.norvidor.client.gui.ui.mainview.util;

import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.Fill;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.util.ClipPlayer;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.text.SimpleDateFormat;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class TradeAlertHelper {

    private final String BUY_OP = Lang.instance().getLocalString(I18N.buyOperation);
    private final String SELL_OP = Lang.instance().getLocalString(I18N.sellOperation);

    private final String TRADE_ALERT_TITLE = Lang.instance().getLocalString(I18N.tradeAlert_title);

    /**
     * SimpleDateFormat is not thread-safe, so each thread formats stamps with its own instance.
     */
    private ThreadLocal<SimpleDateFormat> dateFormatter = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("HH:mm:ss");
        }
    };

    public void playAlert() {
        ClipPlayer.playSound("game-sound-incorrect-with-delay.wav");
    }

    public void openVisualAlert(final Fill fill) {

        SwingUtilities.invokeLater(() -> {
            JOptionPane optionPane = new JOptionPane(generateTradeString(fill), JOptionPane.INFORMATION_MESSAGE);

            // The title is the localized alert title followed directly by the fill's external id,
            // with no separator.
            JDialog dialog = optionPane.createDialog(GUIConnectionAdmin.getInstance().getMainWindow(), TRADE_ALERT_TITLE
                    + fill.getExternalId());

            // Non-modal, so the dialog doesn't block input to the main window.
            dialog.setModal(false);
            dialog.setVisible(true);
        });
    }

    public String generateTradeString(Fill fill) {
        // Action types are compared by identity with the BuyAction singleton; any other action is
        // labeled as a sell.
        String operation = fill.getTradeOrder().getActionType() == BuyAction.getInstance() ? BUY_OP : SELL_OP;

        // Yields text such as "  09:15:02  product label (account) size x price   ", with two
        // leading and three trailing spaces.
        StringBuilder sb = new StringBuilder("  ");
        sb.append(dateFormatter.get().format(fill.getStamp()))
                .append("  ")
                .append(fill.getProduct())
                .append(" ")
                .append(operation)
                .append(" (")
                .append(fill.getAccountId())
                .append(") ")
                .append(fill.getSize())
                .append(" x ")
                .append(fill.getPrice())
                .append("   ");

        return sb.toString();
    }
}
