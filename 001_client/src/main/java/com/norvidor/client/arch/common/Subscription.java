package com.norvidor.client.arch.common;

/**
 * Base of the subscriptions a service counts (see PositionManager). Subclasses are used as map
 * keys, so they define equals and hashCode.
 */
public abstract class Subscription {
}
