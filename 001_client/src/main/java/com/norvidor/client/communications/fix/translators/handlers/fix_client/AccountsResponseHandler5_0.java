/*
 * Turns FIX 5.0 AccountList messages into one UserResponseEvent that holds every account sent for
 * a request, gathering accounts across the fragments of that request. Each call reads the request
 * ID, and a new ID starts a fresh list, so fragments of one request are expected one after
 * another. Each account group becomes a SimpleAccount built from the group's fields and its
 * market-alias subgroups. The sorted list is emitted only when LastFragment is true or missing;
 * earlier fragments return an empty list. The list and the last request ID are unsynchronized
 * instance state kept between calls.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.UserResponseEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.AccountName;
import quickfix.field.AccountRequestResult;
import quickfix.field.AccountRiskCheck;
import quickfix.field.AccountType;
import quickfix.field.DealingCapacity;
import quickfix.field.MarketAliasName;
import quickfix.field.MarketSegmentID;
import quickfix.field.NoMarketAlias;
import quickfix.field.PersonID;
import quickfix.field.TargetCompID;
import quickfix.fix50.AccountList;

/**
 * Handles a account list message comming from FIX Client,
 * creating the proper events for the business logic.
 */
public class AccountsResponseHandler5_0 extends FixTranslatorHandler {
	
	
	private static final Log log = LogFactory.getLog(AccountsResponseHandler5_0.class);
	
	/**
	 * Accounts gathered so far for lastReqId. A new request replaces the list instead of clearing
	 * it, so a list already handed to an emitted event is not emptied by that change.
	 */
	private List<Account> accountsList = new ArrayList<Account>();
	
	/**
	 * Request ID whose fragments are being gathered; compared on every call to decide whether to
	 * start a new list.
	 */
	private String lastReqId = "";
	

