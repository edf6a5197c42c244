/*
 * Holds the configured filter selections of a user-queries view as plain fields, with no catalogue
 * of all possible values. Each setter stores the list reference it is given, and the matching
 * getter returns that same reference, so later changes the caller makes to the list show through
 * the getter. commitChanges does nothing, so a value takes effect as soon as it is set.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Underlying;
import com.norvidor.client.arch.common.contractTypes.ContractTypeWrapper;
import com.norvidor.client.arch.common.order.TradeType;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.gui.ui.arch.model.ViewFilterData;
import com.norvidor.client.util.Side;

import java.util.List;

public class DefaultViewFilterData implements ViewFilterData {

	/**
	 * Every configured list stays null until its setter is called.
	 */
	private List<Segment> configuredSegments;
	
	private List<ContractTypeWrapper> configuredContractTypes;
	
	private List<Underlying> configuredUnderlyings;
	
	private List<TradeType> configuredTradeTypes;
	
	private List<Account> configuredAccounts;
	
	private List<Side> configuredSides;
	
	@Override
	public void commitChanges() {
		// do nothing
		
	}

	@Override
	public List<Segment> getAllSegments() {
		// Every getAll method returns null rather than an empty list, so callers that iterate the
		// result must check for null first.
		return null;
	}

	@Override
	public List<ContractTypeWrapper> getAllContractTypes() {
		return null;
	}

	@Override
	public List<Product> getAllUnderlyings() {
		return null;
	}

	@Override
	public List<TradeType> getAllTradeTypes() {
		return null;
	}

	@Override
	public List<Account> getAllAccounts() {
		return null;
	}

	@Override
	public List<Segment> getConfiguredSegments() {
		return configuredSegments;
	}

	@Override
	public List<ContractTypeWrapper> getConfiguredContractTypes() {
		return configuredContractTypes;
	}

	@Override
	public List<TradeType> getConfiguredTradeTypes() {
		return configuredTradeTypes;
	}

	@Override
	public List<Account> getConfiguredAccounts() {
		return configuredAccounts;
	}

	@Override
	public List<Side> getConfiguredSides() {
		return configuredSides;
	}

	@Override
	public void setConfiguredSegments(List<Segment> configuredSegments) {
		this.configuredSegments = configuredSegments;		
	}

	@Override
	public void setConfiguredContractTypes(List<ContractTypeWrapper> configuredContractTypes) {
		this.configuredContractTypes = configuredContractTypes;
	}

	@Override
	public void setConfiguredTradeTypes(List<TradeType> configuredTradeTypes) {
		this.configuredTradeTypes = configuredTradeTypes;
	}

	@Override
	public void setConfiguredAccounts(List<Account> configuredAccounts) {
		this.configuredAccounts = configuredAccounts;
	}

	@Override
	public void setConfiguredSides(List<Side> configuredSides) {
		this.configuredSides = configuredSides;
	}

	@Override
	public List<Underlying> getConfiguredUnderlyings() {
		return configuredUnderlyings;
	}

	@Override
	public void setConfiguredUnderlyings(List<Underlying> underlyings) {
		// Stores the given list as it is, with no copy and no null check.
		configuredUnderlyings = underlyings;
	}

}
