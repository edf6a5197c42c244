/*
 * Reads logging, profiling, queue-tracing and tracking settings from the Logs preferences node,
 * and each getter falls back to a fixed default when its key is absent. savePreferences() writes
 * only the values supplied in a LoggingPreferencesData and persists them. It then pushes the
 * change out: the logging customizer reapplies its settings, the profiler reruns its setup if one
 * is set, and the order-routing connection manager gets the stored queue-tracing flag. The
 * customizer and profiler are injected through setters, and the customizer has to be set before
 * any save.
 */
package com.norvidor.client.preferences;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.events.internal.prefs.LoggingPreferencesData;
import com.norvidor.client.services.connection.manager.ConnectionManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.util.profiling.Profiler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Level;

public class LoggingConfigurationProvider {

    private static final Log log = LogFactory.getLog(LoggingConfigurationProvider.class);

    /*
     * Global Config
     */
    public static final String ENABLE_FIX_LOG_KEY = "EnableFixDebugLog";
    public static final String ENABLE_PROFILING_KEY = "EnableProfiling";
    public static final String ENABLE_PROFILING_MD_KEY = "EnableProfilingMD";
    public static final String ENABLE_PROFILING_POS_KEY = "EnableProfilingPOS";
    public static final String ENABLE_QUEUE_TRACING_KEY = "EnableQueueTracing";
    public static final String APP_LOG_LEVEL_KEY = "AppLogLevel";
    public static final String APP_LOG_OUTPUT_TYPE_KEY = "AppLogOutputType";

    /*
     * Tracking config
     */
    public static final String ENABLE_TRACKING_ORDERS_KEY = "EnableTrackingOrders";
    public static final String ENABLE_TRACKING_MARKET_DATA_KEY = "EnableTrackingMarketData";
    public static final String TRACKING_ORDERS_LIMIT_KEY = "TrackingOrdersLimit";
    public static final String TRACKING_ORDERS_RENDER_LIMIT_KEY = "TrackingOrdersRenderLimit";
    public static final String TRACKING_MARKET_DATA_LIMIT_KEY = "TrackingMarketDataLimit";
    public static final String TRACKING_MARKET_DATA_RENDER_LIMIT_KEY = "TrackingMarketDataRenderLimit";

    /**
     * The fix debug log flag defaults to on, while profiling, queue tracing and tracking default
     * to off.
     */
    public static final Boolean ENABLE_FIX_LOG_DEFAULT = Boolean.TRUE;
    public static final Boolean ENABLE_PROFILING_DEFAULT = Boolean.FALSE;
    public static final Boolean ENABLE_QUEUE_TRACING_DEFAULT = Boolean.FALSE;
    public static final Level APP_LOG_LEVEL_DEFAULT = Level.INFO;
    public static final LogOutputType APP_LOG_OUTPUT_TYPE_DEFAULT = LogOutputType.FILE_PLUS_CONSOLE;

    public static final Boolean ENABLE_TRACKING_DEFAULT = Boolean.FALSE;
    /**
     * One default of 10 is shared by all four tracking and render limits.
     */
    public static final Integer TRACKING_LIMIT_DEFAULT = 10;

    public static final String PREFERENCES_NODE_NAME = "Logs";

    /**
     * Required by updateClients(). If it is null, savePreferences() returns false even though the
     * values were already saved.
     */
    private LoggingCustomizer loggingCustomizer;
    /**
     * Optional; the update step skips it when null.
     */
    private Profiler profiler;



    public LoggingConfigurationProvider() {
    }

    public boolean getEnableFixLogValue() throws ConfigurationException {
        return OasisPreferences.instance().getBoolean(PREFERENCES_NODE_NAME, ENABLE_FIX_LOG_KEY, ENABLE_FIX_LOG_DEFAULT);
    }

    public boolean getEnableProfilingValue() throws ConfigurationException {
        return OasisPreferences.instance().getBoolean(PREFERENCES_NODE_NAME, ENABLE_PROFILING_KEY, ENABLE_PROFILING_DEFAULT);
    }

    public boolean getEnableProfilingMDValue() throws ConfigurationException {
        // The MD and POS profiling flags reuse the general profiling default.
        return OasisPreferences.instance().getBoolean(PREFERENCES_NODE_NAME, ENABLE_PROFILING_MD_KEY, ENABLE_PROFILING_DEFAULT);
    }

