/*
 * Routes quote-related events from the internal event service to the quotes GUI, and keeps one
 * entry dialog and one result dialog per quote request ID. The single instance subscribes to
 * fourteen event types when it is built. Each event arrives in inform, which defers its work
 * through SwingTools.invokeLater, refreshes the shared management dialog and, depending on the
 * event, disables a per-request dialog or raises an alert gated by the main window's menu
 * settings. Public open methods create or reuse dialogs held in two maps keyed by request ID.
 * resetInstance unsubscribes, disposes every dialog and resets the management dialog and alert
 * factory, so the next instance call starts afresh.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.events.internal.QuoteEntryAccepted;
import com.norvidor.client.arch.quotes.events.internal.QuoteEntryOperated;
import com.norvidor.client.arch.quotes.events.internal.QuoteEntryRejected;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestAcked;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestExpired;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestReceived;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestRejected;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestResponded;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestSent;
import com.norvidor.client.arch.quotes.events.internal.QuoteResultActioned;
import com.norvidor.client.arch.quotes.events.internal.QuoteResultAdded;
import com.norvidor.client.arch.quotes.events.internal.QuoteResultExpired;
import com.norvidor.client.arch.quotes.events.internal.QuoteResultPassed;
import com.norvidor.client.arch.quotes.events.internal.QuotedOrderRejected;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton class responsable of handling all views related use cases
 * involving quotes.<br/>
 * This class act as the Controller of the Model View Controller pattern.<br/>
 * All views requests have to be pasted to the view manager, which decides
 * which view has to be displayed.
 */
public class ViewManager implements Subscriber {


	/**
	 * Package-visible and not final, so other code in this package can change it at runtime; when
	 * false, getLoggedUser returns an empty name instead of asking the connection manager.
	 */
	static boolean DISPLAY_USER_IN_DIALOGS = true;
	
	private static final Log log = LogFactory.getLog(ViewManager.class);
	
	/**
	 * The class singleton instance.
	 */
	private static ViewManager viewManager;

	/**
	 * The view controller singleton acessor.
	 */
	public synchronized static ViewManager instance() {
		// Creation happens under the class lock, so concurrent first calls build only one
		// instance; building it also subscribes it to the event service through the constructor.
		if (null == viewManager) {
			viewManager = new ViewManager();
		}
		return viewManager;
	}
	
	/**
	 * Discards the singleton instance, closing its dialogs and resetting the
	 * management dialog and alert factory.
	 */
	public synchronized static void resetInstance() {
		if (null != viewManager) {
			// clear runs first, so the old instance leaves the event service and its dialogs are
			// disposed before the shared management dialog and alert factory are reset.
			viewManager.clear();
			
			QuotesManagementDialog.resetInstance();
			QuotesAlertFactory.reset();
		}
		// Nulled even when no instance existed; the next instance call constructs and resubscribes
		// a new manager.
		viewManager = null;
	}
	
	/**
	 * Removes this manager from all fourteen event subscriptions, then hides and disposes every
	 * tracked dialog of both kinds and empties both maps.
	 */
	private void clear() {
		unsubscribeEvents();
		
		for (QuoteResultDialog dialog : quoteResultDialogs.values()) {
			dialog.setVisible(false);
			dialog.dispose();
		}
		quoteResultDialogs.clear();
		
		for (QuoteEntryDialog dialog : quoteEntryDialogs.values()) {
			dialog.setVisible(false);
			dialog.dispose();
		}
		quoteEntryDialogs.clear();
	}

	/**
	 * Map of open quote result dialogs.
	 */
	private Map<String, QuoteResultDialog> quoteResultDialogs = new HashMap<String, QuoteResultDialog>();

	/**
	 * Map of open quote entry dialogs.
	 */
	private Map<String, QuoteEntryDialog> quoteEntryDialogs = new ConcurrentHashMap<String, QuoteEntryDialog>();

	
	/**
	 * Private constructor.
	 */
	private ViewManager() {
		// Subscribing in the constructor means that obtaining the instance is what starts event
		// delivery; a failure on any type is logged and the types after it are not subscribed (see
		// subscribeEvents).
		subscribeEvents();
	}

