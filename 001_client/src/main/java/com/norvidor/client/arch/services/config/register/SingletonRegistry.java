/*
 * Keeps at most one instance per class in a static map. getSingleton creates an instance through
 * the class's no-argument constructor on first request. set registers a prebuilt instance but
 * refuses to replace one, while remove and cleanAll drop entries.
 */
package com.norvidor.client.arch.services.config.register;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SingletonRegistry {
  private static final Log log = LogFactory.getLog(SingletonRegistry.class);
  private static HashMap<Class<?>, Object> singletons = new HashMap<Class<?>, Object>();

  @SuppressWarnings("unchecked")
  public static synchronized <T> T getSingleton(Class<T> clazz) {
    // A missing key and a key mapped to null both lead to a new instance being created and stored.
    if (singletons.get(clazz) == null) {
      return createInstanceOf(clazz);
    }
    else {
      return (T) singletons.get(clazz);
    }
  }

  private static <T> T createInstanceOf(Class<T> clazz) {
    T anInstance = null;
    try {
      anInstance = clazz.newInstance();
      singletons.put(clazz, anInstance);
      return anInstance;
    }
    catch (Exception e) {
      // Instantiation failures, such as an abstract class or no accessible no-argument
      // constructor, surface as IllegalStateException naming the class.
      throw new IllegalStateException("Could not instantiate class: " + clazz.getName(), e);
    }
  }

  public static synchronized boolean hasSingleton(Class<?> clazz) {
    return singletons.get(clazz) != null;
  }

  /**
   * Removes all registered singletons, for cases where everything has to
   * start from scratch.
   */
  public static void cleanAll() {
    log.info("cleanAll()");
    singletons.clear();
  }

  public static synchronized <T> void remove(Class<T> clazz) {
    singletons.remove(clazz);
  }

  public static synchronized <T> void set(Class<T> clazz, T t) {
    // Uses containsKey, so even a key stored with a null value blocks a second set.
    if (singletons.containsKey(clazz)) {
      throw new IllegalStateException("Trying to replace existing " + clazz.getName()
          + " singleton with a new instance.");
    }
    else {
      singletons.put(clazz, t);
    }
  }
}
