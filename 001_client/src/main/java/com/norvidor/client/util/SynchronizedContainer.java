/*
 * Single-slot handoff between threads: get waits for a value, then empties the slot.
 */
package com.norvidor.client.util;

public class SynchronizedContainer
{
	private Object content = null;
	private boolean available = false;

	public SynchronizedContainer()
	{
		super();
	}

	public synchronized Object get() throws InterruptedException
	{
		while (!available)
		{
			this.wait();
		}
		final Object objAux = content;
		content = null;
		available = false;
		return objAux;
	}

	public synchronized void put(Object objeto)
	{

		// Nulls are ignored, and a second put before a get replaces the unread value.
		if (objeto != null)
		{
			content = objeto;
			available = true;
			this.notifyAll();
		}

	}

	public boolean isEmpty()
	{
		return !available;
	}
}
