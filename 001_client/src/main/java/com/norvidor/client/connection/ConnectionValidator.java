/*
 * Loads QuickFIX session settings for order routing and overrides their socket host and port with
 * values from ConnectionLineManager. validateConfigFile drives the flow. getSessionSettings
 * rejects the login screen's placeholder choice and parses the stream. loadInputStream tries the
 * local path first, then a remote URL built from the configured base and the filename. The parsed
 * settings stay in a field for later retrieval, and the shared instance comes from
 * SingletonRegistry.
 */
package com.norvidor.client.connection;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;
import com.norvidor.client.util.ConfigurationFileException;
import com.norvidor.client.util.OasisFileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.ConfigError;
import quickfix.SessionSettings;

public class ConnectionValidator {

	private static final Log log = LogFactory.getLog(ConnectionValidator.class);

	private SessionSettings orderRoutingSessionSettings;
	private SessionSettings marketDataSessionSettings;

	public static ConnectionValidator instance() {
		return SingletonRegistry.getSingleton(ConnectionValidator.class);
	}

	public SessionSettings getMarketDataSessionSettings() {
		return marketDataSessionSettings;
	}

	public SessionSettings getOrderRoutingSessionSettings() {
		return orderRoutingSessionSettings;
	}

	private SessionSettings getSessionSettings(String path, String filename) {

		// A filename equal to the localized "select other" login label means no real file was
		// chosen, so nothing is loaded.
		if (filename.equals(Lang.instance().getLocalString(I18N.Login_selectOther))) {
			return null;
		}

		InputStream settingsInputStream = loadInputStream(path, filename);
		if (settingsInputStream == null) {
			return null;
		}

		SessionSettings sessionSettings;
		try {
			// The stream is closed in finally whether parsing succeeds or throws ConfigError; a
			// parse error returns null rather than an exception.
			sessionSettings = new SessionSettings(settingsInputStream);
		} catch (ConfigError e) {
			return null;
		} finally {
			try {
				settingsInputStream.close();
			} catch (IOException e) {
				log.warn("Could not close settings stream for [" + filename + "].", e);
			}
		}

		return sessionSettings;
	}

	private InputStream loadInputStream(String settingsFilePath, String filename) {
		InputStream settingsInputStream = null;

		// from existing local file
		if (settingsFilePath != null) {
			// A null path skips the local attempt; a missing local file logs an error and falls
			// through to the remote attempt.
			settingsInputStream = getInputStreamForFile(settingsFilePath);
		}

		// from existing remote file
		if (settingsInputStream == null) {
			log.info("Reading configuration from: " + getCompleteURL(filename));
			try {
				// The URL is the ConnectionLineManager base followed directly by the filename with
				// no separator inserted, so the base must end with one.
				settingsInputStream = OasisFileUtils.loadFromRemoteURL(getCompleteURL(filename));
			} catch (ConfigurationFileException e) {
				log.error("Could not read file [" + filename + "] remotely.", e);
			}
		}

		return settingsInputStream;
	}

	public boolean validateConfigFile(String path, String filename) {

		// The field is overwritten on every call, so a failed validation leaves it null and the
		// getter reflects only the latest attempt.
		orderRoutingSessionSettings = getSessionSettings(path, filename);

		if (orderRoutingSessionSettings == null)
			return false;

		// The result is ignored and the override always returns true, so any settings that parse
		// make validation succeed.
		validatePropertiesFor(orderRoutingSessionSettings, ConnectionLineManager.getFixHost(),
				ConnectionLineManager.getFixPortStr());

		return true;
	}

	private InputStream getInputStreamForFile(String filePath) {
		InputStream propFile = null;
		try {
			propFile = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			log.error("Could not read file: '" + filePath + "'");
		}
		return propFile;
	}

	private boolean validatePropertiesFor(SessionSettings sessionSettings, String host, String port) {
		// QuickFIX setString with no session ID writes to the default section, replacing any host
		// and port the file supplied there.
		sessionSettings.setString("SocketConnectHost", host);
		sessionSettings.setString("SocketConnectPort", port);
		return true;
	}

	private static String getCompleteURL(String filename){
		return ConnectionLineManager.getConfig() + filename;
	}
}
