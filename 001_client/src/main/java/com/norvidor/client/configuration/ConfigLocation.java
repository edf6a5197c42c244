package com.norvidor.client.configuration;

/**
 * Defines possible configuration file allocation locations.
 */
public enum ConfigLocation {
    /**
     * Constant order fixes ordinal() and compareTo; inserting in the middle shifts later ordinals.
     */
    REMOTE_LOCATION, JAR_LOCATION, USER_LOCATION, WS_REGISTRY_LOCATION, REMOTE_OR_USER_LOCATION
}
