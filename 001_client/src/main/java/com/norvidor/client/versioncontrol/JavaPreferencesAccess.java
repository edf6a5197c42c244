/*
 * Reads and writes the local version string in the Java user preferences store. The node path is
 * the application root directory plus versionManager, and the key is currentVersion.
 */
package com.norvidor.client.versioncontrol;

import com.norvidor.client.util.OasisFileUtils;

import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JavaPreferencesAccess {

	private static final String VERSION_NODE = "versionManager";
	private static final String VERSION_PROPERTY = "currentVersion";
	
	private static final Log log = LogFactory.getLog(JavaPreferencesAccess.class);
	
	private JavaPreferencesAccess() {
	}

	
	private static Preferences getVersionNode() {
		Preferences oasisNode = Preferences.userRoot().node(OasisFileUtils.getOasisRootDir());
		return oasisNode.node(VERSION_NODE);
	}
	
	public static Version getLocalVersion() {
		String versionName = null;
		// A missing key and a SecurityException while accessing the store both lead to null rather
		// than an exception.
		try {
			Preferences prefs = getVersionNode();
			versionName = prefs.get(VERSION_PROPERTY, null);
		} catch (SecurityException e) {
			log.error("", e);
			// ignore, default value will be used
		}
		return versionName == null ? null : new Version(versionName);
	}
	
	public static void setLocalVersion(String versionStr) {
		// Whitespace-only strings are rejected as well as null, so this method never stores an
		// empty name.
		if (versionStr == null || versionStr.trim().isEmpty()) {
			throw new IllegalArgumentException("Version cannot be null/empty : '"+versionStr+"'");
		}
		Preferences prefs = getVersionNode();
		prefs.put(VERSION_PROPERTY, versionStr);
	}
	
	public static String getUserHome() {
		return System.getProperty("user.home");
	}
	
}
