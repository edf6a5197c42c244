/*
 * Supplies the data behind a view filter. For segments, contract types, underlyings, accounts and
 * trade types it gives both the full list of choices and the currently configured selection. Each
 * selection has a setter, and commitChanges completes the set.
 */
package com.norvidor.client.gui.ui.arch.model;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Underlying;
import com.norvidor.client.arch.common.contractTypes.ContractTypeWrapper;
import com.norvidor.client.arch.common.order.TradeType;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.util.Side;

import java.util.List;

public interface ViewFilterData {

	public List<Segment> getAllSegments();

	public List<ContractTypeWrapper> getAllContractTypes();

	/**
	 * The full list of choices is typed as Product, while the configured selection uses
	 * Underlying, so the two lists hold different types.
	 */
	public List<Product> getAllUnderlyings();

	public List<Account> getAllAccounts();

	public List<TradeType> getAllTradeTypes();

	public List<Segment> getConfiguredSegments();

	public List<ContractTypeWrapper> getConfiguredContractTypes();

	public List<Underlying> getConfiguredUnderlyings();

	public List<TradeType> getConfiguredTradeTypes();

	public List<Account> getConfiguredAccounts();

	/**
	 * Sides have only a configured getter and setter, with no matching list of all choices.
	 */
	public List<Side> getConfiguredSides();

	public void setConfiguredSegments(List<Segment> segments);

	public void setConfiguredContractTypes(List<ContractTypeWrapper> contractTypes);

	public void setConfiguredUnderlyings(List<Underlying> underlyings);

	public void setConfiguredTradeTypes(List<TradeType> tradeTypes);

	public void setConfiguredAccounts(List<Account> accounts);

	public void setConfiguredSides(List<Side> sides);

	public void commitChanges();

}
