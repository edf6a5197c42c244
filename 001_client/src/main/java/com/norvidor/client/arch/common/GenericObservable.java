/*
 * Subject side of an observer pattern: register and remove observers, push one object to them, and
 * keep a changed flag.
 */
package com.norvidor.client.arch.common;

import java.util.Collection;

public interface GenericObservable {
	
	public void addObserver(GenericObserver obs);
	
	public void notifyObservers(Object obj);
	
	public void removeObserver(GenericObserver obs);

	public Collection<? extends GenericObserver> getObservers();

	public void setChanged();

	public void clearChanged();

	public boolean isChanged();
}
