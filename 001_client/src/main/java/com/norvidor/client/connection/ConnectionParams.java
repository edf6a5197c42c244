/*
 * Immutable holder of login settings: a username, a password, a configuration path and two flags,
 * all fixed at construction and exposed through getters. No argument is checked, so null strings
 * are stored as given.
 */
package com.norvidor.client.connection;

public class ConnectionParams {

	private final String username;

	private final String password;

	private final String configPath;

	private final boolean separateMarketData;

	private final boolean useCancelOnDisconnect;

	public ConnectionParams(String username, String password, String configPath, boolean separateMarketData,
			boolean useCancelOnDisconnect) {
		this.username = username;
		this.password = password;
		this.configPath = configPath;
		this.separateMarketData = separateMarketData;
		this.useCancelOnDisconnect = useCancelOnDisconnect;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getConfigPath() {
		return configPath;
	}

	public boolean isSeparateMarketData() {
		return separateMarketData;
	}

	/**
	 * This getter has no is prefix, unlike isSeparateMarketData.
	 */
	public boolean useCancelOnDisconnect() {
		return useCancelOnDisconnect;
	}
}
