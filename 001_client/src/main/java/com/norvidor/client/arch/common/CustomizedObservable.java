/*
 * Keeps a list of observers and pushes one object to each of them on request. Adding, removing and
 * notifying are synchronized on this instance, null observers are rejected with
 * NullPointerException, and an observer already present is not added twice. The changed flag is
 * kept apart: notifyObservers neither reads nor clears it.
 */
package com.norvidor.client.arch.common;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustomizedObservable implements GenericObservable {
	private static final Log log = LogFactory.getLog(CustomizedObservable.class);
	private boolean stateChanged;
	private ArrayList<GenericObserver> registeredObservers = new ArrayList<>();

	public CustomizedObservable() {
		super();
		this.stateChanged = false;
	}

	@Override
	public synchronized void removeObserver(GenericObserver obs) {
		if (obs == null) {
			throw new NullPointerException();
		} else {
			if (registeredObservers.contains(obs)){
				registeredObservers.remove(obs);
				if (log.isDebugEnabled()){
				    log.debug("Observer removed:");
				    log.debug(obs.toString());
				}
			}else{
				if (log.isDebugEnabled()){
                   log.debug("Observer can't be removed:");
                   log.debug(obs.toString());
				}
			}
		}
	}

	@Override
	public synchronized void notifyObservers(Object obj) {
		// Copying to an array first lets an observer add or remove observers during update without
		// disturbing this pass; calls run newest-registered first.
		Object[] array = registeredObservers.toArray();
		for (int i = array.length-1; i>=0; i--) {
			// enviamos el mensaje recibido como parámetro como el nuevo objeto observado
			((GenericObserver)array[i]).update(obj);
		}
	}

	@Override
	public synchronized void addObserver(GenericObserver obs) {
		if (obs == null) {
			throw new NullPointerException();
		} else {
			if (!registeredObservers.contains(obs)){
				registeredObservers.add(obs);
			}
		}
	}

	@Override
	public boolean isChanged() {
		return stateChanged;
	}

	@Override
	public void clearChanged() {
		this.stateChanged = false;
	}

	@Override
	public void setChanged() {
		this.stateChanged = true;
	}

	@Override
	public Collection<GenericObserver> getObservers() {
		// Returns the live list itself, read outside the lock that guards add, remove and notify.
		return registeredObservers;
	}

}
