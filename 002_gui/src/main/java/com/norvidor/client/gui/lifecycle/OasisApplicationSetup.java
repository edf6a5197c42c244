/*
 * Fills the OasisRegistry with the GUI's implementations, option lists, flags and defaults, so
 * later code looks them up by class or key instead of building them. apply() is the one entry
 * point and runs its steps in a fixed order: class-keyed implementations, keyed values, the JVM
 * default time zone, configurable properties, flags copied from system properties, an
 * update-schedule provider and the dialog configurator map. The two protected separator methods
 * are not part of apply() and write a pair of number-format keys on their own.
 */
package com.norvidor.client.gui.lifecycle;

import com.norvidor.client.OasisConstants;
import com.norvidor.client.arch.common.OperationType;
import com.norvidor.client.arch.common.order.IcebergLimitOrder;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigurationConstants;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.configuration.configurators.XMLClientConfiguratorBase;
import com.norvidor.client.gui.configurators.DialogConfigurator;
import com.norvidor.client.gui.configurators.ExcelAbstractFactory;
import com.norvidor.client.gui.configurators.XMLGUIClientConfigurator;
import com.norvidor.client.gui.preferences.ProductsViewDecimalPlacesFactory;
import com.norvidor.client.gui.services.excel.dde.manager.helpers.ExchangeConfigurableFactory;
import com.norvidor.client.gui.ui.mainview.workspace.views.news.view.NotificationDialog;
import com.norvidor.client.gui.ui.mainview.workspace.views.news.view.NotificationDialogConfigurator;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.TradeCancelDialog;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view.UserQueriesViewImpl;
import com.norvidor.client.gui.util.SwingUserMessageSink;
import com.norvidor.client.gui.versioning.FusionUpdater;
import com.norvidor.client.gui.versioning.LoggingOptionsUpdater;
import com.norvidor.client.gui.versioning.NewsUpdater;
import com.norvidor.client.gui.versioning.PortfolioUpdater;
import com.norvidor.client.gui.versioning.ProxyConfigUpdater;
import com.norvidor.client.gui.versioning.SigmaUpdater;
import com.norvidor.client.gui.versioning.StopOrdersUpdater;
import com.norvidor.client.preferences.DecimalPlacesFactory;
import com.norvidor.client.profiling.ExchangeProfiler;
import com.norvidor.client.util.Formatter;
import com.norvidor.client.util.UserMessageSink;
import com.norvidor.client.util.profiling.Profiler;
import com.norvidor.client.versioncontrol.Schedule;
import com.norvidor.client.versioncontrol.UpdateScheduleProvider;
import com.norvidor.client.versioncontrol.Version;
import com.norvidor.client.webservices.interfaces.OasisWebServices;
import com.norvidor.client.webservices.rest.RestOasisServices;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Registers the application's configurables in the OasisRegistry.
 */
public class OasisApplicationSetup {
	private static final Log log = LogFactory.getLog(OasisApplicationSetup.class);
	
	/**
	 * Registry key for the default table row height; apply() stores the Integer 19 under it.
	 */
	public static final String ROW_HEIGHT = "ROW_HEIGHT";
	
