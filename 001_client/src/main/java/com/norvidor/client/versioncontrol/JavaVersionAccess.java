/*
 * Reads and writes the local version through the application's OasisPreferences, under node
 * versionManager and property currentVersion. Writes go only to OasisPreferences and are saved
 * right after the put. Reads fall back to the Java preferences registry through
 * JavaPreferencesAccess when no value is found there, so a version recorded only in the registry
 * is still returned.
 */
package com.norvidor.client.versioncontrol;

import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.util.OasisFileUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JavaVersionAccess {

	private static final String VERSION_NODE = "versionManager";
	private static final String VERSION_PROPERTY = "currentVersion";
	
	private static final Log log = LogFactory.getLog(JavaVersionAccess.class);
	
	private JavaVersionAccess() {
	}

	public static void setLocalVersion(String versionStr) {
		// Null and whitespace-only names are rejected before anything is written.
		if (versionStr == null || versionStr.trim().isEmpty()) {
			throw new IllegalArgumentException("Version cannot be null/empty : '"+versionStr+"'");
		}
		OasisPreferences prefs = getAppPreferences();
		prefs.put(VERSION_NODE, VERSION_PROPERTY, versionStr);
		prefs.save();
	}
	
	public static OasisPreferences getAppPreferences() {
		return OasisPreferences.instance(OasisFileUtils.getOasisApp(), "");
	}
	
	public static Version getLocalVersion() {
		String versionName = null;
		try {
			OasisPreferences prefs = getAppPreferences();
			versionName = prefs.get(VERSION_NODE, VERSION_PROPERTY);
		} catch (SecurityException e) {
			log.error("", e);
			// ignore, default value will be used
		}
		Version version = null;
		if (versionName != null) {
			log.info("Local version found in ETrader-III config directory : "+versionName);
			version = new Version(versionName);
		} else {
			// fall back to the version stored in the java preferences registry
			version = JavaPreferencesAccess.getLocalVersion();
			if (version != null) {
				log.info("Local version found in ETrader-III java registry : "+version);
			} else {
				log.info("No local version found in ETrader-III java registry.");
			}
		}
		return version;
	}
	
	public static String getUserHome() {
		return System.getProperty("user.home");
	}
	
}