	@Override
	public List<GenericEvent> getClientEvents(Message messageFix) {
		List<GenericEvent> resp = new ArrayList<GenericEvent>();
		if (log.isDebugEnabled())
			log.debug("Unpacking account list message..");
		AccountList msg = (AccountList) messageFix;
		String username = getUsername(msg);
		try {
			AccountRequestResult result = new AccountRequestResult();
			
			String reqId = msg.getAccountRequestID().getValue();
			
			// A different request ID drops what was gathered, so if fragments of two requests
			// interleave, the earlier request loses its accounts.
			if (!reqId.equals(lastReqId)) {
				lastReqId = reqId;
				accountsList = new ArrayList<Account>();
			}
			
			
			// Groups are read only when the result is 0. Any other result adds nothing, but the
			// last-fragment check below still runs and may emit what was gathered.
			int intResult = msg.get(result).getValue();
			if (intResult == 0) {
				// FIX repeating groups are numbered from 1, so m runs from 1 to the group count
				// inclusive.
				for (int m = 1; m <= msg.getNoRelatedAcc().getValue(); m++) {
					AccountList.NoRelatedAcc group = new AccountList.NoRelatedAcc();
					msg.getGroup(m, group);
					quickfix.field.Account account = new quickfix.field.Account();
					group.get(account);
					String accountCode = account.getValue();

					AccountType accountType = new AccountType();
					group.get(accountType);
					int accType = accountType.getValue();

					String mnemonic = getMnemonic(group);
					
					AccountRiskCheck accountRiskCheck = new AccountRiskCheck();
					group.get(accountRiskCheck);
					boolean isAccountRisk = accountRiskCheck.getValue();

					
					SimpleAccount sAcc = new SimpleAccount(accountCode, 
														   accountCode,
														   mnemonic,
														   com.norvidor.client.arch.common.AccountType.getFromInteger(Integer.valueOf(accType)),
														   username);
					sAcc.setRisk(isAccountRisk);

					// Optional fields are read in their own try block, so a failure here is only
					// logged and the account is still added below.
					try {
												
					    PersonID personID = new PersonID();
					    if (group.isSet(personID)) {
					        group.get(personID );
		                    BigDecimal cuit = personID .getValue();
		                    sAcc.setPersonID(cuit);
					    }
					    
					    
					    // Null when DealingCapacity is absent, so the account's ownership may be
					    // unset rather than false.
					    Boolean ownership = getOwnership(group);
					    sAcc.setOwnership(ownership);
					    
					    NoMarketAlias marketAliasGroup = new NoMarketAlias();
					    // Alias subgroups are read only when their count field is present; each
					    // pair maps a market segment ID to the alias used on that segment.
					    if (group.isSet(marketAliasGroup)) {
    					    for (int a = 1; a <= group.getNoMarketAlias().getValue(); a++) {
    					        AccountList.NoRelatedAcc.NoMarketAlias aliasGroup = new AccountList.NoRelatedAcc.NoMarketAlias();
    					        group.getGroup(a, aliasGroup);
    					        
    					        MarketSegmentID marketSegmentID = new MarketSegmentID();
    					        aliasGroup.get(marketSegmentID);
    					        String segmentId = marketSegmentID.getValue();
    					        
    					        MarketAliasName marketAliasName = new MarketAliasName();
                                aliasGroup.get(marketAliasName);
                                String alias = marketAliasName.getValue();
                                
                                sAcc.getSegmentToAlias().put(segmentId, alias);
                                
                                if (log.isDebugEnabled())
                                    log.debug("Adding alias " + mnemonic + " : "+segmentId+"="+alias+", ownership="+ownership);
    					    }
					    }
                        
				        
					} catch (FieldNotFound e) {
					    log.info("",e);
					} catch (Exception e) {
					    log.error("",e);
					}
					
					
					accountsList.add(sAcc);
					
				}
			}

		} catch (FieldNotFound e) {
			log.error("",e);
		}
		
		// Defaults to true so that a message without LastFragment counts as complete and still
		// produces the event.
		boolean last = true;
		try {
			last = msg.getLastFragment().getValue();
        } catch (FieldNotFound e) {
            log.error("",e);
        }
		
		if (last) {
			// Sorts the shared list in place by the accounts' natural order before it is handed to
			// the event.
			Collections.sort(accountsList);
			UserResponseEvent event = new UserResponseEvent(accountsList,
			                                                "ALL",
			                                                username);
			resp.add(event);
			if (log.isDebugEnabled())
				log.debug("..Unpacked account list message.");
		}

		return resp;
	}


    /**
     * Returns the AccountName value used as the mnemonic, or null when the group has no
     * AccountName.
     */
    private String getMnemonic(AccountList.NoRelatedAcc group) {
        AccountName accountName = new AccountName();
		if (group.isSet(accountName)) {
			try {
				group.get(accountName);
				return accountName.getValue();
			} catch (FieldNotFound e) {
				log.info("",e);
                return null;
			}
        }
		return null;
		
    }
    
    
    /**
     * True when DealingCapacity is 'P', false for any other character (for example 'A' gives
     * false), and null when the field is absent or cannot be read.
     */
    private Boolean getOwnership(AccountList.NoRelatedAcc group) {
        DealingCapacity accountName = new DealingCapacity();
        if (group.isSet(accountName)) {
            try {
                group.get(accountName);
                char dc = accountName.getValue();
                boolean ownership = dc == 'P';
                return ownership;
            } catch (FieldNotFound e) {
                log.error("",e);
                return null;
            }
        }
        return null;
        
    }


	/**
	 * Reads the user name from the header's TargetCompID; if it is missing, the error is logged
	 * and an empty string is returned.
	 */
	private String getUsername(Message messageFix) {
		TargetCompID usernameFld = new TargetCompID();
		String username = null;
		try {
		    username = messageFix.getHeader().getField(usernameFld).getValue();
		} catch (FieldNotFound e1) {
			log.error("",e1);
			username = "";
		}
		return username;
	}

}
