/*
 * Turns FIX 5.0 PositionReport messages into RealtimePositionReportResponseEvents, assembling
 * answers that span several reports across calls. Each call builds one RealtimePositionData from
 * the report. A report without Account is emitted at once, with its SettlPrice stored as the
 * per-product position. A report with Account gets average prices, an open position size and a
 * realized amount, and is then grouped by PosReqID according to TotalNumPosReports. Two static
 * tables keyed by PosReqID, shared by every instance, keep the count of reports seen and the
 * positions collected; one event is emitted when the count reaches the total, and both entries are
 * then removed.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.position.RealtimePositionData;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.RealtimePositionReportResponseEvent;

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
import quickfix.field.PosAmt;
import quickfix.field.PosReqID;
import quickfix.field.SecurityExchange;
import quickfix.field.SellSettlPrice;
import quickfix.field.SettlPrice;
import quickfix.field.ShortQty;
import quickfix.field.Symbol;
import quickfix.field.TotalNumPosReports;
import quickfix.fix50.PositionReport;
import quickfix.fix50.component.Instrument;

/**
 *   Implementation of handler for Position Report from FIX 5.0
 *
 *   The SecurityExchange field is now in the Instrument component
 */
public class RealtimePositionReportHandler5_0 extends FixTranslatorHandler
{

    private static final Log log = LogFactory.getLog(RealtimePositionReportHandler5_0.class);


    // The complete response is stored in a single event.
    // The position request id is used as map key for managing the
    // complete response.
    // The attribute posRepQtyByReqID is utilized for count the
    // responses received.
    // The field totNumPosReq is the number of reports that
    // this handler must have to generate a complete response.
    // When we received all reports completing the response, the
    // request id used as key is removed from the maps.
    private static Hashtable<String, Integer> posRepQtyByReqID =
                                                  new Hashtable<String, Integer>();

    /**
     * Positions collected so far per PosReqID. The list stored for the first report is the same
     * list that later reports append to and that the final event carries.
     */
    private static Hashtable<String, List<RealtimePositionData>> positionsReports =
                                                           new Hashtable<String, List<RealtimePositionData>>();


