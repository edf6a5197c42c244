/*
 * Maps fixed module-name keys to preferences editor singletons taken from the registry, and hands
 * an editor out by key or null when the key has none. The table is built in the constructor but
 * stored in a static field, so each new instance replaces the table that all instances read. The
 * clean method empties that shared table, after which every lookup returns null until another
 * instance is constructed.
 */
package com.norvidor.client.gui.services.gui.preferences.manager;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.preferences.AlertPreferencesEditor;
import com.norvidor.client.gui.preferences.CancelOnDisconnectPreferencesEditor;
import com.norvidor.client.gui.preferences.ConfirmationPreferencesEditor;
import com.norvidor.client.gui.preferences.ExcelPreferencesEditor;
import com.norvidor.client.gui.preferences.GeneralLookPreferencesEditor;
import com.norvidor.client.gui.preferences.LangPreferencesEditor;
import com.norvidor.client.gui.preferences.LogsPreferencesEditor;
import com.norvidor.client.gui.preferences.NewsPreferencesEditor;
import com.norvidor.client.gui.preferences.OrderEntryPreferencesEditor;
import com.norvidor.client.gui.preferences.OrdersPreferencesEditor;
import com.norvidor.client.gui.preferences.PreferencesEditorInterface;
import com.norvidor.client.gui.preferences.ProductDepthPreferencesEditor;
import com.norvidor.client.gui.preferences.ProductsPreferencesEditor;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible to know all the preferences editors and returning
 * the one that is required.
 */
public class PreferencesAdministrator {

	private final static Log log = LogFactory.getLog(PreferencesAdministrator.class);

	/**
	 * Only twelve of these keys get an editor in the constructor; TUNING_MODULE, TRADE_MODULE and
	 * PRODUCTS_ALERTS_SOUND_MODULE have none, so looking them up returns null.
	 */
	public final static String PRODUCTS_MODULE = "products_module";
	public final static String GRAL_MODULE = "gral_module";
	public final static String ORDERS_MODULE = "orders_module";
	public final static String ORDER_ENTRY_MODULE = "order_entry_module";
	public final static String LOGS_MODULE = "logs_module";
	public final static String LANG_MODULE = "lang_module";
	public final static String TUNING_MODULE = "tuning_module";
	public static final String EXCEL_MODULE = "excel_module";
	public static final String TRADE_MODULE = "trade_module";
	public static final String CANCEL_ON_DISCONNECT_MODULE = "cancel_on_disconnect_module";
	public static final String ALERTS_MODULE = "alerts_module";
	public static final String NEWS_MODULE = "news_module";
	public static final String RULE_MODULE = "rules_module";
	public static final String PRODUCTS_ALERTS_SOUND_MODULE = "prods_alerts_sound_module";
	public static final String PROD_DEPH_MODULE = "prod_depth_module";

	/**
	 * Static yet filled per instance, so all instances share whichever table the most recent
	 * constructor built.
	 */
	private static Hashtable<String, PreferencesEditorInterface> modules;

	public PreferencesAdministrator() {
		// Hashtable.put throws NullPointerException on a null value, so each registry lookup below
		// must yield an editor or construction fails.
		modules = new Hashtable<String, PreferencesEditorInterface>();
		modules.put(PRODUCTS_MODULE, SingletonRegistry.getSingleton(ProductsPreferencesEditor.class));
		modules.put(GRAL_MODULE, SingletonRegistry.getSingleton(GeneralLookPreferencesEditor.class));
		modules.put(ORDERS_MODULE, SingletonRegistry.getSingleton(OrdersPreferencesEditor.class));
		modules.put(ORDER_ENTRY_MODULE, SingletonRegistry.getSingleton(OrderEntryPreferencesEditor.class));
		modules.put(LOGS_MODULE, SingletonRegistry.getSingleton(LogsPreferencesEditor.class));
		modules.put(LANG_MODULE, SingletonRegistry.getSingleton(LangPreferencesEditor.class));
		modules.put(EXCEL_MODULE, SingletonRegistry.getSingleton(ExcelPreferencesEditor.class));
		modules.put(PROD_DEPH_MODULE, SingletonRegistry.getSingleton(ProductDepthPreferencesEditor.class));
		modules.put(CANCEL_ON_DISCONNECT_MODULE, SingletonRegistry.getSingleton(CancelOnDisconnectPreferencesEditor.class));
		modules.put(ALERTS_MODULE, SingletonRegistry.getSingleton(AlertPreferencesEditor.class));
		modules.put(NEWS_MODULE, SingletonRegistry.getSingleton(NewsPreferencesEditor.class));
		// The key and the editor class differ here: RULE_MODULE is served by
		// ConfirmationPreferencesEditor.
		modules.put(RULE_MODULE, SingletonRegistry.getSingleton(ConfirmationPreferencesEditor.class));
	}

	/**
	 * Returns a PreferencesEditorModule according to the String given as
	 * parameter or null if the given module name doesn't exists.
	 * 
	 * @param module
	 *            the module to return
	 * @return the preferences module
	 */
	public PreferencesEditorInterface getPreferencesEditorModule(String module) {
		// For example, passing NEWS_MODULE yields the NewsPreferencesEditor singleton, while an
		// unregistered string such as TRADE_MODULE yields null.
		return getPrefEditor(module);
	}

	/**
	 * A secure way to get preferences editor.
	 * 
	 * @param key
	 *            the module to return
	 * @return the preferences editor or null if it doesn't exists.
	 */
	private PreferencesEditorInterface getPrefEditor(String key) {
		// Hashtable rejects null keys, so a null module name throws NullPointerException here
		// instead of returning null.
		return modules.get(key);
	}

	public void clean() {
		// Clearing the static table affects every instance, not just this one.
		PreferencesAdministrator.modules.clear();
		log.debug("..Cleaned up PreferencesAdministrator Class");
	}
}
