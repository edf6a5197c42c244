package com.norvidor.client.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Debug tools and toggles to support conditional behavior.
 *
 */
public class DebugTools {
	public static final Log log = LogFactory.getLog(DebugTools.class);
	/**
	 * Boolean.getBoolean reads the system property debugMode. It is true only when the property
	 * equals "true", ignoring case.
	 */
	public static final boolean debugMode = Boolean.getBoolean("debugMode");


	/**
	 * Generate a stack dump in normal debug mode.
	 * @param log
	 */
	public static void stackDump(Log log) {
		// Checked first, so the Throwable is not built when debug logging is off.
		if(log.isDebugEnabled()) {
			// The Throwable only captures the current stack. Nothing is thrown.
			log.debug("Stack dump", new Throwable());
		}
	}
	
	/**
	 * Generate a stack dump in normal debug mode.
	 * @param log
	 */
	public static void stackDump(Log log, String message) {
		if(log.isDebugEnabled()) {
			log.debug("Stack dump", new Throwable(message));
		}
	}

	/**
	 * Generate a stack dump in info mode.
	 * @param log
	 */
	public static void stackDumpInfo(Log log) {
		log.info("Stack dump", new Throwable());
	}
	
	/**
	 * Generate a stack dump in info mode.
	 * @param log
	 */
	public static void stackDumpInfo(Log log, String message) {
		log.info("Stack dump", new Throwable(message));
	}

	/**
	 * Generate a stack dump in warning mode.
	 * @param log
	 */
	public static void stackDumpWarning(Log log) {
		log.warn("Stack dump", new Throwable());
	}
	
	/**
	 * Generate a stack dump in warning mode.
	 * @param log
	 */
	public static void stackDumpWarning(Log log, String message) {
		log.warn("Stack dump", new Throwable(message));
	}

	/**
	 * Returns the printed stack trace of the given throwable.
	 *
	 * @param t
	 * @return
	 */
	public static String getStackTrace(Throwable t){
			  StringWriter sw = new StringWriter();
			  PrintWriter pw = new PrintWriter(sw);
			  // Prints the trace into an in-memory writer and returns it as text.
			  t.printStackTrace(pw);
			  return sw.toString();
	}

	public static void pause(long millis){
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt ends the sleep early and is logged. The thread's interrupt flag is
			// restored.
			log.error("", e);
			Thread.currentThread().interrupt();
		}
	}
}
