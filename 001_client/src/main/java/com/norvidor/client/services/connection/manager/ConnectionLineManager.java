/*
 * Holds named connection lines parsed from JSON and tracks which one is selected. Each line gives
 * a web service address, an OMS web service address, a configuration address and a FIX endpoint
 * written as host:port. The static getters read the selected line through the registry singleton,
 * so loadConnectionLineConfig must have run on that instance first; otherwise they throw
 * NullPointerException. URL getters pass through separate.
 */
package com.norvidor.client.services.connection.manager;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.util.JsonHelper;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectionLineManager {
	private static final Log log = LogFactory.getLog(ConnectionLineManager.class);

	private static class ConnectionLineConfig {
		private Map<String, ConnectionLine> connectionLines;

		public Map<String, ConnectionLine> getConnectionLines() {
			return connectionLines;
		}
	}

	static class ConnectionLine {
		private String ws;
		private String wsOms;
		private String config;
		private String fix;

		public String getWs() {
			return ws;
		}

		public String getWsOms() {
			return wsOms;
		}

		public String getConfig() {
			return config;
		}

		public String getFix() {
			return fix;
		}

		/**
		 * For fix "fixhost:9876" this gives "fixhost", getFixPortStr gives "9876" and getFixPort
		 * gives 9876. Without a colon getFixPortStr throws ArrayIndexOutOfBoundsException, and a
		 * non-numeric port makes getFixPort throw NumberFormatException.
		 */
		public String getFixHost() {
			return fix.split(":")[0];
		}

		public String getFixPortStr() {
			return fix.split(":")[1];
		}

		public int getFixPort() {
			return Integer.parseInt(getFixPortStr());
		}
	}

	private ConnectionLineConfig connectionLineConfig;
	private String selectedConnectionLine;

	public void loadConnectionLineConfig(String args) {
		log.info("JSON Args : \n" + args);
		loadConnectionLineConfig(JsonHelper.fromJsonString(args, ConnectionLineConfig.class));
	}

	/**
	 * Selects the first key in the map's iteration order; an empty map makes next() throw
	 * NoSuchElementException.
	 */
	private void loadConnectionLineConfig(ConnectionLineConfig clc) {
		this.connectionLineConfig = clc;
		this.selectedConnectionLine = this.connectionLineConfig.getConnectionLines().keySet().iterator().next();
	}

	public String[] getConnectionLineNames() {
		return this.connectionLineConfig.getConnectionLines().keySet().toArray(new String[0]);
	}

	/**
	 * An unknown name falls back to the first key rather than keeping the previous selection.
	 */
	public void changeConnectionLine(String name) {
		log.info("Changing connection line to '" + name + "'");
		if (this.connectionLineConfig.getConnectionLines().containsKey(name)) {
			this.selectedConnectionLine = name;
		} else {
			this.selectedConnectionLine = this.connectionLineConfig.getConnectionLines().keySet().iterator().next();
			log.info("connection line not found, defaulted to " + this.selectedConnectionLine);
		}
	}

	public String getConnectionLineName() {
		return this.selectedConnectionLine;
	}

	private ConnectionLine getConnectionLine() {
		return this.connectionLineConfig.getConnectionLines().get(this.selectedConnectionLine);
	}

	public static ConnectionLineManager instance() {
		return SingletonRegistry.getSingleton(ConnectionLineManager.class);
	}

	public static String getConfig() {
		return separate(instance().getConnectionLine().getConfig());
	}

	public static String separate(String url) {
		return (!url.endsWith("/")) ? url + "/" : url;
	}

	public static String getWs() {
		return separate(instance().getConnectionLine().getWs());
	}

	public static String getWsOms() {
		return separate(instance().getConnectionLine().getWsOms());
	}

	public static String getFixHost() {
		return instance().getConnectionLine().getFixHost();
	}

	public static String getFixPortStr() {
		return instance().getConnectionLine().getFixPortStr();
	}

	public static int getFixPort() {
		return instance().getConnectionLine().getFixPort();
	}

	public static String getFix() {
		return instance().getConnectionLine().getFix();
	}

	/**
	 * Parses the first argument as JSON and logs the first line's configuration address, FIX host
	 * and FIX port.
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			log.warn("No JSON arg provided, exiting..");
			return;
		}

		log.info("Starting main, arg : " + args[0]);
		ConnectionLineManager manager = new ConnectionLineManager();
		manager.loadConnectionLineConfig(args[0]);
		log.info(manager.getConnectionLine().getConfig());
		log.info(manager.getConnectionLine().getFixHost());
		log.info(manager.getConnectionLine().getFixPort());
	}
}
