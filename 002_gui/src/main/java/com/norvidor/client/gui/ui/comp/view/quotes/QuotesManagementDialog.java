/*
 * Shows a single non-modal window holding up to two quote panels, one for sent and one for
 * received requests, stacked vertically. Which panels exist is fixed at construction from
 * QuotesManager capabilities, and the other methods check for them before use, apart from the
 * fallback in focusOnTable. instance builds the dialog, initializes and places the panels, centers
 * it, feeds them the manager's current requests and subscribes to theme changes, and resetInstance
 * undoes this so the next call starts over. Callers push new and changed requests through inform
 * and notifyUpdate, which forward to each panel that exists.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.events.internal.LookAndFeelThemeChangedEvent;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuotesManagementDialog extends JDialog implements Subscriber {
	private static final Log log = LogFactory
			.getLog(QuotesManagementDialog.class);

	private static final int INSETS = 10;

	/**
	 * Height doubles to 500 when both panels are shown; with one panel it stays 250.
	 */
	private static final Dimension PREFERRED_SIZE_1 = new Dimension(1300, 250);
	private static final Dimension PREFERRED_SIZE_2 = new Dimension(1300, 500);

	/**
	 * Shared instance, guarded by the class lock that both synchronized static methods take.
	 */
	private static QuotesManagementDialog managementDialog;

	private SentRequestsPanel sentRequestsPanel;
	private ReceivedRequestsPanel receivedRequestsPanel;

	private AbstractAction closeAction = new CloseDialogAction();

	/**
	 * On first use runs construction, init, centering, initial load and event subscription in that
	 * sequence; later calls return the same dialog without reloading data.
	 */
	public static synchronized QuotesManagementDialog instance() {
		if (managementDialog == null) {
			managementDialog = new QuotesManagementDialog(getMainWindow());
			managementDialog.init();
			managementDialog.setLocationRelativeTo(getMainWindow());
			managementDialog.loadInitialData();
			managementDialog.subscribeEvents();
		}
		return managementDialog;
	}

	/**
	 * Hides, disposes and unsubscribes before dropping the reference, so the old dialog gets no
	 * more theme events and the next instance call rebuilds from the current capabilities.
	 */
	public static synchronized void resetInstance() {
		if (managementDialog != null) {
			managementDialog.setVisible(false);
			managementDialog.dispose();
			managementDialog.unsubscribeEvents();
			managementDialog = null;
		}
	}

	private QuotesManagementDialog(JFrame parent) {
		super(parent, false);
		createComponents();
	}

	private void init() {
		if (hasSentRequestsPanel()) {
			sentRequestsPanel.init();
		}
		if (hasReceivedRequestsPanel()) {
			receivedRequestsPanel.init();
		}

		placeComponents();
		bindSpecialKeys();
	}

	private void subscribeEvents() {
		try {
			InternalEventService.getInstance().subscribe(
					LookAndFeelThemeChangedEvent.class, this);
		} catch (InvalidEventTypeException e) {
			log.error("", e);
		}
	}

	private void unsubscribeEvents() {
		try {
			InternalEventService.getInstance().unsubscribe(
					LookAndFeelThemeChangedEvent.class, this);
		} catch (InvalidEventTypeException e) {
			log.error("", e);
		}
	}

	private static MainWindow getMainWindow() {
		return GUIConnectionAdmin.getInstance().getMainWindow();
	}

	/**
	 * Prefers the sent-requests panel; at least one panel must exist, since the fallback calls the
	 * received panel without a null check.
	 */
	public void focusOnTable() {
		if (hasSentRequestsPanel()) {
			sentRequestsPanel.focusOnTable();
		} else {
			receivedRequestsPanel.focusOnTable();
		}
	}

	private void createComponents() {

		// The sent-requests panel is created only when canReceiveQuotes is true and the
		// received-requests panel only when canSendQuotes is true, so both, one or neither may
		// exist.
		if (QuotesManager.instance().canReceiveQuotes()) {
			sentRequestsPanel = new SentRequestsPanel();
		}
		if (QuotesManager.instance().canSendQuotes()) {
			receivedRequestsPanel = new ReceivedRequestsPanel();
		}

	}

	/**
	 * Looks up QuotesManager through ServiceManager, logging and returning null if the lookup
	 * throws ServiceException.
	 */
	public QuotesManager getRFQManager() {
		try {
			return ServiceManager.getInstance().getService(
					QuotesManager.class);
		} catch (ServiceException e) {
			log.error("", e);
		}
		return null;
	}

	/**
	 * Each panel that exists is sent the manager's full request list, fetched again for each
	 * panel.
	 */
	private void loadInitialData() {

		if (hasSentRequestsPanel()) {
			// Each panel takes only the requests it allows, as inform does.
			for (QuoteRequest request : getRFQManager().getQuoteRequests()) {
				sentRequestsPanel.inform(request);
			}
		}

		if (hasReceivedRequestsPanel()) {
			for (QuoteRequest request : getRFQManager().getQuoteRequests()) {
				receivedRequestsPanel.inform(request);
			}
		}
	}

	private boolean hasSentRequestsPanel() {
		return sentRequestsPanel != null;
	}

	private boolean hasReceivedRequestsPanel() {
		return receivedRequestsPanel != null;
	}

	private void placeComponents() {
		Dimension size = hasSentRequestsPanel() && hasReceivedRequestsPanel() ? PREFERRED_SIZE_2
				: PREFERRED_SIZE_1;
		setPreferredSize(size);
		setSize(size);
		// Built only during the first init, so a later change of logged user shows up only after
		// resetInstance and a new instance call.
		String title = Lang.instance().getLocalString(
				I18N.QuotesManagementDialog_title)
				+ " ("
				+ MainWindow.getLoggedUserFromConnectionService()
				+ ")";

		setTitle(title);

		getContentPane().setLayout(new GridBagLayout());

		int position = 0;

		// position advances only for panels actually added, so a lone received panel takes row 0
		// instead of leaving it empty.
		if (hasSentRequestsPanel()) {
			addBasePanel(sentRequestsPanel, position++);
		}

		if (hasReceivedRequestsPanel()) {
			addBasePanel(receivedRequestsPanel, position++);
		}
	}

	private void addBasePanel(BaseQuotesPanel panel, int position) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = position;
		c.insets = new Insets(INSETS, INSETS, 0, INSETS);
		c.anchor = GridBagConstraints.PAGE_START;
		// Both panels use the same weights, so spare height is split evenly between them when both
		// are shown.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0.3;
		c.weighty = 0.3;
		this.getContentPane().add(panel, c);
	}

	/**
	 * Entry point for request data, distinct from the inform(GenericEvent) overload that handles
	 * subscribed events.
	 */
	public void inform(QuoteRequest request) {
		if (hasSentRequestsPanel()) {
			sentRequestsPanel.inform(request);
		}
		if (hasReceivedRequestsPanel()) {
			receivedRequestsPanel.inform(request);
		}
	}

	/**
	 * Passes a change to an already known request on to each panel that exists.
	 */
	public void notifyUpdate(QuoteRequest request) {
		if (hasSentRequestsPanel()) {
			sentRequestsPanel.notifyUpdate(request);
		}
		if (hasReceivedRequestsPanel()) {
			receivedRequestsPanel.notifyUpdate(request);
		}
	}
	
	@SuppressWarnings("serial")
	class CloseDialogAction extends AbstractAction {
		/**
		 * Hides rather than disposes, so the shared dialog stays reusable and keeps its rows.
		 */
		public void actionPerformed(ActionEvent e) {
			setVisible(false);
		}
	}
	

	/**
	 * This binds the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT input map, so Escape acts while the content
	 * pane or any component inside it has focus.
	 */
	private void bindSpecialKeys() {
		((JPanel) this.getContentPane()).getInputMap(
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke("pressed ESCAPE"), "closeDialog");
		((JPanel) this.getContentPane()).getActionMap().put("closeDialog",
				closeAction);
	}	
	
	/**
	 * Returns the same action bound to Escape, so other controls can close the dialog the same
	 * way.
	 */
	public AbstractAction getCloseAction() {
		return closeAction;
	}	

	/**
	 * Only LookAndFeelThemeChangedEvent is subscribed, so any event here means the theme changed
	 * and the whole component tree is restyled.
	 */
	@Override
	public void inform(GenericEvent event) {
		SwingUtilities.updateComponentTreeUI(this);
	}

}
