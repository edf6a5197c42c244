package com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.handlers;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.gui.events.internal.DoStopExcelContributionEvent;

import java.util.Map;

/**
 * Handler del menú de stop contribution de excel
 *
 */
public class ExcelContribStopMenuHandler implements Feasible {

	/**
	 * Realiza la tarea al ser accionado
	 */
	@Override
	public void execute(final String newViewClassName, final Map<String, Object> context) {
		/*
		 * publica el evento para detener la contribucion a excel
		 */
		InternalEventService.getInstance().publish(
				new DoStopExcelContributionEvent(2));
	}
}
