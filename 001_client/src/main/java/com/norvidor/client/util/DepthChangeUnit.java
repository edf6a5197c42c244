/*
 * Pairs a product code with bid-side and offer-side DepthData lists, grouping one market depth
 * change.
 */
package com.norvidor.client.util;

import com.norvidor.client.arch.common.DepthData;

import java.util.ArrayList;
import java.util.List;

public class DepthChangeUnit {
	
	private String pCode;
	private List<DepthData> bestBIDidx;
	private List<DepthData> bestOFFERidx;
	
	public DepthChangeUnit(String pCode) {
		this.pCode = pCode;
	}
	
	/**
	 * Stores the passed lists themselves, so later changes made by the caller show through the
	 * getters.
	 */
	public DepthChangeUnit(String pCode, List<DepthData> bestBIDs, List<DepthData> bestOFFERs){
		this.bestBIDidx = bestBIDs;
		this.bestOFFERidx = bestOFFERs;
		this.pCode = pCode;
	}

	/**
	 * When no list was given, the first call creates and keeps an empty ArrayList, so later calls
	 * return that same list.
	 */
	public List<DepthData> getBestBIDidx() {
		if (bestBIDidx == null){
			bestBIDidx = new ArrayList<DepthData>();
		}
		return bestBIDidx;
	}
	
	public List<DepthData> getBestOFFERidx() {
		if (bestOFFERidx == null){
			bestOFFERidx = new ArrayList<DepthData>();
		}
		return bestOFFERidx;
	}

	public String getPCode() {
		return pCode;
	}
	
}