    /**
     * Returns zero or one event: none while a multi-report answer is still incomplete or when a
     * required field is missing, otherwise one event for this report or for the completed request.
     */
    @Override
    public List<GenericEvent> getClientEvents(Message messageFix)
    {
        List<GenericEvent> resp = new ArrayList<GenericEvent>();
        PositionReport msg = (PositionReport) messageFix;
        // Holds only this report's single entry; for multi-report requests it becomes the stored
        // accumulator or is appended to it.
        List<RealtimePositionData> positions = new ArrayList<RealtimePositionData>();
        RealtimePositionData positionData = new RealtimePositionData();

        try {
            // PosReqID is required: without it FieldNotFound reaches the outer catch and an empty
            // list is returned.
            String reqId = getReqId(msg);
            String accId = getAccountId(msg);
            positionData.setAccountId(accId);
            // A missing Symbol is swallowed by setSymbol and leaves the symbol null, and the
            // product lookup below then receives that null symbol.
            setSymbol(msg, positionData);
            IProduct product = getProduct(positionData.getSymbol());
            String market = getMarket(msg);
            // The message sequence number travels with every event and prefixes the debug lines
            // below.
            int seqNum = getMsgSeqNum(messageFix);
            // Account-less reports skip aggregation entirely: exactly one event with one position
            // whose per-product value is SettlPrice.
            if (accId == null) {
                setPPPIPrice(msg, positionData, product);
                positions.add(positionData);
                resp.add(new RealtimePositionReportResponseEvent(reqId,
                                                                 accId,
                                                                 positions,
                                                                 market,
                                                                 seqNum));
            }
            else {
                // Quantity decimals come from the product's size scale, or 0 when no product
                // matches the symbol.
                int qtyDecSize = getQtyDecimalsSize(positionData.getSymbol());
                setAVGPrice(msg, positionData, product);
                setBuyAvgPrice(msg, positionData, product);
                setSellAvgPrice(msg, positionData, product);
                // Yields 0 when the field is missing or unreadable, which selects the
                // empty-position event below.
                int totNumPosRep = getTotNumPosRep(msg);
                try {
                    // A single group instance is reused; getGroup refills it for each index.
                    PositionReport.NoPositions noPosGroup = new PositionReport.NoPositions();
                    if (msg.isSetNoPositions()) {
                        int noPositions = msg.getNoPositions().getValue();
                        // FIX group indices start at 1. Every entry overwrites openPositionSize
                        // and ShortQty is applied after LongQty, so the last value read wins; an
                        // entry with LongQty 5 and ShortQty 3 leaves 3.
                        for (int i = 1; i <= noPositions; i++) {
                            msg.getGroup(i, noPosGroup);
                            setLongQty(positionData, noPosGroup, qtyDecSize);
                            setShortQty(positionData, noPosGroup, qtyDecSize);
                        }
                    }
                    // When no entry supplied LongQty or ShortQty, the size defaults to zero at the
                    // product scale, for example 0.00 for two size decimals.
                    if (positionData.getOpenPositionSize() == null) {
                        BigDecimal zeroPos = BigDecimal.ZERO.setScale(qtyDecSize, BigDecimal.ROUND_HALF_EVEN);
                        positionData.setOpenPositionSize(zeroPos);
                        log.info("generated open position size : " + positionData.getOpenPositionSize());
                    }
                } catch (FieldNotFound e) {
                    log.error("", e);
                }

                try {
                    // Each PosAmt entry overwrites realizedPosition, so the last entry's amount is
                    // the one kept.
                    if (msg.isSetNoPosAmt()) {
                        PositionReport.NoPosAmt amtGroup = new PositionReport.NoPosAmt();
                        int noPosAmt = msg.getNoPosAmt().getValue();
                        for (int i = 1; i <= noPosAmt; i++) {
                            msg.getGroup(i, amtGroup);
                            setClosedPosition(positionData, amtGroup, product);
                        }
                    }
                } catch (FieldNotFound e) {
                    log.error(e);
                }

                positions.add(positionData);

                // Aggregation example with TotalNumPosReports 3: the first report stores count 1
                // and its list, the second raises the count to 2 and appends, the third reaches 3,
                // appends, removes both entries and emits one event with three positions, tagged
                // with that last report's account, market and seqNum.
                if (totNumPosRep > 1) {
                    if (posRepQtyByReqID.get(reqId) == null) {
                        posRepQtyByReqID.put(reqId, 1);
                        positionsReports.put(reqId, positions);
                    }
                    else {
                        int qty = posRepQtyByReqID.get(reqId);
                        qty++;
                        // Reports are counted, not deduplicated: a repeated report also advances
                        // the count.
                        if (qty == totNumPosRep) {
                            posRepQtyByReqID.remove(reqId);
                            List<RealtimePositionData> posList = positionsReports.get(reqId);
                            // The stored list is extended in place, so it already holds every
                            // position when the table entry is dropped.
                            posList.addAll(positions);
                            positionsReports.remove(reqId);
                            resp.add(new RealtimePositionReportResponseEvent(reqId,
                                                                             accId,
                                                                             posList,
                                                                             market,
                                                                             seqNum));
                        }
                        else {
                            posRepQtyByReqID.put(reqId, qty);
                            List<RealtimePositionData> posList = positionsReports.get(reqId);
                            posList.addAll(positions);
                        }
                    }
                }
                else {
                    // A single-report answer is emitted directly. A total of 0, which a missing
                    // TotalNumPosReports also gives, emits the event with an empty list and
                    // discards the position parsed above.
                    if (totNumPosRep == 1) {
                        resp.add(new RealtimePositionReportResponseEvent(reqId,
                                                                         accId,
                                                                         positions,
                                                                         market,
                                                                         seqNum));
                    }
                    else if (totNumPosRep == 0) { // EMPTY POSITION
                        resp.add(new RealtimePositionReportResponseEvent(reqId,
                                                                         accId,
                                                                         new ArrayList<RealtimePositionData>(),
                                                                         market,
                                                                         seqNum));
                    }
                }
            }

            // resp holds at most one event, so only that event's positions are logged.
            RealtimePositionReportResponseEvent event =
                    resp.isEmpty() ? null : (RealtimePositionReportResponseEvent) resp.get(0);
            if (event != null) {
                for (RealtimePositionData pos : event.getPositions()) {
                    String info = "AP["
                                  + seqNum
                                  + "] : sym="
                                  + pos.getSymbol()
                                  + ", acc="
                                  + pos.getAccountId()
                                  + ", pn="
                                  + pos.getOpenPositionSize();
                    log.debug(info);
                }
            }

        } catch (FieldNotFound e) {
            log.error("", e);
        }
        return resp;
    }


