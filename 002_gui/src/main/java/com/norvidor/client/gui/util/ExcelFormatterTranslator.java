package com.norvidor.client.gui.util;

/**
 * Converts between Excel column letters ("A", "Z", "AA") and column numbers counted from 1, as
 * used in R1C1 references.
 */
public final class ExcelFormatterTranslator {

	private ExcelFormatterTranslator() {
	}

	/**
	 * "A" gives "1", "Z" gives "26", "AA" gives "27". Letters are read case-insensitively.
	 */
	public static String translateColName(String colName) {
		int number = 0;
		String name = colName.trim().toUpperCase();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c < 'A' || c > 'Z') {
				throw new IllegalArgumentException("Invalid Excel column: " + colName);
			}
			number = number * 26 + (c - 'A' + 1);
		}
		return String.valueOf(number);
	}

	/**
	 * "1" gives "A", "26" gives "Z", "27" gives "AA".
	 */
	public static String translateColNbrToName(String colNbr) {
		int number = Integer.parseInt(colNbr.trim());
		if (number < 1) {
			throw new IllegalArgumentException("Invalid Excel column number: " + colNbr);
		}
		StringBuilder name = new StringBuilder();
		while (number > 0) {
			int rest = (number - 1) % 26;
			name.insert(0, (char) ('A' + rest));
			number = (number - 1) / 26;
		}
		return name.toString();
	}
}
