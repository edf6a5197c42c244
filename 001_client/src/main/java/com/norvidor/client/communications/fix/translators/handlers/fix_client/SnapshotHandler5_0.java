/*
 * Turns a FIX 5.0 full-refresh market data snapshot into a quote event. getClientEvents reads the
 * request id and symbol and clears the pending-snapshot marker for that id. getQuote then builds a
 * Quote: it starts from an empty quote bound to the product when one is known, applies each
 * MDEntries group by entry type to set prices, sizes, trades or depth levels, and finishes with a
 * cleanup step chosen by the kind of request the id denotes. The aggregated flag is decided once
 * from the request id and passed to every entry. Most missing optional fields are ignored, so a
 * partial quote can still be sent.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.DepthData;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.arch.common.product.ReasonOfTrade;
import com.norvidor.client.arch.common.product.TradeDetails;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.communications.fix.FixMessageResponseManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.QuoteEventResponse;
import com.norvidor.client.services.products.helpers.MarketDataRequestIdUtil;
import com.norvidor.client.util.DateConversionUtils;
import com.norvidor.client.util.DevUtils;
import com.norvidor.client.util.FixUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldConvertError;
import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.MDEntryDate;
import quickfix.field.MDEntryPx;
import quickfix.field.MDEntrySize;
import quickfix.field.MDEntryTime;
import quickfix.field.MDEntryType;
import quickfix.field.MDReqID;
import quickfix.field.Symbol;
import quickfix.field.TradeCondition;
import quickfix.field.TradeSide;
import quickfix.field.TrdType;
import quickfix.fix50.MarketDataSnapshotFullRefresh;
import quickfix.fix50.component.Instrument;

/**
 * This class is responsible for handling FIX 5.0 MARKET DATA SNAPSHOT messages.
 * <p>
 * Each message is translated into a quote event.
 */
public class SnapshotHandler5_0 extends FixTranslatorHandler {

	/**
	 * Regex-escaped pipe, so split treats it as a literal character: "ACC1|ACC2" splits into two
	 * elements.
	 */
	private static final String MULTIVALUE_DELIMITER = "\\|";

	private static final Log log = LogFactory.getLog(SnapshotHandler5_0.class);

	/**
	 * Classifies request ids as top-of-book, aggregated depth or non-aggregated depth for the
	 * cleanup step.
	 */
	private MarketDataRequestIdUtil requestIdUtil = MarketDataRequestIdUtil.getInstance();

	/**
	 * Deliberately empty; called wherever an absent field is acceptable, so the handler carries on
	 * with a null or default value.
	 */
	public static void debugFieldError(FieldNotFound e) {
		// Missing optional fields are ignored.
	}

	/**
	 * Returns at most one QuoteEventResponse. If MDReqID is missing, the error is logged and an
	 * empty list is returned.
	 */
	@Override
	public List<GenericEvent> getClientEvents(Message messageFix) {
		List<GenericEvent> resp = new ArrayList<GenericEvent>();
		try {
			MarketDataSnapshotFullRefresh msg = (MarketDataSnapshotFullRefresh) messageFix;
			String id = msg.get(new MDReqID()).getValue();
			String symbol = getSymbol(messageFix);
			log.debug("Processing FIX market data " + id + " for " + symbol);
			// Clears the marker for this request id before the quote is built, so the snapshot
			// counts as answered even if building the quote fails later.
			FixMessageResponseManager.getInstance().removeSnaphotResponseAwaited(id);

			getResponseForMktData(messageFix, resp, msg, symbol, id);
		} catch (FieldNotFound e) {
			log.error(e);
		}
		return resp;
	}

	/**
	 * Wraps the built quote in an event that carries the symbol, the exchange, an empty string,
	 * the request id and the message sequence number.
	 */
	private void getResponseForMktData(Message messageFix, List<GenericEvent> resp, MarketDataSnapshotFullRefresh msg, String symbol, String reqId) {
		int seqNum = getMsgSeqNum(messageFix);

		resp.add(new QuoteEventResponse(getQuote(messageFix, reqId), symbol, getMarket(msg), "", reqId, seqNum));
	}

