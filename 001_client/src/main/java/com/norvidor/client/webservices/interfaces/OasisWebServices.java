/*
 * Single type joining the user, account, report and external-markets contracts.
 */
package com.norvidor.client.webservices.interfaces;

public interface OasisWebServices extends OasisUserService, OasisAccountService, OasisReportService, OasisExternalMarketsService {

}
