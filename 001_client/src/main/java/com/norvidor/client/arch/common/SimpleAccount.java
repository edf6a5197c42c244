package com.norvidor.client.arch.common;

import java.io.Serializable;

public class SimpleAccount extends Account implements  Serializable {

	public SimpleAccount(String id, String name, String fantasyName, AccountType accType, String username) {
		super(id, name, fantasyName, accType, username, null);
	}

	public SimpleAccount(){
		super("", "", "", AccountType.REGULAR, "", null);
	}

	public SimpleAccount(String id, String desc){
		setAccountID(id);
		setName(desc);
	}

	/**
	 * Numeric ids sort before non-numeric ones. Numeric ids compare by value, so "9" comes before
	 * "10"; the rest compare as case-insensitive text. Ids beyond int range count as non-numeric.
	 */
	@Override
	public int compareTo(Account o) {
		int x = 0;
		int y = 0;
		try{
			x = Integer.parseInt(this.getID());
		}catch(NumberFormatException e1){
			//can not convert this ID to a number
			try{
				y = Integer.parseInt(o.getID());
			}catch(NumberFormatException e2){
				//get the compareTo result doing a String compare
				return(this.getID().compareToIgnoreCase(o.getID()));
			}
			//this ID is bigger because it had a String format, and the other one had a number format
			return 1;
		}

		//check if the other ID can be converted to an int
		try{
			y = Integer.parseInt(o.getID());
		}catch(NumberFormatException e3){
			//x is smaller because the x ID has number format, and the other one has String format
			return -1;
		}

		//the two IDs are int
		if (x == y)
			return 0;
		if (x > y)
			return 1;

		return -1;
	}
	
	/**
	 * True only for the state set by the no-argument constructor.
	 */
	@Override
	public boolean isEmptyAccount(){
		return ("".equals(this.getAccountID()) &&
				(AccountType.REGULAR.equals(this.getAccountType())) &&
				("".equals(this.getName())) &&
				("".equals(this.getUser())));
	}
}