	/**
	 * Informs an event received from the model.
	 * 
	 * @param evt
	 *            the event received from the model.
	 */
	public void inform(final GenericEvent evt) {
		// All handling is wrapped in a Runnable and deferred through SwingTools.invokeLater, so
		// inform returns at once and the dialogs are touched only from that runner.
		final Runnable runner = new Runnable() {
			public void run() {
				// Fetched once per event; every branch below reports the event's request to this
				// shared dialog, either through inform or through notifyUpdate.
				QuotesManagementDialog managementDialog = QuotesManagementDialog.instance();
				
				if (evt instanceof QuoteRequestSent) {
					QuoteRequestSent event = (QuoteRequestSent) evt;
					managementDialog.inform(event.getRequest());
				}
				
				// The chain starts with a separate if, so a QuoteRequestSent event is also tested
				// against every branch below; all later branches are else-if, so at most one of
				// them runs.
				if (evt instanceof QuoteRequestAcked) {
					QuoteRequestAcked event = (QuoteRequestAcked) evt;
					managementDialog.inform(event.getRequest());
				}
				
				else if (evt instanceof QuoteRequestReceived) {
					
					QuoteRequestReceived event = (QuoteRequestReceived) evt;
					managementDialog.inform(event.getRequest());
					log.debug("Received QuoteRequestReceived event " + 
							event.getRequest());
					
					// The popup is suppressed while the management dialog is visible, where the
					// new request already appears; showRequestAlert applies the menu-item setting
					// as a second gate.
					if (!isManagementDialogVisible()) {
						log.debug("Showing popup for request " + 
								event.getRequest());
						showRequestAlert();
					}
					else {
						log.debug("NOT showing popup for request " + 
								event.getRequest());
					}
				}
				else if (evt instanceof QuoteRequestRejected) {
					QuoteRequestRejected event = (QuoteRequestRejected) evt;
					managementDialog.inform(event.getRequest());
				} 
				else if (evt instanceof QuoteRequestExpired) {
					QuoteRequestExpired event = (QuoteRequestExpired) evt;
					managementDialog.notifyUpdate(event.getRequest());
					// The entry dialog is looked up by the local request ID, while the user-facing
					// popup below shows the server ID.
					disableQuoteEntryDialog(event.getRequest().getQuoteReqID());
					// The no-quotes popup appears only when QuotesManager reports that this client
					// can receive quotes and, inside showNoQuotes, the quotes menu item is also
					// enabled.
					if (QuotesManager.instance().canReceiveQuotes()) {
						showNoQuotes(event.getRequest().getQuoteReqServerID());
					}
				} 
				else if (evt instanceof QuoteRequestResponded) {
					QuoteRequestResponded event = (QuoteRequestResponded) evt;
					managementDialog.notifyUpdate(event.getRequest());
					// Disables entry on the open dialog for the responded request, if one is
					// tracked; a request with no entry dialog is ignored.
					disableQuoteEntryDialog(event.getRequest().getQuoteReqID());
				} 
				else if (evt instanceof QuoteEntryRejected) {
					QuoteEntryRejected event = (QuoteEntryRejected) evt;
					managementDialog.notifyUpdate(event.getRequest());
				}
				else if (evt instanceof QuoteEntryOperated) {
					QuoteEntryOperated event = (QuoteEntryOperated) evt;
					managementDialog.notifyUpdate(event.getRequest());
				}
				else if (evt instanceof QuotedOrderRejected) {
					QuotedOrderRejected event = (QuotedOrderRejected) evt;
					managementDialog.notifyUpdate(event.getRequest());
				}
				else if (evt instanceof QuoteEntryAccepted) {
					QuoteEntryAccepted event = (QuoteEntryAccepted) evt;
					managementDialog.notifyUpdate(event.getRequest());
				} 
				else if (evt instanceof QuoteResultAdded) {
					QuoteResultAdded event = (QuoteResultAdded) evt;
					managementDialog.inform(event.getRequest());
					
					// Example: with the management dialog hidden and quotedFor false for the
					// request ID, a result alert opens; if the dialog is visible or quotedFor
					// returns true, only the management dialog is updated.
					if (!isManagementDialogVisible()
							&& !QuotesManager.instance().quotedFor(event.getRequest().getQuoteReqID())) {
						showResultAlert();
					}
				} 
				else if (evt instanceof QuoteResultExpired) {
					QuoteResultExpired event = (QuoteResultExpired) evt;
					managementDialog.inform(event.getRequest());
					// Expired, actioned and passed results all end the same way: the request's
					// result dialog, if open, has its confirm disabled.
					disableQuoteConfirmDialog(event.getRequest().getQuoteReqID());
				} 
				else if (evt instanceof QuoteResultActioned) {
					QuoteResultActioned event = (QuoteResultActioned) evt;
					managementDialog.inform(event.getRequest());
					disableQuoteConfirmDialog(event.getRequest().getQuoteReqID());
				}
				else if (evt instanceof QuoteResultPassed) {
					QuoteResultPassed event = (QuoteResultPassed) evt;
					managementDialog.inform(event.getRequest());
					disableQuoteConfirmDialog(event.getRequest().getQuoteReqID());
				}
			}
		};
		SwingTools.invokeLater(runner);
	}

