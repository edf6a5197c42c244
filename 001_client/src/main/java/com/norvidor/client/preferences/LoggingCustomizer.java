/*
 * Applies logging preferences to log4j's root logger and to a separate java.util.logging file for
 * FIX messages. The constructor hands this instance to the LoggingConfigurationProvider singleton.
 * doUpdates runs from initConnectedMode, or from update when an observed preference changes, and
 * it reads and applies three things: the output type, the level and the FIX-enabled flag. The
 * output type replaces the root logger's appenders with a console, a rolling file in the user log
 * dir, or both. Sizes and file counts come from OasisRegistry, with fallbacks when a key is unset.
 */
package com.norvidor.client.preferences;

import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.CustomFormatter;
import com.norvidor.client.util.OasisFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * 	It controls the behaviour of the logging mechanism.
 * 
 */
public class LoggingCustomizer implements Observer {
	private static final Log log = LogFactory.getLog(LoggingCustomizer.class);

	/**
	 * Static and assigned in each constructor, so every method that uses it relies on an instance
	 * having been constructed first.
	 */
	private static Logger rootLogger;
	public static final String LOGFILE_FIX_BASE_NAME = "Fix";
	
	private static final String LOGFILE_FIX_EXTENSION = "log";
    public static final String LOGFILE_OASIS_APP_NAME = "OasisApp";
    public static final String LOGFILE_OASIS_STARTUP_NAME = "OasisStartup";
    private static final String LOGFILE_APP_EXTENSION = "log";
    /**
     * log4j PatternLayout conversion pattern used for the console and OasisApp outputs; the
     * startup log passes its own shorter pattern instead.
     */
    public static final String LAYOUT = "%d{MMdd-HH:mm:ss,SSS} %-5p [%t:%c{1}] %m%n";

	/**
	 * Null until createFixLog assigns it, and set back to null by closeFixLog; publish checks it
	 * before logging.
	 */
	private java.util.logging.Logger fixLogger = null;
	private FileHandler fileHandler;
	/**
	 * Holds the last FIX-enabled preference; publish needs both this and a non-null fixLogger.
	 */
	private boolean enabled = false;
	/**
	 * Initialised before the constructor body runs, so the constructor can already pass this
	 * instance to the provider.
	 */
	private LoggingConfigurationProvider configProvider = SingletonRegistry.getSingleton(LoggingConfigurationProvider.class);
	
	
	public LoggingCustomizer() {
		rootLogger = Logger.getRootLogger();
		configProvider.setLoggingCustomizer(this);
	}

