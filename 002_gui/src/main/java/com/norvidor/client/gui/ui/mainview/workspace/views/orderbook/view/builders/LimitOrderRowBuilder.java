/*
 * Turns a limit order into a table row of display strings. The shared singleton casts the order to
 * SimplePriceOrder, wraps it in a SimplePriceOrderRow and fills every column, formatting sizes,
 * prices and cash volume per product code through OrderBookFormatter. Unlike the block trade
 * builder, it passes the segment through Segment.display and fills the iceberg display quantity
 * and the real action name. It also turns cancel-on-disconnect and cross price execution into
 * localized yes or no texts.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.builders;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.SimplePriceOrder;
import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.tifs.GTD_Tif;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table.SimplePriceOrderRow;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table.TradeOrderRow;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LimitOrderRowBuilder 
implements RowBuilder
{
	/**
	 * Stamps carry time and date, while the expiry column uses the date-only formatter below. Both
	 * are shared by every call on the singleton, so calls must not overlap across threads.
	 */
	private SimpleDateFormat timeFormatter = new SimpleDateFormat(
		"HH:mm:ss yyyy.MM.dd", new Locale("en", "US"));
	
	private SimpleDateFormat expireTimeFormatter = new SimpleDateFormat(
		"yyyy.MM.dd", new Locale("en", "US"));

	/**
	 * The private constructor leaves getInstance as the only way to obtain a builder.
	 */
	private LimitOrderRowBuilder()
	{}

	private static final LimitOrderRowBuilder instance = new LimitOrderRowBuilder();
	
	public static LimitOrderRowBuilder getInstance()
	{
		return instance;
	}

	public TradeOrderRow buildTradeOrderRow(TradeOrder order) 
	{
												
		/*TradeOrder requires a few things, depending on its type */
		SimplePriceOrder limitOrder = (SimplePriceOrder)order;
		// The cast above throws ClassCastException if the order is not a SimplePriceOrder; the row
		// keeps a reference to the original order.
		TradeOrderRow limitRow = new SimplePriceOrderRow(order);
		
		//Stamp
		limitRow.setStampString(timeFormatter.format(new Date(order.getStamp())));

		//Segment
		limitRow.setSegmentString(Segment.display(limitOrder.getSegment()));
		
		//PCode
		limitRow.setPCodeString(limitOrder.getProductCode());
					
		//OrderID
		limitRow.setOrderIdString(limitOrder.getClientOrderID());
		limitRow.setServerOrderIdString(limitOrder.getServerOrderID());
		
		//UserID
		limitRow.setUsernameString(limitOrder.getOriginatingUser());
		
		//Size
		Size newSize = limitOrder.getSize();
		limitRow.setSizeString(OrderBookFormatter.formatSizeForThis(limitOrder.getProductCode(), newSize));

		// Iceberg orders show their display quantity; other orders get an empty string rather than
		// null.
		if (limitOrder.isIceberg())
			limitRow.setIceberg(OrderBookFormatter.formatSizeForThis(limitOrder.getProductCode(), limitOrder.getDisplayQuantity()));
		else
			limitRow.setIceberg("");
		
		limitRow.setStatusString(order.getStatus().toString());
		
		//Account
		limitRow.setAccountString(limitOrder.getAccount().toString());
		
		limitRow.setActionString(limitOrder.getActionType().getActionName());

		limitRow.setOrderTypeString(limitOrder.getOrderTypeString());
		
		//WeightAverageFillsPrice
		limitRow.setWeightAverageFillPriceString(OrderBookFormatter.formatPriceForThis(
				limitOrder.getProductCode(), 
				limitOrder.getWeightAverageFillsPrice(), 2, limitOrder.getFilledSize()));
		
		//Filled Quantity
		Size filledSize = limitOrder.getFilledSize();
		// The filled size always goes through the formatter, and no dash is substituted here for a
		// zero fill.
		limitRow.setFilledSizeString(OrderBookFormatter.formatSizeForThis(limitOrder.getProductCode(), filledSize));
			
		OrderTif tif = limitOrder.getOrderTif();
		long expDate = 0;
		// Only GTD carries an expiry; a zero expiry leaves the column blank.
		if(tif.getTif() == TIF.GTD)
		{
			expDate = ((GTD_Tif)tif).getExpireDate();
		}
		if(expDate != 0)
		{
			limitRow.setExpireDateString(expireTimeFormatter.format(new Date(expDate)));
		}
		else
		{
			limitRow.setExpireDateString(""); 
		}
		
		//Price
		limitRow.setPriceString(	
				OrderBookFormatter.formatPriceForThis(
						limitOrder.getProductCode(),
						limitOrder.getPrice(), 
						newSize));
		
		//TimeInForce
		limitRow.setTifString(limitOrder.getOrderTif().getDescription());
		
		// The stop price column formats a zero price, passing the filled size along with it.
		limitRow.setStopPrice(OrderBookFormatter.formatPriceForThis(limitOrder.getProductCode(), 
				Price.ZERO, limitOrder.getFilledSize()));
		
		//CashVolume
		limitRow.setCashVolumeString(OrderBookFormatter.formatPriceForThis(limitOrder.getProductCode(), 
				limitOrder.getCashVolume(), 2, limitOrder.getFilledSize()));
		
		//Cancel on connection loss
		limitRow.setCancelOnDisconnect((limitOrder.haveToCancelOnConnectionLoss()) ? Lang.instance().getLocalString(I18N.yes) : Lang.instance().getLocalString(I18N.no));
		
		//Cross price execution
		limitRow.setCpx((limitOrder.isCpx()) ? Lang.instance().getLocalString(I18N.yes) : Lang.instance().getLocalString(I18N.no));
		
		return limitRow;
	}
}
