/*
 * The request-for-quote jobs between two (or three) users logged on to the exchange started in this JVM:
 * each user's QuotesManager sends through the client's own FIX line (the outgoing quote handlers), and the
 * quote messages the line receives are read by the client's own incoming quote handlers and handed to that
 * user's QuotesManager, as the FIX layer hands them.
 */
package com.norvidor.exchange.fix;

import static com.norvidor.exchange.fix.FixFlowTest.is;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.Ticks;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.quotes.EntryStatus;
import com.norvidor.client.arch.quotes.PriceType;
import com.norvidor.client.arch.quotes.QuoteContribType;
import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.RequestStatus;
import com.norvidor.client.arch.quotes.ResultStatus;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.FixTranslatorHandler;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.QuoteReceivedHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.QuoteRequestReceivedHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.QuoteStatusReportHandler5_0;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.UserAvailableFunctions;
import com.norvidor.client.util.UserMessageSink;
import com.norvidor.client.webservices.dto.UserPermissionImpl;
import com.norvidor.exchange.ExchangeMain;
import com.norvidor.exchange.Market.Trade;

import quickfix.Message;
import quickfix.fix50.Quote;
import quickfix.fix50.QuoteStatusReport;

class QuoteFlowTest {

	private static ExchangeMain exchange;
	private static Product product;
	private static Party trader1, trader2;

	/** A user: the FIX line and the QuotesManager the line's quote messages are handed to. */
	private static final class Party {
		final FixFlowTest.Line line;
		final QuotesManager manager;

		Party(String user, String password) throws Exception {
			line = FixFlowTest.login(user, password);
			// The manager takes the dispatcher registered when it is made: this user's line.
			SingletonRegistry.remove(EventDispatcher.class);
			SingletonRegistry.set(EventDispatcher.class, new EventDispatcher() {
				@Override
				public void sendEvent(GenericEvent ev) {
					line.sendEvent(ev);
				}
			});
			manager = new QuotesManager() {
				{
					initHandlers();
				}
			};
		}

		/** Hands the manager the quote messages received so far, until the condition holds (10 s at most). */
		void await(BooleanSupplier condition) throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			while (true) {
				List<Message> messages = new ArrayList<>();
				synchronized (line.received) {
					messages.addAll(line.received);
					line.received.clear();
				}
				for (Message m : messages) {
					FixTranslatorHandler handler = m instanceof QuoteStatusReport ? new QuoteStatusReportHandler5_0()
							: m instanceof Quote ? new QuoteReceivedHandler5_0()
									: m instanceof quickfix.fix50.QuoteRequest ? new QuoteRequestReceivedHandler5_0() : null;
					if (handler != null) {
						for (GenericEvent e : handler.getClientEvents(m)) {
							manager.inform(e);
						}
					}
				}
				if (condition.getAsBoolean()) {
					return;
				}
				assertTrue(System.currentTimeMillis() < end, "the condition was not met in time");
				Thread.sleep(20);
			}
		}

		/** The request the manager received under the server id. */
		QuoteRequest received(String serverId) {
			for (QuoteRequest r : manager.getQuoteRequests()) {
				if (r.received() && serverId.equals(r.getQuoteReqServerID())) {
					return r;
				}
			}
			return null;
		}

