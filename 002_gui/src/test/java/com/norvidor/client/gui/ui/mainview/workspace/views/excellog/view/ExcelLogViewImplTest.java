/*
 * Builds the Excel log view on the event thread, activates it, and publishes one error and one
 * execution ExcelLogEvent through InternalEventService. The assertions take the first text area
 * found as the error log and the second as the execution log. The test waits for the texts, checks
 * them, then clicks the clean-errors button and checks that only the error log is emptied. It
 * unsubscribes the model's events at the end.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.excellog.view;

import static com.norvidor.client.gui.ui.mainview.model.Workspace.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.gui.events.internal.ExcelLogEvent;
import com.norvidor.client.gui.ui.mainview.model.Workspace;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The Excel log view shows the errors and executions the Excel contribution publishes, and
 * its clean buttons empty them.
 */
class ExcelLogViewImplTest {

	@Test
	void showsAndCleansTheExcelLog() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Workspace.emptyViewsMenu();
		ExcelLogViewImpl[] view = new ExcelLogViewImpl[1];
		SwingUtilities.invokeAndWait(() -> view[0] = new ExcelLogViewImpl());
		// opened from the Views menu, the view is activated only when it says it may be
		assertTrue(view[0].hasActiveDependentServices());
		// Activation runs on the event thread; the empty invokeAndWait after it returns only once
		// every task queued before it has run, so anything activate queued is done before the
		// events are published.
		SwingUtilities.invokeAndWait(() -> view[0].activate());
		SwingUtilities.invokeAndWait(() -> { });
		InternalEventService.getInstance().publish(new ExcelLogEvent(ExcelLogEvent.ERROR_LOG_TYPE, "Error en expresión: size<>0"));
		InternalEventService.getInstance().publish(new ExcelLogEvent(ExcelLogEvent.EXECUTION_LOG_TYPE, "OrderId= 7"));
		// find returns the text areas in component order; the assertions rely on index 0 being the
		// error log and index 1 the execution log.
		List<JTextArea> areas = find(view[0], JTextArea.class);
		// The button is picked by its action command; get() throws if no button has it.
		AbstractButton cleanErrors = find(view[0], AbstractButton.class).stream()
				.filter(b -> "cleanErrorsButton".equals(b.getActionCommand())).findFirst().get();
		// Waits at most 50 × 100 ms = 5 s for the execution area, filled by the later event, to
		// get any text.
		for (int i = 0; i < 50 && areas.get(1).getText().isEmpty(); i++) {
			Thread.sleep(100);
		}
		// Flushes the event thread again so both areas are read after any pending update.
		SwingUtilities.invokeAndWait(() -> { });
		// Only the end is matched, so whatever the view writes before the space is not checked;
		// each entry ends with a newline.
		assertTrue(areas.get(0).getText().endsWith(" Error en expresión: size<>0\n"));
		assertTrue(areas.get(1).getText().endsWith(" OrderId= 7\n"));

		// The click runs on the event thread and finishes before the next assertions.
		SwingUtilities.invokeAndWait(() -> cleanErrors.doClick());
		assertEquals("", areas.get(0).getText());
		assertTrue(areas.get(1).getText().endsWith(" OrderId= 7\n"));
		// Unsubscribes so later publishes in the same run no longer reach this view's model.
		view[0].getModel().unSubscribeEvents();
	}
}
