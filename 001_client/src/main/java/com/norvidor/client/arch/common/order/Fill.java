/*
 * Records one execution against an order: its time, size, remaining size, price and order ID. Each
 * fill gets an ID made from the order ID and a counter shared by the whole process. Fills sort by
 * timestamp, and the order, external ID and account can be attached afterwards.
 */
package com.norvidor.client.arch.common.order;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;

import java.util.Date;

public class Fill implements Comparable<Fill>{
	
	private transient String externalId;
	/**
	 * Stored as epoch milliseconds; getStamp builds a new Date each call, so changing the returned
	 * Date leaves the fill as it was.
	 */
	private long stamp;
	private String product;
	private Size size;
	private Size leaveSize;
	private Price price;
	private String orderId;
	private transient TradeOrder tradeOrder;
	private transient String accountId;
	/**
	 * Shared by every Fill in the JVM and advanced only through the synchronized getDiferenciador.
	 */
	private static long diferenciador = 0;
	private String fid;
	private String contraBroker;
	private boolean orderStatus = false;
	
	public Fill(int id, Date stamp, Size size, Price price, String orderId, String market, String accountId, Size leaveSize) {
		super();
		this.stamp = stamp.getTime();
		this.size = size;
		this.price = price;
		this.orderId = orderId;
		// For example, order "X7" with the counter at 4 gives fid "X7-4", and the counter moves to
		// 5, so repeated fills of one order still get distinct IDs.
		this.fid = orderId + "-" + getDiferenciador();
		// The external ID reads "0" until setExternalId replaces it.
		this.externalId = "0";
		this.accountId = accountId;
		this.leaveSize = leaveSize;
	}
	
	public boolean isOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(boolean orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String pid) {
		this.product = pid;
	}

	public String getOrderID() {
		return orderId;
	}

	public Price getPrice() {
		return price;
	}

	public Size getSize() {
		return size;
	}

	public Date getStamp() {
		return new Date(stamp);
	}

	public void setSize(Size size) {
		this.size = size;
	}
	
	public TradeOrder getTradeOrder() {
		return tradeOrder;
	}

	public void setTradeOrder(TradeOrder order) {
		tradeOrder = order;
	}


	public String getExternalId() {
		return externalId;
	}


	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public void setPrice(Price price) {
		this.price = price;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public static synchronized long getDiferenciador(){
		// Returns the current value, then advances it; because the method is synchronized, two
		// threads cannot receive the same number.
		return diferenciador++;
	}
	
	@Override
	public String toString() {
		return "ID= " + fid + " size= " + size;
	}

	@Override
	public int compareTo(Fill o) {
		// Earlier stamps sort first. Any failure, such as a null argument, makes the two fills
		// compare as equal.
		try {
			return this.getStamp().compareTo(o.getStamp());
		} catch (Throwable e) {
			return 0;
		}
	}

	public void setLeaveSize(Size leaveSize) {
		this.leaveSize = leaveSize;
	}
	
	public Size getLeaveSize() {
		return leaveSize;
	}

	public String getContraBroker() {
		return contraBroker;
	}

	public void setContraBroker(String contraBroker) {
		this.contraBroker = contraBroker;
	}
	
}
