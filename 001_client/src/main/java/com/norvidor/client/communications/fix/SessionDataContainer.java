/*
 * Holds at most one SessionData and uses it for every message, since getSession ignores its
 * argument. isEmpty is true until setSessionToOtherMsg runs, and again after removeSession.
 */
package com.norvidor.client.communications.fix;

import com.norvidor.client.arch.common.SessionData;
import com.norvidor.client.arch.common.User;

import quickfix.Message;

public class SessionDataContainer {
	private SessionData sessionOther = null;

	public SessionData getSession(final Message message) {
		return sessionOther;
	}

	public void setSessionToOtherMsg(final SessionData session) {
		sessionOther = session;
	}

	public SessionData getSessionOther() {
		return sessionOther;
	}

	/**
	 * Clears the held session, whatever session is passed in.
	 * 
	 * @param session ignored
	 * @return always true
	 */
	public boolean removeSession(final SessionData session) {
		boolean removed = true;

		sessionOther = null;
		return removed;
	}

	/**
	 * Needs a session to be set first, because it dereferences the held SessionData.
	 */
	public User getUser() {
		return sessionOther.getUser();
	}

	public boolean isEmpty() {
		return getSessionOther() == null;
	}
}
