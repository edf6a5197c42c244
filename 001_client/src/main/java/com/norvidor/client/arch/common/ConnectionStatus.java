/*
 * Four connection states, separating a connection problem from a plain disconnect.
 */
package com.norvidor.client.arch.common;

/**
 * Estados de conexion.
 *
 */
public enum ConnectionStatus {
    Connected, Disconnected, Connection_Problem, Unknown;
}
