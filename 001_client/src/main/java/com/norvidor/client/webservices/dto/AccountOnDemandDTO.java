/*
 * Immutable holder of four request values, set once by the constructor and never changed since
 * there are no setters; every field is a wrapper or a String, so any of them may be null.
 */
package com.norvidor.client.webservices.dto;

import java.io.Serializable;

public class AccountOnDemandDTO implements Serializable {
	
	private String accountId;
	private Long cuit;
	private String mervalId;
	private Boolean ownership;
	
	public AccountOnDemandDTO(String accountId, Long cuit, String mervalId, Boolean ownership) {
		this.accountId = accountId;
		this.cuit = cuit;
		this.mervalId = mervalId;
		this.ownership = ownership;
	}
	
	public String getAccountId() {
		return this.accountId;
	}
	
	public Long getCuit() {
		return this.cuit;
	}
	
	public String getMervalId() {
		return this.mervalId;
	}
	
	public Boolean getOwnership() {
		return this.ownership;
	}
	
	@Override
	public String toString() {
		// Prints the fields in declaration order and null as "null"; for example ("a", 5L, null,
		// true) gives AccountOnDemandDTO{accountId=a, cuit=5, mervalId=null, ownership=true}.
		return "AccountOnDemandDTO{"
			+ "accountId=" + this.accountId
			+ ", cuit=" + this.cuit
			+ ", mervalId=" + this.mervalId
			+ ", ownership=" + this.ownership
			+ '}';
	}
}
