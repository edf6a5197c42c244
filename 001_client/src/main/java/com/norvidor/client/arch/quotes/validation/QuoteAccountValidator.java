/*
 * Checks an account typed into a quote form, working from the request account stored by
 * setQuoteRequest, which must be called first. With prevalidation on, the account must resolve
 * through CoreServiceUtils and must differ from that request account. With prevalidation off, any
 * string is returned unchanged.
 */
package com.norvidor.client.arch.quotes.validation;

import com.norvidor.client.arch.exceptions.DataValidationException;
import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.util.CoreServiceUtils;

public class QuoteAccountValidator {

	private String requestAccount;

	public void setQuoteRequest(QuoteRequest quoteRequest) {
		requestAccount = quoteRequest.getAccount();
	}

	public String validateEntry(String valueStr) throws DataValidationException {
		
		if (QuotesManager.getPrevalidationToggle()){					
			try {
				// Only whether the lookup succeeds matters: its result is discarded, and any
				// exception becomes a DataValidationException.
				CoreServiceUtils.getAccountById(valueStr);
								
			} catch (Exception e) {
				throw new DataValidationException("Cuenta inválida: "+valueStr, "Cantidad inválida"); // TODO message
			}
	
			if (requestAccount.equals(valueStr)) {
				throw new DataValidationException("La cuenta ha sido usada en el pedido", "Cantidad inválida"); // TODO message
			}							
		}	
		return valueStr;
	}
}