		/** Sends a request for 10 and waits for its acknowledgement. */
		QuoteRequest sendRequest() throws Exception {
			List<QuoteRequest> before = new ArrayList<>(manager.getQuoteRequests());
			manager.sendQuoteRequest(product, size("10"), "1001");
			QuoteRequest sent = null;
			for (QuoteRequest r : manager.getQuoteRequests()) {
				sent = before.contains(r) ? sent : r;
			}
			QuoteRequest request = sent;
			await(() -> request.getStatus() == RequestStatus.ACKED);
			return request;
		}
	}

	@BeforeAll
	static void start() throws Exception {
		exchange = FixFlowTest.startExchange();
		// The log-in notices (e.g. the third user's password is soon due) go nowhere.
		OasisRegistry.instance().set(UserMessageSink.class, new UserMessageSink() {
			@Override
			public void displayInfoMessage(String title, String message) {
			}
		});
		Quotes.requestLife = 3000;
		UserPermissionImpl permission = new UserPermissionImpl();
		permission.setCanSubmitRFQ(true);
		permission.setCanReceiveRFQ(true);
		SingletonRegistry.getSingleton(UserAvailableFunctions.class).setPermissions(permission);
		product = new Product(Segment.newSegment("FUT", "DEMO"));
		product.setId("DLR/MAR27");
		product.setCantDecimalesPrice(1);
		product.setCantDecimalesSize(0);
		product.setPriceTicks(Ticks.createSingleTick(1, new BigDecimal("0.5")));
		product.setSizeTicks(Ticks.createSingleTick(0, BigDecimal.ONE));
		ProductManager products = new ProductManager();
		products.addProduct(product);
		ServiceManager.getInstance().serviceReady(products);
		trader1 = new Party("trader1", "Trader1pass");
		trader2 = new Party("trader2", "Trader2pass");
	}

	@AfterAll
	static void stop() throws Exception {
		trader1.line.disconnect();
		trader2.line.disconnect();
		exchange.stop();
	}

	private static Size size(String qty) {
		return new Size(new BigDecimal(qty));
	}

	private static Price price(String px) {
		return new Price(new BigDecimal(px));
	}

	/** trader1 asks for a quote of 10 and trader2 answers it: both requests, once the requester has the result. */
	private static QuoteRequest[] requestAndQuote(Party maker, String bid, String offer) throws Exception {
		QuoteRequest sent = trader1.sendRequest();
		maker.await(() -> maker.received(sent.getQuoteReqServerID()) != null);
		QuoteRequest received = maker.received(sent.getQuoteReqServerID());
		assertTrue(received.canBeQuoted());
		maker.manager.sendQuote(received, size("10"), price(bid), price(offer), maker == trader2 ? "2001" : "6001");
		maker.await(() -> received.hasActiveQuoteEntry());
		return new QuoteRequest[] { sent, received };
	}

	/** Request, quote, and the requester takes the best offer; both sides see it taken. */
	@Test
	void requestQuoteAndAcceptTheBestOffer() throws Exception {
		QuoteRequest[] rq = requestAndQuote(trader2, "1049", "1051");
		QuoteRequest sent = rq[0], received = rq[1];
		trader1.await(() -> sent.getStatus() == RequestStatus.QUOTED);
		assertEquals(ResultStatus.ACTIVE, sent.getResultStatus());
		assertTrue(is("1049", sent.getQuoteResult().getBestBid().getPrice().getAmount()));
		assertTrue(is("1051", sent.getQuoteResult().getBestOffer().getPrice().getAmount()));
		trader2.await(() -> received.getStatus() == RequestStatus.QUOTED);

		int trades = exchange.getMarket().getTrades().size();
		trader1.manager.sendAcceptQuote(sent.getQuoteResult().getBestOffer(), PriceType.OFFER, size("10"));
		trader1.await(() -> sent.getResultStatus() == ResultStatus.ACTIONED);
		trader2.await(() -> received.getResultStatus() == ResultStatus.ACTIONED);
		assertEquals(QuoteContribType.BO, received.getQuoteAccept().getContribType());
		Trade t = exchange.getMarket().getTrades().get(trades);
		assertEquals("1001", t.buyAccount);
		assertEquals("2001", t.sellAccount);
		assertTrue(is("1051", t.price) && is("10", t.quantity));
	}

	/** The requester declines the result; it passes on both sides and nothing trades. */
	@Test
	void declineTheResult() throws Exception {
		QuoteRequest[] rq = requestAndQuote(trader2, "1048", "1052");
		QuoteRequest sent = rq[0], received = rq[1];
		trader1.await(() -> sent.hasResult() && sent.getStatus() == RequestStatus.QUOTED);
		int trades = exchange.getMarket().getTrades().size();
		trader1.manager.sendDeclineQuoteResults(sent.getQuoteResult().getBestBid(), size("10"));
		trader1.await(() -> sent.getResultStatus() == ResultStatus.PASSED);
		trader2.await(() -> received.getResultStatus() == ResultStatus.PASSED);
		assertEquals(EntryStatus.ACTIVE, received.getMyQuoteEntry().getStatus());
		assertEquals(trades, exchange.getMarket().getTrades().size());
	}

	/** The weighted figures fill the requested quantity best price first; taking one trades with each maker in it. */
	@Test
	void weightedOfferFillsFromSeveralMakers() throws Exception {
		Party third = new Party("soonexp", "Soonexp1pass");
		try {
			QuoteRequest sent = trader1.sendRequest();
			for (Party maker : new Party[] { trader2, third }) {
				maker.await(() -> maker.received(sent.getQuoteReqServerID()) != null);
			}
			trader2.manager.sendQuote(trader2.received(sent.getQuoteReqServerID()), size("6"), price("1049"), price("1051"), "2001");
			third.manager.sendQuote(third.received(sent.getQuoteReqServerID()), size("10"), price("1048"), price("1052"), "6001");
			trader1.await(() -> sent.hasResult() && sent.getStatus() == RequestStatus.QUOTED);
			assertTrue(is("1049", sent.getQuoteResult().getBestBid().getPrice().getAmount()));
			assertTrue(is("6", sent.getQuoteResult().getBestBid().getSize().getQty()));
			assertTrue(is("1048.6", sent.getQuoteResult().getWapBid().getPrice().getAmount()));
			assertTrue(is("1051.4", sent.getQuoteResult().getWapOffer().getPrice().getAmount()));
			assertTrue(is("10", sent.getQuoteResult().getWapOffer().getSize().getQty()));

			int trades = exchange.getMarket().getTrades().size();
			trader1.manager.sendAcceptQuote(sent.getQuoteResult().getWapOffer(), PriceType.OFFER, size("10"));
			trader1.await(() -> sent.getResultStatus() == ResultStatus.ACTIONED);
			List<Trade> all = exchange.getMarket().getTrades();
			assertEquals(trades + 2, all.size());
			assertEquals("2001", all.get(trades).sellAccount);
			assertTrue(is("6", all.get(trades).quantity) && is("1051", all.get(trades).price));
			assertEquals("6001", all.get(trades + 1).sellAccount);
			assertTrue(is("4", all.get(trades + 1).quantity) && is("1052", all.get(trades + 1).price));
		} finally {
			third.line.disconnect();
		}
	}
}
