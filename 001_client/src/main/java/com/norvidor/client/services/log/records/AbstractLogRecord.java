/*
 * Forms the base for operation log rows. Each record is a java.util.logging record at INFO level
 * whose message is built once in the constructor, and it holds final fields that the log columns
 * read. The constructor passes the operation through mapOperation, which may turn an activated
 * order into its stop variant depending on a registry flag. Subclasses supply the operation
 * result, accounts and reason, and may override the iceberg value.
 */
package com.norvidor.client.services.log.records;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.services.log.misc.LoggedOperation;
import com.norvidor.client.util.CoreServiceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractLogRecord extends LogRecord implements ILogRecord{
    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(AbstractLogRecord.class);
    /**
     * Read once when the class loads, so changing the registry setting later does not affect this
     * value.
     */
    private static final boolean mapOrderType = OasisRegistry.instance().getBoolean("showActivatedOrdersAsStop");
    /**
     * Shared by all records; SimpleDateFormat keeps internal state, so getTimeStr locks on it.
     */
    private static SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss", new Locale("en", "US"));

    private final LoggedOperation operation;
    private final Date time;
    private final String item;
    private final Segment segment;
    private final String itemDetail;
    private final String stopPrice;
    private final String businessId;
    private final String serverId;
    private final boolean wi;
    
    public AbstractLogRecord(Date time, Segment segment, String item, LoggedOperation operation, String itemDetail, String stopPrice, String operationResult, String businessId, 	String serverId, boolean wi) {
		// The message uses the operation as passed in, before mapping, plus the result text the
		// subclass gives. It joins time, item and detail with single spaces and puts two spaces
		// before the operation.
		super(Level.INFO, getTimeStr(time)+" "+item+" "+itemDetail+"  "+operation + " " + operationResult);
		this.time = time;
		this.item = item;
		this.segment = segment;
		this.itemDetail = itemDetail;
		this.stopPrice=stopPrice;
		// Stores the mapped operation, so getOperation can differ from the operation shown in the
		// message text.
		this.operation = mapOperation(operation, wi);
		this.businessId=businessId;
		this.serverId=serverId;
		this.wi = wi;
	}

	public boolean getWorkingIndicator() {
    	return wi;
    }
    
    
    /**
     * Swaps the four limit and market kinds only when the flag is on and wi is true, for example
     * LIMIT_BID becomes STOP_LIMIT_BID and MARKET_TAKE becomes STOP_TAKE. Any other operation, or
     * wi false, is returned unchanged.
     */
    protected LoggedOperation mapOperation(LoggedOperation op, boolean wi) {
    	LoggedOperation result = op;
    	if (mapOrderType && wi){
    		if (op == LoggedOperation.LIMIT_BID) result = LoggedOperation.STOP_LIMIT_BID;
        	if (op == LoggedOperation.LIMIT_OFFER) result = LoggedOperation.STOP_LIMIT_OFFER;
        	if (op == LoggedOperation.MARKET_HIT) result = LoggedOperation.STOP_HIT;
        	if (op == LoggedOperation.MARKET_TAKE) result = LoggedOperation.STOP_TAKE;
    	}
    	if (log.isDebugEnabled()) log.debug("Mapped "+op+" to "+ result);
    	return result;
    }
    
    /**
     * Uses Date.toString for the time, not the HH:mm:ss form used in the message.
     */
    @Override
	public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append(time);
    	sb.append("  Product:");
    	sb.append(item);
    	sb.append("  Operation Type:");
    	sb.append(operation);
    	sb.append("  Transaction detail:");
    	sb.append(itemDetail);
        return sb.toString();
    }


    @Override
	public Date getTime() {
		return time;
	}
    
    /**
     * Formats the time as 24-hour hours, minutes and seconds; the lock keeps concurrent callers
     * from corrupting the shared formatter.
     */
    public static String getTimeStr(Date time){
    	synchronized (timeFormatter) {
    		return timeFormatter.format(time);
    	}
    }

    @Override
	public String getItem() {
		return item;
	}


	@Override
	public String getDetailItem() {
		return itemDetail;
	}

	@Override
	public abstract String getOperationResult();
	
	@Override
	public abstract String getAccounts();

	@Override
	public String getServerId() {
		return this.serverId;
	}

	@Override
	public String getBusinessId() {
		return this.businessId;
	}

	@Override
	public abstract String getReason() ;

	@Override
	public LoggedOperation getOperation() {
		return this.operation;
	}

	/**
	 * Returns an empty default; subclasses that carry an iceberg value override it.
	 */
	public String getIceberg() {
		return "";
	}
	
	public String getStopPrice(){
		return this.stopPrice;
	}

	public Segment getSegment() {
		return this.segment;
	}
	
	/**
	 * Looks up the product by id and returns its segment; an ApplicationException from the lookup
	 * is swallowed and yields null.
	 */
	public static Segment getSegment(String pid){
		try {
			return CoreServiceUtils.getProductById(pid).getSegment();
		} catch (ApplicationException e) {
		}
		return null;
	}
}
