package com.norvidor.client.gui.ui.banks;

/**
 * Rules an editable search combo uses to cap its text length and to color its text by validity.
 */
public interface ComboValidator {
	boolean isValid(String str);
	
	/**
	 * Returns the match given a partial string.
	 * This is useful to autocomplete, so when the user writes partially the account number
	 * it gets fulfilled with zeroes
	 * 
	 * @throws ValidationException if the autocomplete is NOT possible
	 */
	String autocomplete(String str) throws ValidationException;
	
	/**
	 * Max length of the string. If greater than zero works as a filter
	 */
	int maxLength();
	
}
