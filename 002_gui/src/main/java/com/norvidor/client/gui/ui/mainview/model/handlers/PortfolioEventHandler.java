/*
 * Stores portfolios pushed by update events into the shared PortfolioLibrary. Each event's
 * composition is logged line by line and turned into a frozen Portfolio named after the event id,
 * with a leading "I." removed. The portfolio is stored in the library with false as the second
 * argument, and the library is then persisted through PortfolioViewImpl.
 */
package com.norvidor.client.gui.ui.mainview.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.portfolio.Portfolio;
import com.norvidor.client.arch.portfolio.PortfolioLibrary;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.PortfolioUpdateEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.view.PortfolioViewImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortfolioEventHandler extends GenericEventHandler {
	private static final Log log = LogFactory.getLog(PortfolioEventHandler.class);
	/**
	 * EOL is the platform line separator, so the logged listing breaks lines the way the host OS
	 * expects.
	 */
	private String EOL = System.getProperty("line.separator");
	
	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		PortfolioUpdateEvent event = (PortfolioUpdateEvent)ev;
		StringBuilder message = new StringBuilder("Portfolio(" + event.getPid() +") : "+EOL);
		event.getComposition().stream().forEach(comp -> message.append("---> " + comp.getSymbol() + "/" + comp.getSize() + EOL));
		log.info("Processing portfolio update : " + message.toString());
		PortfolioLibrary library = SingletonRegistry.getSingleton(PortfolioLibrary.class);
		library.store(createPortfolio(event),false);
		PortfolioViewImpl.persistPortfolioLibrary();
	}
	
	public Portfolio createPortfolio(PortfolioUpdateEvent event) {
		String name = mapName(event.getPid());
		Portfolio pf = new Portfolio(name);
		event.getComposition().stream().forEach(comp -> pf.addInstrument(comp.getSymbol(),comp.getSize()));
		pf.freeze();
		return pf;
	}
	
	public String mapName(String symbol){
		String prefix = "I.";
		// Example: "I.ABC" maps to "ABC", while an id without the prefix, such as "ABC", is
		// returned unchanged.
		if(symbol.startsWith(prefix)) symbol = symbol.substring(prefix.length());
		return symbol;
	}
}