	/**
	 * Falls back to a single space when the Instrument component or its SecurityExchange field is
	 * absent.
	 */
	private String getMarket(MarketDataSnapshotFullRefresh msg) {
		try {
			Instrument instrument = msg.get(new Instrument());
			return instrument.getSecurityExchange().getValue();
		} catch (FieldNotFound e) {
			debugFieldError(e);
			return " ";
		}
	}

	/**
	 * Returns an empty string and logs an error when the Symbol field is absent; createEmptyQuote
	 * then builds a quote for that empty symbol.
	 */
	private String getSymbol(Message messageFix) {
		Symbol symbol = new Symbol();
		String symbolStr = "";
		try {
			messageFix.getField(symbol);
			symbolStr = symbol.getValue();
		} catch (FieldNotFound e) {
			log.error(e);
		}
		return symbolStr;
	}

	/**
	 * Depth levels go into the aggregated or the non-aggregated lists according to the flag read
	 * from the request id. Any Throwable ends the entry loop, so later entries and the cleanup are
	 * skipped, but the quote built so far still gets the request id.
	 */
	private Quote getQuote(Message message, String reqId) {
		MarketDataSnapshotFullRefresh messageSnapshot = (MarketDataSnapshotFullRefresh) message;
		Quote q = null;
		try {
			boolean agg = MarketDataRequestIdUtil.getAggregatedFlag(reqId);

			q = createEmptyQuote(message, agg);

			// Apply every market data entry to the quote
			for (int m = 1; m <= messageSnapshot.getNoMDEntries().getValue(); m++) {
				createOrUpdateQuote(messageSnapshot, q, m, agg);
			}
			cleanUpBookAndTopOfBook(q, reqId);
		} catch (Throwable t) {
			log.error("Exception parsing market data", t);
		}
		q.setRequestId(reqId);
		return q;
	}

	
	/**
	 * For top-of-book ids, copies the first bid and the first offer into flat quote properties,
	 * using zero size and zero price when a side is empty, and then removes the BIDS and OFFERS
	 * lists. For depth ids, tags every level on the matching side lists with the aggregated flag.
	 * Ids of any other kind leave the quote as it is.
	 */
	private void cleanUpBookAndTopOfBook( Quote q, String reqId ) 
	{
		if ( requestIdUtil.isIdForTopOfBook( reqId ) ) {
			DepthData bid;
			if ( q.getBids() != null && q.getBids().size() != 0 ) {
				bid = q.getBids().get( 0 );
			} 
			else {
				bid = new DepthData( Size.ZERO, Price.ZERO );
			}
			DepthData offer;
			if ( q.getOffers() != null && q.getOffers().size() != 0) {
				offer = q.getOffers().get( 0 );
			} 
			else {
				offer = new DepthData( Size.ZERO, Price.ZERO );
			}

			q.setBidPrice( bid.getPrice() );
			q.setOfferPrice( offer.getPrice() );
			
			// Each value comes from the first depth level, or from the zero-valued placeholder, so
			// consumers of the top of book see a value for both sides even when one side has no
			// levels.
			q.getProperties().put( ProductProperty.OFFERSIZE, offer.getSize() );
			q.getProperties().put( ProductProperty.BIDSIZE, bid.getSize() );
			q.getProperties().put( ProductProperty.OFFERACCOUNT, offer.getAccount() );
			q.getProperties().put( ProductProperty.BIDACCOUNT, bid.getAccount() );
			q.getProperties().put( ProductProperty.OFFERIDENTITY, offer.getIdentity() );
			q.getProperties().put( ProductProperty.BIDIDENTITY, bid.getIdentity() );
			
			q.getProperties().put( ProductProperty.ARRAY_ACCOUNT_OFFER, offer.getAccounts() );
			q.getProperties().put( ProductProperty.ARRAY_IDENTITIES_OFFER, offer.getIdentities() );
			q.getProperties().put( ProductProperty.ARRAY_SIZES_OFFER, offer.getSizes() );
			q.getProperties().put( ProductProperty.ARRAY_ACCOUNT_BID, bid.getAccounts() );
			q.getProperties().put( ProductProperty.ARRAY_IDENTITIES_BID, bid.getIdentities() );
			q.getProperties().put( ProductProperty.ARRAY_SIZES_BID, bid.getSizes() );
			
			// Only the flattened top of book is kept for these requests; the full level lists are
			// dropped from the properties.
			q.getProperties().remove( ProductProperty.BIDS );
			q.getProperties().remove( ProductProperty.OFFERS );
		} 
		else {
			// Operate upon BIDS and OFFERS
			Boolean aggregated = null;
			// The non-aggregated test runs first, so an id matching both kinds is treated as
			// non-aggregated.
			if ( requestIdUtil.isIdForNonAggregatedDepth( reqId ) ) {
				aggregated = false;
			} 
			else if ( requestIdUtil.isIdForAggregatedDepth( reqId )) {
				aggregated = true;
			}
			if ( aggregated != null ) {
				// The flag picks which pair of lists is tagged; these must be the lists that
				// createEmptyQuote set up and the entry handlers filled.
				List<DepthData> bids = aggregated ? q.getBids() : q.getNonaggregatedBids();
				for (DepthData bid : bids) {
					bid.setAggregated( aggregated );
					bid.setAccountInformationAvailable( isAccountInformationAvailable( aggregated ) );
				}
				List<DepthData> offers = aggregated ? q.getOffers() : q.getNonaggregatedOffers();
				for (DepthData offer : offers) {
					offer.setAggregated( aggregated );
					offer.setAccountInformationAvailable( isAccountInformationAvailable( aggregated ) );
				}
			}
		}
	}

	
	/**
	 * Returns true whatever the argument, so every depth level is marked as having account
	 * information.
	 */
	private boolean isAccountInformationAvailable( Boolean aggregated ) {
		return true;
	}
	
