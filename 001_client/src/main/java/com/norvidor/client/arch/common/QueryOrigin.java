package com.norvidor.client.arch.common;

/**
 * Enumeracion para agrupar las operaciones por su origen.
 *
 */
public enum QueryOrigin {

    REGULAR, FLOOR;
}
