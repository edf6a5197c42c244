package com.norvidor.client.util;

import java.util.function.Function;

public class NameWrapper <T> {
  private final String name;
  private final T t;
  
  public NameWrapper (String name, T t) {
    this.name = name;
    this.t = t;
  }
  
  public NameWrapper (T t, Function <T, String> getName) {
    this.t = t;
    // The name is computed once here, so later changes to t do not update it.
    this.name = getName.apply(t);
  }
  
  public String getName () {
    return name;
  }
  
  public T getT () {
    return t;
  }
  
  @Override
  public String toString () {
    return name;
  }
}
