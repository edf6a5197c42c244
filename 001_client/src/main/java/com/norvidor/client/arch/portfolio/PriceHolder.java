/*
 * Remembers the newest price and the one before it, newest first, so getTrend can report whether
 * the price rose, fell or stayed the same.
 */
package com.norvidor.client.arch.portfolio;

import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.services.config.register.OasisRegistry;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * NOT thread safe.
 */
public class PriceHolder{
	private static final Log log=LogFactory.getLog(PriceHolder.class);
	
	/**
	 * Capacity 3 covers the moment in set after inserting and before trimming.
	 */
	private ArrayList<Price> list = new ArrayList<>(3);

	public PriceHolder(Price value) {
		set(value);
	}

	public void set(Price e) {
		list.add(0, e);
		// keep only 2
		if (list.size() > 2) {
			list.remove(list.size() - 1);
		}
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}
	
	public Price get() {
		return list.isEmpty()?null:list.get(0);
	}

	/**
	 * Also Flat when the previous price is zero, so the first real price after the initial zero
	 * shows no move.
	 */
	public Trend getTrend() {
		if (list.size() < 2) {
			return Trend.Flat;
		}
		if (list.get(1).isZero()) {
			return Trend.Flat;
		}
		int result = list.get(0).compareTo(list.get(1));
		return result < 0 ? Trend.Down : (result > 0 ? Trend.Up : Trend.Flat);
	}

	/**
	 * Trace: 10 after zero gives Flat, then 20 gives Up, then 15 gives Down against 20.
	 */
	public static void main(String[] args) {
		// turn on the 'useGrouping' setting
		OasisRegistry.instance().set(Boolean.class, "useGrouping", true);
		
		PriceHolder holder=new PriceHolder(Price.ZERO);
		Price p1=new Price(new BigDecimal("10"));
		Price p2=new Price(new BigDecimal("20"));
		Price p3=new Price(new BigDecimal("15"));
		
		holder.set(p1);
		log.info(""+p1+" : "+holder.getTrend());
		
		holder.set(p2);
		log.info(""+p2+" : "+holder.getTrend());
		
		holder.set(p3);
		log.info(""+p3+" : "+holder.getTrend());

		
	}
}
