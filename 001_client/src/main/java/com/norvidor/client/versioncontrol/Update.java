/*
 * A version point that runs its Updaters in list order; the first updater to throw stops the rest,
 * and the exception propagates.
 */
package com.norvidor.client.versioncontrol;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Update extends VersionPoint {

	private static final Log log = LogFactory.getLog(Update.class);
	
	private final List<Updater> updaters;
	
	public Update(Version version, Updater updater) {
		super(version);
		if (updater == null) {
			throw new IllegalArgumentException("updater cannot be null.");
		}
		updaters = new ArrayList<>();
		updaters.add(updater);
	}

	public Update(Version version, List<Updater> updaters) {
		super(version);
		if (updaters == null) {
			throw new IllegalArgumentException("updater cannot be null.");
		}
		// The caller's list itself is stored, so later changes to it change what run executes.
		this.updaters = updaters;
	}
	
	public Updater getUpdater() {
		// Assumes at least one updater; the single-updater constructor always guarantees that.
		return updaters.get(0);
	}
	
	@Override
	public String toString() {
		String result = "Update ["+getVersion()+"]"+System.lineSeparator();
		for (Updater updater : updaters) {
			result += "    "+updater.getClass().getSimpleName()+System.lineSeparator();
		}
		return result;
	}
	
	@Override
	public void run() throws Exception {
		for (Updater updater : updaters) {
			log.info("***** Executing "+updater.getClass().getSimpleName());
			updater.execute();
		}
	}
}
