/*
 * Blocking first-in first-out queue shared between threads. put appends an item and wakes every
 * waiter. get removes the oldest item and getAll drains the whole queue, and both wait while the
 * queue is empty.
 */
package com.norvidor.client.util;

import java.util.Vector;

public class SyncFifo
{
	private Vector contents = new Vector();
	/**
	 * Mirrors whether contents holds anything; every method that changes contents updates it so
	 * waiting readers know when to resume.
	 */
	private boolean available = false;

	public SyncFifo()
	{
		super();
	}
	public synchronized void clean()
	{
		this.contents = new Vector();
		this.available = false;
	}
	public synchronized Object get()
	{
		while (!available)
		{
			try
			{
				wait();
			} catch (InterruptedException e)
			{}
		}
		final Object first = contents.elementAt(0);
		contents.removeElementAt(0);

		if (contents.isEmpty())
			available = false;
		return first;
	}
	public synchronized Object[] getAll()
	{
		while (!available)
		{
			try
			{
				wait();
			} catch (InterruptedException e)
			{}
		}
		// Copies and clears in one locked step, so no put can slip in between the copy and the
		// clear.
		final Object[] elems = new Object[contents.size()];
		contents.copyInto(elems);
		contents.removeAllElements();
		available = false;

		return elems;
	}
	public synchronized void put(Object objeto)
	{
		contents.addElement(objeto);

		if (!contents.isEmpty())
			available = true;
		this.notifyAll();
	}
	public int size()
	{
		return contents.size();
	}
}
