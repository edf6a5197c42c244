/*
 * Declares what an order-entry panel exposes to the code that fills and reads it: the Swing
 * widgets for price, stop price, size, iceberg size, TIF date and the TIF and order type choices,
 * the account combo and the bid and offer account text fields, the product label and check boxes,
 * plus the trade order being replaced. Two constant Character arrays are shared by every
 * implementer.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels;

import com.norvidor.client.arch.common.order.OrderType;
import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.gui.ui.comp.view.AccountCombo;
import com.norvidor.client.gui.ui.comp.view.RTPriceField;
import com.norvidor.client.gui.ui.comp.view.RTSizeField;
import com.toedter.calendar.JDateChooser;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public interface OrderPanelInterface {
    /**
     * Interface fields are implicitly public, static and final, so these two-element arrays are
     * constants visible to every implementing panel.
     */
    Character[] tifDefaultsForBidYOffer = new Character[] {
            '0', '1'
    };
    Character[] tifDefaultsForComprarYVender = new Character[] {
            '3', '4'
    };

    RTPriceField getPriceField();

    RTPriceField getStopPriceField();

    RTSizeField getSizeTxtField();

    JDateChooser getTifDateField();

    AccountCombo getAccountsCombo();

    JCheckBox getBookItCheckBox();

    JCheckBox getCancelLastOrderCheckBox();

    JLabel getProdLb();

    JComboBox<TIF> getTIFCombo();

    JComboBox<OrderType> getOrderTypeCombo();

    JTextField getBidAccountTxtFld();

    JTextField getOfferAccountTxtFld();

    TradeOrder getOrderToReplace();

    RTSizeField getIcebergSizeField();

    JCheckBox getCpxCheckBox();
}
