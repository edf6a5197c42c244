/*
 * Holds a login name, password, a cancel-on-disconnect flag and an ordered list of accounts that
 * the lookups scan linearly. Identity is the name alone: equals and hashCode use only it, so two
 * users with the same name but different accounts are equal, and a null name makes them throw
 * NullPointerException.
 */
package com.norvidor.client.arch.common;

import com.norvidor.client.arch.exceptions.NoSuchAccountException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class User implements Serializable {
	private static final long serialVersionUID = 7112976768421244105L;
	private String name;
	private String password;
	private List<Account> accounts = new ArrayList<Account>();
	private boolean useCancelOnDisconnect;

	public User(String username, String password) {
		setName(username);
		setPassword(password);
	}
	
	public User(String username) {
		this(username, null);
	}
	
	public String getName() {
		return(name);
	}
	
	public String getPassword() {
		return(this.password);
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void addAccount(Account account) {
		this.accounts.add(account);
	}
	
	public void removeAccount(Account account) {
		this.accounts.remove(account);
	}
	
	public boolean useCancelOnDisconnect() {
		return useCancelOnDisconnect;
	}
	
	public void setUseCancelOnDisconnect(boolean useCancelOnDisconnect) {
		this.useCancelOnDisconnect = useCancelOnDisconnect;
	}

	/**
	 * Matches on getID with equals, so a null accountId returns false, while an account whose ID
	 * is null throws NullPointerException.
	 */
	public boolean isOrderOwner(String accountId) {
		for (Iterator<Account> i = accounts.iterator(); i.hasNext(); ) {
			Account account = i.next();
			if (account.getID().equals(accountId)) {
				return(true);
			}
		}
		return(false);
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns null rather than throwing when no account matches; the first match in insertion
	 * order wins.
	 */
	public Account getAccountByID(String accountID) throws NoSuchAccountException {		
		for (Iterator<Account> i = accounts.iterator(); i.hasNext(); ) {
			Account account = i.next();
			if (account.getID().equals(accountID)) {
				return(account);
			}
		}
		return(null);
	}
	
	public Account getAccountByDescription(String description) throws NoSuchAccountException {		
		for (Iterator<Account> i = accounts.iterator(); i.hasNext(); ) {
			Account account = i.next();
			if (account.getName().equals(description)) {
				return(account);
			}
		}
		return(null);
	}
	
	/**
	 * Returns a new list so callers can change it without affecting this user; the Account objects
	 * themselves are shared.
	 */
	public List<Account> getAccountsCopy() {
		return new ArrayList<Account>(accounts);
	}
	
	public String toString() {
		return(name);
	}

	public boolean equals(Object anUser) {
		if (!(anUser instanceof User))
			return false;
		User user = (User)anUser;
		return(this.name.equals(user.name));
	}

	public int hashCode() {
		return(this.name.hashCode());
	}
	
}
