package com.norvidor.client.arch.common;

import quickfix.SessionID;

/**
 * One FIX session of the logged user: its QuickFIX/J SessionID plus the routing data
 * (sender, target, deliver-to) that FixConnector writes into the header of every message sent.
 */
public class SessionData {

	private final String name;
	private final SessionID sid;
	private User user;
	private String sender;
	private String target;
	private String deliver;

	public SessionData(String name, SessionID sid) {
		this.name = name;
		this.sid = sid;
	}

	public SessionID getSID() {
		return sid;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Null when no DeliverToCompID is to be set.
	 */
	public String getDeliver() {
		return deliver;
	}

	public void setDeliver(String deliver) {
		this.deliver = deliver;
	}

	@Override
	public String toString() {
		return name;
	}
}
