/*
 * Turns each FIX 5.0 PositionReport into one PositionData and emits a PositionReportResponseEvent,
 * merging reports that share a PosReqID when TotalNumPosReports is above 1. The partial lists and
 * per-request counters are kept in static Hashtables, so every instance of the handler shares
 * them. A request's merged event is emitted when its count reaches the announced total.
 * PosReqResult 2 gives an event with an empty list and a null account and market. A missing
 * PosReqID, Account or NoPositions count stops processing, and no event is returned.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.position.PositionData;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.PositionReportResponseEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.Account;
import quickfix.field.BuySettlPrice;
import quickfix.field.LongQty;
import quickfix.field.NoPosAmt;
import quickfix.field.PosReqID;
import quickfix.field.PosReqResult;
import quickfix.field.SecurityExchange;
import quickfix.field.SellSettlPrice;
import quickfix.field.SettlPrice;
import quickfix.field.ShortQty;
import quickfix.field.Symbol;
import quickfix.field.TotalNumPosReports;
import quickfix.fix50.PositionReport;
import quickfix.fix50.component.Instrument;

/**
 * Handler para mensajes PositionReport de fix 5.0.
 *
 */
public class BDQueryPositionReportHandler5_0 extends FixTranslatorHandler {

	private static final Log log = LogFactory.getLog(BDQueryPositionReportHandler5_0.class);
	
	/**
	 * Number of reports received so far for each request ID. An entry is removed once the last
	 * report of its request arrives.
	 */
	private static Hashtable<String,Integer> posRepQtyByReqID =  new Hashtable<String,Integer>();
	/**
	 * Positions gathered so far for each request ID, keyed the same way as posRepQtyByReqID. The
	 * two maps are added to and removed from together.
	 */
	private static Hashtable<String,List<PositionData>> positionsReports =  new Hashtable<String, List<PositionData>>();

	@Override
	public List<GenericEvent> getClientEvents(Message messageFix) {
		List<GenericEvent> resp = new ArrayList<GenericEvent>();
		PositionReport msg = (PositionReport) messageFix;
		
		
	    List<PositionData> positions = new ArrayList<PositionData>();
	      
	    // A single PositionData is built per message, whatever the number of position groups.
	    PositionData positionData = new PositionData();
	            
	    try {
	    	
			String reqId = getReqId(msg);
			
			// Defaults to 0 when PosReqResult is absent, so the report is processed normally.
			int posReqResult = 0;
			try {
			    posReqResult = getPosReqResult(msg);
			} catch (FieldNotFound t) {
			    //Default
			}
			
			// Result 2 returns at once with an empty positions list and a null account and market;
			// nothing is stored in the shared maps.
			if (posReqResult == 2) {
			    resp.add(new PositionReportResponseEvent(reqId, null, positions, null));
			    return resp;
			}
			
			String accId = getAccountId(msg);
			positionData.setAccountId(accId);
			
			setSymbol(msg, positionData);
	        setBuyPrice(msg, positionData);
	        setSellPrice(msg, positionData);
	        setSettlPrice(msg, positionData);			
	        
	        // Returns 0 when TotalNumPosReports is absent or unreadable. That sends this report to
	        // the zero branch below.
	        int totNumPosRep = getTotNumPosRep(msg);
	        
	        String market = getMarket(msg);
	        
	        PositionReport.NoPositions IGroup = new PositionReport.NoPositions();
	         
	        int noPositions = msg.getNoPositions().getValue();
	        
	        // Every group writes into the same PositionData, so the last group that has a quantity
	        // wins. For example, groups with LongQty 10 and then 5 leave a buy quantity of 5.
	        for(int i=1; i<=noPositions; i++){
	        
	        	msg.getGroup(i, IGroup);
	        	
	        	setLongQty(positionData, IGroup);
	        	setShortQty(positionData, IGroup);
	            
	        }
	       
	        NoPosAmt noPosAmt = new NoPosAmt();
	        if (msg.isSet(noPosAmt)) {
	            msg.get(noPosAmt);
	            // The close position is taken only when there is exactly one PosAmt group; any
	            // other count falls back to zero just below.
	            if (noPosAmt.getValue() == 1) {
    	            PositionReport.NoPosAmt posAmtGroup = new PositionReport.NoPosAmt(); 
    	            msg.getGroup(1, posAmtGroup);
    	            positionData.setClosePosition(posAmtGroup.getPosAmt().getValue());
	            }
	        }
	        if (!positionData.isSetClosePosition())
	            positionData.setClosePosition(BigDecimal.ZERO);
        
			positions.add(positionData);
		
		   // With a total of 3, the first report stores its list with count 1 and the second
		   // raises the count to 2 and appends. The third reaches 3, removes both entries,
		   // appends, and emits the merged list with the account and market of that last report.
		   if (totNumPosRep > 1)
		   {
				// First report of a multi-report request: its list becomes the stored list that
				// later reports append to.
				if (posRepQtyByReqID.get(reqId) == null) {
				    posRepQtyByReqID.put(reqId, 1);
				    positionsReports.put(reqId, positions);
				} else {
					int qty = posRepQtyByReqID.get(reqId);
					qty++;
					if (qty == totNumPosRep) {
					    posRepQtyByReqID.remove(reqId);
					    List<PositionData> posList = positionsReports.get(reqId);
					    posList.addAll(positions);
					    positionsReports.remove(reqId);
					    
				        resp.add(new PositionReportResponseEvent(reqId, accId, posList, market));
					} else {
					    posRepQtyByReqID.put(reqId, qty);
					    List<PositionData> posList = positionsReports.get(reqId);
					    posList.addAll(positions);
					}
				}
			   
		   } else if (totNumPosRep == 1) {
			   // Single-report request: emitted at once without touching the shared maps.
			   resp.add(new PositionReportResponseEvent(reqId, accId, positions, market));
		   } else if (totNumPosRep == 0){
		       // A total of 0 (also the value when the field is absent) emits an empty list and
		       // drops the parsed PositionData. A negative total emits nothing.
		       resp.add(new PositionReportResponseEvent(reqId, accId, new ArrayList<PositionData>(), market));
		   }
		   
		} catch (FieldNotFound e) {
			// Missing required fields end here, and the returned list is empty.
			log.error("",e);
		}
		return resp;
		
	}

