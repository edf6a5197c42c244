/*
 * Base class for a single check run by the test model. Subclasses supply execute, and run wraps it
 * with start and stop timestamps and a trailing separator line; a runtime exception becomes a log
 * message instead of escaping to the executor thread.
 */
package com.norvidor.client.gui.ui.login.troubleshooting;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class Test implements Runnable {
    private TestListener testListener;
    private final String name;
    protected final String EOL = System.getProperty("line.separator");
    protected final String SEPARATOR = "============================================================";
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");


    public Test(String name) {
        // The name is prefixed with the concrete class's simple name, so new DummyTest("Dummy1")
        // is named DummyTest:Dummy1.
        this.name = getClass().getSimpleName() + ":" + name;
    }

    public TestListener getTestListener() {
        return testListener;
    }
    
    public void setTestListener(TestListener testListener) {
        this.testListener = testListener;
    }

    public abstract void execute();

    @Override
    public void run() {
        logStartTime();
        try {
            execute();
        } catch (RuntimeException e) {
            // The exception's string form is logged, and the stop time and separator are still
            // written after it.
            log("" + e);
        }
        logStopTime();  
        logSeparator();
    }

    public String getName() {
        return name;
    }

    /**
     * Messages are dropped while no listener is set.
     */
    protected void log(String message) {
        if (testListener != null) {
            testListener.log(this, message);
        }
    }

    protected void logSeparator() {
        if (testListener != null) {
            // A null source leaves the separator without a name prefix.
            testListener.log(null, EOL + SEPARATOR + EOL);
        }
    }

    protected void logStartTime() {
        log("" + "STARTING at " + dateFormatter.format(new Date()));
    }

    protected void logStopTime() {
        log("" + "STOPPING at " + dateFormatter.format(new Date()));
    }
}
