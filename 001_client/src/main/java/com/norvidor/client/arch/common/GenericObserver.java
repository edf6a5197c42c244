/*
 * Receives the object an observable pushes when notifying.
 */
package com.norvidor.client.arch.common;

public interface GenericObserver {
	void update(Object obj);
}
