/*
 * Holds a trading session identifier and its phase. Unlike MarketSegmentStatusData, both fields
 * have setters, so an instance can be changed in place after construction. No value is validated,
 * and toString prints both fields.
 */
package com.norvidor.client.services.connection.manager;

import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;

public class TradingSessionPhaseData {
	
	private String tradingSessionId;
	private TradingSessionPhase phase;

	/**
	 * Neither argument is checked, so either field may start out null.
	 */
	public TradingSessionPhaseData(String tradingSessionID, TradingSessionPhase phase) {
		super();
		this.tradingSessionId = tradingSessionID;
		this.phase = phase;
	}

	public String getTradingSessionId() {
		return tradingSessionId;
	}

	public void setTradingSessionId(String tradingSessionId) {
		this.tradingSessionId = tradingSessionId;
	}

	public TradingSessionPhase getPhase() {
		return phase;
	}

	public void setPhase(TradingSessionPhase phase) {
		this.phase = phase;
	}

	@Override
	public String toString() {
		return "TradingSessionPhaseData [tradingSessionId=" + tradingSessionId
				+ ", phase=" + phase + "]";
	}
	

}