	/**
	 * Binds the quote to the product when getProduct finds one; otherwise only the symbol is used.
	 * Only the list pair chosen by agg is set to empty lists here; the other pair keeps whatever
	 * Quote sets by default.
	 */
	private Quote createEmptyQuote(Message message, boolean agg) throws FieldNotFound, ServiceException, NoSuchProductException {
		Quote q = null;
		String symbol = getSymbol(message);
		IProduct p = getProduct(symbol);

		if (p != null)
			q = new Quote(p);
		else
			q = new Quote(symbol);

		if (agg) {
			q.setBids(new ArrayList<DepthData>());
			q.setOffers(new ArrayList<DepthData>());
		} else {
			q.setNonaggregatedBids(new ArrayList<DepthData>());
			q.setNonaggregatedOffers(new ArrayList<DepthData>());
		}
		return q;
	}

	private void createOrUpdateQuote(MarketDataSnapshotFullRefresh messageSnapshot, Quote q, int m, boolean agg) throws FieldNotFound,
			FieldConvertError {
		// A fresh group object is filled with entry m on each call, so no values carry over from
		// one entry to the next.
		MarketDataSnapshotFullRefresh.NoMDEntries group = new MarketDataSnapshotFullRefresh.NoMDEntries();

		messageSnapshot.getGroup(m, group);
		// MDEntryType is required: when it is absent, FieldNotFound rises to getQuote and stops
		// processing of the remaining entries.
		char entryType = getEntryType(group);

		String id = FixUtils.getProductId(messageSnapshot);
		Price price = getPrice(q, group, id);
		// The price and the date are null when their fields are absent, and the handlers store
		// them as they are.
		Date date = getLocalDateWithoutTimeValue(group);
		MDEntrySize sizeFld = getSizeFld(group);

		setPropertiesFor(q, group, entryType, price, sizeFld, date, agg);
	}

	/**
	 * Returns null when MDEntryDate is absent; otherwise the date is passed through
	 * DateConversionUtils before it is stored.
	 */
	private Date getLocalDateWithoutTimeValue(MarketDataSnapshotFullRefresh.NoMDEntries group) {
		Date date = null;
		try {
			MDEntryDate mdEntryDate = new MDEntryDate();
			group.get(mdEntryDate);
			date = mdEntryDate.getValue();
			date = DateConversionUtils.getDateFrom(date, null);
		} catch (FieldNotFound e) {
			debugFieldError(e);
		}
		return date;
	}

