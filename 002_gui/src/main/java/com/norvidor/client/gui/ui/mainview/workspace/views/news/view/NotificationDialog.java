/*
 * Non-modal, reusable news dialog fed by the internal event service. The constructor subscribes it
 * to NewsEvent, and inform moves each event onto the event thread, where newsUpdated rebuilds the
 * list from NewsManager and the main window counters go up. The list model holds the News objects
 * themselves, so the mark buttons change their read flags in place and a repaint is enough for the
 * renderer to pick them up. Selecting an entry copies its subject, message and link into the text
 * area below.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.news.view;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.preferences.NewsPreferencesEditor;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.util.ClipPlayer;
import com.norvidor.client.gui.util.TimeUtils;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.news.News;
import com.norvidor.client.services.news.NewsEvent;
import com.norvidor.client.services.news.NewsManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Lists the news of the session, newest first and unread ones in bold, with the text of the
 * selected one below. On every news it refreshes, counts it on the main window's news button and
 * floater, and plays a sound when the news preferences ask for it.
 */
public class NotificationDialog extends JDialog implements Subscriber {

	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory.getLog(NotificationDialog.class);

	private static final String NEWS_SOUND = "beep-09.wav";

	private final DefaultListModel<News> listModel = new DefaultListModel<News>();
	private final JList<News> newsList = new JList<News>(listModel);
	private final JTextArea messageArea = new JTextArea(6, 50);

	public NotificationDialog() {
		// Has no owner frame and is not modal, so other windows stay usable while it is open.
		super((Frame) null, Lang.instance().getLocalString(I18N.NotificationDialog_title), false);
		// Closing only hides it, so the instance, its list and its event subscription live on.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		initComponents();
		try {
			// Events can arrive as soon as the constructor runs. If subscribing fails, the error
			// is only logged, and the list then changes only through direct newsUpdated calls.
			InternalEventService.getInstance().subscribe(NewsEvent.class, this);
		}
		catch (InvalidEventTypeException e) {
			log.error("", e);
		}
	}

	private void initComponents() {
		newsList.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				News news = (News) value;
				// Without a market segment the line is the time, two spaces and the subject. With
				// one, the segment in brackets and two more spaces come before the subject.
				String text = TimeUtils.getTimeString(news.getTime().getTime()) + "  "
						+ (news.getMarketSegment() == null ? "" : "[" + news.getMarketSegment() + "]  ") + news.getSubject();
				super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
				// The renderer component is reused for every row, so the font is set on each call,
				// to plain as well as to bold.
				setFont(getFont().deriveFont(news.isRead() ? Font.PLAIN : Font.BOLD));
				return this;
			}
		});
		newsList.addListSelectionListener(e -> showSelected());
		messageArea.setEditable(false);
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);

		JPanel buttons = new JPanel();
		buttons.add(markButton(I18N.NotificationDialog_markAsRead, true, false));
		buttons.add(markButton(I18N.NotificationDialog_markAsUnread, false, false));
		buttons.add(markButton(I18N.NotificationDialog_markAllAsRead, true, true));
		buttons.add(markButton(I18N.NotificationDialog_markAllAsUnread, false, true));

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(newsList),
				new JScrollPane(messageArea));
		split.setResizeWeight(0.6);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setPreferredSize(new Dimension(600, 450));
		pack();
	}

	private JButton markButton(I18N label, final boolean read, final boolean all) {
		JButton button = new JButton(Lang.instance().getLocalString(label));
		button.addActionListener(e -> {
			// All takes a copy of every element. Otherwise the selection is used, and with nothing
			// selected the button does nothing.
			List<News> items = all ? Collections.list(listModel.elements()) : newsList.getSelectedValuesList();
			for (News news : items) {
				news.setRead(read);
			}
			// Only the read flags changed and the model was not told, so the list is repainted
			// rather than notified.
			newsList.repaint();
		});
		return button;
	}

	private void showSelected() {
		News news = newsList.getSelectedValue();
		if (news == null) {
			messageArea.setText("");
			return;
		}
		String url = news.getUrl() == null || news.getUrl().isEmpty() ? "" : "\n\n" + news.getUrl();
		messageArea.setText(news.getSubject() + "\n\n" + (news.getMessage() == null ? "" : news.getMessage()) + url);
		// Moves the caret to the start so a long message shows from its top.
		messageArea.setCaretPosition(0);
	}

	/**
	 * Reloads the list from the news service, keeping the selection when it is still there.
	 */
	public void newsUpdated() {
		// Read before clear, which empties the selection.
		News selected = newsList.getSelectedValue();
		listModel.clear();
		try {
			for (News news : ServiceManager.getInstance().getService(NewsManager.class).getAllNews()) {
				listModel.addElement(news);
			}
		}
		catch (ServiceException e) {
			log.warn("News service not available: " + e.getMessage());
		}
		if (selected != null) {
			// Reselecting also runs showSelected through the selection listener. If no reloaded
			// element equals the old one, nothing is selected.
			newsList.setSelectedValue(selected, true);
		}
	}

	@Override
	public void inform(GenericEvent ev) {
		if (!(ev instanceof NewsEvent)) {
			return;
		}
		// inform may arrive off the event thread, so all Swing work is posted. Each NewsEvent adds
		// one to the counters even though the list is rebuilt in full.
		SwingUtilities.invokeLater(() -> {
			newsUpdated();
			MainWindow mainWindow = GUIConnectionAdmin.getInstance().getMainWindow();
			mainWindow.getNewsButton().increment();
			// The floater may be missing, while the news button is used without a check.
			if (mainWindow.getNotificationFloater() != null) {
				mainWindow.getNotificationFloater().increment();
			}
			if (isSoundEnabled()) {
				ClipPlayer.playSound(NEWS_SOUND);
			}
		});
	}

	private boolean isSoundEnabled() {
		try {
			return SingletonRegistry.getSingleton(NewsPreferencesEditor.class).getEnableSound();
		}
		catch (ConfigurationException e) {
			log.error("", e);
			return false;
		}
	}
}
