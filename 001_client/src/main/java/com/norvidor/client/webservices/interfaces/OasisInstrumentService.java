/*
 * Fetches per-user instrument data as products for tooltips; RestInstrumentService implements it
 * with a REST GET.
 */
package com.norvidor.client.webservices.interfaces;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.webservices.WSException;

import java.util.List;

public interface OasisInstrumentService {
	List<IProduct> getProductTooltipData(User user) throws WSException;
}