	/**
	 * Dispatches on the entry type character. Prices set here are already scaled to the product.
	 * Open interest uses the raw entry size, while 'B' and 'x' scale it with the product's
	 * applySizeScale and are skipped when the product is unknown. Unlisted types are ignored.
	 */
	private void setPropertiesFor(Quote q, MarketDataSnapshotFullRefresh.NoMDEntries group, char entryType, Price price, MDEntrySize sizeFld,
			Date date, boolean agg) {
		switch (entryType) {
		case MDEntryType.SETTLEMENT_PRICE:
			q.setSettlementPrice(price);
			q.setSettlementDate(date);
			break;
		case MDEntryType.OPENING_PRICE:
			q.setOpenPrice(price);
			break;
		case '7':
			q.setHighPrice(price);
			break;
		case '8':
			q.setLowPrice(price);
			break;
		case MDEntryType.OPEN_INTEREST:
			BigDecimal sizeBg = sizeFld.getValue();
			q.setOpenInterest(new Size(sizeBg));
			q.setOpenInterestDate(date);
			break;
		case 'B':
			IProduct prod = getProduct(q.getId());
			if (prod != null) {
				Size size = new Size(prod.applySizeScale(sizeFld.getValue()));
				q.setCummSize(size);
			}
			break;
		case 'x':
			prod = getProduct(q.getId());
			if (prod != null) {
				Size size = new Size(prod.applySizeScale(sizeFld.getValue()));
				q.setNominalVolume(size);
			}
			break;
		case MDEntryType.TRADE:
			processTradeEntry(q, group, price, sizeFld);
			break;
		case '3':
			// Records the entry as a hidden trade and also sets it as the last price.
			addIndexDetails(group, q);
			q.setLastPrice(price);
			break;
		case 'W':
			// The fixing price is left unset while DevUtils reports WIP mode.
			if (!DevUtils.wipMode()) {
				q.setFixingPrice(price);
			}
			break;
		case 'w':
			// The cash volume is taken from the entry's price field, not from its size.
			q.setCashVolume(price);
			break;
		case 'u':
			q.setCPX(price);
			break;
		case '5':
			q.setClosePrice(price);
			q.setCloseDate(date);
			break;
		case MDEntryType.BID:
			processBidEntry(q, group, price, sizeFld, agg);
			break;
		case MDEntryType.OFFER:
			processOfferEntry(q, group, price, sizeFld, agg);
			break;
		default:
			break;
		}
	}

	/**
	 * Adds a bid level only when MDEntryPositionNo is greater than zero; when the position field
	 * is absent, the entry is silently dropped. The size uses the product's size decimal places,
	 * or 0 when the product is unknown. Buyer, account and sizes may each carry several values
	 * separated by pipes, and each is split into an array; for example, a buyer of "P1|P2" gives
	 * the identities ["P1","P2"].
	 */
	private void processBidEntry(Quote q, MarketDataSnapshotFullRefresh.NoMDEntries group, Price price, MDEntrySize sizeFld, boolean agg) {
		try {
			if (group.getMDEntryPositionNo().getValue() > 0) {
				Size size = new Size(sizeFld.getObject(), getCantDecSizeFor(q.getId()));
				String party = null;
				String orderID = null;
				String[] accounts = null;
				String[] parties = null;
				String[] sizes = null;
				try {
					if ( group.isSetMDEntryBuyer() ) {
						party = group.getMDEntryBuyer().getValue();
						parties = party.split( MULTIVALUE_DELIMITER );
					}
					if ( group.isSetMDEntrySizes() ) {
						String entrySizes = group.getMDEntrySizes().getValue();
						sizes = entrySizes.split( MULTIVALUE_DELIMITER );
					}
					if ( group.isSetOrderID() ) {
						orderID = group.getOrderID().getValue();
					}
					if ( group.isSetAccount() ) {
						accounts = group.getAccount().getValue().split( MULTIVALUE_DELIMITER );
					}
				} 
				catch ( FieldNotFound fieldNotFound ) {
				}
				DepthData depth = new DepthData( size, price, party, orderID );
				depth.setAccounts( accounts);
				depth.setIdentities( parties );
				depth.setSizes( sizes );
				// The list is chosen by the same flag that createEmptyQuote used, so it has
				// already been initialised.
				List<DepthData> bids = agg ? q.getBids() : q.getNonaggregatedBids();
				bids.add( depth );
			}
		} 
		catch ( FieldNotFound fieldNotFound ) {
		}
	}

