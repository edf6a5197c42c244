package com.norvidor.client.arch.services.interfaces;

public enum ServiceStatus {
  Created, Starting, Ready, Stopping;

  /** Is Starting, or, is Ready */
  public boolean isStarted() {
    // Starting already counts as started, so this is true before the service is ready.
    return this == Starting || this == Ready;
  }

  /** Is Ready */
  public boolean isReady() {
    return this == Ready;
  }
}
