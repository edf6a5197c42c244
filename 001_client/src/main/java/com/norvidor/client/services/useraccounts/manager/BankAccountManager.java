package com.norvidor.client.services.useraccounts.manager;

import com.norvidor.client.services.useraccounts.interfaces.BankAccountRecord;
import com.norvidor.client.services.useraccounts.interfaces.BankAccountService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * BankAccountManager allows the setting of changes in accounts issued by backoffice
 * 
 *
 */

public class BankAccountManager implements BankAccountService {

	private static final Log log = LogFactory.getLog(BankAccountManager.class);
	
	/**
	 * allRecords has all records. Its unique storage for records
	 */
	private List<BankAccountRecord> allRecords = new ArrayList<BankAccountRecord>();  
	
	/**
	 * recordsByCuit keeps an index to records organized by CUIT of owner
	 */
	private Map<String, List<BankAccountRecord>> recordsByCuit = new HashMap<String, List<BankAccountRecord>>(); 
	
	/**
	 * recordByRofexAccount allows direct records by rofex account number
	 */
	private Map<String, BankAccountRecord> recordByRofexAccount = new HashMap<String, BankAccountRecord>(); 

	/**
	 * recordByMervalAccount allows direct records by merval account number
	 */
	private Map<String, BankAccountRecord> recordByMervalAccount = new HashMap<String, BankAccountRecord>(); 

	/**
	 * addRecord adds a record to the storage
	 */
	public synchronized void addRecord(String cuit, String rofexAccount, String rofexMnemonic, String bankAccount, Boolean ownAccount) {

		// Only the first call for a rofex account creates a record. Later calls with the same
		// rofexAccount are ignored entirely, even when their other fields differ.
		if (! recordByRofexAccount.containsKey(rofexAccount)) {
			
			// first time for this rofex account code
			// create the record
			BankAccountRecord record = 
					new BankAccountRecord(cuit, rofexAccount, rofexMnemonic, bankAccount, ownAccount);
			
			// index it by rofexAccount
			allRecords.add(record);
			recordByRofexAccount.put(rofexAccount, record);
			
			// index it by cuil
			if (cuit != null) {
				List<BankAccountRecord> accounts = recordsByCuit.get(cuit);
				if (accounts == null) {
					accounts = new ArrayList<BankAccountRecord>();
					recordsByCuit.put(cuit, accounts);
				}
				accounts.add(record);
			}
			
			// index it by merval account
			if (record.getCvsaAccount() != null) {
				recordByMervalAccount.put(bankAccount, record);
			}
		}
	
	}
	
	/**
	 * 'getAllCuits' gets all cuits available
	 */
	public List<String> getAllCuitsStr() {
		// Returns a new list of the CUITs that have at least one record, in HashMap order.
		return new ArrayList<String>(recordsByCuit.keySet());
	}

	/**
	 * 'getAllCuits' gets all cuits available
	 */
	public List<String> getAllCuits() {
		return new ArrayList<String>(recordsByCuit.keySet());
	}
	
	
	/**
	 * returns the current number of cuits
	 */
	public int getCuitCount() {
		return recordsByCuit.keySet().size();
	}
	
	/**
	 * get all records
	 */
	public List<BankAccountRecord> getAllRecords() {
		// Read-only view of the backing list, so records added later show up in it.
		return Collections.unmodifiableList(allRecords);
	}
	
	/**
	 * get record by its rofex account number
	 */
	public BankAccountRecord getRecordByRofexAccount(String rofexAccount) {
		return recordByRofexAccount.get(rofexAccount);
	}

	/**
	 * get record by its merval account number
	 */
	public BankAccountRecord getRecordByMervalAccount(String mervalAccount) {
		return recordByMervalAccount.get(mervalAccount);
	}

	/**
	 * Returns null for an unknown CUIT, not an empty list. The returned list is the index's own
	 * list.
	 */
	public List<BankAccountRecord> getRecordsByCuit(String cuit) {
		return recordsByCuit.get(cuit);
	}

	/**
	 * Sample data. CUITs 33698951848 and 30698951849 each get two records, so getCuitCount()
	 * returns 8 for the 10 records.
	 */
	private void setupTestValues() {
		addRecord("33698951848", "8077", "coca1", "GLGC-78",false);
		addRecord("33698951848", "9089", "coca2", "GLGC-92",true);
		addRecord("30698951849", "8001", "coca3", "GLGC-23", false);
		addRecord("30698951846", "8002", "coca4", "GLGC-24",true);
		addRecord("30698951849", "8012", "coca5", "GLGC-25",false);
		addRecord("33771951849", "8764", "coca6", "GLGC-87",true);
		addRecord("33771951845", "6394", "coca7", "GLGC-95",true);
		addRecord("27698951559", "9001", "coca8", "GLGC-63",false);
		addRecord("27698461840", "9002", "coca9", "GLGC-64",true);
		addRecord("27693679840", "9012", "cocb0", "GLGC-85",false);
	}
	
	
	public static void main(String[] args) {
		BankAccountManager manager = new BankAccountManager();
		
		manager.setupTestValues();
		
		// Expects two records, 8077 and 9089.
		List<BankAccountRecord> recs = manager.getRecordsByCuit("33698951848");
		log.info(recs);

		// Expects a single record, 9001.
		recs = manager.getRecordsByCuit("27698951559");
		log.info(recs);
		
	}

	
}