    public boolean getEnableProfilingPOSValue() throws ConfigurationException {
        return OasisPreferences.instance().getBoolean(PREFERENCES_NODE_NAME, ENABLE_PROFILING_POS_KEY, ENABLE_PROFILING_DEFAULT);
    }

    public boolean getEnableQueueTracingValue() throws ConfigurationException {
        return OasisPreferences.instance().getBoolean(PREFERENCES_NODE_NAME, ENABLE_QUEUE_TRACING_KEY, ENABLE_QUEUE_TRACING_DEFAULT);
    }

    public Level getAppLogLevelValue() throws ConfigurationException {
        // The level is stored as text with the INFO name as its default, and getLevel() maps the
        // text back to a Level.
        final String value = OasisPreferences.instance()
                .get(PREFERENCES_NODE_NAME, APP_LOG_LEVEL_KEY, APP_LOG_LEVEL_DEFAULT.toString());
        return getLevel(value);
    }

    public LogOutputType getAppLogOutputTypeValue() throws ConfigurationException {
        final String value = OasisPreferences.instance()
                .get(PREFERENCES_NODE_NAME, APP_LOG_OUTPUT_TYPE_KEY, APP_LOG_OUTPUT_TYPE_DEFAULT.name());

        // Stored names may use spaces for underscores, so "FILE PLUS CONSOLE" becomes
        // FILE_PLUS_CONSOLE. Any other unknown text makes valueOf throw IllegalArgumentException,
        // which is not caught here.
        return LogOutputType.valueOf(value.replace(' ', '_'));
    }

    public boolean getEnableTrackingOrdersValue() throws ConfigurationException {
        // Order and market-data tracking have separate flags and limits but share the same
        // defaults.
        return OasisPreferences.instance().getBoolean(PREFERENCES_NODE_NAME, ENABLE_TRACKING_ORDERS_KEY,
                ENABLE_TRACKING_DEFAULT);
    }

    public int getTrackingOrdersLimitValue() throws ConfigurationException {
        return OasisPreferences.instance().getInt(PREFERENCES_NODE_NAME, TRACKING_ORDERS_LIMIT_KEY,
                TRACKING_LIMIT_DEFAULT);
    }

    public int getTrackingOrdersRenderLimitValue() throws ConfigurationException {
        return OasisPreferences.instance().getInt(PREFERENCES_NODE_NAME, TRACKING_ORDERS_RENDER_LIMIT_KEY,
                TRACKING_LIMIT_DEFAULT);
    }

    public boolean getEnableTrackingMarketDataValue() throws ConfigurationException {
        return OasisPreferences.instance().getBoolean(PREFERENCES_NODE_NAME, ENABLE_TRACKING_MARKET_DATA_KEY,
                ENABLE_TRACKING_DEFAULT);
    }

    public int getTrackingMarketDataLimitValue() throws ConfigurationException {
        return OasisPreferences.instance().getInt(PREFERENCES_NODE_NAME, TRACKING_MARKET_DATA_LIMIT_KEY,
                TRACKING_LIMIT_DEFAULT);
    }

    public int getTrackingMarketDataRenderLimitValue() throws ConfigurationException {
        return OasisPreferences.instance().getInt(PREFERENCES_NODE_NAME, TRACKING_MARKET_DATA_RENDER_LIMIT_KEY,
                TRACKING_LIMIT_DEFAULT);
    }

