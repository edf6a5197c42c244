/*
 * Checks sizes at three points in a quote flow: the size asked for in a request, the size offered
 * in a quote and the size accepted from a quote. All three run a shared contract check (size tick
 * grid plus the product's min and max quote size). They then apply per-user caps read from the
 * UserAvailableFunctions singleton and comparisons with the stored request and quote sizes.
 * setQuoteRequest, or setProduct and setRequestSize, must come first, and setQuoteSize is also
 * needed before acceptance. Request and quote checks apply only with prevalidation on, while the
 * accept check ignores the toggle.
 */
package com.norvidor.client.arch.quotes.validation;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Ticks;
import com.norvidor.client.arch.exceptions.DataValidationException;
import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.UserAvailableFunctions;

import java.math.BigDecimal;

public class QuoteSizeValidator {

	private IProduct product;
	/**
	 * Size of the originating request; for all-or-none products, quote and accept sizes must equal
	 * it exactly.
	 */
	private Size requestSize;
	/**
	 * Quoted size, read only by validateAcceptSize, which bounds the accepted size by it.
	 */
	private Size quoteSize;

	public void setQuoteRequest(QuoteRequest quoteRequest) {
		product = quoteRequest.getProduct();
		requestSize = quoteRequest.getSize();
	}

	public void setProduct(IProduct product) {
		this.product = product;
	}
	
	public void setRequestSize(Size requestSize){
		this.requestSize = requestSize;
	}

	public void setQuoteSize(Size quoteSize) {
		this.quoteSize = quoteSize;
	}

	/**
	 * Null passes through. Otherwise the contract check runs first, then the user's max contract
	 * size caps the request, and with prevalidation off the value comes back unchecked.
	 */
	public Size validateRequestSize(Size value) throws DataValidationException {		
		try {
			if (value == null)
				return null;
			
			if (QuotesManager.getPrevalidationToggle()){
				validateForContract(value);

				Size maxOrderSize = new Size(getMaxOrderSize());

				if (value.isMoreThan(maxOrderSize)) {
					String invalidSizeMsg = Lang.instance().getLocalString(I18N.quotes_validation_invalidSizeMessage);
					String errorFormat = Lang.instance().getLocalString(I18N.quotes_validation_requestSizeOverUserMax);
					throw new DataValidationException(String.format(errorFormat, value, maxOrderSize), invalidSizeMsg);
				}				
			}	
			return value;

		} catch (NumberFormatException ne) {
			String invalidSizeMsg = Lang.instance().getLocalString(I18N.quotes_validation_invalidSizeMessage);
			String errorFormat = Lang.instance().getLocalString(I18N.quotes_validation_sizeFormatIncorrect);
			// Reached only after the null check, so value is non-null when formatted here.
			throw new DataValidationException(String.format(errorFormat, value.toString()), invalidSizeMsg);
		}
	}
	
	/**
	 * Unlike request validation, this returns early when prevalidation is off, and it caps the
	 * quote by the user's max RFQ accept size rather than the max contract size.
	 */
	public Size validateQuoteSize(Size value) throws DataValidationException {

		try {
			if (value == null)
				return null;

			if (!QuotesManager.getPrevalidationToggle())
				return value;

			validateForContract(value);

			Size maxUserQuoteSize = new Size(getMaxRFQAcceptSize());

			if (value.isMoreThan(maxUserQuoteSize)) {
				String invalidSizeMsg = Lang.instance().getLocalString(I18N.quotes_validation_invalidSizeMessage);
				String errorFormat = Lang.instance().getLocalString(I18N.quotes_validation_quoteSizeOverUserMax);
				throw new DataValidationException(String.format(errorFormat, value, maxUserQuoteSize), invalidSizeMsg);
			}

			// For all-or-none products a partial quote is refused: a request of 100 quoted at 50
			// fails here.
			if (product.isAllOrNone() && !value.equals(requestSize)) {
				String invalidSizeMsg = Lang.instance().getLocalString(I18N.quotes_validation_invalidSizeMessage);
				String errorFormat = Lang.instance().getLocalString(I18N.quotes_validation_quoteSizeMismatchRequestAON);
				throw new DataValidationException(String.format(errorFormat, value, requestSize), invalidSizeMsg);
			}

			return value;

		} catch (NumberFormatException ne) {
			String invalidSizeMsg = Lang.instance().getLocalString(I18N.quotes_validation_invalidSizeMessage);
			String errorFormat = Lang.instance().getLocalString(I18N.quotes_validation_sizeFormatIncorrect);
			throw new DataValidationException(String.format(errorFormat, value.toString()), invalidSizeMsg);
		}
	}
	
