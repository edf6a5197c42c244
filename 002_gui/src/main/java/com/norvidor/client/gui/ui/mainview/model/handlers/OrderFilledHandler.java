package com.norvidor.client.gui.ui.mainview.model.handlers;

import com.norvidor.client.arch.common.order.Fill;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.FillEvent;
import com.norvidor.client.gui.preferences.AlertPreferencesEditor;
import com.norvidor.client.gui.preferences.GUIToolbarPreferences;
import com.norvidor.client.gui.preferences.ProductsPreferencesEditor;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;
import com.norvidor.client.gui.ui.mainview.util.TradeAlertHelper;
import com.norvidor.client.services.useraccounts.interfaces.UserService;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Listener that warns the receipt of trades. It shows a message dialog and
 * supports a configurable sound alert.
 * 
 * The alert only applies for non-icerberg trades. Also, this listener will
 * detect received execution reports that are not related to fills at all.
 *
 */
public class OrderFilledHandler extends GenericEventHandler implements Observer {

	private static final Log log = LogFactory.getLog(OrderFilledHandler.class);
	/**
	 * Flag which indicates if a visual dialog alert will be showed or not, when
	 * a trade is received.
	 */	
	private boolean visualAlert = true;
	
	/**
	 * Flag which indicates if a sound alert will be fired or not, when a trade is
	 * received.
	 */	
	private boolean soundAlert = true;	
	
	/**
	 * Visual alert filters read from AlertPreferencesEditor. myTrades keeps only orders from the
	 * current user. allAccountsChoice false keeps only listed accounts. allSegmentsChoice false
	 * keeps listed segments when segmentsChoice is set, otherwise listed product codes.
	 */
	private boolean myTrades = true;
	private boolean allAccountsChoice = true;
	private boolean allSegmentsChoice = true;
	private boolean segmentsChoice = true;
	private Set<String> accounts = new HashSet<>();
	private Set<String> segments = new HashSet<>();
	private Set<String> contracts = new HashSet<>();
	/**
	 * Message dialog displayed after a trade has happened.
	 */
	private final TradeAlertHelper alertHelper = new TradeAlertHelper();
	/**
	 * Each preference source is observed, and update is also called directly with it. The fields
	 * therefore hold current settings before the first fill, not only after a later change.
	 */
	public OrderFilledHandler(MainWindowModel model) {
		GUIToolbarPreferences.getInstance().addObserver(this);
		update(null, GUIToolbarPreferences.getInstance());
		ProductsPreferencesEditor productPrefsEditor = SingletonRegistry.getSingleton(ProductsPreferencesEditor.class);
		productPrefsEditor.addObserver(this);
		update(null, productPrefsEditor);
		AlertPreferencesEditor alertPrefsEditor = SingletonRegistry.getSingleton(AlertPreferencesEditor.class);
		alertPrefsEditor.addObserver(this);
		update(null, alertPrefsEditor);
	}
	
	
	public void processEvent(GenericEvent ev) throws Exception {
		FillEvent fillEvent=(FillEvent) ev;						
		informTrade(fillEvent.getFill());				
	}

	/**
	 * Executes the operations defined for this event.
	 */
	private void informTrade(final Fill fill) {
		if (isFillGenuine(fill)){
			if(visualAlert && mustShowVisualAlert(fill)){
				alertHelper.openVisualAlert(fill);
			}
			// The sound depends only on soundAlert. It plays for every genuine fill, even when the
			// visual filters hide the dialog.
			if(soundAlert){
				alertHelper.playAlert();				
			}
		}
		else {
			log.warn("Iceberg fill event detected : "+fill);
		}
	}
	
	/**
	 * Indicates if the provided fill relates with a real order fill, or if it
	 * is triggered by an iceberg event.
	 * 
	 * @param fill
	 *            fill.
	 * 
	 * @return <code>true</code> if fill is genuine, <code>false</code> if it
	 *         is related with an iceberg order.
	 */
	private boolean isFillGenuine(Fill fill){
		
		// Fills flagged as order status, or with a size not above zero, are not treated as trades.
		return !fill.isOrderStatus() && fill.getSize().isMoreThanZero();

	}

	private String getCurrentUser() {
		try {
			UserService userSrv = ServiceManager.getInstance().getService(UserAccountsManager.class);
			return userSrv.getCurrentUser().getName();
		} catch (ServiceException e) {
			log.error("", e);
			// A missing user service propagates out of processEvent as an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Filters combine with AND. With all of them off, every genuine fill shows the dialog. With
	 * myTrades on, a fill without an order never does.
	 */
	private boolean mustShowVisualAlert(Fill fill) {
		boolean result = true;
		TradeOrder order = fill.getTradeOrder();	
		if(myTrades){
			result = result && tradeIsMine(order);
		}
		if(!allAccountsChoice){
			result = result && accounts.contains(fill.getAccountId());
		}
		if(!allSegmentsChoice){
			if(order == null){
				result = false;
			}
			else if(segmentsChoice){
				// With segment filtering on, the fill's order must be a SimpleOrder.
				String segment = ((SimpleOrder)order).getSegment();
				result = result && segments.contains(segment);
			}
			else{
				result = result && contracts.contains(order.getProductCode());
			}
		}
		return result;
	}

	private boolean tradeIsMine(TradeOrder order) {
		return order == null ? false : getCurrentUser().equals(order.getOriginatingUser());
	}
	
	/**
	 * Refreshes the alert settings from the updated preferences.
	 */
	public void update(Observable o, Object arg) {
		log.info("Refreshing trade alert handler with updated config..");
		try {
			// The updated preferences object arrives in arg, not o; the constructor passes null
			// for o. The toolbar preferences are matched by identity, the editors by type.
			if (arg == GUIToolbarPreferences.getInstance()) {
				visualAlert = Boolean.parseBoolean(GUIToolbarPreferences.getInstance().getEnableTradeAlertDialogValue());
				log.info("visual trade alert option set to : "+visualAlert);
			}
			else if (arg instanceof ProductsPreferencesEditor) {
				ProductsPreferencesEditor prodEditor = (ProductsPreferencesEditor) arg;
				soundAlert = prodEditor.getEnabledTradeSoundAlertValue();
				log.info("sound trade alert option set to : "+soundAlert);
			}
			else if(arg instanceof AlertPreferencesEditor){
				AlertPreferencesEditor alertEditor = (AlertPreferencesEditor) arg;
				myTrades = alertEditor.getMyTrades();
				allAccountsChoice = alertEditor.getAllAccountsChoice();
				// Each set is replaced as a whole, not merged with the previous values.
				accounts = split(alertEditor.getAccounts());
				allSegmentsChoice = alertEditor.getAllSegmentsChoice();
				segmentsChoice = alertEditor.getSegmentsChoice();
				segments = split(alertEditor.getSegments());
				contracts = split(alertEditor.getContracts());
				myTrades = alertEditor.getMyTrades();
			}
		}
		catch (ConfigurationException e) {
			// Fields assigned before the failure keep their new values; the rest keep the old
			// ones.
			log.error(e,e);
		}		
	}

	/**
	 * Turns a comma-separated list into a set. null or "" gives an empty immutable set. "A,B,A"
	 * gives {A,B}. Items are not trimmed, so "A, B" gives "A" and " B". Trailing empty items are
	 * dropped, so "A,," gives {A}.
	 */
	Set<String> split(String values) {
		Set<String> result;
		if(values == null || values.isEmpty()){
			result = Collections.emptySet();
		}
		else{
			result = new HashSet<>(Arrays.asList(values.split(",")));
		}
		return result;
	}	
}
