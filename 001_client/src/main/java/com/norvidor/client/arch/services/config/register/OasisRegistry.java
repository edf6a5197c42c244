/*
 * Stores run-time values in a two-level map, first by class and then by name, behind one shared
 * instance. Each write through set publishes an ApplicationPropertyChangedEvent on the internal
 * event service. The one-argument set and get use the empty string as the name. Typed helpers such
 * as getBoolean, getArray and exchangeId all read through the same get.
 */
package com.norvidor.client.arch.services.config.register;

import com.norvidor.client.arch.eventing.InternalEventService;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * OASIS registry. Holds run-time parameters, keyed by type and name.
 */
public class OasisRegistry {
  private static OasisRegistry instance = new OasisRegistry();
  /**
   * Inner maps are created lazily in set, one per class, and are only read or written inside the
   * synchronized set and get.
   */
  private Map<Class<?>, Map<String, Object>> singletons =
      new ConcurrentHashMap<Class<?>, Map<String, Object>>();
  private Set<String> configurableProperties = new HashSet<String>();

  private OasisRegistry() {
  }

  /**
   * @return the instance
   */
  public static OasisRegistry instance() {
    return instance;
  }

  public void addConfigurableProperty(String name) {
    configurableProperties.add(name);
  }

  public Set<String> getConfigurableProperties() {
    // Returns a read-only view, so names added later still show up in it.
    return Collections.unmodifiableSet(configurableProperties);
  }

  /**
   * A name stored twice replaces the earlier value, and the change event is published on every
   * call.
   */
  public synchronized <T> void set(Class<T> clazz, String name, T obj) {
    Map<String, Object> objs = singletons.get(clazz);
    if (objs == null) {
      objs = new HashMap<>();
      singletons.put(clazz, objs);
    }

    objs.put(name, obj);

    // Notify listeners that a property value has changed
    InternalEventService.getInstance().publish(
        new ApplicationPropertyChangedEvent(clazz, name, obj));
  }

  public synchronized <T> void set(Class<T> clazz, T obj) {
    set(clazz, "", obj);
  }

  @SuppressWarnings("unchecked")
  public synchronized <T> T get(Class<T> clazz, String name) {
    Map<String, Object> objs = singletons.get(clazz);
    // An unknown class or name gives null; the cast is unchecked, so a value of the wrong type
    // only fails where the caller uses it.
    return objs == null ? null : (T) objs.get(name);
  }

  public synchronized <T> T get(Class<T> clazz) {
    return get(clazz, "");
  }

  public final String exchangeId() {
    return instance().get(String.class, "ExchangeId");
  }

  @SuppressWarnings("unchecked")
  public synchronized <T> T[] getArray(String name) {
    // Arrays are looked up under Object.class, so only values stored with set(Object.class, name,
    // array) are found here.
    Object obj = instance().get(Object.class, name);
    return (T[]) obj;
  }

  public synchronized boolean getBoolean(String name, boolean defaultValue) {
    Boolean obj = instance().get(Boolean.class, name);
    // Example: after setBoolean("x", true), getBoolean("x", false) gives true; a name never set
    // gives defaultValue.
    return obj != null ? obj : defaultValue;
  }

  public synchronized boolean getBoolean(String name) {
    return getBoolean(name, false);
  }

  public void setBoolean(String name, boolean value) {
    set(Boolean.class, name, value);
  }
}
