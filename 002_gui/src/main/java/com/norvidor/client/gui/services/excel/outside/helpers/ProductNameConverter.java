package com.norvidor.client.gui.services.excel.outside.helpers;

/**
 * Traduce nombres de productos (y cuentas) entre la aplicación y Excel. Excel no admite espacios
 * en los items DDE y la contribución desde Excel los elimina, por eso los espacios viajan como '_'.
 * Se usa como singleton (SingletonRegistry).
 */
public class ProductNameConverter {

	private static final char APP_SPACE = ' ';
	private static final char EXCEL_SPACE = '_';

	/**
	 * "MERV - GGAL" gives "MERV_-_GGAL". A null name stays null.
	 */
	public String convertProductNameFromAppToExcel(String appName) {
		return appName == null ? null : appName.replace(APP_SPACE, EXCEL_SPACE);
	}

	/**
	 * Inverse of convertProductNameFromAppToExcel: "MERV_-_GGAL" gives "MERV - GGAL".
	 */
	public String convertProductNameFromExcelToApp(String excelName) {
		return excelName == null ? null : excelName.replace(EXCEL_SPACE, APP_SPACE);
	}
}
