/*
 * Keeps the set of product ids that should play sound alerts, backed by a text file in the user's
 * configuration directory with one id per line. The static block loads that file and the general
 * sound flag from preferences when the class is first used, and mustSound answers from this cached
 * state. saveIntoFile replaces the cache and rewrites the file, and addProductAlerts appends ids
 * to the file's current list and saves them through saveIntoFile.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.util.OasisFileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProductAlertFileManager {
	private static final Log log = LogFactory.getLog(ProductsPreferencesEditor.class);

	public static final String PRODS_SOUND_ALERTS_FILENAME = "sound_alerts_product_list.txt";

	/**
	 * In-memory copy of the ids in the file; mustSound reads only this set, never the file.
	 */
	private static Set<String> soundEnabledPids;
	/**
	 * General switch read from preferences; while it is false no product sounds, whatever the set
	 * holds.
	 */
	private static boolean soundEnabled;

	static {
		soundEnabledPids = new HashSet<>(getEnableSoundProductsListFromFile());
		soundEnabled = loadSoundEnabled();
	}

	public static void saveIntoFile(List<String> enabledProducts) {
		log.info("Saving sound-enabled products..");
		// The cache and the flag change before any file work, so mustSound reflects the new list
		// even if the write below fails.
		soundEnabledPids.clear();
		soundEnabledPids.addAll(enabledProducts);
		soundEnabled = loadSoundEnabled();
		File file = new File(OasisFileUtils.getUserConfigDir() + File.separator + ProductAlertFileManager.PRODS_SOUND_ALERTS_FILENAME);
		try {
			// createNewFile() returns false when the file exists; the old file is then deleted and
			// the call repeats, so the list always goes into a fresh file. An old file that cannot
			// be deleted is only logged, and the list is not written.
			boolean success = file.createNewFile();
			if(success) {
				try (Writer out = new BufferedWriter(new FileWriter(OasisFileUtils.getUserConfigDir() + File.separator
						+ ProductAlertFileManager.PRODS_SOUND_ALERTS_FILENAME))) {

				for (String symbol : enabledProducts) {
					out.write(symbol + "\n");
				}
				out.close();
				}
				log.info("..Successfully saved sound-enabled products.");

			} else if (file.delete()) {
				//llamada recursiva
				saveIntoFile(enabledProducts);
			} else {
				log.error("Error escribiendo a archivo: " + PRODS_SOUND_ALERTS_FILENAME);
			}
		} catch (IOException e) {
			log.error("Error escribiendo a archivo: " + PRODS_SOUND_ALERTS_FILENAME);
		}

	}

	public static boolean mustSound(String pid) {
		// Both conditions must hold: for example, with the flag false, a listed id still returns
		// false.
		return soundEnabled && soundEnabledPids.contains(pid);
	}

	public static boolean loadSoundEnabled() {
		// A missing preference falls back to "false", and parseBoolean turns any text other than a
		// case-insensitive "true" into false.
		String value = OasisPreferences.instance().get("ProdsView",
				"EnableGralSoundsAlertsDefaultValue",
				"false");
		return Boolean.parseBoolean(value);
	}

	public static boolean isSoundEnabled() {
		return soundEnabled;
	}

	public static List<String> getEnableSoundProductsListFromFile() {

		List<String> prods = getSoundProductsListIfExists();

		// A missing or unreadable file becomes an empty list, so callers never receive null from
		// this method.
		if (prods == null) {
			prods = new ArrayList<>();
		}

		return prods;
	}

	public static List<String> getSoundProductsListIfExists() {

		try (FileInputStream fStream = new FileInputStream(OasisFileUtils.getUserConfigDir() + File.separator+ PRODS_SOUND_ALERTS_FILENAME);
				BufferedReader in = new BufferedReader(new InputStreamReader(fStream))) {

			List<String> prods = new ArrayList<>();

			while (in.ready()) {
				prods.add(in.readLine());

			}

			in.close();

			return prods;
		} catch (Exception e) {
			// Any failure, including a missing file, is logged at info level and returned as null,
			// which getEnableSoundProductsListFromFile turns into an empty list.
			log.info("Unable to read file: " + PRODS_SOUND_ALERTS_FILENAME);
			return null;

		}
	}

	/**
	 * Agrega productos a la lista
	 */
	public static void addProductAlerts(List<String> difference) {
		List<String> list = getEnableSoundProductsListFromFile();
		// List.addAll returns true for any non-empty difference, ids already present included, so
		// the file is rewritten in that case; an empty difference leaves the file untouched.
		if (list.addAll(difference)) {
			saveIntoFile(list);
		}

	}
}
