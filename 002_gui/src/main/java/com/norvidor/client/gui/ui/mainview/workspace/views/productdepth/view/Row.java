/*
 * Holds one depth level: its display cells in column order, the raw Price and an account. The side
 * decides which cells hold the price and the own size.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view;

import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.price.Price;

import java.util.ArrayList;
import java.util.List;

public class Row {

    /**
     * Compared by identity with BuyAction.getInstance(), and any other side is read as an offer.
     */
    final ActionType side; // is it a bid or offer

    public Row(ActionType side) {
        this.side = side;
    }

    private List<PDCell> visible = new ArrayList<>();
    private Price rawPrice;
    private String account;

    public PDCell getValueAt(int col) {
        return this.visible.get(col);
    }

	public String getAccount() {
		return this.account;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}

    public Price getRawPrice() {
        return this.rawPrice;
    }

    public void setRawPrice(Price rawPrice) {
        this.rawPrice = rawPrice;
    }

    /**
     * Cells are appended in call order, so the order of addVisible calls fixes each value's
     * column.
     */
    public void addVisible(String value) {
        this.visible.add(new PDCell(value));
    }

    /**
     * Bid rows read price from cell 2 and own size from cell 0. Offer rows with four cells use
     * cells 1 and 3, and other offer rows use cells 0 and 2.
     */
    public String getPrice() {
        if (side == BuyAction.getInstance()) {
            return this.visible.get(2).getValue();
        } else {
            // ask(offer) : 
            return this.visible.size() == 4 ? this.visible.get(1).getValue() : this.visible.get(0).getValue();
        }
    }
    
    public String getMySize() {
        if (side == BuyAction.getInstance()) {
            return this.visible.get(0).getValue();
        } else {
            // ask(offer) : 
            return this.visible.size() == 4 ? this.visible.get(3).getValue() : this.visible.get(2).getValue();
        }    	
    }
}
