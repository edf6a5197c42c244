/*
 * Holds up to two trades as a Pair, with a forced flag fixed at construction.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.arch.common.order.AvailableTrade;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class TradeCancelRequestEvent extends GenericEvent {

	private static final long serialVersionUID = 3706659943727605482L;

	private Pair<AvailableTrade> trades;

	private boolean forced;

	public TradeCancelRequestEvent(Pair<AvailableTrade> trades, boolean forced) {
		this.trades = trades;
		this.forced = forced;
	}

	public Pair<AvailableTrade> getTrades() {
		return trades;
	}

	/**
	 * Returns a new list of the non-null pair members in order: (a, null) gives [a], (null, b)
	 * gives [b], and two nulls give an empty list. The pair itself must not be null.
	 */
	public List<AvailableTrade> getTradeList() {
		List<AvailableTrade> result = new ArrayList<>();
		if (trades.first() != null)
			result.add(trades.first());
		if (trades.second() != null)
			result.add(trades.second());
		return result;
	}

	public AvailableTrade getTrade() {
		return trades.first();
	}

	public boolean isForced() {

		return forced;

	}

}
