/*
 * Turns an incremental account-list message into one UserAccountConfirmedEvent per related-account
 * entry. getClientEvents reads the username from the header's TargetCompID once. For each entry it
 * builds a SimpleAccount from Account, AccountType and AccountName, then adds an optional person
 * id, an ownership flag and per-segment market aliases. getMnemonic and getOwnership read optional
 * fields and return null when they are absent. confirmAccount is not called from here; it forwards
 * an account id to the order service.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.UserAccountConfirmedEvent;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.Account;
import quickfix.field.AccountName;
import quickfix.field.AccountType;
import quickfix.field.DealingCapacity;
import quickfix.field.MarketAliasName;
import quickfix.field.MarketSegmentID;
import quickfix.field.NoMarketAlias;
import quickfix.field.PersonID;
import quickfix.field.TargetCompID;
import quickfix.fix50.AccountList;
import quickfix.fix50.AccountListIncremental;

public class IncrementalAccountsResponseHandler5_0 extends FixTranslatorHandler {
	
	private static final Log log = LogFactory
			.getLog(IncrementalAccountsResponseHandler5_0.class);

	 
	public List<GenericEvent> getClientEvents(Message messageFix) {
		
		// The returned list is never null. It holds one event for each entry processed before any
		// failure that escapes the inner try.
		List<GenericEvent> resp = new ArrayList<>();
		quickfix.fix50.AccountListIncremental msg = (AccountListIncremental) messageFix;
		
		String username = getUsername(msg);

		try {
			
			// Entries are numbered from 1. A missing count, Account or AccountType throws
			// FieldNotFound to the outer catch, which ends the loop. Later entries are then
			// dropped, while events already added are kept.
			for (int i = 1; i <= msg.getNoRelatedAcc().getValue(); i++) {
				final quickfix.fix50.AccountListIncremental.NoRelatedAcc group 
					= new quickfix.fix50.AccountListIncremental.NoRelatedAcc();
				msg.getGroup(i, group);
				
				final Account account = new Account();
				group.get(account);
				
				String accountCode = account.getValue();
				
				final AccountType accountType = new AccountType();
				group.get(accountType);
				int accType = accountType.getValue();
				
				String mnemonic = getMnemonic(group);
				// The account code is passed as both the first and the second constructor
				// argument. The numeric AccountType is mapped to the domain enum by
				// getFromInteger.
				SimpleAccount sAcc=new SimpleAccount(accountCode ,accountCode,mnemonic, com.norvidor.client.arch.common.AccountType.getFromInteger(accType), username);
				

                log.info("Created account : "+sAcc);

                // The optional parts have their own try. A bad person id, ownership value or alias
                // is logged, and the account is still emitted. If an alias fails midway, the
                // aliases added before it stay on the account.
                try {
                	PersonID personID=new PersonID();
                	if (group.isSet(personID)){
                		group.get(personID);
                		BigDecimal cuit= personID.getValue();
    					sAcc.setPersonID(cuit);
                	} 

					Boolean ownership = getOwnership(group);
					sAcc.setOwnership(ownership);
					
					NoMarketAlias marketAliasGroup= new NoMarketAlias();
					if (group.isSet(marketAliasGroup)){
						// Each alias entry maps a market segment id to an alias name for this
						// account. If a segment id repeats, the last alias wins in the map.
						for (int aliasIndex=1;aliasIndex<=group.getNoMarketAlias().getValue();aliasIndex++){
							
							AccountList.NoRelatedAcc.NoMarketAlias aliasGroup= new AccountList.NoRelatedAcc.NoMarketAlias();
							group.getGroup(aliasIndex, aliasGroup);
							MarketSegmentID marketSegmentID=new MarketSegmentID();
							aliasGroup.get(marketSegmentID );
							String segmentId= marketSegmentID.getValue();
							
							MarketAliasName marketAliasName=new MarketAliasName();
							aliasGroup.get(marketAliasName);
							String alias= marketAliasName.getValue();
							
							sAcc.getSegmentToAlias().put(segmentId, alias);
							if (log.isDebugEnabled())
							log.debug("Adding alias " + mnemonic + " : " + segmentId + "=" + alias + ", ownership=" + ownership);
						}
					}					
				} catch (FieldNotFound e) {
					log.info("", e);
				}catch (Exception e){
					log.error("", e);
				}		
				
				// Every account's event is created with "ALL" as its second argument and the
				// header username as its third.
				UserAccountConfirmedEvent event = new UserAccountConfirmedEvent(sAcc,"ALL",username);				
				resp.add(event);
			}
			
		} catch (FieldNotFound e) {
			log.error(e);
		}
		
		return resp;
	}
	
	private String getMnemonic(
			final quickfix.fix50.AccountListIncremental.NoRelatedAcc group) {
		
		AccountName accountName= new AccountName();
		if (group.isSet(accountName)){
			try {
				group.get(accountName);
				return accountName.getValue();
			} catch (FieldNotFound e) {
				log.info("", e);
			}

		}
		return null;
	}

	private Boolean getOwnership(
			final quickfix.fix50.AccountListIncremental.NoRelatedAcc group) {
		
		DealingCapacity dealingCapacity = new DealingCapacity();
		if (group.isSet(dealingCapacity)){
			try {
				group.get(dealingCapacity);
				char dc = dealingCapacity.getValue();
				// DealingCapacity PRINCIPAL gives true and any other code gives false. An absent
				// field returns null from the method, so setOwnership receives one of three
				// states.
				boolean ownership = dc == DealingCapacity.PRINCIPAL;
				return ownership;
			} catch (FieldNotFound e) {
				log.error("", e);
			}
		}
		return null;
	}
    

	public void confirmAccount(String accountId) throws ApplicationException {
		try {
			// The ServiceException is rethrown as an ApplicationException that carries only its
			// message; the original exception is not attached as the cause.
			OrderService orderService = ServiceManager.getInstance().getService(OrderManager.class);
			orderService.confirmOnDemandAccount(accountId);
		} catch (ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}		
	}


	private String getUsername(Message messageFix) {
		// An absent TargetCompID is logged as an error and becomes an empty username, so the
		// accounts are still built.
		TargetCompID usernameFld = new TargetCompID();
		String username = null;
		try {
			username = messageFix.getHeader().getField(usernameFld).getValue();
		} catch (FieldNotFound e1) {
			log.error(e1);
			username = "";
		}
		return username;
	}
}
