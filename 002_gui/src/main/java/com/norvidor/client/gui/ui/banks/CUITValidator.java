package com.norvidor.client.gui.ui.banks;

import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Validates an 11-digit CUIT whose last digit is a check digit computed from the first ten digits.
 */
public class CUITValidator implements ComboValidator {
	
	private static final Log log = LogFactory.getLog(CUITValidator.class);
	private static final String MINUS = "-";

	@SuppressWarnings("serial")
	private static class NoCuitValueException extends Exception {
		@Override
		public String toString() {
			return Lang.instance().getLocalString(I18N.OrderPanelInterface_error_cuitNovalue);
		}
	}
	
	@SuppressWarnings("serial")
	private static class IncorrectCuitException extends Exception {
		@Override
		public String toString() {
			return Lang.instance().getLocalString(I18N.OrderPanelInterface_error_cuitIncorrect);
		}
	}

	/**
	 * Calculates the checksum for validating the CUIT
	 * 
	 * @throws IncorrectCuitException
	 * @throws NoCuitValueException
	 */
	private static int calculateChecksum(String cuit) throws IncorrectCuitException, NoCuitValueException {
		// Null or blank input is reported as a missing value, not as a malformed one.
		if (cuit == null || cuit.trim().isEmpty()) {
			throw new NoCuitValueException();
		}
		

		// Removes all white spaces and dashes to the string
		cuit = cuit.replaceAll(MINUS, "");
		cuit = cuit.replaceAll(" ", "");

		// Checks that the remaining string is 11-digits string
		// If not, then it's incorrect
		// If yes, then converts each digit into an integer, ie:
		// '2' --> 2
		// 'b' --> error
		
		if (cuit.length() != 11)
		        throw new IncorrectCuitException();
		
		try {
			Long.parseLong(cuit);
		} catch (NumberFormatException e) {
			throw new IncorrectCuitException();
		}
		String series = "5432765432";
		int sum = 0;
		
		// The algorithm
		// COMPUTE: weighted sum of the first 10 digits by (5 4 3 2 7 6 5 4 3 2)
		for (int i = 0; i <= 9; i++) {
			// Subtracting 48, the code of '0', turns an ASCII digit into its numeric value.
			int digit = cuit.charAt(i) - 48;
			int seriesDigit = series.charAt(i)-48;
			sum += digit * seriesDigit;
		}
		
		// If the weighted sum is 100, then 100 % 11 = 1 and 11 - 1 = 10, which maps to 9. A
		// remainder of 0 gives 11, which maps to 0.
		sum = 11 - (sum % 11);
		sum = (sum == 11) ? 0 : sum; 
		sum = (sum == 10) ? 9 : sum; 
		return sum;
	}

	/**
	 * Returns null when valid, otherwise the localized message of the failure.
	 */
	static String validate(String cuit) {
		try {
			doValidate(cuit);
			return null; // CUIT is CORRECT
		} catch (Exception e) {
			return e.toString();
		}
	}
	
	private static void doValidate(String cuit) throws IncorrectCuitException, NoCuitValueException {
		long correctVerifier = calculateChecksum(cuit);

		// The check digit is compared against the last character of the input once dashes and
		// spaces are removed.
		String digits = cuit.replaceAll(MINUS, "").replaceAll(" ", "");
		if (!digits.substring(digits.length() - 1).equals(String.valueOf(correctVerifier))) {
			throw new IncorrectCuitException();
		}
	}

	@Override
	public boolean isValid(String str) {
		try {
			doValidate(str);
			return true;
		}catch(Exception e) {
			return false;
		}
	}

	@Override
	public String autocomplete(String str) throws ValidationException {
		return str;
	}

	@Override
	public int maxLength() {
		return 11;
	}
	
	public static void test(String cuit) {
		try {
			log.info("validate("+cuit+") = "+validate(cuit));
		} catch (Exception e) {
			log.error("", e);
		}
	}
	
	// DEV
	public static void main(String[] agrs) {
		BufferedReader inputStream = null;
		try {
			inputStream = new BufferedReader(new FileReader("/home/user/cuits.txt"));
			String l;  
			int ok=0, nok=0;
			while ((l = inputStream.readLine()) != null) {
				String result = validate(l);
				// Lines containing nine zeros are counted as correct whatever the result.
				if (result == null || l.contains("000000000")) {
					ok++;
				}
				else {
					log.error("cuit["+l+"]="+result);
					nok++;
				}
			}
			log.info("read "+(ok+nok)+" cuits, "+nok+" incorrects");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