	/**
	 * Opens an edit dialog for editing a quote.
	 * 
	 * @param request
	 *            the quote request object.
	 */
	public void openQuoteEntryDialog(final QuoteRequest request) {
		final Runnable r = new Runnable() {
			public void run() {
				// One entry dialog per request ID; a ConcurrentHashMap rejects null keys, so a
				// request with a null ID makes this lookup throw a NullPointerException.
				QuoteEntryDialog quoteEntryDialog = quoteEntryDialogs.get(request.getQuoteReqID());
				if (quoteEntryDialog == null) {
					QuotesManagementDialog managementDialog = QuotesManagementDialog.instance();
					// The management dialog is the owner, and the position relative to it is set
					// only on creation, so a reopened dialog keeps wherever the user left it.
					quoteEntryDialog = new QuoteEntryDialog(managementDialog, request);
					
					quoteEntryDialogs.put(request.getQuoteReqID(), quoteEntryDialog);
					quoteEntryDialog.setLocationRelativeTo(managementDialog);
					quoteEntryDialog.setVisible(true);
					quoteEntryDialog.toFront();
				} else {
					// An existing dialog, hidden or not, is made visible again and raised rather
					// than replaced.
					quoteEntryDialog.setVisible(true);
					quoteEntryDialog.toFront();
				}
			}
		};
		SwingTools.invokeLater(r);
	}

	/**
	 * Notification dialog; currently does nothing.
	 */
	public void openNotificationDialog() {
	}

	/**
	 * Disables confirms on the specified quote presentation dialog.
	 * 
	 * @param quoteReqID
	 *            the quote presentation dialog id.
	 */
	private void disableQuoteConfirmDialog(final String quoteReqID) {
		final Runnable r = new Runnable() {
			public void run() {
				// Only acts on a dialog already in the map; an ID with no result dialog is
				// ignored. inform calls this from its own runner, so the disable runs as a later,
				// separate task.
				QuoteResultDialog dialog = quoteResultDialogs.get(quoteReqID);
				if (dialog != null) {
					dialog.disableQuoteConfirm();
				}
			}
		};
		SwingTools.invokeLater(r);
	}

	/**
	 * Closes the specified quote presentation dialog.
	 * 
	 * @param quoteReqID
	 *            the quote presentation dialog id.
	 */
	private void closeQuotePresentationDialog(final String quoteReqID) {
		final Runnable r = new Runnable() {
			public void run() {
				// Hides and disposes the dialog but leaves its map entry in place; the entry is
				// removed only when clear empties the map.
				QuoteResultDialog dialog = quoteResultDialogs.get(quoteReqID);
				if (dialog != null) {
					dialog.setVisible(false);
					dialog.dispose();
				}
			}
		};
		SwingTools.invokeLater(r);
	}

	/**
	 * Opens a dialog for displaying the error message of a quote request.
	 * 
	 * @param request
	 *            the quote request holding the error message.
	 */
	public void openMessageDialog(final QuoteRequest request) {
		final Runnable r = new Runnable() {
			public void run() {
				QuotesManagementDialog managementDialog = QuotesManagementDialog.instance();
				// Concatenating with an empty string turns a null error message into the text null
				// instead of passing null to the option pane, whose owner is the management
				// dialog.
				JOptionPane.showMessageDialog(managementDialog,
											  "" + request.getErrorMessage(),
											  "Error",
											  JOptionPane.ERROR_MESSAGE);
			}
		};
		SwingTools.invokeLater(r);
	}

	/**
	 * Opens a information dialog for presenting a quote result.
	 * 
	 * @param request
	 *            the quote result object.
	 */
	public void openQuoteResultDialog(final QuoteRequest request) {
		final Runnable r = new Runnable() {
			public void run() {
				// Same reuse scheme as the entry dialogs, but this map is a HashMap, which accepts
				// a null request ID as a key.
				QuoteResultDialog quoteResultDialog = quoteResultDialogs.get(request.getQuoteReqID());
				if (quoteResultDialog == null) {
					QuotesManagementDialog managementDialog = QuotesManagementDialog.instance();
					quoteResultDialog = new QuoteResultDialog(managementDialog, request);
					
					quoteResultDialogs.put(request.getQuoteReqID(), quoteResultDialog);
					quoteResultDialog.setLocationRelativeTo(managementDialog);
					quoteResultDialog.setVisible(true);
					quoteResultDialog.toFront();
				} else {
					quoteResultDialog.setVisible(true);
					quoteResultDialog.toFront();
				}
			}
		};
		SwingTools.invokeLater(r);
	}

