/*
 * Validates account numbers as exactly nine digits and pads shorter numeric input with leading
 * zeros to that width; maxLength returns 9, so a GenericValidatingSearchCombo using it caps its
 * text at nine characters.
 */
package com.norvidor.client.gui.ui.banks;

import java.text.DecimalFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MervalAccountValidator implements ComboValidator {
	
	private static final Log log = LogFactory.getLog(MervalAccountValidator.class);
	private static final String MERVAL_ACC_INCORRECT = "Formato cuenta Cte. CVSA. incorrecto, formato esperado: 9 d\u00edgitos (nro. comitente)";
	private static final String MERVAL_ACC_NO_VALUE = "Ingrese un Cte.CVSA.";
	private static final String FORMAT = "000000000";
	private DecimalFormat myFormatter = new DecimalFormat(FORMAT);

	@Override
	public int maxLength() {
		return FORMAT.length();
	}

	@Override
	public boolean isValid(String str) {
		return validateMervalAccount(str) == null;
	}

	/**
	 * 
	 * @param str the account
	 * @return the validation message or <b>null</b> if account correct
	 */
	String validateMervalAccount(String str) {
		
		if (str == null || str.trim().isEmpty()) {
			return MERVAL_ACC_NO_VALUE;
		}
		// The format of merval account is a 9-digits string [i.e. '123456789']
		
		if (str.length() != FORMAT.length() || !Character.isDigit(str.charAt(0))) // 9 digits
			return MERVAL_ACC_INCORRECT;

		// Long.parseLong accepts a leading sign, which the first-character digit check above
		// already rules out; parsing then rejects any other non-digit, e.g. '1234a6789'.
		try {
			Long.parseLong(str);
		} catch (NumberFormatException e) {
			return MERVAL_ACC_INCORRECT;
		}

		return null;
	}

	@Override
	public String autocomplete(String str) throws ValidationException {
		String result = null;
		if(str!=null && !str.trim().isEmpty()) {
			try {
				// Parsing then formatting with the nine-zero pattern pads the value, e.g. '123'
				// becomes '000000123'; input such as '9-11' fails parsing and raises
				// ValidationException, while blank or null input is returned unchanged.
				long val = Long.parseLong(str);
				String str1 = myFormatter.format(val);
				result=str1;
			} catch (NumberFormatException e) {
				throw new ValidationException("Incorrect format");
			}
		}else {
			return str;
		}
		log.debug("["+str+"] completed to ["+result+"]");	
		return result;
	}
	
	private void test(String str) {
		String completed = null;
		try {
			completed = autocomplete(str);
		} catch (ValidationException x) {
		}
		// completed stays null when autocomplete throws, and isValid(null) then reports false.
		log.info("["+str+"] --> ["+completed+"] = "+isValid(completed));
	}
	
	// DEV
	public static void main(String[] agrs) {
		MervalAccountValidator v = new MervalAccountValidator();
		v.test(null);
		v.test("");
		v.test("foo");
		v.test("1234-123456789");
		v.test("9-11");
		v.test("ABBA-123456789");
	}
}
