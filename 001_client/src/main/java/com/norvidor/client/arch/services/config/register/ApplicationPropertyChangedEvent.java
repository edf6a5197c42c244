package com.norvidor.client.arch.services.config.register;

import com.norvidor.client.events.GenericEvent;

/**
 * Published by OasisRegistry on every set: the registered type, the property name and the new
 * value.
 */
public class ApplicationPropertyChangedEvent extends GenericEvent {

  private static final long serialVersionUID = 1L;
  private final Class<?> type;
  private final String name;
  private final Object value;

  public ApplicationPropertyChangedEvent(Class<?> type, String name, Object value) {
    this.type = type;
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }
}