	/**
	 * Disables entry on the specified quote entry dialog.
	 * 
	 * @param quoteReqID
	 *            the quote entry dialog id.
	 */
	private void disableQuoteEntryDialog(final String quoteReqID) {
		final Runnable r = new Runnable() {
			public void run() {
				// As in disableQuoteConfirmDialog, an ID with no tracked entry dialog is skipped
				// without error.
				QuoteEntryDialog dialog = quoteEntryDialogs.get(quoteReqID);
				if (dialog != null) {
					dialog.disableQuoteEntry();
				}
			}
		};
		SwingTools.invokeLater(r);
	}

	public static String getLoggedUser() {
		// When the flag is set, the name comes from the logged user of the
		// OrderRoutingConnectionManager held in SingletonRegistry; the flag is read on every call.
		if (DISPLAY_USER_IN_DIALOGS) {
			return SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class)
					.getLoggedUser().getName();
		} else {
			return "";
		}
	}

	/**
	 * Informs a incorrect quote request.
	 * 
	 * @param message
	 *            the reject message.
	 */
	private void showQuoteRequestRejected(final String quoteReqID,
										  final String message) {
		
		final Runnable r = new Runnable() {
			public void run() {
				final MainWindow mainWin = GUIConnectionAdmin.getInstance()
														     .getMainWindow();
				// The text is fixed here rather than looked up through Lang, and message is
				// inserted inside the HTML wrapper, so any markup it holds is rendered too.
				String msg = html("El pedido solicitado es incorrecto." +
									  "Por favor verifique los siguientes datos :<br/>- " +
									  message);

				JOptionPane.showMessageDialog(mainWin,
											  msg,
											  "RFQ inválido",
											  JOptionPane.ERROR_MESSAGE);
			}
		};
		SwingTools.invokeLater(r);
	}

	private String html(String message) {
		// Swing renders option-pane text that starts with <html> as HTML, which lets the <br/> in
		// showQuoteRequestRejected break the line.
		return "<html>" + message + "</html>";
	}

	/**
	 * Opens a popup alert to the user indicating that a new quote request has
	 * been received.
	 */
	private void showRequestAlert() {
		MainWindow mainWin = GUIConnectionAdmin.getInstance().getMainWindow();
		
		// The main window's quote-requests menu item is the on/off switch for request popups; when
		// it is off, the event only reaches the management dialog and a debug line.
		if (mainWin.getQuoteRequestsMenuItemValue()) {
			QuotesAlertFactory.alertRequestReceived(mainWin);
			
		} else {
			log.debug("Quote request alert deactivated, will not open popup alert.");
		}
	}

	/**
	 * Opens a popup alert to the user indicating that a new quote result has
	 * been received.
	 */
	private void showResultAlert() {
		MainWindow mainWin = GUIConnectionAdmin.getInstance().getMainWindow();
		
		// Result popups use the quotes menu item instead, the same switch that governs the
		// no-quotes popup.
		if (mainWin.getQuotesMenuItemValue()) {
			QuotesAlertFactory.alertResultReceived(mainWin);
			
		} else {
			log.debug("Quote result alert deactivated, will not open popup alert.");
		}
	}

	/**
	 * Opens the quotes management dialog if it is not already open.
	 * If it is already visible merely brings the dialog to the front.
	 */
	public void showManagementDialog() {
		
		// Runs on the caller's thread, not through SwingTools.invokeLater; when the dialog is
		// already visible, only focus moves to it and its table, and its position is untouched.
		if (QuotesManagementDialog.instance().isVisible()) {				

			QuotesManagementDialog.instance().requestFocus();
			QuotesManagementDialog.instance().focusOnTable();

		} else {
			QuotesManagementDialog.instance().setVisible(true);
			QuotesManagementDialog.instance().requestFocus();
			QuotesManagementDialog.instance().focusOnTable();
			
			MainWindow mainWin = GUIConnectionAdmin.getInstance().getMainWindow();
			// Positioning relative to the main window happens after setVisible and only when the
			// dialog was hidden, so a visible dialog is never moved.
			QuotesManagementDialog.instance().setLocationRelativeTo(mainWin);
		}
	}

	/**
	 * Tells whether the quotes management dialog is visible.
	 */
	public boolean isManagementDialogVisible() {
		return QuotesManagementDialog.instance().isVisible();
	}
	
	/**
	 * Shows a popup indicating that no quotes have been received for the 
	 * quotrequest with the specified id.
	 * 
	 * @param quoteReqServerID
	 *            the server id of the quote request.
	 */
	private void showNoQuotes(final String quoteReqServerID) {
		MainWindow mainWin = GUIConnectionAdmin.getInstance().getMainWindow();
		// The menu item is read when showNoQuotes is called, before the popup is queued; the popup
		// itself is deferred.
		if (mainWin.getQuotesMenuItemValue()) {
			final Runnable r = new Runnable() {
				public void run() {
					final String msg = Lang.instance().getLocalString(I18N.quotes_message_noQuoteReceived);
					final MainWindow mainWin = GUIConnectionAdmin.getInstance().getMainWindow();
					// The localized text is used as a String.format pattern with the server ID as
					// its only argument.
					JOptionPane.showMessageDialog(mainWin, String.format(msg, quoteReqServerID));
				}
			};
			SwingTools.invokeLater(r);

		} else {
			log.debug("Quote result alert deactivated, will not open noquotes popup alert.");
		}
	}

	private void subscribeEvents() {
		// All fourteen subscriptions share one try block, so an InvalidEventTypeException on one
		// type logs the error and skips every type after it.
		try {
			// Each type subscribed here has a branch in inform; a newly subscribed type needs one
			// there too, or its events reach inform and match nothing.
			InternalEventService.getInstance().subscribe(QuoteRequestAcked.class, this);
			InternalEventService.getInstance().subscribe(QuotedOrderRejected.class, this);
			InternalEventService.getInstance().subscribe(QuoteEntryAccepted.class, this);
			InternalEventService.getInstance().subscribe(QuoteEntryOperated.class, this);
			InternalEventService.getInstance().subscribe(QuoteEntryRejected.class, this);
			InternalEventService.getInstance().subscribe(QuoteRequestExpired.class, this);
			InternalEventService.getInstance().subscribe(QuoteRequestReceived.class, this);
			InternalEventService.getInstance().subscribe(QuoteRequestRejected.class, this);
			InternalEventService.getInstance().subscribe(QuoteRequestResponded.class, this);
			InternalEventService.getInstance().subscribe(QuoteRequestSent.class, this);
			InternalEventService.getInstance().subscribe(QuoteResultActioned.class, this);
			InternalEventService.getInstance().subscribe(QuoteResultAdded.class, this);
			InternalEventService.getInstance().subscribe(QuoteResultExpired.class, this);
			InternalEventService.getInstance().subscribe(QuoteResultPassed.class, this);
		} 
		catch (final InvalidEventTypeException e) {
			log.error("", e);
		}
	}

	private void unsubscribeEvents() {
		// Mirrors subscribeEvents type for type; as there, a failure logs the error and stops the
		// remaining unsubscriptions.
		try {
			InternalEventService.getInstance().unsubscribe(QuoteRequestAcked.class, this);
			InternalEventService.getInstance().unsubscribe(QuotedOrderRejected.class, this);
			InternalEventService.getInstance().unsubscribe(QuoteEntryAccepted.class, this);
			InternalEventService.getInstance().unsubscribe(QuoteEntryOperated.class, this);
			InternalEventService.getInstance().unsubscribe(QuoteEntryRejected.class, this);			
			InternalEventService.getInstance().unsubscribe(QuoteRequestExpired.class, this);
			InternalEventService.getInstance().unsubscribe(QuoteRequestReceived.class, this);
			InternalEventService.getInstance().unsubscribe(QuoteRequestRejected.class, this);
			InternalEventService.getInstance().unsubscribe(QuoteRequestResponded.class, this);
			InternalEventService.getInstance().unsubscribe(QuoteRequestSent.class, this);
			InternalEventService.getInstance().unsubscribe(QuoteResultActioned.class, this);
			InternalEventService.getInstance().unsubscribe(QuoteResultAdded.class, this);
			InternalEventService.getInstance().unsubscribe(QuoteResultExpired.class, this);
			InternalEventService.getInstance().unsubscribe(QuoteResultPassed.class, this);
		} catch (InvalidEventTypeException e) {
			log.error("", e);
		}
	}

}
