/*
 * Fetches two reports from the web service: a summary for the day by an authenticated GET, and a
 * trade report by POSTing a JSON filter map. Both parse the reply into a DTO with JsonHelper. Both
 * turn any WSException into a ReportException and keep it as the cause. A main method runs the
 * summary request by hand against a test URL and logs the items.
 */
package com.norvidor.client.webservices.rest;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.util.JsonHelper;
import com.norvidor.client.webservices.ReportException;
import com.norvidor.client.webservices.WSException;
import com.norvidor.client.webservices.dto.SummaryDayItem;
import com.norvidor.client.webservices.dto.SummaryDayReportDTO;
import com.norvidor.client.webservices.dto.TradeReportDTO;
import com.norvidor.client.webservices.interfaces.OasisReportService;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RestReportService extends RestService implements OasisReportService {
	
	private static final Log log = LogFactory.getLog(RestReportService.class);
	
	public RestReportService() {
	}
	
	@Override
	public SummaryDayReportDTO getSummaryDayReport(User user) throws ReportException {		
		String url = "rest/report/summaryDayReport";
		log.info("GETting " + url);
		try {			
			String response = sendGetRequest(url, user);
			SummaryDayReportDTO report = JsonHelper.fromJsonString(response, SummaryDayReportDTO.class);
			// The report is logged twice at info level, once pretty-printed and once as compact
			// JSON. Both are built from the parsed DTO rather than from the raw reply.
			log.info("Pretty   Report JSON : " + System.lineSeparator() + JsonHelper.prettyPrint(report));
			log.info("Received Report JSON : " + System.lineSeparator() + JsonHelper.toJsonString(report));			
			return report;
		} catch (WSException e) {
			throw new ReportException(e);
		}
	}
	
	// Re-encodes the string as UTF-8 bytes and decodes them with the platform charset
	private String convertToUTF(String str) {
		return new String(str.getBytes(StandardCharsets.UTF_8 ) );
	}
	
	@Override
	public TradeReportDTO getTradeReport(User user, Map<String, List<Map<String, String>>> filters) throws ReportException {					
		String url = "rest/operations/consulting";
		log.info("POSTing " + url);
		String bodyISO = JsonHelper.toJsonString(filters);
		// The result then goes to sendPostRequest, whose entity escapes any character above 0xFF
		// as a JSON unicode escape.
		String body = convertToUTF(bodyISO);
		log.info("Trade report request UTF-8 : \n" + body);
		try {
			// Passing true asks for the Authorization header, which is still left out when the
			// user is null.
			String response = sendPostRequest(url, user, body, true);
			TradeReportDTO report = JsonHelper.fromJsonString(response, TradeReportDTO.class);
			if (log.isDebugEnabled()) {
				log.debug("Pretty   Report JSON : " + System.lineSeparator() + report);
			}
			return report;
		} catch (WSException e) {
			throw new ReportException("Trade report request failed", e);
		}
	}
	
	public static void main(String[] args) {
		RestReportService service = new RestReportService();
		// Request paths are appended straight after this value, so it must end with a slash.
		service.setTestURL("http://localhost:8080/ptp-webservices/");
		User user = new User("testuser");
		user.setPassword("PASSWORD_PLACEHOLDER");
		try {
			SummaryDayReportDTO report = service.getSummaryDayReport(user);
			log.info("Report : " + toString(report));
		} catch (Exception e) {
			log.error("", e);
		}
	}
	
	/**
	 * Builds one header line with the date, then one indented line per item using the item's own
	 * toString.
	 */
	private static String toString(SummaryDayReportDTO report) {
		String eol = System.getProperty("line.separator");
		String str = "Report " + report.getDate() + eol;
		for (SummaryDayItem item : report.getItems()) {
			str += "  " + item + eol;
		}
		return str;
	}
	
	
}
