/*
 * Holds logging and tracing settings: an output type and level as strings, on/off switches as
 * Boolean and tracking limits as Integer, each with a getter and setter and no checks. Every field
 * is a boxed or reference type, so it reads as null until its setter is called. Code that unboxes
 * a getter result, such as if (getFixLogEnabled()), throws NullPointerException when that value
 * was never set.
 */
package com.norvidor.client.events.internal.prefs;

/**
 * Data for logging preferences.
 * 
 */
public class LoggingPreferencesData {
    /**
     * Strings are stored as given, and no set of allowed values is checked here.
     */
    private String logOutputType;

    private String logLevel;

    /**
     * Each Boolean here has three states: TRUE, FALSE, or null when never set.
     */
    private Boolean fixLogEnabled;

    private Boolean profilingEnabled;

    private Boolean profilingMDEnabled;

    private Boolean profilingPOSEnabled;

    private Boolean queueTracingEnabled;
    
    private Boolean trackingOrdersEnabled;
    
    private Boolean trackingMarketDataEnabled;

    /**
     * Each tracking area has two independent limits, a tracking limit and a render limit. No range
     * or ordering between them is checked, so zero, negative or null values pass through
     * unchanged.
     */
    private Integer trackingOrdersLimit;
    
    private Integer trackingOrdersRenderLimit;

    private Integer trackingMarketDataLimit;
    
    private Integer trackingMarketDataRenderLimit;

    
    public Integer getTrackingOrdersRenderLimit() {
        return this.trackingOrdersRenderLimit;
    }

    public void setTrackingOrdersRenderLimit(Integer trackingOrdersRenderLimit) {
        this.trackingOrdersRenderLimit = trackingOrdersRenderLimit;
    }

    public Integer getTrackingMarketDataRenderLimit() {
        return this.trackingMarketDataRenderLimit;
    }

    public void setTrackingMarketDataRenderLimit(Integer trackingMarketDataRenderLimit) {
        this.trackingMarketDataRenderLimit = trackingMarketDataRenderLimit;
    }

    public Integer getTrackingOrdersLimit() {
        return this.trackingOrdersLimit;
    }

    public void setTrackingOrdersLimit(Integer trackingOrdersLimit) {
        this.trackingOrdersLimit = trackingOrdersLimit;
    }

    public Integer getTrackingMarketDataLimit() {
        return this.trackingMarketDataLimit;
    }

    public void setTrackingMarketDataLimit(Integer trackingMarketDataLimit) {
        this.trackingMarketDataLimit = trackingMarketDataLimit;
    }

    /**
     * The getter and setter pairs map one to one onto the fields; setting null puts a value back
     * into its unset state.
     */
    public Boolean getTrackingOrdersEnabled() {
        return this.trackingOrdersEnabled;
    }

    public void setTrackingOrdersEnabled(Boolean trackingOrdersEnabled) {
        this.trackingOrdersEnabled = trackingOrdersEnabled;
    }
    
    public Boolean getTrackingMarketDataEnabled() {
        return this.trackingMarketDataEnabled;
    }
    
    public void setTrackingMarketDataEnabled(Boolean trackingMarketDataEnabled) {
        this.trackingMarketDataEnabled = trackingMarketDataEnabled;
    }

    public String getLogOutputType() {
        return this.logOutputType;
    }

    public void setLogOutputType(String logOutputType) {
        this.logOutputType = logOutputType;
    }

    public String getLogLevel() {
        return this.logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public Boolean getFixLogEnabled() {
        return this.fixLogEnabled;
    }

    public void setFixLogEnabled(Boolean fixLogEnabled) {
        this.fixLogEnabled = fixLogEnabled;
    }

    public Boolean getProfilingEnabled() {
        return this.profilingEnabled;
    }

    public void setProfilingEnabled(Boolean profilingEnabled) {
        this.profilingEnabled = profilingEnabled;
    }
    
    public Boolean getProfilingMDEnabled() {
        return this.profilingMDEnabled;
    }
    
    public void setProfilingMDEnabled(Boolean profilingMDEnabled) {
        this.profilingMDEnabled = profilingMDEnabled;
    }
    
    public Boolean getProfilingPOSEnabled() {
        return this.profilingPOSEnabled;
    }
    
    public void setProfilingPOSEnabled(Boolean profilingPOSEnabled) {
        this.profilingPOSEnabled = profilingPOSEnabled;
    }
    
    public Boolean getQueueTracingEnabled() {
        return this.queueTracingEnabled;
    }

    public void setQueueTracingEnabled(Boolean queueTracingEnabled) {
        this.queueTracingEnabled = queueTracingEnabled;
    }

    /**
     * Prints only logOutputType, logLevel, fixLogEnabled and profilingEnabled, leaving out the
     * other nine fields, so output built from it shows no tracking, queue tracing or finer
     * profiling settings.
     */
    @Override
    public String toString() {
        return "LoggingPreferencesEvent [logOutputType=" + this.logOutputType + ", logLevel=" + this.logLevel + ", fixLogEnabled=" + this.fixLogEnabled
               + ", profilingEnabled=" + this.profilingEnabled + "]";
    }

}