    /**
     * Size decimals of the symbol's product, or 0 when getProduct finds none.
     */
    private int getQtyDecimalsSize(String symbol)
    {
        IProduct prod = getProduct(symbol);
        if (prod != null) {
            return prod.getSizeDecimalPlaces();
        }
        return 0;
    }


    /**
     * Rescales PosAmt to the product's price scale when a product is known and stores it as
     * realizedPosition. A group without PosAmt throws, and the caller's catch then skips the
     * remaining PosAmt entries.
     */
    private void setClosedPosition(RealtimePositionData positionData,
                                   PositionReport.NoPosAmt amtGroup,
                                   IProduct product) throws FieldNotFound
    {
        PosAmt posAmt = new PosAmt();
        BigDecimal posAmtBg = amtGroup.get(posAmt).getValue();
        if (posAmtBg != null) {
            Price closePrice = new Price(posAmtBg);
            if (product != null) {
                closePrice = product.newPriceWithProductScale(closePrice);
            }
            positionData.setRealizedPosition(closePrice.getAmount());
        }
    }


    /**
     * Rounds ShortQty half-even to qtyDecSize, so 1.25 with one decimal becomes 1.2, and
     * overwrites the open size; a read error is logged and leaves the earlier value.
     */
    private void setShortQty(RealtimePositionData positionData,
                             PositionReport.NoPositions group,
                             int qtyDecSize)
    {
        try {
            if (group.isSetShortQty()) {
                ShortQty sQty = new ShortQty();
                BigDecimal shortQ = group.get(sQty).getValue();
                if (shortQ != null) {
                    shortQ = shortQ.setScale(qtyDecSize, BigDecimal.ROUND_HALF_EVEN);
                    positionData.setOpenPositionSize(shortQ);
                }
            }
        } catch (FieldNotFound e) {
            log.error(e);
        }
    }


    /**
     * Same rounding for LongQty; the result overwrites any size set by an earlier group entry.
     */
    private void setLongQty(RealtimePositionData positionData,
                            PositionReport.NoPositions group,
                            int qtyDecSize)
    {
        try {
            if (group.isSetLongQty()) {
                LongQty lQty = new LongQty();
                BigDecimal longQ = group.get(lQty).getValue();
                if (longQ != null) {
                    longQ = longQ.setScale(qtyDecSize, BigDecimal.ROUND_HALF_EVEN);
                    positionData.setOpenPositionSize(longQ);
                }
            }
        } catch (FieldNotFound e) {
            log.error(e);
        }
    }


    /**
     * Required field: the FieldNotFound it throws aborts the whole report.
     */
    private String getReqId(PositionReport msg) throws FieldNotFound
    {
        PosReqID posReqId = new PosReqID();
        msg.get(posReqId);
        return posReqId.getValue();
    }


    /**
     * Any exception is caught, so a missing Symbol leaves the position's symbol unset rather than
     * failing the report.
     */
    private void setSymbol(PositionReport msg, RealtimePositionData positionData)
    {
        Symbol symbol = new Symbol();
        try {
            msg.get(symbol);
            positionData.setSymbol(symbol.getValue());
        } catch (Exception e) {
            // Some messages don't have symbol.
        }
    }


