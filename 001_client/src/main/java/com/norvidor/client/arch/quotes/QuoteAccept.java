/*
 * Holds one acceptance of a quote result: when it was made, which contribution type was taken and
 * for what size. Only the status and error message can change after construction; they are set
 * later from the server answer, and SentFlowStatus reads the status to tell an accepted trade from
 * a rejected one.
 */
package com.norvidor.client.arch.quotes;

import com.norvidor.client.arch.common.Size;

import java.util.Date;

/**
 * 
 * @see QuoteResult
 * 
 */
public class QuoteAccept {
    /**
     * QuoteResult.acceptContribution fills this with the server date from QuotesManager.
     */
    private final Date stamp;
    private final QuoteContribType contribType;
    private final Size size;

    // starts as SUBMITTED; the server answer may still reject it.
    private QuotedOrderStatus status;
    private String errorMessage;

    public QuoteAccept(Date stamp, QuoteContribType contribType, Size size) {
        super();
        this.stamp = stamp;
        this.contribType = contribType;
        this.size = size;
        status = QuotedOrderStatus.SUBMITTED;
    }

    public Date getStamp() {
        return stamp;
    }

    public QuoteContribType getContribType() {
        return contribType;
    }

    public Size getSize() {
        return size;
    }

    public QuotedOrderStatus getStatus() {
        return status;
    }

    public void setStatus(QuotedOrderStatus status) {
        this.status = status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
