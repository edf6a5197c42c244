/*
 * Starts three named processing queues whose handlers all record their queue's name in one shared
 * queue. It then builds the command view on the event thread and clicks its toggle buttons,
 * finding each by component name. The MD_COMMAND toggle holds back a message put on DIRECT until
 * it is clicked a second time. With ER_DRY_COMMAND on, PARK-NORMAL's read count rises while no
 * handler runs. The queues are created and started before the view is built.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.command;

import static com.norvidor.client.gui.ui.mainview.model.Workspace.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.gui.ui.mainview.model.Workspace;
import com.norvidor.client.util.fixmq.ProcessingQueue;

import java.awt.Container;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import quickfix.fix50.News;

/**
 * Command view (headless): its toggle buttons pause and resume the inbound queues, and dry
 * extraction takes messages without processing them.
 */
class CommandViewImplTest {

	/**
	 * Shared by every queue's handler; each processed message adds that queue's name, so a poll
	 * tells which queue processed it.
	 */
	private final BlockingQueue<String> processed = new LinkedBlockingQueue<String>();

	@Test
	void togglesPauseResumeAndDryExtractTheQueues() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Workspace.emptyViewsMenu();
		ProcessingQueue direct = queue("DIRECT");
		queue("PARK-URGENT");
		ProcessingQueue normal = queue("PARK-NORMAL");
		// One-element holder so the lambda run on the event thread can hand the new view back to
		// the test thread.
		CommandViewImpl[] view = new CommandViewImpl[1];
		SwingUtilities.invokeAndWait(() -> view[0] = new CommandViewImpl());

		click(view[0], CommandViewImpl.MD_COMMAND);
		direct.put(new News());
		// An empty poll after 300 ms is what shows the message was held back while DIRECT is
		// paused.
		assertEquals(null, processed.poll(300, TimeUnit.MILLISECONDS));
		click(view[0], CommandViewImpl.MD_COMMAND);
		// The second click resumes the queue, and the held message must be processed within 5
		// seconds.
		assertEquals("DIRECT", processed.poll(5, TimeUnit.SECONDS));

		click(view[0], CommandViewImpl.ER_DRY_COMMAND);
		// The read count is sampled before the put, so any later increase comes from this message.
		long read = normal.getNumberRead();
		normal.put(new News());
		// Waits at most 50 × 100 ms = 5 s for the queue to read the message.
		for (int n = 0; n < 50 && normal.getNumberRead() == read; n++) {
			Thread.sleep(100);
		}
		assertTrue(normal.getNumberRead() > read);
		// The message was read but no handler added a name, which is what dry extraction means
		// here.
		assertEquals(null, processed.poll(300, TimeUnit.MILLISECONDS));
		// Clicks the toggle again so dry extraction is switched off at the end of the test.
		click(view[0], CommandViewImpl.ER_DRY_COMMAND);
	}

	/**
	 * Each queue gets a handler that records its name and a null second argument, and it is
	 * started before being returned so that it takes messages at once.
	 */
	private ProcessingQueue queue(String name) {
		ProcessingQueue queue = ProcessingQueue.newInstance(m -> processed.add(name), null, name);
		queue.start();
		return queue;
	}

	/**
	 * Finds the first toggle whose component name matches; get() throws NoSuchElementException
	 * when none does. The click runs through invokeAndWait, so its action has finished when this
	 * returns.
	 */
	private static void click(Container parent, String name) throws Exception {
		JToggleButton button = find(parent, JToggleButton.class).stream().filter(b -> name.equals(b.getName()))
				.findFirst().get();
		SwingUtilities.invokeAndWait(button::doClick);
	}
}
