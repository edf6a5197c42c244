/*
 * Holds one DDE payload as text plus the arrival time the caller passes in; both values stay
 * mutable through setters.
 */
package com.norvidor.client.gui.services.excel.dde;

public class ExcelData {
	private String excelData;
	/**
	 * Tiempo de llegada
	 */
	private long timeArrived;
	public ExcelData(byte[] ddeData, long timeArrived) {
		// Bytes are decoded with the platform default charset.
		this.excelData = new String(ddeData);
		this.timeArrived = timeArrived;
	}
	public String getExcelData() {
		return excelData;
	}
	public void setExcelData(String excelData) {
		this.excelData = excelData;
	}
	public long getTimeArrived() {
		return timeArrived;
	}
	public void setTimeArrived(long timeArrived) {
		this.timeArrived = timeArrived;
	}
}
