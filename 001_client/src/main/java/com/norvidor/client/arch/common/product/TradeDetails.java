package com.norvidor.client.arch.common.product;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;

import java.util.Date;

/**
 * One trade of a product as received in market data (or trade history): time, price, size, type
 * and the buyer and seller sides. Index values are stored as trades that are not shown.
 */
public class TradeDetails {

	/**
	 * Trade type, from FIX TrdType: 0 regular, 1 block trade, 54 OTC.
	 */
	public enum TradeType {
		REGULAR,
		BLOCK_TRADE,
		OTC;

		public String getName() {
			return name();
		}
	}

	private final String productId;
	private final Date time;
	private final Price price;
	private final Size size;
	private final TradeType type;
	private final String buySide;
	private final String sellSide;
	private final boolean cpx;
	private boolean show = true;

	public TradeDetails(String productId, Date time, Price price, Size size, TradeType type, String buySide,
			String sellSide, boolean cpx) {
		this.productId = productId;
		this.time = time;
		this.price = price;
		this.size = size;
		this.type = type;
		this.buySide = buySide;
		this.sellSide = sellSide;
		this.cpx = cpx;
	}

	public String getProductId() {
		return productId;
	}

	public Date getTime() {
		return time;
	}

	public Price getPrice() {
		return price;
	}

	public Size getSize() {
		return size;
	}

	/**
	 * Null for trades built from trade history.
	 */
	public TradeType getType() {
		return type;
	}

	public String getBuySide() {
		return buySide;
	}

	public String getSellSide() {
		return sellSide;
	}

	public boolean isCpx() {
		return cpx;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	@Override
	public String toString() {
		return "TradeDetails [" + productId + " " + time + " " + size + " x " + price + " " + type + "]";
	}
}
