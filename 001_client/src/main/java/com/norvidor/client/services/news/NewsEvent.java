/*
 * Event that carries one fixed News reference, which NewsManager both receives and republishes.
 */
package com.norvidor.client.services.news;

import com.norvidor.client.events.GenericEvent;

public class NewsEvent extends GenericEvent {

	private final News news;

	public NewsEvent(News news) {
		this.news = news;
	}

	public News getNews() {
		return news;
	}

}
