/*
 * Collects version points, with or without updaters, in a sorted set. From them it computes which
 * points lie after the local version, up to the jar's version.
 */
package com.norvidor.client.versioncontrol;

import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class Schedule {
	
	/**
	 * Ordering and duplicates follow VersionPoint's natural ordering; adding a point that compares
	 * equal to an existing one keeps the existing one.
	 */
	private TreeSet<VersionPoint> updates = new TreeSet<>(); 
	
	public void register(Version version, List<Updater> updaters) {
		updates.add(new Update(version, updaters));
	}

	public void register(Version version) {
		updates.add(new VersionPoint(version));
	}

	public SortedSet<VersionPoint> getVersionPoints() {
		return Collections.unmodifiableSortedSet(updates);
	}

	public SortedSet<VersionPoint> getApplicableUpdates(Version localVersion, Version jarVersion) {
		VersionPoint jarVersionPoint = new VersionPoint(jarVersion);
		checkJarVersionIsHighest(jarVersionPoint);
		
		VersionPoint localVersionPoint = new VersionPoint(localVersion);
		// Only a copy gets the local and jar points, so the registered set stays unchanged. The
		// returned tail view holds every point strictly after the local version and ends at the
		// jar version, since the check above allows nothing registered to be higher.
		TreeSet<VersionPoint> fullSet = new TreeSet<>(updates);
		fullSet.add(localVersionPoint);
		fullSet.add(jarVersionPoint);
		return fullSet.tailSet(localVersionPoint, false);
	}

	private void checkJarVersionIsHighest(VersionPoint jarVersionPoint) {
		SortedSet<VersionPoint> higher = updates.tailSet(jarVersionPoint, false);
		if (!higher.isEmpty()) {
			String laterVersions = "";
			for (VersionPoint vp : higher) {
				laterVersions += " "+vp.getVersion();
			}
			throw new RuntimeException("jar version is not last version, the following later versions are : "+laterVersions);
		}
	}

	@Override
	public String toString() {
		String str = "Schedule ["+ System.lineSeparator();
		for (VersionPoint update : updates) {
			str += update + System.lineSeparator();
		}
		str += "]";
		return str;
	}
	
}