    /**
     * Returns null when Account is not set, which routes the report to the per-product branch.
     */
    private String getAccountId(PositionReport msg) throws FieldNotFound
    {
        String accId = null;
        Account acc = new Account();
        if (msg.isSet(acc)) {
            msg.get(acc);
            accId = acc.getValue();
        }
        return accId;
    }


    /**
     * SettlPrice becomes the open position's average price, using the product's extended scale
     * when a product is known; absence is only logged at debug level.
     */
    private void setAVGPrice(PositionReport msg,
                             RealtimePositionData positionData,
                             IProduct product)
    {
        try {
            SettlPrice sPrice = new SettlPrice();
            msg.get(sPrice);
            BigDecimal buyPriceBg = sPrice.getValue();
            if (buyPriceBg != null) {
                Price buyPrice = new Price(buyPriceBg);
                if (product != null) {
                    buyPrice = product.newPriceWithExtendedScale(buyPrice);
                }
                positionData.setOpenPositionAVGPrice(buyPrice.getAmount());
            }
        } catch (FieldNotFound e) {
            // the avg price is not required
            log.debug(e);
        }
    }


    /**
     * Reads the same SettlPrice but stores it as the per-product position; only account-less
     * reports use this.
     */
    private void setPPPIPrice(PositionReport msg,
                              RealtimePositionData positionData,
                              IProduct product)
    {
        try {
            SettlPrice sPrice = new SettlPrice();
            msg.get(sPrice);
            BigDecimal buyPriceBg = sPrice.getValue();
            if (buyPriceBg != null) {
                Price buyPrice = new Price(buyPriceBg);
                if (product != null) {
                    buyPrice = product.newPriceWithExtendedScale(buyPrice);
                }
                positionData.setPositionPerProduct(buyPrice.getAmount());
            }
        } catch (FieldNotFound e) {
            // the price is not required
            log.debug(e);
        }
    }


    /**
     * BuySettlPrice becomes the buy average price under the same scaling and absence rules.
     */
    private void setBuyAvgPrice(PositionReport msg,
                                RealtimePositionData positionData,
                                IProduct product)
    {
        try {
            BuySettlPrice priceField = new BuySettlPrice();
            msg.get(priceField);
            if (priceField.getValue() != null) {
                Price price = new Price(priceField.getValue());
                if (product != null) {
                    price = product.newPriceWithExtendedScale(price);
                }
                positionData.setBuyAvgPrice(price.getAmount());
            }
        } catch (FieldNotFound e) {
            // the avg price is not required
            log.debug(e);
        }
    }


    /**
     * SellSettlPrice becomes the sell average price under the same scaling and absence rules.
     */
    private void setSellAvgPrice(PositionReport msg,
                                 RealtimePositionData positionData,
                                 IProduct product)
    {
        try {
            SellSettlPrice priceField = new SellSettlPrice();
            msg.get(priceField);
            if (priceField.getValue() != null) {
                Price price = new Price(priceField.getValue());
                if (product != null) {
                    price = product.newPriceWithExtendedScale(price);
                }
                positionData.setSellAvgPrice(price.getAmount());
            }
        } catch (FieldNotFound e) {
            // the avg price is not required
            log.debug(e);
        }
    }


    /**
     * Any exception, including a missing field, leaves the total at 0.
     */
    private int getTotNumPosRep(PositionReport msg)
    {
        TotalNumPosReports qtyReports = new TotalNumPosReports();
        int totNumPosRep = 0;
        try {
            msg.get(qtyReports);
            totNumPosRep = Integer.valueOf(qtyReports.getValue());
        } catch (Exception e) {

        }
        return totNumPosRep;
    }


    /**
     * SecurityExchange sits in the Instrument component; the market is an empty string when it is
     * absent.
     */
    private String getMarket(PositionReport msg)
    {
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
