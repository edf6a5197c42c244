/*
 * Turns a confirmed block-trade order into a blotter row and hands it to BlotterManager.
 * processEvent casts the event to BTOrderConfirmedResponseEvent and its order to BlockTradeOrder,
 * so any other event or order type fails with ClassCastException. getBlottersFrom copies the id,
 * product, time, price, size and originating user into the row. It then resolves both sides to
 * account names, rewrites the status and composes a one-line description. The result is always a
 * list holding exactly one item.
 */
package com.norvidor.client.services.blotter.handlers;

import com.norvidor.client.arch.common.order.BlockTradeOrder;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.BTOrderConfirmedResponseEvent;
import com.norvidor.client.services.blotter.helpers.BlotterItemDetails;
import com.norvidor.client.services.blotter.manager.BlotterManager;
import com.norvidor.client.util.CoreServiceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BlockTradeResponseHandler extends GenericEventHandler {

    private BlotterManager mgr;

    public BlockTradeResponseHandler(BlotterManager manager) {

        mgr = manager;
    }

    @Override
    public void processEvent(GenericEvent ev) throws Exception {

        BlockTradeOrder btOrder = (BlockTradeOrder) ((BTOrderConfirmedResponseEvent) ev).getOrder();

        List<BlotterItemDetails> blottersList = getBlottersFrom(btOrder);
        mgr.addBlotterItems(blottersList);
    }

    public List<BlotterItemDetails> getBlottersFrom(BlockTradeOrder btOrder) {

        List<BlotterItemDetails> blotters = new ArrayList<>();

        BlotterItemDetails btItem = new BlotterItemDetails();
        btItem.setId(btOrder.getServerOrderID());

        // RECEIVED is shown as "A CONFIRMAR"; any other status keeps its enum text.
        String status = btOrder.getStatus().toString();
        if (status.equals("RECEIVED")) {
            status = "A CONFIRMAR";
        }
        btItem.setProductId(btOrder.getProductCode());
        btItem.setTime(new Date(btOrder.getStamp()));
        btItem.setPrice(btOrder.getPrice());
        btItem.setSize(btOrder.getSize());
        btItem.setType(BlotterItemDetails.BlotterItemType.BLOCK_TRADE);
        btItem.setBuySide(getBuySide(btOrder));
        btItem.setSellSide(getSellSide(btOrder));
        btItem.setStatus(status);
        btItem.setOriginatingUser(btOrder.getOriginatingUser());

        String buySide = btItem.getBuySide();
        String sellSide = btItem.getSellSide();

        // A side appears only when its account text is non-empty, after " C " for buy or " V " for
        // sell, so a missing side simply drops out of the description.
        String sides = "";
        if (buySide != null && !buySide.isEmpty()) {
            sides += " C " + buySide;
        }
        if (sellSide != null && !sellSide.isEmpty()) {
            sides += " V " + sellSide;
        }

        String desc = btOrder.getProductCode() + " ";

        // The "Block Trade " label is left out only once the status reads CONFIRMED. Example:
        // product P, status RECEIVED, buy account named B and sell account named S give "P Block
        // Trade <size> x <price> C B V S".
        if (!"CONFIRMED".equals(status.toString())) {
            desc += "Block Trade ";
        }

        desc += btOrder.getSize() + " x " + btOrder.getPrice() + sides;

        btItem.setDescription(desc);

        blotters.add(btItem);

        return blotters;
    }

    private String getBuySide(BlockTradeOrder btOrder) {

        // Reads the buy side's AccountID entry and looks up its name; when the lookup throws or
        // returns null, the raw id is shown instead, which is itself null if the entry is missing.
        String accId = btOrder.getSidesGroup().getBuySideHash().get("AccountID");
        String buySide = null;
        try {
            buySide = CoreServiceUtils.getAccountNameById(accId);
        } catch (NoSuchAccountException | ApplicationException e) {
            // Falls back to the account id below
        }

        if (buySide == null) {
            buySide = accId;
        }

        return buySide;
    }

    private String getSellSide(BlockTradeOrder btOrder) {

        // Same lookup and fallback as getBuySide, applied to the sell side's AccountID.
        String accId = btOrder.getSidesGroup().getSellSideHash().get("AccountID");
        String sellSide = null;
        try {
            sellSide = CoreServiceUtils.getAccountNameById(accId);
        } catch (NoSuchAccountException | ApplicationException e) {
            // Falls back to the account id below
        }

        if (sellSide == null) {
            sellSide = accId;
        }

        return sellSide;
    }
}
