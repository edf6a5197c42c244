/*
 * Report queries for a user: a summary of the day and a filtered trade report.
 */
package com.norvidor.client.webservices.interfaces;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.webservices.ReportException;
import com.norvidor.client.webservices.dto.SummaryDayReportDTO;
import com.norvidor.client.webservices.dto.TradeReportDTO;

import java.util.List;
import java.util.Map;

public interface OasisReportService {
	SummaryDayReportDTO getSummaryDayReport(User user) throws ReportException;
	/**
	 * filter maps each key to a list of string-keyed maps.
	 */
	TradeReportDTO getTradeReport(User user, Map<String, List<Map<String, String>>> filter) throws ReportException;
}
