/*
 * Holds one portfolio position keyed by product id and keeps its value current. Each setQuantity
 * or setPrice call recomputes the value as quantity times the latest price, scaled by the
 * product's point value multiplier and price conversion factor. Prices go into a PriceHolder that
 * also keeps the previous price, so getPriceTrend can compare the last two. Equality and hashing
 * use only the product id.
 */
package com.norvidor.client.arch.portfolio;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.services.products.manager.ProductManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Instrument {
	private static final Log log = LogFactory.getLog(Instrument.class);
	
	/**
	 * Upper bound on the scale of a computed value; calculateValue cuts extra digits with
	 * HALF_DOWN rounding.
	 */
	public static final int MAX_SCALE = 6;
	private final String pid;
	// can be null
	private Size quantity = Size.ZERO;
	private PriceHolder price = new PriceHolder(Price.ZERO);
	private Price value = Price.ZERO;

	/**
	 * Cached product that stays null until getProduct finds one; both factor getters fall back to
	 * one while it is null.
	 */
	IProduct product;
	
	public Instrument(String pid) {
		this.pid = pid;
	}

	/**
	 * Shares the price holder with the copy; does not copy the value variable.
	 */
	public Instrument copy() {
		Instrument copy=new Instrument(pid);
		copy.quantity=quantity;
		copy.price=price;
		copy.product=product;
		return copy;
	}

	

	/**
	 * Looks the product up only while it is still unknown and the product service reports ready,
	 * so an early or failed attempt is retried on the next value calculation.
	 */
	private IProduct getProduct() {
		if (product == null) {
			if (ServiceManager.getInstance().isReady(ProductManager.class)) {
				product = ProductUtils.getProductOrNull(pid);
			}
		}
		return product;
	}

	BigDecimal getContractSize() {
		return product != null ? product.getPointValueMultiplier() : BigDecimal.ONE;
	}

	BigDecimal getPriceConversionFactor() {
		return product != null ? product.getPriceConversionFactor() : BigDecimal.ONE;
	}

	private void calculateValue() {
		if (quantity != null && price != null && !price.isEmpty()) {
			// Called for its side effect of filling the product field, which the two factor
			// getters read directly.
			getProduct();
			BigDecimal contractSize = getContractSize();
			BigDecimal priceConversionFactor = getPriceConversionFactor();
			
			log.debug("calculateValue() : qty="+quantity+", price="+price+", contractSize="+contractSize+", pcf="+priceConversionFactor);
			
			// Example: quantity 3 at price 1.2345678 with both factors 1 gives 3.7037034 at scale
			// 7, which becomes 3.703703 below.
			BigDecimal result = quantity.getQty().multiply(price.get().getAmount());
			
			result = result.multiply(contractSize).multiply(priceConversionFactor);
			
			if (result.scale() > MAX_SCALE) {
				result = result.setScale(MAX_SCALE, RoundingMode.HALF_DOWN);
			}
			value = new Price(result);
		} else {
			value = Price.ZERO;
		}
	}

	public Size getQuantity() {
		return quantity;
	}

	public void setQuantity(Size quantity) {
		this.quantity = quantity;
		calculateValue();
	}

	public Price getPrice() {
		return price.get();
	}
	public Trend getPriceTrend() {
		return price.getTrend();
	}

	public void setPrice(Price price) {
		this.price.set(price);
		calculateValue();
	}

	public Price getValue() {
		return value;
	}

	public String getPid() {
		return pid;
	}

	public String getName() {
		return getPid();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((pid == null) ? 0 : pid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Instrument other = (Instrument) obj;
		if (pid == null) {
			if (other.pid != null)
				return false;
		} else if (!pid.equals(other.pid))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Instrument [pid=" + pid + ", quantity=" + quantity + ", price=" + price + ", value=" + value + "]";
	}

}
