/*
 * Mutable implementation of UserPermission: one private field per value, with getters and setters
 * that read and write those fields directly and check nothing. The constructor sets every Boolean
 * flag to false, so the boolean getters can unbox without a NullPointerException. Several limits,
 * the timeouts, the segment data and the market-data type are left null. processPermissions is the
 * only method whose effect reaches beyond the object: it writes the order-rate pair into JVM-wide
 * system properties, so ordersPerTime and timeInterval must be set before it is called.
 */
package com.norvidor.client.webservices.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class UserPermissionImpl implements UserPermission, Serializable {

    private static final long serialVersionUID = -1144869203061843039L;

    /**
     * Flags are stored boxed, but every flag setter except the automatic give-up one takes a
     * primitive boolean. Once the constructor has set them to false, they cannot become null.
     * Deserialization does not run this class's constructor, so restored objects take their values
     * from the stream instead.
     */
    private Boolean canAcceptBlockTrades;
    private Boolean canViewTradeCancelConfirmationMessage;
    private Boolean canMakeCancellations;
    private Boolean canMakeBlockTrades;
    private Boolean canMakeAssignations;
    private Boolean canMakeGiveUps;
    private Boolean canAcceptGiveUps;
    private Boolean canTrade;
    private Boolean canPreTradeRisk;
    private Boolean canRiskContentViewer;
    private Boolean canGetAccounts;
    private Boolean canAskForOrders;
    /**
     * Backs getCanSubscribeToMarketData and setCanSubscribeToMarketData; the field name does not
     * match the accessor names.
     */
    private Boolean mdSubscription;

    private Integer maxContractSize;
    private Integer maxOrderAmount;
    private Integer maxBlockTradeSize;
    private Integer maxBlockTradeAcceptSize;
    private Integer maxMarketDataDepth;

    /**
     * Order-rate pair read by processPermissions; both start null, and the constructor leaves them
     * that way.
     */
    private Integer ordersPerTime;
    private Long timeInterval;

    /*RFQ*/
    private Boolean canSubmitRFQ;
    private Boolean canReceiveRFQ;
    private Boolean canConfigureRFQViewOptions;
    private Boolean canConfigureQuotesViewOptions;
    /**
     * maxRFQAcceptSize starts at 0, while maxRFQConcurrentRequests and giveupAllocationTimeout
     * start null.
     */
    private Integer maxRFQAcceptSize;
    private Integer maxRFQConcurrentRequests;
    private Long giveupAllocationTimeout;

    private Boolean canCreateAccounts;
    /**
     * Both collections are held by reference: the setters store the caller's object and the
     * getters hand the same object back, so outside changes show up here.
     */
    private List<String> excelSegmentNames;
    private Map<String, Boolean> securityListSegments;
    /**
     * Independent of giveupAllocationTimeout; neither setter touches the other field.
     */
    private Boolean giveupAllocationTimeoutDisabled;

    private Boolean isGlomat;
    private String marketDataType;
    /**
     * The only flag whose setter takes a Boolean, so null can be stored, and its getter returns
     * the boxed value without unboxing.
     */
    private Boolean canConfigureAutomaticGiveupConfirmation;
    /**
     * Set at the declaration instead of in the constructor; every object built with new starts at
     * NONE either way.
     */
    private ExcelAccessType excelAccessType = ExcelAccessType.NONE;

    public UserPermissionImpl() {

	this.canAcceptBlockTrades = false;
	this.canViewTradeCancelConfirmationMessage = false;
	this.canMakeCancellations = false;
	this.canMakeBlockTrades = false;
	this.canMakeAssignations = false;
	this.canMakeGiveUps = false;
	this.canAcceptGiveUps = false;
	this.mdSubscription = false;
	this.canTrade = false;
	this.canPreTradeRisk = false;
	this.canRiskContentViewer = false;
	this.canCreateAccounts = false;
	this.canGetAccounts = false;
	this.canAskForOrders = false;

	// Only these three limits, plus maxRFQAcceptSize below, get 0; maxOrderAmount,
	// maxMarketDataDepth, ordersPerTime and maxRFQConcurrentRequests keep their null default.
	this.maxBlockTradeSize = 0;
	this.maxBlockTradeAcceptSize = 0;
	this.maxContractSize = 0;

	/*RFQ*/
	this.canSubmitRFQ = false;
	this.canReceiveRFQ = false;
	this.maxRFQAcceptSize = 0;
	this.canConfigureRFQViewOptions = false;
	this.canConfigureQuotesViewOptions = false;

	this.giveupAllocationTimeoutDisabled = false;
	this.isGlomat = false;
	this.canConfigureAutomaticGiveupConfirmation = false;
    }

    @Override
    public boolean isGlomat() {
	// Unboxes the field; setGlomat accepts only a primitive, so after construction the field holds
	// true or false.
	return isGlomat;
    }

    @Override
    public void setGlomat(boolean value) {
	this.isGlomat = value;
    }

    /**
     * Copies the order-rate pair into process-wide system properties as decimal strings, so the
     * last object to call this decides the values for the whole JVM. For example, timeInterval
     * 60000 and ordersPerTime 10 give "60000" and "10".
     */
    @Override
    public void processPermissions() {
	// A null timeInterval throws NullPointerException here, before either property is written.
	System.setProperty("EXCEL_TIME_KEY", timeInterval.toString());
	// Runs after the first property has already been set, so a null ordersPerTime throws only
	// after EXCEL_TIME_KEY has changed.
	System.setProperty("EXCEL_MESSAGE_KEY", ordersPerTime.toString());
    }

    @Override
    public boolean getCanConfigureRFQViewOptions() {
	return this.canConfigureRFQViewOptions;
    }

    @Override
    public void setCanConfigureRFQViewOptions(boolean value) {
	this.canConfigureRFQViewOptions = value;
    }

    @Override
    public boolean getCanConfigureQuotesViewOptions() {
	return this.canConfigureQuotesViewOptions;
    }

    @Override
    public void setCanConfigureQuotesViewOptions(boolean value) {
	this.canConfigureQuotesViewOptions = value;
    }

    @Override
    public boolean getCanSubmitRFQ() {
	return this.canSubmitRFQ;
    }

    @Override
    public boolean getCanReceiveRFQ() {
	return this.canReceiveRFQ;
    }

    @Override
    public Integer getMaxRFQAcceptSize() {
	return this.maxRFQAcceptSize;
    }

    @Override
    public void setCanSubmitRFQ(boolean value) {
	this.canSubmitRFQ = value;
    }

    @Override
    public void setCanReceiveRFQ(boolean value) {
	this.canReceiveRFQ = value;
    }

    /**
     * Accepts null, which replaces the 0 default; getMaxRFQAcceptSize then returns null.
     */
    @Override
    public void setMaxRFQAcceptSize(Integer maxSize) {
	this.maxRFQAcceptSize = maxSize;
    }

    /**
     * Returns null until setOrdersPerTime has run.
     */
    @Override
    public Integer getOrdersPerTime() {
	return ordersPerTime;
    }

    @Override
    public void setOrdersPerTime(Integer ordersPerTime) {
	this.ordersPerTime = ordersPerTime;
    }

    @Override
    public Long getTimeInterval() {
	return timeInterval;
    }

    @Override
    public void setTimeInterval(Long timeInterval) {
	this.timeInterval = timeInterval;
    }

    @Override
    public boolean getCanMakeBlockTrades() {
	return this.canMakeBlockTrades;
    }

    @Override
    public boolean getCanMakeAssignations() {
	return this.canMakeAssignations;
    }

    @Override
    public boolean getCanMakeGiveUps() {
	return this.canMakeGiveUps;
    }

    @Override
    public boolean getCanTrade() {
	return this.canTrade;
    }

    @Override
    public boolean getCanPreTradeRisk() {
	return this.canPreTradeRisk;
    }

    @Override
    public boolean getCanRiskContentViewer() {
	return this.canRiskContentViewer;
    }

    @Override
    public boolean getCanAcceptGiveUps() {
	return this.canAcceptGiveUps;
    }

    @Override
    public ExcelAccessType getExcelAccessType() {
	return excelAccessType;
    }

    @Override
    public Integer getMaxContractSize() {
	return this.maxContractSize;
    }

    @Override
    public Integer getMaxOrderAmount() {
	return maxOrderAmount;
    }

    @Override
    public Integer getMaxBlockTradeSize() {
	return this.maxBlockTradeSize;
    }

    /**
     * Reads the mdSubscription field and unboxes it; the constructor sets it to false.
     */
    @Override
    public boolean getCanSubscribeToMarketData() {
	return this.mdSubscription;
    }

    @Override
    public boolean getCanAcceptBlockTrades() {
	return this.canAcceptBlockTrades;
    }

    @Override
    public boolean getCanViewTradeCancelConfirmationMessage() {
	return this.canViewTradeCancelConfirmationMessage;
    }

    @Override
    public boolean getCanMakeCancellations() {
	return this.canMakeCancellations;
    }

    @Override
    public boolean getCanGetAccounts() {
	return this.canGetAccounts;
    }

    @Override
    public boolean getCanAskForOrders() {
	return this.canAskForOrders;
    }

    @Override
    public void setCanMakeBlockTrades(boolean value) {
	this.canMakeBlockTrades = value;
    }

    @Override
    public void setCanMakeAssignations(boolean value) {
	this.canMakeAssignations = value;
    }

    @Override
    public void setCanMakeGiveUps(boolean value) {
	this.canMakeGiveUps = value;
    }

    @Override
    public void setCanTrade(boolean value) {
	this.canTrade = value;
    }

    @Override
    public void setCanPreTradeRisk(boolean value) {
	this.canPreTradeRisk = value;
    }

    @Override
    public void setCanRiskContentViewer(boolean value) {
	this.canRiskContentViewer = value;
    }

    @Override
    public void setCanAcceptGiveUps(boolean value) {
	this.canAcceptGiveUps = value;
    }

    @Override
    public void setMaxContractSize(Integer maxSize) {
	this.maxContractSize = maxSize;
    }

    @Override
    public void setMaxOrderAmount(Integer maxSize) {
	this.maxOrderAmount = maxSize;
    }

    @Override
    public void setMaxBlockTradeSize(Integer maxBlockTradeSize) {
	this.maxBlockTradeSize = maxBlockTradeSize;
    }

    @Override
    public void setExcelAccessType(ExcelAccessType excelAccessType) {
	this.excelAccessType = excelAccessType;
    }

    @Override
    public void setCanAcceptBlockTrades(boolean value) {
	this.canAcceptBlockTrades = value;
    }

    @Override
    public void setCanViewTradeCancelConfirmationMessage(boolean value) {
	this.canViewTradeCancelConfirmationMessage = value;
    }

    @Override
    public void setCanMakeCancellations(boolean value) {
	this.canMakeCancellations = value;
    }

    @Override
    public void setCanSubscribeToMarketData(boolean value) {
	this.mdSubscription = value;
    }

    @Override
    public Integer getMaxMarketDataDepth() {
	return this.maxMarketDataDepth;
    }

    /**
     * Stores the value unchecked, so null or a negative depth is kept as given.
     */
    @Override
    public void setMaxMarketDataDepth(Integer maxMarketDataDepth) {
	this.maxMarketDataDepth = maxMarketDataDepth;

    }

    @Override
    public void setCanGetAccounts(boolean canGetAccounts) {
	this.canGetAccounts = canGetAccounts;
    }

    @Override
    public void setCanAskForOrders(boolean canAskForOrders) {
	this.canAskForOrders = canAskForOrders;
    }

    @Override
    public Integer getMaxBlockTradeAcceptSize() {
	return this.maxBlockTradeAcceptSize;
    }

    @Override
    public void setMaxBlockTradeAcceptSize(Integer maxBlockTradeAcceptSize) {
	this.maxBlockTradeAcceptSize = maxBlockTradeAcceptSize;
    }

    @Override
    public Integer getMaxRFQConcurrentRequests() {
	return this.maxRFQConcurrentRequests;
    }

    @Override
    public void setMaxRFQConcurrentRequests(Integer maxRFQConcurrentRequests) {
	this.maxRFQConcurrentRequests = maxRFQConcurrentRequests;
    }

    /**
     * Unboxes canCreateAccounts, which starts false and only ever receives primitives through
     * setCanCreateAccounts.
     */
    @Override
    public boolean getCanCreateAccounts() {
	return canCreateAccounts;
    }

    @Override
    public void setCanCreateAccounts(boolean value) {
	this.canCreateAccounts = value;
    }

    @Override
    public List<String> getExcelSegmentNames() {
	return excelSegmentNames;
    }

    /**
     * Keeps the caller's list itself; a later change to that list also changes what
     * getExcelSegmentNames returns.
     */
    @Override
    public void setExcelSegmentNames(List<String> excelSegmentNames) {
	this.excelSegmentNames = excelSegmentNames;
    }

    @Override
    public Long getGiveupAllocationTimeout() {
	return giveupAllocationTimeout;
    }

    /**
     * Stores the timeout without checking it and leaves giveupAllocationTimeoutDisabled unchanged.
     */
    @Override
    public void setGiveupAllocationTimeout(Long giveupAllocationTimout) {
	this.giveupAllocationTimeout = giveupAllocationTimout;
    }

    @Override
    public boolean getGiveupAllocationTimeoutDisabled() {
	return giveupAllocationTimeoutDisabled;
    }

    @Override
    public void setGiveupAllocationTimeoutDisabled(boolean giveupAllocationTimeoutDisabled) {
	this.giveupAllocationTimeoutDisabled = giveupAllocationTimeoutDisabled;
    }

    @Override
    public Map<String, Boolean> getSecurityListSegments() {
	return securityListSegments;
    }

    /**
     * Keeps the caller's map itself, so entries added to it later are visible through
     * getSecurityListSegments.
     */
    @Override
    public void setSecurityListSegments(Map<String, Boolean> securityListSegments) {
	this.securityListSegments = securityListSegments;
    }

    @Override
    public String getMarketDataType() {
	return marketDataType;
    }

    /**
     * Any string, including null, is stored as given.
     */
    @Override
    public void setMarketDataType(String marketDataType) {
	this.marketDataType = marketDataType;
    }

    /**
     * Returns the boxed value, so this can be null if setCanConfigureAutomaticGiveupConfirmation
     * was given null.
     */
    @Override
    public Boolean getCanConfigureAutomaticGiveupConfirmation() {
	return canConfigureAutomaticGiveupConfirmation;
    }

    @Override
    public void setCanConfigureAutomaticGiveupConfirmation(Boolean canConfigureAutomaticGiveupConfirmation) {
	this.canConfigureAutomaticGiveupConfirmation = canConfigureAutomaticGiveupConfirmation;
    }

}
