package com.norvidor.client.versioncontrol;

/**
 * A version in the update schedule. A plain point has nothing to run; an Update runs its updaters.
 * Points sort by version.
 */
public class VersionPoint implements Comparable<VersionPoint> {

	private final Version version;

	public VersionPoint(Version version) {
		this.version = version;
	}

	public Version getVersion() {
		return version;
	}

	public void run() throws Exception {
	}

	@Override
	public int compareTo(VersionPoint o) {
		return version.compareTo(o.version);
	}

	@Override
	public String toString() {
		return "VersionPoint [" + version + "]";
	}
}
