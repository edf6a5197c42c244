/*
 * Chooses the foreground/background ColorPair for a blotter item from its state flags. The flags
 * are checked in a fixed priority order, and the first one that is true decides the colors.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.blotter.view;

import com.norvidor.client.gui.ui.comp.view.ColorSettings;
import com.norvidor.client.gui.ui.comp.view.quotes.ColorPair;
import com.norvidor.client.services.blotter.helpers.BlotterItemDetails;

public class BlotterColorProvider {

	private final ColorPair out = new ColorPair(ColorSettings.BLOTTER_BT_ORDER_OUT_FG_COLOR, ColorSettings.BLOTTER_BT_ORDER_OUT_BG_COLOR, "out");
	private final ColorPair received = new ColorPair(ColorSettings.BLOTTER_BT_ORDER_UNCONFIRMED_FG_COLOR, ColorSettings.BLOTTER_BT_ORDER_UNCONFIRMED_BG_COLOR, "received");
	private final ColorPair rejected = new ColorPair(ColorSettings.BLOTTER_BT_ORDER_REJECTED_FG_COLOR, ColorSettings.BLOTTER_BT_ORDER_REJECTED_BG_COLOR, "rejected");
	private final ColorPair confirmed = new ColorPair(ColorSettings.BLOTTER_BT_ORDER_CONFIRMED_FG_COLOR, ColorSettings.BLOTTER_BT_ORDER_CONFIRMED_BG_COLOR, "confirmed");
	private final ColorPair trade = new ColorPair(ColorSettings.BLOTTER_TRADE_NO_STATE_FG_COLOR, ColorSettings.BLOTTER_TRADE_NO_STATE_BG_COLOR, "trade");
	private final ColorPair bt = new ColorPair(ColorSettings.BLOTTER_BT_NO_STATE_FG_COLOR, ColorSettings.BLOTTER_BT_NO_STATE_BG_COLOR, "bt");
	/**
	 * RFQ items reuse the block-trade pair, so the two look the same in the blotter.
	 */
	private final ColorPair rfq = bt;
	/**
	 * Applies when none of the flags below is set; it uses the to-be-confirmed colors.
	 */
	private final ColorPair def = new ColorPair(ColorSettings.BLOTTER_BT_ORDER_TOCONFIRMED_FG_COLOR, ColorSettings.BLOTTER_BT_ORDER_TOCONFIRMED_BG_COLOR, "def");

	public ColorPair getColorPair(BlotterItemDetails item) {
		ColorPair result = def;
		// The order of these checks matters: an item that is both out and rejected gets the out
		// colors, because isOut is tested first.
		if (item.isOut())
			result = out;
		else
			if (item.isReceived())
				result = received;
			else
				if (item.isRejected())
					result = rejected;
				else
					if (item.isConfirmed())
						result = confirmed;
					else
						if (item.isTrade())
							result = trade;
						else
							if (item.isBlockTrade())
								result = bt;
							else
								if (item.isRFQ()) {
									result = rfq;
								}
		return result;
	}
}
