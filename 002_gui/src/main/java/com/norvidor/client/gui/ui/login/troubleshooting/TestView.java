/*
 * Callbacks through which TestModel reports test output and the start, end or abort of a run.
 */
package com.norvidor.client.gui.ui.login.troubleshooting;

import com.norvidor.client.gui.ui.login.Login;

public interface TestView {
    Login getLogin();
    void print(final String message);

    void testRunStarted();
    void testRunFinished();
    void testRunAborted();
}
