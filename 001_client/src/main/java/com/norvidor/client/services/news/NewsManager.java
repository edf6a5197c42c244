/*
 * Keeps the news items that arrive as NewsEvent and returns them newest first. start registers a
 * handler for NewsEvent, subscribes this service to that event type, then marks the service ready;
 * stop removes the handler, unsubscribes, marks the service stopped and swaps in an empty list.
 * Each received item is inserted, the list is re-sorted by time descending, and the item is
 * republished on the internal event bus as a new NewsEvent. The list is copy-on-write, so
 * iterating it while items are added does not fail.
 */
package com.norvidor.client.services.news;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.events.GenericEvent;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NewsManager extends DefaultServiceImpl implements NewsService {
	
	private static final Log log = LogFactory.getLog(NewsManager.class);
    private GenericEventHandler newsHldr;
	private CopyOnWriteArrayList<News> news = new CopyOnWriteArrayList<News>();
	
	protected void initHandlers() {				
		newsHldr = new GenericEventHandler(){
			@Override
			public void processEvent(GenericEvent ev) throws Exception {
				addNews(((NewsEvent)ev).getNews());
			}};
		handlersManagers.addHandlerFor(newsHldr, NewsEvent.class);
	}
	
	private void subscribeEvents() throws ServiceException{
		try{	
			eventService.subscribe(NewsEvent.class, this);		
		} catch	(InvalidEventTypeException e){
			throw new ServiceException(e);
		}
	}
	
	private void unsubscribeEvents() throws ServiceException{
		try{	
			eventService.unsubscribe(NewsEvent.class, this);		
		} catch	(InvalidEventTypeException e){
			throw new ServiceException(e);
		}
	}
	
	protected void clearHandlers() {
		handlersManagers.removeThisHandler(newsHldr);
	}

	@Override
	public void start() throws ServiceException {
		initHandlers();
		subscribeEvents();
		serviceReady();
	}

	@Override
	public void stop() throws ServiceException {
		clearHandlers();
		unsubscribeEvents();
		serviceStopped();
		// A new list rather than clear(), so a list a caller already got from getAllNews keeps its
		// old items.
		news = new CopyOnWriteArrayList<News>();
	}

	private void addNews(News n) {
		log.info("Processing " +n);
		news.add(0,n);
		// Sorts by time, newest first; an item with a null time would make the comparator throw.
		news.sort(Comparator.comparing(News::getTime).reversed());
		InternalEventService.getInstance().publish(new NewsEvent(n));
	}

	@Override
	public List<News> getAllNews() {
		// Sorts the shared list in place and returns that same live list, not a copy.
		news.sort(Comparator.comparing(News::getTime).reversed());
		return news;
	}

}