	/**
	 * Mirrors processBidEntry, but reads the party from MDEntrySeller and appends to the offer
	 * lists. The same position, decimal-place and splitting rules apply.
	 */
	private void processOfferEntry(Quote q, MarketDataSnapshotFullRefresh.NoMDEntries group, Price price, MDEntrySize sizeFld, boolean agg) {
		try {
			if (group.getMDEntryPositionNo().getValue() > 0) {
				Size size = new Size(sizeFld.getObject(), getCantDecSizeFor(q.getId()));
				String party = null;
				String orderID = null;
				String[] accounts = null;
				String[] parties = null;
				String[] sizes = null;
				try {
					if ( group.isSetMDEntrySeller() ) {
						party = group.getMDEntrySeller().getValue();
						parties = party.split( MULTIVALUE_DELIMITER );
					}
					if ( group.isSetMDEntrySizes() ) {
						String entrySizes = group.getMDEntrySizes().getValue();
						sizes = entrySizes.split( MULTIVALUE_DELIMITER );
					}
					if ( group.isSetOrderID() ) {
						orderID = group.getOrderID().getValue();
					}
					if ( group.isSetAccount() ) {
						accounts = group.getAccount().getValue().split( MULTIVALUE_DELIMITER );
					}
				} 
				catch ( FieldNotFound fieldNotFound ) {
				}
				DepthData depth = new DepthData( size, price, party, orderID );
				depth.setAccounts( accounts );
				depth.setIdentities( parties );
				depth.setSizes( sizes );
				List<DepthData> offers = agg ? q.getOffers() : q.getNonaggregatedOffers();
				offers.add( depth );
			}
		} 
		catch ( FieldNotFound fieldNotFound ) {
		}
	}

	/**
	 * A last trade is checked first and takes precedence: such entries update the last price,
	 * time, size, parties and trade reason, and are never added to the trade list. Other trade
	 * entries are recorded only when TrdType is regular or block; any other trade type is ignored.
	 */
	private void processTradeEntry(Quote q, MarketDataSnapshotFullRefresh.NoMDEntries group, Price price, MDEntrySize sizeFld) {
		if (isLastTrade(group)) {
			q.setLastPrice(price);
			setLastTimeUpd(q, group);
			addSize(sizeFld, q, ProductProperty.LASTSIZE);
			saveBuyerAndSeller(q, group);
			addReasonOfTrade(q, group);
		} else if (isRegularTrade(group) || isBlockTrade(group)) {
			addTradeDetails(group, q);
		}
	}

	/**
	 * Saves the buyer and seller of the last trade received to the quote.
	 */
	private void saveBuyerAndSeller( Quote q, MarketDataSnapshotFullRefresh.NoMDEntries g ) {
		String buySide = "";
		String sellSide = "";
		try {
			buySide = g.getMDEntryBuyer().getValue();
			sellSide = g.getMDEntrySeller().getValue();
			q.setLastBuyer( buySide );
			q.setLastSeller( sellSide );
		} catch (Exception e) {
			// If any of the fields were not received.
		}
	}	
	
	
	/**
	 * A TradeSide of '1' maps to HIT and any other value to TAKE. When the field is absent, the
	 * previous reason is kept.
	 */
	private void addReasonOfTrade(Quote q, MarketDataSnapshotFullRefresh.NoMDEntries group) {
		try {
			ReasonOfTrade tradeSide = null;
			Character side = group.getField(new TradeSide()).getValue();
			if (side.equals('1')) {
				tradeSide = ReasonOfTrade.HIT;
			} else {
				tradeSide = ReasonOfTrade.TAKE;
			}
			q.setReasonOfTrade(tradeSide);
		} catch (FieldNotFound e) {
			debugFieldError(e);
		}
	}