    /**
     * A null field in the data leaves its stored value untouched, so callers can send only the
     * settings they changed.
     */
    public boolean savePreferences(LoggingPreferencesData prefsData) throws ConfigurationException {
        try {
            OasisPreferences prefs = OasisPreferences.instance();

            /* Logging */
            if (prefsData.getFixLogEnabled() != null) {
                // Boolean flags are stored as their toString() text, "true" or "false".
                prefs.put(PREFERENCES_NODE_NAME, ENABLE_FIX_LOG_KEY, prefsData.getFixLogEnabled().toString());
            }
            if (prefsData.getProfilingEnabled() != null) {
                prefs.put(PREFERENCES_NODE_NAME, ENABLE_PROFILING_KEY, prefsData.getProfilingEnabled().toString());
            }
            if (prefsData.getProfilingMDEnabled() != null) {
                prefs.put(PREFERENCES_NODE_NAME, ENABLE_PROFILING_MD_KEY, prefsData.getProfilingMDEnabled().toString());
            }
            if (prefsData.getProfilingPOSEnabled() != null) {
                prefs.put(PREFERENCES_NODE_NAME, ENABLE_PROFILING_POS_KEY, prefsData.getProfilingPOSEnabled().toString());
            }
            if (prefsData.getQueueTracingEnabled() != null) {
                prefs.put(PREFERENCES_NODE_NAME, ENABLE_QUEUE_TRACING_KEY, prefsData.getQueueTracingEnabled().toString());
            }
            if (prefsData.getLogLevel() != null) {
                // Level and output type are stored exactly as given, so the text must be something
                // the getters can read back. An unknown level later reads as OFF, and an unknown
                // output type makes its getter throw.
                prefs.put(PREFERENCES_NODE_NAME, APP_LOG_LEVEL_KEY, prefsData.getLogLevel());
            }
            if (prefsData.getLogOutputType() != null) {
                prefs.put(PREFERENCES_NODE_NAME, APP_LOG_OUTPUT_TYPE_KEY, prefsData.getLogOutputType());
            }
            if (prefsData.getTrackingOrdersEnabled() != null) {
                // The limits are written only together with their enabled flag. A null limit
                // throws here, and the catch turns that into a false return before prefs.save()
                // runs.
                prefs.put(PREFERENCES_NODE_NAME, ENABLE_TRACKING_ORDERS_KEY, prefsData.getTrackingOrdersEnabled().toString());
                prefs.put(PREFERENCES_NODE_NAME, TRACKING_ORDERS_LIMIT_KEY, prefsData.getTrackingOrdersLimit().toString());
                prefs.put(PREFERENCES_NODE_NAME, TRACKING_ORDERS_RENDER_LIMIT_KEY, prefsData.getTrackingOrdersRenderLimit().toString());
            }
            if (prefsData.getTrackingMarketDataEnabled() != null) {
                prefs.put(PREFERENCES_NODE_NAME, ENABLE_TRACKING_MARKET_DATA_KEY, prefsData.getTrackingMarketDataEnabled().toString());
                prefs.put(PREFERENCES_NODE_NAME, TRACKING_MARKET_DATA_LIMIT_KEY, prefsData.getTrackingMarketDataLimit().toString());
                prefs.put(PREFERENCES_NODE_NAME, TRACKING_MARKET_DATA_RENDER_LIMIT_KEY, prefsData.getTrackingMarketDataRenderLimit().toString());
            }

            // Clients are updated after storing, so updateProcessingQueues(), which reads the flag
            // back from preferences, sees the new value.
            prefs.save();

            updateClients();
            return true;
        } catch (Exception e) {
            log.error(e, e);
            return false;
        }
    }

    /**
     * Only ConfigurationException is handled here; any other exception reaches the catch in
     * savePreferences().
     */
    private void updateClients() {
        try {
            loggingCustomizer.doUpdates();
            if (profiler != null) {
                profiler.setup();
            }
            updateProcessingQueues();
        } catch (ConfigurationException e) {
            log.error("", e);
        }
    }

    private void updateProcessingQueues() throws ConfigurationException {
        // Looks up the shared order-routing connection manager and hands it the stored
        // queue-tracing flag.
        ConnectionManager cm = SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class);
        cm.setQueueTracingEnabled(getEnableQueueTracingValue());
    }

    /**
     * Matching is exact and case-sensitive. Unknown text such as "debug" or "TRACE" falls through
     * to OFF, which silences logging rather than failing.
     */
    private static Level getLevel(String levelStr) throws ConfigurationException {
        if ( levelStr.equals("DEBUG") ) {
            return Level.DEBUG;
        }
        else if ( levelStr.equals("INFO") ) {
            return Level.INFO;
        }
        else if ( levelStr.equals("WARN") ) {
            return Level.WARN;
        }
        else if ( levelStr.equals("ERROR") ) {
            return Level.ERROR;
        }
        else if ( levelStr.equals("FATAL") ) {
            return Level.FATAL;
        }
        else if ( levelStr.equals("ALL") ) {
            return Level.ALL;
        }
        else if ( levelStr.equals("OFF") ) {
            return Level.OFF;
        }
        return Level.OFF;
    }

    public LoggingCustomizer getLoggingCustomizer() {
        return loggingCustomizer;
    }

    public void setLoggingCustomizer( LoggingCustomizer loggingCustomizer ) {
        this.loggingCustomizer = loggingCustomizer;
    }

    public Profiler getProfiler() {
        return profiler;
    }

    public void setProfiler(Profiler profiler) {
        this.profiler = profiler;
    }


}
