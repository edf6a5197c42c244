/*
 * Contract for one user's permission set: yes/no flags for individual actions, numeric limits,
 * market-data and spreadsheet settings, and RFQ and give-up options, each exposed as a getter and
 * setter pair. Flags are primitive boolean on both sides, while limits and timeouts are Integer or
 * Long and so may be null. The one exception is the automatic give-up confirmation flag, which is
 * a Boolean in both directions. processPermissions is the only member that is not an accessor; in
 * UserPermissionImpl it copies the order-rate pair into JVM system properties.
 */
package com.norvidor.client.webservices.dto;

import java.util.List;
import java.util.Map;

public interface UserPermission {
	public boolean getCanMakeBlockTrades();

	public boolean getCanMakeAssignations();

	public boolean getCanMakeGiveUps();

	public boolean getCanTrade();

	public boolean getCanPreTradeRisk();

	public boolean getCanRiskContentViewer();

	public boolean getCanAcceptGiveUps();

	public boolean getCanAcceptBlockTrades();

	public boolean getCanMakeCancellations();

	public boolean getCanViewTradeCancelConfirmationMessage();

	public boolean getCanSubscribeToMarketData();

	public boolean getCanGetAccounts();

	public boolean getCanAskForOrders();

	/**
	 * The implementation starts this at NONE rather than null.
	 */
	public ExcelAccessType getExcelAccessType();

	/**
	 * In UserPermissionImpl, maxContractSize, maxBlockTradeSize and maxBlockTradeAcceptSize start
	 * at 0, while maxOrderAmount and maxMarketDataDepth start null.
	 */
	public Integer getMaxContractSize();

	public Integer getMaxOrderAmount();

	public Integer getMaxBlockTradeSize();

	public Integer getMaxBlockTradeAcceptSize();

	public Integer getMaxMarketDataDepth();

	/**
	 * Paired with getTimeInterval; UserPermissionImpl reads both in processPermissions, so both
	 * must be set before that call.
	 */
	public Integer getOrdersPerTime();

	public Long getTimeInterval();

	public boolean getCanSubmitRFQ();

	public boolean getCanReceiveRFQ();

	public boolean getCanConfigureRFQViewOptions();

	public boolean getCanConfigureQuotesViewOptions();

	public Integer getMaxRFQAcceptSize();

	public Integer getMaxRFQConcurrentRequests();

	public Long getGiveupAllocationTimeout();

	/**
	 * Kept apart from getGiveupAllocationTimeout; in UserPermissionImpl, setting one never changes
	 * the other.
	 */
	public boolean getGiveupAllocationTimeoutDisabled();

	public boolean getCanCreateAccounts();

	public List<String> getExcelSegmentNames();

	/**
	 * The only flag getter named with the is prefix instead of get.
	 */
	public boolean isGlomat();

	public String getMarketDataType();

	/**
	 * The only flag typed as Boolean, so unlike the others it can return null if it was set to
	 * null.
	 */
	public Boolean getCanConfigureAutomaticGiveupConfirmation();

	public void setCanConfigureRFQViewOptions(boolean value);

	public void setCanConfigureQuotesViewOptions(boolean value);

	public void setCanSubmitRFQ(boolean value);

	public void setCanReceiveRFQ(boolean value);

	public void setMaxRFQConcurrentRequests(Integer maxRFQConcurrentRequests);

	public void setGiveupAllocationTimeout(Long giveupAllocationTimeout);

	public void setGiveupAllocationTimeoutDisabled(
			boolean giveupAllocationTimeoutDisabled);

	public void setMaxRFQAcceptSize(Integer maxRFQAcceptSize);

	public void setCanMakeBlockTrades(boolean value);

	public void setCanMakeAssignations(boolean value);

	public void setCanMakeGiveUps(boolean value);

	public void setCanTrade(boolean value);

	public void setCanPreTradeRisk(boolean value);

	public void setCanRiskContentViewer(boolean value);

	public void setCanGetAccounts(boolean canGetAccounts);

	public void setCanAskForOrders(boolean canAskForOrders);

	public void setCanAcceptGiveUps(boolean value);

	public void setCanAcceptBlockTrades(boolean value);

	public void setCanMakeCancellations(boolean value);

	public void setCanViewTradeCancelConfirmationMessage(boolean value);

	public void setCanSubscribeToMarketData(boolean value);

	public void setMaxContractSize(Integer maxContractSize);

	public void setMaxOrderAmount(Integer maxOrderAmount);

	public void setMaxBlockTradeSize(Integer maxBlockTradeSize);

	public void setMaxBlockTradeAcceptSize(Integer maxBlockTradeAcceptSize);

	public void setMaxMarketDataDepth(Integer maxMarketDataDepth);

	public void setOrdersPerTime(Integer ordersPerTime);

	public void setTimeInterval(Long timeInterval);

	public void setExcelAccessType(ExcelAccessType excelAccessType);

	public void setCanCreateAccounts(boolean value);

	public void setExcelSegmentNames(List<String> excelSegmentNames);

	public void setGlomat(boolean value);

	public void setMarketDataType(String marketDataType);

	public void setCanConfigureAutomaticGiveupConfirmation(Boolean canConfigureAutomaticGiveupConfirmation);

	/**
	 * String keys to Boolean values; UserPermissionImpl stores and returns the caller's map, and
	 * it is null until set.
	 */
	public Map<String, Boolean> getSecurityListSegments();

	public void setSecurityListSegments(Map<String, Boolean> securityListSegments);

	/**
	 * Call this only once getTimeInterval and getOrdersPerTime have values, because
	 * UserPermissionImpl calls toString on both.
	 */
	public void processPermissions();

}
