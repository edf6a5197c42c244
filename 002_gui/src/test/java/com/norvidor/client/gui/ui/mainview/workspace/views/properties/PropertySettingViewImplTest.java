/*
 * Drives PropertySettingViewImpl through its Swing components as a user would: the combo box picks
 * the property name, the plain text field takes the value, and the button whose text equals
 * UPDATE_PROPERTY is clicked. The first test checks the OasisRegistry value, the change event for
 * that name and the echoed text. The second checks that an update with nothing selected, made
 * after postError, gives a plain message. Every component is built and touched inside
 * invokeAndWait, on the event dispatch thread.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.properties;

import static com.norvidor.client.gui.ui.mainview.model.Workspace.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.services.config.register.ApplicationPropertyChangedEvent;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.gui.ui.mainview.model.Workspace;

import java.awt.Color;
import java.awt.Component;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/**
 * Properties view (headless): Update stores the typed value under the chosen name in the registry,
 * which tells its listeners, and the view echoes what was set.
 */
class PropertySettingViewImplTest {

	@Test
	void updateSetsRegistryPropertyAndNotifiesListeners() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Workspace.emptyViewsMenu();
		BlockingQueue<String> changed = new LinkedBlockingQueue<String>();
		InternalEventService.getInstance().subscribe(ApplicationPropertyChangedEvent.class,
				ev -> changed.add(((ApplicationPropertyChangedEvent) ev).getName()));
		// A one-element array lets the lambda on the event thread hand the view back, since a
		// lambda may only capture effectively final locals.
		PropertySettingViewImpl[] view = new PropertySettingViewImpl[1];
		SwingUtilities.invokeAndWait(() -> view[0] = new PropertySettingViewImpl());

		SwingUtilities.invokeAndWait(() -> {
			List<Component> all = find(view[0], Component.class);
			for (Component c : all) {
				// The parent check skips a text field that serves as a combo box's editor, so only
				// the value field receives 750.
				if (c instanceof JComboBox) {
					((JComboBox<?>) c).setSelectedItem("pviRefresh");
				} else if (c instanceof JTextField && !(c.getParent() instanceof JComboBox)) {
					((JTextField) c).setText("750");
				}
			}
			// Update is clicked in a second pass, after both inputs are set, whatever order find
			// returns the components in.
			for (Component c : all) {
				if (c instanceof AbstractButton && PropertySettingViewImpl.UPDATE_PROPERTY.equals(((AbstractButton) c).getText())) {
					((AbstractButton) c).doClick();
				}
			}
		});

		assertEquals("750", OasisRegistry.instance().get(String.class, "pviRefresh"));
		String name;
		// Change events for other names may also be queued, so they are drained until pviRefresh
		// arrives. If a 5-second poll returns null instead, the assert below fails.
		do {
			name = changed.poll(5, TimeUnit.SECONDS);
		} while (name != null && !name.equals("pviRefresh"));
		assertEquals("pviRefresh", name);
		for (Component c : find(view[0], Component.class)) {
			if (c instanceof JTextArea) {
				assertEquals("Property 'pviRefresh' set to '750'", ((JTextArea) c).getText());
			}
		}
	}

	@Test
	void updateWithNothingSelectedAfterErrorShowsPlainMessage() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Workspace.emptyViewsMenu();
		PropertySettingViewImpl[] view = new PropertySettingViewImpl[1];
		JTextArea[] messages = new JTextArea[1];
		SwingUtilities.invokeAndWait(() -> {
			view[0] = new PropertySettingViewImpl();
			// The font size is raised both before and after the error, so the error's colours must
			// still be undone once the font has changed.
			view[0].increaseFontSize();
			view[0].postError("failed");
			// the font size changes while the error is shown
			view[0].increaseFontSize();
			List<Component> all = find(view[0], Component.class);
			for (Component c : all) {
				if (c instanceof JComboBox) {
					((JComboBox<?>) c).setSelectedItem(null);
				} else if (c instanceof JTextArea) {
					messages[0] = (JTextArea) c;
				}
			}
			for (Component c : all) {
				if (c instanceof AbstractButton && PropertySettingViewImpl.UPDATE_PROPERTY.equals(((AbstractButton) c).getText())) {
					((AbstractButton) c).doClick();
				}
			}
		});

		// With no selection, the name and value come out as empty strings. The red error
		// background and its foreground must not carry over to the plain message.
		assertEquals("Property '' set to ''", messages[0].getText());
		assertNotEquals(Color.RED, messages[0].getBackground());
		assertEquals(UIManager.getColor("TextArea.foreground"), messages[0].getForeground());
	}
}
