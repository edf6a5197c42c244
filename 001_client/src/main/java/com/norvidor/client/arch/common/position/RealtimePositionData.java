package com.norvidor.client.arch.common.position;

import java.math.BigDecimal;

/**
 * Position of one symbol for one account (or for all accounts when accountId is null), as kept
 * up to date by the real-time position reports. Two instances are equal when symbol and account
 * are equal, so a new report replaces the stored one.
 */
public class RealtimePositionData {

	private String symbol;
	private String accountId;
	private BigDecimal openPositionSize;
	private BigDecimal openPositionAVGPrice;
	private BigDecimal buyAvgPrice;
	private BigDecimal sellAvgPrice;
	private BigDecimal positionPerProduct;
	private BigDecimal realizedPosition;
	private BigDecimal unrealizedPosition;

	/**
	 * @return true if position is empty (i.e. buyAvgPrice == sellAvgPrice == null), as PositionData
	 */
	public boolean isEmpty() {
		return buyAvgPrice == null && sellAvgPrice == null;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public BigDecimal getOpenPositionSize() {
		return openPositionSize;
	}

	public void setOpenPositionSize(BigDecimal openPositionSize) {
		this.openPositionSize = openPositionSize;
	}

	public BigDecimal getOpenPositionAVGPrice() {
		return openPositionAVGPrice;
	}

	public void setOpenPositionAVGPrice(BigDecimal openPositionAVGPrice) {
		this.openPositionAVGPrice = openPositionAVGPrice;
	}

	public BigDecimal getBuyAvgPrice() {
		return buyAvgPrice;
	}

	public void setBuyAvgPrice(BigDecimal buyAvgPrice) {
		this.buyAvgPrice = buyAvgPrice;
	}

	public BigDecimal getSellAvgPrice() {
		return sellAvgPrice;
	}

	public void setSellAvgPrice(BigDecimal sellAvgPrice) {
		this.sellAvgPrice = sellAvgPrice;
	}

	public BigDecimal getPositionPerProduct() {
		return positionPerProduct;
	}

	public void setPositionPerProduct(BigDecimal positionPerProduct) {
		this.positionPerProduct = positionPerProduct;
	}

	public BigDecimal getRealizedPosition() {
		return realizedPosition;
	}

	public void setRealizedPosition(BigDecimal realizedPosition) {
		this.realizedPosition = realizedPosition;
	}

	public BigDecimal getUnrealizedPosition() {
		return unrealizedPosition;
	}

	public void setUnrealizedPosition(BigDecimal unrealizedPosition) {
		this.unrealizedPosition = unrealizedPosition;
	}

	@Override
	public int hashCode() {
		return 31 * (symbol == null ? 0 : symbol.hashCode()) + (accountId == null ? 0 : accountId.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		RealtimePositionData other = (RealtimePositionData) obj;
		return (symbol == null ? other.symbol == null : symbol.equals(other.symbol))
				&& (accountId == null ? other.accountId == null : accountId.equals(other.accountId));
	}
}
