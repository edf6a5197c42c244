/*
 * Holds the logged-in user's name and permission record and answers capability questions by
 * reading fields of that record. setPermissions stores a new record, then calls each registered
 * PermissionChangedListener in registration order. clean drops the record and all listeners
 * without notifying them. Every capability query reads the record directly, so callers must first
 * check isReady or otherwise know that setPermissions received a non-null value.
 */
package com.norvidor.client.util;

import com.norvidor.client.webservices.dto.ExcelAccessType;
import com.norvidor.client.webservices.dto.UserPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * User Data 
 */
public class UserAvailableFunctions {

	/**
	 * Callback with no arguments; listeners re-read whatever values they need from this object.
	 */
	public interface PermissionChangedListener {
		void permissionChanged();
	}

	/**
	 * A plain list: a listener added twice is called twice, and remove takes out only its first
	 * copy.
	 */
	private List<PermissionChangedListener> permissionChangedListeners = new ArrayList<>();
	private UserPermission permission = null;
    private String username = null;

    public String getUsername() {
        return username;
    }

    public boolean isGlomat() {
    	return permission.isGlomat();
	}

	public boolean segmentAllowsExcelTrading(final String segmentName) {
		// A "*" entry grants every segment; otherwise the name must match an entry exactly.
		return permission.getExcelSegmentNames().contains("*") || permission.getExcelSegmentNames().contains(segmentName);
	}

	public Map<String, Boolean> getSegmentData() {
		return permission.getSecurityListSegments();
	}

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPermissions(final UserPermission permission) {
        // Stored before notifying, so listeners already see the new record.
        this.permission = permission;
        notifyChanged();
    }

    /**
     * False before setPermissions or after clean; the capability methods need this to be true.
     */
    public boolean isReady() {
        return permission != null;
    }

    public boolean canCreateAccounts() {
        return permission.getCanCreateAccounts();
    }

    public boolean canConfigureRFQ() {
        return permission.getCanConfigureRFQViewOptions();
    }
    
    public boolean canConfigureQuotes() {
        return permission.getCanConfigureQuotesViewOptions();
    }

    public boolean canSubmitRFQ() {
        return permission.getCanSubmitRFQ();
    }

    public boolean canReceiveRFQ() {
        return permission.getCanReceiveRFQ();
    }
    public int maxRFQAcceptSize() {
        return permission.getMaxRFQAcceptSize();
    }

    public int maxRFQConcurrentRequests(){
    	return permission.getMaxRFQConcurrentRequests();
    }
    
    public long giveupAllocTimeoutSeconds(){
    	return permission.getGiveupAllocationTimeout();
    }
    
	public boolean giveupAllocTimeoutDisabled() {
		return permission.getGiveupAllocationTimeoutDisabled();
	}
    /**
     * Runs on the caller's thread. Listeners must not add or remove listeners during the loop, or
     * the ArrayList iterator throws ConcurrentModificationException.
     */
    private void notifyChanged() {
		for (PermissionChangedListener listener : permissionChangedListeners) {
			listener.permissionChanged();
		}
	}

	public boolean canSendBlockTrade() {
        return permission.getCanMakeBlockTrades();
    }

    public boolean canAcceptBlockTrade() {
        return permission.getCanAcceptBlockTrades();
    }

	public boolean getCanViewTradeCancelConfirmationMessage() {
		return permission.getCanViewTradeCancelConfirmationMessage();
	}

	public boolean canMakeCancellations() {
        return permission.getCanMakeCancellations();
    }

    public int maxBlockTradeSize() {
        return permission.getMaxBlockTradeSize();
    }

	public int maxBlockTradeAcceptSize() {
		return permission.getMaxBlockTradeAcceptSize();
	}

	public int maxContractSize() {
	    return permission.getMaxContractSize();
	}

	public int maxOrderAmount() {
		return permission.getMaxOrderAmount();
	}

	public boolean canSendAssignments() {
        return permission.getCanMakeAssignations();
    }

    public boolean canSendGiveUps() {
        return permission.getCanMakeGiveUps();
    }

    public boolean canAcceptGiveUps() {
        return permission.getCanAcceptGiveUps();
    }

    public Boolean getCanConfigureAutomaticGiveupConfirmation() { return permission.getCanConfigureAutomaticGiveupConfirmation(); }

	public boolean isEnabledToDoSpreedSheetTrading() {
		// At most one of this check and isEnabledToExportMarketData is true, since both compare
		// the same single access type.
		return permission.getExcelAccessType().equals(ExcelAccessType.SPREADSHEET_TRADING);
	}

	public boolean isEnabledToExportMarketData() {
		return permission.getExcelAccessType().equals(ExcelAccessType.MARKET_DATA);
	}

    public void addListener(PermissionChangedListener roleChangedListener) {
        permissionChangedListeners.add(roleChangedListener);
    }

    public void removeListener(PermissionChangedListener roleChangedListener) {
        permissionChangedListeners.remove(roleChangedListener);
    }

    public void removeAllListeners() {
        permissionChangedListeners.clear();
    }

    /**
     * Listeners must be added again after this; the username is kept.
     */
    public void clean() {
        permission = null;
        permissionChangedListeners.clear();
    }

    public int getMaxMarketDataDepth() {
    	return permission.getMaxMarketDataDepth();
    }

    public boolean getCanSubscribeToMarketData(){
    	return permission.getCanSubscribeToMarketData();
    }

    public boolean getCanGetAccounts(){
    	return permission.getCanGetAccounts();
    }

	public boolean getCanAskForOrders(){
		return permission.getCanAskForOrders();
	}

	public boolean getCanPreTradeRisk(){
		return permission.getCanPreTradeRisk();
	}

	public boolean getCanRiskContentViewer() {
		return permission.getCanRiskContentViewer();
	}

	public String getMarketDataType() { return permission.getMarketDataType(); }
}
