/*
 * Sends an ErrorEvent through ErrorEventHandler, and builds an exchange BusinessMessageReject that
 * the 5.0 reject handler turns into a BusinessReject. That reject is then added to the shared
 * error frame on the event thread. The frame's table model, alert count and status-bar button text
 * are then read back. The error event is added first and the reject last, and the assertions
 * expect the reject in row 0 and the error event in row 1.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.businesserror.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.norvidor.client.communications.fix.translators.handlers.fix_client.BusinessMessageRejectHandler5_0;
import com.norvidor.client.events.internal.BusinessReject;
import com.norvidor.client.events.internal.ErrorEvent;

import java.awt.GraphicsEnvironment;
import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

import quickfix.field.BusinessRejectReason;
import quickfix.field.RefMsgType;
import quickfix.field.Text;
import quickfix.fix50.BusinessMessageReject;

/**
 * Error alerts: an ErrorEvent and an exchange business reject (35=j) land in the error frame, whose
 * status-bar button counts them. Needs a display (xvfb-run in CI); skipped when headless.
 */
class ErrorAlertFrameTest {

	@Test
	void errorEventAndBusinessRejectAreListedAndCounted() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// getInstance hands out one shared frame; the count of 2 holds only if no other alert
		// reached it earlier in the same run.
		ErrorAlertFrame frame = ErrorAlertFrame.getInstance();
		ErrorEvent error = new ErrorEvent();
		error.setTitle("Trade report");
		error.setText("rejected by the exchange");
		new ErrorEventHandler().processEvent(error);

		// The reject refers to message type "AE" with reason UNSUPPORTED_MESSAGE_TYPE; its Text is
		// what the table must show.
		BusinessMessageReject j = new BusinessMessageReject(new RefMsgType("AE"),
				new BusinessRejectReason(BusinessRejectReason.UNSUPPORTED_MESSAGE_TYPE));
		j.set(new Text("Not served by this exchange"));
		// getClientEvents returns a list; its first element is cast to BusinessReject and would
		// fail with ClassCastException if the handler produced another event type first.
		BusinessReject reject = (BusinessReject) new BusinessMessageRejectHandler5_0().getClientEvents(j).get(0);
		// invokeAndWait runs addError on the event thread and returns only after it has finished,
		// so the table is filled before the assertions below read it.
		SwingUtilities.invokeAndWait(() -> frame.addError(new Date(), reject));

		TableModel rows = frame.getTableModel();
		assertEquals(2, frame.getAlertCount());
		// Row 0 is the reject: column 3 holds its Text and column 2 its referenced message type.
		assertEquals("Not served by this exchange", rows.getValueAt(0, 3));
		assertEquals("AE", rows.getValueAt(0, 2));
		// Row 1 is the ErrorEvent, with its title in column 1.
		assertEquals("Trade report", rows.getValueAt(1, 1));
		// The button text is the alert count as a string.
		assertEquals("2", frame.getAlertMessageButton().getText());
	}
}