	/**
	 * Price, size, entry date, entry time and TrdType are all required; if any is missing, the
	 * failure is logged and no trade is added. A missing buyer leaves both parties empty, while a
	 * missing seller keeps the buyer. The final flag is true when the quote is CPX or the trade
	 * condition is exactly "X".
	 */
	private void addTradeDetails(MarketDataSnapshotFullRefresh.NoMDEntries g, Quote q) {
		try {
			Price price = new Price(g.getMDEntryPx().getValue());
			price = q.newPriceWithProductScale(price);
			Size size = new Size(g.getMDEntrySize().getValue(), q.getSizeDecimalPlaces());
			// The timestamp is the sum of the millisecond values of MDEntryDate and MDEntryTime.
			Date time = new Date(g.getMDEntryDate().getValue().getTime() + g.getMDEntryTime().getValue().getTime());
			TradeDetails.TradeType type = tradeTypefromFix(g.getTrdType().getValue());

			String buySide = "";
			String sellSide = "";
			try {
				buySide = g.getMDEntryBuyer().getValue();
				sellSide = g.getMDEntrySeller().getValue();
			} catch (Exception e) {
				// If any of the fields were not received.
			}
			TradeDetails tradeDetails = new TradeDetails(q.getId(), time, price, size, type, buySide, sellSide, 
					q.isCpx() || (g.isSet( new TradeCondition() ) && "X".equals( g.getTradeCondition().getValue())) );
			q.addTrade(tradeDetails);
		} catch (Exception e) {
			log.error("Failed to process TradeEntry " + g, e);
		}
	}
	
	
	/**
	 * Builds a trade with no size, no parties and REGULAR type, hidden with setShow(false). It
	 * needs MDEntryPx, MDEntryDate and MDEntryTime; otherwise the failure is logged.
	 */
	private void addIndexDetails(MarketDataSnapshotFullRefresh.NoMDEntries g, Quote q) {
		try {
			Price price = new Price(g.getMDEntryPx().getValue());
			price = q.newPriceWithProductScale(price);
			Date time = new Date(g.getMDEntryDate().getValue().getTime() + g.getMDEntryTime().getValue().getTime());
			TradeDetails tradeDetails = new TradeDetails(q.getId(), time, price, null, TradeDetails.TradeType.REGULAR, null, null, q.isCpx());
			tradeDetails.setShow(false);
			q.addTrade( tradeDetails );
		} catch (Exception e) {
			log.error("Failed to process TradeEntry " + g, e);
		}
	}

	/**
	 * Maps FIX TrdType codes: 0 gives REGULAR, 1 gives BLOCK_TRADE and 54 gives OTC; any other
	 * code also gives REGULAR.
	 */
	private TradeDetails.TradeType tradeTypefromFix(int fixTrdType) {
		switch (fixTrdType) {
		case 0:
			return TradeDetails.TradeType.REGULAR;
		case 1:
			return TradeDetails.TradeType.BLOCK_TRADE;
		case 54:
			return TradeDetails.TradeType.OTC;
		default:
			return TradeDetails.TradeType.REGULAR;

		}
	}

	/**
	 * True when the TradeCondition string contains "U" anywhere, so both "U" and "XU" count as a
	 * last trade.
	 */
	private boolean isLastTrade(MarketDataSnapshotFullRefresh.NoMDEntries group) {
		try {
			if (!group.isSetTradeCondition())
				return false;
			TradeCondition tradeCondition = group.getTradeCondition();
			return (tradeCondition.getValue().indexOf("U") > -1);

		} catch (FieldNotFound e) {
			return false;
		}
	}

