package com.norvidor.client.preferences;

import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.common.product.TableProductProp;

public interface DecimalPlacesProvider {
	
	/**
	 * Allows to customize number of decimal places for {@link ProductProperty}s.
	 * @param property The {@link ProductProperty} to customize.
	 * @return the number of decimal places or NULL if not configured.
	 */
	Integer getDecimals(ProductProperty property);
	
	/**
	 * The result is an Integer, so callers must be ready for null as with the overload above.
	 */
	Integer getDecimals(TableProductProp property);
	
	/**
	 * Determines whether the {@link ProductProperty} could be customized or not.
	 * @param property The {@link ProductProperty} to consider.
	 * @return true if {@link ProductProperty} could be customized, false otherwise.
	 */
	boolean configurable(ProductProperty property);

}
