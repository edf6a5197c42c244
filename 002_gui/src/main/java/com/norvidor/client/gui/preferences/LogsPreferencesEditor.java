/*
 * Links the logging section of the preferences dialog to the LoggingConfigurationProvider
 * singleton fetched from SingletonRegistry. Defaults come from the provider's constants and
 * current values from the provider instance, each passed through without caching. getUI creates
 * one LogsPreferencesPanel and reloads it from stored values on every call. savePreferences copies
 * every panel control into a LoggingPreferencesData and hands it to the provider, so getUI must
 * have been called first.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.events.internal.prefs.LoggingPreferencesData;
import com.norvidor.client.preferences.LogOutputType;
import com.norvidor.client.preferences.LoggingConfigurationProvider;

import java.awt.Dimension;
import java.util.Observable;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Level;

public class LogsPreferencesEditor extends Observable implements com.norvidor.client.gui.preferences.PreferencesEditorInterface {

    /**
     * Used only to record failures in savePreferences.
     */
    private final Log log = LogFactory
            .getLog(LogsPreferencesEditor.class);

    private static final String fTITLE = "LogsPrefs";

    private LogsPreferencesPanel logSettingsPanel;

    /**
     * Looked up once, when the editor is created; every value getter and the save go through this
     * same instance.
     */
    private LoggingConfigurationProvider loggingConfigurationProvider = SingletonRegistry
            .getSingleton(LoggingConfigurationProvider.class);

    /*==============================================================*
     * pass-thru API, just returning whatever defaults we have      
     *==============================================================*/

    public boolean getEnableFixLogDefault() {
        // These are class constants, so the result does not depend on what has been stored.
        return LoggingConfigurationProvider.ENABLE_FIX_LOG_DEFAULT;
    }

    public Level getAppLogLevelDefault() {
        return LoggingConfigurationProvider.APP_LOG_LEVEL_DEFAULT;
    }

    public LogOutputType getAppLogOutputTypeDefault() {
        return LoggingConfigurationProvider.APP_LOG_OUTPUT_TYPE_DEFAULT;
    }

    /*==============================================================*
     * end of pass-thru block
     *==============================================================*/

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        // Returned as-is; unlike the panel captions, it is not passed through Lang.
        return fTITLE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent getUI() throws ConfigurationException {
        // Built and sized only on the first call; later calls reuse the same panel, so its
        // controls persist between openings.
        if (logSettingsPanel == null) {
            logSettingsPanel = new LogsPreferencesPanel(this);
            logSettingsPanel.setPreferredSize(new Dimension(200, 500));
        }
        // Runs on every call, so controls edited but not saved are reset to the stored values the
        // next time the UI is requested.
        logSettingsPanel.matchGuiToStoredPreferences();
        return logSettingsPanel;
    }

    public boolean getEnableFixLogValue() throws ConfigurationException {
        // Each getter reads the provider afresh, so a value saved via savePreferences shows up on
        // the next call; provider failures surface as ConfigurationException.
        return loggingConfigurationProvider.getEnableFixLogValue();
    }

    public boolean getEnableProfilingValue() throws ConfigurationException {
        return loggingConfigurationProvider.getEnableProfilingValue();
    }

    public boolean getEnableProfilingMDValue() throws ConfigurationException {
        return loggingConfigurationProvider.getEnableProfilingMDValue();
    }

    public boolean getEnableProfilingPOSValue() throws ConfigurationException {
        return loggingConfigurationProvider.getEnableProfilingPOSValue();
    }
    public boolean getEnableQueueTracingValue() throws ConfigurationException {
        return loggingConfigurationProvider.getEnableQueueTracingValue();
    }

    public Level getAppLogLevelValue() throws ConfigurationException {
        return loggingConfigurationProvider.getAppLogLevelValue();
    }

    public LogOutputType getAppLogOutputTypeValue() throws ConfigurationException {
        return loggingConfigurationProvider.getAppLogOutputTypeValue();
    }

    public boolean getEnableTrackingOrdersValue() throws ConfigurationException {
        return loggingConfigurationProvider.getEnableTrackingOrdersValue();
    }

    public boolean getEnableTrackingMarketDataValue() throws ConfigurationException {
        return loggingConfigurationProvider.getEnableTrackingMarketDataValue();
    }

    public int getTrackingOrdersLimitValue() throws ConfigurationException {
        return loggingConfigurationProvider.getTrackingOrdersLimitValue();
    }

    public int getTrackingMarketDataLimitValue() throws ConfigurationException {
        return loggingConfigurationProvider.getTrackingMarketDataLimitValue();
    }

    public int getTrackingOrdersRenderLimitValue() throws ConfigurationException {
        return loggingConfigurationProvider.getTrackingOrdersRenderLimitValue();
    }

    public int getTrackingMarketDataRenderLimitValue() throws ConfigurationException {
        return loggingConfigurationProvider.getTrackingMarketDataRenderLimitValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean savePreferences() throws ConfigurationException {
        try {
            // A new data object is filled on each save, so no value carries over from an earlier
            // save except through the panel's controls.
            LoggingPreferencesData prefsData = new LoggingPreferencesData();

            prefsData.setLogOutputType(logSettingsPanel
                    .getAppLogOutputTypeValue());
            prefsData.setLogLevel(logSettingsPanel.getAppLogLevelValue());
            prefsData.setFixLogEnabled(logSettingsPanel.isEnableDebugLog());

            prefsData.setProfilingEnabled(logSettingsPanel.isProfilingEnabled());
            prefsData.setProfilingMDEnabled(logSettingsPanel.isProfilingMDEnabled());
            prefsData.setProfilingPOSEnabled(logSettingsPanel.isProfilingPOSEnabled());

            prefsData.setQueueTracingEnabled(logSettingsPanel.isQueueTracingEnabled());

            prefsData.setTrackingOrdersEnabled(logSettingsPanel.isTrackingOrdersEnabled());
            prefsData.setTrackingMarketDataEnabled(logSettingsPanel.isTrackingMarketDataEnabled());

            prefsData.setTrackingOrdersLimit(logSettingsPanel.getTrackingOrdersLimit());
            prefsData.setTrackingOrdersRenderLimit(logSettingsPanel.getTrackingOrdersRenderLimit());
            prefsData.setTrackingMarketDataLimit(logSettingsPanel.getTrackingMarketDataLimit());
            prefsData.setTrackingMarketDataRenderLimit(logSettingsPanel.getTrackingMarketDataRenderLimit());

            // The provider receives the complete set at once; true is returned only if it
            // completes without throwing.
            loggingConfigurationProvider.savePreferences(prefsData);
            return true;
        } catch (Exception e) {
            log.error(e, e);
            return false;
        }
    }

}
