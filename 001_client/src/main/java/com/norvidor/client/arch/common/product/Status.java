/*
 * Three product states, each printed as its constant name unchanged.
 */
package com.norvidor.client.arch.common.product;

public enum Status
{
  UNAVAILABLE,
  LISTED,
  READY_TO_TRADE;
  
  @Override
  public String toString()
  {
    return name();
  }
}