	/**
	 * Runs whatever the prevalidation toggle says. The checks go in order: contract grid and
	 * bounds, the user's max contract size, all-or-none equality with the request, no more than
	 * the quoted size, and no less than the request unless the quote itself fell short of it.
	 */
	public Size validateAcceptSize(Size value) throws DataValidationException {		
		try {
			if (value == null)
				return null;	
			
			
			validateForContract(value);

			Size maxOrderSize = new Size(getMaxOrderSize());			

			if (value.isMoreThan(maxOrderSize)) {
				String invalidSizeMsg = Lang.instance().getLocalString(I18N.quotes_validation_invalidSizeMessage);
				String errorFormat = Lang.instance().getLocalString(I18N.quotes_validation_requestSizeOverUserMax);
				throw new DataValidationException(String.format(errorFormat, value, maxOrderSize), invalidSizeMsg);
			}

			if (product.isAllOrNone() && !value.equals(requestSize)) {
				String invalidSizeMsg = Lang.instance().getLocalString(I18N.quotes_validation_invalidSizeMessage);
				String errorFormat = Lang.instance().getLocalString(I18N.quotes_validation_quoteSizeMismatchRequestAON);
				throw new DataValidationException(String.format(errorFormat, value, requestSize), invalidSizeMsg);
			}

			if (value.isMoreThan(quoteSize)) {
				String invalidSizeMsg = Lang.instance().getLocalString(I18N.quotes_validation_invalidSizeMessage);
				String errorFormat = Lang.instance().getLocalString(I18N.quotes_validation_acceptOverQuoteSize);
				throw new DataValidationException(String.format(errorFormat,value,quoteSize), invalidSizeMsg);
			}

			// Accepting less than the request is refused only when the quote covered the full
			// request. With request 100, quote 100 and accept 60, the check fails; with request
			// 100, quote 80 and accept 60, it passes, since the quote was already partial.
			if (value.isLessThan(requestSize) && !quoteSize.isLessThan(requestSize)) {
				String invalidSizeMsg = Lang.instance().getLocalString(I18N.quotes_validation_invalidSizeMessage);
				String errorFormat = Lang.instance().getLocalString(I18N.quotes_validation_acceptUnderRequestSize);
				throw new DataValidationException(String.format(errorFormat,value,requestSize), invalidSizeMsg);
			}

			return value;		

		} catch (NumberFormatException ne) {
			String invalidSizeMsg = Lang.instance().getLocalString(I18N.quotes_validation_invalidSizeMessage);
			String errorFormat = Lang.instance().getLocalString(I18N.quotes_validation_sizeFormatIncorrect);
			throw new DataValidationException(String.format(errorFormat, value),invalidSizeMsg);
		}
	}

	/**
	 * Turns raw text into a positive Size: blank text, text that yields an empty size, and zero or
	 * negative values each raise a DataValidationException.
	 */
	private Size validateSyntax(String valueStr) throws DataValidationException {

		// Whitespace-only text is rejected before parsing, so getValue never receives an empty
		// string from here.
		if (valueStr.trim().isEmpty()) {
			String invalidSizeMsg = Lang.instance().getLocalString(I18N.quotes_validation_invalidSizeMessage);
			String errorFormat = Lang.instance().getLocalString(I18N.quotes_validation_sizeFormatInvalid);
			throw new DataValidationException(String.format(errorFormat, valueStr), invalidSizeMsg);
		}

		Size value = getValue(valueStr);

		if (value.isEmptySize()) {
			String invalidSizeMsg = Lang.instance().getLocalString(I18N.quotes_validation_invalidSizeMessage);
			String errorFormat = Lang.instance().getLocalString(I18N.quotes_validation_sizeFormatInvalid);
			throw new DataValidationException(String.format(errorFormat, valueStr), invalidSizeMsg);
		}

		// Text that cannot be parsed arrives as zero through getValueBg, so it ends up rejected
		// here unless isEmptySize already caught it.
		if (!value.isMoreThanZero()) {
			String invalidSizeMsg = Lang.instance().getLocalString(I18N.quotes_validation_invalidSizeMessage);
			String errorFormat = Lang.instance().getLocalString(I18N.quotes_validation_negativeSize);
			throw new DataValidationException(String.format(errorFormat, valueStr), invalidSizeMsg);
		}
		return value;
	}		

