package com.norvidor.client.gui.ui.login;

import java.io.File;

/**
 * File helpers for the file choosers.
 */
public class ImageUtils {

	private ImageUtils() {
	}

	/**
	 * @return the text after the last dot of the file name, as written, or null when there is none
	 */
	public static String getExtension(File f) {
		String name = f.getName();
		int i = name.lastIndexOf('.');
		if (i > 0 && i < name.length() - 1) {
			return name.substring(i + 1);
		}
		return null;
	}
}
