/*
 * Carries a trade built from a BTSidesGroup with its size, price, pID, match id and trade report
 * id. Both public constructors chain to one private constructor that sets these common fields.
 * They then add a stamp and, in the longer form, a report reference id. The give-up flag and order
 * id are set afterward through setters.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.order.BTSidesGroup;
import com.norvidor.client.events.GenericEvent;

import java.math.BigDecimal;

public class BlockTradeEvent extends GenericEvent{

	private BTSidesGroup	btGroup;
	private BigDecimal		size;
	private BigDecimal		price;
	private String 			pID;
	private String 			trdMatchId;
	private String 			tradeRptId;
	private String tradeRptRefId;
	/**
	 * Defaults to false until setGiveUp is called.
	 */
	private boolean isGiveUp = false;
    /**
     * A boxed Long, so a missing stamp is null rather than zero.
     */
    private Long stamp;
    private String	orderId;

	public BlockTradeEvent(String user, BTSidesGroup btGroup,
			BigDecimal size, BigDecimal price, String pID, String trdMatchId,
            String tradeRptId, Long stamp) {
		// Through this form tradeRptRefId stays null.
		this(user, btGroup, size, price, pID, trdMatchId, tradeRptId);
		setStamp(stamp);
	}

    public BlockTradeEvent(String user, BTSidesGroup btGroup,
                           BigDecimal size, BigDecimal price, String pID, String trdMatchId,
                           String tradeRptId, Long stamp, String tradeRptRefId) {
        this(user, btGroup, size, price, pID, trdMatchId, tradeRptId);
        setStamp(stamp);
        this.tradeRptRefId = tradeRptRefId;
    }

    /**
     * Private, so every event is built through a public constructor that also takes a stamp, which
     * may be null. The user goes to the base event's username.
     */
    private BlockTradeEvent(String user, BTSidesGroup btGroup,
							BigDecimal size, BigDecimal price, String pID, String trdMatchId,
							String tradeRptId) {
		setUsername(user);
		this.btGroup = btGroup;
		this.size = size;
		this.price = price;
		this.pID = pID;
		this.trdMatchId = trdMatchId;
		this.tradeRptId = tradeRptId;
		
	}

	public String getTradeRptId() {
		return tradeRptId;
	}
	
	public String getTrdMatchId() {
		return trdMatchId;
	}

	public String getPID() {
		return pID;
	}

	public BTSidesGroup getBtGroup() {
		return btGroup;
	}

	public BigDecimal getSize() {
		return size;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public boolean isGiveUp() {
		return isGiveUp;
	}

	public void setGiveUp(boolean isGiveUp){
		this.isGiveUp = isGiveUp;
	}

    public void setStamp(Long stamp) {
        this.stamp = stamp;
    }

    public Long getStamp() {
        return stamp;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTradeRptRefId() {
        return tradeRptRefId;
    }
}
