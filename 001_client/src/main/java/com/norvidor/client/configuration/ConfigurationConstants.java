/*
 * Holds shared configuration keys, default values and file names as static constants; nothing here
 * is computed or loaded. The Branding.cfg loader passes CONFIGURATION_FILES_PATH together with a
 * file name to locate a bundled configuration file. The String and int constants are compile-time
 * constants, so classes that use them inline the values and must be recompiled when a value
 * changes.
 */
package com.norvidor.client.configuration;

public class ConfigurationConstants {

    public static final String EXCHANGE_ID = "ExchangeId";

    /**
     * Keys and literal words for the MS-Excel application configuration.
     */
    public static final String CONFIG_APPLICATION = "Application";
    public static final String APP_EXCEL_CONFIG_TYPE = "MS-Excel";
    public static final String APP_EXCEL_CONFIG_SECTION_LANGUAGE = "lang";
    public static final String APP_EXCEL_CONFIG_SECTION_FORMULA = "Formula";
    public static final String APP_EXCEL_CONFIG_FORMULA_VALUEOF = "value-word";
    public static final String APP_EXCEL_ROW_NAME = "ROW-NAME";
    public static final String APP_EXCEL_EXCEL_VS = "ExcelVersion";
    public static final String APP_EXCEL_CELL_RANGE = "cellRange";
    public static final String APP_EXCEL_DECIMAL_SEPARATOR = "decimal-separator";
    public static final String APP_EXCEL_THOUSANDS_SEPARATOR = "thousands-separator";
    public static final String APP_EXCEL_SELECTION_TYPE = "selection-type";
    public static final String APP_EXCEL_MULTIPLE_SELECTION_TYPE = "multiple";
    public static final String APP_EXCEL_SHEET = "sheet";
    public static final String APP_EXCEL_WORKBOOK = "workbook";


    /**
     * Language names kept as exact strings; an equality check against them is case-sensitive.
     */
    public static final String ENGLISH_LANGUAGE = "English";
    public static final String SPANISH_LANGUAGE = "Espanol";

    /**
     * These are bare file names with no directory. CONFIGURATION_FILES_PATH is the only path among
     * them, and it has leading and trailing slashes so a file name can be appended directly.
     */
    public static final String CONNECTIONS_DATA_FILENAME = "connections_data.xml";
    public static final String CONFIG_VIEW_FILE_NAME = "userview_config.xml";
    public static final String EXCEL_CONFIG_FILENAME = "excel_config.xml";
    public static final String PERSPECTIVES_CONFIG_FILENAME= "perspectives_config.xml";
    public static final String PREFERENCES_FILENAME = "preferences.xml";
    public static final String DEFAULT_VIEW_CONFIG_FILENAME = "default_view_config.xml";
    public static final String USER_PREF_VIEW_CONFIG_FILENAME = "user_pref_view_config.xml";
    public static final String CORE_SERVICES_CONFIG_FILENAME = "coreservices0.xml";
    public static final String SERVICES_CONFIG_FILENAME = "services.xml";
    public static final String CONFIGURATION_FILES_PATH = "/com/norvidor/client/configuration/";
    public static final String HOSTS_FILENAME = "hosts.txt";
    public static final String FILTER_TEMPLATES_FILENAME = "filter_templates.xml";
    public static final String PORTFOLIOS_FILENAME = "portfolios.xml";

    public static final String MARKET_TYPE_DEFAULT = "default";

    /**
     * Each *_KEY is paired with a *_DEFAULT that is held as a String, not a number, so readers
     * must parse it themselves.
     */
    public static final String EXCEL_TIME_KEY = "EXCEL_TIME_KEY";
    public static final String EXCEL_TIME_DEFAULT = "1";

    public static final String EXCEL_MESSAGE_KEY = "EXCEL_MESSAGE_KEY";
    public static final String EXCEL_MESSAGE_DEFAULT = "30";

    public static final String MARKET_TYPE_KEY = "MARKET_TYPE_KEY";

    public static final String MARKET_NAME_KEY = "MARKET_NAME_KEY";

    public static final String JSON_ARGUMENTS = "JSON_ARGUMENTS";

    public static final String CHECK_SOUND = "checkSound";
    public static final String SOUND_CHECK_FILE = "JapTempleBell.mp3";

    /**
     * EXTENDED_SCALE_DECIMALS and EQV_SCALE are separate int constants that both equal 2; changing
     * one does not affect the other.
     */
    public static final int EXTENDED_SCALE_DECIMALS = 2;
    public static final String LOGFILE_SUFFIX = "logfileSuffix";

    public static final String DEBUG_MODE = "debugMode";
    public static final String WIP_MODE = "wipMode";
    public static final String DEFAULT_PORTFOLIO_NAME = "defaultPortfolioName";
    public static final String PVI_REFRESH_PERIOD = "pviRefresh";
    /**
     * Declared as Integer rather than int, so unlike the other constants it is not a compile-time
     * constant and is not inlined into other classes.
     */
    public static final Integer PVI_DEPTH_DEFAULT = 4;

    /**
     * Dotted property names, unlike the camelCase keys around them.
     */
    public static final String OMS = "oasis.oms";
    public static final String OMS_SEGMENTS = "oasis.segments";
    public static final String GUI_TIMER = "guiTimer";
    public static final String SHOW_ACTIVATED_ORDERS_AS_STOP = "showActivatedOrdersAsStop";
    public static final String ICEBERG_REPLACE = "icebergReplace";
    public static final String DISCLAIMER = "disclaimer";
    public static final String DISCLAIMER_VERSION = "1a";

    public static final int EQV_SCALE = 2;

    /**
     * Only the setting names are defined; their defaults are not defined in this class.
     */
    public static final String QUICKFIX_QUEUE_CAPACITY = "quickfixQueueCapacity";
    public static final String CLOCK_ADJUST_PERIOD = "clockAdjustPeriod";

}
