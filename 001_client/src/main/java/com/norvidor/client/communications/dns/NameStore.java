package com.norvidor.client.communications.dns;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host name to IP address entries loaded from the user's hosts.txt.
 */
public class NameStore {

	private static final NameStore instance = new NameStore();

	private final Map<String, String> hosts = new ConcurrentHashMap<String, String>();

	public static NameStore getInstance() {
		return instance;
	}

	public void put(String host, String ip) {
		hosts.put(host, ip);
	}
}