	/**
	 * Apply setup
	 */
	public void apply() {
		log.info("Oasis apply()");
		
		// Each implementation is registered under its abstract type, so callers ask for the
		// interface class; ExcelInitGoal, for one, reads ExcelAbstractFactory.class back from
		// here.
		OasisRegistry.instance().set(ExcelAbstractFactory.class, new ExchangeConfigurableFactory());
		OasisRegistry.instance().set(DecimalPlacesFactory.class, new ProductsViewDecimalPlacesFactory());
		OasisRegistry.instance().set(UserMessageSink.class, new SwingUserMessageSink());
		OasisRegistry.instance().set(Profiler.class, new ExchangeProfiler());
		OasisRegistry.instance().set(OasisWebServices.class, new RestOasisServices());
		OasisRegistry.instance().set(XMLClientConfiguratorBase.class, new XMLGUIClientConfigurator());

		// The arrays are stored with Object.class as their type, keyed by the name each dialog's
		// static method returns, so a reader fetching by Object.class gets an Object to cast back
		// to OperationType[].
		OasisRegistry.instance().set(Object.class, TradeCancelDialog.tradeCancelOperationTypes(), 
				new OperationType[] { OperationType.ALL, OperationType.OPERATION,
						OperationType.BLOCK_TRADE, OperationType.QUOTED_TRADE  });

		OasisRegistry.instance().set(Object.class, UserQueriesViewImpl.userQueriesOperationTypes(),
				new OperationType[] { OperationType.OPERATION, OperationType.ALL, OperationType.ASSIGMENT, OperationType.GIVE_UP, 
						OperationType.FLOOR_TRADE, OperationType.BLOCK_TRADE, OperationType.QUOTED_TRADE });
				
		OasisRegistry.instance().setBoolean(TradeCancelDialog.getOperationTypeComboVisibleKey(), true);
		// Keyed by the simple class name, so the flag lives under "IcebergLimitOrder" and renaming
		// that class changes the key.
		OasisRegistry.instance().setBoolean(IcebergLimitOrder.class.getSimpleName(), true);

		// Default row height
		OasisRegistry.instance().set(Integer.class, ROW_HEIGHT, Integer.valueOf(19));

		setCustomTimeZone();
		initConfigurableProperties();
		OasisRegistry.instance().setBoolean("useProxyButton", true);
		// Copies three on/off options and the exchange ID from system properties, so they must be
		// given as -D options or loaded into system properties before apply() runs.
		initFlagsFromSystemProperties();
		// The formatters unbox this flag, so it needs a value before any price is shown.
		OasisRegistry.instance().setBoolean(Formatter.USE_GROUPING, true);
		// No updater in gui/versioning names the version it belongs to, so all of them are
		// registered at the jar version: a local version below it runs each of them once.
		OasisRegistry.instance().set(UpdateScheduleProvider.class, () -> {
			// The lambda body runs only when the provider is asked for a schedule, so a new
			// Schedule is built on each call and ConfigurationSettingsMgr need not exist while
			// apply() runs.
			Schedule schedule = new Schedule();
			schedule.register(new Version(SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAppVersion()),
					Arrays.asList(new FusionUpdater(), new LoggingOptionsUpdater(), new NewsUpdater(), new PortfolioUpdater(),
							new ProxyConfigUpdater(), new SigmaUpdater(), new StopOrdersUpdater()));
			return schedule;
		});

		registerDialogConfigurators();
	}

	/**
	 * These options come as -D arguments or oasis.properties, i.e. system properties, and are read
	 * from the registry.
	 */
	private void initFlagsFromSystemProperties() {
		// Boolean.getBoolean is true only when the property exists and equals "true" ignoring
		// case; a missing property or another value such as "yes" stores false.
		for (String flag : new String[] { ConfigurationConstants.OMS, ConfigurationConstants.DISCLAIMER,
				OasisConstants.ENABLE_CANCEL_ON_DISCONNECT_FEATURE }) {
			OasisRegistry.instance().setBoolean(flag, Boolean.getBoolean(flag));
		}
		// With no such property set, the value passed here is null.
		OasisRegistry.instance().set(String.class, ConfigurationConstants.EXCHANGE_ID,
				System.getProperty(ConfigurationConstants.EXCHANGE_ID));
	}
	
	/**
	 * Maps each dialog class to the configurator that prepares it; only NotificationDialog has
	 * one, and the map is stored under "dialogConfigurators" with Map.class as its type.
	 */
	private void registerDialogConfigurators() {
		Map<Class<?>, DialogConfigurator> configurators = new HashMap<Class<?>, DialogConfigurator>();
		configurators.put(NotificationDialog.class, new NotificationDialogConfigurator());
		OasisRegistry.instance().set(Map.class, "dialogConfigurators", configurators);
	}
	
	private void initConfigurableProperties() {
		// Falls back to "300" when the property is absent and stays a String; nothing here parses
		// or checks it as a number.
		String period = System.getProperty("pviRefresh", "300");
		initConfigurableProperty("pviRefresh", period);
	}
	
	private void initConfigurableProperty(String key, String value) {
		OasisRegistry.instance().set(String.class, key, value);
		OasisRegistry.instance().addConfigurableProperty(key);
	}
	
	private void setCustomTimeZone() {
		String appTimeZone = System.getProperty("app.timezone");
		if(appTimeZone != null) {
			// Changes the JVM-wide default, so every later date or time operation that uses the
			// default zone is affected; an ID Java does not recognise yields GMT rather than an
			// error.
			TimeZone.setDefault(TimeZone.getTimeZone(appTimeZone));
		}
	} 
	
	/**
	 * Set decimal and grouping separator characters ('.' and ',').
	 */
	protected void setEnglishNumberFormat() {
		// Both separator methods write the same two keys, so whichever runs last decides; with
		// this pair a value of 1234.5 reads 1,234.5, with the Spanish pair 1.234,5.
		OasisRegistry.instance().set(Character.class, "oasis.decimalSeparator", Character.valueOf('.'));
		OasisRegistry.instance().set(Character.class, "oasis.groupingSeparator", Character.valueOf(','));
	}

	/**
	 * Set decimal and grouping separator characters (',' and '.').
	 */
	protected void setSpanishNumberFormat() {
		OasisRegistry.instance().set(Character.class, "oasis.decimalSeparator", Character.valueOf(','));
		OasisRegistry.instance().set(Character.class, "oasis.groupingSeparator", Character.valueOf('.'));
	}
	
}
