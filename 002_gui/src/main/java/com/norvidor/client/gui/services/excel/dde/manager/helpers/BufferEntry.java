/*
 * Parses one order line from Excel into key/value pairs and gives each entry an identity built
 * from product, account and buy/sell side. The constructor splits the expression on
 * ActionProcessor.COMMAND_DELIMITER and then cuts each token at its first SUB_DELIMITERS into a
 * key and a value. The getters look values up under each validator's TYPE key. key() joins three
 * of those values for equals and hashCode, so entries can be found in hash collections.
 */
package com.norvidor.client.gui.services.excel.dde.manager.helpers;

import com.norvidor.client.gui.services.excel.dde.manager.validators.AccountValidator;
import com.norvidor.client.gui.services.excel.dde.manager.validators.ActionValidator;
import com.norvidor.client.gui.services.excel.dde.manager.validators.AutoRefillValidator;
import com.norvidor.client.gui.services.excel.dde.manager.validators.PriceValidator;
import com.norvidor.client.gui.services.excel.dde.manager.validators.ProductValidator;
import com.norvidor.client.gui.services.excel.dde.manager.validators.SizeValidator;

import java.util.HashMap;
import java.util.Map;

/**
 * Una orden leída de Excel ("product<>X?account<>1?accion<>SLOBID?price<>10?size<>5?autorefill<>n").
 * Dos entradas son iguales si coinciden producto, cuenta y lado (BUY/SELL), así la orden enviada
 * para una línea se encuentra en el buffer aunque cambien precio, cantidad o la acción pase a
 * BIDOUT/OFFEROUT.
 */
class BufferEntry {

	private final String expression;
	private final Map<String, String> values = new HashMap<String, String>();

	BufferEntry(String expression) {
		this.expression = expression;
		// The delimiter is prefixed with a backslash because split takes a regular expression.
		for (String token : expression.split("\\" + ActionProcessor.COMMAND_DELIMITER)) {
			int idx = token.indexOf(ActionProcessor.SUB_DELIMITERS);
			// Tokens without the sub-delimiter are dropped, and a repeated key keeps its last
			// value.
			if (idx != -1) {
				values.put(token.substring(0, idx), token.substring(idx + ActionProcessor.SUB_DELIMITERS.length()));
			}
		}
	}

	String getProdId() {
		return values.get(ProductValidator.TYPE);
	}

	String getAccount() {
		return values.get(AccountValidator.TYPE);
	}

	String getActionType() {
		return values.get(ActionValidator.TYPE);
	}

	String getPrice() {
		return values.get(PriceValidator.TYPE);
	}

	String getSize() {
		return values.get(SizeValidator.TYPE);
	}

	boolean isAutorefilled() {
		// Only the exact YES value counts; a missing autorefill value gives false.
		return AutoRefillValidator.YES.equals(values.get(AutoRefillValidator.TYPE));
	}

	private String key() {
		// A missing product or account is joined as "null", so two entries that both lack it still
		// match on that part.
		return getProdId() + "&" + getAccount() + "&" + ActionProcessor.getActionBuySell(getActionType());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof BufferEntry && key().equals(((BufferEntry) obj).key());
	}

	@Override
	public int hashCode() {
		return key().hashCode();
	}

	@Override
	public String toString() {
		return expression;
	}
}
