/*
 * Validates a user-entered quote price against a product taken from a QuoteRequest or set
 * directly, so a product must be set before validateEntry runs. With prevalidation on, the price
 * must lie between the product's min and max spread, rounded half-even to its price decimal
 * places, and must sit exactly on a price tick. Each failure becomes a DataValidationException
 * whose texts come from localized resources.
 */
package com.norvidor.client.arch.quotes.validation;

import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.Ticks;
import com.norvidor.client.arch.exceptions.DataValidationException;
import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.math.BigDecimal;

public class QuotePriceValidator {
	
	private IProduct product;
	
	public void setQuoteRequest(QuoteRequest quoteRequest) {
		product = quoteRequest.getProduct();
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	/**
	 * A null price passes through as null. The bounds are built before the toggle is read, so a
	 * product is needed even when prevalidation is off.
	 */
	public Price validateEntry(Price value) throws DataValidationException {
	    
		try {
			if(value == null)
				return null;
					
			BigDecimal userEnteredPrice = value.getAmount();

			Price minPrice = new Price(getMinPrice());
			Price maxPrice = new Price(getMaxPrice());
						
			if (QuotesManager.getPrevalidationToggle()){
				if (value.isLessThan(minPrice)) {
					String invalidPxMsg = Lang.instance().getLocalString(I18N.quotes_validation_invalidPxMessage);
					String errorFormat = Lang.instance().getLocalString(I18N.quotes_validation_pxUnderMin);
					throw new DataValidationException(String.format(errorFormat, value, minPrice.toString()), invalidPxMsg);
				}
				
				if (value.isMoreThan(maxPrice)) {
					String invalidPxMsg = Lang.instance().getLocalString(I18N.quotes_validation_invalidPxMessage);
					String errorFormat = Lang.instance().getLocalString(I18N.quotes_validation_pxOverMax);
					throw new DataValidationException(String.format(errorFormat, value, maxPrice.toString()), invalidPxMsg);
				}
				
				Ticks priceTicks = getPriceTicks();
				// The price counts as on the grid only when getUpTick hands back the same amount.
				// compareTo is used so that a scale difference such as 1.5 against 1.50 is not
				// treated as a mismatch.
				Ticks.ValueAndStep valueAndStep = priceTicks.getUpTick(userEnteredPrice);
				
				if (userEnteredPrice.compareTo(valueAndStep.value) != 0) {
					String invalidPxMsg = Lang.instance().getLocalString(I18N.quotes_validation_invalidPxMessage);
					String errorFormat = Lang.instance().getLocalString(I18N.quotes_validation_pxNotTickMultiple);
					throw new DataValidationException(String.format(errorFormat, value, valueAndStep.step.toString()),invalidPxMsg);
				}
			}
					
			return value;
		
		} catch (NumberFormatException ne) {	
			String invalidPxMsg = Lang.instance().getLocalString(I18N.quotes_validation_invalidPxMessage);
			String errorFormat = Lang.instance().getLocalString(I18N.quotes_validation_pxFormatInvalid);
			throw new DataValidationException(String.format(errorFormat, value),invalidPxMsg);
		}
		
	}
	
	private Ticks getPriceTicks() {
		return product.getPriceTicks().setScale(product.getPriceDecimalPlaces());
	}
	
	private BigDecimal getMinPrice() {
		// Rounds half-even to the product's price decimal places, so a spread of 0.125 at two
		// places becomes 0.12.
		return product.getMinSpread().setScale(product.getPriceDecimalPlaces(), BigDecimal.ROUND_HALF_EVEN);
	}
	
	private BigDecimal getMaxPrice() {
		return product.getMaxSpread().setScale(product.getPriceDecimalPlaces(), BigDecimal.ROUND_HALF_EVEN);
	}

	private BigDecimal getZero() {
		return new BigDecimal("0").setScale(product.getPriceDecimalPlaces());
	}
}
