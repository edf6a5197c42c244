package com.norvidor.client.gui.ui.mainview.workspace.views.excellog.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.events.internal.ExcelLogEvent;
import com.norvidor.client.gui.ui.mainview.view.ViewsMenuGeneratorHelper;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Job 74: the Excel log view shows the errors and executions the Excel contribution publishes, and
 * its clean buttons empty them.
 */
class ExcelLogViewImplTest {

	@Test
	void showsAndCleansTheExcelLog() throws Exception {
		System.setProperty("java.awt.headless", "true");
		// the Views submenu of the view popup needs the perspectives config of a logged-in session
		SingletonRegistry.set(ViewsMenuGeneratorHelper.class, new ViewsMenuGeneratorHelper() {
			@Override
			public JMenu getViewsMenu() {
				return new JMenu();
			}
		});
		ExcelLogViewImpl[] view = new ExcelLogViewImpl[1];
		SwingUtilities.invokeAndWait(() -> view[0] = new ExcelLogViewImpl());
		// opened from the Views menu, the view is activated only when it says it may be
		assertTrue(view[0].hasActiveDependentServices());
		SwingUtilities.invokeAndWait(() -> view[0].activate());
		SwingUtilities.invokeAndWait(() -> { });
		InternalEventService.getInstance().publish(new ExcelLogEvent(ExcelLogEvent.ERROR_LOG_TYPE, "Error en expresión: size<>0"));
		InternalEventService.getInstance().publish(new ExcelLogEvent(ExcelLogEvent.EXECUTION_LOG_TYPE, "OrderId= 7"));
		List<JTextArea> areas = new ArrayList<JTextArea>();
		List<AbstractButton> buttons = new ArrayList<AbstractButton>();
		collect(view[0], areas, buttons);
		for (int i = 0; i < 50 && areas.get(1).getText().isEmpty(); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(areas.get(0).getText().endsWith(" Error en expresión: size<>0\n"));
		assertTrue(areas.get(1).getText().endsWith(" OrderId= 7\n"));

		SwingUtilities.invokeAndWait(() -> buttons.get(0).doClick());
		assertEquals("", areas.get(0).getText());
		assertTrue(areas.get(1).getText().endsWith(" OrderId= 7\n"));
		view[0].getModel().unSubscribeEvents();
	}

	private static void collect(Container c, List<JTextArea> areas, List<AbstractButton> buttons) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTextArea) {
				areas.add((JTextArea) child);
			} else if (child instanceof AbstractButton && "cleanErrorsButton".equals(((AbstractButton) child).getActionCommand())) {
				buttons.add((AbstractButton) child);
			} else if (child instanceof Container) {
				collect((Container) child, areas, buttons);
			}
		}
	}
}
