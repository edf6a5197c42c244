package com.norvidor.client.configuration;

import com.norvidor.client.util.CurrentVersion;
import com.norvidor.client.util.OasisFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads the branding properties file.
 */
public class ConfigurationSettingsMgr {

    /**
     * Branding.cfg is loaded from CONFIGURATION_FILES_PATH.
     */
    private static final String SETTINGS_FILENAME = "Branding.cfg";

    /**
     * Each constant name is used verbatim as the key in Branding.cfg, so renaming a constant
     * changes which key is looked up.
     */
    public enum BrandingProperties {
        APP_NAME,
        APP_DEFAULT_CONFIG_FILENAME,
        APP_ICONS_PATHNAME,
        APP_SOUNDS_PATHNAME,
        APP_HELP_URL,
        APP_OASIS_USER_DIR_NAME,
        PRODUCT_SELECTION_CAPTURE_DELAY,
        ACCOUNT_REPORT_WEBSERVICE_DELAY
        };

    // used by loadFileSettings
    private Properties props = null;

    /**
     * Constructor.
     */
    public ConfigurationSettingsMgr() {
        // The file is read once per instance; later edits are not seen.
        loadFileSettings();
    }

    // ----------------------------------
    // Implementation
    // ----------------------------------
    /**
     * Loads the file settings
     */
    private void loadFileSettings() {

        // On IOException the stack trace is printed and props stays empty, so every getter returns
        // null.
        props = new Properties();
        try (InputStream in = OasisFileUtils.loadConfigFileFrom(SETTINGS_FILENAME, ConfigurationConstants.CONFIGURATION_FILES_PATH)) {
            props.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * The version comes from CurrentVersion, not from Branding.cfg.
     */
    CurrentVersion currentVersion = CurrentVersion.getInstance();


    /**
     * Get property.
     * @param propName property name
     * @return property value
     */
    private String getProperty(final String propName) {
        // Returns null when the key is absent.
        return props.getProperty(propName);
    }

    /**
     * Returns the A3 client name.
     * @return The oasis3 client name
     */
    public String getAppName() {
        return getProperty(BrandingProperties.APP_NAME.toString());
    }

    /**
     * Returns the A3 client version.
     * @return The oasis3 client version
     */
    public String getAppVersion() {
        return currentVersion.getFullVersion();
    }


    public boolean snapshotVersion(){
        return currentVersion.isSnapshot();

    }

    /**
     * Returns the A3 client default config filename.
     * @return The oasis3 client default config filename
     */
    public String getDefaultConfigFilename() {
        return getProperty(BrandingProperties.APP_DEFAULT_CONFIG_FILENAME.toString());
    }

    /**
     * Returns the A3 client icon pathname.
     * @return The oasis3 client icon pathname
     */
    public String getAppIconsPathName() {
        return getProperty(BrandingProperties.APP_ICONS_PATHNAME.toString());
    }

    /**
     * Returns the A3 client sounds pathname.
     * @return The oasis3 client sounds pathname
     */
    public String getAppSoundsPathName() {
        return getProperty(BrandingProperties.APP_SOUNDS_PATHNAME.toString());
    }

    /**
     * Returns the A3 client help URL.
     * @return The oasis3 client help URL
     */
    public String getAppHelpURL() { return getProperty(BrandingProperties.APP_HELP_URL.toString()); }

    /**
     * Returns the oasis3 client user dir name.
     * @return The oasis3 client user dir name.
     */
    public String getAppUserDirName() {
        return getProperty(BrandingProperties.APP_OASIS_USER_DIR_NAME.toString());
    }

    /**
     * Delay for capturing product selections.
     */
    public int getProductSelectionCaptureDelay() {
        // There is no default. Integer.parseInt throws NumberFormatException when the key is
        // missing or not a decimal integer.
        String str = getProperty(BrandingProperties.PRODUCT_SELECTION_CAPTURE_DELAY.toString());
        return Integer.parseInt(str);

    }

    /**
     * Same parsing rule as the capture delay: a missing or non-numeric value throws.
     */
    public int getAccountReportWebServiceDelay() {
        String str = getProperty(BrandingProperties.ACCOUNT_REPORT_WEBSERVICE_DELAY.toString());
        return Integer.parseInt(str);

    }


}
