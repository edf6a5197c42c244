/*
 * Placeholder test that logs a line every 300 ms for up to 15 rounds, about 4.5 seconds, stopping
 * early on interrupt.
 */
package com.norvidor.client.gui.ui.login.troubleshooting.tests;

import com.norvidor.client.gui.ui.login.troubleshooting.Test;

public class DummyTest extends Test {
    public static final int MAX = 15;
    public DummyTest(String name) {
        super(name);
    }

    @Override
    public void execute() {
        try {
            // An interrupt caught by this check just ends the loop, so the completion line is
            // still logged.
            for (int i = 0; !Thread.currentThread().isInterrupted() && i < MAX; i++) {
                log("Doing work..");
                Thread.sleep(300);
            }
            log("Completed successfully.");
        }
        catch (InterruptedException e) {
            log("Got interrupted.");
            // Let it gracefully finish
        }
    }
}
