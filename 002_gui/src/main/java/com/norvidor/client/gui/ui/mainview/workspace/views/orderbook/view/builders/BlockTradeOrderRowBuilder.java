/*
 * Turns a block trade order into a table row of display strings. The shared singleton casts the
 * order to BlockTradeOrder, wraps it in a SimplePriceOrderRow and fills each column, formatting
 * sizes, prices and cash volume per product code through OrderBookFormatter. An empty average
 * price or fill shows as a dash, and a missing expiry shows as blank. The static
 * buildAccountString marks an open side of an account ID with a star.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.builders;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.BlockTradeOrder;
import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.tifs.GTD_Tif;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table.SimplePriceOrderRow;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table.TradeOrderRow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BlockTradeOrderRowBuilder 
implements RowBuilder
{
	/**
	 * This single formatter serves both the stamp and the expiry date, as time followed by date.
	 * Every call on the singleton shares it, and SimpleDateFormat holds mutable state, so calls
	 * must not overlap across threads.
	 */
	private SimpleDateFormat timeFormatter = new SimpleDateFormat(
	"HH:mm:ss yyyy.MM.dd", new Locale("en", "US"));
	
	private BlockTradeOrderRowBuilder()
	{}

	private static final BlockTradeOrderRowBuilder instance = new BlockTradeOrderRowBuilder();
	
	public static BlockTradeOrderRowBuilder getInstance()
	{
		return instance;
	}
	
	public TradeOrderRow buildTradeOrderRow(TradeOrder order) 
	{
											
		/*TradeOrder requires a few things, depending on its type */
		BlockTradeOrder btOrder = (BlockTradeOrder)order;
		// The cast above throws ClassCastException for any order type other than BlockTradeOrder;
		// the row keeps the original order.
		TradeOrderRow orderRow = new SimplePriceOrderRow(order);
		
		//Stamp
		orderRow.setStampString(timeFormatter.format(new Date(order.getStamp())));

		//Segment
		orderRow.setSegmentString(btOrder.getSegment());
		
		//PCode
		orderRow.setPCodeString(btOrder.getProductCode());
					
		//OrderID
		orderRow.setOrderIdString(btOrder.getClientOrderID());
		orderRow.setServerOrderIdString(btOrder.getServerOrderID());
		
		//UserID
		orderRow.setUsernameString(btOrder.getOriginatingUser());
		
		//Size						
		Size newSize = btOrder.getSize();
		orderRow.setSizeString(OrderBookFormatter.formatSizeForThis(btOrder.getProductCode(), newSize));
			
		orderRow.setStatusString(order.getStatus().toString());
		
		//Account
		orderRow.setAccountString(buildAccountString(order.getAccountId()));
		
		// The action column is the fixed text BUY/SELL; the order's action type is not read.
		orderRow.setActionString("BUY/SELL");

		orderRow.setOrderTypeString(btOrder.getOrderTypeString());
		
		
		//WeightAverageFillsPrice
								
		if((btOrder.getWeightAverageFillsPrice() == null) || 
				(btOrder.getWeightAverageFillsPrice().equals(Price.ZERO)))
		{
			
			// A null or zero average fill price shows as a dash.
			orderRow.setWeightAverageFillPriceString("-");
		}
		else
		{														
			orderRow.setWeightAverageFillPriceString(OrderBookFormatter.formatPriceForThis(
					btOrder.getProductCode(), 
					btOrder.getWeightAverageFillsPrice(), 2, btOrder.getFilledSize()));
		}
		
		//Filled Quantity
		if((btOrder.getFilledSize() == null) ||
				(btOrder.getFilledSize().equals(Size.ZERO)))
		{
			orderRow.setFilledSizeString("-");
		}
		else
		{															
			// A non-zero filled size uses Size.toString, whereas the total size goes through
			// OrderBookFormatter.
			orderRow.setFilledSizeString(btOrder.getFilledSize().toString());
		}
		
		
		OrderTif tif = btOrder.getOrderTif();
		// Zero means no expiry. Only a GTD time in force supplies a date, and a GTD date of 0 also
		// leaves the column blank.
		long expDate = 0;
		if(tif.getTif() == TIF.GTD)
		{
			expDate = ((GTD_Tif)tif).getExpireDate();
		}
		if(expDate != 0)
		{
			orderRow.setExpireDateString(timeFormatter.format(new Date(expDate)));
		}
		else
		{
			orderRow.setExpireDateString(""); 
		}
		
		//Price
		orderRow.setPriceString(
				OrderBookFormatter.formatPriceForThis(
						btOrder.getProductCode(),
						btOrder.getPrice(),
						newSize));
		
		//TimeInForce
		orderRow.setTifString(btOrder.getOrderTif().getDescription());
		
		// The stop price column always shows the formatted zero price.
		orderRow.setStopPrice(OrderBookFormatter.formatPriceForThis(btOrder.getProductCode(), Price.ZERO));
		
		//CashVolume
		orderRow.setCashVolumeString(OrderBookFormatter.formatPriceForThis(btOrder.getProductCode(), 
				btOrder.getCashVolume(), 2, btOrder.getFilledSize()));

		
		return orderRow;
	}
	
	public static String buildAccountString(String acc)
	{
		if(acc == null)
		{
			return null;
		}
		if(acc.trim().equals("/"))
		{
			return "*/*";
		}
		if(acc.trim().startsWith("/"))
		{
			return "*" + acc;
		}
		if(acc.trim().endsWith("/"))
		{
			return acc + "*";
		}
		return acc;
	}

}
