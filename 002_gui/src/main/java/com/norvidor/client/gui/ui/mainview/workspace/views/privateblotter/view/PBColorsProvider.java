/*
 * Chooses foreground and background colours for private blotter table rows. Each colour comes from
 * the PrivateBlotterItem stored in the model column at PBITEM_IDX, so the column argument is
 * ignored and a whole row shares one pair. The item's class is checked first, and only items of no
 * special class fall through to a switch on order type 0 or 1 combined with status and side.
 * getColorPair bundles both colours, either from a table row or straight from an item.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.view;

import com.norvidor.client.arch.common.AllocationStatus;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.SellAction;
import com.norvidor.client.arch.common.order.status.Confirmed;
import com.norvidor.client.arch.common.order.status.PartiallyFilled;
import com.norvidor.client.arch.common.order.status.Received;
import com.norvidor.client.arch.common.order.status.Replaced;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.arch.common.order.status.UnConfirmed;
import com.norvidor.client.gui.ui.comp.renderers.ColorProvider;
import com.norvidor.client.gui.ui.comp.view.quotes.ColorPair;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.AllocationPrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.GiveUpPrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.QuoteEntrySentPrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.QuoteRequestSentPrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.QuoteResultActionedPrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.QuoteResultPassedPrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.SendOutPrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.SendReplacePrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.TradeCancelPrivateBlotterItem;

import java.awt.Color;

import javax.swing.JTable;

public class PBColorsProvider implements ColorProvider
{

    private static final Color BLUE_COLOR = new Color(0, 162, 232);
    private static final Color DARK_BLUE_COLOR = new Color(0, 0, 153);
    private static final Color RED_COLOR = new Color(228, 15, 3);
    private static final Color GREEN_COLOR = new Color(0, 179, 9);
    /**
     * The item is read from the model column just after the columns indexed by
     * PrivateBlotterTableProp. For example, with 12 properties it sits at model index 12.
     */
    private static final int PBITEM_IDX = PrivateBlotterTableProp.values().length;

    private JTable table;

    public PBColorsProvider(JTable table) {
        this.table = table;
    }

    /**
     * Order of checks matters. The four quote item classes return white before order type or
     * status is read, and give-up and allocation items are white whatever their state.
     */
    private Color getBgColor(PrivateBlotterItem pbItem) {

        if (pbItem instanceof QuoteRequestSentPrivateBlotterItem) {
            return Color.WHITE;
        }

        if (pbItem instanceof QuoteEntrySentPrivateBlotterItem) {
            return Color.WHITE;
        }

        if (pbItem instanceof QuoteResultActionedPrivateBlotterItem) {
            return Color.WHITE;
        }

        if (pbItem instanceof QuoteResultPassedPrivateBlotterItem) {
            return Color.WHITE;
        }

        int orderType = pbItem.getOrderType();
        Status status = pbItem.getStatus();
        ActionType side = pbItem.getActionType();
        if (pbItem instanceof GiveUpPrivateBlotterItem) {
            return Color.WHITE;
        }

        if (pbItem instanceof AllocationPrivateBlotterItem) {
            return Color.WHITE;
        }

        // Only Confirmed cancels, produced by an answered cancel, get black. Received, Rejected
        // and UnConfirmed cancels stay white.
        if (pbItem instanceof TradeCancelPrivateBlotterItem) {
            if (status == Confirmed.getInstance()) {
                return Color.BLACK;
            }

            return Color.WHITE;
        }

        // Order type 0 is coloured by fill state and side, order type 1 by fill or confirmation
        // and side. Any other type, and every case that falls through, gives white.
        switch (orderType) {
            case 0:
                // Replaced is tested before isOut, so a replaced row stays white even if its
                // status also counts as out.
                if (status == Replaced.getInstance()) {
                    return Color.WHITE;
                }


                if (status.isOut()) {
                    return Color.BLACK;
                }
                // Full or partial fills are green for buys and red for sells. A fill on any other
                // side falls through to white.
                if ((status.isFilled()
                        || status == PartiallyFilled.getInstance())
                        && side == BuyAction.getInstance()) {
                    return GREEN_COLOR;
                }
                if ((status.isFilled()
                        || status == PartiallyFilled.getInstance())
                        && side == SellAction.getInstance()) {
                    return RED_COLOR;
                }
                break;
            case 1:
                // For order type 1 a null status is tolerated and gives white.
                if (status != null) {
                    if ((status.isFilled() || status == Confirmed.getInstance()) && side == BuyAction.getInstance()) {
                        return GREEN_COLOR;
                    }
                    if ((status.isFilled() || status == Confirmed.getInstance()) && side == SellAction.getInstance()) {
                        return RED_COLOR;
                    }
                }
                break;
            default:
                return Color.WHITE;
        }
        return Color.WHITE;
    }

    /**
     * Reads the item from the table model each time. The column is unused.
     */
    public synchronized Color getBackground(int row, int column) {
        PrivateBlotterItem pbItem = (PrivateBlotterItem) table.getModel().getValueAt(row, PBITEM_IDX);

        return getBgColor(pbItem);


    }


    /**
     * Mirrors getBgColor's class-first order. For example, a confirmed buy cancel draws green text
     * on the black background chosen above, and an accepted (Received) buy cancel draws black text
     * on white.
     */
    private Color getFgColor(PrivateBlotterItem pbItem) {

        if (pbItem instanceof QuoteRequestSentPrivateBlotterItem) {
            return DARK_BLUE_COLOR;
        }

        if (pbItem instanceof QuoteEntrySentPrivateBlotterItem) {
            return Color.BLACK;
        }

        if (pbItem instanceof QuoteResultActionedPrivateBlotterItem) {
            return GREEN_COLOR;
        }

        if (pbItem instanceof QuoteResultPassedPrivateBlotterItem) {
            return Color.BLACK;
        }

        int orderType = pbItem.getOrderType();
        Status status = pbItem.getStatus();
        ActionType side = pbItem.getActionType();

        if (pbItem instanceof TradeCancelPrivateBlotterItem) {
            if (side == BuyAction.getInstance()) {
                // Confirmed and UnConfirmed cancels take the side colour. Every other status, such
                // as Received or Rejected, is black; any side other than buy counts as sell here.
                if (status == Confirmed.getInstance() || status == UnConfirmed.getInstance()) {
                    return GREEN_COLOR;
                } else {
                    return Color.BLACK;
                }
            } else {
                if (status == Confirmed.getInstance() || status == UnConfirmed.getInstance()) {
                    return RED_COLOR;
                } else {
                    return Color.BLACK;
                }
            }
        }
        if (pbItem instanceof GiveUpPrivateBlotterItem) {
            GiveUpPrivateBlotterItem giveUpItem = (GiveUpPrivateBlotterItem) pbItem;

            AllocationStatus allocStatus = giveUpItem.getAllocationStatus();
            // Compared as PENDING.equals(allocStatus), so a null allocation status gives black
            // rather than failing.
            if (AllocationStatus.PENDING.equals(allocStatus)) {
                return BLUE_COLOR;
            } else {

                return Color.BLACK;
            }
        }
        if (pbItem instanceof SendOutPrivateBlotterItem
                || pbItem instanceof SendReplacePrivateBlotterItem) {
            return Color.BLACK;
        }

        if (pbItem instanceof AllocationPrivateBlotterItem) {
            return Color.BLACK;
        }

        switch (orderType) {
            case 0:
                // Blue for buys and red for sells while the status can be or is out, except when
                // partially filled. For example, a partially filled buy shows black text on the
                // green background.
                if ((side == BuyAction.getInstance()) && (status != PartiallyFilled.getInstance()) && (status.canOut() || status.isOut())) {
                    return BLUE_COLOR;
                } else if ((side == SellAction.getInstance()) && (status != PartiallyFilled.getInstance()) && (status.canOut() || status.isOut())) {
                    return RED_COLOR;
                } else return Color.BLACK;
            case 1:
                // Order type 1 rows are blue only while Received, otherwise black.
                if ((status != null) && (status == Received.getInstance())) {
                    return BLUE_COLOR;
                } else return Color.BLACK;


            default:
                return Color.BLACK;
        }
    }

    public synchronized Color getForeground(int row, int column) {
        PrivateBlotterItem pbItem = (PrivateBlotterItem) table.getModel().getValueAt(row, PBITEM_IDX);
        return getFgColor(pbItem);
    }

    /**
     * Calls getForeground and then getBackground. Each takes the lock and reads the model row on
     * its own, so the row is looked up twice.
     */
    public ColorPair getColorPair(int row, int col) {
        return new ColorPair(getForeground(row, col), getBackground(row, col));
    }

    /**
     * Works on an item directly, with no table lookup and no lock, so it also serves items not
     * shown in the table.
     */
    public ColorPair getColorPair(PrivateBlotterItem pbItem) {
        return new ColorPair(getFgColor(pbItem), getBgColor(pbItem));
    }
}
