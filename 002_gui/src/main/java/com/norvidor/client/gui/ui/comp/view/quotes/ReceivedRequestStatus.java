/*
 * Enumerates six statuses, RECEIVED through TRADED, with no fields or behavior.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

public enum ReceivedRequestStatus {
	RECEIVED, QUOTED, EXPIRED, REJECTED, DECLINED, TRADED
}
