/*
 * Responds to a trade cancellation request by collecting the trade details from the event and
 * asking the main window to show a confirmation message. The message is suppressed when the user
 * has the view-message function and the toolbar preference is off, when the window is missing or
 * not ready, or when the request came from the logged-in user.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.TradeCancelConfirmationRequestEvent;
import com.norvidor.client.gui.preferences.GUIToolbarPreferences;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.util.Side;
import com.norvidor.client.util.UserAvailableFunctions;

import java.math.BigDecimal;
import java.util.Date;

public class TradeCancelConfirmationRequestHandler extends GenericEventHandler {

    private MainWindow oasis;
    private MainWindowModel model;

    public TradeCancelConfirmationRequestHandler(MainWindowModel model) {
        this.model = model;
    }

    @Override
    public void processEvent(GenericEvent ev) throws Exception {

        // The cast requires the handler to receive only TradeCancelConfirmationRequestEvent.
        TradeCancelConfirmationRequestEvent event = ( TradeCancelConfirmationRequestEvent ) ev;

        String enabledStr = GUIToolbarPreferences.getInstance().getEnableTradeCancelConfirmationValue();
        // Boolean.valueOf gives true only for "true" in any letter case; null or any other text
        // gives false.
        boolean enabled = Boolean.valueOf(enabledStr);

        // The preference matters only for users who have this function; users without it go on to
        // the checks below whatever the preference says.
        if ( SingletonRegistry.getSingleton( UserAvailableFunctions.class).getCanViewTradeCancelConfirmationMessage() ) {

            if ( !enabled ) {
                return;
            }
        }

        BigDecimal size = event.getSize();
        BigDecimal price = event.getPrice();

        String user = event.getUsername();
        String tradeId = event.getTradeId();

        Side side = event.getSide();

        // For a BUY side the bid order id is used; for any other side, including null, the offer
        // order id is used.
        String orderId = ( Side.BUY.equals(side) ) ? event.getBidOrderId() : event.getOfferOrderId();

        String account = event.getAccount();
        String contract = event.getContract();
        Integer tradeType = event.getTradeType();


        Date time = event.getTime();

        String marketMember = event.getMarketMember();
        String comment = event.getComment();

        oasis = model.getView();

        // Requests started by the logged-in user are not shown back to that user.
        if ( oasis != null && oasis.isReady() ) {
            if ( !user.equals(MainWindow.getLoggedUserFromConnectionService()) ) {
                oasis.showTradeCancelConfirmationMessage(size, price, user, tradeId, account, contract, side, tradeType, orderId, time, marketMember, comment);
            }
        }
    }

}
