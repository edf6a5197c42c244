package com.norvidor.client.gui.ui.login.troubleshooting;

public interface TestListener {
    /**
     * Separator lines pass a null source and are printed without a name prefix.
     */
    void log(Test source, String message); //for log, source can be null
    void setContextObject(String key, Object value);
    Object getContextObject(String key);
}
