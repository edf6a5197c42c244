/*
 * Reads build version values once from the "version" resource bundle into a single instance
 * created eagerly. getFullVersion puts a v in front of either the raw version or the artifact
 * release.
 */
package com.norvidor.client.util;

import com.norvidor.client.lifecycle.ClientMainline;

import java.util.ResourceBundle;

public class CurrentVersion {

    /**
     * The bundle must be assigned before the instance below is created, because the instance's
     * field initializers call load. If the order were swapped, load would read a null bundle.
     */
    private static final ResourceBundle bundle = getResourceBundle();
    
    private static final CurrentVersion instance = new CurrentVersion();

    private static final String SNAPSHOT = "-SNAPSHOT";
    
    private final String version = load("version");
    private final String revision = load("revision");
    private final String tag = load("tag");
    private final String artifactRelease = load("artifact.release");

    private CurrentVersion() {
    }

    private String load(String key) {
        return bundle.getString(key);
    }

    public static CurrentVersion getInstance() {
        return instance;
    }

    private static ResourceBundle getResourceBundle() {
        return ResourceBundle.getBundle("version");
    }

    public Boolean isSnapshot() {
        return version.contains(SNAPSHOT);
    }
    
    public String getArtifactRelease() {
        return artifactRelease;
    }
    
    public String getFullVersion() {
    	StringBuilder sb = new StringBuilder("v");
    	
    	// The raw version is shown only for snapshot builds, and only when ClientMainline.oms() is
    	// false.
    	boolean showFull = isSnapshot() && !ClientMainline.oms();
    	
    	if(showFull) {
    	    sb.append(version);
    	} else {
    	    sb.append(artifactRelease);
    	}
    	
    	return sb.toString();
    }
}
