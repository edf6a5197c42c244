/*
 * Carries a progress message with two flags, one for status bar display and one for loading
 * completion.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

public class ProgressIndicatorEvent extends GenericEvent {

    private final String message;

    private final boolean showInStatusBar;
    private final boolean finishedLoading;

    public ProgressIndicatorEvent(String message, boolean showInStatusBar, boolean finishedLoading) {
        this.message = message;
        this.showInStatusBar = showInStatusBar;
        this.finishedLoading = finishedLoading;
    }

    /**
     * Delegates to the full constructor with finishedLoading set to false.
     */
    public ProgressIndicatorEvent(String message, boolean showInStatusBar) {
        this(message, showInStatusBar, false);
    }

    /**
     * Defaults to showing in the status bar and not finished; for example, new
     * ProgressIndicatorEvent(msg) is the same as (msg, true, false).
     */
    public ProgressIndicatorEvent(String message) {
        this(message, true, false);
    }

    public String getMessage() {
        return message;
    }

    public boolean isShowInStatusBar() {
        return showInStatusBar;
    }

    public boolean isFinishedLoading() {
        return finishedLoading;
    }
}
