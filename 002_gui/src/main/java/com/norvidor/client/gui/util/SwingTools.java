/*
 * Helpers for the Swing rule that UI work runs on the event dispatch thread. checkEDT reports
 * calls made from other threads. The invoke methods run work directly when already on that thread,
 * and otherwise hand it to SwingUtilities.
 */
package com.norvidor.client.gui.util;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SwingTools {
	
	final static private Log log = LogFactory.getLog(SwingTools.class);
		
	public static void checkEDT(Log log) {
		if (!SwingUtilities.isEventDispatchThread()) {
			// The new Throwable only carries the caller's stack trace into the log; nothing is
			// thrown.
			log.error("EDT rule violation", new Throwable());
		}
	}
	
	public static void checkEDT() {
		checkEDT(log);
	}
	
	public static void main(String[] args) {
		checkEDT(log);
	}
	
	// run now if already in the EDT, otherwise invoke later
	public static void invokeLater(Runnable r) {
		// Unlike SwingUtilities.invokeLater, on the EDT the runnable completes before this method
		// returns.
		if(SwingUtilities.isEventDispatchThread()) {
			r.run();
		}
		else {
			SwingUtilities.invokeLater(r);
		}
	}
	
	public static void invokeAndWait(Runnable r) throws InvocationTargetException, InterruptedException {
		if(SwingUtilities.isEventDispatchThread()) {
			r.run();
		}
		else {
			SwingUtilities.invokeAndWait(r);
		}
	}
	
	public static <T> T invokeAndWait(Callable<T> c) {
		T result = null; 
		try {
			if(SwingUtilities.isEventDispatchThread()) {
				result = c.call();
			}
			else 
			{
				FutureTask<T> ft = new FutureTask<>(c);
				// ft.get rethrows a failure from c as ExecutionException, which the catch below
				// wraps in a RuntimeException.
				SwingUtilities.invokeAndWait(ft);
				result = ft.get();
			}
		}
		catch(Exception e) {
			if(e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			log.error("", e);
			throw new RuntimeException(e);
		}
		return result;
	}
}
