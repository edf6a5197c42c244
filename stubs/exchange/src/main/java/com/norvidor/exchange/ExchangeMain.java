/*
 * Stand-in exchange for local runs (stands in for the exchange's servers, not part of the product).
 * Start: java -cp <classpath> com.norvidor.exchange.ExchangeMain [httpPort [fixPort]]
 * (defaults 8080 and 9876, both on 127.0.0.1). The client's connection line is then
 * {"connectionLines":{"local":{"ws":"http://127.0.0.1:8080/ws/","wsOms":"http://127.0.0.1:8080/oms/",
 * "config":"http://127.0.0.1:8080/config/","fix":"127.0.0.1:9876"}}}
 */
package com.norvidor.exchange;

import com.norvidor.exchange.fix.FixAcceptor;

public final class ExchangeMain {

	private final Market market;
	private final HttpFront http;
	private final FixAcceptor fix;

	private ExchangeMain(Market market, HttpFront http, FixAcceptor fix) {
		this.market = market;
		this.http = http;
		this.fix = fix;
	}

	/** Loads the state and starts the HTTP side (the FIX acceptor starts here too, on fixPort). */
	public static ExchangeMain start(int httpPort, int fixPort) throws Exception {
		Market market = Market.load();
		HttpFront http = new HttpFront(market, fixPort);
		http.start(httpPort);
		FixAcceptor fix = new FixAcceptor(market);
		fix.start(fixPort);
		return new ExchangeMain(market, http, fix);
	}

	public Market getMarket() {
		return market;
	}

	public void stop() {
		fix.stop();
		http.stop();
	}

	public static void main(String[] args) throws Exception {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int fixPort = args.length > 1 ? Integer.parseInt(args[1]) : 9876;
		start(httpPort, fixPort);
		System.out.println("Stand-in exchange on 127.0.0.1: HTTP " + httpPort + ", FIX " + fixPort);
	}
}
