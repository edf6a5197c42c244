/*
 * Each construction resets the log4j root logger to level DEBUG with one console appender,
 * replacing every earlier appender; the standalone main methods create one before running a test.
 */
package com.norvidor.client.gui.ui.login.troubleshooting.tests;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Just a quick way to change the output format and level for this specialized use of logging
 */
public class SimpleLoggerCustomizer {
    private static Logger rootLogger;

    public SimpleLoggerCustomizer() {
        rootLogger = Logger.getRootLogger();
        setLoggingLevel(Level.DEBUG);
        setConsoleOutput();
    }

    public void setLoggingLevel(Level level) {
        rootLogger.setLevel(level);
    }
    private void setConsoleOutput() {
        rootLogger.removeAllAppenders();
        PatternLayout myLayout = new PatternLayout();
        // Date, level padded to five characters, thread and logger name in brackets, then the
        // message and a line break.
        myLayout.setConversionPattern("%d %-5p [%t:%c] %m%n");
        Appender myAppender = new ConsoleAppender(myLayout);
        rootLogger.addAppender(myAppender);
    }
}
