/*
 * Spreadsheet access levels a user permission can hold; UserPermissionImpl starts at NONE.
 */
package com.norvidor.client.webservices.dto;

public enum ExcelAccessType {
	NONE,
	MARKET_DATA,
	SPREADSHEET_TRADING
}