    private int getPosReqResult(PositionReport msg) throws FieldNotFound {
        PosReqResult posReqResult = new PosReqResult();
        msg.get(posReqResult);
        return posReqResult.getValue();
    }	
	
	/**
	 * A missing ShortQty is logged at debug level and leaves the sell quantity unset. The declared
	 * exception is never thrown out.
	 */
	private void setShortQty(PositionData positionData, PositionReport.NoPositions IGroup) throws FieldNotFound{
		
		try {
		    ShortQty sQty = new ShortQty();
		    BigDecimal shortQ = IGroup.get(sQty).getValue();
		    positionData.setSellQty(new Size(shortQ));
		    
		} catch (FieldNotFound e) {
	        log.debug(e);
	    }
		
	}

	private void setLongQty(PositionData positionData, PositionReport.NoPositions IGroup) {
		
		try {
		    LongQty lQty = new LongQty();
		    BigDecimal longQ = IGroup.get(lQty).getValue();
		    positionData.setBuyQty(new Size(longQ));
		    
		} catch (FieldNotFound e) {
	        log.debug(e);
	    }
		
	}

	private String getReqId(PositionReport msg) throws FieldNotFound {
		PosReqID posReqId = new PosReqID();
		msg.get(posReqId);
		return posReqId.getValue();
	}

	/**
	 * Any failure leaves the symbol unset without logging.
	 */
	private void setSymbol(PositionReport msg, PositionData positionData) {
		Symbol symbol = new Symbol();
		try {
		    msg.get(symbol);
		    positionData.setSymbol(symbol.getValue());
		} catch (Exception e) {
		    //No se encontró el símbolo. No se va a poder identificar el símbolo.		    
		}
	}

	private String getAccountId(PositionReport msg) throws FieldNotFound {
		String accId = null;
		Account acc = new Account();        
		msg.get(acc);
		accId = acc.getValue();
		return accId;
	}

    /**
     * A missing BuySettlPrice is logged as an error and the buy price is set to Price.ZERO. The
     * sell and settlement price setters below work the same way.
     */
    private void setBuyPrice(PositionReport msg, PositionData positionData) {
        Price buyPrice = Price.ZERO;
        try {
            BuySettlPrice sPrice = new BuySettlPrice();
            msg.get(sPrice);
            buyPrice = new Price(sPrice.getValue());
            
        } catch (FieldNotFound e) {
            log.error(e);
        }
        
        positionData.setBuyPrice(buyPrice);
    }    
	
	private void setSellPrice(PositionReport msg, PositionData positionData) {
	    Price sellPrice = Price.ZERO;
		try {
		    SellSettlPrice pPrice = new SellSettlPrice();
            msg.get(pPrice);
            sellPrice = new Price(pPrice.getValue());
            
        } catch (FieldNotFound e) {			
			log.error(e);
		}
		
		positionData.setSellPrice(sellPrice);
	}

    private void setSettlPrice(PositionReport msg, PositionData positionData) {
        Price settlPrice = Price.ZERO;
        try {
            SettlPrice pPrice = new SettlPrice();
            msg.get(pPrice);
            settlPrice = new Price(pPrice.getValue());
            
        } catch (FieldNotFound e) {         
            log.error(e);
        }
        
        positionData.setSettlPrice(settlPrice);
    }


	private int getTotNumPosRep(PositionReport msg) {
		TotalNumPosReports qtyReports = new TotalNumPosReports();
		int totNumPosRep	= 0;
		try {
		    msg.get(qtyReports);
		    totNumPosRep = Integer.valueOf(qtyReports.getValue());
		} catch (Exception e) {
		    //Default
		}
		return totNumPosRep;
	}
	
	/**
	 * Reads SecurityExchange from the Instrument component; returns an empty string when it is
	 * missing.
	 */
	private String getMarket(PositionReport msg) {
	    String market = "";
	    try {
	        
	        Instrument instrument = msg.getInstrument();
	        SecurityExchange exchg = new SecurityExchange();
	        market = instrument.get(exchg).getValue();
	        
        } catch (FieldNotFound e) {
            log.debug(e);
        }
	    
	    return market;
	}

}
