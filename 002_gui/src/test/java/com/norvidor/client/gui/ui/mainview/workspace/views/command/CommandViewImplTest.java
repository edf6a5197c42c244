package com.norvidor.client.gui.ui.mainview.workspace.views.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.ui.mainview.view.ViewsMenuGeneratorHelper;
import com.norvidor.client.util.fixmq.ProcessingQueue;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import quickfix.Message;
import quickfix.fix50.News;

/**
 * Command view (headless): its toggle buttons pause and resume the inbound queues, and dry
 * extraction takes messages without processing them.
 */
class CommandViewImplTest {

	private final BlockingQueue<String> processed = new LinkedBlockingQueue<String>();

	@AfterEach
	void dropStandInMenu() {
		SingletonRegistry.remove(ViewsMenuGeneratorHelper.class);
	}

	@Test
	void togglesPauseResumeAndDryExtractTheQueues() throws Exception {
		System.setProperty("java.awt.headless", "true");
		SingletonRegistry.remove(ViewsMenuGeneratorHelper.class);
		SingletonRegistry.set(ViewsMenuGeneratorHelper.class, new ViewsMenuGeneratorHelper() {
			@Override
			public JMenu getViewsMenu() {
				return new JMenu();
			}
		});
		ProcessingQueue direct = queue("DIRECT");
		queue("PARK-URGENT");
		ProcessingQueue normal = queue("PARK-NORMAL");
		CommandViewImpl[] view = new CommandViewImpl[1];
		SwingUtilities.invokeAndWait(() -> view[0] = new CommandViewImpl());

		click(view[0], CommandViewImpl.MD_COMMAND);
		direct.put(news());
		assertEquals(null, processed.poll(300, TimeUnit.MILLISECONDS));
		click(view[0], CommandViewImpl.MD_COMMAND);
		assertEquals("DIRECT", processed.poll(5, TimeUnit.SECONDS));

		click(view[0], CommandViewImpl.ER_DRY_COMMAND);
		long read = normal.getNumberRead();
		normal.put(news());
		for (int n = 0; n < 50 && normal.getNumberRead() == read; n++) {
			Thread.sleep(100);
		}
		assertTrue(normal.getNumberRead() > read);
		assertEquals(null, processed.poll(300, TimeUnit.MILLISECONDS));
		click(view[0], CommandViewImpl.ER_DRY_COMMAND);
	}

	private ProcessingQueue queue(String name) {
		ProcessingQueue queue = ProcessingQueue.newInstance(m -> processed.add(name), null, name);
		queue.start();
		return queue;
	}

	private static Message news() {
		return new News();
	}

	private static void click(Container parent, String name) throws Exception {
		JToggleButton button = find(parent, name);
		SwingUtilities.invokeAndWait(button::doClick);
	}

	private static JToggleButton find(Container parent, String name) {
		for (Component c : parent.getComponents()) {
			if (c instanceof JToggleButton && name.equals(c.getName())) {
				return (JToggleButton) c;
			}
			if (c instanceof Container) {
				JToggleButton found = find((Container) c, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