	/**
	 * False when TrdType is absent, so an untyped trade entry is never recorded as a regular
	 * trade.
	 */
	private boolean isRegularTrade(MarketDataSnapshotFullRefresh.NoMDEntries group) {

		try {
			TrdType type = new TrdType();
			group.get(type);
			return type.valueEquals(TrdType.REGULAR_TRADE);
		} catch (FieldNotFound e) {
			return false;
		}

	}

	private boolean isBlockTrade(MarketDataSnapshotFullRefresh.NoMDEntries group) {

		try {
			TrdType type = new TrdType();
			group.get(type);
			return type.valueEquals(TrdType.BLOCK_TRADE);
		} catch (FieldNotFound e) {
			return false;
		}

	}

	private void setLastTimeUpd(Quote q, MarketDataSnapshotFullRefresh.NoMDEntries group) {
		long dateCompleteLong = getLastTimeUpd(group);
		q.setLastTimeUpdated(dateCompleteLong);
	}

	/**
	 * Throws rather than defaulting, since without a type the entry cannot be dispatched.
	 */
	private char getEntryType(MarketDataSnapshotFullRefresh.NoMDEntries group) throws FieldNotFound {
		MDEntryType mdEntryType = new MDEntryType();
		group.get(mdEntryType);
		return mdEntryType.getValue();
	}

	/**
	 * Returns null when MDEntryPx is absent; otherwise the price is rescaled to the quote's
	 * product. The pid argument is not read.
	 */
	private Price getPrice(Quote q, MarketDataSnapshotFullRefresh.NoMDEntries group, String pid) {
		Price price = null;
		MDEntryPx entryPx = null;
		try {
			entryPx = new MDEntryPx();
			group.get(entryPx);
			BigDecimal priceBg = entryPx.getValue();
			price = new Price(priceBg);
			price = q.newPriceWithProductScale(price);
		} catch (FieldNotFound e) {
			debugFieldError(e);
		}
		return price;
	}

	/**
	 * Gives 0 decimal places when the product cannot be found.
	 */
	private int getCantDecSizeFor(String pid) {
		int cantDecimales = 0;
		IProduct prod = getProduct(pid);
		if (prod != null) {
			cantDecimales = prod.getSizeDecimalPlaces();
		}
		return cantDecimales;
	}

	/**
	 * Adds the date and time millisecond values, treating an absent field as 0. If both are
	 * absent, the sum is 0 and the current system time is used instead.
	 */
	private long getLastTimeUpd(MarketDataSnapshotFullRefresh.NoMDEntries group) {
		long timeLong = 0;
		long dateLong = 0;
		try {
			MDEntryDate qDate = new MDEntryDate();
			group.get(qDate);
			dateLong = qDate.getValue().getTime();
		} catch (FieldNotFound e) {
			debugFieldError(e);
		}
		try {
			MDEntryTime qTime = new MDEntryTime();
			group.get(qTime);
			timeLong = qTime.getValue().getTime();
		} catch (FieldNotFound e) {
			debugFieldError(e);
		}

		long dateCompleteLong = dateLong + timeLong;
		if (dateCompleteLong == 0)
			dateCompleteLong = System.currentTimeMillis();
		return dateCompleteLong;
	}

	/**
	 * Stores the size under the given property through updProperties, so the other properties of
	 * the quote are left untouched.
	 */
	private void addSize(MDEntrySize size, Quote q, ProductProperty sizeProperty) {
		Map<ProductProperty, Object> productProperty = new HashMap<ProductProperty, Object>();
		BigDecimal sizeBg = size.getValue();
		Size mySize = new Size(sizeBg, getCantDecSizeFor(q.getId()));
		productProperty.put(sizeProperty, mySize);
		q.updProperties(productProperty);
	}

	/**
	 * Returns the field object whether or not the group carried MDEntrySize, so callers never
	 * receive null from here.
	 */
	private MDEntrySize getSizeFld(MarketDataSnapshotFullRefresh.NoMDEntries group) {
		MDEntrySize entrySize = null;
		try {
			entrySize = new MDEntrySize();
			group.get(entrySize);
		} catch (FieldNotFound e) {
			debugFieldError(e);
		}
		return entrySize;
	}
}