	/**
	 * Load persisted logging preferences
	 */
	public void initConnectedMode() {
		// A ConfigurationException is only printed, so startup continues with whatever appenders
		// the root logger already had.
		try {
			loadStoredPref();
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
	}

	private void createFixLog() {
		
		String user = OasisFileUtils.getUserString();
		// A logger that is already open is left alone, so enabling twice adds no second handler;
		// an empty user string skips the FIX log entirely.
		if (fixLogger == null && !user.isEmpty()) {
			
			this.fixLogger = java.util.logging.Logger.getLogger("whatever");
			// Without this, records would also reach the parent handlers and show up on the
			// console.
			fixLogger.setUseParentHandlers(false); // disable console output
			
			String filename = LOGFILE_FIX_BASE_NAME + "." + LOGFILE_FIX_EXTENSION;
			String logDir = OasisFileUtils.getUserLogDir();
			String filePath = logDir + File.separator + filename;
			// Unlike the log4j sizes, this is an int byte limit for FileHandler; the default
			// 10*1024*1024 gives 10485760 bytes per file.
			int maxSize = getFixMaxSize();
			int maxFiles = getFixMaxFiles();
			
			try {
				// The log directory is created when missing; if mkdirs fails, the user gets an
				// error dialog and no handler is attached.
				boolean exists = new File(OasisFileUtils.getUserLogDir()).exists();
				if (!exists) {
					File dir = new File(logDir);
					boolean success = dir.mkdirs();
					if (!success) {
						showFileCreationError(filePath);
						return;
					} else {
						// The path has no %g, so with a count above one FileHandler adds the
						// generation after a dot, e.g. Fix.log.0 and Fix.log.1; true appends to
						// existing files.
						this.fileHandler = new FileHandler(filePath, maxSize, maxFiles, true);
					}
				} else {
					this.fileHandler = new FileHandler(filePath, maxSize, maxFiles, true);
				}
				fileHandler.setFormatter(new CustomFormatter());

				fixLogger.addHandler(fileHandler);
				// Set to INFO because publish always logs at INFO.
				fixLogger.setLevel(Level.INFO);
				
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// Only an IOException from the FileHandler constructor reaches the user as a
				// dialog; a SecurityException is just printed.
				showFileCreationError(filePath);
			}
		}
	}

	private void showFileCreationError(String filePath) {
		String title = Lang.instance().getLocalString(I18N.fileCreationFailed);
		// The localized format string receives the file path as its single argument.
		String message = String.format(Lang.instance().getLocalString(I18N.failedToCreateLogfile), filePath);
		
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public void publish(String msg) {
		// Messages are dropped silently while the FIX log is disabled or was never opened.
		if (enabled && fixLogger != null) {
			LogRecord logRecord = new LogRecord(Level.INFO, msg);
			fixLogger.log(logRecord);
		}
	}

	////////////////////// Logging Level ///////////////////////
	
	public void setLoggingLevel(org.apache.log4j.Level level) {
		// Loggers without a level of their own inherit this root level.
		rootLogger.setLevel(level);
		log.info("Logging level set at : " + rootLogger.getLevel());
		
		// Test logging
		testLogging();
	}

	private void testLogging() {
		log.debug(">>>>> debug test");
		log.info(">>>>> info  test");
	}
	
	////////////////////// Logging Configuration ///////////////////////

	/**
	 * Load logging configuration from storage and apply
	 * 
	 * @throws ConfigurationException
	 */
	private void loadStoredPref() throws ConfigurationException {
		// Stored preferences are read through the provider, along the same path that update uses.
		doUpdates();
	}

	public void setLoggingOutputType(LogOutputType type) {
		switch (type) {
			case CONSOLE :
				setConsoleOutput();
				break;
			case FILE :
				setFileOutput();
				break;
			case FILE_PLUS_CONSOLE :
				setFilePlusConsoleOutput();
				break;
		}
	}

	private void setFilePlusConsoleOutput() {
		// Clearing first makes every switch replace outputs rather than pile them up; it also
		// drops any OasisStartup appender added by enableStartupLog.
		rootLogger.removeAllAppenders();
		addConsoleOutput();
		addFileOutput();
	}

	private void setFileOutput() {
		rootLogger.removeAllAppenders();
		addFileOutput();
	}

	private void setConsoleOutput() {
		rootLogger.removeAllAppenders();
		addConsoleOutput();
	}

	private void addConsoleOutput() {
		PatternLayout myLayout = new PatternLayout();
		myLayout.setConversionPattern(LAYOUT);
		
		Appender myAppender = new ConsoleAppender(myLayout);
		rootLogger.addAppender(myAppender);
	}
	
	private void addFileOutput() {
	    enableRollingFileAppender(LOGFILE_OASIS_APP_NAME, OasisFileUtils.getUserLogDir(), LAYOUT, getOasisAppMaxSize(), getOasisAppMaxFiles());
	}

	/**
	 * maxSize is a log4j size string such as "10MB"; maxFiles is the backup index, so with 1000 up
	 * to OasisApp.log.1 to OasisApp.log.1000 sit beside the active file.
	 */
	private void enableRollingFileAppender(String name, String dir, String pattern, String maxSize, int maxFiles) {
		PatternLayout myLayout = new PatternLayout();
		myLayout.setConversionPattern(pattern);
		
		try {
			String filename = name + "." + LOGFILE_APP_EXTENSION;
			
			RollingFileAppender fileAppender = new RollingFileAppender(myLayout, dir + File.separator + filename, true);
			fileAppender.setMaxFileSize(maxSize);
			fileAppender.setMaxBackupIndex(maxFiles);
			
			// The appender is named after the file's base name, e.g. OasisApp or OasisStartup.
			fileAppender.setName(name);
			rootLogger.addAppender(fileAppender);
		} catch (IOException e) {
			e.printStackTrace();
			// Falls back to the console only when no appender is left, so in FILE mode a failed
			// file still leaves some output.
			if (!rootLogger.getAllAppenders().hasMoreElements()) {
				addConsoleOutput();
			}
		}
	}

	public void logSessionLoadingMessage() {
		log.info("");
		log.info(">>>>>>>>>> LOADING ETRADER SESSION <<<<<<<<<<");
	}
	
	public void logConnectionFailedMessage() {
		log.info("");
		log.info(">>>>>>>>>> ETRADER CONNECTION FAILURE <<<<<<<<<<");
	}

	public void enableStartupLog() {
		String maxSize = OasisRegistry.instance().get(String.class, "OasisStartup.maxSize");
		Integer maxFiles = OasisRegistry.instance().get(Integer.class, "OasisStartup.maxFiles");
		// Unset keys take the OasisApp log defaults.
		if (maxSize == null) {
			maxSize = getOasisAppMaxSize();
		}
		if (maxFiles == null) {
			maxFiles = getOasisAppMaxFiles();
		}
		
		// Uses the application log dir rather than the user log dir, and a pattern of date and
		// message only.
		enableRollingFileAppender(LOGFILE_OASIS_STARTUP_NAME, OasisFileUtils.getAppLogDir(), "%d %m%n", maxSize, maxFiles);
	}
	
    /**
     * Registry value, or "10MB" when OasisApp.maxSize is unset.
     */
    private String getOasisAppMaxSize() {
        String value = OasisRegistry.instance().get(String.class, "OasisApp.maxSize");
        if (value == null) {
            value = "10MB";
        }
        return value;
    }

    /**
     * Registry value, or 1000 when OasisApp.maxFiles is unset.
     */
    private Integer getOasisAppMaxFiles() {
        Integer value = OasisRegistry.instance().get(Integer.class, "OasisApp.maxFiles");
        if (value == null) {
            value = 1000;
        }
        return value;
    }

    private Integer getFixMaxSize() {
        Integer value = OasisRegistry.instance().get(Integer.class, "Fix.maxSize");
        if (value == null) {
            value = 10*1024*1024;
        }
        return value;
    }

    private Integer getFixMaxFiles() {
        Integer value = OasisRegistry.instance().get(Integer.class, "Fix.maxFiles");
        if (value == null) {
            value = 1000;
        }
        return value;
    }

	public void logSessionLoadedMessage() {
		log.info(">>>>>>>>>> ETRADER SESSION LOADED <<<<<<<<<<");
	}

	@Override
	public void update(Observable o, Object arg) {
		// Preference change. Do update logging behaviour
		
		try {
			doUpdates();
		} catch (ClassCastException cce) {
			log.debug(cce.getMessage(), cce);
		} catch (ConfigurationException e) {
			log.error(e.getMessage(), e);
		}
	}


	/**
	 * The level is set after the appenders are replaced, so the probe messages from testLogging
	 * reach the new outputs.
	 */
	public void doUpdates() throws ConfigurationException {

		this.setLoggingOutputType(configProvider.getAppLogOutputTypeValue());
        this.setLoggingLevel(configProvider.getAppLogLevelValue());
		this.setFixLogEnabled(configProvider.getEnableFixLogValue());
	}

	/**
	 * Disabling closes the file right away; enabling opens it only if it isn't already open.
	 */
	private void setFixLogEnabled(boolean value) {
		
		enabled = value;
		if (enabled) {
			createFixLog();
		} else {
			closeFixLog();
		}
	}
	
	public void closeFixLog() {
		log.info("Closing FIX logfile..");
		if (fixLogger != null) {
			// fixLogger is cleared before the handler is closed, so publish stops using it; a
			// later createFixLog passes its null check and attaches a fresh handler.
			java.util.logging.Logger closingLogger = fixLogger;
			fixLogger = null;
			if (fileHandler != null) {
				closingLogger.removeHandler(fileHandler);
				fileHandler.close();
			}
		}
	}

}
