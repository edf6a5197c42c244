/*
 * Directions that PriceHolder.getTrend reports for the latest price change.
 */
package com.norvidor.client.arch.portfolio;

public enum Trend {
	Up,Down,Flat
}
