/*
 * Per-user storage for one day's news. A DailyState pairs a date with a list of News items and is
 * converted to and from JSON through JsonHelper. instance() creates a single instance from the
 * application name and user string and keeps it in the SingletonRegistry. Files go in a config
 * directory under the user's home, nested by application name and, when the user string is not
 * empty, by user name.
 */
package com.norvidor.client.services.news;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.util.JsonHelper;
import com.norvidor.client.util.OasisFileUtils;
import com.norvidor.client.util.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;

public class NewsStorage {

	private static final Log log = LogFactory.getLog(NewsStorage.class);

	private static final String OASIS_STATE = "OasisState";
	private static final String METADATA = "Metadata";
	private static final String DATE = "Date";
	private static final String FILENAME = "daily-state";

	private final String appName;
	private final String username;

	private DailyState state;

	/**
	 * Its getters and setters expose both fields to JsonHelper, which main uses to turn a state
	 * into JSON and rebuild it.
	 */
	private static class DailyState {
		private Date date;
		private List<News> items;

		public Date getDate() {
			return date;
		}

		public void setDate(Date date) {
			this.date = date;
		}

		public List<News> getItems() {
			return items;
		}

		public void setItems(List<News> items) {
			this.items = items;
		}

		@Override
		public String toString() {
			return "DailyState [date=" + date + ", items=" + items + "]";
		}

	}

	/**
	 * Package-private, so other code gets the shared instance through instance().
	 */
	NewsStorage(String appName, String username) {
		this.appName = appName;
		this.username = username;
	}

	private void load() {
		state = new DailyState();
	}

	public void save() {
		JsonHelper.toJsonString(state);
	}

	/**
	 * Makes sure the user config directory exists first. If it cannot be created, the method logs
	 * the failure and writes nothing. Otherwise the document goes to daily-state.xml, and IO
	 * errors are logged rather than thrown.
	 */
	private void saveJsonObjects(Document document) {
		try {
			String userConfigDir = getUserConfigDir();
			boolean userDirCreated = OasisFileUtils.getOrCreateDirectory(userConfigDir);
			if (!userDirCreated) {
				log.error("Could not create user directory '" + userConfigDir + "'");
				return;
			}
			String filePath = userConfigDir + File.separator + FILENAME + ".xml";
			XMLUtils.doWrite(new File(filePath), document);
		} catch (IOException e) {
			log.error("", e);
		}
	}

	private String getUserConfigDir() {
		// For a home of /home/u, app "app" and user "bob" this gives /home/u/app/bob/config. With
		// an empty user it gives /home/u/app/config, because the separator after the user is left
		// out.
		return System.getProperty("user.home") + File.separator + appName + File.separator + username
				+ (username.isEmpty() ? "" : File.separator) + "config";
	}

	public static NewsStorage instance() {
		// The instance is built and registered only on the first call; later calls return the one
		// already registered.
		if (!SingletonRegistry.hasSingleton(NewsStorage.class)) {
			NewsStorage state = new NewsStorage(OasisFileUtils.getOasisApp(), OasisFileUtils.getUserString());
			SingletonRegistry.set(NewsStorage.class, state);
		}
		return SingletonRegistry.getSingleton(NewsStorage.class);
	}

	private String getStoredDate() {
		return null;
	}
	private String getCurrentDate(){
		// Formats today's date in the default time zone as eight digits: year, then month, then
		// day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		return formatter.format(new java.util.Date());
	}
	private void checkDate(){
		
	}
	public void put(String section, String key, String value) {
		
	}

	public String get(String section, String key) {
		return null;
	}

	public static void main(String[] args) {
		News item = new News();
		item.setMarketSegment("DDA");
		item.setSubject("Santander scam");
		item.setTime(new Date());
		item.setMessage("it is a scandal");
		item.setRead(true);
		DailyState state = new DailyState();
		state.date = new Date();
		state.items = Arrays.asList(item);
		String body = JsonHelper.toJsonString(state);
		log.info(System.lineSeparator() + body);
		DailyState state2 = JsonHelper.fromJsonString(body, DailyState.class);
		log.info("reconstructed : " + state2);
		// Logs which concrete List type JsonHelper rebuilt in place of the fixed-size list that
		// Arrays.asList made.
		log.info(state2.getItems().getClass().getName());
	}

}
