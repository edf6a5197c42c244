/*
 * Builds one private blotter table row from a PrivateBlotterItem, turning each of the item's
 * fields into a PBCell that shares the row's background and foreground colors and points back to
 * this row. The table model stores these rows, and the cell renderer reads its colors from their
 * cells.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.view;

import com.norvidor.client.gui.ui.comp.view.quotes.ColorPair;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterItem;

public class PBRow {
	/**
	 * Sized by the number of PrivateBlotterTableProp constants (fourteen), so index i holds the
	 * cell for the constant with ordinal i.
	 */
	private final PBCell[] cells  = new PBCell[PrivateBlotterTableProp.values().length];
	private final PrivateBlotterItem pbItem;
	
   public PBRow(PrivateBlotterItem pbItem, ColorPair colors) {
        super();
        this.pbItem = pbItem; 
        // Indices 0 to 13 follow the enum's declaration order, TIME through ITEM_DETAIL, so adding
        // or reordering a constant needs a matching change here or that slot stays null.
        cells[0] = new PBCell(this,colors.backColor, colors.frontColor, pbItem.getTimestamp());
        cells[1] = new PBCell(this,colors.backColor, colors.frontColor, pbItem.getSegment().toString());
        cells[2] = new PBCell(this,colors.backColor, colors.frontColor, pbItem.getSymbol());
        cells[3] = new PBCell(this,colors.backColor, colors.frontColor, pbItem.getOperation());
        cells[4] = new PBCell(this,colors.backColor, colors.frontColor, pbItem.getSize());
        cells[5] = new PBCell(this,colors.backColor, colors.frontColor, pbItem.getPrice());
        cells[6] = new PBCell(this,colors.backColor, colors.frontColor, pbItem.getStopPrice());
        cells[7] = new PBCell(this,colors.backColor, colors.frontColor, pbItem.getIceberg());
        cells[8] = new PBCell(this,colors.backColor, colors.frontColor, pbItem.getBuyAccount());
        cells[9] = new PBCell(this,colors.backColor, colors.frontColor, pbItem.getSellAccount());
        cells[10] = new PBCell(this,colors.backColor, colors.frontColor, pbItem.getServerOrderId());
        cells[11] = new PBCell(this,colors.backColor, colors.frontColor, pbItem.getBusinessId());
        cells[12] = new PBCell(this,colors.backColor, colors.frontColor, pbItem.getContraBroker());
        cells[13] = new PBCell(this,colors.backColor, colors.frontColor, pbItem.getDescription());
    }

	public PBCell getValueAt(int col) {
		return cells[col];
	}

	public PrivateBlotterItem getPbItem() {
		return pbItem;
	}

}
