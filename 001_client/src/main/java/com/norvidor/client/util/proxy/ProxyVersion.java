package com.norvidor.client.util.proxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Instance of this class indicates the version of the REST or FIX Proxy, and contains labels that
 * should be displayed to the user.
 * <p>
 * Instances of this class, with pre-defined values are available, which hold a {@link #getType()}
 * string, a {@link #getVersion() version} string, and a {@link #getDisplayValue displayValue} string
 * suitable for display in the GUI.
 * </p>
 */
public class ProxyVersion {

  /**
   * This must be declared before the constants: static initializers run in textual order, and each
   * constructor registers itself here.
   */
  private static final Map<String, ProxyVersion> name2value = new HashMap<>();

  public static final ProxyVersion HTTP_1_0 = new ProxyVersion("HTTP", "1.0");
  public static final ProxyVersion HTTP_1_1 = new ProxyVersion("HTTP", "1.1");
  public static final ProxyVersion SOCKS_4 = new ProxyVersion("SOCKS", "4");
  public static final ProxyVersion SOCKS_4A = new ProxyVersion("SOCKS", "4a");
  public static final ProxyVersion SOCKS_5 = new ProxyVersion("SOCKS", "5");

  private final String displayValue;
  private final String type;
  private final String version;


  private ProxyVersion(String type, String version) {
    this.type = type;
    this.version = version;
    this.displayValue = type + " " + version;
    // Entries are keyed by display value; for example, SOCKS_4A is stored under "SOCKS 4a".
    name2value.put(this.displayValue, this);
  }

  public String getType() {
    return type;
  }

  public String getVersion() {
    return version;
  }

  public static ProxyVersion valueOf(String type, String version) {
    // This builds the same key as the constructor, and unknown pairs give null.
    return name2value.get(type + " " + version);
  }

  public static ProxyVersion valueOf(String displayValue) {
    // Both null and unregistered text give null.
    return displayValue != null ? name2value.get(displayValue) : null;
  }

  public String getDisplayValue() {
    return displayValue;
  }

  @Override
  public String toString() {
    return getDisplayValue();
  }

}