	/**
	 * Rejects sizes off the product's size tick grid, then sizes outside the product's min and max
	 * quote size, both rounded half-even to the size decimal places, and returns the same value
	 * when every check passes.
	 */
	private Size validateForContract(Size value) throws DataValidationException {

		BigDecimal userEnteredSize  = value.getQty();
		Ticks sizeTicks = getSizeTicks();

		Ticks.ValueAndStep valueAndStep = sizeTicks.getUpTick(userEnteredSize);

		// compareTo ignores scale, so 10 and 10.00 count as the same tick value.
		if (userEnteredSize.compareTo(valueAndStep.value) != 0) {
			String invalidSizeMsg = Lang.instance().getLocalString(I18N.quotes_validation_invalidSizeMessage);				
			String errorFormat = Lang.instance().getLocalString(I18N.quotes_validation_sizeNotTickMultiple);
			throw new DataValidationException(String.format(errorFormat, value, valueAndStep.step.toString()), invalidSizeMsg);
		}

		Size minQuoteSize = new Size(getMinQuoteSize());
		Size maxQuoteSize = new Size(getMaxQuoteSize());

		if (value.isLessThan(minQuoteSize)) {
			String invalidSizeMsg = Lang.instance().getLocalString(I18N.quotes_validation_invalidSizeMessage);
			String errorFormat = Lang.instance().getLocalString(I18N.quotes_validation_sizeUnderContractMin);
			throw new DataValidationException(String.format(errorFormat, value, minQuoteSize.toString()), invalidSizeMsg);
		}

		if (value.isMoreThan(maxQuoteSize)) {
			String invalidSizeMsg = Lang.instance().getLocalString(I18N.quotes_validation_invalidSizeMessage);
			String errorFormat = Lang.instance().getLocalString(I18N.quotes_validation_sizeOverContractMax);
			throw new DataValidationException(String.format(errorFormat, value, maxQuoteSize.toString()), invalidSizeMsg);
		}

		return value;
	}

	private BigDecimal getMaxRFQAcceptSize() {
		// Looked up from the registry on every call rather than kept in a field.
		int maxRFQAcceptSize = com.norvidor.client.arch.services.config.register.SingletonRegistry.getSingleton(UserAvailableFunctions.class).maxRFQAcceptSize();
		return new BigDecimal(maxRFQAcceptSize);
	}

	private BigDecimal getMaxOrderSize() {
		// This user's max contract size caps both request sizes and accept sizes.
		int maxContractSize = SingletonRegistry.getSingleton(UserAvailableFunctions.class).maxContractSize();
		return new BigDecimal(maxContractSize);
	}

	private Ticks getSizeTicks() {
		return product.getSizeTicks().setScale(product.getSizeDecimalPlaces());
	}

	private BigDecimal getMinQuoteSize() {
		return product.getMinQuoteSize().getQty().setScale(product.getSizeDecimalPlaces(), BigDecimal.ROUND_HALF_EVEN);
	}

	private BigDecimal getMaxQuoteSize() {
		return product.getMaxQuoteSize().getQty().setScale(product.getSizeDecimalPlaces(), BigDecimal.ROUND_HALF_EVEN);
	}
	
	private BigDecimal getZero() {
		return new BigDecimal("0").setScale(product.getSizeDecimalPlaces());
	}
	
	/**
	 * Empty text gives zero at the product's size scale; other text is parsed by getValueBg and
	 * wrapped with that scale.
	 */
	private Size getValue(String text) {

		int decQtyForProd = product.getSizeDecimalPlaces();

		if (text.isEmpty())
			return Size.zeroWithScale(decQtyForProd);

		BigDecimal sizeBg = getValueBg(text);		
		return new Size(sizeBg, decQtyForProd);
	}
	
	private BigDecimal getValueBg(String texto) {
		
		BigDecimal sizeBg = BigDecimal.ZERO;		
		
		try {
			// Text BigDecimal cannot parse, such as "1,5" or "abc", is swallowed and yields ZERO,
			// which leaves the positivity check in validateSyntax to reject it.
			sizeBg = new BigDecimal(texto);
			
		} catch (NumberFormatException e) {
			//Se ignora
		}
		return sizeBg;
	}
}
