/*
 * Decides whether a candidate order can match a reference order: the price must be acceptable,
 * market and symbol must be equal, and the account must differ.
 */
package com.norvidor.client.arch.common.order;

import com.norvidor.client.arch.common.price.Price;

public class LimitOrderCriterium extends AbstractCriterium {

	private SimplePriceOrder theOrder;

	public LimitOrderCriterium(SimplePriceOrder lo) {
		this.theOrder = lo;
	}

	@Override
	public boolean fullfills(SimplePriceOrder anOrder) {
		Price price = anOrder.getPrice();
		return isGoodPrice(price)
				&& compareProperty(anOrder, OrderProperty.MARKET)
				&& compareProperty(anOrder, OrderProperty.SYMBOL)
				&& !compareProperty(anOrder, OrderProperty.ACCOUNT);
	}

	private boolean compareProperty(Examinable anOrder, OrderProperty propertyName) {
		// The candidate's map must hold a non-null value for the key, or the equals call throws
		// NullPointerException.
		return anOrder.getProperties().get(propertyName).equals(theOrder.getProperties().get(propertyName));
	}

	private boolean isGoodPrice(Price price) {
		try {
			// A buying reference accepts prices at or below its own: a bid of 100 accepts 99 or
			// 100 and rejects 101. A selling reference accepts prices at or above its own.
			if (theOrder.getActionType().getActionName().equals("BUY")) {
				if (theOrder.getPrice().isLessThan(price))
					return false;
				else
					return true;
			} else {
				if (price.isLessThan(theOrder.getPrice()))
					return false;
				else
					return true;
			}
		} catch (NullPointerException npe) {
			// A null anywhere in the check counts as an acceptable price.
			return true;
		}
	}
}
