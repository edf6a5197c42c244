/*
 * Builds two FIX 5.0 News messages, turns each into client events with NewsHandler5_0 and
 * publishes them on the external EventService, where a started NewsManager picks them up. The
 * manager is expected to keep them in getAllNews ordered by OrigTime, latest first, and to forward
 * each as a NewsEvent on the internal bus, which the latch counts. The older message is published
 * first, so the latest-first order has to come from the manager's ordering, not from arrival.
 */
package com.norvidor.client.services.news;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.NewsHandler5_0;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import quickfix.field.Headline;
import quickfix.field.MarketSegmentID;
import quickfix.field.OrigTime;
import quickfix.field.Text;

/** Exchange news (35=B) read by the FIX handler, kept by NewsManager newest first and passed on to the GUI bus. */
class NewsManagerTest {

	@Test
	void newsFromExchangeAreKeptNewestFirstAndRepublished() throws Exception {
		NewsManager manager = new NewsManager();
		manager.start();
		// The latch counts two, one for each forwarded news, so getAllNews is read only after both
		// have been passed on.
		CountDownLatch forwarded = new CountDownLatch(2);
		InternalEventService.getInstance().subscribe(NewsEvent.class, ev -> forwarded.countDown());

		EventService.getInstance().publishEvents(new NewsHandler5_0().getClientEvents(news("Older", 1000, "DDF")));
		EventService.getInstance().publishEvents(new NewsHandler5_0().getClientEvents(news("Newer", 5000, "DDF,DDA")));

		assertTrue(forwarded.await(5, TimeUnit.SECONDS));
		assertEquals("Newer", manager.getAllNews().get(0).getSubject());
		assertTrue(manager.getAllNews().get(0).getMarketSegment().contains("DDA"));
		assertEquals("Older", manager.getAllNews().get(1).getSubject());
		assertEquals("line one", manager.getAllNews().get(1).getMessage());
		manager.stop();
	}

	/**
	 * The headline becomes the subject, the single text line the message body, OrigTime the
	 * ordering key and the comma-separated MarketSegmentID the market segment.
	 */
	private static quickfix.fix50.News news(String headline, long time, String segments) {
		quickfix.fix50.News news = new quickfix.fix50.News(new Headline(headline));
		quickfix.fix50.News.NoLinesOfText line = new quickfix.fix50.News.NoLinesOfText();
		line.set(new Text("line one"));
		news.addGroup(line);
		news.set(new OrigTime(new Date(time)));
		news.set(new MarketSegmentID(segments));
		return news;
	}
}
