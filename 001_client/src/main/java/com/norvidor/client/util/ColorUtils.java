package com.norvidor.client.util;

import java.awt.Color;

/**
 * Colors as the "R,G,B" text used in configuration files and preferences, e.g. "64,64,64".
 */
public final class ColorUtils {

	private ColorUtils() {
	}

	/**
	 * Reads "R,G,B", with or without spaces after the commas. Null gives null (optional attributes).
	 */
	public static Color convertStringToColor(String rgb) {
		if (rgb == null) {
			return null;
		}
		String[] parts = rgb.split(",");
		return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
				Integer.parseInt(parts[2].trim()));
	}

	/**
	 * Writes "R,G,B".
	 */
	public static String convertColorToString(Color color) {
		return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
	}
}
