// Stand-in for an outside library that no registry serves: the contract (product) type enum of the ar.com.primary model.
package ar.com.primary.model.enums;

/**
 * Product types. Names are used as they are: i18n keys, XML and JSON values, web-service map keys.
 */
public enum ContractType {
	FUTURE,
	STOCK,
	OPTION,
	INDEX,
	REPURCHASE,
	FUTURES_SPREAD,
	FUTURE_OPTION_PUT,
	FUTURE_OPTION_CALL,
	STOCK_OPTION_PUT,
	STOCK_OPTION_CALL,
	BOND_OPTION_PUT,
	BOND_OPTION_CALL
}
