/*
 * Builds the order book row for a market order. The shared singleton casts the order to
 * MarketOrder, creates a MarketOrderRow around it and sets each display column in turn from the
 * order's fields. Sizes, prices and cash volume are formatted per product code through
 * OrderBookFormatter. The expiry column uses a date-only formatter and stays blank without a GTD
 * date, and the two flags become localized yes or no texts from Lang.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.builders;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.MarketOrder;
import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.tifs.GTD_Tif;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table.MarketOrderRow;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table.TradeOrderRow;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MarketOrderRowBuilder implements RowBuilder
{
	/**
	 * Both formatters are instance fields of the singleton and so are shared by every call; calls
	 * must not overlap across threads.
	 */
	private SimpleDateFormat timeFormatter = new SimpleDateFormat(
		"HH:mm:ss yyyy.MM.dd", new Locale("en", "US"));
		
	private SimpleDateFormat expireTimeFormatter = new SimpleDateFormat(
		"yyyy.MM.dd", new Locale("en", "US"));
	
	/**
	 * The private constructor forces callers through getInstance.
	 */
	private MarketOrderRowBuilder()
	{}

	private static final MarketOrderRowBuilder instance = new MarketOrderRowBuilder();
	
	public static MarketOrderRowBuilder getInstance()
	{
		return instance;
	}

	public TradeOrderRow buildTradeOrderRow(TradeOrder order) 
	{
		// Throws ClassCastException if the order is not a MarketOrder.
		MarketOrder marketOrder = (MarketOrder)order;
		TradeOrderRow moRow = new MarketOrderRow(order);
		
		moRow.setStampString(timeFormatter.format(new Date(order.getStamp())));
		// The segment is copied unchanged, as in the market-limit builder.
		moRow.setSegmentString(marketOrder.getSegment());
		moRow.setPCodeString(marketOrder.getProductCode());
		moRow.setOrderIdString(marketOrder.getClientOrderID());
		moRow.setServerOrderIdString(marketOrder.getServerOrderID());
		moRow.setUsernameString(marketOrder.getOriginatingUser());
		Size newSize = marketOrder.getSize();
		moRow.setSizeString(OrderBookFormatter.formatSizeForThis(marketOrder.getProductCode(), newSize));
		
		// Only iceberg orders fill this column; others get an empty string.
		if (marketOrder.isIceberg())
			moRow.setIceberg(OrderBookFormatter.formatSizeForThis(marketOrder.getProductCode(), marketOrder.getDisplayQuantity()));
		else
			moRow.setIceberg("");

		moRow.setStatusString(order.getStatus().toString());
		moRow.setAccountString(marketOrder.getAccount().toString());
		moRow.setActionString(marketOrder.getActionType().getActionName());
		moRow.setOrderTypeString(marketOrder.getOrderTypeString());
		
		// The average fill price and cash volume are both formatted with the filled size and the
		// argument 2.
		moRow.setWeightAverageFillPriceString(OrderBookFormatter.formatPriceForThis(
				marketOrder.getProductCode(), 
				marketOrder.getWeightAverageFillsPrice(), 2, marketOrder.getFilledSize()));
		
		Size filledSize = marketOrder.getFilledSize();
		moRow.setFilledSizeString(OrderBookFormatter.formatSizeForThis(marketOrder.getProductCode(), filledSize));

		OrderTif tif = marketOrder.getOrderTif();
		long expDate = 0;
		// The expiry is read only for a GTD time in force; any other time in force, or a GTD date
		// of 0, gives an empty column.
		if(tif.getTif() == TIF.GTD)
		{
			expDate = ((GTD_Tif)tif).getExpireDate();
		}
		if(expDate != 0)
		{
			moRow.setExpireDateString(expireTimeFormatter.format(new Date(expDate)));
		}
		else
		{
			moRow.setExpireDateString(""); 
		}

		moRow.setTifString(marketOrder.getOrderTif().getDescription());
		// No stop price exists here, so a null price is handed to the formatter along with the
		// filled size.
		moRow.setStopPrice(OrderBookFormatter.formatPriceForThis(marketOrder.getProductCode(), null, marketOrder.getFilledSize()));
		moRow.setCashVolumeString(OrderBookFormatter.formatPriceForThis(marketOrder.getProductCode(), 
				marketOrder.getCashVolume(), 2, marketOrder.getFilledSize()));

		//Cancel on connection loss
		moRow.setCancelOnDisconnect((marketOrder.haveToCancelOnConnectionLoss()) ? Lang.instance().getLocalString(I18N.yes) : Lang.instance().getLocalString(I18N.no));

		//Cross price execution
		moRow.setCpx((marketOrder.isCpx()) ? Lang.instance().getLocalString(I18N.yes) : Lang.instance().getLocalString(I18N.no));
		
		return moRow;
	}
}
