package com.norvidor.client.services.useraccounts.interfaces;

import java.util.List;

/**
 * Lookup store for bank account records, indexed by rofex account, merval account and CUIT.
 */
public interface BankAccountService {

	/**
	 * adds a record to the storage
	 */
	void addRecord(String cuit, String rofexAccount, String rofexMnemonic, String bankAccount, Boolean ownAccount);

	/**
	 * get record by its rofex account number
	 */
	BankAccountRecord getRecordByRofexAccount(String rofexAccount);
	
	/**
	 * get record by its merval account number
	 */
	BankAccountRecord getRecordByMervalAccount(String mervalAccount);

	/**
	 * get all records by a given cuit (all rofex accounts for that cuit)
	 */
	List<BankAccountRecord> getRecordsByCuit(String cuit);
	
}
