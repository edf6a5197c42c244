/*
 * Marker type for objects that observe product changes; it declares no methods.
 */
package com.norvidor.client.services.products.interfaces;

public interface ProductChangeObserver {

}
