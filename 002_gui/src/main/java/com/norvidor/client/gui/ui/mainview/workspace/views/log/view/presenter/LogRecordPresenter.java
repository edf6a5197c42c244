/*
 * Contract for assigning display colors to a wrapped log record and returning the wrapper.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter;

import com.norvidor.client.gui.services.log.color.LogRecordColorWrapper;

public interface LogRecordPresenter {
	public LogRecordColorWrapper present (LogRecordColorWrapper wrapper);
}
