/*
 * Static helpers that remember the last logged-in username in a file named username.lgn under the
 * general configuration directory, and that open input streams for arbitrary paths.
 * saveLastUsernameLoggedIntoFile creates the directory if it is missing, saveUsernameFile creates
 * the file if it is missing, and writeFile overwrites its contents. loadUsernameFromFile reads the
 * value back. saveLastUsernameLoggedIntoFile and loadUsernameFromFile log errors or fall back to
 * defaults rather than throw.
 */
package com.norvidor.client.connection;

import com.norvidor.client.util.OasisFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectionPersister {

	private static final Log log = LogFactory.getLog(ConnectionPersister.class);
	private static final String LAST_USERNAME_FILENAME = "username.lgn";

	public static void saveUsernameFile(final String text, final String userConfigDir)
			throws FileNotFoundException, IOException {
		File f;
		// The directory and file name are joined with no separator, so userConfigDir must already
		// end with one; saveLastUsernameLoggedIntoFile appends it before calling.
		f = new File(userConfigDir + LAST_USERNAME_FILENAME);
		if (f.exists()) {
			writeFile(text, f);
		} else {
			// If the file cannot be created, the text is not written and only an error is logged.
			boolean success = f.createNewFile();
			if (success) {
				writeFile(text, f);
			} else {
				log.error("Cannot create file: " + LAST_USERNAME_FILENAME);
			}
		}
	}

	private static void writeFile(final String text, final File f)
			throws FileNotFoundException, IOException {

		// create new file
		FileOutputStream fop = new FileOutputStream(f);

		try {
			// get the content in bytes
			fop.write(text.getBytes());
			fop.flush();
		} finally {
			fop.close();
		}
		if (log.isDebugEnabled()) {
			log.debug("Last username data has been written to file: " + LAST_USERNAME_FILENAME);
		}
	}

	public static String loadUsernameFromFile() {
		BufferedReader myInput;
		FileInputStream fin;
		String usernameFromFile;
		try {
			String userConfigDir = OasisFileUtils.getGeneralConfigDir();
			// The separator is added here because getGeneralConfigDir is used without the trailing
			// separator that the save path appends.
			fin = new FileInputStream(new File(userConfigDir + File.separator + LAST_USERNAME_FILENAME));
			try {
				myInput = new BufferedReader(new InputStreamReader(fin));
				// Only the first line is read, and readLine gives null for an empty file, so
				// callers can get null as well as an empty string.
				usernameFromFile = myInput.readLine();
			} finally {
				fin.close();
			}
		} catch (IOException e) {
			// A missing or unreadable file yields an empty string instead of an exception.
			usernameFromFile = "";
		}
		return usernameFromFile;
	}

	public static void saveLastUsernameLoggedIntoFile(final String text) {

		boolean exists;
		try {

			String userConfigDir = OasisFileUtils.getGeneralConfigDir() + File.separator;
			// check folder existence
			exists = new File(userConfigDir).exists();

			if (exists) {
				// Save username
				saveUsernameFile(text, userConfigDir);
			} else {
				// create folder
				File dir = new File(userConfigDir);
				// If mkdirs fails, nothing is saved and nothing is logged.
				boolean success = dir.mkdirs();
				if (success) {
					// Save username
					saveUsernameFile(text, userConfigDir);
				}
			}

		} catch (IOException e) {
			log.error("Failed to create or open file: " + LAST_USERNAME_FILENAME, e);
		}
	}

	/**
	 * Returns null instead of throwing when the file cannot be opened. The failure is logged at
	 * info level to testLog, or to the class logger when testLog is null.
	 */
	public static InputStream getInputStreamForFile(String filePath, Log testLog) {
		if (testLog == null) {
			testLog = log;
		}
		InputStream propFile = null;
		try {
			propFile = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			testLog.info("Could not read file: " + filePath);
		}
		return propFile;
	}

	public static InputStream getInputStreamForFile(String filePath) {
		return getInputStreamForFile(filePath, null);
	}
}
