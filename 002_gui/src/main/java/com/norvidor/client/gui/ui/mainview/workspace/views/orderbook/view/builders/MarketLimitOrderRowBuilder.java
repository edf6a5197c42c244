/*
 * Turns a market-limit order into a table row of display strings. The shared singleton casts the
 * order to MarketLimitOrder, wraps it in a MarketOrderRow and copies identifiers, sizes, status,
 * account, action and time in force into it. Sizes, prices and cash volume are formatted per
 * product code through OrderBookFormatter. The expiry is date only and blank when absent, and the
 * connection-loss and cross price flags become localized yes or no.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.builders;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.MarketLimitOrder;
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

public class MarketLimitOrderRowBuilder 
implements RowBuilder 
{
	/**
	 * The stamp formatter gives time then date, and the expiry formatter below gives the date
	 * only. Both are shared by every call through the singleton.
	 */
	private SimpleDateFormat timeFormatter = new SimpleDateFormat(
	"HH:mm:ss yyyy.MM.dd", new Locale("en", "US"));
	
	private SimpleDateFormat expireTimeFormatter = new SimpleDateFormat(
	"yyyy.MM.dd", new Locale("en", "US"));

	private MarketLimitOrderRowBuilder()
	{}

	private static final MarketLimitOrderRowBuilder instance = new MarketLimitOrderRowBuilder();
	
	public static MarketLimitOrderRowBuilder getInstance()
	{
		return instance;
	}

	public TradeOrderRow buildTradeOrderRow(TradeOrder order) 
	{
		// Throws ClassCastException if the order is not a MarketLimitOrder.
		MarketLimitOrder marketLimitOrder = (MarketLimitOrder)order;
		// Market-limit orders get the same MarketOrderRow type as plain market orders, not a
		// SimplePriceOrderRow.
		TradeOrderRow mtlRow = new MarketOrderRow(order);
		
		mtlRow.setStampString(timeFormatter.format(new Date(order.getStamp())));
		// The segment is set as is, without the Segment.display step the limit builder applies.
		mtlRow.setSegmentString(marketLimitOrder.getSegment());
		mtlRow.setPCodeString(marketLimitOrder.getProductCode());
		mtlRow.setOrderIdString(marketLimitOrder.getClientOrderID());
		mtlRow.setServerOrderIdString(marketLimitOrder.getServerOrderID());
		mtlRow.setUsernameString(marketLimitOrder.getOriginatingUser());
		Size newSize = marketLimitOrder.getSize();
		mtlRow.setSizeString(OrderBookFormatter.formatSizeForThis(marketLimitOrder.getProductCode(), newSize));
		
		// A non-iceberg order gets an empty iceberg string.
		if (marketLimitOrder.isIceberg())
			mtlRow.setIceberg(OrderBookFormatter.formatSizeForThis(marketLimitOrder.getProductCode(), marketLimitOrder.getDisplayQuantity()));
		else
			mtlRow.setIceberg("");

		mtlRow.setStatusString(order.getStatus().toString());
		mtlRow.setAccountString(marketLimitOrder.getAccount().toString());
		mtlRow.setActionString(marketLimitOrder.getActionType().getActionName());
		mtlRow.setOrderTypeString(marketLimitOrder.getOrderTypeString());
		
		mtlRow.setWeightAverageFillPriceString(OrderBookFormatter.formatPriceForThis(
				marketLimitOrder.getProductCode(), 
				marketLimitOrder.getWeightAverageFillsPrice(), 2, marketLimitOrder.getFilledSize()));
		
		Size filledSize = marketLimitOrder.getFilledSize();
		// The filled size goes through the formatter even when it is zero.
		mtlRow.setFilledSizeString(OrderBookFormatter.formatSizeForThis(marketLimitOrder.getProductCode(), filledSize));

		OrderTif tif = marketLimitOrder.getOrderTif();
		// Only a GTD time in force supplies an expiry; 0 means none and leaves the column blank.
		long expDate = 0;
		if(tif.getTif() == TIF.GTD)
		{
			expDate = ((GTD_Tif)tif).getExpireDate();
		}
		if(expDate != 0)
		{
			mtlRow.setExpireDateString(expireTimeFormatter.format(new Date(expDate)));
		}
		else
		{
			mtlRow.setExpireDateString(""); 
		}

		mtlRow.setTifString(marketLimitOrder.getOrderTif().getDescription());
		// The stop price is formatted from a null price, so the column shows whatever
		// OrderBookFormatter returns for a missing price.
		mtlRow.setStopPrice(OrderBookFormatter.formatPriceForThis(marketLimitOrder.getProductCode(), null, marketLimitOrder.getFilledSize()));
		mtlRow.setCashVolumeString(OrderBookFormatter.formatPriceForThis(marketLimitOrder.getProductCode(), 
				marketLimitOrder.getCashVolume(), 2, marketLimitOrder.getFilledSize()));
		
		//Cancel on connection loss
		mtlRow.setCancelOnDisconnect((marketLimitOrder.haveToCancelOnConnectionLoss()) ? Lang.instance().getLocalString(I18N.yes) : Lang.instance().getLocalString(I18N.no));
		
		//Cross price execution
		mtlRow.setCpx((marketLimitOrder.isCpx()) ? Lang.instance().getLocalString(I18N.yes) : Lang.instance().getLocalString(I18N.no));
		
		return mtlRow;
	}
}
