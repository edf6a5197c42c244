// Stand-in for an outside library that no registry serves: the ar.com.primary CFI code (ISO 10962, FIX tag 461) translator.
package ar.com.primary.utils;

import ar.com.primary.model.enums.ContractType;

/**
 * One distinct CFI code per contract type, so the code sent in a SecurityList gives back the type.
 */
public class CFICodeTranslator {

	public String getCFICodeByContractType(ContractType type) {
		switch (type) {
		case FUTURE: return "FXXXXX";
		case STOCK: return "ESXXXX";
		case OPTION: return "OXXXXX";
		case INDEX: return "MRIXXX";
		case REPURCHASE: return "LRXXXX";
		case FUTURES_SPREAD: return "FMXXXX";
		case FUTURE_OPTION_PUT: return "OPAFPS";
		case FUTURE_OPTION_CALL: return "OCAFPS";
		case STOCK_OPTION_PUT: return "OPASPS";
		case STOCK_OPTION_CALL: return "OCASPS";
		case BOND_OPTION_PUT: return "OPADPS";
		case BOND_OPTION_CALL: return "OCADPS";
		default: return null;
		}
	}
}
